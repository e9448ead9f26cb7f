/*
 * Checks the typed text on the UI thread, sends it on a new thread, and reports the outcome
 * through a main-thread Handler. Empty or over-long text gets a toast and is not sent. Otherwise
 * the text is posted as UTF-8 plain text, and the handler toasts the result and closes the screen
 * only on success.
 */
package com.dratatix.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dratatix.YuHeRadio.R;
import com.dratatix.dispatch_url.DomainUtils;
import com.dratatix.utils.HttpConnectHelper;
import com.dratatix.utils.L;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 意见反馈: posts the typed text to the app's server (server type 8, path "feedback").
 */
public class SuggestFeedback extends Activity implements View.OnClickListener {
	/** 反馈内容最大长度 */
	static final int MAX_LENGTH = 200;
	private static final int SEND_SUCCESS = 1;
	private static final int SEND_FAIL = 2;
	private EditText feedbackEdit;

	/**
	 * Created during field initialisation on the UI thread, so it is bound to the main looper and
	 * its toasts and finish run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_SUCCESS) {
				Toast.makeText(SuggestFeedback.this, R.string.suggest_feedback_notice_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SuggestFeedback.this, R.string.suggest_feedback_notice_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_feedback);
		feedbackEdit = (EditText) findViewById(R.id.suggest_feedback_edit);
		findViewById(R.id.suggest_feedback_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String text = feedbackEdit.getText().toString().trim();
		if (text.isEmpty()) {
			Toast.makeText(this, R.string.suggest_feedback_notice_null, Toast.LENGTH_SHORT).show();
		} else if (text.length() > MAX_LENGTH) {
			Toast.makeText(this, R.string.suggest_feedback_notice_over, Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					// The network call is kept off the UI thread; its result travels back as a
					// message.
					handler.sendEmptyMessage(send(text) ? SEND_SUCCESS : SEND_FAIL);
				}
			}.start();
		}
	}

	private boolean send(String text) {
		try {
			// Sets the shared server type before building the address, which changes it for every
			// other DomainUtils caller as well.
			DomainUtils.setServerType(8);
			URL url = new URL(DomainUtils.getRequestUrl(this) + "feedback");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(HttpConnectHelper.CONNECT_TIMEOUT);
			connection.setReadTimeout(HttpConnectHelper.SO_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(text.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			// Any status other than 200, such as 201, counts as a failure.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			L.e("feedback send failed:" + e.getMessage());
			return false;
		}
	}
}
