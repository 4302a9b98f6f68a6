/*
 * Sends report requests and ignores their responses. postReport sends a GET to a caller-built URL
 * through one shared Loader, and the callbacks only log success or the error text, so this class
 * never retries a failed report.
 */
package com.dornero.tv.report;

import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;

public class ReportLoader implements ILoaderCallback {

    private static final String TAG = ReportLoader.class.getSimpleName();
    private Loader mLoader = new Loader(this);

    /**
     * The whole report travels in the URL, since this Loader never has params set.
     */
    public void postReport(String url) {
        Log.d(TAG, "into postReport " + url);
        mLoader.setMethod(HttpUtils.METHOD_GET);
        mLoader.load(url);
    }

    @Override
    public void onLoaderStart() {
    }

    @Override
    public void onLoaderSizeReturn(int length) {
    }

    @Override
    public void onDataReceive(byte[] data, int length) {
    }

    @Override
    public void onLoaderFinished(byte[] data) {
        Log.d(TAG, "into postReport report Success");
    }

    @Override
    public void onLoaderError(String errorContent) {
        Log.d(TAG, "into postReport report Error=" + errorContent);
    }

}
