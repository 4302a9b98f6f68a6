/*
 * Plain data holder for app version details read from a server reply: upgrade notes, APK download
 * address, a forced-update flag, a signature, a version code and a string field named last. Each
 * field has a plain getter and setter and no checks.
 */
package com.dornero.tv.bean;

/**
 * App版本信息
 * 
 */
public class AppVersion {

	/** 升级日志 */
	private String upgrade_info;

	/** APK下载地址 */
	private String url;

	/** 是否强制更新 */
	private boolean force_update;

	/**
	 * Only stored and returned by getLast and setLast; this class gives it no further meaning or
	 * handling.
	 */
	private String last;

	/** 签名 */
	private String sign;

	/** 对应的版本号 */
	private int ver_code;

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getUpgrade_info() {
		return upgrade_info;
	}

	public void setUpgrade_info(String upgrade_info) {
		this.upgrade_info = upgrade_info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public boolean getForce_update() {
		return force_update;
	}

	public void setForce_update(boolean force_update) {
		this.force_update = force_update;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

}
