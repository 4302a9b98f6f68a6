/*
 * Integer codes for four video kinds: live, carousel, VOD and live-back.
 */
package com.dornero.tv.video;

public class VideoType {
    public static final int VIDEO_LIVE = 1;
    public static final int VIDEO_CAROUSEL = 2;
    public static final int VIDEO_VOD = 3;
    public static final int VIDEO_LIVE_BACK = 4;
}
