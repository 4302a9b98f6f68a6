/*
 * Integer codes for a programme's play status, which PlayListView switches on to choose the click
 * action.
 */
package com.dornero.tv.channel;

public class PlayStatus {
	public static final int PLAY_LIVE = 1;
	public static final int PLAY_ORDER = 2;
	public static final int PLAY_BACK = 3;  

	public static final int PLAY_VOD_PLAYING = 4;
	public static final int PLAY_VOD = 5;
	public static final int PLAY_ORDERED = 6; 
}
