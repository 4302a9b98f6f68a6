// Stand-in for the interactive-VOD (bsd://) player, which cannot be had. It takes the calls of an
// IMediaPlayerAdapter, and since this host has no decoder for bsd:// streams, a play or preload
// reports MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_UNSUPPORTED to the listener on the main thread.
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

public class BSDPlayerAdapter implements IMediaPlayerAdapter {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnEventListenerMP mListener;
    private int mBookMark;

    public BSDPlayerAdapter() {
    }

    private void unsupported() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(BSDPlayerAdapter.this, MediaPlayer.MEDIA_ERROR_UNKNOWN,
                            MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
                }
            }
        });
    }

    public void setSurfaceViewMP(SurfaceView sv) {
    }

    public void setSurfaceHolderMP(SurfaceHolder holder) {
    }

    public void setDisplayRectMP(Rect rect) {
    }

    public void setOnEventListenerMP(OnEventListenerMP listener) {
        mListener = listener;
    }

    public void setPlayUrlMP(String url, HashMap<String, String> headers, boolean isLiveStream, boolean forceCached) {
    }

    public void setContext(Context context) {
    }

    public void setBookMark(int bookMark) {
        mBookMark = bookMark;
    }

    public void startMP() {
        unsupported();
    }

    public void playMP() {
        unsupported();
    }

    public void pauseMP() {
    }

    public void unpauseMP() {
    }

    public void seekToMP(int time) {
        mBookMark = time;
    }

    public void stopMP() {
    }

    public void releaseMP() {
        mListener = null;
    }

    public void resetMP() {
    }

    public void cacheMP() {
    }

    public boolean isPlayingMP() {
        return false;
    }

    public int getTotalTimeMS() {
        return 0;
    }

    public int getCurrentTimeMS() {
        return mBookMark;
    }

    public int getBufferPercent() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getDownloadSpeed() {
        return 0;
    }

    public void preLoadMP() {
        unsupported();
    }
}
