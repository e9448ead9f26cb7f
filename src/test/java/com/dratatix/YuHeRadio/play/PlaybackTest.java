/*
 * Checks playback from the main screen: play and stop, moving between a channel's links, the
 * recent list, previous and next, falling back to the platform MediaPlayer, skipping or showing
 * errors, network loss and return, calls and volume keys. The commands the screen records are read
 * with Host.takeCommands as a list such as [0]. In these tests 0 goes with playing, 1 with
 * stopping, 2 with the previous button, and 3 with the next button and with skips after an error.
 * ShadowMediaPlayer's create listener collects every fallback player the code makes, so tests can
 * count fallbacks, read their state and fire their errors.
 */
package com.dratatix.YuHeRadio.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dratatix.YuHeRadio.R;
import com.dratatix.host.Host;
import com.dratatix.host.MainScreen;
import com.dratatix.utils.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playback from the main screen through IjkPlayerService and its play controls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Returns the drawable resource the play button's background was made from, which tells the
	 * stop selector from the play selector.
	 */
	private static int background(YuHeRadioMain main) {
		return shadowOf(main.findViewById(R.id.button_play_or_stop).getBackground()).getCreatedFromResId();
	}

	@Test
	public void choosingAChannelPlaysItAndTheButtonStopsAndPlays() {
		YuHeRadioMain main = MainScreen.start();
		// Group 3 child 0 is Classic Hall in the bundled list.
		MainScreen.clickChild(main, 3, 0);
		assertEquals("[0]", Host.takeCommands());
		assertEquals("Playing: Classic Hall   (long press a channel to add or cancel a favourite)", MainScreen.display(main));
		assertEquals(R.drawable.selector_stop, background(main));

		// The same button stops a playing channel and plays a stopped one.
		main.findViewById(R.id.button_play_or_stop).performClick();
		assertEquals("[1]", Host.takeCommands());
		assertEquals("Stopped", MainScreen.display(main));
		assertEquals(R.drawable.selector_play, background(main));
		main.findViewById(R.id.button_play_or_stop).performClick();
		assertEquals("[0]", Host.takeCommands());
		// The display reads Playing again only after the looper has run.
		Host.idle(100);
		assertTrue(MainScreen.display(main).startsWith("Playing: Classic Hall"));

		// City News has two links: choosing it while it plays switches to the second.
		MainScreen.clickChild(main, 2, 0);
		// Classic Hall is playing, so the first click plays City News on its first link and only
		// the second click moves to the other link.
		MainScreen.clickChild(main, 2, 0);
		assertEquals("http://service.example/live/1001b.m3u8", DataManager.getCurLink());
	}

	@Test
	public void choosingThePlayingSingleLinkChannelAgainKeepsItPlaying() {
		YuHeRadioMain main = MainScreen.start();
		// Choosing the playing channel again records play a second time but neither switches nor
		// stops it, and eleven seconds later it still plays.
		MainScreen.clickChild(main, 3, 0);
		MainScreen.clickChild(main, 3, 0);
		Host.idle(11000);
		assertEquals("[0, 0]", Host.takeCommands());
		assertTrue(MainScreen.display(main).startsWith("Playing: Classic Hall"));
	}

	@Test
	public void aStreamPreparedForFiveSecondsJoinsRecentAndIsReadBackOnTheNextStart() {
		YuHeRadioMain main = MainScreen.start();
		// City News starts at launch and, after 5.1 seconds prepared, heads Recent listen.
		Host.idle(5100);
		assertTrue(MainScreen.groups(main).startsWith("Recent listen: City News\n"));
		// switched within five seconds: not added
		MainScreen.clickChild(main, 3, 0);
		Host.idle(3000);
		// Classic Hall played only three seconds. World Report (group 2 child 1) then plays for
		// 5.1 seconds and is put before City News.
		MainScreen.clickChild(main, 2, 1);
		Host.idle(5100);
		assertTrue(MainScreen.groups(main).startsWith("Recent listen: World Report, City News\n"));
		// The recent list is saved to recent_listen.xml.
		assertTrue(new File(main.getFilesDir(), "recent_listen.xml").exists());

		// Clearing the in-memory group before the next start proves the list is read back from the
		// file.
		DataManager.list.get(0).setChannels(new ArrayList<>());
		main = MainScreen.start();
		assertTrue(MainScreen.groups(main).startsWith("Recent listen: World Report, City News\n"));
	}

	@Test
	public void prevAndNextWrapAcrossClassesOrWithinTheClassInCurrentClassMode() {
		YuHeRadioMain main = MainScreen.start();
		// The previous button from the first channel wraps to Road Watch, the last channel of the
		// last class, recording command 2.
		main.findViewById(R.id.button_backup).performClick();
		assertEquals("[2]", Host.takeCommands());
		Host.idle(100);
		assertTrue(MainScreen.display(main).startsWith("Playing: Road Watch"));
		// Forward from Road Watch wraps to City News with command 3, and forward again reaches
		// World Report.
		main.findViewById(R.id.button_forward).performClick();
		assertEquals("[3]", Host.takeCommands());
		main.findViewById(R.id.button_forward).performClick();
		Host.idle(100);
		assertTrue(MainScreen.display(main).startsWith("Playing: World Report"));

		// In current-class mode forward stays in News: from World Report, its last channel, it
		// wraps to City News.
		DataManager.turnCircleMode();
		main.findViewById(R.id.button_forward).performClick();
		Host.idle(100);
		assertTrue(MainScreen.display(main).startsWith("Playing: City News"));
		// The second toggle restores the earlier mode.
		DataManager.turnCircleMode();
	}

	/** A radio list whose first channel's stream the native player does not handle. */
	private static void oddStreamList() throws Exception {
		oddStreamList("udp://service.example/1");
	}

	private static void oddStreamList(String firstLink) throws Exception {
		// Written where the start reads the radio list, so this list replaces the bundled one: the
		// first channel takes the given link and the second a plain http one.
		File radio = new File(Host.app().getFilesDir(), "radio.xml");
		radio.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(radio);
		out.write(("<channel_list radiover=\"1\">"
				+ "<channel name=\"Odd Stream\" radioNo=\"1\" classlist=\"1\"><radiolink>" + firstLink + "</radiolink></channel>"
				+ "<channel name=\"Plain\" radioNo=\"2\" classlist=\"1\"><radiolink>http://service.example/2</radiolink></channel>"
				+ "</channel_list>").getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void aPlayerErrorFallsBackOnceThenTheScreenSkipsOrShowsTheError() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer made from here on adds its shadow to the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		oddStreamList();
		YuHeRadioMain main = MainScreen.start();
		// the native player refused the stream; the MediaPlayer control plays it
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource("udp://service.example/1"), players.get(0).getDataSource());
		assertTrue(MainScreen.display(main).startsWith("Playing: Odd Stream"));

		// that fails too: the play error makes the screen skip to the next channel
		players.get(0).invokeErrorListener(1, 0);
		Host.idle(100);
		// The skip records one next command, 3.
		assertEquals("[3]", Host.takeCommands());
		assertTrue(MainScreen.display(main).startsWith("Playing: Plain"));

		// without a network the error is shown in dark gray
		MainScreen.clickChild(main, 2, 0);
		// Every later MediaPlayer gets a negative preparation delay, so its preparation never
		// completes on its own.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, -1));
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Moving to World Report and back to Odd Stream starts a fresh try whose fallback never
		// prepares.
		MainScreen.clickChild(main, 2, 1);
		MainScreen.clickChild(main, 2, 0);
		// Nine seconds in, the display still reads Playing.
		Host.idle(9000);
		assertTrue(MainScreen.display(main).startsWith("Playing: Odd Stream"));
		// nothing prepared within ten seconds
		Host.idle(1100);
		TextView display = (TextView) main.findViewById(R.id.edittext_display);
		// Because there is no network, the screen shows the channel as unplayable instead of
		// skipping to the next.
		assertEquals("Odd Stream cannot be played", display.getText().toString());
		assertEquals(Color.DKGRAY, display.getCurrentTextColor());
	}

	@Test
	public void anAddressThatNeitherPlayerTakesSkipsAtOnce() throws Exception {
		// an empty address: the native player refuses it, and so does the MediaPlayer here
		ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no address"));
		oddStreamList("");
		// Both players refuse the empty link, so a single idle after the start already shows
		// Plain.
		YuHeRadioMain main = MainScreen.start();
		Host.idle(100);
		assertTrue(MainScreen.display(main).startsWith("Playing: Plain"));
	}

	@Test
	public void aPlayErrorAfterAPauseAndAResumeSkipsOneChannel() {
		Host.prepare();
		ActivityController<YuHeRadioMain> controller = Robolectric.buildActivity(YuHeRadioMain.class).setup();
		// Two pause and resume rounds happen before the error, and the check is that it still
		// skips only one channel, not one per round.
		controller.pause().resume().pause().resume();
		Host.idle(100);
		// Drains the start's commands so only those caused by the broadcast are checked.
		Host.takeCommands();
		// Sends the service's play-error action directly.
		controller.get().sendBroadcast(new Intent("com.dratatix.YuHeRadio_IjkPlaySevice"));
		Host.idle(100);
		assertEquals("[3]", Host.takeCommands());
	}

	@Test
	public void destroyingTheServiceStopsTheStreamItPlays() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		oddStreamList();
		MainScreen.start();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Calling the service's onDestroy directly must release the fallback player, moving it to
		// END.
		Host.service().onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void anotherChannelAfterAFallbackStopsTheFallbackPlayer() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		oddStreamList();
		YuHeRadioMain main = MainScreen.start();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Choosing Plain ends the fallback player and makes no new one, since Plain's http link is
		// not played through MediaPlayer.
		MainScreen.clickChild(main, 2, 1);
		assertTrue(MainScreen.display(main).startsWith("Playing: Plain"));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void losingTheNetworkStopsAndItsReturnPlaysAgain() {
		YuHeRadioMain main = MainScreen.start();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network still up, a connectivity broadcast records no command.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("[]", Host.takeCommands());

		// The connected network info is kept so it can be restored later.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(0);
		assertEquals("The network is disconnected", ShadowToast.getTextOfLatestToast());
		assertEquals("Stopped", MainScreen.display(main));
		assertFalse(IjkPlayerService.is_playing);
		// The stop command may be recorded more than once, so any run of 1s is accepted.
		assertTrue(Host.takeCommands().matches("\\[1(, 1)*\\]"));

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
		// The returning network plays the last channel again with a single play command.
		assertEquals("[0]", Host.takeCommands());
		assertTrue(MainScreen.display(main).startsWith("Playing: City News"));
	}

	@Test
	public void aRingingCallMutesTheMusicUntilItEnds() {
		MainScreen.start();
		AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
		// The phone-state broadcast comes first; call-state changes set through the shadow then
		// reach the app.
		Host.app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		Host.idle(0);
		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing mutes the music stream, and going idle unmutes it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "123");
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeKeysUnmuteASilentStreamAndRaiseOrLowerIt() {
		YuHeRadioMain main = MainScreen.start();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		// At volume 0 and muted, the first up key only unmutes.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// Each key moves one step: from 5, one up gives 6, and two downs then give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
