/*
 * Runs order reminders on a background "order" HandlerThread. Each order becomes a VideoOrderTask
 * whose Runnable is posted with a delay equal to the time left until airing, and is also saved
 * through DBUtils. When a runnable fires, it removes its task and database record. It then
 * broadcasts ORDER_ACTION if MainActivity is on top, or otherwise launches TipActivity. Binder
 * calls come from VideoOrderConnection. VideoScreenReceiver, registered for screen-on, refreshes
 * the server time and calls clearOldTask, which drops every pending runnable and rebuilds them
 * from the database against the new clock.
 */
package com.dornero.tv.video.order;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.db.DBUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <pre>
 *
 * 1.重启时,需要将之前的复杂任务重新加入
 * 2.注册一个订单广播器，用户需要订单弹框提示
 *
 * </pre>
 */
public class VideoOrderService extends Service {

	private final String TAG = VideoOrderService.class.getSimpleName();

	/**
	 * Bound to the "order" thread's looper, so reminder runnables run off the main thread.
	 */
	private Handler mHandler;

	private VideoScreenReceiver mScreenReceiver;

	private HandlerThread mServiceThread;

	private VideoServiceImpl mImpl = null;

	private class VideoServiceImpl extends IVideoOrderService.Stub {
		@Override
		public void initTaskList() throws RemoteException {
			// Reloads only when nothing is pending, so a repeated bind does not post duplicates.
			// clearOldTask empties the list first to force a full rebuild.
			if (mTaskList.isEmpty()) {
				Log.d(TAG, "into initTaskList");

				List<VideoOrderInfo> orderInfos = DBUtils.getOrderList();

				if(orderInfos == null) {
					return;
				}

				if(orderInfos.isEmpty()) {
					return;
				}

				Log.d("yanbo","VideoServiceImpl initTaskList");
				// Uses the server time and elapsed-realtime base stored in MarketShareData, the
				// same base-plus-elapsed scheme as the client.
				long currentTime = MarketShareData.getBaseTime()
							+ (SystemClock.elapsedRealtime() - MarketShareData.getSystemTime());

				for(VideoOrderInfo info : orderInfos) {
					if(info != null) {
						try {
							Date playTime = PlayTimeManager.TIME_FORMAT.parse(info.getBeginTime());
							long playLongTime = playTime.getTime();
							if (playLongTime <= currentTime + VideoOrderConnection.INTERAL_TIME){
								// An order whose time has passed is dropped from the list and from
								// the database instead of being posted.
								VideoServiceImpl.this.cancelOrder(info.getBeginTime(), info.getCommodity_code(), info.getChannelIndex());
							} else {
								info.setDuration(playLongTime - currentTime - VideoOrderConnection.INTERAL_TIME);
								try {
									// A reloaded order goes through the same path as a new one: it
									// is added to the list, posted with its remaining delay and
									// passed to DBUtils.doOrder.
									order(info);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						} catch (ParseException e) {
							// A begin time that cannot be parsed is skipped, and its record stays
							// in the database.
							e.printStackTrace();
						}
					}


				}
			}
		}

		@Override
		public void order(final VideoOrderInfo orderInfo) throws RemoteException {
			Log.d(TAG, "into order " + orderInfo.getCommodity_code());

			VideoOrderTask task = new VideoOrderTask();
			task.mCommodityCode = orderInfo.getCommodity_code();
			task.mInfo = orderInfo;
			task.mTask = new Runnable() {

				@Override
				public void run() {

					// Removing the task first makes isOrderExist return false as soon as the
					// reminder fires.
					mTaskList.remove(task);

					DBUtils.cancelOrder(orderInfo.getCommodity_code(), orderInfo.getBeginTime(), orderInfo.getChannelIndex());

					Intent intent = new Intent();
					intent.putExtra("title", orderInfo.getTitle());
					intent.putExtra("channelIndex", orderInfo.getChannelIndex());
					intent.putExtra("price", orderInfo.getPrice());
					intent.putExtra("imgUrl", orderInfo.getImgUrl());
					intent.putExtra("commodity_code", orderInfo.getCommodity_code());

					if (!isMainActivityExist(VideoOrderService.this)) {
						Log.d(TAG, "isMainActivityExist false");
						try {
							// The tip activity is named explicitly. FLAG_ACTIVITY_NEW_TASK is
							// required to start an activity from a service context.
							ComponentName cn = new ComponentName("com.dornero.tv", "com.dornero.tv.TipActivity");
							intent.setComponent(cn);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("yanbo","VideoOrderService error="+e.toString());
						}
					} else {
						Log.d(TAG, "isMainActivityExist true");
						intent.setAction(VideoOrderReceiver.ORDER_ACTION);
						sendBroadcast(intent);
					}
				}
			};
			task.mTime = orderInfo.getDuration();
			mTaskList.add(task);
			mHandler.postDelayed(task.mTask, orderInfo.getDuration());

			DBUtils.doOrder(orderInfo);
		}

		@Override
		public void cancelOrder(String beginTime, String productID, int index) throws RemoteException {
			Log.d(TAG, "into cancelOrder " + beginTime + " " + productID + " " + index);

			VideoOrderTask removeTask = null;
			for (VideoOrderTask task : mTaskList) {
				if (task.mInfo != null && task.mInfo.getBeginTime() != null &&
						task.mCommodityCode.equals(productID) &&
						task.mInfo.getBeginTime().equals(beginTime) &&
						task.mInfo.getChannelIndex() == index) {
					mHandler.removeCallbacks(task.mTask);
					removeTask = task;
					Log.d(TAG, "into cancelOrder find remove task " + productID + " " + beginTime + " " + index);
					break;
				} else {
					Log.d(TAG, "into cancelOrder not match " + productID + " " + beginTime + " " + index);
				}
			}

			if(removeTask != null) {
				mTaskList.remove(removeTask);
			}

			DBUtils.cancelOrder(productID, beginTime, index);
		}

		@Override
		public boolean isOrderExist(String beginTime, String productID, int index) {
			Log.d(TAG, "into isOrderExist " +beginTime+" "+productID+" "+index);
			//如果时间过期，肯定没有预约
			long currentTime = MarketShareData.getBaseTime()
					+ (SystemClock.elapsedRealtime() - MarketShareData.getSystemTime());
			try {
				Date playTime = PlayTimeManager.TIME_FORMAT.parse(beginTime);
				long playLongTime = playTime.getTime();
				// A begin time strictly before now returns false without scanning. A parse failure
				// falls through to the scan.
				if (playLongTime < currentTime){
					return false;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			for (VideoOrderTask task : mTaskList) {
				Log.d(TAG, "into isOrderExist for " +task.mInfo.getBeginTime()+" "+task.mCommodityCode+" "+task.mInfo.getChannelIndex());
				if (task.mInfo != null && task.mInfo.getBeginTime() != null &&
						task.mCommodityCode.equals(productID) &&
						task.mInfo.getBeginTime().equals(beginTime) &&
						task.mInfo.getChannelIndex() == index) {
					Log.d(TAG, "into isOrderExist true");
					return true;
				}
			}

			Log.d(TAG, "into isOrderExist false");
			return false;
		}
	}

	/**
	 * One entry per Runnable still posted on mHandler. Fired tasks remove themselves on the order
	 * thread while binder calls read it, so the list copies on write.
	 */
	List<VideoOrderTask> mTaskList = new CopyOnWriteArrayList<VideoOrderTask>();

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("yanbo", "VideoOrderService onBind");
		// A new stub is made on each bind. clearOldTask calls through mImpl, so it needs onBind to
		// have run first.
		mImpl =  new VideoServiceImpl();

		return mImpl;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "into onCreate");
		super.onCreate();

		// The handler exists before the screen receiver is registered, because screen-on handling
		// reaches clearOldTask, which uses mHandler.
		mServiceThread = new HandlerThread("order");
		mServiceThread.start();
		mHandler = new Handler(mServiceThread.getLooper());

		mScreenReceiver = new VideoScreenReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("yanbo","VideoOrderService start");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Checks the top activity of the most recent task, and returns false when no task is reported.
	 */
	private boolean isMainActivityExist(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager.getRunningTasks(1).isEmpty())
			return false;
		ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;

		String activityName = topActivity.getClassName();
		Log.d(TAG, "into isMainActivityExist " + activityName);
		return activityName.equals("com.dornero.tv.MainActivity");
	}

	/**
	 * Unposts every pending reminder and empties the list, but leaves the database untouched, so
	 * the orders can be rebuilt later.
	 */
	public void clearTask(){
		Log.d("yanbo", "clearOldTask");
		if (mTaskList != null && mTaskList.size() > 0) {
			for (VideoOrderTask task : mTaskList) {
				mHandler.removeCallbacks(task.mTask);
			}
			mTaskList.clear();
		}
	}

	/**
	 * Because the list is cleared first, the emptiness guard in initTaskList passes and every
	 * stored order is re-posted with a delay from the refreshed clock.
	 */
	public void clearOldTask() {
		Log.d("yanbo", "clearOldTask");
		if (mTaskList != null) {
			if (mTaskList.size() > 0) {
				for (VideoOrderTask task : mTaskList) {
					mHandler.removeCallbacks(task.mTask);
				}
				mTaskList.clear();
			}

			try {
				mImpl.initTaskList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Quitting the looper discards any reminders still queued.
		mHandler.getLooper().quit();
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}
}
