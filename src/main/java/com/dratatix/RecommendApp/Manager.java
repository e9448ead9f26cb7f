/*
 * Loads the recommendation plugin jar, asks it to parse its data and reports to the caller whether
 * the list should be shown. A successful load must first pass preProcess. A matching channel name
 * turns display off, and otherwise a successful parse stores the plugin's data list and calls
 * shown. startActivity passes that stored list to MainActivity through its static field, so it
 * should follow a shown callback.
 */
package com.dratatix.RecommendApp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dratatix.interplug.ObtainData;
import com.dratatix.interplug.ParseCallback;
import com.dornenor.plugin.PluginManage;
import com.dornenor.plugin.api.IData;
import com.dornenor.plugin.api.IPlugin;
import com.dornenor.plugin.api.IResult;

import java.util.List;

public class Manager {
    private Activity mActivity;
    private List<IData> dataList;
    /**
     * Written from the plugin callbacks; false until a parse succeeds and the plugin reports that
     * the list should be shown.
     */
    boolean isShown = false;

    public Manager(Activity activity) {
        this.mActivity = activity;
    }


    public void initPlug(final Callback mCallback){
        PluginManage pm = new PluginManage(mActivity);
        pm.initPlugin("recommend_plugin_classes.jar", new IResult() {

            /** serialVersionUID */
            private static final long serialVersionUID = 990414874862384121L;

            @Override
            public void success(IPlugin plugin) {
                if (!plugin.preProcess(mActivity)) {
                    return;
                }
                if (plugin instanceof ObtainData) {
                    String channel = ((ObtainData) plugin).getChannelName(mActivity);
                    // This channel name turns the list off without parsing, and no callback is
                    // made.
                    if(channel.equals("7po")) {//渠道判断
                        isShown = false;
                    }else {
                        ((ObtainData) plugin).parseData(mActivity, new ParseCallback() {
                            @Override
                            public void succse() {
                                if (plugin instanceof ObtainData) {
                                    isShown = ((ObtainData) plugin).isShown("");
                                    // When the plugin reports false, neither shown nor falure is
                                    // called.
                                    if(isShown) {
                                        dataList = ((ObtainData) plugin).getDataList();
                                        mCallback.shown();
                                    }
                                }
                            }

                            @Override
                            public void failure(String reason) {
                                Log.e("parseData", "failure:::" + reason);
                                mCallback.falure(reason);
                            }
                        });
                    }

                }

            }

            @Override
            public void failure(String reason) {
                Log.e("initPlug", "failure:::" + reason);
            }
        })
        ;
    }

    public boolean isShown(){
        return this.isShown;
    }

    public void startActivity(Activity startAct) {
    	// A null argument keeps the activity given to the constructor.
    	if(startAct != null) {
    		mActivity = startAct;
    	}
        Intent intent = new Intent(mActivity, MainActivity.class);
        // Must be set before launch because MainActivity reads it in onCreate.
        MainActivity.dataList = this.dataList;
        mActivity.startActivity(intent);
    }
}
