/*
 * Shows a popup under a long-pressed channel item with one button that adds the channel to
 * favourites or removes it. showWindow asks DataManager whether the item is a favourite and labels
 * the button to match; a click dismisses the popup through mHandler, updates DataManager, saves
 * the favourite list to a file and tells uiHandler to refresh. The view, popup and button are
 * static and shared across calls.
 */
package com.dratatix.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.xml.RadioChannelCreator;

public class FavouritePopWindowUtils {
    public static final int WHAT_DISMISS = 0;
    private static View viewLongClickMenu;
    private static PopupWindow windowLongClickMenu;
    private static Button buttonIsFavourite;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first
     * initialises this class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DISMISS:
                    if (windowLongClickMenu != null) {
                        windowLongClickMenu.dismiss();
                    }
                    break;
            }
        }
    };

    public static void showWindow(final Activity mActivity, View view, final Handler uiHandler, final int groupPosition, final int childPosition) {
        // Read once per showing; the listeners capture it, so the action matches the button label.
        final boolean isExsitInFavourite = DataManager.isExsitInFavourite(groupPosition, childPosition);
        // The menu view and popup are built once an activity and reused, so the popup keeps the
        // width of the first anchor view; a new activity gets its own and lets the old one go.
        if (viewLongClickMenu == null || viewLongClickMenu.getContext() != mActivity) {
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            viewLongClickMenu = layoutInflater.inflate(R.layout.long_click_menu, null);
            windowLongClickMenu = null;
        }
        if (windowLongClickMenu == null) {
            windowLongClickMenu = new PopupWindow(viewLongClickMenu, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        windowLongClickMenu.setBackgroundDrawable(new ColorDrawable());

        // Listeners are set again on each showing so they capture this call's positions and
        // uiHandler.
        buttonIsFavourite = (Button) viewLongClickMenu.findViewById(R.id.button_is_favourite);
        //listen back
        buttonIsFavourite.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            mHandler.sendEmptyMessage(WHAT_DISMISS);
                            break;
                    }
                }
                // Returning false passes the back key on to other handlers after the dismiss is
                // posted.
                return false;
            }
        });
        buttonIsFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(WHAT_DISMISS);
                //update local data
                DataManager.addSelectToFavourite(!isExsitInFavourite, groupPosition, childPosition);
                RadioChannelCreator.writeFile(DataManager.list.get(1).getChannels(), Constants.MY_FAVOURITE_NAME);
                //update view: UPDATELIST updates the favourite group, arg1 carries the change
                Message msg = uiHandler.obtainMessage(uiAction.UPDATELIST);
                msg.arg1 = isExsitInFavourite ? 40 : -40;
                uiHandler.sendMessage(msg);

            }
        });
        buttonIsFavourite.setText(mActivity.getString(isExsitInFavourite ? R.string.cancel_favourite : R.string.sure_favourite));
        windowLongClickMenu.showAsDropDown(view, 0, 0);
    }
}
