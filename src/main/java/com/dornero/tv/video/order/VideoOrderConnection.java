/*
 * Keeps one shared client for VideoOrderService: connect starts and binds the service, and once
 * onServiceConnected stores the IVideoOrderService proxy, postOrder, cancelOrder and isOrderExist
 * forward to it over the binder. Until that callback runs, mService is null, so order calls fail,
 * cancels do nothing and lookups return false. postOrder turns a PlayInfo into a VideoOrderInfo
 * and works out how long until airing, using the server-based clock kept by PlayTimeManager.
 */
package com.dornero.tv.video.order;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;

import java.text.ParseException;
import java.util.Date;

public class VideoOrderConnection {

	protected static final long INTERAL_TIME = 0;
	private final String TAG = "VideoOrderConnection";

	/**
	 * Builds the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static VideoOrderConnection getConnection() {
		if (sConnection == null) {
			sConnection = new VideoOrderConnection();
		}

		return sConnection;
	}

	private static VideoOrderConnection sConnection = null;

	private IVideoOrderService mService = null;

	/*
	 *   连接到预约服务
	 */
	public void connect(Context context) {
		Log.d(TAG, "into connect");

		// The service is both started and bound, so it keeps running after disconnect unbinds it,
		// because a started service runs until it is stopped.
		Intent intent = new Intent(context, VideoOrderService.class);
		context.startService(intent);
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void disconnect(Context context) {
		Log.d(TAG, "into disconnect");
		context.unbindService(mConnection);
	}

	public boolean isConnected() {
		return mService != null;
	}

	/**
	 * Returns false when not bound, when the begin time cannot be parsed, when the time has
	 * already come, or when the remote call throws.
	 */
	public boolean postOrder(PlayInfo playInfo,int index) {

		boolean isSuccess = true;
		if (mService == null) {
			Log.d(TAG,"mService == null");
			isSuccess = false;
		} else {
			Log.d(TAG, playInfo.getTitle() + " " + index);

			VideoOrderInfo info = new VideoOrderInfo();
			info.setTitle(playInfo.getTitle());
			info.setChannelIndex(index);
			info.setCommodity_code(playInfo.getCommodity_code());
			info.setPrice(playInfo.getPrice());
			info.setImgUrl(playInfo.getImage_url());
			info.setBeginTime(playInfo.getBegin_time());

			try {
				Date playTime = PlayTimeManager.TIME_FORMAT.parse(playInfo.getBegin_time());
				// Current time is the server base time plus the elapsed realtime since that base
				// was taken. For example, a base of T taken at elapsed 10,000 ms, read again at
				// elapsed 70,000 ms, gives T+60,000.
				long currentTime = PlayTimeManager.getInstance().getBaseTime()
						+ (SystemClock.elapsedRealtime() - PlayTimeManager.getInstance().getMachineBaseTime());
				long playLongTime = playTime.getTime();
				// INTERAL_TIME is 0, so a begin time at or before now is refused and the user sees
				// a short toast.
				if (playLongTime <= currentTime + INTERAL_TIME){
					Toast.makeText(MainActivity.getInstance(), "无法预约，请等待观看", Toast.LENGTH_SHORT).show();
					isSuccess = false;
					return isSuccess;
				}

				Log.d(TAG, "order start " + (playLongTime - currentTime - INTERAL_TIME));
				// The delay sent to the service is the time left in milliseconds. A begin time of
				// T+300,000 against a current time of T+60,000 gives 240,000.
				info.setDuration(playLongTime - currentTime - INTERAL_TIME);
			} catch (ParseException e) {
				e.printStackTrace();
				isSuccess = false;

				return isSuccess;
			}

			try {
				mService.order(info);
				isSuccess = true;
				MarketReport.reportAppOrder(playInfo, "origin_order_done", MainActivity.getInstance());
			} catch (RemoteException e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	/**
	 * Does nothing when not bound or when playInfo is null. The cancel report is sent only if the
	 * remote call returns normally.
	 */
	public void cancelOrder(PlayInfo playInfo, int index) {
		if(mService != null && playInfo != null) {
			try {
				mService.cancelOrder(playInfo.getBegin_time(), playInfo.getCommodity_code(), index);
				MarketReport.reportAppOrder(playInfo, "origin_order_cancel", MainActivity.getInstance());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false both when unbound and when the remote call throws, so callers cannot tell
	 * either case from "no order".
	 */
	public boolean isOrderExist(String startTime, String productID, int index) {
		if(mService == null) {
			return false;
		}

		try {
			return mService.isOrderExist(startTime, productID, index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return false;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "into onServiceConnected");
			mService = IVideoOrderService.Stub.asInterface(service);

			try {
				// Right after binding, the service is asked to reload saved orders from its
				// database into pending reminders.
				mService.initTaskList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};
}
