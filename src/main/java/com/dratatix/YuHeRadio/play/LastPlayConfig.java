/*
 * Stores and restores the last played radio channel as an id and name pair in a private
 * SharedPreferences file. The static context set by initLastPlayConfig must be in place before the
 * shared instance from getInstance can read or write; without it, reads return null and saves do
 * nothing.
 */
package com.dratatix.YuHeRadio.play;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;

//最后播放频道存取
public class LastPlayConfig {
    //最后播放信息的SharedPreferences文件名称
    private static final String LAST_PLAY_PREF = "last_play_pref";
    //编号key
    private static final String LAST_PLAY_CHANNEL_ID = "last_play_channel_id";
    //频道名key
    private static final String LAST_PLAY_CHANNEL_NAME = "last_play_channel_name";

    /**
     * Created on the first getInstance call, without locking.
     */
    private static LastPlayConfig lastPlayConfig;
    /**
     * Held statically for the life of the process and shared by every caller of getInstance.
     */
    private static Context mContext;


    public static void initLastPlayConfig(Context context){
        mContext = context;
    }

    public static LastPlayConfig getInstance(){
        if(lastPlayConfig == null){
            lastPlayConfig = new LastPlayConfig();
        }
        return lastPlayConfig;
    }

    /**
     * 取出最后收听的频道信息
     */
    public RadioChannelBean getLastPlayRadio(){
        if(mContext != null){
            SharedPreferences pref = mContext.getSharedPreferences(LAST_PLAY_PREF, Context.MODE_PRIVATE);
            String channelId = pref.getString(LAST_PLAY_CHANNEL_ID, "");
            String channelName = pref.getString(LAST_PLAY_CHANNEL_NAME,"");
            // Both values are required: if nothing was saved, both default to empty; if only one
            // is non-empty, the method still returns null.
            if(!channelId.isEmpty() && !channelName.isEmpty()){
                RadioChannelBean radioChannelBean = new RadioChannelBean();
                radioChannelBean.setChannelId(channelId);
                radioChannelBean.setChannelName(channelName);
                return  radioChannelBean;
            }
        }
        return null;
    }

    /**
     * 保存最后收听的频道信息
     */
    public void saveLastPlayRadio(RadioChannelBean lastPlayRadioChannelBean){
        if(lastPlayRadioChannelBean != null && mContext != null){
            SharedPreferences pref = mContext.getSharedPreferences(LAST_PLAY_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(LAST_PLAY_CHANNEL_ID, lastPlayRadioChannelBean.getChannelId());
            editor.putString(LAST_PLAY_CHANNEL_NAME, lastPlayRadioChannelBean.getChannelName());
            // commit writes synchronously on the calling thread, and both keys go in one edit so
            // they change together.
            editor.commit();
        }
    }
}
