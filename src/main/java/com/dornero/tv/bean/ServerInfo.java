/*
 * Holds a server timestamp, which stays -1 until setTimestamp stores one.
 */
package com.dornero.tv.bean;

/**
 * 服务端时间戳信息
 * 
 */
public class ServerInfo {
	/** 时间戳信息 */
	private long timestamp = -1;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
