/*
 * Defines the contract for a playback engine. A caller gives it a display target (a SurfaceView or
 * SurfaceHolder plus a Rect), an event listener, a context, and a URL with headers and live and
 * cache flags. The caller then drives it with start, play, pause, seek and stop calls and polls it
 * for duration, position, buffer level and video size. Events come back through OnEventListenerMP,
 * and each callback receives the adapter that raised it, so one listener can serve several
 * players.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

/**
 * 播放器应实现的接口
 */
public interface IMediaPlayerAdapter{
    
    public interface OnEventListenerMP{
        /**
         * Carries an event code plus seven int parameters, the same count that
         * BesTVPlayerManager's eight-argument notifyEvent places into a BesTVMediaPlayerEvent.
         */
        public void notifyEvent(IMediaPlayerAdapter mp, int eventCode, int param1, int param2, int param3, int param4, int param5, int param6, int param7);
        public void onCompletion(IMediaPlayerAdapter mp);
        public void onBufferingUpdate(IMediaPlayerAdapter mp, int percent);
        public void onPrepared(IMediaPlayerAdapter mp);
        public void onSeekComplete(IMediaPlayerAdapter mp);
        public void onVideoSizeChanged(IMediaPlayerAdapter mp, int width, int height);
        public boolean onInfo(IMediaPlayerAdapter mp, int what, int extra);
        public boolean onError( IMediaPlayerAdapter mp, int what, int extra );
    }
    
    // 设置输出显示的SurfaceView
    public void setSurfaceViewMP(SurfaceView sv);
    // 设置输出显示的SurfaceHolder
    public void setSurfaceHolderMP(SurfaceHolder holder);
    // 设置显示区域
    public void setDisplayRectMP(Rect rect);
    // 设置事件监听器
    public void setOnEventListenerMP(OnEventListenerMP listener);
    // 设置播放地址
    public void setPlayUrlMP(String url, HashMap<String, String> headers, boolean isLiveStream, boolean forceCached);
    // 设置播放器Context
    public void setContext(Context context);
    // 设置播放器书签
    public void setBookMark(int bookMark);
    // 开始播放
    public void startMP();
    // 播放媒体
    public void playMP();
    // 暂停
    public void pauseMP();
    // 恢复播放
    public void unpauseMP();
    // 跳转
    public void seekToMP(int time);
    // 停止播放
    public void stopMP();
    // 释放资源
    public void releaseMP();
    
    // 重置播放器
    public void resetMP();
    
    // 预加载
    public void cacheMP();
    
    // 获取播放状态
    public boolean isPlayingMP();
    /**
     * getTotalTimeMS and getCurrentTimeMS report time in the unit their names give, so a facade
     * must scale them itself before returning whole seconds.
     */
    public int getTotalTimeMS();
    public int getCurrentTimeMS();
    public int getBufferPercent();
    /**
     * 获取视频宽度
     * */
    public int getVideoWidth();
    /**
     * 获取视频高度
     * */
    public int getVideoHeight();
    
    public int getDownloadSpeed();
    /**
     * 预加载播放器
     * */
    public void preLoadMP();
}
