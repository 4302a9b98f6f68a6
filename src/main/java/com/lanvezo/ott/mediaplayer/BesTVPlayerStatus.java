package com.lanvezo.ott.mediaplayer;

/**
 * 播放器的状态代码
 */
public class BesTVPlayerStatus {
    /**
     * 播放器已经关闭
     */
    public static final int BESTV_PLAYER_CLOSED         = 0x0000;
    /**
     * 播放器正在连接
     */
    public static final int BESTV_PLAYER_CONNECTING     = 0x0001;
    /**
     * 播放器正在缓冲
     */
    public static final int BESTV_PLAYER_BUFFERING      = 0x0002;
    /**
     * 播放器正在播放
     */
    public static final int BESTV_PLAYER_PLAYING        = 0x0003;
    /**
     * 播放器已经暂停
     */
    public static final int BESTV_PLAYER_PAUSED         = 0x0004;
    /**
     * 播放器已经停止
     */
    public static final int BESTV_PLAYER_STOPPED        = 0x0005;
    /**
     * 播放结束
     */
    public static final int BESTV_PLAYER_END            = 0x0006;
    /**
     * 播放器正在跳转
     */
    public static final int BESTV_PLAYER_SEEKING        = 0x0007;
    /**
     * 播放器缓冲结束
     */
    public static final int BESTV_PLAYER_BUFFERED       = 0x0008;
    /**
     * 播放器出错
     */
    public static final int BESTV_PLAYER_ERROR          = 0x0009;
    /**
     * 播放器正在缓冲开始
     */
    public static final int BESTV_PLAYER_BUFFER_START   = 0x000A;
}
