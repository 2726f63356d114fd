package org.quasavan.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import org.quasavan.a.base.AppIds;
import org.quasavan.a.base.Consts;
import org.quasavan.a.base.EnvUtil;
import org.quasavan.a.debug.LogConfig;

/**
 * <b>使用此类完成调用插屏功能</b><br>
 * 
 * 
 */
public class BManager {
	/**
	 * 应用内模式
	 */
	public static final int MODE_APPIN = 0;
	/**
	 * 应用外模式
	 */
	public static final int MODE_APPOUT = MODE_APPIN + 1;
	/**
	 * 左上
	 */
	public static final int LEFT_TOP = 0;
	/**
	 * 左中
	 */
	public static final int LEFT_CENTER = LEFT_TOP + 1;
	/**
	 * 左下
	 */
	public static final int LEFT_BOTTOM = LEFT_CENTER + 1;
	/**
	 * 上方居中
	 */
	public static final int CENTER_TOP = LEFT_BOTTOM + 1;
	/**
	 * Banner中心位置
	 */
	public static final int CENTER_CENTER = CENTER_TOP + 1;
	/**
	 * 下方居中
	 */
	public static final int CENTER_BOTTOM = CENTER_CENTER + 1;
	/**
	 * 右上
	 */
	public static final int RIGHT_TOP = CENTER_BOTTOM + 1;
	/**
	 * 右中
	 */
	public static final int RIGHT_CENTER = RIGHT_TOP + 1;
	/**
	 * 右下
	 */
	public static final int RIGHT_BOTTOM = RIGHT_CENTER + 1;
	/**
	 * 随机显示
	 */
	public static final int RANDOM = RIGHT_BOTTOM + 1;

	/** 回调接口 */
	private static BMListner mBmListner = null;

	/** 此方法用于存储回调接口的实例 **/
	public static void setBMListner(BMListner bmListner) {
		mBmListner = bmListner;
	}

	/** 获取回调接口实例 */
	public static BMListner getBMListner() {
		return mBmListner;
	}

	/** 缓存的插屏主activity类 */
	private static Class mainChildActivity = null;

	/** 获取插屏主activity类 */
	protected static Class getMainChildActivity(Context cx) {
		// Resolved once and cached, so later calls ignore cx.
		if (mainChildActivity == null) {
			mainChildActivity = EnvUtil.resolveActivityClass(cx,
					BA.class);
		}
		return mainChildActivity;
	}

	/**
	 * Banner入口：读取保存的参数并显示广告条
	 */
	public static void start(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				Consts.PREFS_NAME, Context.MODE_PRIVATE);
		// The default of 3 is CENTER_TOP.
		int position = preferences.getInt("btype", 3); // 广告位置，默认值为3
		String cooId = preferences.getString(Consts.KEY_COO_ID, null);
		String channelId = preferences.getString(
				Consts.KEY_CHANNEL_ID, null);
		// Both ids must have been saved earlier. Otherwise this only logs and no banner is shown.
		if (cooId != null && channelId != null) {
			showTopBanner(context, position, MODE_APPIN, cooId, channelId);
		} else {
			Log.d(LogConfig.TAG, "1");
		}
	}

	/**
	 * 显示广告条
	 * 
	 * @param type
	 *            显示位置，{@link #RANDOM} 为随机
	 * @param mode
	 *            点击的模式
	 */
	public static void showTopBanner(Context context, int type, int mode,
			String cooId, String chl) {
		// Checks run in order: availability, then receiver registration. Either failure returns
		// before the ids are saved.
		if (EnvUtil.isUnavailable()) {
			Toast.makeText(context, Consts.MSG_UNAVAILABLE, Toast.LENGTH_LONG)
					.show();
			Log.d(LogConfig.TAG, Consts.MSG_UNAVAILABLE);
			return;
		}
		if (!EnvUtil.isReceiverRegistered(context, EnvUtil
				.resolveReceiverClass(context, BR.class).getName())) {
			Log.d(LogConfig.TAG,
					Consts.MSG_RECEIVER_MISSING);
			return;
		}
		Log.d(LogConfig.TAG, Consts.MSG_RECEIVER_FOUND);
		int position = type;
		// RANDOM (9) becomes one of the nine fixed positions, 0 to 8. Math.random() is below 1, so
		// the largest result is (int)(0.999 * 9) = 8.
		if (type == RANDOM)
			position = (int) (Math.random() * 9);
		// 保存合作方与渠道ID
		AppIds.save(context, cooId, chl);
		BannerController.getInstance().show(context, position, 0, 0, null, mode);

	}

	public static void setAlpha(int alpha) {
		BannerController.getInstance().setAlpha(alpha);
	}
}
