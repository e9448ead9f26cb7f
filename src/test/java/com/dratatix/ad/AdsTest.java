/*
 * Checks the app's own ads. A local AppServer serves an adinfo index of ad classes, keyed by type
 * id, with versions and items. The app parses it, keeps the wanted types in its ad database,
 * downloads each image on threads named DownloadThread, and shows finished ones in turn. Results
 * are read straight from the ad_constants, ad_classification and ad_item tables. Later tests cover
 * parsing, per-position rotation, click counting, a boot-time download, and the banner box steered
 * by select_path.php.
 */
package com.dratatix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.AdManager;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;
import com.dratatix.path.SelectPath;
import com.dratatix.utils.Constants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.sun.net.httpserver.HttpExchange;

import standin.AppServer;

/** The app's own ads from its server, and the banner box. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	@Before
	public void freeSpaceAndTheDatabaseOfThisApp() {
		Host.prepare();
		// the shared handle reopens on the database of this test's app
		DatabaseHelper.getDatabase(Host.app()).close();
	}

	private void write(String path, String text) throws Exception {
		// Paths are relative to the temporary folder the server reads from.
		File file = new File(serverFolder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private void image(String name, int size) throws Exception {
		new File(serverFolder.getRoot(), "ads").mkdirs();
		// Writes a blank square PNG whose side is the given size, so the shown bitmap's width
		// tells which ad is on screen.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(serverFolder.getRoot(), "ads/" + name));
	}

	/** A channel of the adinfo XML; each item is "id:file:duration". */
	private static String channel(int typeId, int ver, String... items) {
		// The typename is "t" plus the id, which the tests read back as the class name.
		StringBuilder xml = new StringBuilder("<channel typeid=\"" + typeId + "\" typename=\"t" + typeId + "\" ver=\"" + ver + "\">\n");
		for (String item : items) {
			// Splitting on colons gives id, file name and duration, so file names here must not
			// contain a colon.
			String[] parts = item.split(":");
			xml.append("<item id=\"").append(parts[0]).append("\" typename=\"png\"><title>").append(parts[1])
					.append("</title><link>http://service.example/ads/").append(parts[1]).append("</link><duration>")
					.append(parts[2]).append("</duration></item>\n");
		}
		return xml.append("</channel>\n").toString();
	}

	private void adInfo(String adver, String... channels) throws Exception {
		// adver is the version the app stores in ad_constants.
		write("adinfo", "<rss adver=\"" + adver + "\">\n" + String.join("", channels) + "</rss>\n");
	}

	private static String rows(String sql) {
		// Each row becomes its columns joined by colons, so one-column results read like [1, 2]
		// and two-column ones like [1:10].
		Cursor cursor = DatabaseHelper.getDatabase(Host.app()).rawQuery(sql, null);
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.add(cursor.getString(i));
			}
			rows.add(String.join(":", row));
		}
		cursor.close();
		return rows.toString();
	}

	private static boolean downloading() {
		// Threads are matched by name among all live threads, so this is false only when no
		// download thread is running.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "com.dratatix.ad.DownloadThread".equals(t.getName()));
	}

	private static int shownWidth(ImageView view) {
		// Returns 0 when nothing, or a drawable that is not a bitmap, is shown.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void adsAreDownloadedTenSecondsAfterTheStartAndShownInTurn() throws Exception {
		// a missing file decodes to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Type 12 is kept and type 99 dropped; gone.png has no file on the server, so item 4 never
		// finishes.
		adInfo("1", channel(12, 1, "1:ad1.png:1", "2:ad2.png:1", "4:gone.png:1"), channel(99, 1, "3:ad3.png:1"));
		image("ad1.png", 16);
		image("ad2.png", 24);
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			YuHeRadioMain main = MainScreen.start();
			// No adinfo request comes in the first nine seconds; one comes by ten.
			Host.idle(9000);
			assertFalse(server.requests().contains("GET service.example/adinfo"));
			Host.idle(1000);
			// Items 1 and 2 finish, while item 4 stays unfinished after its 404.
			assertTrue(Host.waitFor(() -> rows("select id from ad_item where download_finish=1").equals("[1, 2]"), 10000));
			assertEquals("[1]", rows("select * from ad_constants"));
			assertEquals("[12:t12:1]", rows("select * from ad_classification"));
			// file_path names a saved file called after the ad.
			File saved = new File(rows("select file_path from ad_item where id=1").replaceAll("[\\[\\]]", ""));
			assertEquals("ad1.png", saved.getName());
			assertTrue(saved.exists());

			// the turn of gone.png (404) shows nothing, and never a recycled bitmap
			final ImageView ad = (ImageView) main.findViewById(R.id.image_view_ad);
			final List<Integer> turns = new ArrayList<>();
			// Each poll adds the shown width only when it changed, and asserts the shown bitmap is
			// not recycled. Polling ends when 16, 24, 0, 16 appears: ad1, ad2, nothing for
			// gone.png, then ad1 again.
			assertTrue(Host.waitFor(() -> {
				Drawable shown = ad.getDrawable();
				assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
				if (turns.isEmpty() || turns.get(turns.size() - 1) != shownWidth(ad)) {
					turns.add(shownWidth(ad));
				}
				return turns.toString().contains("16, 24, 0, 16");
			}, 25000));
			// The ad view stays visible through the empty turn.
			assertEquals(View.VISIBLE, ad.getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aNewVersionAddsReplacesAndDropsClassesAndTheSameVersionOnlyRetries() throws Exception {
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			DatabaseUtils utils = new DatabaseUtils(Host.app());
			adInfo("1", channel(10, 1, "1:a.png:5"), channel(12, 1, "2:b.png:5"), channel(17, 1, "3:c.png:5"));
			image("a.png", 4);
			image("b.png", 4);
			image("c.png", 4);
			// The index is read and stored during the call, while the images download in the
			// background, so only the finished flags need waiting for.
			utils.adDataInit(AdManager.AD_INIT_TYPE);
			assertTrue(Host.waitFor(() -> rows("select id from ad_item where download_finish=1").equals("[1, 2, 3]"), 10000));

			// Version 2 leaves class 10 as it is, raises 12 to ver 2 with item 4 in place of item
			// 2, drops 17 and adds 107.
			adInfo("2", channel(10, 1, "1:a.png:5"), channel(12, 2, "4:d.png:5"), channel(107, 1, "5:e.png:5"));
			image("d.png", 4);
			utils.adDataInit(AdManager.AD_INIT_TYPE);
			// The tables change at once: item 2 and class 17 with its item 3 are gone, and refid
			// ties each item to its class.
			assertEquals("[2]", rows("select * from ad_constants"));
			assertEquals("[10:1, 12:2, 107:1]", rows("select typeid, ver from ad_classification order by typeid"));
			assertEquals("[1:10, 4:12, 5:107]", rows("select id, refid from ad_item order by id"));
			// e.png is not on the server yet: once its request is answered and every download
			// thread has ended, the same version only retries it
			assertTrue(Host.waitFor(() -> server.requests().stream().anyMatch(r -> r.endsWith("/e.png")) && !downloading(), 10000));
			// d.png has finished while e.png stays unfinished.
			assertEquals("[1, 4]", rows("select id from ad_item where download_finish=1 order by id"));
			image("e.png", 4);
			// Running again with the same version only fetches the unfinished item 5 and leaves
			// the rows as they are.
			utils.adDataInit(AdManager.AD_INIT_TYPE);
			assertTrue(Host.waitFor(() -> rows("select id from ad_item where download_finish=1 order by id").equals("[1, 4, 5]"), 10000));
			assertEquals("[1:10, 4:12, 5:107]", rows("select id, refid from ad_item order by id"));
			// Over all three runs, e.png is requested twice and a.png only once.
			assertEquals(2, server.requests().stream().filter(r -> r.endsWith("/e.png")).count());
			assertEquals(1, server.requests().stream().filter(r -> r.endsWith("/a.png")).count());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aNewVersionWhoseAdsCannotBeReadIsNotTakenAsSynced() throws Exception {
		final File adinfo = new File(serverFolder.getRoot(), "adinfo");
		// the server answers the version, then loses the file before the ads are read
		AppServer server = new AppServer(serverFolder.getRoot(), 80) {
			private int adinfoRequests;

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().equals("/adinfo") && ++adinfoRequests == 3) {
					adinfo.delete();
				}
				super.handle(exchange);
			}
		};
		server.start();
		try {
			DatabaseUtils utils = new DatabaseUtils(Host.app());
			adInfo("1", channel(12, 1, "1:a.png:5"));
			image("a.png", 4);
			utils.adDataInit(AdManager.AD_INIT_TYPE);
			adInfo("2", channel(12, 2, "2:b.png:5"));
			utils.adDataInit(AdManager.AD_INIT_TYPE);
			// The failed read leaves the stored version at 1, so the next run treats version 2 as
			// new again.
			assertEquals("[1]", rows("select * from ad_constants"));

			// The file is written again; this read succeeds, version 2 is stored, and item 2
			// replaces item 1.
			adInfo("2", channel(12, 2, "2:b.png:5"));
			utils.adDataInit(AdManager.AD_INIT_TYPE);
			assertEquals("[2]", rows("select * from ad_constants"));
			assertEquals("[2:12]", rows("select id, refid from ad_item"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void adInfoKeepsTheWantedTypesAndItsVersion() throws Exception {
		String xml = "<rss adver=\"9\">" + channel(12, 3, "7:x.png:4") + channel(5, 1, "8:y.png:4") + "</rss>";
		XmlUtils xmlUtils = new XmlUtils();
		// The result is keyed by type id and keeps only the wanted types: 12 stays and 5 is
		// dropped.
		SparseArray<AdClassificationBean> map = xmlUtils.parseAdInfo(new ByteArrayInputStream(xml.getBytes("UTF-8")), AdManager.AD_INIT_TYPE);
		assertEquals(1, map.size());
		AdClassificationBean bean = map.get(12);
		assertEquals("t12", bean.getAdClassificationName());
		assertEquals(3, bean.getVer());
		AdItemBean item = bean.getAdItemBeans().get(0);
		assertEquals(7, item.getId());
		// An item's refid comes from the typeid of its enclosing channel.
		assertEquals(12, item.getRefId());
		assertEquals(4, item.getAdDuration());
		assertEquals("http://service.example/ads/x.png", item.getAdLink());
		// The parser instance also keeps the adver it read.
		assertEquals("9", xmlUtils.getAdInfoVersionStr());
		assertEquals("9", XmlUtils.parseAdInfoForVersion(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		// A null stream gives a null version, not an exception.
		assertNull(XmlUtils.parseAdInfoForVersion(null));
		// a channel's own title, after its items, is not taken for the last item's
		String titled = "<rss adver=\"9\">" + channel(12, 3, "7:x.png:4").replace("</channel>", "<title>Radio ads</title></channel>") + "</rss>";
		item = xmlUtils.parseAdInfo(new ByteArrayInputStream(titled.getBytes("UTF-8")), AdManager.AD_INIT_TYPE).get(12).getAdItemBeans().get(0);
		assertEquals("x.png", item.getAdTitle());
		// An unfinished document gives null and also leaves the instance's version null, though it
		// had read 9 before.
		assertNull(xmlUtils.parseAdInfo(new ByteArrayInputStream("<rss adver=\"9\">".getBytes("UTF-8")), AdManager.AD_INIT_TYPE));
		assertNull(xmlUtils.getAdInfoVersionStr());
	}

	@Test
	public void aPositionHandsOutItsItemsInTurn() {
		DatabaseUtils utils = new DatabaseUtils(Host.app());
		for (int id = 1; id <= 3; id++) {
			AdItemBean bean = new AdItemBean();
			bean.setId(id);
			bean.setRefId(AdSupport.LIVE_SWITCH_AD);
			// Item 2 gets an empty link.
			bean.setAdLink(id == 2 ? "" : "http://service.example/ads/" + id);
			// Rows are inserted with the helper's own SQL builder, all under the LIVE_SWITCH_AD
			// position.
			DatabaseHelper.getDatabase(Host.app()).execSQL(utils.buildInsertSql("ad_item", null, utils.buildParamValues(bean)));
		}
		AdSupport support = AdSupport.getInstance(Host.app());
		StringBuilder handedOut = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Three calls give 1, 3, 1: item 2 with its empty link is skipped, and the turn wraps
			// after the last item.
			handedOut.append(support.getAdItemUiInterface(AdSupport.LIVE_SWITCH_AD).getId());
		}
		assertEquals("131", handedOut.toString());
		// A position with no items gives null.
		assertNull(support.getAdItemUiInterface(AdSupport.LIVE_EPG_AD));

		// a reload that shortens the list behind the turn starts it again at the first item
		assertEquals(3, support.getAdItemUiInterface(AdSupport.LIVE_SWITCH_AD).getId());
		DatabaseHelper.getDatabase(Host.app()).delete("ad_item", "id=?", new String[] {"3"});
		// The update handler reloads the position's items on the main looper, so the looper is
		// idled before the next call.
		AdSupport.adUpdateHandler.sendEmptyMessage(AdSupport.LIVE_SWITCH_AD);
		Host.idle(0);
		assertEquals(1, support.getAdItemUiInterface(AdSupport.LIVE_SWITCH_AD).getId());
	}

	@Test
	public void anAutomaticClickCountsOncePerDayAndAManualOneAlways() {
		AdClick click = AdClick.getInstance();
		// A fixed time in milliseconds. Offsets of one and two seconds stay on the same day, and
		// two days later does not.
		long day = 1_700_000_000_000L;
		// The first automatic click counts and manual clicks always count. A second automatic
		// click on the same day does not count, and one two days later counts again.
		assertTrue(click.updateClickStatus(Host.app(), "4", day, true));
		assertTrue(click.updateClickStatus(Host.app(), "4", day, false));
		assertTrue(click.updateClickStatus(Host.app(), "4", day + 1000, false));
		assertFalse(click.updateClickStatus(Host.app(), "4", day + 2000, true));
		assertTrue(click.updateClickStatus(Host.app(), "4", day + 2 * 24 * 3600 * 1000L, true));
	}

	@Test
	public void bootStartsTheAdDownload() throws Exception {
		adInfo("1", channel(12, 1, "1:a.png:5", "2:b.png:5"));
		image("a.png", 4);
		image("b.png", 4);
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			// The boot broadcast starts the same download with no screen open.
			Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			assertTrue(Host.waitFor(() -> rows("select id from ad_item where download_finish=1").equals("[1, 2]"), 10000));
			assertEquals("[1]", rows("select * from ad_constants"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theBannerBoxGetsTheIdByThePathDataAndTurnsARemoteClickIntoATouch() throws Exception {
		// The path data gives the yuhe entry access 1, which makes the box add one banner.
		write("adver_admin/select_path.php", "{\"data\":[{\"name\":\"yuhe\",\"access\":\"1\"},{\"name\":\"other\",\"access\":\"0\"}]}");
		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			YuHeRadioMain main = MainScreen.start();
			final LinearLayout box = (LinearLayout) main.findViewById(R.id.show_recommend_app);
			assertTrue(Host.waitFor(() -> box.getChildCount() == 1, 10000));
			AdsMogoLayout banner = (AdsMogoLayout) box.getChildAt(0);
			// The banner is made with the id held in Constants.
			assertEquals(Constants.mogoID, banner.getMogoId());
			final List<Integer> touches = new ArrayList<>();
			// The listener records each touch action the banner receives.
			banner.setOnTouchListener((v, event) -> touches.add(event.getAction()));
			// A click on the box reaches the banner as a down and then an up touch; the test polls
			// because they arrive after the click returns.
			box.performClick();
			assertTrue(Host.waitFor(() -> touches.size() == 2, 5000));
			assertEquals(Integer.valueOf(MotionEvent.ACTION_DOWN), touches.get(0));
			assertEquals(Integer.valueOf(MotionEvent.ACTION_UP), touches.get(1));

			// Access 0 makes isCloseAd true once GetPathData reloads, and data with no entry makes
			// it false again.
			write("adver_admin/select_path.php", "{\"data\":[{\"name\":\"yuhe\",\"access\":\"0\"}]}");
			SelectPath.GetPathData();
			assertTrue(SelectPath.isCloseAd(main));
			write("adver_admin/select_path.php", "{}");
			SelectPath.GetPathData();
			assertFalse(SelectPath.isCloseAd(main));
		} finally {
			server.stop();
		}
	}
}
