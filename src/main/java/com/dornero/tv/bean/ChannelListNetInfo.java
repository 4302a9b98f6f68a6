/*
 * Adds a channel list, data, to the retcode and retmsg fields inherited from NetBaseInfo.
 */
package com.dornero.tv.bean;

import java.util.List;

/**
 * 频道列表（节目单）服务端返回信息
 */
public class ChannelListNetInfo extends NetBaseInfo {
	private List<ChannelInfo> data;

	public List<ChannelInfo> getData() {
		return data;
	}

	public void setData(List<ChannelInfo> data) {
		this.data = data;
	}
}
