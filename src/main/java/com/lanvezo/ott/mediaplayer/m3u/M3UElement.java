package com.lanvezo.ott.mediaplayer.m3u;

/**
 * One item of an M3U play list.
 */
public class M3UElement {
	public String url = null;
	/** 0: advertisement, 1: content. */
	public int type = 1;
	/** Length in ms. */
	public int duration = 0;
	public int code = 0;
	/** 0: seeking is not allowed. */
	public int seekable = 1;
	/** Address linked to the item (e.g. the advertised product), or null. */
	public String relation_url = null;
}
