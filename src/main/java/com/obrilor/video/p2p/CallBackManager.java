/*
 * Routes replies from the native P2P layer, delivered by LibFSP2PEventHandler, either to the one
 * listener registered for each reply type or into shared state. Hello, add-task and
 * global-parameter replies go to their listener and are dropped when none is set; setting a
 * listener replaces the previous one. Enumeration replies update FSP2P's task count and list, then
 * raise the P2PUtils flag that the enumeration thread polls. Task-info and error replies fill
 * P2PUtils maps.
 */
package com.obrilor.video.p2p;

import android.content.Context;

import java.util.ArrayList;

public class CallBackManager {
	private static CallBackManager mInstance;
	private static String TAG = "CallBackManager";
	private Context mContext;
	
	private OnHelloCallbackListener mOnHelloCallbackListener;
	private OnAddTaskCallbackLinstener mOnAddTaskCallbackLinstener;
	private OnGetGlobleParamCallbackLinstener mOnGetGlobleParamCallbackLinstener;
	
	/**
	 * The first call creates the shared instance and fixes its context; later calls return that
	 * instance and ignore their argument.
	 */
	public static CallBackManager getIntance(Context context)
	{
		if(mInstance == null) {
			mInstance = new CallBackManager(context);
		}
	
		return mInstance;
	}
	
	private CallBackManager(Context context)
	{
		mContext = context;
	}
	
	public interface OnHelloCallbackListener
	{
		 int helloCallback(int err);
	}
	
	public void setOnHelloCallbackListener(OnHelloCallbackListener l)
	{
		mOnHelloCallbackListener = l;
	}
	
	public void helloCallback(int err) {
		if (mOnHelloCallbackListener!= null) {
			mOnHelloCallbackListener.helloCallback(err);
		}
	}
	
	
	public interface OnAddTaskCallbackLinstener
	{
		 int addTaskCallback(int err, String hashid);
	}
	
	public void setOnAddTaskCallbackLinstener(OnAddTaskCallbackLinstener l)
	{
		mOnAddTaskCallbackLinstener = l;
	}
	
	public void addTaskCallback(int err, String hashid) {
		if (mOnAddTaskCallbackLinstener!= null) {
			mOnAddTaskCallbackLinstener.addTaskCallback(err, hashid);
		}
	}
	
	public interface OnGetTaskEnumInfoCallbackLinstener
	{
		 int getTaskEnumInfo(ArrayList<P2PTaskEnumInfo> pTaskEnumInfo);
	}
	
	public void getTaskEnumInfoCallBack(int lenofbytes,int tasknum,Object enumInfos) {
		// The count is stored before the flag is raised below, so once the polling thread sees the
		// flag the count is already set. A null or non-list payload leaves the previous task list
		// in place but still raises the flag.
		FSP2P.getInstance(mContext).setEumTaskNum(tasknum);
		LogUtil.i(TAG,"getTaskEnumInfoCallBack="+tasknum);
		if (enumInfos!=null&&enumInfos instanceof ArrayList){
			ArrayList<P2PTaskEnumInfo> p2pTaskEnumInfos = (ArrayList<P2PTaskEnumInfo>) enumInfos;
			LogUtil.i(TAG,"getTaskEnumInfoCallBack");
			FSP2P.getInstance(mContext).setP2pTaskEnumInfos(p2pTaskEnumInfos);
		}
		P2PUtils.setEnumTaskBacked(true);
	}
	
	public void getTaskInfoCallBack(String taskinfo){
		// The reply is flat key|value pairs: "a|1|b|2" gives a=1 and b=2. With an odd count such
		// as "a|1|b" the loop stops at i=2 and the last key is skipped. A repeated key keeps its
		// later value.
		String[] strs = taskinfo.split("\\|");
		for (int i=0;i<strs.length-1;){
			String str_key = strs[i++];
			String str_value = strs[i++];
			P2PUtils.taskInfoMap.put(str_key, str_value);
			LogUtil.i(TAG,"getTaskInfoCallBack, "+str_key+":"+P2PUtils.taskInfoMap.get(str_key));
		}
	}
	
	public void notifyErrorCallBack(String errorinfo){
		String[] strs = errorinfo.split("\\|");
		for (int i=0;i<strs.length-1;){
			String str_key = strs[i++];
			String str_value = strs[i++];
			P2PUtils.errorInfoMap.put(str_key, str_value);
			LogUtil.i(TAG,"notifyErrorCallBack, "+str_key+":"+P2PUtils.errorInfoMap.get(str_key));
		}
	}

	
	public interface OnGetGlobleParamCallbackLinstener {
		public void getGlobleParamCallback(int param, int value);
	}
	
	public void setOnGetGlobleParamCallbackLinstener(OnGetGlobleParamCallbackLinstener l)
	{
		mOnGetGlobleParamCallbackLinstener = l;
	}
	
	public void getGlobleParamCallback(int param, int value) {
		if (mOnGetGlobleParamCallbackLinstener!= null) {
			mOnGetGlobleParamCallbackLinstener.getGlobleParamCallback(param, value);
		}
	}
}
