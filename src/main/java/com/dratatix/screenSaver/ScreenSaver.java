/*
 * A slideshow driven by one Runnable: showImage shows the item at position, advances position and
 * schedules itself again after that item's duration. notifyAdapter copies the shared show list and
 * restarts the chain. onCreate registers this activity with YuHeRadioMain.radiosCreenSaver, and
 * onDestroy cancels the chain and clears that registration.
 */
package com.dratatix.screenSaver;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏保: shows the downloaded screen-saver images full screen in turn, each for its duration.
 * Any key or touch ends it.
 */
public class ScreenSaver extends Activity {
	/** 未配置时长时每张显示8秒 */
	private static final int DEFAULT_DURATION = 8;
	private ImageView displayImages;
	private List<ScreenSaverItem> items = new ArrayList<ScreenSaverItem>();
	private int position = 0;
	private Handler handler = new Handler();
	private Runnable showNext = new Runnable() {
		@Override
		public void run() {
			showImage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingbao_ui);
		displayImages = (ImageView) findViewById(R.id.display_images);
		YuHeRadioMain.radiosCreenSaver.setScreenSaver(this);
		notifyAdapter();
	}

	/**
	 * Re-reads the show list and goes on from the current position.
	 */
	public void notifyAdapter() {
		// A copy, so later changes to the shared list are seen only at the next call.
		items = new ArrayList<ScreenSaverItem>(YuHeRadioMain.radiosCreenSaver.getShowList());
		// Removing the pending step first keeps two chains from running at once.
		handler.removeCallbacks(showNext);
		showImage();
	}

	private void showImage() {
		// With an empty list nothing is shown and nothing is scheduled, so the chain stops until
		// notifyAdapter is called again.
		if (items.isEmpty()) {
			return;
		}
		// Wraps around, and also brings position back into range when the new list is shorter;
		// position 5 with 3 items shows item 2.
		position %= items.size();
		ScreenSaverItem item = items.get(position++);
		displayImages.setImageBitmap(BitmapFactory.decodeFile(item.getPath()));
		int duration = Tools.toInt(item.getDuration());
		// A duration that converts to zero or less falls back to 8 seconds; a duration of 5 gives
		// 5000 ms.
		handler.postDelayed(showNext, (duration > 0 ? duration : DEFAULT_DURATION) * 1000L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(showNext);
		YuHeRadioMain.radiosCreenSaver.setScreenSaver(null);
		super.onDestroy();
	}
}
