/*
 * Plays the channel that DataManager has selected, using Android's MediaPlayer, and reports the
 * outcome to an IPlayCallBack. play() chooses an address, frees any earlier player through
 * reset(), and prepares a new player asynchronously. onPrepared starts playback and onError
 * forwards failures. playNext and playPrev move DataManager's cursor and then call play().
 * setIPlayCallBack must be called before play(), because the prepared path, the repeated-link path
 * and the error path all call the callback.
 */
package com.dratatix.YuHeRadio.play.interfaces.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;

import com.dratatix.YuHeRadio.play.interfaces.IPlayCallBack;
import com.dratatix.YuHeRadio.play.interfaces.PlayControlInterface;
import com.dratatix.YuHeRadio.xml.RadioChannelCreator;
import com.dratatix.utils.Constants;
import com.dratatix.utils.DataManager;
import com.dratatix.utils.L;
import com.dratatix.utils.uiAction;

import java.io.IOException;

public class PlayControlImpl implements PlayControlInterface, OnErrorListener, OnPreparedListener{
	protected static final String TAG = "PlayControlImpl";
	/**
	 * At most one player is held: reset() releases it before play() assigns the next one, and
	 * stop() leaves the field null.
	 */
	private MediaPlayer mMediaPlayer;
	private IPlayCallBack playCallBack;
	/**
	 * The address loaded into the player. stop() sets it to null, so the next play() always
	 * prepares again even for the same channel.
	 */
	private String link;
	private Context context;
	
	private final int ADD_TO_RECENT_TIME = 5000;//5秒之后添加到最近播放
	/**
	 * Built without a Looper argument, so handleMessage runs on the looper of the thread that
	 * constructs this object.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UPRECENTLIST is posted from onPrepared with a 5000 ms delay. reset() removes it, so a
			// stream stopped or switched within 5 seconds never reaches the recent list.
			case uiAction.UPRECENTLIST:
				if(DataManager.addCurToRecent()){
					//播放5秒之后添加到最近播放
					context.sendBroadcast(new Intent(Constants.UPDATA_RECENT_LISTEN));
					// The channels of DataManager.list entry 0 are saved to the recent-listen
					// file, so the updated list outlives the process.
					RadioChannelCreator.writeFile(DataManager.list.get(0).getChannels(), Constants.RECENT_LISTEN_NAME);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public PlayControlImpl(Context context){
		this.context = context;
	}
	
	// 以下是实现控制播放器相关接口
	@Override
	public void play() {
		L.i("=====play media player");
		if(context == null){
			L.e("no context");
			return;
		}else{
			context.sendBroadcast(new Intent("com.dratatix.YuHeBroadcast.update_display"));
		}
		if(DataManager.dataError){
			L.e("-------------data error-----------");
			return;
		}
		String temp = DataManager.getCurLink();
		// When the current link equals the one already loaded, DataManager's next link is used
		// instead, so calling play() again on one channel switches to its other address. The call
		// returns early only if that next link is also the loaded one.
		if(link != null && temp.equals(link)){
			//正在播放
			temp = DataManager.getCurNextLink();
			if(link != null && temp.equals(link)){
				//下一个地址也是相同的
				L.e("the link is playing already!");
				// Nothing new to prepare: the stream plays on, so the service's start timeout ends.
				playCallBack.onPrepared(mMediaPlayer);
				return;
			}
		}
		L.e("=====link="+temp);
		link = temp;
		//需要播放link地址页面
		reset();
		//实例化播放器
		mMediaPlayer = new MediaPlayer();
		//设置音频流类型，一般是音乐
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Both listeners route back into this object, which passes the events on to playCallBack.
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		// A refused address is reported as a player error, so the callback moves on and its stop
		// clears link.
		try {
			mMediaPlayer.setDataSource(link);
			mMediaPlayer.prepareAsync();	                                    
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			e.printStackTrace();
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

	}

	@Override
	public void stop() {
		L.i("=====stop media player");
		reset();
		link = null;
	}
	
	/**
	 * Removes the pending recent-list message first, so a released stream is never recorded. The
	 * player is reset, then released, and setting the field to null makes a second call do
	 * nothing.
	 */
	private void reset(){
		if(mHandler.hasMessages(uiAction.UPRECENTLIST)){
			mHandler.removeMessages(uiAction.UPRECENTLIST);
		}
		if(mMediaPlayer != null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void playNext() {
		// The cursor moves first so that play() reads the new current link.
		DataManager.turnNext();
		play();
	}

	@Override
	public void playPrev() {
		DataManager.turnPrev();
		play();
	}

	@Override
	public void circleMode() {
		DataManager.turnCircleMode();
	}
	// 以上是实现控制播放器相关接口

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		L.e("onPrepared");
		// Posted before start(), so the 5000 ms delay counts from the moment playback begins.
		mHandler.sendEmptyMessageDelayed(uiAction.UPRECENTLIST,ADD_TO_RECENT_TIME);
		mediaPlayer.start();
		playCallBack.onPrepared(mediaPlayer);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer,int paramInt1, int paramInt2) {
		L.e("play Error: paramInt1="+paramInt1+",paramInt2="+paramInt2);
		// MediaPlayer receives the callback's return value; under Android's contract, returning
		// false also triggers the completion listener.
		return playCallBack.onError(mediaPlayer, paramInt1, paramInt2);
	}

	@Override
	public void setIPlayCallBack(IPlayCallBack playCallBack) {
		this.playCallBack = playCallBack;
	}
}
