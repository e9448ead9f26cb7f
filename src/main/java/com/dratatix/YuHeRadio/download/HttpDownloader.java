/*
 * Downloads one URL to a local file on its own thread and, on success, posts an empty message with
 * the given code to a Handler. run retries downFile up to four times. downFile copies the body
 * from getInputStreamFromUrl to the file in 1 KB chunks and then sets the file's permissions.
 * getInputStreamFromUrl yields a stream only for HTTP 200.
 */
package com.dratatix.YuHeRadio.download;

import android.content.Context;
import android.os.Handler;

import com.dratatix.YuHeRadio.play.YuHeRadioAppContext;
import com.dratatix.utils.HttpConnectHelper;
import com.dratatix.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class HttpDownloader extends Thread {
	Handler m_handler;
	Context mContext;
	String filename;
	public String urlString;
	int msg = 0;
	boolean isHiTVList = false;

	public HttpDownloader(Handler handler, String url, String filename, int msg, boolean isHiTVList, Context ctx) {
		this.urlString = url;
		this.filename = filename;
		this.isHiTVList = isHiTVList;
		this.msg = msg;
		this.m_handler = handler;
		this.mContext = ctx;
	}

	public void run() {
		int result = 0;
		int count = 0;
		// When isHiTVList is true no attempt is made, result stays 0 and no message is sent.
		if (!isHiTVList) {
			// Stops at the first success; count 0 to 3 gives attempts 1 to 4, and count 4 breaks
			// with result still 0.
			while (result == 0) {
				if (count >= 4)
					break;
				L.e("try down " + urlString + ", count=" + (count + 1));
				result = downFile();
				count++;
			}
		}

		if (m_handler != null) {
			if (result == 1) {
				// Drops any pending message with the same code first, so the handler gets a single
				// notification.
				if (m_handler.hasMessages(msg))
					m_handler.removeMessages(msg);
				m_handler.sendEmptyMessage(msg);
			}
		}
	}

	/**
	 * Returns 1 once the whole body is written, and 0 when no stream is available or an
	 * IOException occurs.
	 */
	public int downFile() {
		int result = 0;

		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			InputStream in = getInputStreamFromUrl(urlString);

			if (in != null) {

				FileOutputStream out = new FileOutputStream(filename);

				while (true) {
					len = in.read(buffer);
					if (len == -1)
						break;
					out.write(buffer, 0, len);
				}

				in.close();
				out.close();

				YuHeRadioAppContext.getInstance().setDirFilePermission(new File(filename));
				result = 1;
			}
		} catch (IOException e) {
			result = 0;
			e.printStackTrace();
		}

		return result;
	}

	public InputStream getInputStreamFromUrl(String url) throws IOException {
		InputStream mInStream = null;
		HttpConnectHelper mHttpConnectHelper = new HttpConnectHelper(url);
		HttpConnectHelper.HttpResponseResult mHTTPResult = mHttpConnectHelper.executeHttpGet();
		// Gives null both when no result comes back and when the status is not 200; downFile
		// counts either as a failed attempt.
		if (null == mHTTPResult) {
			L.e("getServerVer HttpResponseResult is null");
			return null;
		} else {
			// 如果响应为200，说明成功接收请求，并返回了流。
			HttpResponse mHttpResponse = mHTTPResult.getHttpResponse();
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream mInStreamRet = mHttpResponse.getEntity().getContent();
				mInStream = mInStreamRet;
			}
		}
		return mInStream;
	}

}
