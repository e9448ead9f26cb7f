/*
 * Drives the radio list sync against a local AppServer that serves files from a temporary folder,
 * and checks the class groups the main screen then shows. The index at radioinfo gives, per netid,
 * a version and a link. Only the netid 201 item whose version differs from the stored one leads to
 * fetching that link, and a failed fetch is tried four times in all. Requests are counted in the
 * server's log of "GET host/path" strings, so each check waits for an expected count and then
 * pauses to prove no extra request followed.
 */
package com.dratatix.YuHeRadio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.YuHeRadio.play.YuHeRadioAppContext;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;

/** The radio list kept in step with the app's server (server type 8, netid 201). */
@RunWith(RobolectricTestRunner.class)
public class RadioSyncTest {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	/**
	 * Missing parent folders are created so nested server paths such as data/radio.xml can be
	 * written.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Builds a one-item index whose netId and ver the app compares against its own netid and
	 * stored radio version.
	 */
	private static String radioInfo(String netId, String ver, String link) {
		return "<radioinfo><item netid=\"" + netId + "\" ver=\"" + ver + "\"><link>" + link + "</link></item></radioinfo>";
	}

	/**
	 * Counts exact matches only, so the request string must include the host and path as the
	 * server logs them.
	 */
	private static long count(AppServer server, String request) {
		return server.requests().stream().filter(request::equals).count();
	}

	@Test
	public void aNewServerVersionBringsNewClassesAndChannelsKeptForTheNextStart() throws Exception {
		File root = serverFolder.getRoot();
		// Version 2 for netid 201 points at data/radio.xml, which the first start then fetches.
		write(new File(root, "radioinfo/index.xml"), radioInfo("201", "2", "service.example/data/radio.xml"));
		write(new File(root, "data/radio.xml"), "<channel_list radiover=\"2\">"
				+ "<channel name=\"City News\" radioNo=\"1001\" classlist=\"1\"><radiolink>http://service.example/1001</radiolink></channel>"
				+ "<channel name=\"Story Time\" radioNo=\"3001\" classlist=\"3\"><radiolink>http://service.example/3001</radiolink></channel>"
				+ "</channel_list>");
		// Class 3 comes before class 1 in this file, yet the screen shows News before Culture, so
		// group order does not follow the file.
		write(new File(root, "radioclass"), "<radioclass><channel type_id=\"1\">"
				+ "<item class_id=\"3\"><title>Culture</title></item><item class_id=\"1\"><title>News</title></item>"
				+ "</channel></radioclass>");
		final AppServer server = Host.startServer(root);
		try {
			final YuHeRadioMain main = MainScreen.start();
			// Polls for up to ten seconds because the download finishes after the screen is
			// already up.
			assertTrue(Host.waitFor(() -> MainScreen.groups(main).contains("Culture"), 10000));
			assertTrue(MainScreen.groups(main).endsWith("News: City News\nCulture: Story Time\n"));
			// Groups are Recent listen, My favourite, News, Culture, so group 3 child 0 is Story
			// Time.
			MainScreen.clickChild(main, 3, 0);
			assertTrue(MainScreen.display(main).startsWith("Playing: Story Time"));

			// the same version: the list is not downloaded again
			MainScreen.start();
			// The second start asks for the index again, making two index requests in total.
			assertTrue(Host.waitFor(() -> count(server, "GET service.example/radioinfo/") == 2, 10000));
			// The pause gives any list download started by the second start time to reach the log
			// before the count of one is checked.
			Thread.sleep(300);
			assertEquals(1, count(server, "GET service.example/data/radio.xml"));
		} finally {
			server.stop();
		}
		// With the server stopped, a fresh start still shows the downloaded classes, so they were
		// kept in the app's files.
		YuHeRadioMain next = MainScreen.start();
		assertTrue(MainScreen.groups(next).endsWith("News: City News\nCulture: Story Time\n"));
	}

	@Test
	public void aServerAnswering404IsTriedFourTimesAndLeavesTheBundledList() throws Exception {
		// The folder is empty, so every request is answered with 404.
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			YuHeRadioMain main = MainScreen.start();
			// Four index requests are expected: the first try and three more.
			assertTrue(Host.waitFor(() -> count(server, "GET service.example/radioinfo/") == 4, 10000));
			Thread.sleep(300);
			Host.idle(100);
			// Counting every request that mentions radioinfo after the pause proves no fifth try
			// came.
			assertEquals(4, server.requests().stream().filter(r -> r.contains("radioinfo")).count());
			// The groups still end with the bundled classes, so the failed sync left the list as
			// it was.
			assertTrue(MainScreen.groups(main).endsWith("Music: Classic Hall, Pop Wave\nTraffic: Road Watch\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theVersionAndItemOfTheNetIdDecideTheDownloadAndItsAddress() throws Exception {
		YuHeRadioAppContext context = (YuHeRadioAppContext) Host.app();
		// The index is written straight to the app's own copy, and the check is called directly
		// without starting the screen.
		File info = new File(context.getRadioInfoPath());
		Handler handler = new Handler(Looper.getMainLooper());
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			// Stored version 3 equals the first index's version, so that call fetches nothing.
			context.setRadioVer("3");
			write(info, radioInfo("201", "3", "service.example/same.xml"));
			RadioInfoManager.checkRadioInfoVer(context, handler);
			// netid 202 is not this app's, so its new version 4 is ignored.
			write(info, radioInfo("202", "4", "service.example/other.xml"));
			RadioInfoManager.checkRadioInfoVer(context, handler);
			// Only netid 201 with a new version fetches new.xml. No such file is on the server, so
			// the fetch fails and is tried four times.
			write(info, radioInfo("201", "4", "service.example/new.xml"));
			RadioInfoManager.checkRadioInfoVer(context, handler);
			assertTrue(Host.waitFor(() -> count(server, "GET service.example/new.xml") == 4, 10000));
			Thread.sleep(300);
			// Four requests in all prove the first two checks made none.
			assertEquals(4, server.requests().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void classesFollowTheNumericOrderOfTheirIdsAndKeepThoseWithoutChannels() throws Exception {
		YuHeRadioAppContext context = (YuHeRadioAppContext) Host.app();
		// Writes the list and class files straight into the app's storage, with channel A in
		// classes 9 and 2 and channel B in class 10.
		write(new File(context.getRadioPath()), "<channel_list radiover=\"7\">"
				+ "<channel name=\"A\" radioNo=\"1\" classlist=\"9,2\"><radiolink>http://service.example/1</radiolink></channel>"
				+ "<channel name=\"B\" radioNo=\"2\" classlist=\"10\"><radiolink>http://service.example/2</radiolink></channel>"
				+ "</channel_list>");
		write(new File(context.getRadioClassPath()), "<radioclass><channel type_id=\"1\">"
				+ "<item class_id=\"10\"><title>Ten</title></item><item class_id=\"2\"><title>Two</title></item>"
				+ "<item class_id=\"7\"><title>Seven</title></item>"
				+ "</channel></radioclass>");
		// The first two entries are Recent listen and My favourite, so the class list proper
		// starts at index 2.
		List<RadioClassBean> classes = RadioManager.getAllClassInfo(context, "1");
		StringBuilder shown = new StringBuilder();
		for (RadioClassBean radioClass : classes.subList(2, classes.size())) {
			shown.append(radioClass.getClassName()).append(radioClass.getChannels().size()).append(' ');
		}
		// Ten sorts after Seven as a number, not as text. Seven is kept with no channels, and
		// class 9, absent from the class file, shows nowhere, so A counts only under Two.
		assertEquals("Two1 Seven0 Ten1 ", shown.toString());
		// Reading the list also stores its radiover as the current version.
		assertEquals("7", context.getRadioVer());
	}
}
