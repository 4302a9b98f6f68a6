package com.dornero.tv.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道信息
 */
public class ChannelInfo {
	private int id;
	private String name;
	/** 1: items have live/playback status by time; 2: carousel/VOD list */
	private int type;
	/** 直播流编码 */
	private String item_code;
	/** Starts empty, so callers can take its size without a null check. */
	private List<PlayInfo> playlist = new ArrayList<PlayInfo>();
	/** Client-side flag: the channel has new items since the cached list. */
	private boolean isUpdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public List<PlayInfo> getPlaylist() {
		return playlist;
	}

	public void setPlaylist(List<PlayInfo> playlist) {
		this.playlist = playlist;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
