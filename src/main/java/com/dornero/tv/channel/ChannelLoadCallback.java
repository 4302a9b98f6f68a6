/*
 * Loader callback that decodes the finished reply bytes as UTF-8, parses them with fastjson into
 * ChannelListNetInfo, and routes a success to the listener method that matches the load type set
 * by ChannelLoader. A retcode other than "200", or any exception during decoding or parsing, goes
 * to onLoaderError.
 */
package com.dornero.tv.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dornero.tv.bean.ChannelListNetInfo;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.util.Log;

public class ChannelLoadCallback implements ILoaderCallback {
	private static final String TAG = "ChannelLoadCallback";
	ChannelLoadListener mListener;
	/**
	 * Set before each load, so a reply is reported for the most recent load type.
	 */
	private int mLoadtype = ChannelLoader.CHANNEL_LOAD_TYPE_ON_CREATE;

	public void setListener(ChannelLoadListener listener) {
		mListener = listener;
	}

	public void setMLoadtype(int type) {
		this.mLoadtype = type;
	}

	@Override
	public void onLoaderStart() {

	}

	@Override
	public void onLoaderSizeReturn(int len) {
	}

	@Override
	public void onDataReceive(byte[] data, int start) {

	}

	@Override
	public void onLoaderFinished(byte[] bytes) {

		try {
			String value = new String(bytes, "UTF8");
			Log.d(TAG, "into onLoaderFinished- before " + value);
			ChannelListNetInfo data = JSON.parseObject(value, ChannelListNetInfo.class);
			Log.d(TAG, "into onLoaderFinished- after " + value + " " + data);
			// Success needs a retcode exactly equal to "200". A null data object throws here, and
			// the catch below routes that to onLoaderError.
			if (!TextUtils.isEmpty(data.getRetcode()) && TextUtils.equals(data.getRetcode(), "200")) {
				if (mListener != null) {
					switch (mLoadtype) {
					case ChannelLoader.CHANNEL_LOAD_TYPE_ON_CREATE:
					// Unknown load types fall through to the on-create handler.
					default:
						mListener.onChannelLoadFinished(data);
						break;
					case ChannelLoader.CHANNEL_LOAD_TYPE_SCHEDULED:
						mListener.onChannelLoadFinishedSchedule(data);
						break;
					case ChannelLoader.CHANNEL_LOAD_TYPE_AREA_CHANGE:
						mListener.onChannelLoadFinishedAreaChange(data);
						break;
					}
				}
			} else {
				onLoaderError("Retcode:" + data.getRetcode() + " Retmsg:" + data.getRetmsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			onLoaderError(e.toString());
		}
	}

	@Override
	public void onLoaderError(String error) {
		Log.e(TAG, "into onLoaderError" + error);
		// Errors from scheduled reloads are only logged; the listener hears about failures only
		// for create and area-change loads.
		if (mLoadtype != ChannelLoader.CHANNEL_LOAD_TYPE_SCHEDULED && mListener != null) {
			mListener.onChannelLoadError();
		}
	}
}
