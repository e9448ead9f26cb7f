/*
 * Wraps YuHeRadioMain with helpers that prepare the host, drive the channel list and read what the
 * screen shows or has started. Each helper that acts calls Host.idle afterwards, so its effects,
 * including service commands, have run before the caller checks them. start also drains the
 * startup commands, so a later takeCommands returns only the commands the test caused.
 */
package com.dratatix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.screenSaver.ScreenSaver;

import org.robolectric.Robolectric;

/** Drives the main screen as a user would, for the tests and the start command. */
public final class MainScreen {
	private MainScreen() {
	}

	/** The launcher activity after the host has prepared, with its first commands run and taken. */
	public static YuHeRadioMain start() {
		Host.prepare();
		YuHeRadioMain main = Robolectric.buildActivity(YuHeRadioMain.class).setup().get();
		// Gives startup 100 ms of looper time before the initial commands are drained.
		Host.idle(100);
		Host.takeCommands();
		return main;
	}

	public static String display(YuHeRadioMain main) {
		return ((TextView) main.findViewById(R.id.edittext_display)).getText().toString();
	}

	/** Expands the group and clicks the channel in it. */
	public static void clickChild(YuHeRadioMain main, int group, int child) {
		ExpandableListView list = main.expandableListViewMenu;
		// Expanding first gives the child a visible row, so getFlatListPosition can map the packed
		// position to a flat one.
		list.expandGroup(group);
		// No view and an id of 0 are passed; the click is routed by flat position alone.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Host.idle(100);
	}

	/** Whether the main screen started the screen saver since the last call. */
	public static boolean screenSaverStarted(YuHeRadioMain main) {
		Intent started;
		// Consumes started activities up to and including the first ScreenSaver, so each start is
		// reported once and any later activities stay queued.
		while ((started = shadowOf(main).getNextStartedActivity()) != null) {
			if (ScreenSaver.class.getName().equals(started.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** "group: channel, channel" a line per group, as the list shows them. */
	public static String groups(YuHeRadioMain main) {
		ExpandableListAdapter adapter = main.expandableListViewMenu.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		// A null adapter, before the list is filled, gives an empty string; a group News with
		// children A and B gives "News: A, B" followed by a newline.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			shown.append(adapter.getGroup(g)).append(": ");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				shown.append(c > 0 ? ", " : "").append(adapter.getChild(g, c));
			}
			shown.append('\n');
		}
		return shown.toString();
	}
}
