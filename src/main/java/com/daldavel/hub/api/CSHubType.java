/*
 * Holds the hub's shared enums, string-to-enum lookup helpers and integer result codes. Each
 * string helper compares the text against enum constant names exactly and returns null when none
 * matches. IconPositionType instead stores an explicit integer code with a reverse lookup. The M_E
 * constants are result codes in which zero is success and every failure is negative.
 */
package com.daldavel.hub.api;

public class CSHubType {
    public static enum DisplayOrientation {
        DisplayOrientation_None,
        DisplayOrientation_CCW_90,
        DisplayOrientation_CCW_180,
        DisplayOrientation_CCW_270,
        DisplayOrientation_SENSOR
    }
    public static enum CountryCodeType {
        CountryCodeType_ISO3166_1_Alpha2,
        CountryCodeType_ISO3166_1_Alpha3,
        CountryCodeType_ISO3166_1_Numeric
    }
    public static enum HubAccessLevelType {
        HubAccessLevelType_Everyone,
        HubAccessLevelType_FriendsOnly
    	,
        HubAccessLevelType_OnlyMe
    }
    /**
     * The constants carry no values, so only name() and ordinal() tell them apart. Inserting a
     * constant shifts the ordinals of every constant after it.
     */
    public static enum HubCommandType {
        HubCommandType_Unknown,
        HubCommandType_Error,
        HubCommandType_CheckRegister,
        HubCommandType_Register
    	,
        HubCommandType_RegisterTempUser,
        HubCommandType_TempUsername,
        HubCommandType_ModifyOptionInfo
    	,
        HubCommandType_Login,
        HubCommandType_LoginWithSessionKey,
        HubCommandType_Logout,
        HubCommandType_RefreshSessionKey,
        HubCommandType_CheckUserinfoWithUDID
    	,
        HubCommandType_AccountInfo,
        HubCommandType_PublicAvatarModify,
        HubCommandType_PrivateAvatarModify,
    	
        HubCommandType_AccountInfoModify
    	,
        HubCommandType_FeaturedInfo,
        HubCommandType_FeaturedInfoGameList,
        HubCommandType_PublicAvatarList
    	,
        HubCommandType_FriendRequest,
        HubCommandType_FriendRequestAction,
        HubCommandType_FriendRequestInvite,
	        HubCommandType_FriendRequestList,
	
	        HubCommandType_FriendSearch,
	        HubCommandType_FriendRegisterAccount,
	
        HubCommandType_UserProfile,
    	
        HubCommandType_FriendList,
        HubCommandType_GameFriendList
    	,
        HubCommandType_UploadData,
        HubCommandType_DownloadData,
    	
        HubCommandType_UserGameList,
        HubCommandType_GameList,
        HubCommandType_PortalRSS,
        HubCommandType_HubNews,
        HubCommandType_Update,

        HubCommandType_StatusChange,
        HubCommandType_PromotionList,	
        HubCommandType_JoinPromotion,
    		
        HubCommandType_CheckPromotionReward,
        HubCommandType_PromotionReward,
        HubCommandType_PromotionAppLaunch,
    		
    	HubCommandType_RegisterPushNotificationToken,
        
        HubCommandType_GameDataCheckExist,
        HubCommandType_GameDataBackup,
        HubCommandType_GameDataBackupComplete,
        HubCommandType_GameDataRestore,
        /**
         * Java allows the trailing comma after the last constant, and it adds nothing.
         */
        HubCommandType_GameDataRestoreComplete	,
    }
    public static enum HubUserAvatarType {
        HubUserAvatarType_Public,
        HubUserAvatarType_Private
    }
    public static enum HubUserAvatarSize {
        HubUserAvatarSize_100px,
        HubUserAvatarSize_50px
    }
    /**
     * Unknown is declared first here, as in the blood, on/off and relationship enums, so ordinal 0
     * means unknown.
     */
    public static enum HubUserGenderType {
    	HubUserGenderType_Unknown,
        HubUserGenderType_Male,
        HubUserGenderType_Female
    }
    public static enum HubUserBloodType {
    	HubUserBloodType_Unknown,
        HubUserBloodType_A,
        HubUserBloodType_B,
        HubUserBloodType_O,
        HubUserBloodType_AB	        
    }
    public static enum HubUserListType {
        HubUserListType_AllFriends,
        HubUserListType_GameFriends,
        HubUserListType_OtherFriends,
    	
    	HubUserListType_MyFriendRequests,
    	HubUserListType_FriendRequestedByOthers
    }
    public static enum HubUserOnOffStatusType {
    	HubUserOnOffStatusType_Unknown,
        HubUserOnOffStatusType_Offline,
        HubUserOnOffStatusType_Online
    }
    public static enum HubUserRelationshipType {
    	HubUserRelationshipType_Unknown,
        HubUserRelationshipType_NoRelationship,
        HubUserRelationshipType_Me,
        HubUserRelationshipType_Request,
        HubUserRelationshipType_Requested,
        HubUserRelationshipType_Friend        
    }
    public static enum HubUserInteractionType {
        HubUserInteractionType_UserProfile,
        HubUserInteractionType_RemoveFriend
    }
    
	/**
	 * Each constant stores an explicit code from 0 to 3. This type is separate from
	 * HubIconPositionType below, which has no codes and adds Default. The two are not
	 * interchangeable even where constant names match.
	 */
	public static enum IconPositionType { 

		HubIconPositionType_TopLeft(0),
		HubIconPositionType_TopRight(1),
		HubIconPositionType_BottomLeft(2),
		HubIconPositionType_BottomRight(3);

		private int code;

		IconPositionType(int code) {this.code = code;}
		public int getCode() {return code;}

		/**
		 * Searches values() in order and returns the constant with the matching code. Any code
		 * outside 0 to 3, such as 7, gives null. Because the method is not static, it must be
		 * called on an existing constant.
		 */
		public IconPositionType getEnum(int code) {

			for(IconPositionType x : IconPositionType.values()) {
				if(x.getCode() == code) {
					return x;
				}
			}

			return null;
		}
	}
	
    public static enum HubFriendRequestActionType {
    	HubFriendRequestActionType_Unknown,
    	HubFriendRequestActionType_Accept,
        HubFriendRequestActionType_Deny,
        HubFriendRequestActionType_Cancel,
        HubFriendRequestActionType_Remove        
    	
    }
    
    /**
     * The match is on the full, case-sensitive constant name. "HubFriendRequestActionType_Accept"
     * yields Accept, while "Accept" or "accept" yields null. A null argument throws
     * NullPointerException, because equals is called on it.
     */
    public static HubFriendRequestActionType getFriendRequestActionTypeByString(String strActionType) {

		HubFriendRequestActionType returnTypeEnum = null;
		
		for(int i = 0 ; i < HubFriendRequestActionType.values().length ; i++) {

			if (strActionType.equals(HubFriendRequestActionType.values()[i].name())) {
				returnTypeEnum = HubFriendRequestActionType.values()[i];
				break;
			}
			
		}
		return returnTypeEnum;
		
    }
    
    /**
     * Same exact-name rule: "HubUserAvatarType_Private" yields Private, any other text yields
     * null, and null input throws.
     */
    public static HubUserAvatarType getAvatarTypeByString(String strAvatarType) {

		HubUserAvatarType returnTypeEnum = null;
		
		for(int i = 0 ; i < HubUserAvatarType.values().length ; i++) {

			if (strAvatarType.equals(HubUserAvatarType.values()[i].name())) {
				returnTypeEnum = HubUserAvatarType.values()[i];
				break;
			}
			
		}
		return returnTypeEnum;
		
    }

    /**
     * "HubUserAvatarSize_50px" yields the 50px constant, while "50px" alone yields null. Null
     * input throws.
     */
    public static HubUserAvatarSize getAvatarSizeByString(String strAvatarSize) {

		HubUserAvatarSize returnTypeEnum = null;
		
		for(int i = 0 ; i < HubUserAvatarSize.values().length ; i++) {

			if (strAvatarSize.equals(HubUserAvatarSize.values()[i].name())) {
				returnTypeEnum = HubUserAvatarSize.values()[i];
				break;
			}
			
		}
		return returnTypeEnum;
		
    }
    
    
    public static enum HubLoginViewType {
        HubLoginViewType_Login,
        HubLoginViewType_Register,
        HubLoginViewType_Default
    }
    public static enum HubImageType {
        HubImageType_URL,
        HubImageType_Jpeg,
        HubImageType_Png,
        HubImageType_Native,
        HubImageType_Wrapper
    }
    public static enum HubEventType {
        HubEventType_LoginCreate,
        HubEventType_LoginDestroy,
        HubEventType_LoginLoginOpen,
        HubEventType_LoginLoginClose,
        HubEventType_LoginRegisterBegin,
        HubEventType_LoginRegisterComplete,
        HubEventType_LoginRegisterDone,
        HubEventType_LoginRegisterCancel,
        HubEventType_LoginAvatarDownload
    	,
        
        HubEventType_MainCreate,
        HubEventType_MainDestroy,
        HubEventType_MainOpen,
        HubEventType_MainClose,
        
        HubEventType_MainBeforePostToFacebookWall,
        HubEventType_MainBeforePostTwitToAll,
        HubEventType_MainBeforePostTwitToFriend,
        
        HubEventType_MainFriendAdded,
        HubEventType_MainFriendRemoved,
        HubEventType_MainFriendRequested,
        
        HubEventType_PromotionViewOpen,
        HubEventType_PromotionViewClose        

    }
    
    /**
     * Exact constant-name match: "HubImageType_Png" yields Png, an unmatched string yields null,
     * and null input throws NullPointerException.
     */
    public static HubImageType getImageTypeByString(String strImgType) {
    	
    	HubImageType retImgType = null;
    	
    	for(int i = 0 ; i < HubImageType.values().length ; i++) {
    		
    		if(strImgType.equals(HubImageType.values()[i].name())) {
    			retImgType = HubImageType.values()[i];
    			break;
    		}	
    	}
    	
    	return retImgType;
    }
    
    public static enum HubMainStartType {
        HubMainStartType_Home,
        HubMainStartType_Friend,
        HubMainStartType_Game
    }
    
    public static enum HubPropertyType {
        HubPropertyType_DefaultLanguage,
        HubPropertyType_ForgotURL
    }
    
    /**
     * Has no numeric codes and includes a Default position, unlike IconPositionType.
     */
    public static enum HubIconPositionType {
        HubIconPositionType_TopLeft,
        HubIconPositionType_TopRight,
        HubIconPositionType_BottomLeft,
        HubIconPositionType_BottomRight,
        HubIconPositionType_Default
    }
    
    /**
     * The codes are sparse, for example -5 then -9, so they do not form a contiguous range. The
     * lowest is M_E_MAXCOUNT at -66.
     */
    public final static int M_E_SUCCESS = 0;
    public final static int M_E_ERROR = -1;

    public final static int M_E_EXIST = -5;
    public final static int M_E_INVALID = -9;
    public final static int M_E_ISCONN = -10;
    public final static int M_E_NOENT = -12;

    public final static int M_E_NOTSUP = -16;
    public final static int M_E_NOMEMORY = -17;
    public final static int M_E_SHORTBUF = -18;
    public final static int M_E_TIMEOUT = -20;

    public final static int M_E_ACCESS = -24;

    public final static int M_E_ACCESSDENY = -36;
    public final static int M_E_INVALIDDATA = -65;

    public final static int M_E_MAXCOUNT = -66;
}
