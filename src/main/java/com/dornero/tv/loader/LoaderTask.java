/*
 * Downloads one HTTP response on an AsyncTask and streams it to a LoaderTaskCallback. onPreExecute
 * reports start on the UI thread, and doInBackground fetches the stream through HttpUtils, then
 * reports its length and each chunk from the worker thread. onPostExecute reports finish on the UI
 * thread only when the background read returned true, while errors reach onHttpError from the
 * worker thread.
 */
package com.dornero.tv.loader;

import android.os.AsyncTask;

import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;

import java.io.IOException;

public class LoaderTask  extends AsyncTask<Void,Void,Boolean> {
	private HttpUtils.HttpRequestData mRequest=null;
	private final static String TAG="LoaderTask";
    public static final int REQUEST_TIMEOUT = 50000;
   
    public final static int REQUEST_BUFFER_SIZE=1024;
    private LoaderTaskCallback mCallback=null;
    private static final String LOAD_URL_ERROR="请求资源出错";
     
    public interface LoaderTaskCallback{
		void onDataReceive(byte[] data, int length);
		void onReceiveFinished();
		void onFileSize(int fileSize);
		void onHttpError(String errInfo);
		void onLoadStart();
    }
    public LoaderTask(HttpUtils.HttpRequestData request,LoaderTaskCallback callback)
    {
    	mCallback=callback;
    	mRequest=request;
    }

    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mCallback!=null)
		{
			mCallback.onLoadStart();
		}
	}
 
	@Override
	protected Boolean doInBackground(Void... params) {
		// A null response, or one without a stream, takes the else branch: onHttpError gets
		// LOAD_URL_ERROR and the result is false, so no finish call follows.
		HttpUtils.HttpResponseData response=HttpUtils.getHttpStream(mRequest);
		boolean ret=true;
		if(response!=null && response.mInput!=null)
		{
			if(mCallback!=null)
			{
				mCallback.onFileSize(response.mLength);
			}
			int nRead;
			// One buffer is reused for every read, so a callback must copy the bytes before it
			// returns; each read gives at most 1024 bytes, so a 2500-byte body may arrive as 1024,
			// 1024 and 452.
			byte[] buffer = new byte[REQUEST_BUFFER_SIZE];
			try {
				while(true)
				{
					if((nRead=response.mInput.read(buffer))==-1)
					{
						break;
					}
					if(mCallback!=null)
					{
						
						mCallback.onDataReceive(buffer,nRead);
					}
				}
				response.mInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					response.mInput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if(mCallback!=null)
				{
					ret=false;
					mCallback.onHttpError(e.toString());
				}
			}
		}
		else{
			if(mCallback!=null)
			{
				mCallback.onHttpError(LOAD_URL_ERROR);
			}
			ret=false;
		}
		
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean param) {
		Log.d("hl","loaderTask onPostExecute");
		super.onPostExecute(param);
		// A failed read has already reported onHttpError, so skipping onReceiveFinished here
		// leaves the caller with one outcome.
		if(param && mCallback!=null)
		{
			mCallback.onReceiveFinished();
		}
	}

	@Override
	protected void onCancelled() {
		Log.d("hl","loaderTask onPostExecute");
		super.onCancelled();
	}
}
