/*
 * Runs radio playback in a background service driven by start intents, each carrying an int under
 * CMD that plays, stops, or moves to the previous or next item on the selected player control. Two
 * controls are kept: one is used while isSoft is true, and the other after a switch. A failure on
 * the first control switches to the second and retries. A failure on the second, or no onPrepared
 * within ten seconds, stops both controls and sends a broadcast. The service registers itself as
 * the controls' callback, and it creates the controls and the phone-state receiver in onCreate and
 * releases them in onDestroy.
 */
package com.dratatix.YuHeRadio.play;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dratatix.YuHeRadio.play.interfaces.IPlayCallBack;
import com.dratatix.YuHeRadio.play.interfaces.PlayControlInterface;
import com.dratatix.YuHeRadio.play.interfaces.impl.PlayControlImpl;
import com.dratatix.YuHeRadio.play.interfaces.impl.PlayControlImpl_ijk;
import com.dratatix.utils.L;
import com.dratatix.utils.PhoneReceiver;

public class IjkPlayerService extends Service implements IPlayCallBack {
	
	/**
	 * Key of the int extra read by onStartCommand. A missing extra (-1) or any value outside 0 to
	 * 3 runs no command, but the mode reset before the switch still happens.
	 */
	public static final String CMD = "cmd";
	public static final int PLAY = 0;//开始
	public static final int STOP = 1;//停止
	public static final int PREV = 2;//上一首
	public static final int NEXT = 3;//下一首

    public static boolean is_playing = false;
	
	private static PlayControlInterface mPlayControlImpl_ijk;
	private static PlayControlInterface mPlayControlImpl;
	private static PlayControlInterface mPlayer;

	private static PhoneReceiver phoneReceiver = null;
	/**
	 * True selects mPlayControlImpl_ijk and false selects mPlayControlImpl; changeDecode flips it.
	 */
	private boolean isSoft = true;
	/**
	 * The mode each command starts from; servicePlay sets it false after a play fails on the first
	 * control, and only onStartCommand reads it.
	 */
	private boolean playModle = true;
	/**
	 * Reused for every broadcast, so its action and extra are set again on each send.
	 */
	Intent intent = new Intent();

	private Handler handler = new Handler(Looper.getMainLooper());
	//底层10秒超时时间
	private static final long TIME_OUT = 10000;
	/**
	 * Fires TIME_OUT ms after a play, prev or next unless onPrepared has cancelled it first; it
	 * stops both controls and sends the select_next broadcast whichever control was active.
	 */
	private Runnable timeOutRunnable = new Runnable() {

		@Override
		public void run() {

			L.e("===== time out");
			// 停止播放
			serviceStop();
			if(isSoft == true){
				sendBroadcast();
				L.e("isSoft = "+(isSoft?"soft":"hard"));
			}else{
				sendBroadcast();
				L.e("isSoft = "+(isSoft?"soft":"hard"));
			}
		}
	};
	
	@Override
	public void onCreate() {
		L.e("onCreate()");
		initPlayControl();
		registerPhoneReceiver();

		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent) {
		L.e("onBind()");
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.e("onStartCommand()");
		if(intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int cmd = intent.getIntExtra(CMD, -1);

		// Each command starts from playModle, so once servicePlay has cleared it, later commands
		// use mPlayControlImpl instead of the ijk control. Going back from the fallback control
		// stops it first, so that only one stream plays.
		if (isSoft != playModle) {
			mPlayer.stop();
		}
		isSoft = playModle;
		initPlayControl();

		switch(cmd) {
		case PLAY:
			// Removing before posting keeps a single pending timeout, so a new command restarts
			// the ten-second window instead of adding a second one.
			handler.removeCallbacks(timeOutRunnable);
			handler.postDelayed(timeOutRunnable, TIME_OUT);
			servicePlay();
			break;

		case STOP:
			handler.removeCallbacks(timeOutRunnable);
			serviceStop();
			break;
		case PREV:
			handler.removeCallbacks(timeOutRunnable);
			handler.postDelayed(timeOutRunnable, TIME_OUT);
			servicePlayPrev();
			break;
		case NEXT:
			handler.removeCallbacks(timeOutRunnable);
			handler.postDelayed(timeOutRunnable, TIME_OUT);
			servicePlayNext();
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		L.e("onDestroy()");
		// Cancels the pending timeout so it cannot fire after the service is gone.
		handler.removeCallbacks(timeOutRunnable);
		serviceStop();
		mPlayControlImpl_ijk = null;
		mPlayControlImpl = null;
		unregisterPhoneReceiver();
		super.onDestroy();
	}
	private void registerPhoneReceiver() {
		// The receiver is static and reused if present; unregistering clears it, so the next
		// registration builds a fresh one.
		if (phoneReceiver == null){
			phoneReceiver = new PhoneReceiver();
		}
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneReceiver , localIntentFilter);
	}

	private void unregisterPhoneReceiver() {
		if (phoneReceiver != null){
			unregisterReceiver(phoneReceiver);
			phoneReceiver = null;
		}
	}

	/**
	 * Stops both controls whichever is active, so after a switch nothing from the previous control
	 * keeps playing.
	 */
	private void serviceStop() {
		L.e("serviceStop");
		if (mPlayControlImpl_ijk!=null){
			mPlayControlImpl_ijk.stop();
		}

		if(mPlayControlImpl!=null){
			mPlayControlImpl.stop();
		}
	}
	
	private void servicePlay() {
		L.e("servicePlay");
		try{
			mPlayer.play();
		}catch(UnknownError e){
			L.e("=====UnknownError");
			serviceStop();
			if (isSoft == true){
				changeDecode();
				servicePlay();
				playModle = false;
			}else {
				handler.removeCallbacks(timeOutRunnable);
				sendBroadcast();
			}
			
		}
	}

	private void servicePlayNext() {
		L.e("servicePlayNext");
		mPlayer.playNext();
	}

	private void servicePlayPrev() {
		L.e("servicePlayPrev");
		mPlayer.playPrev();
	}
	
	/**
	 * Both controls live in static fields and are built once a service. onDestroy stops and
	 * clears both, so the next service builds its own.
	 */
	private void initPlayControl() {
		if(mPlayControlImpl_ijk == null){
			mPlayControlImpl_ijk = new PlayControlImpl_ijk(this);
		}

		if(mPlayControlImpl == null){
			mPlayControlImpl = new PlayControlImpl(this);
		}
		
		// Re-registers this service as the callback each time, so whichever control is selected
		// reports back here.
		mPlayer = isSoft?mPlayControlImpl_ijk:mPlayControlImpl;
		mPlayer.setIPlayCallBack(this);
	}

	@Override
	public boolean onError(Object mPlayer, int what, int extra) {
		serviceStop();
		if(isSoft == true){
			changeDecode();
			servicePlay();
			L.e("isSoft = "+(isSoft?"soft":"hard"));
		}else{
			handler.removeCallbacks(timeOutRunnable);
			sendBroadcast();
			L.e("isSoft = "+(isSoft?"soft":"hard"));
		}
		return true;
	}

	public  void changeDecode(){
		isSoft = !isSoft;
		initPlayControl();
	}
	/**
	 * Sent only on a timeout or when the second control fails, with the select_next extra.
	 */
	private void sendBroadcast() {
		intent.setAction("com.dratatix.YuHeRadio_IjkPlaySevice");//发送广播
		intent.putExtra("select_next", "select_next");
		sendBroadcast(intent);
	}
	@Override
	public boolean onPrepared(Object data) {
		// A prepared stream cancels the timeout, so the ten-second fallback covers only streams
		// that never prepare.
		handler.removeCallbacks(timeOutRunnable);
		return true;
	}
	}
