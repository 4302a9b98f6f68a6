/*
 * Callbacks for the outcome of loading P2P data: success gives the private URL, hash and local
 * play URL, and failure gives a reason and URL. preloader is a shared instance that only logs.
 */
package com.obrilor.video.p2p;

public interface LoadP2PDataListener {

	String TAG = "";
	
	public void LoadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl);
	
	public void LoadP2PDataFail(String reason, String url);
	
	public LoadP2PDataListener preloader = new PreLoadListener();

	public class PreLoadListener implements LoadP2PDataListener {

		@Override
		public void LoadP2PDataSuccess(String privateFspUrl, String hashId, String localPlayUrl) {
			LogUtil.e(TAG, "PreLoadListener success");
		}

		@Override
		public void LoadP2PDataFail(String reason, String url) {
			LogUtil.e(TAG, "PreLoadListener fail");
		}
		
	} 
	
}
