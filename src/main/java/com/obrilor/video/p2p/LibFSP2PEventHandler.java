/*
 * Dispatches native P2P events on the looper it was built with, calling CallBackManager by message
 * type; unknown types are only logged.
 */
package com.obrilor.video.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LibFSP2PEventHandler extends Handler{
	
	private static final String TAG = "LibFSP2PEventHandler";
	
	private Context mContext;
	
	public LibFSP2PEventHandler(Context context, Looper looper) {
		
		super(looper);
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		

		CallBackManager cbm = CallBackManager.getIntance(mContext);

		// Payload layout depends on the type: arg1 carries an error code, a parameter id or a byte
		// length; arg2 a task count or parameter value; obj the hash, the key|value info string or
		// the task list.
		switch (msg.what) {

		case Constants.HELLO_RESP:
			LogUtil.e(TAG, "HELLO_RESP");
			cbm.helloCallback(msg.arg1);
			break;

		case Constants.ADD_TASK_RESP:
			LogUtil.e(TAG, "ADD_TASK_RESP, err=" + msg.arg1);
			cbm.addTaskCallback(msg.arg1, (String) msg.obj);
			break;

		case Constants.TASK_INFO_RESP:
			LogUtil.e(TAG, "TASK_INFO_RESP");
			cbm.getTaskInfoCallBack((String) msg.obj);
			break;
		case Constants.ENUM_TASK_RESP:
			LogUtil.e(TAG, "ENUM_TASK_RESP");
			cbm.getTaskEnumInfoCallBack(msg.arg1, msg.arg2, msg.obj);

			break;

		case Constants.NOTIFY_ERROR_RESP:
			LogUtil.e(TAG, "NOTIFY_ERROR_RESP");
			cbm.notifyErrorCallBack((String) msg.obj);
			break;
		case Constants.GET_GLOBAL_PARAM_RESP:
			LogUtil.e(TAG, "GET_GLOBAL_PARAM_RESP, value=" + msg.arg2);
			cbm.getGlobleParamCallback(msg.arg1, msg.arg2);
			break;
		
		default:
			LogUtil.e(TAG, "msg is not handled, type=" + msg.what);
			break;
		}

	}
}
