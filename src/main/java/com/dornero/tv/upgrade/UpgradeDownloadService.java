/*
 * Android Service that runs the upgrade download. onCreate builds the binder and stores the
 * instance in sThis, and bound clients call it through UpgradeDownloadBinder. startDownload
 * creates a new ApkLoaderCallback with this service as listener and starts a Loader for the APK.
 * Progress, md5 checking and the auto-upgrade flag are handled by the current callback. The
 * network-error flag is set by onUpdateNetWorkError and cleared at each startDownload.
 */
package com.dornero.tv.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dornero.tv.loader.ApkLoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.Log;

import java.util.Timer;

public class UpgradeDownloadService extends Service implements ApkLoaderCallback.ApkUpdateListener{

	private ApkLoaderCallback callback;
	
	/**
	 * Set in onCreate, so getInstance returns null until the service has been created.
	 */
	public static UpgradeDownloadService sThis;
	
	private static final String TAG = "UpgradeDownloadService";
	
	private Timer progressTimer;
	private int count;
	
	public static final String ACTION = "com.dornero.tv.upgrade.service";

	private UpgradeDownloadBinder upgradeDownloadBinder;
	
	private boolean mIsAutoUpgrade = false;//是否是自动升级
	private boolean mIsNetworkError = false;
	
	public static UpgradeDownloadService getInstance(){
		return sThis;
	}
	
	@Override
	public void onUpdateNetWorkError() {
		Log.d(TAG,"into onUpdateNetWorkError");
		mIsNetworkError = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the single binder created in onCreate.
		return upgradeDownloadBinder;
	}
	
	public void onCreate() {
        super.onCreate();
        upgradeDownloadBinder = new UpgradeDownloadBinder();
        sThis = this;
	}
	
	public class UpgradeDownloadBinder extends IUpgradeDownloadService.Stub{

		@Override
		public void basicTypes(int anInt, long aLong, boolean aBoolean,
				float aFloat, double aDouble, String aString)
				throws RemoteException {
			
			
		}

		@Override
		public void startDownload(String url, String version,String md5, int verCode)
				throws RemoteException {
			Log.d("DebugB","startDownload "+url+" version "+version+"verCode "+verCode);
			// The flag is cleared before each attempt, so checkNetworkIsError reports only errors
			// from the latest download.
			mIsNetworkError = false;
			if(!TextUtils.isEmpty(url)){
				// A new callback replaces any earlier one, and getProgress, checkMd5 and
				// setAutoUpgrade then apply to this download.
				callback = new ApkLoaderCallback(url,version,verCode,md5,getInstance());
            	Loader loader = new Loader(callback,true);
            	// The callback is given its own Loader before loading starts.
            	callback.setLoader(loader);
            	loader.load(url);
			}
			
		}

		@Override
		public int getProgress() throws RemoteException {
			// Before any download has started, the progress reads as 0.
			return callback!=null?callback.getCrtProgress():0;
		}
		
		@Override
        public void setAutoUpgrade(boolean isAutoUpgrade) throws RemoteException {
            Log.d("DebugB","into setAutoUpgrade service "+isAutoUpgrade);
			// The flag is kept on the service and also passed to the current callback if a
			// download exists.
			mIsAutoUpgrade = isAutoUpgrade;
            if (callback != null) {
                callback.setAutoUpgrade(isAutoUpgrade);
            }
        }
		
		@Override
		public void stop() throws RemoteException {
			// stopSelf ends the service itself rather than a single download.
			stopSelf();
		}

		@Override
	    public boolean checkMd5() {
	        // Uses the callback from the most recent startDownload.
	        return callback.checkMd5();
	    }
		
		@Override
	    public boolean checkNetworkIsError() {
	        // Returns the flag from onUpdateNetWorkError.
	        return mIsNetworkError;
	    
	}
	}
}
