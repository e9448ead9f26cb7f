/*
 * Checks DataManager's static playback state through its public calls: updateData loads classes,
 * setPosition and turnNext/turnPrev move the playing position, and the recent and favourite calls
 * rewrite classes 0 and 1 while the position follows. Each test first loads fresh classes, then
 * reads DataManager.list and the position fields directly. Predictable ids, names and link URLs
 * let an assertion show which entry and link are current.
 */
package com.dratatix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.YuHeRadio.beans.RadioLinkBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The position, recent and favourite rules that playback and the list rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * The name is "ch" plus the id and each URL ends in id/index, so getCurLink and
	 * getCurChannelName reveal the current channel and link.
	 */
	private static RadioChannelBean channel(String id, int links) {
		RadioChannelBean channel = new RadioChannelBean();
		channel.setChannelId(id);
		channel.setChannelName("ch" + id);
		ArrayList<RadioLinkBean> linkList = new ArrayList<>();
		for (int i = 0; i < links; i++) {
			RadioLinkBean link = new RadioLinkBean();
			link.setLink("http://service.example/" + id + "/" + i);
			linkList.add(link);
		}
		channel.setLinks(linkList);
		return channel;
	}

	/** Classes holding the given channel ids in order; class 0 is recent, 1 favourites. */
	private static ArrayList<RadioClassBean> classes(String[]... ids) {
		ArrayList<RadioClassBean> classes = new ArrayList<>();
		for (String[] classIds : ids) {
			RadioClassBean radioClass = new RadioClassBean();
			ArrayList<RadioChannelBean> channels = new ArrayList<>();
			for (String id : classIds) {
				// Two links each, which the link-cycling test needs to see a wrap.
				channels.add(channel(id, 2));
			}
			radioClass.setChannels(channels);
			classes.add(radioClass);
		}
		return classes;
	}

	/**
	 * Ids of one class joined by spaces, so order shows in equals, startsWith and endsWith.
	 */
	private static String ids(int classPosition) {
		StringBuilder ids = new StringBuilder();
		for (RadioChannelBean channel : DataManager.list.get(classPosition).getChannels()) {
			ids.append(channel.getChannelId()).append(' ');
		}
		return ids.toString().trim();
	}

	private static String position() {
		return DataManager.classPosition + "/" + DataManager.channelPosition + "/" + DataManager.allChannelPosition;
	}

	/**
	 * The mode is a static field, so each test sets it rather than inherit whatever an earlier
	 * test left.
	 */
	@Before
	public void allChannelMode() {
		DataManager.circleMode = DataManager.ALL_CIRCLE_MODE;
	}

	@Test
	public void updateDataNumbersChannelsAndResetsPositionsOnlyWhenRecentIsEmpty() {
		DataManager.updateData(classes(new String[] {"r1", "r2"}, new String[] {"f1"}, new String[] {"a", "b", "c"}, new String[] {"d", "e"}));
		// Only classes from index 2 on are counted: a, b, c, d, e give 5, while r1, r2 and f1 do
		// not.
		assertEquals(5, DataManager.allChannels.size());
		// d follows a, b and c, so its all-channel number is 3; e is second in class 3.
		assertEquals(3, DataManager.list.get(3).getChannels().get(0).getAllChannelLogical());
		assertEquals(1, DataManager.list.get(3).getChannels().get(1).getChannelLogical());
		assertEquals(3, DataManager.list.get(3).getChannels().get(1).getClassLogical());
		assertEquals(1, DataManager.list.get(0).getChannels().get(1).getAllChannelLogical());

		// Recent is still non-empty, so classPosition stays 3 even though the new list ends at
		// class 2.
		DataManager.classPosition = 3;
		DataManager.channelPosition = 1;
		DataManager.updateData(classes(new String[] {"r1"}, new String[] {}, new String[] {"a"}));
		assertEquals(3, DataManager.classPosition);
		// An empty recent group resets to the first favourite; with no favourites either, to the
		// first ordinary class, 2.
		DataManager.updateData(classes(new String[] {}, new String[] {"f1"}, new String[] {"a"}));
		assertEquals("1/0/0", position());
		DataManager.updateData(classes(new String[] {}, new String[] {}, new String[] {"a"}));
		assertEquals("2/0/0", position());
	}

	@Test
	public void nextAndPrevWrapAcrossClassesOrWithinTheClass() {
		DataManager.updateData(classes(new String[] {}, new String[] {}, new String[] {"a", "b"}, new String[] {"c"}));
		// From c, last overall (all-channel 2), next wraps to a and prev wraps back to c, then a
		// second prev reaches b.
		DataManager.setPosition(3, 0);
		DataManager.turnNext();
		assertEquals("2/0/0", position());
		DataManager.turnPrev();
		assertEquals("3/0/2", position());
		DataManager.turnPrev();
		assertEquals("2/1/1", position());

		// In the other mode both stay inside class 2: from b, next wraps to a and prev wraps back
		// to b.
		DataManager.turnCircleMode();
		DataManager.turnNext();
		assertEquals("2/0/0", position());
		DataManager.turnPrev();
		assertEquals("2/1/1", position());
		DataManager.turnCircleMode();
		assertEquals(DataManager.ALL_CIRCLE_MODE, DataManager.circleMode);
	}

	@Test
	public void choosingThePlayingChannelAgainMovesToItsNextLinkAndWraps() {
		DataManager.updateData(classes(new String[] {}, new String[] {}, new String[] {"a", "b"}));
		// Selecting the playing b again moves to its next link and wraps after its two; choosing
		// another channel starts it at link 0.
		DataManager.setPosition(2, 1);
		assertEquals("http://service.example/b/0", DataManager.getCurLink());
		DataManager.setPosition(2, 1);
		assertEquals("http://service.example/b/1", DataManager.getCurLink());
		DataManager.setPosition(2, 1);
		assertEquals("http://service.example/b/0", DataManager.getCurLink());
		DataManager.setPosition(2, 0);
		assertEquals(0, DataManager.linkPosition);
	}

	@Test
	public void recentKeepsAtMostOneHundredWithoutDuplicatesNewestOnTop() {
		// Recent starts full, so any new entry must push the oldest out.
		String[] recent = new String[Constants.MAX_RECENT_NUMBER];
		for (int i = 0; i < recent.length; i++) {
			recent[i] = "r" + i;
		}
		DataManager.updateData(classes(recent, new String[] {}, new String[] {"a", "r5"}));
		DataManager.setPosition(2, 0);
		// a goes on top and r99 drops off the bottom, keeping the size; a second add while a
		// already leads returns false.
		assertTrue(DataManager.addCurToRecent());
		assertEquals(Constants.MAX_RECENT_NUMBER, DataManager.list.get(0).getChannels().size());
		assertTrue(ids(0).startsWith("a r0 r1 "));
		assertTrue(ids(0).endsWith(" r97 r98"));
		assertFalse(DataManager.addCurToRecent());

		// an existing one moves up and keeps the count
		DataManager.setPosition(2, 1);
		// r5 leaves its old place for the top, so nothing drops and r4 is now followed by r6.
		assertTrue(DataManager.addCurToRecent());
		assertTrue(ids(0).startsWith("r5 a r0 r1 r2 r3 r4 r6 "));
		assertEquals(Constants.MAX_RECENT_NUMBER, DataManager.list.get(0).getChannels().size());

		// playing from the recent group itself moves the entry and the position to the top
		DataManager.setPosition(0, 2);
		// r0, at index 2 of the recent group itself, moves to the top and the position follows it
		// to 0/0/0.
		assertTrue(DataManager.addCurToRecent());
		assertTrue(ids(0).startsWith("r0 r5 a r1 "));
		assertEquals("0/0/0", position());
	}

	@Test
	public void favouritesAddOnTopAndRemoveWhileThePlayingPositionFollows() {
		DataManager.updateData(classes(new String[] {"x"}, new String[] {"f1", "f2"}, new String[] {"a", "b"}));
		assertFalse(DataManager.isExsitInFavourite(2, 0));
		assertTrue(DataManager.isExsitInFavourite(1, 0));

		DataManager.setPosition(1, 1);
		// Playing f2 at 1/1/1, a goes in first, so f2 and the playing position both shift to index
		// 2.
		DataManager.addSelectToFavourite(true, 2, 0);
		assertEquals("a f1 f2", ids(1));
		assertTrue(DataManager.isExsitInFavourite(2, 0));
		assertEquals("1/2/2", position());
		assertEquals("chf2", DataManager.getCurChannelName());

		// Removing a shifts f2 and the position back to index 1.
		DataManager.addSelectToFavourite(false, 2, 0);
		assertEquals("f1 f2", ids(1));
		assertEquals("1/1/1", position());
		assertEquals("chf2", DataManager.getCurChannelName());

		// removing the playing favourite moves playback to the first recent entry
		DataManager.addSelectToFavourite(false, 1, 1);
		assertEquals("f1", ids(1));
		assertEquals("0/0/0", position());
	}
}
