/*
 * Bound, sticky service that exposes P2P playback control over a binder and forwards each call to
 * the P2pHelper singleton. Each executeP2pPlay request is recorded in the "exception_data"
 * preferences file, and that record is cleared when its task is deleted or replaced. A message
 * posted 3000 ms after onCreate reads the file and, if a play is still recorded, reports this
 * through reportNetRequestToKernel and starts that play again. Play results come back through
 * mLoadP2PDataListener, which relays them to the single registered client callback, if any.
 */
package com.obrilor.p2p.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.P2PUtils;
import com.obrilor.video.p2p.client.P2pHelper;

public class MediaProxyService extends Service {
    private static final String TAG = "MediaProxyService";
    
    /**
     * The same binder instance goes to every client, so all bound clients share one callback slot
     * and one play record.
     */
    private final MediaProxyBinder mMediaProxyBinder = new MediaProxyBinder();
    
    /**
     * Single slot: a later registerCallback replaces the earlier client, and results go to
     * whichever client registered last.
     */
    private ILoadP2PCallBack mILoadP2PCallBack = null;
    
    /**
     * Stays null until resetKillServiceData runs about 3 s after onCreate; until then saving and
     * deleting the play record are skipped.
     */
    private SharedPreferences mExceptionServiceSPF = null;
    
    private static final String RECORD_EXCEPTION_DATA = "exception_data";
    
    private static final String LAST_BROKEN_PLAY_URL = "broken_bestv_url";
    
    private static final String LAST_BROKEN_NEXT_URL = "broken_next_url";
    
    private static final String LAST_BROKEN_CDNTOKEN = "CDNToken";
    
    private static final String LAST_BROKEN_ISLIVE_STATE = "is_live_state";
    
    private static final String LAST_BROKEN_ISAD_STATE = "is_ad_state";
    
    /**
     *   wait for p2p init before restoring the last broken play
     */
    private static final int WAIT_P2P_INIT = 3000;
    
    /**
     * Message code only; it equals the delay value, but the two are used independently.
     */
    private static final int MSG_WAIT_P2P_INIT = 3000;
    
    /**
     * Created without a Looper argument on the thread that builds the service, so handleMessage
     * and resetKillServiceData run on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_WAIT_P2P_INIT:
                resetKillServiceData();
                break;
            }
            super.handleMessage(msg);
        };
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return mMediaProxyBinder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "***********onCreate()*************");
        P2pHelper.getInstance(getApplicationContext()).startMP();
        // Gives startMP time before the saved play, if any, is restored; the same message also
        // opens mExceptionServiceSPF.
        mHandler.sendEmptyMessageDelayed(MSG_WAIT_P2P_INIT, WAIT_P2P_INIT);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "***********onStartCommand()**********************");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so the restore path.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "***********onDestroy()***************");
    }
    
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        LogUtil.i(TAG, "***********bindService()**************");
        // Ignores the caller's flags and always binds with BIND_AUTO_CREATE.
        return super.bindService(service, conn, Service.BIND_AUTO_CREATE);
    }
    
    @Override
    public void unbindService(ServiceConnection conn) {
        LogUtil.i(TAG, "***********unbindService()**************");
        super.unbindService(conn);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "***********onUnbind()**********");
        return super.onUnbind(intent);
    }
    
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtil.i(TAG, "***********onRebind()**********************");
    }
    
    private class MediaProxyBinder extends IMediaProxyService.Stub {

        @Override
        public void executeP2pPlay(String bestvUrl, String nextBestvUrl, boolean isLive, Bundle bundle, boolean isAD) throws RemoteException {
            LogUtil.i(TAG, "***********executeP2pPlay()*************bestvUrl=" + bestvUrl);
            // Passing null drops any saved record and its kernel task, whatever its hash, before
            // the new play is saved and started.
            deleteCurrentLoadData(null);
            svaeCurrentLoadData(bestvUrl, nextBestvUrl, isLive, bundle, isAD);
            // The record saved above stays until this task is deleted or replaced, so a kill in
            // between lets onCreate restore it.
            P2pHelper.getInstance(getApplicationContext()).executeP2pPlay(bestvUrl, nextBestvUrl, isLive, bundle, isAD, mLoadP2PDataListener);
        }

        @Override
        public void startP2P(boolean flag) throws RemoteException {
            LogUtil.i(TAG, "***********startP2P()*************flag=" + flag);
                P2pHelper.getInstance(getApplicationContext()).startMP();
        }

        @Override
        public void deleteTask(String hashId) throws RemoteException {
            LogUtil.i(TAG, "***********deleteTask()**********************");
            P2pHelper.getInstance(getApplicationContext()).deleteTask(hashId);
            // If the hash matches the saved play, deleteCurrentLoadData removes the record and
            // calls deleteTask for that hash a second time.
            deleteCurrentLoadData(hashId);
        }

        @Override
        public void registerCallback(ILoadP2PCallBack loadP2PCallBack) throws RemoteException {
            LogUtil.i(TAG, "***********registerCallback()***********loadP2PCallBack=" + loadP2PCallBack);
            // A null argument leaves the current callback in place.
            if(loadP2PCallBack != null){
                mILoadP2PCallBack = loadP2PCallBack;
            }
        }

        @Override
        public void unregisterCallback(ILoadP2PCallBack loadP2PCallBack) throws RemoteException {
            LogUtil.i(TAG, "***********unregisterCallback()***********loadP2PCallBack=" + loadP2PCallBack);
            // Clears the slot whatever callback is passed, even one that was never registered.
            mILoadP2PCallBack = null;
        }

        @Override
        public String getHashId(String bestvUrl) throws RemoteException {
            LogUtil.i(TAG, "*******getHashId()***********bestvUrl=" + bestvUrl);
            return P2PUtils.getHashId(bestvUrl);
        }

        @Override
        public void reportNetRequestToKernel(String content) throws RemoteException {
            LogUtil.i(TAG, "***********reportNetRequestToKernel()*************content=" + content);
            P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel(content);
        }

        @Override
        public String getTaskInfo(String hash, String infoType) throws RemoteException {
            return  P2pHelper.getInstance(getApplicationContext()).getTaskInfo(hash, infoType);
        }

        @Override
        public void seekToPostion(long position) throws RemoteException {
            // Only logs the requested position.
            LogUtil.i(TAG, "***********reportNetRequestToKernel()*****position=" + position);
        }

        @Override
        public void testDump() throws RemoteException {
            P2pHelper.getInstance(getApplicationContext()).testDump();
        }
    }
    
    private final LoadP2PDataListener mLoadP2PDataListener = new LoadP2PDataListener() {

        @Override
        public void LoadP2PDataSuccess(String privateFspUrl, String hashId, String loacalPlayUrl) {
            LogUtil.i("", "**********loadP2PDataSuccess() privateFspUrl=" + privateFspUrl);
            LogUtil.i("", "**********loadP2PDataSuccess() loacalPlayUrl=" + loacalPlayUrl);
            LogUtil.i("", "**********loadP2PDataSuccess() mILoadP2PCallBack=" + mILoadP2PCallBack);
            // Read once: a client may unregister on a binder thread meanwhile.
            ILoadP2PCallBack callBack = mILoadP2PCallBack;
            // A RemoteException, for example when the client process has died, is printed and that
            // result is dropped without retry.
            try {
                if(callBack != null){
                    callBack.loadP2PDataSuccess(privateFspUrl, hashId, loacalPlayUrl);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void LoadP2PDataFail(String failreason, String orgPlayUrl) {
            LogUtil.i("", "**********LoadP2PDataFail() failreason=" + failreason);
            LogUtil.i("", "**********LoadP2PDataFail() mILoadP2PCallBack=" + mILoadP2PCallBack);
            ILoadP2PCallBack callBack = mILoadP2PCallBack;
            try {
                if(callBack != null){
                    callBack.loadP2PDataFail(failreason, orgPlayUrl);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
    };
    
    //check force killed in there: restart the last broken play if one was saved
    private void resetKillServiceData(){
        // The file is opened here, on the delayed message, and kept for the save and delete paths.
        mExceptionServiceSPF = getSharedPreferences(RECORD_EXCEPTION_DATA, Context.MODE_PRIVATE);
        LogUtil.i(TAG, "******resetKillServiceData()****mExceptionServiceSPF=" + mExceptionServiceSPF);
        // contains() separates no record from a stored one; the empty-string defaults below apply
        // only to keys missing from the record.
        if(mExceptionServiceSPF != null && mExceptionServiceSPF.contains(LAST_BROKEN_PLAY_URL)){
            String lastBrokenPlayUrl = mExceptionServiceSPF.getString(LAST_BROKEN_PLAY_URL, "");
            String lastBrokenNextUrl = mExceptionServiceSPF.getString(LAST_BROKEN_NEXT_URL, "");
            boolean isLive = mExceptionServiceSPF.getBoolean(LAST_BROKEN_ISLIVE_STATE, false);
            String cdnToken = mExceptionServiceSPF.getString(LAST_BROKEN_CDNTOKEN, "");
            boolean isAD = mExceptionServiceSPF.getBoolean(LAST_BROKEN_ISAD_STATE, false);
            
            LogUtil.i(TAG, "*******resetKillServiceData()****lastBrokenPlayUrl=" + lastBrokenPlayUrl);

            // An empty saved URL means nothing to restore, so there is no report and no replay.
            if(!TextUtils.isEmpty(lastBrokenPlayUrl)){
                P2pHelper.getInstance(getApplicationContext()).reportNetRequestToKernel("find proxy server is killed exception");
            	// Only the token is rebuilt, since nothing else from the original request bundle
            	// was saved; its key matches LAST_BROKEN_CDNTOKEN's value.
            	Bundle bundle = new Bundle();
            	bundle.putString("CDNToken", cdnToken);
                // The replay bypasses the binder path, so its record is kept and a second kill
                // before deletion restores it again.
                P2pHelper.getInstance(getApplicationContext()).executeP2pPlay(lastBrokenPlayUrl, lastBrokenNextUrl, isLive, bundle, isAD, mLoadP2PDataListener);
            }
        }
    }
    
    //Normal save data
    private void svaeCurrentLoadData(String bestvUrl, String nextBestvUrl, boolean isLive, Bundle bundle, boolean isAD){
        // Skipped while mExceptionServiceSPF is still null, so a play requested in the first 3 s
        // after onCreate is not recorded.
        if(mExceptionServiceSPF != null){
            LogUtil.i(TAG, "***********svaeCurrentLoadData()************");
            SharedPreferences.Editor editor = mExceptionServiceSPF.edit();
            editor.putString(LAST_BROKEN_PLAY_URL, bestvUrl);
            editor.putString(LAST_BROKEN_NEXT_URL, nextBestvUrl);
            // Only the token that P2PUtils.getToken takes from the bundle is kept.
            editor.putString(LAST_BROKEN_CDNTOKEN, P2PUtils.getToken(bundle));
            editor.putBoolean(LAST_BROKEN_ISLIVE_STATE, isLive);
            editor.putBoolean(LAST_BROKEN_ISAD_STATE, isAD);
            // commit() writes synchronously, so the record is stored before P2pHelper starts the
            // play.
            editor.commit();
        }
    }
    
    //Normal delete data
    private void deleteCurrentLoadData(String hash){
        if(mExceptionServiceSPF != null && mExceptionServiceSPF.contains(LAST_BROKEN_PLAY_URL)){
            LogUtil.i(TAG, "***********deleteCurrentLoadData()*********");
            String url = mExceptionServiceSPF.getString(LAST_BROKEN_PLAY_URL, "");
            // The saved URL is reduced to a hash by the same P2PUtils.getHashId that the binder's
            // getHashId uses.
            String hashID = P2PUtils.getHashId(url);
            // Null matches any record; otherwise case is ignored, so a saved hash "AB12" is
            // removed by deleteTask("ab12") but not by "CD34".
            if(hash == null || hash.equalsIgnoreCase(hashID)){ //only same need delete
                P2pHelper.getInstance(getApplicationContext()).deleteTask(hashID);
                SharedPreferences.Editor editor = mExceptionServiceSPF.edit();
                // clear() empties the whole file, not just the URL key, so all five fields go
                // together.
                editor.clear();
                editor.commit();
            }
        }
    }
}
