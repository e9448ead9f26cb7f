/*
 * Builds a focusable popup menu of four items at the top right of the activity and routes key,
 * touch and scroll input among them. showMenuList must run first, because it fills the static
 * activity, item list and window that the listeners, dismiss and the item actions all read.
 * Selecting an item means moving focus to it. Its action fires on an enter, center or left/right
 * d-pad key, or on a second tap. Each action asks the UI thread to dismiss the menu and then runs,
 * except the screen-saver item, which opens a dialog while the menu stays up.
 */
package com.dratatix.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnGenericMotionListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.feedback.SuggestFeedback;
import com.dratatix.upgrade.UpdateApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A Popup Menu
 */
@SuppressLint("InflateParams")
public class MenuUtils {

	private static YuHeRadioMain mActivity;
	private static View menuview;
	/**
	 * Holds the items in focus order; positions in this list drive scroll and number-key
	 * selection.
	 */
	private static List<View> menuviews = null;
	public static PopupWindow menupwPgList;

	/**
	 * Show PopupWindow
	 * 
	 * @param activity
	 */
	public static void showMenuList(YuHeRadioMain activity) {
		mActivity = activity;
		menuview = mActivity.getLayoutInflater().inflate(R.layout.menulist,
				null);
		final LinearLayout menu_list_root = (LinearLayout) menuview
				.findViewById(R.id.menu_list_root);
		menu_list_root.setOnGenericMotionListener(new OnGenericMotionListener() {

			@Override
			public boolean onGenericMotion(View v, MotionEvent event) {
				// Only pointer-class sources such as a mouse wheel are handled, but every generic
				// motion event is consumed either way.
				if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_SCROLL:
						final float vscroll = event
								.getAxisValue(MotionEvent.AXIS_VSCROLL);
						// indexOf returns -1 when no listed item has focus, and the wrap checks
						// below treat that as a position before the first item.
						int whichIsChoose = menuviews
								.indexOf(menu_list_root.getFocusedChild());
						// A positive vscroll moves focus up one item, wrapping from the first item
						// (or from none) to the last. A negative vscroll moves down, wrapping from
						// the last item to the first and from none to the first.
						if (vscroll > 0) {
							if (whichIsChoose <= 0) {
								whichIsChoose = menuviews.size();
							}
							View curView = menuviews.get(whichIsChoose - 1);
							curView.setFocusable(true);
							curView.requestFocus();
							curView.setFocusableInTouchMode(true);
						} else if (vscroll < 0) {
							if (whichIsChoose >= menuviews.size() - 1) {
								whichIsChoose = -1;
							}
							View curView = menuviews.get(whichIsChoose + 1);
							curView.setFocusable(true);
							curView.requestFocus();
							curView.setFocusableInTouchMode(true);
						}
						break;
					}
				}

				return true;
			}
		});

		LinearLayout player_menu_check_version = (LinearLayout) menuview
				.findViewById(R.id.player_menu_check_version);
		LinearLayout player_menu_feed_back = (LinearLayout) menuview
				.findViewById(R.id.player_menu_feed_back);
		LinearLayout player_menu_circle_mode = (LinearLayout) menuview
				.findViewById(R.id.player_menu_circle_mode);
		LinearLayout screen_saver_set = (LinearLayout) menuview
				.findViewById(R.id.screen_saver_set);

		// Rebuilt on each showMenuList call, so the shared listeners always index the items of the
		// latest popup.
		menuviews = new ArrayList<View>();
		menuviews.add(player_menu_check_version);
		menuviews.add(player_menu_feed_back);
		menuviews.add(player_menu_circle_mode);
		menuviews.add(screen_saver_set);

		player_menu_check_version.setOnKeyListener(menuOnKeyListener);
		player_menu_feed_back.setOnKeyListener(menuOnKeyListener);
		player_menu_circle_mode.setOnKeyListener(menuOnKeyListener);
		screen_saver_set.setOnKeyListener(menuOnKeyListener);

		player_menu_check_version.setOnTouchListener(menuOnTouchListener);
		player_menu_feed_back.setOnTouchListener(menuOnTouchListener);
		player_menu_circle_mode.setOnTouchListener(menuOnTouchListener);
		screen_saver_set.setOnTouchListener(menuOnTouchListener);

		// Create a Popup Menu at the top right of screen
		menupwPgList = new PopupWindow(menuview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The offsets come from dimension resources and are measured from the right and top edges
		// because of this gravity. The window was created focusable, so it receives key events.
		int weiZhi = Gravity.RIGHT | Gravity.TOP;
		menupwPgList.showAtLocation(menuview, weiZhi,
				(int) activity.getResources().getDimension(R.dimen.px25),
				(int) activity.getResources().getDimension(R.dimen.px150));
	}

	/**
	 * Dispose every Menu list item's click event
	 * 
	 * @param id
	 */
	protected static void doEvent(int id) {
		// Dispatches on the view id of the item that got the key or tap; unknown ids do nothing.
		switch (id) {

		case R.id.player_menu_check_version:
			checkVersion();
			break;

		case R.id.screen_saver_set:
			screenSaverSet();
			break;

		case R.id.player_menu_feed_back:
			feedBack();
			break;

		case R.id.player_menu_circle_mode:
			circleMode();
			break;

		default:
			break;
		}
	}

	private static OnKeyListener menuOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down is acted on, so each press triggers once. Keys not listed here return
			// false and get normal handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BACK:
					dismiss();
					return true;

				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:
				case KeyEvent.KEYCODE_0:
					// Number keys pick a menu item, wrapping around the list
					int whichWillChoose = (keyCode - KeyEvent.KEYCODE_1 + menuviews.size()) % menuviews.size();
					View curView = menuviews.get(whichWillChoose);
					curView.setFocusable(true);
					curView.requestFocus();
					curView.setFocusableInTouchMode(true);
					return true;

				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					doEvent(v.getId());
					return true;
				}
			}
			return false;
		}
	};

	private static OnTouchListener menuOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The first tap only focuses the item; a tap on an item that already has focus
				// runs its action.
				if (!v.hasFocus()) {
					v.setFocusable(true);
					v.requestFocus();
				} else {
					doEvent(v.getId());
				}
			}
			return true;
		}
	};

	/**
	 * Dismiss this PopupWindow on the very front
	 */
	private static void dismiss() {
		// Runs through runOnUiThread; the activity's startTime is called right after the window
		// closes.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				menupwPgList.dismiss();
				mActivity.startTime();
			}

		});
	}

	public static boolean isShowing() {
		// Returns false before the first showMenuList, when no window exists yet.
		return menupwPgList == null ? false : menupwPgList.isShowing();
	}

	protected static void checkVersion() {
		dismiss();
		Toast.makeText(mActivity, "版本检查", Toast.LENGTH_LONG).show();
		new UpdateApp(mActivity).checkVersion();
	}

	protected static void feedBack() {
		dismiss();
		mActivity.startActivity(new Intent(mActivity, SuggestFeedback.class));
	}

	protected static void circleMode() {
		dismiss();
		DataManager.turnCircleMode();
	}

	/**
	 * Unlike the other actions, this one does not dismiss the menu. The dialog's view saves its
	 * data only on the confirm button, and the cancel button just closes the dialog.
	 */
	protected static void screenSaverSet() {
		final setTimeView view = (setTimeView) mActivity.getLayoutInflater()
				.inflate(R.layout.screen_saver_time, null);
		view.init(mActivity);
		new AlertDialog.Builder(mActivity).setTitle("设置屏保等待时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						view.saveData();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

}
