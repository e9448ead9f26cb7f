package com.dratatix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Mutes the music audio stream while the phone rings and unmutes it when the call state returns to
 * idle. Any broadcast other than an outgoing-call one registers the call-state listener with
 * TelephonyManager. The context saved at that moment is the one the listener later uses to reach
 * the audio service.
 */
public class PhoneReceiver extends BroadcastReceiver
{
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Saved for the listener, whose callbacks run after this method returns.
		this.context = context;
		// 非去电即来电
		if(!intent.getAction().equals(
				Intent.ACTION_NEW_OUTGOING_CALL))
		{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Registering asks the telephony service to report call-state changes to this
			// receiver's listener from now on.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	PhoneStateListener listener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{

			super.onCallStateChanged(state, incomingNumber);
			switch(state)
			{
			// Off-hook changes nothing, so the mute set while ringing lasts until the call ends.
			case TelephonyManager.CALL_STATE_IDLE:
				L.d("挂断，取消静音，恢复电台声音");
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				L.d("响铃，电台静音");
				audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}

		}
	};
}
