/*
 * Holds one programme reservation and carries it across Parcel boundaries, for example inside
 * Intent extras. The Parcel constructor and writeToParcel must handle the seven fields in the same
 * order and with the same types, because a Parcel stores no field names. CREATOR rebuilds an
 * instance on the receiving side, and the remaining methods are plain accessors.
 */
package com.dornero.tv.video.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预约信息。字段名即数据库 VideoOrderInfos 表的列名（见 db.BaseDAO）。
 */
public class VideoOrderInfo implements Parcelable {
	private String title;
	private int channelIndex;
	private String commodity_code;
	private float price;
	private String imgUrl;
	/** yyyy-MM-dd HH:mm:ss */
	private String beginTime;
	/** ms from now until the reminder fires */
	private long duration;

	public VideoOrderInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
	 * field on only one side shifts every later read.
	 */
	protected VideoOrderInfo(Parcel in) {
		title = in.readString();
		channelIndex = in.readInt();
		commodity_code = in.readString();
		price = in.readFloat();
		imgUrl = in.readString();
		beginTime = in.readString();
		duration = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString carries null as null, so a field that was never set comes back unset after
		// the round trip.
		dest.writeString(title);
		dest.writeInt(channelIndex);
		dest.writeString(commodity_code);
		dest.writeFloat(price);
		dest.writeString(imgUrl);
		dest.writeString(beginTime);
		dest.writeLong(duration);
	}

	@Override
	public int describeContents() {
		// 0 because none of the written fields is a file descriptor.
		return 0;
	}

	/**
	 * Required by Parcelable; newArray lets the platform build typed arrays of this class.
	 */
	public static final Creator<VideoOrderInfo> CREATOR = new Creator<VideoOrderInfo>() {
		@Override
		public VideoOrderInfo createFromParcel(Parcel in) {
			return new VideoOrderInfo(in);
		}

		@Override
		public VideoOrderInfo[] newArray(int size) {
			return new VideoOrderInfo[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public String getCommodity_code() {
		return commodity_code;
	}

	public void setCommodity_code(String commodity_code) {
		this.commodity_code = commodity_code;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
