/*
 * Groups the three parts of a startup reply, the startup info, the server timestamp info and the
 * app version, into one bean. Each part starts null until its setter is called.
 */
package com.dornero.tv.bean;

/**
 * 开机信息数据
 * 
 */
public class StartupData{

	/** 开机信息 */
	private StartupInfo startup_info;

	/** 服务器信息 */
	private ServerInfo server_info;

	/** App版本信息 */
	private AppVersion app_version;

	public ServerInfo getServer_info() {
		return server_info;
	}

	public void setServer_info(ServerInfo server_info) {
		this.server_info = server_info;
	}

	public StartupInfo getStartup_info() {
		return startup_info;
	}

	public void setStartup_info(StartupInfo startup_info) {
		this.startup_info = startup_info;
	}

	public AppVersion getApp_version() {
		return app_version;
	}

	public void setApp_version(AppVersion app_version) {
		this.app_version = app_version;
	}

}
