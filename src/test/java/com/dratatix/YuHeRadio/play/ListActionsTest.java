/*
 * Checks main-screen actions beyond plain playback: long-press favourites and their file, the
 * search panel and its filter, the exit dialog on Back, the home-key broadcast, the dialog on
 * pause, and the ad loop letting go of a closed screen. Each test starts a fresh screen through
 * MainScreen or a Robolectric controller and calls the activity's own listeners. It then idles the
 * main looper so posted work runs before the checks. Ends of the app are caught with Host.exits,
 * and stored choices are read back from the app_config preferences.
 */
package com.dratatix.YuHeRadio.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;
import com.dratatix.utils.DataManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites, search and leaving the app, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {

	/** Long-presses the row of the list at that packed position, as the list view reports it. */
	private static void longPress(YuHeRadioMain main, long packedPosition) {
		ExpandableListView list = main.expandableListViewMenu;
		// Converts the packed position to a flat index, then subtracts the first visible position,
		// because getChildAt counts only rows that are on screen.
		int flat = list.getFlatListPosition(packedPosition);
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		// The listener is called directly with id 0 instead of through a touch, so the view's
		// long-press timing plays no part.
		list.getOnItemLongClickListener().onItemLongClick(list, row, flat, 0);
		// One idle lets a popup the listener posted appear before the caller looks for it.
		Host.idle(0);
	}

	private static PopupWindow popup() {
		// Robolectric keeps the last popup the app showed; the value is null when none has been
		// shown.
		return shadowOf(Host.app()).getLatestPopupWindow();
	}

	@Test
	public void longPressAddsOrCancelsAFavouriteKeptForTheNextStart() {
		YuHeRadioMain main = MainScreen.start();
		// Group 3 is Music; a long press on a group header opens no popup.
		longPress(main, ExpandableListView.getPackedPositionForGroup(3));
		assertNull(popup());

		// The group must be expanded so its child rows exist in the list view.
		main.expandableListViewMenu.expandGroup(3);
		Host.idle(0);
		// Child 1 of Music is Pop Wave.
		longPress(main, ExpandableListView.getPackedPositionForChild(3, 1));
		Button button = (Button) popup().getContentView().findViewById(R.id.button_is_favourite);
		assertEquals("Add to favourites", button.getText().toString());
		button.performClick();
		Host.idle(0);
		// Clicking the button closes the popup.
		assertFalse(popup().isShowing());
		assertTrue(MainScreen.groups(main).contains("My favourite: Pop Wave\n"));
		// The favourite is written to my_favourite.xml in the app's files folder.
		assertTrue(new File(main.getFilesDir(), "my_favourite.xml").exists());

		// Emptying the favourite group in DataManager's shared list makes the next start prove the
		// favourite comes back from the file, not from memory.
		DataManager.list.get(1).setChannels(new ArrayList<>());
		main = MainScreen.start();
		assertTrue(MainScreen.groups(main).contains("My favourite: Pop Wave\n"));
		main.expandableListViewMenu.expandGroup(1);
		Host.idle(0);
		longPress(main, ExpandableListView.getPackedPositionForChild(1, 0));
		// The popup is built on the activity itself as its context.
		assertSame(main, popup().getContentView().getContext());
		button = (Button) popup().getContentView().findViewById(R.id.button_is_favourite);
		assertEquals("Cancel favourite", button.getText().toString());
		button.performClick();
		Host.idle(0);
		// Cancelling leaves the favourite group empty again.
		assertTrue(MainScreen.groups(main).contains("My favourite: \n"));
	}

	@Test
	public void searchFiltersByNameOrFrequencyAndPlaysTheChosenChannel() {
		YuHeRadioMain main = MainScreen.start();
		View panel = main.findViewById(R.id.radio_search);
		ListView results = (ListView) main.findViewById(R.id.mListView);
		// The search button shows the panel and hides the channel list, and the results start with
		// all five bundled channels.
		main.findViewById(R.id.button_search).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, main.expandableListViewMenu.getVisibility());
		assertEquals(5, results.getAdapter().getCount());

		((SearchView) main.findViewById(R.id.mSearchView)).setQuery("FM 9", false);
		// Setting the query filters at once without submitting: "FM 9" matches three channels by
		// the frequency text in their rows.
		assertEquals(3, results.getAdapter().getCount());
		((SearchView) main.findViewById(R.id.mSearchView)).setQuery("Pop", false);
		// "Pop" matches only Pop Wave by name; a row reads name, tab, frequency.
		assertEquals(1, results.getAdapter().getCount());
		TextView row = (TextView) results.getAdapter().getView(0, null, results);
		assertEquals("Pop Wave\tFM 101.1", row.getText().toString());

		// Clicking a result closes the panel, shows the list with that channel's group expanded,
		// and plays it with one command 0.
		results.performItemClick(row, 0, 0);
		Host.idle(100);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, main.expandableListViewMenu.getVisibility());
		assertTrue(main.expandableListViewMenu.isGroupExpanded(3));
		assertEquals("[0]", Host.takeCommands());
		assertTrue(MainScreen.display(main).startsWith("Playing: Pop Wave"));

		// Two clicks open and then close the panel.
		main.findViewById(R.id.button_search).performClick();
		main.findViewById(R.id.button_search).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		main.findViewById(R.id.button_search).performClick();
		// Back while the panel is open only closes the panel; no exit dialog is shown.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.findViewById(R.id.button_search).performClick();
		// A touch on the screen also closes an open panel.
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, panel.getVisibility());
	}

	private static int backstagePlay() {
		// The value is 0 when the key was never written.
		return Host.app().getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt("backstage_play", 0);
	}

	@Test
	public void backAsksBeforeExitingAndStoresTheChoice() {
		final YuHeRadioMain main = MainScreen.start();
		// as a current platform does, refuse world-readable files
		main.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the radio?", shadowOf(dialog).getTitle().toString());
		// No keeps the app open and stores 2 as the background-play choice.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertEquals(2, backstagePlay());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog exitDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Host.exits runs the block and reports whether it ended the app. Yes stores 1, finishes
		// the screen and records the stop command 1.
		assertTrue(Host.exits(() -> {
			exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle(0);
		}));
		assertEquals(1, backstagePlay());
		assertTrue(main.isFinishing());
		assertEquals("[1]", Host.takeCommands());
	}

	@Test
	public void homeKeyFinishesOnlyOnTheXiaomiChannelAndAPauseAsksToKeepPlaying() {
		final YuHeRadioMain main = MainScreen.start();
		// The home key arrives as a close-system-dialogs broadcast whose reason extra is homekey;
		// the second broadcast has no reason.
		final Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		main.sendBroadcast(home);
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		Host.idle(0);
		// Neither broadcast finishes the screen while the channel metadata value is unset.
		assertFalse(main.isFinishing());

		// Setting the channel metadata in the package info makes the same home broadcast end the
		// app.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi");
		assertTrue(Host.exits(() -> {
			main.sendBroadcast(home);
			Host.idle(0);
		}));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theAdLoopLetsGoOfAClosedMainScreen() throws Exception {
		Host.prepare();
		// setup runs create, start and resume, and ten seconds of idling lets the ad loop take the
		// screen's ad view.
		ActivityController<YuHeRadioMain> controller = Robolectric.buildActivity(YuHeRadioMain.class).setup();
		Host.idle(10000);
		assertSame(controller.get().findViewById(R.id.image_view_ad), AdManager.getInstance().loadingAdImageView);
		controller.pause().stop().destroy();
		// its next turn, eight seconds on without ads, ends the loop
		assertTrue(Host.waitFor(() -> AdManager.getInstance().loadingAdImageView == null, 15000));
	}

	@Test
	public void aPauseShowsTheHomeDialogWhoseNoFinishes() {
		final org.robolectric.android.controller.ActivityController<YuHeRadioMain> controller =
				org.robolectric.Robolectric.buildActivity(YuHeRadioMain.class);
		Host.prepare();
		controller.setup();
		// Pausing shows a dialog asking whether to keep playing in the background; Yes closes it
		// and leaves the screen open.
		controller.pause();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keep the radio playing in the background?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(controller.get().isFinishing());

		// A resume and a second pause show the dialog again, and No ends the app and finishes the
		// screen.
		controller.resume().pause();
		final AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.exits(() -> {
			again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Host.idle(0);
		}));
		assertTrue(controller.get().isFinishing());
	}
}
