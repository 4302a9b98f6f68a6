/*
 * Sends report URLs over HTTP through one Loader that calls back into this object. uploadReportGet
 * issues a GET, and uploadReportPost switches to POST and attaches form parameters first. The
 * callbacks only log success or the error text; the response body is ignored.
 */
package com.dornero.tv.video.qos;

import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;

import java.util.Map;

public class PlayLogReportLoader implements ILoaderCallback{
	private static final String TAG = "PlayLogReportLoader";
	/**
	 * Both upload methods share this one Loader, so the method and parameters set by one call stay
	 * on it for the next.
	 */
	private Loader mLoader = new Loader(this);
	
	public PlayLogReportLoader(){

	}
	public void uploadReportGet(String url){
		Log.d(TAG, "into uploadReportGet"+url);
		mLoader.setMethod(HttpUtils.METHOD_GET);
		mLoader.load(url);
	
	}
	@Override
	public void onLoaderStart() {

	}

	@Override
	public void onLoaderSizeReturn(int size) {

	}

	@Override
	public void onLoaderFinished(byte[] buffer) {
		Log.d(TAG, "report Success");
	}

	@Override
	public void onLoaderError(String error) {
		Log.d(TAG, "report Error="+error);
	}

	@Override
	public void onDataReceive(byte[] buffer, int bytes) {

	}
	public void uploadReportPost(String url,Map<String,String> data) {
		Log.d(TAG, "into uploadReportGet"+url);
		mLoader.setMethod(HttpUtils.METHOD_POST);
		// Parameters are set before load so they go out with this request.
		mLoader.setParams(data);
		mLoader.load(url);
	}

}
