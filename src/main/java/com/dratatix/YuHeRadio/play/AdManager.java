package com.dratatix.YuHeRadio.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.ad.AdItemUiInterface;
import com.dratatix.ad.AdSupport;
import com.dratatix.ad.CommonUtils;
import com.dratatix.utils.L;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 禁止实例化，单例模式
 */
public class AdManager {
	private final static int BOOT_TIME_MAX = 8;// 最多缓冲8秒
	private final static int BOOT_TIME_MIN = 3;// 最少缓冲3秒

	// 初始化时下载的广告类型
	public final static int[] AD_INIT_TYPE = new int[] { 10, 12, 17, 107 };

	private static AdManager am = null;

	/** 广告图片 */
	public ImageView loadingAdImageView;
	/** 开机时间 */
	public int BOOT_TIME = BOOT_TIME_MIN;
	/** 是否关闭 **/
	public boolean adClose;
	/** 开始缓冲时间 */
	public long startBootTime;
	/** 广告播放计时器 */
	Timer adPlayTimer = null;
	private int defaultAdTime = 8000;// 广告显示时间，如果没有配置得话；

	private Activity mActivity;

	@SuppressLint("HandlerLeak")
	public Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 当前类型的广告
			AdItemUiInterface currentAd = AdSupport.getInstance(mActivity)
					.getAdItemUiInterface(msg.what);

			switch (msg.what) {
			// Every YUHE_RADIO_MAIN_AD message shows the current ad and schedules another, so the ad
			// repeats in a loop once started, while the bound activity lives.
			case AdSupport.YUHE_RADIO_MAIN_AD:// 启动广告
				L.i("=====start to play radio ad!");
				// The activity that Init bound is gone: the loop ends until the next Init.
				if (mActivity.isFinishing() || mActivity.isDestroyed()) {
					if (adPlayTimer != null) {
						adPlayTimer.cancel();
						adPlayTimer = null;
					}
					loadingAdImageView = null;
					break;
				}
				if (loadingAdImageView != null) {
					if (currentAd != null) {
						// readAdBitmap recycles the bitmap shown now: the view lets go of it first
						loadingAdImageView.setImageDrawable(null);
						Bitmap bitmap = AdSupport.readAdBitmap(
								currentAd.getAdImagePath(), mActivity);
						if (bitmap != null) {
							loadingAdImageView.setVisibility(View.VISIBLE);
							loadingAdImageView.setImageBitmap(bitmap);
						}
					}

					// 启动一个定时器，在广告时长后播放下一帧；
					if (adPlayTimer != null) {
						adPlayTimer.cancel();
						adPlayTimer = null;
					}
					adPlayTimer = new Timer();
					adPlayTimer.schedule(new TimerTask() {
						public void run() {
							// TimerTask runs on the timer's own thread. Posting to adHandler moves
							// the view work back to the handler's thread.
							adHandler.sendEmptyMessage(AdSupport.YUHE_RADIO_MAIN_AD);
						}
					}, currentAd == null ? defaultAdTime : currentAd
							.getAdDuration() * 1000);// 没有广告则使用默认时长；
				}
				break;
			}
		};
	};

	private void init(Activity context) {
		adClose = false;
		mActivity = context;
		loadingAdImageView = (ImageView) context
				.findViewById(R.id.image_view_ad);
		// 启动广告
		adHandler.sendEmptyMessage(AdSupport.YUHE_RADIO_MAIN_AD);
	}

	/**
	 * The first call creates the singleton and starts the ad download. Later calls only rebind to
	 * the new activity and restart the loop.
	 */
	public static void Init(Activity context) {
		if (am == null) {
			am = new AdManager();
			CommonUtils.startDownloadAd(context, AD_INIT_TYPE);
		}
		am.init(context);
	}

	public static AdManager getInstance() {
		// Calling this before Init is not allowed and throws.
		if (am == null) {
			throw new UnsupportedOperationException();
		}

		return am;
	}

	private AdManager() {

	}

	public void radioMainAd() {
		adHandler.sendEmptyMessage(AdSupport.YUHE_RADIO_MAIN_AD);
	}
}
