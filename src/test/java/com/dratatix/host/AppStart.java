/*
 * Starts the launcher activity against an AppServer serving the stubs/server folder. It waits
 * until the channel list and the screen-saver images have loaded and the ad image is visible, then
 * prints what the main screen shows and every request the server received. It asserts nothing, and
 * the results of its waits are ignored, so a slow load still prints whatever had arrived by each
 * timeout.
 */
package com.dratatix.host;

import android.view.View;
import android.widget.LinearLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;

/**
 * The start command (README): the manifest's application and launcher activity in Robolectric,
 * with the stand-in server serving stubs/server, and what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppServer server = Host.startServer(new File("stubs/server"));
		try {
			final YuHeRadioMain main = MainScreen.start();
			// Loading counts as done when the screen-saver list holds at least two images and a
			// group named Culture is listed.
			Host.waitFor(() -> YuHeRadioMain.radiosCreenSaver.getShowList().size() >= 2
					&& MainScreen.groups(main).contains("Culture"), 20000);
			// Advances looper time by 11 seconds so that work the main screen delayed can come due
			// before the ad is checked.
			Host.idle(11000);
			final View ad = main.findViewById(R.id.image_view_ad);
			Host.waitFor(() -> ad.getVisibility() == View.VISIBLE, 10000);
			// A real sleep followed by idle(0) lets background threads post their results and has
			// the looper run them before printing.
			Thread.sleep(2000);
			Host.idle(0);
			System.out.println("==== Main screen ====");
			System.out.println(MainScreen.groups(main));
			System.out.println("Display: " + MainScreen.display(main));
			System.out.println("Ad image shown: " + (ad.getVisibility() == View.VISIBLE));
			LinearLayout box = (LinearLayout) main.findViewById(R.id.show_recommend_app);
			// The banner box may be empty; only its first child is read, and it is taken to be an
			// AdsMogoLayout.
			if (box.getChildCount() > 0) {
				System.out.println("Banner box: ad id \"" + ((AdsMogoLayout) box.getChildAt(0)).getMogoId() + "\"");
			}
			System.out.println("Screen-saver images ready: " + YuHeRadioMain.radiosCreenSaver.getShowList().size());
			System.out.println("Requests to the stand-in server: " + server.requests());
		} finally {
			server.stop();
		}
	}
}
