package com.dratatix.host;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
			Host.prepare();
			final YuHeRadioMain main = Robolectric.buildActivity(YuHeRadioMain.class).setup().get();
			Host.waitFor(() -> YuHeRadioMain.radiosCreenSaver.getShowList().size() >= 2
					&& groups(main).contains("Culture"), 20000);
			Host.idle(11000);
			final View ad = main.findViewById(R.id.image_view_ad);
			Host.waitFor(() -> ad.getVisibility() == View.VISIBLE, 10000);
			Thread.sleep(2000);
			Host.idle(0);
			System.out.println("==== Main screen ====");
			System.out.println(groups(main));
			System.out.println("Display: " + ((TextView) main.findViewById(R.id.edittext_display)).getText());
			System.out.println("Ad image shown: " + (ad.getVisibility() == View.VISIBLE));
			LinearLayout box = (LinearLayout) main.findViewById(R.id.show_recommend_app);
			if (box.getChildCount() > 0) {
				System.out.println("Banner box: ad id \"" + ((AdsMogoLayout) box.getChildAt(0)).getMogoId() + "\"");
			}
			System.out.println("Screen-saver images ready: " + YuHeRadioMain.radiosCreenSaver.getShowList().size());
			System.out.println("Requests to the stand-in server: " + server.requests());
		} finally {
			server.stop();
		}
	}

	static String groups(YuHeRadioMain main) {
		ExpandableListAdapter adapter = main.expandableListViewMenu.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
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
