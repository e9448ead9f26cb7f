/*
 * Writes a screen-saver feed and blank PNG images into a temporary folder served by AppServer. It
 * then checks how YuHeRadioMain downloads them into the static radiosCreenSaver list, caches that
 * list as JSON on external storage and starts ScreenSaver after an idle time. It also checks that
 * ScreenSaver cycles the images by their durations and ends on a key or a touch. The images differ
 * only in width, and that width tells which one is on screen. radiosCreenSaver is shared, so each
 * test seeds its own data before building the activity.
 */
package com.dratatix.screenSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer;

/** The screen-saver list and images from the app's server, and the screen saver itself. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	/** The server's list; each item is "screensid:ver:file:isshow:duration", with a date child too. */
	private void list(String... items) throws Exception {
		StringBuilder xml = new StringBuilder("<rss><channel>");
		for (String item : items) {
			// Fields are split on ':', so a file name must not contain one; "2:1:s2.png:true:3"
			// gives screensid 2, ver 1, file s2.png, isshow true and duration 3.
			String[] p = item.split(":");
			xml.append("<item screensid=\"").append(p[0]).append("\" ver=\"").append(p[1]).append("\" isshow=\"").append(p[3])
					.append("\" duration=\"").append(p[4]).append("\"><title>t").append(p[0])
					.append("</title><link>http://service.example/screensaver/").append(p[2]).append("</link><pubDate>2026-12-01</pubDate></item>");
		}
		// Written under radioscreensaver/ in the served folder, where the app fetches the list.
		File index = new File(serverFolder.getRoot(), "radioscreensaver/index.xml");
		index.getParentFile().mkdirs();
		Files.write(index.toPath(), xml.append("</channel></rss>").toString().getBytes("UTF-8"));
	}

	private void image(String name, int size) throws Exception {
		new File(serverFolder.getRoot(), "screensaver").mkdirs();
		// The image content is blank, so its size alone identifies it.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(serverFolder.getRoot(), "screensaver/" + name));
	}

	private static File cache() {
		return new File(Environment.getExternalStorageDirectory(), "ad/ScreenSaver.json");
	}

	private static int shownWidth(ScreenSaver saver) {
		ImageView view = (ImageView) saver.findViewById(R.id.display_images);
		// Assumes the view holds a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void downloadedImagesStartTheScreenSaverAfterThirtyIdleSecondsAndAKeyEndsIt() throws Exception {
		// The second item's isshow is "true" rather than "1"; the list still has to reach two, so
		// both forms count as shown.
		list("1:1:s1.png:1:5", "2:1:s2.png:true:3");
		image("s1.png", 16);
		image("s2.png", 24);
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			Host.prepare();
			ActivityController<YuHeRadioMain> controller = Robolectric.buildActivity(YuHeRadioMain.class).setup();
			YuHeRadioMain main = controller.get();
			assertTrue(Host.waitFor(() -> YuHeRadioMain.radiosCreenSaver.getShowList().size() == 2, 10000));
			assertTrue(cache().exists());
			// The key press restarts the idle countdown: 30 s after it the saver has not started,
			// and 2 s later it has.
			main.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			Host.idle(30000);
			assertFalse(MainScreen.screenSaverStarted(main));
			Host.idle(2000);
			assertTrue(MainScreen.screenSaverStarted(main));
			// Pausing the main screen while the saver starts must not leave a dialog.
			controller.pause();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			ActivityController<ScreenSaver> saverController = Robolectric.buildActivity(ScreenSaver.class).setup();
			ScreenSaver saver = saverController.get();
			// The 16 px image stays for its 5 s duration, then the 24 px one for its 3 s, then the
			// first image again.
			assertEquals(16, shownWidth(saver));
			Host.idle(5000);
			assertEquals(24, shownWidth(saver));
			Host.idle(3000);
			assertEquals(16, shownWidth(saver));
			saver.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
			assertTrue(saver.isFinishing());
			saverController.pause().stop().destroy();
			// A fresh saver is built to show that a touch also ends it.
			ScreenSaver touched = Robolectric.buildActivity(ScreenSaver.class).setup().get();
			touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertTrue(touched.isFinishing());

			// back on the main screen the countdown starts again
			controller.resume();
			// As before, 32 s covers the idle countdown after resuming.
			Host.idle(32000);
			assertTrue(MainScreen.screenSaverStarted(main));
		} finally {
			server.stop();
		}
	}

	@Test
	public void fewerThanTwoShownImagesStartNothing() throws Exception {
		// Only sid 1 is shown because sid 2 has isshow 0, so the list stays at one and 40 s of
		// idle starts nothing.
		list("1:1:s1.png:1:5", "2:1:s2.png:0:5");
		image("s1.png", 16);
		image("s2.png", 16);
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			YuHeRadioMain main = MainScreen.start();
			// Waits for both image requests, which shows that the hidden item is downloaded too.
			assertTrue(Host.waitFor(() -> server.requests().stream().filter(r -> r.contains("/screensaver/")).count() == 2, 10000));
			Host.idle(40000);
			assertEquals(1, YuHeRadioMain.radiosCreenSaver.getShowList().size());
			assertFalse(MainScreen.screenSaverStarted(main));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theCacheShowsAtOnceAndIsMergedWithTheServerListByScreensid() throws Exception {
		// Seeds a cache of three shown, downloaded items, with one-byte files for a.png and b.png
		// only.
		File folder = cache().getParentFile();
		folder.mkdirs();
		Files.write(new File(folder, "a.png").toPath(), new byte[] {1});
		Files.write(new File(folder, "b.png").toPath(), new byte[] {1});
		Files.write(cache().toPath(), ("[{\"screensid\":\"1\",\"var\":\"1\",\"isshow\":\"1\",\"link\":\"http://service.example/screensaver/a.png\",\"isDownLoad\":true,\"path\":\"" + folder + "/a.png\"},"
				+ "{\"screensid\":\"2\",\"var\":\"1\",\"isshow\":\"1\",\"link\":\"http://service.example/screensaver/b.png\",\"isDownLoad\":true,\"path\":\"" + folder + "/b.png\"},"
				+ "{\"screensid\":\"3\",\"var\":\"1\",\"isshow\":\"1\",\"link\":\"http://service.example/screensaver/c.png\",\"isDownLoad\":true,\"path\":\"" + folder + "/c.png\"}]").getBytes("UTF-8"));
		// No server is running yet, so these three entries come from the cache alone.
		MainScreen.start();
		assertEquals(3, YuHeRadioMain.radiosCreenSaver.getShowList().size());

		// sid 1 unchanged, sid 2 of a new version, sid 3 dropped, sid 4 new, sid 5 would leave the folder
		list("1:1:a.png:1:5", "2:2:b.png:1:5", "4:1:d.png:1:5", "5:1:..:1:5");
		image("a.png", 8);
		image("b.png", 8);
		image("d.png", 8);
		Files.write(new File(serverFolder.getRoot(), "index.xml").toPath(), new byte[] {1});
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			// The server is new, so its log holds only the requests of this refresh.
			YuHeRadioMain.radiosCreenSaver.downloadXml();
			assertTrue(Host.waitFor(() -> server.requests().size() == 4, 10000));
			// An extra 300 ms of real time lets any further request appear before the exact log is
			// compared.
			Thread.sleep(300);
			// Only the list, the changed sid 2 and the new sids 4 and 5 are fetched; sid 1 keeps
			// version 1, so a.png is not requested again.
			assertEquals("[GET service.example/radioscreensaver/, GET service.example/screensaver/b.png, "
					+ "GET service.example/screensaver/d.png, GET service.example/screensaver/..]", server.requests().toString());
			String cached = new String(Files.readAllBytes(cache().toPath()), "UTF-8");
			// sid 3 is missing from the server list, so it is dropped from the cache.
			assertFalse(cached.contains("c.png"));
			// sid 5 stays in the cache but is marked as not downloaded.
			assertTrue(cached.contains("\"screensid\":\"5\",\"var\":\"1\",\"isshow\":\"1\",\"duration\":\"5\",\"title\":\"t5\",\"link\":\"http://service.example/screensaver/..\",\"isDownLoad\":false"));
			assertEquals(3, YuHeRadioMain.radiosCreenSaver.getShowList().size());
			// The folder above the cache folder must still be a directory after the '..' item.
			assertTrue(folder.getParentFile().isDirectory());
			// b.png was replaced: its size now matches the 8 px server image and no longer the
			// one-byte seed.
			assertEquals(Files.size(new File(serverFolder.getRoot(), "screensaver/b.png").toPath()), Files.size(new File(folder, "b.png").toPath()));
		} finally {
			server.stop();
		}
	}
}
