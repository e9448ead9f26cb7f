/*
 * Drives the main screen under Robolectric to check the popup menu and the screen-saver delay.
 * openMenu sends the menu key to the activity; key and item then work on the content view of
 * MenuUtils.menupwPgList, each step followed by Host.idle(0). The countdown assertions need
 * twoScreenSaverImages first, and the delay dialog's outcome is read back from the
 * "screen_saver_name" preferences.
 */
package com.dratatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.feedback.SuggestFeedback;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;
import com.dratatix.screenSaver.ScreenSaverItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The popup menu opened by the menu key, its items and the screen-saver time dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static View item(int id) {
		return MenuUtils.menupwPgList.getContentView().findViewById(id);
	}

	/** A key to the menu, which hands it to its focused item. */
	private static void key(int keyCode) {
		MenuUtils.menupwPgList.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Host.idle(0);
	}

	private static void openMenu(YuHeRadioMain main) {
		// onKeyDown is called straight on the activity, not dispatched through a view.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Host.idle(0);
	}

	/** Two downloaded images, so that the countdown's end starts the screen saver. */
	private static void twoScreenSaverImages() {
		ScreenSaverItem[] items = new ScreenSaverItem[2];
		for (int i = 0; i < 2; i++) {
			items[i] = new ScreenSaverItem();
			items[i].setIsDownLoad(true);
			items[i].setIsshow("1");
			items[i].setPath("/ad/s" + i + ".png");
		}
		YuHeRadioMain.radiosCreenSaver.updateList(items);
	}

	@Test
	public void menuKeyOpensTheMenuWhichKeysAndTouchesDriveAndItHoldsTheCountdown() {
		YuHeRadioMain main = MainScreen.start();
		twoScreenSaverImages();
		openMenu(main);
		assertTrue(MenuUtils.isShowing());
		View checkVersion = item(R.id.player_menu_check_version);
		View circleMode = item(R.id.player_menu_circle_mode);
		// Digit keys move focus: 3 lands on the circle-mode item and 5 on check-version.
		key(KeyEvent.KEYCODE_3);
		assertTrue(circleMode.isFocused());
		key(KeyEvent.KEYCODE_5);
		assertTrue(checkVersion.isFocused());

		// no countdown while the menu shows
		Host.idle(40000);
		assertFalse(MainScreen.screenSaverStarted(main));

		View feedBack = item(R.id.player_menu_feed_back);
		// The first touch only focuses the feedback item and starts nothing; a second touch on the
		// focused item opens SuggestFeedback and closes the menu.
		feedBack.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(feedBack.isFocused());
		assertNull(shadowOf(main).getNextStartedActivity());
		feedBack.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Host.idle(0);
		assertEquals(SuggestFeedback.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MenuUtils.isShowing());

		openMenu(main);
		key(KeyEvent.KEYCODE_1);
		// Center on the item reached by 1 shows the asserted toast and closes the menu.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("版本检查", ShadowToast.getTextOfLatestToast());
		assertFalse(MenuUtils.isShowing());

		openMenu(main);
		key(KeyEvent.KEYCODE_3);
		// Right on the circle-mode item switches DataManager to CUR_CIRCLE_MODE, the mode the two
		// forward clicks then play under.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(DataManager.CUR_CIRCLE_MODE, DataManager.circleMode);
		main.findViewById(R.id.button_forward).performClick();
		main.findViewById(R.id.button_forward).performClick();
		Host.idle(100);
		assertTrue(MainScreen.display(main).startsWith("Playing: City News"));

		// closing the menu starts the countdown again
		openMenu(main);
		// Back closes the menu and the countdown starts again: 30 seconds later there is no saver,
		// 2 seconds more and it runs, so the delay lies between 30 and 32 seconds.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(MenuUtils.isShowing());
		Host.idle(30000);
		assertFalse(MainScreen.screenSaverStarted(main));
		Host.idle(2000);
		assertTrue(MainScreen.screenSaverStarted(main));
	}

	@Test
	public void screenSaverTimeDialogChangesSavesOrRefusesTheDelay() {
		YuHeRadioMain main = MainScreen.start();
		SharedPreferences saved = main.getSharedPreferences("screen_saver_name", Context.MODE_PRIVATE);
		openMenu(main);
		// 4 then Enter opens the delay dialog, whose field starts at 30.
		key(KeyEvent.KEYCODE_4);
		key(KeyEvent.KEYCODE_ENTER);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText time = (EditText) dialog.findViewById(R.id.edit_time);
		assertEquals("30", time.getText().toString());
		// Add raises the value by one; subtract at 0 stays at 0; with text that is not a number,
		// add shows the error toast and leaves the text as it is.
		dialog.findViewById(R.id.button_add).performClick();
		assertEquals("31", time.getText().toString());
		time.setText("0");
		dialog.findViewById(R.id.button_subtract).performClick();
		assertEquals("0", time.getText().toString());
		time.setText("abc");
		dialog.findViewById(R.id.button_add).performClick();
		assertEquals("数据格式有误!", ShadowToast.getTextOfLatestToast());
		assertEquals("abc", time.getText().toString());
		// Confirming with "abc" saves no delay.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(saved.contains("screen_saver_key"));

		// No openMenu here: the menu is still open after the dialog closes, so keys reach it
		// directly.
		key(KeyEvent.KEYCODE_4);
		key(KeyEvent.KEYCODE_ENTER);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_time)).setText("");
		// Confirming an empty field gives the empty-input toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals("输入内容不能为空!", ShadowToast.getTextOfLatestToast());
		key(KeyEvent.KEYCODE_4);
		key(KeyEvent.KEYCODE_ENTER);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_time)).setText("5");
		// Cancel discards the typed 5, so still nothing is saved.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertFalse(saved.contains("screen_saver_key"));

		key(KeyEvent.KEYCODE_4);
		key(KeyEvent.KEYCODE_ENTER);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_time)).setText("2");
		// Confirming 2 saves it as a string and sets the "screen_saver_check" flag.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals("2", saved.getString("screen_saver_key", ""));
		assertTrue(saved.getBoolean("screen_saver_check", false));

		// the main screen now waits two seconds
		key(KeyEvent.KEYCODE_MENU);
		// The menu key sent to the menu closes it, so the countdown runs with the saved 2 seconds,
		// which 4 seconds of idle cover.
		twoScreenSaverImages();
		Host.idle(4000);
		assertTrue(MainScreen.screenSaverStarted(main));
	}

	@Test
	public void theKeptScreenSaverTimeHoldsAtTheNextStart() {
		// A delay of 3 is committed before the activity starts, so it must be read at start-up: no
		// saver at 2.9 seconds, one by 4.
		Host.app().getSharedPreferences("screen_saver_name", Context.MODE_PRIVATE).edit().putString("screen_saver_key", "3").commit();
		YuHeRadioMain main = MainScreen.start();
		twoScreenSaverImages();
		Host.idle(2900);
		assertFalse(MainScreen.screenSaverStarted(main));
		Host.idle(1100);
		assertTrue(MainScreen.screenSaverStarted(main));
	}
}
