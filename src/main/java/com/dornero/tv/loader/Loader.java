/*
 * Sends HTTP requests as HttpTask jobs through the TaskManager singleton and relays each task
 * callback to an ILoaderCallback, optionally gathering the whole body in memory. A caller sets
 * headers, params and method on the one request object, then calls load; the task then reports
 * start, size, chunks and then finish or error back here. The same request object is passed to
 * every new HttpTask, and setCallback calls resetRequestData on it.
 */
package com.dornero.tv.loader;

import com.dornero.tv.threadpool.TaskManager;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class Loader  implements HttpTask.LoaderTaskCallback{

	private HttpTask mTask;
	private ByteArrayOutputStream mByteStream=null;
	private HttpUtils.HttpRequestData mRequest=null;
	private ILoaderCallback mCallback;
	/**
	 * With bOnlyCall true no buffer is made, so chunks go only to the callback and
	 * onLoaderFinished receives null.
	 */
	public Loader(ILoaderCallback callback,boolean bOnlyCall) {
		if(!bOnlyCall)
			mByteStream=new ByteArrayOutputStream();
		mRequest =new HttpUtils.HttpRequestData();
		mCallback=callback;
	}
	public Loader(ILoaderCallback callback) {
		this(callback,false);
	}


	public void resetData() {
		if(mByteStream!=null)
			mByteStream.reset();
	}
	public void setHeaders(Map<String,String> headers)
	{
		mRequest.mHeaders=headers;
	}
	public void setParams(Map<String,String> params)
	{
		mRequest.mPostParams=params;
	}
	public void setMethod(int methd)
	{
		mRequest.mMethod=methd;
	}
	public void setCallback(ILoaderCallback callback)
	{
		resetData();
		mCallback=callback;
		mRequest.resetRequestData();
	}
	public void load(String url)
	{
		if(url==null || url.isEmpty())
			return;
		// Clearing the buffer first keeps bytes from an earlier load out of this load's result.
		resetData();
		mRequest.mUrl=url;
		mTask=new HttpTask(mRequest,this);
		TaskManager.getInstance().sendTask(mTask);
	}
	@Override
	public void onDataReceive(byte[] data, int length) {
		if(mByteStream!=null)
			mByteStream.write(data,0,length);
		if(mCallback!=null)
			mCallback.onDataReceive(data, length);
	}

	@Override
	public void onReceiveFinished() {
		Log.i("yanbo", "onReceiveFinished");
		// The callback gets a copy of all gathered bytes; closing a ByteArrayOutputStream has no
		// effect, so a later reset and reuse still work.
		if(mByteStream!=null) {
			mCallback.onLoaderFinished(mByteStream.toByteArray());
			try {
				mByteStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			mCallback.onLoaderFinished(null);
		}
	}

	@Override
	public void onFileSize(int size) {
		if(mCallback!=null)
			mCallback.onLoaderSizeReturn(size);
	}

	@Override
	public void onHttpError(String errInfo) {
		if(mByteStream!=null)
			mByteStream.reset();
		if(mCallback!=null)
			mCallback.onLoaderError(errInfo);
	}

	@Override
	public void onLoadStart() {
		if(mCallback!=null)
			mCallback.onLoaderStart();
	}

}
