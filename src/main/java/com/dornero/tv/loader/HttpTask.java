/*
 * Runs one HTTP request as a thread-pool task and streams the response body to a callback in
 * chunks of at most 1024 bytes. The callback first gets onLoadStart. If the request fails it then
 * gets onHttpError; otherwise it gets onFileSize, any number of onDataReceive calls, and finally
 * onReceiveFinished, or onHttpError if reading fails. Each callback call is skipped when the
 * callback is null.
 */
package com.dornero.tv.loader;

import com.dornero.tv.threadpool.TaskBase;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP数据下载任务，读取的数据通过回调分块返回
 */
public class HttpTask extends TaskBase {
    public static final int REQUEST_BUFFER_SIZE = 1024;
    private static final String TAG = HttpTask.class.getSimpleName();
    private static final String LOAD_URL_ERROR = "\u8bf7\u6c42\u8d44\u6e90\u51fa\u9519";

    public interface LoaderTaskCallback {
        public void onFileSize(int total);
        public void onLoadStart();
        public void onDataReceive(byte[] data, int size);
        public void onHttpError(String errInfo);
        public void onReceiveFinished();
    }

    private LoaderTaskCallback mCallback = null;
    private HttpUtils.HttpRequestData mRequest = null;

    public HttpTask(HttpUtils.HttpRequestData request, LoaderTaskCallback callback) {
        mCallback = callback;
        mRequest = request;
    }

    @Override
    public void execute() {
        if (mCallback != null) {
            mCallback.onLoadStart();
        }
        HttpUtils.HttpResponseData responseData = HttpUtils.getHttpStream(mRequest);
        // A null response or stream counts as a failed request, and no size is reported in that
        // case.
        if (responseData == null || responseData.mInput == null) {
            Log.d(TAG,"loader mRequest url="+mRequest.mUrl);
            if (mCallback != null) {
                mCallback.onHttpError(LOAD_URL_ERROR);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onFileSize(responseData.mLength);
        }
        // One buffer is reused for every read, so a receiver must consume or copy the bytes before
        // it returns.
        byte[] buffer = new byte[REQUEST_BUFFER_SIZE];
        InputStream inputStream = responseData.mInput;
        int readSize = 0;
        try {
            while ((readSize = inputStream.read(buffer)) != -1) {
                if (mCallback != null) {
                    // readSize can be smaller than the buffer, and only the first readSize bytes
                    // are valid.
                    mCallback.onDataReceive(buffer, readSize);
                }
            }
            inputStream.close();
        } catch (IOException e) {
            // On a read failure the stream is closed and the error passed on, and
            // onReceiveFinished is not called.
            e.printStackTrace();
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (mCallback != null) {
                mCallback.onHttpError(e.toString());
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onReceiveFinished();
        }
    }
}
