/*
 * Stand-in for the native player's interface (not the player library).
 */
package com.dornenor.yhmedia.player;

public interface IMediaPlayer {
	int MEDIA_ERROR_UNSUPPORTED = -1010;

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	void start();
}
