/*
 * Receives channel list results, with one success method for each load type and a single error
 * method.
 */
package com.dornero.tv.channel;

import com.dornero.tv.bean.ChannelListNetInfo;

public interface ChannelLoadListener {
	/**
	 * 加载频道数据正常完成
	 * 
	 * @param result
	 */
	void onChannelLoadFinished(ChannelListNetInfo result);
	void onChannelLoadFinishedSchedule(ChannelListNetInfo result);
	void onChannelLoadFinishedAreaChange(ChannelListNetInfo result);

	/**
	 * 加载频道数据失败
	 */
	void onChannelLoadError();

}
