/*
 * Starts the main screen under Robolectric with no server answering. It checks that the screen
 * lists the bundled channels by class, starts the first channel, and stays open through the work
 * that runs about ten seconds later.
 */
package com.dratatix.YuHeRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsBundledListAndPlaysFirstChannel() {
		// The app is prepared before the activity is built, as every direct build in these tests
		// is.
		Host.prepare();
		YuHeRadioMain main = org.robolectric.Robolectric.buildActivity(YuHeRadioMain.class).setup().get();
		// The start records a single command 0, the same one a click on the play button records.
		assertEquals("[0]", Host.takeCommands());
		Host.idle(100);
		assertEquals("Recent listen: \nMy favourite: \nNews: City News, World Report\n"
				+ "Music: Classic Hall, Pop Wave\nTraffic: Road Watch\n", MainScreen.groups(main));
		assertTrue(MainScreen.display(main), MainScreen.display(main).startsWith("Playing: City News   (long press"));
		// With no server, the ad download, the path data, the screen-saver fetch and the upgrade
		// check find nothing; the screen stays as it is.
		Host.idle(11000);
		// The short extra idle lets anything those delayed tasks posted to the main looper run
		// before the checks.
		Host.idle(100);
		assertFalse(main.isFinishing());
		assertTrue(MainScreen.display(main).startsWith("Playing: City News"));
	}
}
