/*
 * Robolectric tests of MainActivity, the recommended-apps screen. Each test fills the static
 * MainActivity.dataList before building the activity, and noData clears it afterwards. The main
 * test serves snapshot and APK files from a temporary folder through Host.startServer and fakes
 * installed packages in the shadow package manager. It checks each app's corner mark, focus tip
 * and click result, the downloads, a reload after a package is added, and cleanup on destroy. The
 * other tests check remote-key paging, that snapshot threads end, and that the loading bar stays
 * without data.
 */
package com.dratatix.RecommendApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenor.plugin.api.IData;
import com.dratatix.host.Host;
import com.dratatix.interplug.RecommendAppBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The recommended-apps screen, opened as its caller opens it (README). */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppScreenTest {
	/**
	 * Root of the served files; the rule deletes it after each test.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	@After
	public void noData() {
		// dataList is static, so without this it would carry over into the next test.
		MainActivity.dataList = null;
	}

	/**
	 * Snapshot and APK URLs use the snap/ and apk/ paths that match the folders the main test
	 * fills.
	 */
	private static RecommendAppBean app(String pkg, int verCode, String apkName) {
		RecommendAppBean bean = new RecommendAppBean();
		bean.setAppPkg(pkg);
		bean.setVerCode(verCode);
		bean.setAppApkName(apkName);
		bean.setAppSnapshotUrl("http://service.example/snap/" + pkg + ".png");
		bean.setAppDownloadUrl("http://service.example/apk/" + apkName);
		return bean;
	}

	/**
	 * Registers the package with its version code and a launcher activity, so the screen sees it
	 * as installed and can start it.
	 */
	private static void installed(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(Host.app().getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/**
	 * Finds one view of an app cell from the page, the id array for that kind of view, and the
	 * index within the page.
	 */
	private static View cell(MainActivity screen, int page, int[] ids, int index) {
		return screen.pagerViews.get(page).findViewById(ids[index]);
	}

	/**
	 * Gives the resource id the corner drawable was created from, or 0 when the corner shows
	 * nothing.
	 */
	private static int mark(MainActivity screen, int index) {
		ImageView corner = (ImageView) cell(screen, 0, screen.appCornerMarks, index);
		return corner.getDrawable() == null ? 0 : shadowOf(corner.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Focuses the app's selector first, because the tip is read after the app gains focus.
	 */
	private static String tip(MainActivity screen, int index) {
		cell(screen, 0, screen.appSelectorImgIds, index).requestFocus();
		return ((TextView) cell(screen, 0, screen.appDownloadTipsIds, index)).getText().toString();
	}

	/**
	 * Only an install-package intent counts; any other next started activity gives null.
	 */
	private static Intent install(MainActivity screen) {
		Intent started = shadowOf(screen).getNextStartedActivity();
		return started != null && "android.intent.action.INSTALL_PACKAGE".equals(started.getAction()) ? started : null;
	}

	@Test
	public void appsShowInPagesByStatusAndAClickStartsInstallsOrDownloads() throws Exception {
		File root = serverFolder.getRoot();
		new File(root, "snap").mkdirs();
		new File(root, "apk").mkdirs();
		// Only app.new has a snapshot file, and its 12-pixel width is checked later.
		ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB), "png", new File(root, "snap/app.new.png"));
		// 3000 bytes, so the downloaded length can be matched exactly.
		Files.write(new File(root, "apk/new.apk").toPath(), new byte[3000]);
		// Sits one level above apk/, so it can only be reached through the "../outside.apk" name.
		Files.write(new File(root, "outside.apk").toPath(), new byte[10]);
		installed("app.installed", 3);
		installed("app.old", 1);
		// A one-byte APK already in the cache dir makes app.cached count as downloaded.
		Files.write(new File(Host.app().getCacheDir(), "cached.apk").toPath(), new byte[] {1});
		// The seven apps are: installed at the same version, installed at an older version,
		// cached, not yet downloaded, this app itself, a name containing "../", and a seventh that
		// lands on page two.
		List<IData> apps = new ArrayList<>();
		apps.add(app("app.installed", 3, "installed.apk"));
		apps.add(app("app.old", 2, "old.apk"));
		apps.add(app("app.cached", 1, "cached.apk"));
		apps.add(app("app.new", 1, "new.apk"));
		apps.add(app(Host.app().getPackageName(), 1, "self.apk"));
		apps.add(app("app.outside", 1, "../outside.apk"));
		apps.add(app("app.seventh", 1, "seventh.apk"));
		MainActivity.dataList = apps;
		AppServer server = Host.startServer(root);
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			final MainActivity screen = controller.get();
			Host.idle(0);
			// Six apps fill page one, and the seventh is the first app on page two.
			assertEquals(2, screen.pagerViews.size());
			ViewGroup footer = (ViewGroup) screen.findViewById(R.id.pager_footer);
			assertEquals(View.VISIBLE, footer.getVisibility());
			assertEquals(2, footer.getChildCount());
			// The first footer dot has the hover background because page 0 is current.
			assertEquals(R.drawable.recommend_app_pager_num_hover, shadowOf(footer.getChildAt(0).getBackground()).getCreatedFromResId());
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.r_apps_loading_progressBar).getVisibility());

			final ImageView snapshot = (ImageView) cell(screen, 0, screen.appSnapshotIds, 3);
			// Snapshots load asynchronously, so this waits up to 10 s.
			assertTrue(Host.waitFor(() -> snapshot.getDrawable() instanceof BitmapDrawable, 10000));
			assertEquals(12, ((BitmapDrawable) snapshot.getDrawable()).getBitmap().getWidth());

			// Installed at code 3 with 3 listed gives the installed mark; installed at 1 with 2
			// listed gives the update mark; not installed gives no mark.
			assertEquals(R.drawable.app_has_installed, mark(screen, 0));
			assertEquals(R.drawable.app_has_update, mark(screen, 1));
			assertEquals(0, mark(screen, 2));
			assertEquals("Click to start", tip(screen, 0));
			assertEquals("Click to update", tip(screen, 1));
			assertEquals("Click to install", tip(screen, 2));
			assertEquals("Click to download", tip(screen, 3));
			// The "../" app still reads as a download until it is clicked.
			assertEquals("Click to download", tip(screen, 5));

			cell(screen, 0, screen.appSelectorImgIds, 0).performClick();
			assertEquals("app.installed", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
			cell(screen, 0, screen.appSelectorImgIds, 4).performClick();
			Host.idle(0);
			// The cell for this app's own package shows a toast instead of starting anything.
			assertEquals("This app is already running", ShadowToast.getTextOfLatestToast());
			cell(screen, 0, screen.appSelectorImgIds, 2).performClick();
			// The cached APK goes straight to the installer with no download.
			assertEquals(Uri.fromFile(new File(screen.getCacheDir(), "cached.apk")), install(screen).getData());

			// the tip of a download stays on its app's page when another page shows
			cell(screen, 0, screen.appSelectorImgIds, 3).performClick();
			// Changing page mid-download must not stop page one's tip from being updated.
			screen.viewPager.setCurrentItem(1);
			assertTrue(Host.waitFor(() -> "Download finished".equals(((TextView) cell(screen, 0, screen.appDownloadTipsIds, 3)).getText().toString()), 10000));
			File downloaded = new File(screen.getCacheDir(), "new.apk");
			assertEquals(3000, downloaded.length());
			// The saved APK must not be writable by other users.
			assertFalse(Files.getPosixFilePermissions(downloaded.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
			assertEquals(Uri.fromFile(downloaded), install(screen).getData());

			cell(screen, 0, screen.appSelectorImgIds, 5).performClick();
			assertTrue(Host.waitFor(() -> "Download failed".equals(((TextView) cell(screen, 0, screen.appDownloadTipsIds, 5)).getText().toString()), 10000));
			// The "../" name fails and writes nothing outside the cache directory.
			assertFalse(new File(screen.getCacheDir().getParentFile(), "outside.apk").exists());

			// a download the server refuses says so, and the app can be tried again
			final TextView seventh = (TextView) cell(screen, 1, screen.appDownloadTipsIds, 0);
			// seventh.apk is absent from the served folder, so the server refuses this download.
			cell(screen, 1, screen.appSelectorImgIds, 0).performClick();
			assertTrue(Host.waitFor(() -> "Download failed".equals(seventh.getText().toString()), 10000));
			cell(screen, 1, screen.appSelectorImgIds, 0).performClick();
			// The retry reaches the server, so two requests for seventh.apk are recorded.
			assertTrue(Host.waitFor(() -> server.requests().stream().filter(r -> r.endsWith("/seventh.apk")).count() == 2, 10000));

			// a package added reloads the pages after three seconds
			installed("app.new", 1);
			screen.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:app.new")));
			// At 2.9 s the reload has not happened yet; at 3.1 s it has, and app.new shows the
			// installed mark.
			Host.idle(2900);
			assertEquals(0, mark(screen, 3));
			Host.idle(200);
			assertEquals(R.drawable.app_has_installed, mark(screen, 3));
			// The reload rebuilds the footer rather than adding more dots to it.
			assertEquals(2, footer.getChildCount());

			controller.pause().stop().destroy();
			// Destroying the screen removes every .apk from the cache dir, whether downloaded or
			// placed there in advance.
			assertEquals(0, screen.getCacheDir().list((dir, name) -> name.endsWith(".apk")).length);
		} finally {
			server.stop();
		}
	}

	@Test
	public void remoteKeysReachEveryAppOfARowAndThenTurnThePage() {
		List<IData> apps = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			apps.add(app("app." + i, 1, i + ".apk"));
		}
		MainActivity.dataList = apps;
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(100);
		cell(screen, 0, screen.appSelectorImgIds, 0).requestFocus();
		for (int app = 1; app <= 2; app++) {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			assertTrue(cell(screen, 0, screen.appSelectorImgIds, app).isFocused());
		}
		assertEquals(0, screen.viewPager.getCurrentItem());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, screen.viewPager.getCurrentItem());
	}

	/**
	 * Counts threads that carry the names given by the default Executors thread factory.
	 */
	private static long poolThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("pool-\\d+-thread-\\d+")).count();
	}

	@Test
	public void eachSnapshotLoadEndsItsThread() throws Exception {
		long before = poolThreads();
		List<IData> apps = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			apps.add(app("app." + i, 1, i + ".apk"));
		}
		MainActivity.dataList = apps;
		Robolectric.buildActivity(MainActivity.class).setup();
		// Passes only once every pool thread started for the four snapshot loads has ended.
		assertTrue(Host.waitFor(() -> poolThreads() <= before, 10000));
	}

	@Test
	public void withoutDataTheLoadingBarStays() {
		// dataList is null here because noData cleared it, so the screen has no apps to show.
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(100);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.r_apps_loading_progressBar).getVisibility());
		assertEquals(0, screen.pagerViews.size());
	}
}
