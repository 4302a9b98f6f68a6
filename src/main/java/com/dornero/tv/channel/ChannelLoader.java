/*
 * Singleton that starts channel list loads. It sets the load type on its shared
 * ChannelLoadCallback, resets the Loader and requests the menu endpoint with the current address
 * id as the area parameter.
 */
package com.dornero.tv.channel;

import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

public class ChannelLoader {
	public static final int CHANNEL_LOAD_TYPE_ON_CREATE = 0;
	public static final int CHANNEL_LOAD_TYPE_SCHEDULED = 1;
	public static final int CHANNEL_LOAD_TYPE_AREA_CHANGE = 2;
	private static ChannelLoader sLoader = null;
	private final String TAG = "ChannelLoader";
	private ChannelLoadCallback mCallback = new ChannelLoadCallback();
	private Loader mLoader = new Loader(mCallback);

	public ChannelLoader() {
	}

	/**
	 * Created on the first call and reused afterwards, so every caller shares one callback and one
	 * listener.
	 */
	public static ChannelLoader getInstance() {
		if (sLoader == null) {
			sLoader = new ChannelLoader();
		}
		return sLoader;
	}

	public void setListener(final ChannelLoadListener listener) {
		mCallback.setListener(listener);
	}

	public void load() {
		load(CHANNEL_LOAD_TYPE_ON_CREATE);
	}

	public void load(int loadType) {
		Log.d(TAG, "into load "+loadType);
		// The type must be set before loading, because the callback reads it when the reply
		// arrives to choose a listener method.
		mCallback.setMLoadtype(loadType);
		mLoader.resetData();
		Log.d(TAG, "into load http://api.tvshop.example/ess-service/api/v1/menu?area=" + MarketShareData.getAddressId());
		mLoader.load("http://api.tvshop.example/ess-service/api/v1/menu?area=" + MarketShareData.getAddressId());

	}
}
