/*
 * Singleton whose init registers it with CallBackManager as the add-task and global-parameter
 * listener. It keeps the local web server port from the GET_HTTP_PORT reply. On each add-task
 * reply it finds the cached task by hash in FSP2P and tells it of success with a local play URL,
 * or of failure with a short reason.
 */
package com.obrilor.video.p2p;

import android.content.Context;

public class NativeCallback {
	
	private static final String TAG = "FSNativeCallback";
	private Context mContext = null;
	/**
	 * Stays 0 until the port reply arrives; getPlayUrl uses whatever value is current.
	 */
	private int mWebserverPort = 0;
	private static NativeCallback mInstance;
	
	public static NativeCallback getIntance(Context context) {
		if( mInstance == null ) {
			mInstance = new NativeCallback( context );
		}
		
		return mInstance;
	}
	

	private NativeCallback(Context context){
		mContext = context;
	}

	
	public void init() {

		CallBackManager cbm = CallBackManager.getIntance(mContext);
		cbm.setOnAddTaskCallbackLinstener(new AddTaskCallbak());
		cbm.setOnGetGlobleParamCallbackLinstener(new GetGlobalParamCallbak());
	}

	
	void manageP2pTask( Task task, int errcode ) {			
		// SUCCESS and EXIST both count as success; code 5 gives "Url Error", 12 gives "MP
		// Disabled", and anything else gives "unknow error".
		if(is_add_task_sucess(errcode)) {   
			//notify play
		    task.notifySuccess(getPlayUrl( task ));
		}
		else {  
			String errstr = "unknow error";
			
			if(Constants.ADD_TASK_URL_ERROR == errcode) {
	    		errstr = "Url Error";
	    	}
			else if(Constants.ADD_TASK_MP_DISABLED== errcode) {
				errstr = "MP Disabled";
				
			}

			task.notifyFail(errstr);
		}
		
	}
	
	private boolean is_add_task_sucess(int err)
    {
    	return (err == Constants.ADD_TASK_SUCCESS 
    		||  Constants.ADD_TASK_EXIST == err);
    }
	
	
	private String getPlayUrl(Task task) {
		
		// 拼接http播放地址
		String url = "http://127.0.0.1:" + mWebserverPort;

		if (task.getTaskType() == Task.TaskType.TASK_MP4) {
			url += "/MP4/0.mp4?hash=" + task.getHashid();
		} else {

			url += "/livestream/0.m3u8?hash=" + task.getHashid();
		}

		LogUtil.i(TAG, "getPlayUrl=" + url);
		return url;
	}
	
	
	
	
   class AddTaskCallbak implements CallBackManager.OnAddTaskCallbackLinstener
   {
	    public int addTaskCallback(int err, String hashid) {
	    	
			LogUtil.i(TAG, "AddTaskCallbak, err=" + err + " hash=" + hashid);
			
			FSP2P mediaproxy = FSP2P.getInstance(mContext);
			Task task = mediaproxy.getCacheTask(hashid);
			// Replies for hashes no longer cached, such as evicted or deleted tasks, are only
			// logged.
			if(task != null) {
				manageP2pTask( task, err);
			}
			else {
				LogUtil.i(TAG, "AddLiveTaskCallbak error, task not exist. " + hashid);
			}
					
			return 0;
		}
   }
   
   class GetGlobalParamCallbak implements CallBackManager.OnGetGlobleParamCallbackLinstener
   {

		@Override
		public void getGlobleParamCallback(int param, int value) {
			LogUtil.i(TAG, "getGlobleParamCallback, param=" + param + " , value=" + value);
			if (param == Constants.GET_HTTP_PORT)
			{
				mWebserverPort = value;
				
				LogUtil.i(TAG, "init WebserverPort=" + mWebserverPort);
			}
		}
	   
   }
}
