package com.dratatix.YuHeRadio.play.interfaces;

/*
 * 控制音频播放器的控制接口
 */
public interface PlayControlInterface {
    /**
     * 播放
     */
    public void play();

    /**
     * 停止
     */
    public void stop();

    /**
     * 播放下一首歌
     */
    public void playNext();

    /**
     * 播放上一首歌
     */
    public void playPrev();

    /**
     * 设置播放监听声音的回调
     */
    public void setIPlayCallBack(
            IPlayCallBack playerCallback);

    /**
     * 设置播放模式
     */
    public void circleMode();
}
