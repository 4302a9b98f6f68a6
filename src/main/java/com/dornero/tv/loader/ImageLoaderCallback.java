/*
 * Handles one image download for ImageLoader. It ignores chunks and takes the whole body in
 * onLoaderFinished. A body shorter than the reported size, an undecodable body or a load error
 * each cost one of three retries through its Loader. On success it caches the bitmap, sets it on
 * waiting views whose tag still equals this URL, optionally saves the bytes to disk and removes
 * the URL from the waiting map. After the last failed attempt it only removes the map entry, so
 * the waiting views get no image.
 */
package com.dornero.tv.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dornero.tv.util.Log;

import java.util.List;

public class ImageLoaderCallback implements ILoaderCallback {
    private static final String TAG = "ImageLoaderCallback";

    private String mUrl;
    /**
     * The reported total. It stays 0 if no size arrives, and then the length check always passes.
     */
    private int mDataSize;
    private int mRetryTimes;
    private boolean mNeedLocal = false;

    private Loader mLoader;

    public ImageLoaderCallback(String url, boolean needLocal) {
        mUrl = url;
        mRetryTimes = 3;
        mNeedLocal = needLocal;
    }

    public void setLoader(Loader loader) {
        mLoader = loader;
    }

    @Override
    public void onLoaderStart() {

    }

    @Override
    public void onLoaderFinished(byte[] data) {
        // A short body uses the same retry budget as decode failures and network errors.
        if (data.length < mDataSize) {
            if (mRetryTimes > 0) {
                mRetryTimes--;
                mLoader.load(mUrl);
            }else {
                mLoader = null;
                ImageLoader.getInstance().removeLoadImage(mUrl);
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                if (mRetryTimes > 0) {
                    mRetryTimes--;
                    mLoader.load(mUrl);
                }else {
                    mLoader = null;
                    ImageLoader.getInstance().removeLoadImage(mUrl);
                }
            } else {
                // The bitmap goes into memory before the waiting list is read, an order that
                // loadImage relies on when it checks the cache under the map lock.
                ImageLoader.getInstance().putBitmapCache(mUrl, bitmap);
                Log.d(TAG, "Image Bitmap Put In Cache");
                List<ImageBase> list = ImageLoader.getInstance().getImageList(mUrl);
                if(list!=null && list.size()>0){
                    for(ImageBase ib: list){
                        if(ib!=null){
                            String url = (String) ib.getImageTag();
                            // Skips views that were tagged with another URL while they waited.
                            if(!TextUtils.isEmpty(url) && url.equals(mUrl)){
                                ib.setImage(bitmap);
                                Log.d(TAG, "ImageLoader onLoaderFinished");
                            }
                        }
                    }
                }
                if (mNeedLocal) {
                    ImageLoader.getInstance().saveImageDiskCache(mUrl, data);
                }

                //释放loader，移除等待列表
                mLoader = null;
                // Removing the entry lets a later request for this URL start a new download if the
                // bitmap has been evicted.
                ImageLoader.getInstance().removeLoadImage(mUrl);
            }
        }
    }

    @Override
    public void onLoaderError(String errInfo) {
        Log.d(TAG, "ImageLoader onLoaderError=" + errInfo);
        //重试
        if (mRetryTimes > 0) {
            mRetryTimes--;
            mLoader.load(mUrl);
        } else {
            ImageLoader.getInstance().removeLoadImage(mUrl);
            mLoader = null;
        }
    }

    @Override
    public void onDataReceive(byte[] data, int size) {
    }

    @Override
    public void onLoaderSizeReturn(int total) {
        mDataSize = total;
    }
}
