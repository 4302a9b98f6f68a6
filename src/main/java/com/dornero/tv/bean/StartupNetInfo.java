/*
 * Base network reply extended with a StartupData payload held in data.
 */
package com.dornero.tv.bean;

/**
 * 开机启动模块服务端返回信息含业务数据
 * 
 */
public class StartupNetInfo extends NetBaseInfo {
	/** 开机启动信息数据 */
	private StartupData data;

	public StartupData getData() {
		return data;
	}

	public void setData(StartupData data) {
		this.data = data;
	}
}
