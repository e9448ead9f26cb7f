package com.dratatix.YuHeRadio.play.interfaces;

/*
 * 音频播放器的回调接口
 */
public interface IPlayCallBack {
    /**
     * 播放出错
     */
    public boolean onError(Object mPlayer, int what, int extra);

    /**
     * 播放器已经准备好
     */
    public boolean onPrepared(Object data);
}
