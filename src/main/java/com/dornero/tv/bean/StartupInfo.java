/*
 * Holds startup display data: a startup image, bottom-bar images for 16:9 and 4:3 screens, a side
 * image, and a list of areas. The image fields are plain strings with getters and setters and no
 * checks.
 */
package com.dornero.tv.bean;

import java.util.ArrayList;

/**
 * 开机信息
 * 
 */
public class StartupInfo {
	/** 开机图 */
	private String startup_image;

	/** 底部条16:9幅面图 */
	private String bottombar_16_9_image;

	/** 底部条4:3幅面图 */
	private String bottombar_4_3_image;

	/** 侧边图 */
	private String side_image;

	/** 地区列表 */
	private ArrayList<AddressInfo> area_list = new ArrayList<AddressInfo>();

	public String getBottombar_16_9_image() {
		return bottombar_16_9_image;
	}

	public void setBottombar_16_9_image(String bottombar_16_9_image) {
		this.bottombar_16_9_image = bottombar_16_9_image;
	}

	public String getBottombar_4_3_image() {
		return bottombar_4_3_image;
	}

	public void setBottombar_4_3_image(String bottombar_4_3_image) {
		this.bottombar_4_3_image = bottombar_4_3_image;
	}

	public String getSide_image() {
		return side_image;
	}

	public void setSide_image(String side_image) {
		this.side_image = side_image;
	}

	public ArrayList<AddressInfo> getArea_list() {
		return area_list;
	}

	public void setArea_list(ArrayList<AddressInfo> area_list) {
		this.area_list = area_list;
	}

	public String getStartup_image() {
		return startup_image;
	}

	public void setStartup_image(String startup_image) {
		this.startup_image = startup_image;
	}

}
