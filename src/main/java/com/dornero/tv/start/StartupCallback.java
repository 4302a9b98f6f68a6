/*
 * Handles the server's reply to the startup request by decoding the bytes as UTF-8 JSON into
 * StartupNetInfo and treating any retcode other than "200" as an error. On success it passes the
 * area list to the listener and starts fetching the startup, bottom-bar and side images. It pairs
 * the server timestamp with the device's elapsed-time clock, then compares version codes to report
 * either load finished or a new version. Parse failures and exceptions are reported as a network
 * error.
 */
package com.dornero.tv.start;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.AddressInfo;
import com.dornero.tv.bean.AppVersion;
import com.dornero.tv.bean.StartupNetInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.ImageBase;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.util.ApkUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.util.ArrayList;

/**
 * @Title:应用启动请求服务器回调
 */
public class StartupCallback implements ILoaderCallback{
	
	private final String TAG = "StartupCallback";
	
	/**
	 * Receives every result; it must be set with setListener before the loader finishes, because
	 * the success paths call it without a null check.
	 */
	StartupListener mListener;
	
	public static interface StartupListener{
		public void onStartupLoadFinished();
		public void onStartupAddressLoaded(ArrayList<AddressInfo> areas);
		public void onStartupNewVersionFound(AppVersion appInfo);
		public void onStartupNetWorkError();
	}

	public void setListener(StartupListener listener){
		mListener = listener;
	}
	
	@Override
	public void onLoaderStart() {
	}

	@Override
	public void onLoaderSizeReturn(int size) {
	}
	
	@Override
	public void onDataReceive(byte[] data, int size) {
	}
	
	@Override
	public void onLoaderFinished(byte[] data) {
		Log.d(TAG, "into onLoaderFinished");
		try {
			// The payload is decoded as UTF-8 before being parsed, so the server is expected to
			// send UTF-8 JSON.
			String jsonData = new String(data, "UTF8");
			StartupNetInfo startInfo = JSON.parseObject(jsonData,StartupNetInfo.class);
			// A missing retcode and one that is not exactly "200" both count as failure. Either
			// way the reply goes through onLoaderError and the listener gets
			// onStartupNetWorkError.
			if(TextUtils.isEmpty(startInfo.getRetcode()) || 
					!TextUtils.equals(startInfo.getRetcode(), "200")){
				onLoaderError("Retcode:"+startInfo.getRetcode()+" Retmsg:"+startInfo.getRetmsg());
				return;
			}
			Log.d("DebugB", "into onLoaderFinished jsonData "+jsonData);

			if(startInfo != null){
				ArrayList<AddressInfo> address = startInfo.getData().getStartup_info().getArea_list();
				String defaultImgPath = startInfo.getData().getStartup_info().getStartup_image();
				if(address != null && !address.isEmpty() && mListener != null){
					mListener.onStartupAddressLoaded(address);
				}
				if(!TextUtils.isEmpty(defaultImgPath)){
					//有设置默认图，拉取并缓存到本地
                    Log.d("DebugA", "defaultImgPath="+defaultImgPath);
					// The startup image path is stored only when StartupImageCallback.setImage is
					// called with a bitmap, not when the request is made.
					ImageLoader.getInstance().loadImage(defaultImgPath, new StartupImageCallback(), true);
				}else{
					// Clearing the stored path makes StartupFragment fall back to
					// R.drawable.loading on its next launch.
					MarketShareData.putStartupImage(null);
				}
				
				//底部栏图片
				String sBottomBar = startInfo.getData()
						.getStartup_info().getBottombar_16_9_image();
				if(!TextUtils.isEmpty(sBottomBar)){
					// These images are preloaded with no callback, and their paths are stored
					// straight away whether or not the load succeeds.
					ImageLoader.getInstance().loadImage(sBottomBar, null,true);
					MarketShareData.putBehindSImage(sBottomBar);
				}
				
				//侧边栏图片
				String sideImage = startInfo.getData()
						.getStartup_info().getSide_image();
				if(!TextUtils.isEmpty(sideImage)){
					ImageLoader.getInstance().loadImage(sideImage, null,true);
					MarketShareData.putSideBarImage(sideImage);
				}
				
				//底部栏图片(4:3)
				String bBottomImage = startInfo.getData()
						.getStartup_info().getBottombar_4_3_image();
				if(!TextUtils.isEmpty(bBottomImage)){
					ImageLoader.getInstance().loadImage(bBottomImage, null,true);
					MarketShareData.putBehindBImage(bBottomImage);
				}
				
				//服务器系统时间
				if(startInfo.getData().getServer_info()!=null){
					// The server timestamp and elapsedRealtime are read at the same moment and
					// stored together. elapsedRealtime counts from boot and ignores wall-clock
					// changes, so the pair ties server time to a monotonic clock.
					long baseTime = startInfo.getData().getServer_info().getTimestamp();
					long systemTime = SystemClock.elapsedRealtime();
					
					MarketShareData.putBaseTime(baseTime);
					MarketShareData.putSystemTime(systemTime);
					
					PlayTimeManager.getInstance().setBaseTime(baseTime, systemTime);
					Log.d("DebugA", "start mBaseTime="+baseTime+" ;mMachineBaseTime="+systemTime);
				}

				
				
				int crtVersion = ApkUtils.getAppVersionCode(MainActivity.getInstance());
				AppVersion appInfo = startInfo.getData().getApp_version();
				Log.d(TAG, "into version compare "+crtVersion+" "+appInfo.getVer_code());
				// Equal codes count as up to date. For example, with 12 installed, a server code
				// of 12 finishes loading, while 13 reports a new version.
				if(crtVersion >= appInfo.getVer_code()){
					Log.d("DebugB", "crtVersion is LastVersion");
					mListener.onStartupLoadFinished();

				} else {
					Log.d("DebugB", "find LastestVersion "+appInfo.getLast());
					mListener.onStartupNewVersionFound(appInfo);
				}
			}else{
				mListener.onStartupNetWorkError();
			}
		} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as bad JSON or a null anywhere in the getData chain, ends as
				// a network error for the listener.
				mListener.onStartupNetWorkError();
		}
		
	}

	@Override
	public void onLoaderError(String error) {
		Log.d(TAG, "into onLoaderError "+error);
		if(mListener!=null){
			mListener.onStartupNetWorkError();
		}
	}
	
	
	/**
	 * ImageBase target for the default startup image; its tag holds the URL being loaded.
	 */
	public class StartupImageCallback implements ImageBase{
		Object mUrl;
		
		@Override
		public void setImageTag(Object tag) {
			mUrl = tag;
		}

		@Override
		public Object getImageTag() {
			return mUrl;
		}

		@Override
		public void setImage(Bitmap bm) {
			// The tag is cast to String, and a null or empty tag stores nothing.
			if (!TextUtils.isEmpty((String)mUrl)) {
                Log.d("DebugA","defaultImgPath="+mUrl);
                MarketShareData.putStartupImage((String)mUrl);
            }
		}
		
	}

}
