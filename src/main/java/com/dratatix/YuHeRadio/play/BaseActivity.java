/*
 * A base Activity that logs its resume and pause. On each resume it posts a DO_UPLOAD message
 * three seconds later to its own handler. showHomeDialog shows a non-cancelable exit prompt in a
 * system-alert window. isTopActivity reports whether the foreground activity is a fixed class
 * name.
 */
package com.dratatix.YuHeRadio.play;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.dratatix.YuHeRadio.R;
import com.dratatix.utils.L;

/**
 * 基本类Activity
 */
public class BaseActivity extends Activity {

    public static final int DO_UPLOAD = 1;

    /**
     * DO_UPLOAD is the only message this handler matches, and its case performs no work.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_UPLOAD:
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("=====BaseActivity onResume");
        // Each resume posts its own delayed message, so several quick resumes queue several
        // messages.
        uploadHandler.sendEmptyMessageDelayed(DO_UPLOAD, 3000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("=====BaseActivity onPause");
        if (isTopActivity()) {
        }
    }

    /**
     * 弹出提示
     */
    protected void showHomeDialog() {
        // The builder uses the application context rather than this activity. That is why the
        // window type is set to TYPE_SYSTEM_ALERT before show(), which needs the
        // system-alert-window permission; without it show() is refused and nothing is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                YuHeRadioAppContext.getInstance());
        // The prompt cannot be cancelled with back or an outside tap, so the user must choose one
        // of the two buttons.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.prompt));
        builder.setMessage(getString(R.string.home_exit_msg));
        // The "no" button finishes this activity, and the "yes" button only closes the prompt.
        builder.setNegativeButton(R.string.home_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setPositiveButton(R.string.home_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The system refused the alert window (no overlay permission): no prompt this time.
            L.e("home dialog refused:" + e.getMessage());
            return;
        }
        // The dialog's buttons exist only after show(), so focus is requested here; the early
        // return above skips this when the window was refused.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    public boolean isTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and get(0) assumes that list is not empty. The
        // result is true only for an exact match on the full class name.
        return am.getRunningTasks(1).get(0).topActivity.getClassName().equals(
                "com.dratatix.RecommendApp.MainActivity");
    }

}
