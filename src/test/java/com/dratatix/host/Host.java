/*
 * Supplies the device state that Robolectric lacks and ties the app's asynchronous work to test
 * time. prepare resets the captured service and command list and installs a running task, mounted
 * storage, free-space figures and media info; callers run it before building an activity. idle and
 * waitFor interleave main-looper time with runServices, which feeds each queued started-service
 * intent to one lazily created IjkPlayerService and records its CMD extra for takeCommands. The
 * fields are static and shared by every test in the JVM, which is why prepare clears them.
 */
package com.dratatix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dratatix.YuHeRadio.play.IjkPlayerService;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import standin.AppServer;

/**
 * The device's part that Robolectric lacks, shared by the tests and the start command: a task
 * list, free space, media info for any stream, and the system's delivery of started-service
 * intents to IjkPlayerService.
 */
public final class Host {
	private static IjkPlayerService service;
	/**
	 * prepare never resets this counter, so each onStartCommand gets the next value for the life
	 * of the JVM.
	 */
	private static int startId;
	/**
	 * CMD extras in delivery order, with -1 for an intent that has none; emptied by takeCommands
	 * and prepare.
	 */
	private static List<Integer> commands = new ArrayList<Integer>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() {
		service = null;
		commands.clear();
		// Reports a single running task whose top activity is YuHeRadioMain.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), YuHeRadioMain.class);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both data and external storage report 100000 blocks, with 50000 free and 50000
		// available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Every data source gets a duration of 60000 ms and no preparation delay, so players
		// prepare without real media.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs every started-service intent through one IjkPlayerService. */
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// Created on the first intent and kept until prepare, so every command reaches the
			// same instance.
			if (service == null) {
				service = Robolectric.buildService(IjkPlayerService.class).create().get();
			}
			commands.add(intent.getIntExtra(IjkPlayerService.CMD, -1));
			// Calling onStartCommand directly takes the place of the system's delivery; the
			// pre-increment makes the first startId 1.
			service.onStartCommand(intent, 0, ++startId);
		}
	}

	/** The IjkPlayerService that the started-service intents went to. */
	public static IjkPlayerService service() {
		return service;
	}

	/** The commands IjkPlayerService was started with since the last call, in order. */
	public static String takeCommands() {
		// Services are run first so intents still queued are counted before the list is taken.
		runServices();
		String taken = commands.toString();
		commands.clear();
		return taken;
	}

	/** Lets the main looper run what is due, services included, then time pass by millis. */
	public static void idle(long millis) {
		// Services run between the steps because looper work can start services and service work
		// can post to the looper; with millis 0 the last idle only runs what is already due.
		runServices();
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		runServices();
	}

	/** Lets real and looper time pass together until the condition holds, up to timeoutMillis. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		// Each round advances looper time by 20 ms and sleeps 20 ms of real time. A 10000 ms
		// timeout therefore allows at most about 500 rounds and about 10 s of looper time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle(20);
			// Checked after idling, so results posted during that step already count.
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Runs action with System.exit trapped (YuHeRadioMain.finish ends the process); true when it
	 * called System.exit, whether or not the app's code caught the trap.
	 */
	public static boolean exits(Runnable action) {
		final boolean[] exited = {false};
		// Grants every permission so that only exit is intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Recorded before the throw, so the exit is known even if the app catches the
				// SecurityException.
				exited[0] = true;
				throw new SecurityException("System.exit(" + status + ") trapped");
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// Only an exception raised after a trapped exit is swallowed; any other failure
			// propagates.
			if (!exited[0]) {
				throw e;
			}
		} finally {
			// Removed in finally so that code run afterwards is free of the trap.
			System.setSecurityManager(null);
		}
		return exited[0];
	}

	/** The stand-in server on port 80, serving root; the hosts file points the app's hosts at it. */
	public static AppServer startServer(File root) throws Exception {
		AppServer server = new AppServer(root, 80);
		server.start();
		return server;
	}
}
