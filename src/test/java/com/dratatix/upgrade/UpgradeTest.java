/*
 * Serves an update list and an APK from a temporary folder and follows UpdateApp from the version
 * check to the install offer. UpdateApp fetches the list, picks this package's entry and checks
 * versionCode and the platform, system and APK version filters. It then downloads the APK into the
 * files folder, verifies its MD5 and signature, and shows a dialog whose positive button starts an
 * install. Before each test the installed package gets signature OURS, and the package manager is
 * told what the downloaded archive holds. When a check stops early, the tests see it through
 * requests to the backup host, a missing dialog or a missing APK request.
 */
package com.dratatix.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.KeyEvent;

import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;
import com.dratatix.utils.MenuUtils;
import com.dratatix.utils.Tools;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** The app's own upgrade check, download and offer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private static final String JSON = "com_dratatix_YuHeRadio.json";
	/**
	 * Used for both the installed app and, by default, the downloaded archive, so the signature
	 * check passes unless a test swaps the archive's signature.
	 */
	private static final Signature OURS = new Signature("0a0b0c");

	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	/**
	 * Body of the served APK; the MD5 test hashes these bytes.
	 */
	private byte[] apk;

	@Before
	public void installedAppAndItsUpgrade() throws Exception {
		Host.prepare();
		String pkg = Host.app().getPackageName();
		// Changes the installed package's info in place, so getPackageInfo reports OURS as its
		// signature.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] {OURS};
		apk = "apk of version 2".getBytes("UTF-8");
		Files.write(new File(serverFolder.getRoot(), "YuHeRadio-2.apk").toPath(), apk);
		archive(pkg, OURS);
	}

	/** What the host's package manager reads from the downloaded APK. */
	private static void archive(String pkg, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.signatures = new Signature[] {signature};
		// Keyed by the path UpdateApp downloads to, the files folder plus LOCAL_DOWNLOAD_PACKAGE,
		// so this info applies to whatever lands there.
		shadowOf(Host.app().getPackageManager()).setPackageArchiveInfo(
				Host.app().getFilesDir().getPath() + "/" + UpdateApp.LOCAL_DOWNLOAD_PACKAGE, info);
	}

	private void offer(String fields) throws Exception {
		// The first entry is another package with a higher versionCode, so the app must match on
		// packageName; fields supplies versionCode and any filters for this app's entry.
		Files.write(new File(serverFolder.getRoot(), JSON).toPath(), ("[{\"packageName\":\"other.app\",\"versionCode\":9},"
				+ "{\"packageName\":\"com.dratatix.YuHeRadio\",\"versionName\":\"2.0\","
				+ "\"downloadUrl\":\"http://service.example/YuHeRadio-2.apk\",\"updateInfo\":\"Faster start;New list\"," + fields + "}]")
				.getBytes("UTF-8"));
	}

	private static long count(AppServer server, String suffix) {
		// Requests are logged as "GET host/path", so matching the end picks one host's file.
		return server.requests().stream().filter(r -> r.endsWith(suffix)).count();
	}

	@Test
	public void aHigherVersionIsDownloadedCheckedAndOfferedForInstall() throws Exception {
		// md5Value is the uppercase hex MD5 of the served bytes, so verification passes.
		offer("\"versionCode\":2,\"md5Value\":\"" + Tools.byteArrayToHex(java.security.MessageDigest.getInstance("MD5").digest(apk)).toUpperCase() + "\"");
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			Activity main = MainScreen.start();
			Host.idle(10000);
			assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Software upgrade", shadowOf(dialog).getTitle().toString());
			String message = shadowOf(dialog).getMessage().toString();
			// The updateInfo parts separated by ';' appear one per line after the current and
			// latest version names.
			assertTrue(message, message.startsWith("Current version: 1.0\nLatest version: 2.0\nNew features:\nFaster start\nNew list\n"));
			File saved = new File(main.getFilesDir(), UpdateApp.LOCAL_DOWNLOAD_PACKAGE);
			assertEquals(new String(apk, "UTF-8"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

			// Accepting the dialog starts an INSTALL_PACKAGE activity pointing at the downloaded
			// file.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle(0);
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
			assertEquals(Uri.fromFile(saved), install.getData());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theMenuItemChecksTheVersionAsTheStartDoes() throws Exception {
		offer("\"versionCode\":2");
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			YuHeRadioMain main = MainScreen.start();
			// The menu key opens the popup held in MenuUtils.menupwPgList, which then receives the
			// next keys.
			main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			Host.idle(0);
			// its first item: check version
			MenuUtils.menupwPgList.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
			MenuUtils.menupwPgList.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
			assertEquals("Software upgrade", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// Only one list request reached the main host, so the dialog came from the menu's
			// check.
			assertEquals(1, count(server, "service.example/" + JSON));
		} finally {
			server.stop();
		}
	}

	private static void check() {
		// UpdateApp is built on a plain activity, so these tests do not need the main screen.
		new UpdateApp(Robolectric.buildActivity(Activity.class).setup().get()).checkVersion();
	}

	@Test
	public void noHigherVersionOrNoAnswerAsksTheBackupServerOnce() throws Exception {
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			offer("\"versionCode\":1");
			check();
			// versionCode 1 is not higher than the installed version, so the app asks the backup
			// host once.
			assertTrue(Host.waitFor(() -> count(server, "bbs.example/" + JSON) == 1, 10000));
			// With the list deleted the main host has nothing to serve, which also leads to
			// exactly one backup request.
			new File(serverFolder.getRoot(), JSON).delete();
			check();
			assertTrue(Host.waitFor(() -> count(server, "bbs.example/" + JSON) == 2, 10000));
			// The extra wait lets any further request appear before the exact log is compared.
			Thread.sleep(500);
			Host.idle(100);
			assertEquals("[GET service.example/" + JSON + ", GET bbs.example/" + JSON + ", GET service.example/" + JSON
					+ ", GET bbs.example/" + JSON + "]", server.requests().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void platformSystemAndApkVersionListsMustNameThisDevice() throws Exception {
		// The device reports platform hi3716m and system v5 through these properties.
		ShadowSystemProperties.override("system.platform.code", "hi3716m");
		ShadowSystemProperties.override("system.sw.ver", "v5");
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			// Each offer fails one '|' separated filter: the platform list lacks hi3716m, the
			// system list lacks v5, or the APK list lacks the installed 1.0.
			String[] refused = {"\"platformInfo\":\"a10s\",\"systemVersion\":\"v5\"",
					"\"platformInfo\":\"a10s|hi3716m\",\"systemVersion\":\"v4|v6\"", "\"apkVersion\":\"0.9|1.1\""};
			for (int i = 0; i < refused.length; i++) {
				offer("\"versionCode\":2," + refused[i]);
				check();
				// Each refused offer adds one backup request, so after offer i the count is i + 1.
				final long backups = i + 1;
				assertTrue(Host.waitFor(() -> count(server, "bbs.example/" + JSON) == backups, 10000));
			}
			assertEquals(0, count(server, ".apk"));
			// All three filters now name this device, so the APK is fetched.
			offer("\"versionCode\":2,\"platformInfo\":\"a10s|hi3716m\",\"systemVersion\":\"v5\",\"apkVersion\":\"1.0|1.1\"");
			check();
			assertTrue(Host.waitFor(() -> count(server, ".apk") == 1, 10000));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aWrongMd5OrAnotherSignatureOffersNothingAndARefusedDownloadSaysSo() throws Exception {
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			// A wrong MD5 still downloads the APK but leads to no offer.
			offer("\"versionCode\":2,\"md5Value\":\"00112233445566778899aabbccddeeff\"");
			check();
			assertTrue(Host.waitFor(() -> count(server, ".apk") == 1, 10000));
			offer("\"versionCode\":2");
			// With no md5Value and an archive signature that differs from OURS, the second
			// download also ends without a dialog.
			archive(Host.app().getPackageName(), new Signature("0d0e0f"));
			check();
			assertTrue(Host.waitFor(() -> count(server, ".apk") == 2, 10000));
			Thread.sleep(500);
			Host.idle(100);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// Once the APK is gone from the server, the download fails and the app shows a toast.
			new File(serverFolder.getRoot(), "YuHeRadio-2.apk").delete();
			check();
			assertTrue(Host.waitFor(() -> "The upgrade package could not be downloaded".equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			server.stop();
		}
	}
}
