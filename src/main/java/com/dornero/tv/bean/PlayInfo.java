/*
 * Plain data holder for one entry of a ChannelInfo playlist: identifying codes, a title, an air
 * window kept as formatted strings, layout, image, price, purchase QR text and a status number.
 * FavoriteInfo extends it with a row id. Every accessor stores or returns the field as is, with no
 * parsing or range check.
 */
package com.dornero.tv.bean;

/**
 * 节目单中的一个商品/节目
 */
public class PlayInfo {
	private String title;
	private String commodity_code;
	/** yyyy-MM-dd HH:mm:ss */
	private String begin_time;
	/** yyyy-MM-dd HH:mm:ss */
	private String end_time;
	/** 0: small window with side and 4:3 bottom bar; 1: full screen with 16:9 bottom bar */
	private int screen_format;
	/**
	 * Independent of the channel-level item_code in ChannelInfo; nothing here keeps the two equal.
	 */
	private String item_code;
	private String clip_code;
	private String image_url;
	/**
	 * A float holds binary approximations, so a price such as 0.1 is not stored exactly.
	 */
	private float price;
	/** 购买二维码内容 */
	private String link_url;
	/** channel.PlayStatus */
	private int status;
	/** Client-side flag: the item is new since the cached list. */
	private boolean isUpdate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCommodity_code() {
		return commodity_code;
	}

	public void setCommodity_code(String commodity_code) {
		this.commodity_code = commodity_code;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Any int is accepted; the two documented values are not enforced here.
	 */
	public int getScreen_format() {
		return screen_format;
	}

	public void setScreen_format(int screen_format) {
		this.screen_format = screen_format;
	}

	public String getItem_code() {
		return item_code;
	}

	public void setItem_code(String item_code) {
		this.item_code = item_code;
	}

	public String getClip_code() {
		return clip_code;
	}

	public void setClip_code(String clip_code) {
		this.clip_code = clip_code;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	/**
	 * Returned as the raw int, with no check against any range.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
