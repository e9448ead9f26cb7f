/*
 * Stand-in for the native stream player (not the player library). It decodes nothing and opens
 * no connection: prepareAsync reports, on the main thread, onPrepared for a data source of a
 * stream protocol the player handles, and onError(MEDIA_ERROR_UNSUPPORTED) for any other.
 * reset and release cancel a pending report.
 */
package com.dornenor.yhmedia.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class YhMediaPlayer implements IMediaPlayer {
	private static final List<String> PROTOCOLS = Arrays.asList("http", "https", "rtmp", "rtsp", "mms", "file");
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPreparedListener;
	private OnErrorListener onErrorListener;
	private String dataSource;
	/** a report belongs to the prepareAsync of its generation */
	private int generation;

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setDataSource(String path) throws IOException {
		if (path == null || path.trim().isEmpty()) {
			throw new IOException("no data source");
		}
		dataSource = path.trim();
	}

	public void prepareAsync() {
		if (dataSource == null) {
			throw new IllegalStateException("prepareAsync before setDataSource");
		}
		final int token = ++generation;
		final int colon = dataSource.indexOf("://");
		// Only the scheme decides: any URL with a listed protocol prepares, even one no server
		// answers, unlike the real player, which reports an error when it cannot open the stream.
		final boolean supported = colon > 0 && PROTOCOLS.contains(dataSource.substring(0, colon).toLowerCase());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (token != generation) {
					return;
				}
				if (supported) {
					if (onPreparedListener != null) {
						onPreparedListener.onPrepared(YhMediaPlayer.this);
					}
				} else if (onErrorListener != null) {
					onErrorListener.onError(YhMediaPlayer.this, MEDIA_ERROR_UNSUPPORTED, 0);
				}
			}
		});
	}

	/** Nothing to decode. */
	@Override
	public void start() {
	}

	public void reset() {
		generation++;
		dataSource = null;
	}

	public void release() {
		reset();
		onPreparedListener = null;
		onErrorListener = null;
	}
}
