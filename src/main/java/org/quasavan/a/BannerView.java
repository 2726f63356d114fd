package org.quasavan.a;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;

import org.quasavan.a.base.AdResponse;
import org.quasavan.a.base.AppIds;
import org.quasavan.a.base.Consts;
import org.quasavan.a.base.DataRequest;
import org.quasavan.a.base.EnvUtil;
import org.quasavan.a.base.Stats;
import org.quasavan.a.debug.LogConfig;
import org.quasavan.a.view.BannerContentView;

/**
 * Banner View
 * 
 * <p>
 * 调用 {@link #showBanner(String, String)} 显示此view，调用 {@link #stopBanner()} 停止显示，
 * 调用 {@link #finishBanner()} 取消定时器并隐藏view<br>
 *
 */
public class BannerView extends LinearLayout implements View.OnClickListener {
	/** 广告的基础内容 */
	public static final int ICON_TAG = 0;
	/** 广告点击详细 */
	public static final int DETAIL_TAG = 1;

	Context mCtx = null;
	/** Receive messages from thread设置接收信息 */
	Handler mHandler = new Handler();

	/** 刷新定时器 */
	private Timer timer = null;
	/** 根布局 */
	BannerContentView baseVeiw = null;

	/** 服务器发回来的广告设置对象 */
	AdResponse adResponsePackage = null;

	/** 是否暂停 */
	boolean isPause = false;

	/** 定时是否已到 */
	boolean isTimeOver = false;

	/** 是否首次请求 */
	private boolean isFirstRq = true;

	/** 请求数据的回调 */
	private DataRequestCallback dataRequestCallback = null;

	private String cooId = "";
	private String channelId = "";
	boolean isReqing = false;

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mCtx = context;
		LayoutParams params = new LayoutParams(-2, -2);
		setLayoutParams(params);
		// This tag makes a click on the banner itself take the ICON_TAG branch in onClick.
		setTag(ICON_TAG);
		setOnClickListener(this);
		baseVeiw = new BannerContentView(context, this);
		addView(baseVeiw);
		setOnClickListener(this);
	}

	/**
	 * 间隔时间请求获取显示数据
	 */
	synchronized final void requst() {
		// While isReqing is true, further calls return at once. Being synchronized keeps two
		// threads from both passing the check.
		if (isReqing) {
			return;
		} else {
			isReqing = true;
		}
		if (dataRequestCallback == null) {
			// Created once and reused for every later request.
			dataRequestCallback = new DataRequestCallback(this, mHandler);
		}
		new DataRequest(mCtx, mHandler, dataRequestCallback).execute();

	}

	/**
	 * 间隔时间去刷新显示数据
	 * 
	 * @param time
	 *            延迟时间(毫秒)
	 * @param type
	 *            为 1 时才启动定时器
	 */
	final void startTimer(Context context, int time, int type) {
		if (type != 1) {
			return;
		}
		if (timer == null)
			timer = new Timer();
		// Schedules a single run after time ms, not a repeating one. One Timer is reused until
		// finishBanner cancels it.
		timer.schedule(new RefreshTask(this), time);
	}

	/**
	 * Destroy the Banner View
	 */
	public void finishBanner() {
		if (timer != null) {
			// Nulled after cancel because a cancelled Timer throws IllegalStateException on
			// schedule. The next startTimer then creates a fresh one.
			timer.cancel();
			timer = null;
		}
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored. Tag 16 stops the banner and tag 17 forwards a click,
		// and both ICON_TAG and 17 need a loaded response.
		Integer tag = (Integer) v.getTag();
		if (tag != null)
			switch (tag) {
			case ICON_TAG:
				if (adResponsePackage == null)
					break;
				showDetail();
				// 显示完成后统计数据
				Stats.report(mCtx, adResponsePackage.adId,
						1, 1,
						0);
				break;
			case 16:
				stopBanner();
				break;
			case 17:
				if (adResponsePackage == null)
					break;
				baseVeiw.clickHandler.handleClick(adResponsePackage, 6, 0, 1);
				break;
			default:
				break;
			}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		System.out.println("onWindowFocusChanged:" + hasWindowFocus);
		// Focus changes are ignored until showBanner has run once. When focus returns, the 1 s
		// refresh restarts only if the timer has already expired.
		if (!isFirstRq) {
			if (hasWindowFocus) {
				isPause = false;
				if (isTimeOver)
					startTimer(mCtx, 1000, 1);
			} else {
				isPause = true;
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * 显示广告条，首次调用时发起请求
	 * 
	 * @param cooId
	 *            合作方ID
	 * @param channelId
	 *            渠道ID
	 */
	public void showBanner(String cooId, String channelId) {
		this.cooId = cooId;
		this.channelId = channelId;
		// Only the first call saves the ids and requests data, and only if the receiver is
		// registered. isFirstRq is cleared even when it is not, so later calls only resume.
		if (isFirstRq) {
			isFirstRq = false;
			Class clazz = EnvUtil.resolveReceiverClass(
					mCtx, BR.class);
			boolean registered = EnvUtil.isReceiverRegistered(mCtx,
					clazz.getName());
			if (registered) {
				Log.d(LogConfig.TAG, Consts.MSG_RECEIVER_FOUND);
				AppIds.save(mCtx, cooId,
						channelId);
				requst();

			} else {
				Log.d(LogConfig.TAG, Consts.MSG_RECEIVER_MISSING);
			}
		} else {
			baseVeiw.resume();
			setVisibility(View.VISIBLE);
			isPause = false;
			if (isTimeOver)
				startTimer(mCtx, 1000, 1);
		}
	}

	public void showDetail() {
		// Needs adResponsePackage to be set, as onClick checks before calling.
		BA.showDetail(mCtx, adResponsePackage.getDetail());
	}

	public void stopBanner() {
		if (timer != null) {
			// isPause is set only when a timer exists.
			isPause = true;
		}
		baseVeiw.pause();
		setVisibility(View.GONE);
	}
}
