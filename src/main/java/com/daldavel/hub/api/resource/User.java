/*
 * Holds a user's profile as public strings plus three bitmaps. init sets every string to empty and
 * every bitmap to null. The object can be shallow-copied with getClone and sent between Android
 * components as a Parcelable, where writeToParcel and readFromParcel must handle the fields in the
 * same order.
 */
package com.daldavel.hub.api.resource;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class User implements Cloneable, Parcelable {

	public String uid;
	public String email;
	public String nickname;
	public String phonenumber;
	public String countryCode;
	public String countryName;
	public String pubavatar;
	public String privavatar;
	public Bitmap bmp_flag;
	public Bitmap bmp_pubavatar;
	public Bitmap bmp_privavatar;
	public String comment;
	public String auth;
	public String cash;
	public String birthday;
	public String gender;
	public String bloodtype;
	public String market;
	public String friendtype;
	public String status;
	public String requestfrom;

	/**
	 * The no-argument constructor calls this, so no string field is null after default
	 * construction; objects read from a Parcel take whatever values were written, nulls included.
	 */
	public void init() {

		uid = "";
		email = "";
		nickname = "";
		phonenumber = "";
		countryCode = "";
		countryName = "";
		pubavatar = "";
		privavatar = "";
		bmp_flag = null;
		bmp_pubavatar = null;
		bmp_privavatar = null;
		comment = "";
		auth = "";
		cash = "";
		birthday = "";
		gender = "";
		bloodtype = "";
		market = "";
		friendtype = "";
		status = "";
		requestfrom = "";
	}

	public User() {
		init();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * super.clone copies field references, so the copy shares its Bitmap objects with the
	 * original. Since the class implements Cloneable, the null return is only reached if clone
	 * throws.
	 */
	public User getClone() {
		User cu = null;
		try {
			cu = (User) clone();

		} catch (CloneNotSupportedException e) {
			// This should never happen (_.-)
		}

		return cu;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel exactly; the three bitmaps go between privavatar
	 * and comment as parcelables with flag 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(uid);
		dest.writeString(email);
		dest.writeString(nickname);
		dest.writeString(phonenumber);
		dest.writeString(countryCode);
		dest.writeString(countryName);
		dest.writeString(pubavatar);
		dest.writeString(privavatar);
		dest.writeParcelable(bmp_flag, 0);
		dest.writeParcelable(bmp_pubavatar, 0);
		dest.writeParcelable(bmp_privavatar, 0);
		dest.writeString(comment);
		dest.writeString(auth);
		dest.writeString(cash);
		dest.writeString(birthday);
		dest.writeString(gender);
		dest.writeString(bloodtype);
		dest.writeString(market);
		dest.writeString(friendtype);
		dest.writeString(status);
		dest.writeString(requestfrom);
	}

	public User(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads fields in the order writeToParcel writes them, using Bitmap's class loader for the
	 * three bitmap entries.
	 */
	private void readFromParcel(Parcel in) {
		uid = in.readString();
		email = in.readString();
		nickname = in.readString();
		phonenumber = in.readString();
		countryCode = in.readString();
		countryName = in.readString();
		pubavatar = in.readString();
		privavatar = in.readString();
		bmp_flag = in.readParcelable(Bitmap.class.getClassLoader());
		bmp_pubavatar = in.readParcelable(Bitmap.class.getClassLoader());
		bmp_privavatar = in.readParcelable(Bitmap.class.getClassLoader());
		comment = in.readString();
		auth = in.readString();
		cash = in.readString();
		birthday = in.readString();
		gender = in.readString();
		bloodtype = in.readString();
		market = in.readString();
		friendtype = in.readString();
		status = in.readString();
		requestfrom = in.readString();
	}

	/**
	 * Parcel code uses this creator to rebuild a User, and it is what lets a User be put in an
	 * Intent extra.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

}
