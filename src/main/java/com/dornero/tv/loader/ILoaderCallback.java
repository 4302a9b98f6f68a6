/*
 * Callbacks a loader makes during one download: start, total size, each data chunk, then
 * completion or an error.
 */
package com.dornero.tv.loader;

public interface ILoaderCallback {
    public void onLoaderStart();
    public void onLoaderFinished(byte[] data);
    public void onLoaderError(String errInfo);
    public void onDataReceive(byte[] data, int size);
    public void onLoaderSizeReturn(int total);
}
