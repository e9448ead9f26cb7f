/*
 * Listens for a broadcast whose "reason" extra is "homekey" and finishes the bound activity only
 * when the app's channel meta-data has one particular value. showExitDialog keeps one exit dialog
 * at a time in a static field and closes any earlier one first. It stores the choice under
 * "backstage_play" in the "app_config" preferences: 1 for OK, which also finishes the activity,
 * and 2 for No.
 */
package com.dratatix.YuHeRadio.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.dratatix.YuHeRadio.R;
import com.dratatix.utils.L;
import com.dratatix.utils.MainUtils;

public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so a dialog from any activity is dismissed before a new one is shown.
	 */
	static AlertDialog alertDialog = null; // 退出 dialog
	public static final String BACKSTAGE_PLAY = "backstage_play";
	private Activity activityContext;

	public HomeKeyBroadcastReceiver(Activity context) {
		super();
		this.activityContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing extras bundle or a missing "reason" value throws, and the catch below
			// swallows it, so such broadcasts are ignored.
			String action = intent.getExtras().getString("reason");
			L.i("Received Broadcast key = " + action);
			
			if (action.equals("homekey")) {
				// The meta-data is read through the activity given to the constructor, not the
				// receiver's context argument.
				String channel = MainUtils.getMetaValue("UMENG_CHANNEL", activityContext);
				if (channel != null && channel.equals("xiaomi")) {
					activityContext.finish();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 退出提示框 */

	public static void showExitDialog(final Activity mActivity) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		AlertDialog.Builder Builder = new AlertDialog.Builder(mActivity);
		Builder.setIcon(R.drawable.dialog_info);
		Builder.setTitle(R.string.dialog_title_exit);
		Builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setBackstagePlayConfig(mActivity, 1);
						dialog.dismiss();
						mActivity.finish();
					}
				});
		Builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setBackstagePlayConfig(mActivity, 2);
						dialog.dismiss();
					}
				});
		alertDialog = Builder.create();
		// The window is a system-alert type, so the dialog is drawn as an overlay window rather
		// than inside the activity's own window.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}
	
	
	/**
	 * val is 1 after OK and 2 after No; a missing key can be told apart by the reader's default.
	 */
	static void setBackstagePlayConfig(Context _Context, int val) {/* 1：确定 2：取消 */
		SharedPreferences pref = _Context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(BACKSTAGE_PLAY, val);
		editor.apply();//调用后立即写入内存，然后再异步写入磁盘，apply()不需要返回值来判定是否提交成功。
		//若需要返回值，请用commit(),commit()直接写入磁盘并且返回交成功标志，但是效率要相对慢一些。
		editor.commit();
	}
}
