/*
 * When the screen turns on, this receiver requests startup info from the server to refresh the
 * clock. On success it stores the server timestamp, paired with the current elapsed realtime, in
 * MarketShareData, then has the owning VideoOrderService rebuild its reminders. If the network is
 * down, it registers a connectivity receiver that repeats the request once the network is
 * available. That receiver is unregistered when the request finishes or fails. mContext must be
 * the VideoOrderService, because the code casts it to that type.
 */
package com.dornero.tv.video.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dornero.tv.MarketApplication;
import com.dornero.tv.bean.StartupNetInfo;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.ApkUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.util.NetworkUtils;

public class VideoScreenReceiver extends BroadcastReceiver {
	private static final String TAG = VideoScreenReceiver.class.getSimpleName();

	private NetworkReceiver mReceiver = null;

	private Context mContext = null;

	public VideoScreenReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive AppControlBootReceiver");
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Log.d(TAG, "onReceive intent = " + intent.getAction());
			// With no network, the request waits for a connectivity change instead of failing.
			if (NetworkUtils.isNetworkAvailable(MarketApplication.getInstance())) {
				loadTimestamp();
			} else {
				registerNetwork(mContext);
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			VideoOrderService videoOrderService = (VideoOrderService) mContext;

			videoOrderService.clearTask();
		}
	}


	private void registerNetwork(Context context) {
		// The null check keeps at most one connectivity receiver registered at a time.
		if (mReceiver == null) {
			mReceiver = new NetworkReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, filter);
		}
	}

	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts also arrive on disconnects, so availability is checked
			// before requesting.
			if (NetworkUtils.isNetworkAvailable(MarketApplication.getInstance())) {
				loadTimestamp();
			}
		}
	}

	public void loadTimestamp() {

		// The install channel is looked up once, then cached in MarketShareData for later
		// requests.
		String installChannel = MarketShareData.getInstallChannel();
		if (TextUtils.isEmpty(installChannel)) {
			installChannel = ApkUtils.getInstallChannel();
			MarketShareData.putInstallChannel(installChannel);
		}
		// The query sends the install channel, package name, version name and version code.
		String urlString =
				String.format("http://api.shop.example/ess-service/api/v1/startup?store=%s&appName=%s&appVerName=%s&appVerCode=%s",
						installChannel,
						MarketApplication.getInstance().getPackageName(),
						ApkUtils.getAppVersionName(MarketApplication.getInstance()),
						ApkUtils.getAppVersionCode(MarketApplication.getInstance()));

		Log.d(TAG, "into request startup info " + urlString);

		Loader loader = new Loader(new TimestampCallback());
		loader.load(urlString);
	}

	public class TimestampCallback implements ILoaderCallback {

		@Override
		public void onLoaderStart() {

		}

		@Override
		public void onLoaderSizeReturn(int totalSize) {

		}

		@Override
		public void onDataReceive(byte[] data, int receivedSize) {

		}

		@Override
		public void onLoaderError(String error) {
			// Unregistering here means no retry happens until the next screen-on registers a
			// receiver again.
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}

		@Override
		public void onLoaderFinished(byte[] data) {

			if(mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}

			try {
				String result = new String(data, "UTF8");
				StartupNetInfo response = JSON.parseObject(result, StartupNetInfo.class);
				if(response == null) {
					return;
				}

				// Any retcode other than "200", including an empty one, is treated as an error and
				// takes the unregister path.
				if(TextUtils.isEmpty(response.getRetcode()) || !TextUtils.equals(response.getRetcode(), "200")){
					onLoaderError("Retcode:"+response.getRetcode()+" Retmsg:"+response.getRetmsg());
					return;
				}

				if (response.getData() != null){

					if (response.getData().getServer_info() != null) {
						long timestamp = response.getData().getServer_info()
								.getTimestamp();
						// The timestamp is paired with the elapsed realtime at arrival. A stored S
						// at elapsed E read again at E+5,000 gives a current time of S+5,000.
						long machineTime = SystemClock.elapsedRealtime();
						MarketShareData.putBaseTime(timestamp);
						MarketShareData.putSystemTime(machineTime);
						Log.d("yanbo", "start mBaseTime="+timestamp+" ;mMachineBaseTime="+machineTime+" VideoOrderService");

						//清除当前所有任务, 重置所有任务
						((VideoOrderService) mContext).clearOldTask();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
