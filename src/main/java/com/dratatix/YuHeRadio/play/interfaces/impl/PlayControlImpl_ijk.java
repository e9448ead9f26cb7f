/*
 * Plays DataManager's selected channel through YhMediaPlayer and its IMediaPlayer listener
 * interfaces, reporting the outcome to an IPlayCallBack. play() picks the address, frees the
 * previous player through reset(), then builds and prepares a new player asynchronously.
 * onPrepared starts playback and schedules the recent-list update, and onError hands failures to
 * the callback. playNext and playPrev shift DataManager's position and replay. The callback has to
 * be set before play(): the prepared, already-loaded and error paths all dereference it.
 */
package com.dratatix.YuHeRadio.play.interfaces.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dratatix.YuHeRadio.play.interfaces.IPlayCallBack;
import com.dratatix.YuHeRadio.play.interfaces.PlayControlInterface;
import com.dratatix.YuHeRadio.xml.RadioChannelCreator;
import com.dratatix.utils.Constants;
import com.dratatix.utils.DataManager;
import com.dratatix.utils.L;
import com.dratatix.utils.uiAction;
import com.dornenor.yhmedia.player.IMediaPlayer;
import com.dornenor.yhmedia.player.YhMediaPlayer;

import java.io.IOException;

public class PlayControlImpl_ijk implements PlayControlInterface, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener{
	protected static final String TAG = "PlayControlImpl";
	/**
	 * Only one player exists at a time: play() calls reset() before assigning the new instance.
	 */
	private YhMediaPlayer mMediaPlayer;
	private IPlayCallBack playCallBack;
	/**
	 * The address now in the player. It is cleared by stop(), so the next play() always prepares a
	 * fresh player.
	 */
	private String link;
	private Context context;
	
	private final int ADD_TO_RECENT_TIME = 5000;//5秒之后添加到最近播放
	/**
	 * Created without an explicit Looper, so messages are handled on the thread that built this
	 * object.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// UPRECENTLIST is posted from onPrepared with a 5000 ms delay. reset() removes it, so a
			// stream stopped or switched within 5 seconds is never added to recent.
			case uiAction.UPRECENTLIST:
				if(DataManager.addCurToRecent()){
					//播放5秒之后添加到最近播放
					context.sendBroadcast(new Intent(Constants.UPDATA_RECENT_LISTEN));
					// Writes the channels of DataManager.list entry 0 to the recent-listen file,
					// so the new recent list persists.
					RadioChannelCreator.writeFile(DataManager.list.get(0).getChannels(), Constants.RECENT_LISTEN_NAME);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public PlayControlImpl_ijk(Context context){
		this.context = context;
	}
	
	// 以下是实现控制播放器相关接口
	@Override
	public void play() throws UnknownError {
		L.i("=====play media ijk player");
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
		// If the current link is the one already loaded, the channel's next link is tried instead,
		// so repeated play() calls rotate to the alternate address. Only when that one matches too
		// does the call end early.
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
		mMediaPlayer = new YhMediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		// A refused address is reported as a player error, so the callback moves on and its stop
		// clears link.
		try {
			mMediaPlayer.setDataSource(link);
			mMediaPlayer.prepareAsync();	                                    
		} catch (IllegalArgumentException e) {
			L.e("tnrows IllegalArgumentException");
			e.printStackTrace();
			// Exceptions thrown while setting the source or preparing are reported as
			// MEDIA_ERROR_UNSUPPORTED with extra 0.
			onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
		} catch (SecurityException e) {
			L.e("tnrows SecurityException");
			e.printStackTrace();
			onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
		} catch (IllegalStateException e) {
			L.e("tnrows IllegalStateException");
			e.printStackTrace();
			onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
		} catch (IOException e) {
			L.e("tnrows IOException");
			e.printStackTrace();
			onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
		}

	}

	@Override
	public void stop() {
		L.i("=====stop media ijk player");
		reset();
		link = null;
	}
	
	/**
	 * Cancels the delayed recent-list message before releasing, so a stream stopped early is not
	 * recorded. Setting the field to null after release makes repeated calls harmless.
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
		// Advancing first means play() sees the new channel's link.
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
	public void onPrepared(IMediaPlayer mediaPlayer) {
		L.e("onPrepared");
		// The 5000 ms delay starts just before start(); reset() within that time removes the
		// message.
		mHandler.sendEmptyMessageDelayed(uiAction.UPRECENTLIST,ADD_TO_RECENT_TIME);
		mediaPlayer.start();
		playCallBack.onPrepared(mediaPlayer);
	}

	@Override
	public boolean onError(IMediaPlayer mediaPlayer,int paramInt1, int paramInt2) {
		L.e("ijk_play Error: paramInt1="+paramInt1+",paramInt2="+paramInt2);
		// The callback's boolean goes straight back to the player as the handled flag.
		return playCallBack.onError(mediaPlayer, paramInt1, paramInt2);
	}

	@Override
	public void setIPlayCallBack(IPlayCallBack playCallBack) {
		this.playCallBack = playCallBack;
	}
}
