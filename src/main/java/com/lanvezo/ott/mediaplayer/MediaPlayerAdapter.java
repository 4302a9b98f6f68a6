/*
 * Wraps Android's MediaPlayer as a subclass that registers itself as every one of its own
 * listeners, records buffering, seek and pause timings, and forwards each event to one
 * OnEventListenerMP. setPlayUrlMP decides where the player reads from, based on the proxy type:
 * straight from the url, through a P2P service whose asynchronous callback supplies a local play
 * url, or through a shared local media proxy for m3u8 urls. Two status fields, guarded by
 * mStatusLock, hold the state between calls. LoadP2pData parks playMP or preLoadMP until the P2P
 * callback arrives, and PreloadStatus lets a preload prepare with no display and start once playMP
 * runs. The usual order is setPlayUrlMP, then surface and bookmark setters, then preLoadMP and/or
 * playMP, and finally stopMP and releaseMP, which report statistics and tear the proxy down.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanvezo.ott.mediaproxy.MediaProxyService;
import com.obrilor.p2p.service.ILoadP2PCallBack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerAdapter extends MediaPlayer implements IMediaPlayerAdapter, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaProxyServiceStub.MediaProxyServiceListener {
    private static final String TAG = "MediaPlayerAdapter";
    /**
     * Static, so every adapter shares one local media proxy. It is created lazily by
     * createMediaProxyService, which the constructor calls only for proxy type 2.
     */
    private static MediaProxyService mMediaProxyService = null;

    private OnEventListenerMP mOnEventListenerMP = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Rect mRect = null;
    /**
     * The url as given by the caller. mProxyUrl is the one actually handed to setDataSource; it
     * equals mUrl whenever no proxy is in use or a proxy step fails.
     */
    private String mUrl = null;
    private String mProxyUrl = null;
    private HashMap<String, String> mHeaders = null;
    private boolean mIsLive = false;
    private boolean mIsAd = false;
    private Context mContext = null;
    private int mBookMarkMS = 0;
    private int mDownloadSpeed = 0;
    private int mPlayRate = 0;
    /**
     * Counter that throttles getTaskInfo; it runs from 0 to 10 and wraps back to 0.
     */
    private int mTaskInfoCalls = 0;
    /**
     * Set by seekToMP and cleared in onSeekComplete, so that a buffering start caused by a seek is
     * not counted as a loading stall.
     */
    private boolean mbSeeking = false;
    private BesTVMediaPlayerReport mReport = null;
    /**
     * Set once a proxy registration has actually run. While it stays false, onServiceConnected
     * runs registerProxy again after the P2P service binds.
     */
    private boolean mFirstConnected = false;
    private MediaPlayerAdapter.PreloadStatus mPreloadStatus;
    private MediaPlayerAdapter.LoadP2pData mP2PStatus;
    /** Guards both status fields; they are reassigned, so they can't be locked themselves. */
    private final Object mStatusLock = new Object();
    private int mProxyType;
    private int mCachePercent;
    /**
     * Task or client id returned by the P2P service or the media proxy. It is null when no proxy
     * task is live, and every proxy query and teardown checks it first.
     */
    private String mCurrentProxyId;
    private MediaProxyServiceStub mServiceStub;
    private ILoadP2PCallBack mILoadP2PCallBack;

    /**
     * proxyService must not be null, because setListener is called on it unconditionally at the
     * end, even though the other methods check mServiceStub for null.
     */
    public MediaPlayerAdapter(Context context, int nProxyType, MediaProxyServiceStub proxyService) {
        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.None;
        this.mP2PStatus = MediaPlayerAdapter.LoadP2pData.None;
        this.mProxyType = 1;
        this.mCachePercent = 0;
        this.mCurrentProxyId = null;
        // The callback may be called on a binder thread rather than the thread that called playMP,
        // which is why every status check below takes mStatusLock.
        this.mILoadP2PCallBack = new ILoadP2PCallBack.Stub() {
            public void loadP2PDataSuccess(String privateFspUrl, String hashId, String loacalPlayUrl) throws RemoteException {
                utils.LOGD(TAG, "mILoadP2PCallBack LoadP2PDataSuccess privateFspUrl="
                        + privateFspUrl + " \n hashId=" + hashId + " \n loacalPlayUrl=" + loacalPlayUrl);
                // The local url replaces mProxyUrl before any pending action runs, so toPlay and
                // toPreload feed it to setDataSource.
                MediaPlayerAdapter.this.mProxyUrl = loacalPlayUrl;
                // A bookmark is passed to the service too, so the P2P download can begin at the
                // resume position instead of the start.
                if (MediaPlayerAdapter.this.mBookMarkMS > 0 && null != MediaPlayerAdapter.this.mServiceStub) {
                    MediaPlayerAdapter.this.mServiceStub.seekToPostion(MediaPlayerAdapter.this.mBookMarkMS);
                }

                synchronized(MediaPlayerAdapter.this.mStatusLock) {
                    // No play or preload was requested yet. The state only becomes loaded; playMP
                    // or preLoadMP then starts.
                    if (MediaPlayerAdapter.this.mP2PStatus == MediaPlayerAdapter.LoadP2pData.P2PLoading) {
                        MediaPlayerAdapter.this.mP2PStatus = MediaPlayerAdapter.LoadP2pData.P2PLoaded;
                    } else if (MediaPlayerAdapter.this.mP2PStatus == MediaPlayerAdapter.LoadP2pData.P2PToPreload) {
                        // A parked preload starts now, and the state moves on to loaded, so that a
                        // later playMP calls toPlay directly.
                        MediaPlayerAdapter.this.toPreload();
                        MediaPlayerAdapter.this.mP2PStatus = MediaPlayerAdapter.LoadP2pData.P2PLoaded;
                    } else if (MediaPlayerAdapter.this.mP2PStatus == MediaPlayerAdapter.LoadP2pData.P2PToPlay) {
                        // A parked play starts at once with the local url.
                        MediaPlayerAdapter.this.toPlay();
                    }

                }
            }

            public void loadP2PDataFail(String failDetail, String originPlayUrl) throws RemoteException {
                utils.LOGD(TAG, "mILoadP2PCallBack loadP2PDataFail failDetail=" + failDetail + ", playUrl=" + originPlayUrl);
                // On failure the service hands back a url to play directly, and playback falls
                // back to it.
                MediaPlayerAdapter.this.mProxyUrl = originPlayUrl;
                synchronized(MediaPlayerAdapter.this.mStatusLock) {
                    // stopProxy runs while mProxyType is still 1, so it unregisters this callback
                    // and deletes the service task. Setting type 0 afterwards makes later play and
                    // preload calls skip P2P gating.
                    MediaPlayerAdapter.this.stopProxy();
                    MediaPlayerAdapter.this.mProxyType = 0;
                    if (MediaPlayerAdapter.this.mP2PStatus == MediaPlayerAdapter.LoadP2pData.P2PLoading) {
                        MediaPlayerAdapter.this.mP2PStatus = MediaPlayerAdapter.LoadP2pData.P2PLoaded;
                    } else if (MediaPlayerAdapter.this.mP2PStatus == MediaPlayerAdapter.LoadP2pData.P2PToPreload) {
                        MediaPlayerAdapter.this.toPreload();
                        MediaPlayerAdapter.this.mP2PStatus = MediaPlayerAdapter.LoadP2pData.P2PLoaded;
                    } else if (MediaPlayerAdapter.this.mP2PStatus == MediaPlayerAdapter.LoadP2pData.P2PToPlay) {
                        MediaPlayerAdapter.this.toPlay();
                    }
                }

                utils.LOGD(TAG, "LoadP2PDataFail ------------");
            }
        };
        utils.LOGD(TAG, "call MediaPlayerAdapter");
        this.mContext = context;
        this.mProxyType = nProxyType;
        this.mServiceStub = proxyService;
        // Type 2 needs the shared local media proxy to exist before registerProxy uses it.
        if (this.mProxyType == 2) {
            createMediaProxyService();
        }

        this.mReport = new BesTVMediaPlayerReport();
        this.setOnBufferingUpdateListener(this);
        this.setOnCompletionListener(this);
        this.setOnPreparedListener(this);
        this.setOnErrorListener(this);
        this.setOnInfoListener(this);
        this.setOnSeekCompleteListener(this);
        this.setOnVideoSizeChangedListener(this);
        // The adapter is also the stub's listener; that link is how onServiceConnected reaches it.
        this.mServiceStub.setListener(this);
    }

    static MediaProxyService createMediaProxyService() {
        if (mMediaProxyService == null) {
            mMediaProxyService = new MediaProxyService();
        }

        return mMediaProxyService;
    }

    public void setProxyType(int nType) {
        utils.LOGD(TAG, "setProxyType(" + nType + ")");
        // Only affects urls registered afterwards, because registerProxy reads the type inside
        // setPlayUrlMP.
        this.mProxyType = nType;
    }

    /**
     * Exceptions do not propagate despite the throws clause: any Throwable goes to
     * handleThrowable, which reports errors and resets the player.
     */
    private void setDataSourceMP(String url, Map<String, String> headers, boolean bKeepLastFrame) throws IOException {
        utils.LOGD(TAG, "enter setMPDataSource(" + url + ", " + headers + ") mContext = " + this.mContext);
        this.mUrl = url;
        try {
            if (headers != null && !headers.isEmpty()) {
                // Headers can only be passed through the Context overload. Without a context, a
                // non-empty header map is dropped and the url is set on its own.
                if (this.mContext == null) {
                    utils.LOGD(TAG, "setMPDataSource. this.mContext == null");
                    super.setDataSource(url);
                } else {
                    Uri uri = Uri.parse(this.mUrl);
                    super.setDataSource(this.mContext, uri, headers);
                }
            } else {
                utils.LOGD(TAG, "super.setDataSource");
                super.setDataSource(url);
            }
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave setMPDataSource.");
    }

    /**
     * Buffering start and end are paired through mReport.mDBuffering: start stamps the time only
     * if no stamp is pending, and end adds the elapsed time and clears the stamp. For example, a
     * start at 20000 ms and an end at 21200 ms add 1200 to loadingTime and report "1200|1|".
     */
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean ret = false;
        Log.d("tracer", "mediaplayer=" + what + ";extra=" + extra);
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            this.reportNetRequestToKernel("tplay", "MEDIA_INFO_BUFFERING_START");
            if (this.mReport.mDBuffering == 0L) {
                // firstLoadintTime is 0 before onPrepared and 1000 when the first load was not
                // timed or took under a second. A buffering start counts as a stall only once the
                // first load has a measured value above those, and only while no seek is in
                // progress.
                if (this.mReport.mLogReport.firstLoadintTime != 0 && this.mReport.mLogReport.firstLoadintTime != 1000 && !this.mbSeeking) {
                    ++this.mReport.mLogReport.loadingCount;
                }

                this.mReport.mDBuffering = SystemClock.elapsedRealtime();
            }
        }

        if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            utils.LOGD(TAG, "mReport.mDBuffering=" + this.mReport.mDBuffering);
            this.reportNetRequestToKernel("tplay", "MEDIA_INFO_BUFFERING_END");
            if (this.mReport.mDBuffering != 0L) {
                int loadingTime = (int) (SystemClock.elapsedRealtime() - this.mReport.mDBuffering);
                this.mReport.mLogReport.loadingTime += loadingTime;
                this.mReport.mDBuffering = 0L;
                utils.LOGD(TAG, "mReport.mLogReport.firstLoadintTime=" + this.mReport.mLogReport.firstLoadintTime);
                // The same rule decides the tag: with a real first-load time, the interval is
                // reported as a stall; otherwise it counts as part of the first buffer.
                if (this.mReport.mLogReport.firstLoadintTime != 0 && this.mReport.mLogReport.firstLoadintTime != 1000) {
                    this.reportNetRequestToKernel("stuck", loadingTime + "|1|");
                } else {
                    this.reportNetRequestToKernel("fbuffer", loadingTime + "|1|");
                }
            }
        }

        if (null != this.mOnEventListenerMP) {
            ret = this.mOnEventListenerMP.onInfo(this, what, extra);
        }

        return ret;
    }

    /**
     * The player is reset only when a listener is present, before the listener is told. The buffer
     * percent is always zeroed, so getBufferPercent reads 0 until the next statistics poll.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean ret = false;
        if (null != this.mOnEventListenerMP) {
            this.resetMP();
            ret = this.mOnEventListenerMP.onError(this, what, extra);
        }

        this.mCachePercent = 0;
        return ret;
    }

    public void onCompletion(MediaPlayer mp) {
        if (null != this.mOnEventListenerMP) {
            this.mOnEventListenerMP.onCompletion(this);
        }

    }

    /**
     * First-load time runs from the mDStart stamp set in playMP to here, raised to at least 1000
     * ms. For example, a start at 5000 and prepared at 5400 gives 400, stored as 1000; prepared at
     * 7500 gives 2500. Without a start stamp, 1000 is stored directly.
     */
    public void onPrepared(MediaPlayer mp) {
        utils.LOGD(TAG, "enter onPrepared(" + mp + ")");
        this.reportNetRequestToKernel("tplay", "MEDIA_ON_PREPARED");
        this.mReport.mLogReport.loadingType = 1;
        if (this.mReport.mDStart == 0L) {
            this.mReport.mLogReport.firstLoadintTime = 1000;
        } else if (this.mReport.mDBuffered == 0L && this.mReport.mLogReport.firstLoadintTime == 0) {
            this.mReport.mDBuffered = SystemClock.elapsedRealtime();
            this.mReport.mLogReport.firstLoadintTime = (int) (this.mReport.mDBuffered - this.mReport.mDStart);
            if (this.mReport.mLogReport.firstLoadintTime < 1000) {
                this.mReport.mLogReport.firstLoadintTime = 1000;
            }
        }

        // Starting or holding the player happens before the listener's onPrepared, so the listener
        // sees the player already started when no preload is pending.
        this.afterPrepared();
        if (null != this.mOnEventListenerMP) {
            this.mOnEventListenerMP.onPrepared(this);
        }

        utils.LOGD(TAG, "leave onPrepared.");
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (null != this.mOnEventListenerMP) {
            this.mOnEventListenerMP.onBufferingUpdate(this, percent);
        }

    }

    public void onSeekComplete(MediaPlayer mp) {
        // A seek is timed only when seekToMP stamped it, and the stamp is cleared here so the next
        // seek starts a fresh interval.
        if (this.mReport.mDSeek > 0L) {
            this.mReport.mDSeekComplete = SystemClock.elapsedRealtime();
            this.reportNetRequestToKernel("dbuffer", this.mReport.mDSeekComplete - this.mReport.mDSeek + "|1|");
            this.mReport.mDSeek = 0L;
        }

        this.mbSeeking = false;
        // After a seek, the player resumes unless a preload holds it. A seek during preparing
        // marks the preload as prepared, a prepared preload stays paused until playMP, and the
        // Playing and Played states start it.
        synchronized(this.mStatusLock) {
            utils.LOGD(TAG, "onSeekComplete : mPreloadStatus = " + this.mPreloadStatus);
            if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.None) {
                mp.start();
            } else if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Preparing) {
                this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.Prepared;
            } else if (this.mPreloadStatus != MediaPlayerAdapter.PreloadStatus.Prepared) {
                mp.start();
            }
        }

        if (null != this.mOnEventListenerMP) {
            this.mOnEventListenerMP.onSeekComplete(this);
        }

    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (null != this.mOnEventListenerMP) {
            this.mOnEventListenerMP.onVideoSizeChanged(this, width, height);
        }

    }

    public void setContext(Context context) {
        this.mContext = context;
        if (null != this.mServiceStub) {
            // Setting a context also asks the stub to start P2P; it still depends on the stub
            // having been given.
            this.mServiceStub.startP2P(false);
        }

    }

    /**
     * Each throwable produces two error callbacks to the listener: first one whose extra depends
     * on whether it was an IllegalStateException, then one with extra 99. The player is reset
     * between them in either case, even without a listener.
     */
    private void handleThrowable(Throwable e) {
        utils.LOGD(TAG, "enter handleThrowable : exception = " + e);
        if (null != e) {
            e.printStackTrace();
        }

        if (e instanceof IllegalStateException) {
            if (null != this.mOnEventListenerMP) {
                this.mOnEventListenerMP.onError(this, 2, 4);
            }

            this.resetMP();
        } else {
            if (null != this.mOnEventListenerMP) {
                this.mOnEventListenerMP.onError(this, 2, 5);
            }

            this.resetMP();
        }

        if (null != this.mOnEventListenerMP) {
            this.mOnEventListenerMP.onError(this, 2, 99);
        }

        utils.LOGD(TAG, "leave handleThrowable.");
    }

    public void setPlayUrlMP(String url, HashMap<String, String> headers, boolean isLive, boolean isAd) {
        utils.LOGD(TAG, "enter setPlayUrlMP(" + url + "),isLive = " + isLive);
        // A null url is ignored and leaves the previous url, report and proxy state untouched.
        // Otherwise the report is cleared and the proxy is registered at once, before any play or
        // preload call.
        if (url != null) {
            this.mReport.reset();
            this.mUrl = url;
            this.mHeaders = headers;
            this.mIsLive = isLive;
            this.mIsAd = isAd;
            this.registerProxy();
            utils.LOGD(TAG, "leave setPlayUrlMP()");
        }
    }

    public void setDisplayRectMP(Rect rect) {
        this.mRect = rect;
        if (this.mRect != null && this.mSurfaceView != null) {
            // Layout changes must happen on the view's UI thread, so they are posted. The runnable
            // reads mRect when it runs, so a later call's rect wins if both are queued.
            this.mSurfaceView.post(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams params = MediaPlayerAdapter.this.mSurfaceView.getLayoutParams();
                    // LinearLayout params and the margin params of other parents (FrameLayout,
                    // RelativeLayout) are updated. Any other parent leaves the view as it is.
                    if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) MediaPlayerAdapter.this.mSurfaceView.getLayoutParams();
                        lp.leftMargin = MediaPlayerAdapter.this.mRect.left;
                        lp.topMargin = MediaPlayerAdapter.this.mRect.top;
                        lp.width = MediaPlayerAdapter.this.mRect.width();
                        lp.height = MediaPlayerAdapter.this.mRect.height();
                        utils.LOGD(TAG, "    call setLayoutParams : " + lp + ", rect=" + MediaPlayerAdapter.this.mRect);
                        MediaPlayerAdapter.this.mSurfaceView.setLayoutParams(lp);
                    } else if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) MediaPlayerAdapter.this.mSurfaceView.getLayoutParams();
                        lp.leftMargin = MediaPlayerAdapter.this.mRect.left;
                        lp.topMargin = MediaPlayerAdapter.this.mRect.top;
                        lp.width = MediaPlayerAdapter.this.mRect.width();
                        lp.height = MediaPlayerAdapter.this.mRect.height();
                        utils.LOGD(TAG, "    call setLayoutParams : " + lp + ", rect=" + MediaPlayerAdapter.this.mRect);
                        MediaPlayerAdapter.this.mSurfaceView.setLayoutParams(lp);
                    }

                }
            });
        } else {
            utils.LOGD(TAG, "(null == mRect) || (null == mSurfaceView)");
        }

    }

    public void setSurfaceViewMP(SurfaceView view) {
        this.mSurfaceView = view;
    }

    public void preLoadMP() {
        utils.LOGD(TAG, "enter preLoadMP()");
        // A null url is replaced by an empty string and nothing is prepared. Note that a second
        // call would then take the loading branch with an empty url.
        if (this.mUrl == null) {
            utils.LOGD(TAG, "mUrl is null.");
            this.mUrl = "";
        } else {
            if (this.isFunProxy()) {
                // Under P2P, a preload starts only if the local url is already known; while
                // loading, it is parked for the callback. Any other state, including an already
                // parked play, leaves the request ignored.
                synchronized(this.mStatusLock) {
                    if (this.mP2PStatus == LoadP2pData.P2PLoaded) {
                        this.toPreload();
                    } else if (this.mP2PStatus == LoadP2pData.P2PLoading) {
                        this.mP2PStatus = LoadP2pData.P2PToPreload;
                    }
                }
            } else {
                this.toPreload();
            }

            utils.LOGD(TAG, "leave preLoad. ");
        }
    }

    public void playMP() {
        utils.LOGD(TAG, "enter playMP()");
        if (this.mUrl == null) {
            utils.LOGD(TAG, "mUrl is null.");
            this.mUrl = "";
            utils.LOGD(TAG, "leave play : Url is null. ");
        } else {
            // The start is stamped before routing, so time spent waiting for P2P counts toward the
            // first-load time measured in onPrepared.
            this.mReport.mDStart = SystemClock.elapsedRealtime();
            if (this.isFunProxy()) {
                synchronized(this.mStatusLock) {
                    // A play supersedes a parked preload, and the callback then plays directly. A
                    // status of None or an already parked play changes nothing.
                    if (this.mP2PStatus == LoadP2pData.P2PToPreload) {
                        this.mP2PStatus = LoadP2pData.P2PToPlay;
                    } else if (this.mP2PStatus == LoadP2pData.P2PLoaded) {
                        this.toPlay();
                    } else if (this.mP2PStatus == LoadP2pData.P2PLoading) {
                        this.mP2PStatus = LoadP2pData.P2PToPlay;
                    }
                }
            } else {
                this.toPlay();
            }

            utils.LOGD(TAG, "leave playMP");
        }
    }

    public void setOnEventListenerMP(OnEventListenerMP listener) {
        this.mOnEventListenerMP = listener;
    }

    public void setBookMark(int bookMarkMS) {
        utils.LOGD(TAG, "setBookMark(" + bookMarkMS + ")");
        this.mBookMarkMS = bookMarkMS;
    }

    public void setSurfaceHolderMP(SurfaceHolder holder) {
        // The holder is attached immediately, and toPlay falls back to it when no SurfaceView is
        // set.
        this.mSurfaceHolder = holder;
        this.setDisplay(this.mSurfaceHolder);
    }

    public void unpauseMP() {
        utils.LOGD(TAG, "enter unpauseMP");

        try {
            this.start();
            // Pause time accumulates only when pauseMP stamped it. For example, paused at 10000 ms
            // and resumed at 13500 ms adds 3500 to pauseSumTime.
            if (0L != this.mReport.mDPause) {
                this.mReport.mLogReport.pauseSumTime = (int) (this.mReport.mLogReport.pauseSumTime + (SystemClock.elapsedRealtime() - this.mReport.mDPause));
                this.mReport.mDPause = 0L;
            }
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave unpauseMP");
    }

    public void seekToMP(int seekTimeMS) {
        utils.LOGD(TAG, "enter seekToMP : ms = " + seekTimeMS);
        // Repeated seeks before completion keep the first stamp, so the reported interval covers
        // the whole chain of seeks.
        if (this.mReport.mDSeek == 0L) {
            this.mReport.mDSeek = SystemClock.elapsedRealtime();
        }

        this.mbSeeking = true;

        try {
            this.seekTo(seekTimeMS);
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave seekToMP");
    }

    public void stopMP() {
        utils.LOGD(TAG, "enter stopMP");
        boolean needReport = true;

        try {
            synchronized(this.mStatusLock) {
                // Stopping a preload that never played skips the session log, since it measured no
                // real playback.
                if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Preparing || this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Prepared) {
                    needReport = false;
                }

                this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.None;
            }

            synchronized(this.mStatusLock) {
                this.mP2PStatus = MediaPlayerAdapter.LoadP2pData.None;
            }

            // The player is stopped only after both statuses are cleared, so a late P2P callback
            // or prepare finds None and does not start anything.
            this.stop();
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
            utils.LOGD(TAG, "leave stopMP");
            // A failed stop also suppresses the session log.
            needReport = false;
        } catch (Throwable e) {
            this.handleThrowable(e);
            utils.LOGD(TAG, "leave stopMP");
            needReport = false;
        }

        this.mReport.mDStop = SystemClock.elapsedRealtime();
        // An interval still open at stop is reported with the suffix "|0|", whereas intervals that
        // completed normally used "|1|". Buffering takes precedence over a pending seek.
        if (0L < this.mReport.mDBuffering) {
            if (this.mReport.mLogReport.firstLoadintTime == 0) {
                this.reportNetRequestToKernel("fbuffer", this.mReport.mDStop - this.mReport.mDBuffering + "|0|");
            } else {
                this.reportNetRequestToKernel("stuck", this.mReport.mDStop - this.mReport.mDBuffering + "|0|");
            }
        } else if (0L < this.mReport.mDSeek) {
            this.reportNetRequestToKernel("dbuffer", this.mReport.mDStop - this.mReport.mDSeek + "|0|");
        }

        if (needReport) {
            String log = this.mReport.produceLog().toStringByFloatMS();
            utils.LOGD(TAG, "stop : the Log to Kenerl is [" + log + "]");
            this.reportNetRequestToKernel("tplay", log);
        }

        utils.LOGD(TAG, "leave stopMP");
    }

    public void pauseMP() {
        utils.LOGD(TAG, "enter pauseMP");

        try {
            // Pausing when not playing does nothing, so pause count and time are not inflated.
            if (this.isPlaying()) {
                this.pause();
                this.mReport.mDPause = SystemClock.elapsedRealtime();
                ++this.mReport.mLogReport.pauseCount;
            }
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave pauseMP");
    }

    public void releaseMP() {
        utils.LOGD(TAG, "enter releaseMP");

        try {
            this.release();
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        // The proxy is torn down even if release threw, since both exceptions are caught above.
        this.stopProxy();
        utils.LOGD(TAG, "leave releaseMP.");
    }

    public void cacheMP() {
        utils.LOGD(TAG, "enter cacheMP");

        try {
            // Caching is only available for the shared local media proxy (type 2), and only once a
            // client id exists.
            if (this.mProxyType == 2 && this.mMediaProxyService != null && this.mCurrentProxyId != null) {
                this.mMediaProxyService.cache(this.mCurrentProxyId);
            }
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave cacheMP.");
    }

    public int getCurrentTimeMS() {
        int ret = 0;

        try {
            ret = this.getCurrentPosition();
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        return ret;
    }

    public int getTotalTimeMS() {
        // Each duration query also advances the statistics poll counter, so whoever polls the
        // duration drives how often the P2P statistics refresh.
        this.getTaskInfo();
        int ret = 0;

        try {
            ret = this.getDuration();
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        return ret;
    }

    public int getBufferPercent() {
        // Updated only by the statistics poll in getTaskInfo, and zeroed by onError.
        return this.mCachePercent;
    }

    public boolean isPlayingMP() {
        boolean ret = false;

        try {
            ret = this.isPlaying();
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        return ret;
    }

    /**
     * Null or empty strings are rejected, and a sign or decimal point makes the result false. Any
     * Unicode digit is accepted.
     */
    public boolean isNumeric(String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < value.length(); ++i) {
                if (!Character.isDigit(value.charAt(i))) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Unlike getTaskInfo, this queries the service on every call. Without a stub or a task id, it
     * returns the last cached speed.
     */
    public int getDownloadSpeed() {
        if (null != this.mServiceStub && this.mCurrentProxyId != null) {
            try {
                String speed = this.mServiceStub.getTaskInfo(this.mCurrentProxyId, "downloadSpeed");
                // Digit strings too large for an int pass isNumeric but make parseInt throw. The
                // catch then sets the speed to 0; for example "99999999999" yields 0.
                this.mDownloadSpeed = this.isNumeric(speed) ? Integer.parseInt(speed) : 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                this.mDownloadSpeed = 0;
            }
        }

        return this.mDownloadSpeed;
    }

    // Polls the P2P task statistics on every 11th call.
    private void getTaskInfo() {
        try {
            ++this.mTaskInfoCalls;
            // Starting from 0, calls one to ten leave the counter at 1 to 10, and the eleventh
            // raises it to 11, which wraps it to 0 and triggers the poll.
            if (this.mTaskInfoCalls > 10) {
                this.mTaskInfoCalls = 0;
            }

            if (this.mTaskInfoCalls == 0 && this.mServiceStub != null && this.mCurrentProxyId != null) {
                // A value that will not parse throws into the empty catch. Fields already assigned
                // in this pass keep their new values, and the rest keep their old ones.
                this.mDownloadSpeed = Integer.parseInt(this.mServiceStub.getTaskInfo(this.mCurrentProxyId, "downloadSpeed"));
                this.mPlayRate = Integer.parseInt(this.mServiceStub.getTaskInfo(this.mCurrentProxyId, "playRate"));
                this.mCachePercent = Integer.parseInt(this.mServiceStub.getTaskInfo(this.mCurrentProxyId, "downloadProgress"));
                // Speed and rate are divided by 1000 before going into the report, while the
                // listener receives the raw values.
                this.mReport.setDownloadSpeed(this.mDownloadSpeed / 1000);
                this.mReport.setPlayBitrate(this.mPlayRate / 1000);
                if (this.mOnEventListenerMP != null) {
                    this.mOnEventListenerMP.onInfo(this, 703, this.mDownloadSpeed);
                    this.mOnEventListenerMP.onInfo(this, 705, this.mPlayRate);
                }
            }

        } catch (Throwable e) {
            ;
        }
    }

    private void afterPrepared() {
        utils.LOGD(TAG, "enter afterPrepared. mBookMarkMS = " + this.mBookMarkMS);
        // The bookmark is consumed once: after seeking, it is reset to 0 so that a later prepare
        // does not seek again.
        if (this.mBookMarkMS > 0) {
            this.seekToMP(this.mBookMarkMS);
            this.setBookMark(0);
        }

        try {
            synchronized(this.mStatusLock) {
                utils.LOGD(TAG, "afterPrepared : mPreloadStatus = " + this.mPreloadStatus);
                // With no preload, playback starts now. A preload that is still preparing becomes
                // prepared and waits for playMP. If playMP already ran during preparing (Playing),
                // playback starts with the display attached. Played is just cleared.
                if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.None) {
                    this.startMP(false);
                } else if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Preparing) {
                    this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.Prepared;
                } else if (this.mPreloadStatus != MediaPlayerAdapter.PreloadStatus.Prepared) {
                    if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Playing) {
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.Played;
                        this.startMP(true);
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.None;
                    } else if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Played) {
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.None;
                    }
                }
            }
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave afterPrepared");
    }

    public void startMP() {
        this.startMP(false);
    }

    private void startMP(boolean bPreload) {
        utils.LOGD(TAG, "enter startMP : bPreLoad = " + bPreload);

        try {
            // If already playing, nothing happens, so this is idempotent.
            if (!this.isPlaying()) {
                utils.LOGD(TAG, "mRect=" + this.mRect);
                // With a display rect, the surface is attached and the rect re-applied to the view
                // before starting.
                if (this.mRect != null) {
                    if (this.mSurfaceView != null) {
                        this.setDisplay(this.mSurfaceView.getHolder());
                    } else if (this.mSurfaceHolder != null) {
                        this.setDisplay(this.mSurfaceHolder);
                    } else {
                        utils.LOGD(TAG, "startMP. mSurfaceView is null.");
                    }

                    this.setDisplayRectMP(this.mRect);
                }

                // A preload prepared with setDisplay(null), so the surface has to be attached
                // before the first frame is shown.
                if (bPreload) {
                    if (this.mSurfaceView != null) {
                        this.setDisplay(this.mSurfaceView.getHolder());
                    } else if (this.mSurfaceHolder != null) {
                        this.setDisplay(this.mSurfaceHolder);
                    } else {
                        utils.LOGD(TAG, "startMP. mSurfaceView is null.");
                    }
                }

                this.start();
            }
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave startMP");
    }

    // Proxy type 0 plays the url directly, 1 goes through the P2P service, 2 through the local media proxy.
    private boolean isFunProxy() {
        return this.mProxyType == 1;
    }

    private void registerProxy() {
        utils.LOGD(TAG, "in registerProxy(). mProxyType = " + this.mProxyType);
        if (this.mProxyType == 0) {
            this.mFirstConnected = true;
            this.mProxyUrl = this.mUrl;
        } else if (this.isFunProxy()) {
            // The check is case-insensitive but accepts only plain http. Any other scheme, https
            // included, plays directly under type 0.
            if (!this.mUrl.toLowerCase().startsWith("http://")) {
                this.mProxyType = 0;
                this.mProxyUrl = this.mUrl;
                utils.LOGD(TAG, "the url is not http");
            } else {
                synchronized(this.mStatusLock) {
                    // A play or preload asked for before the service was bound stays pending for
                    // the callback when onServiceConnected runs this again.
                    if (this.mP2PStatus != LoadP2pData.P2PToPlay && this.mP2PStatus != LoadP2pData.P2PToPreload) {
                        this.mP2PStatus = LoadP2pData.P2PLoading;
                    }
                }

                if (null != this.mServiceStub) {
                    // If the service is not bound yet, mFirstConnected stays false and the type
                    // stays 1. Play requests then park until onServiceConnected runs this method
                    // again.
                    if (!this.mServiceStub.isServiceBound()) {
                        utils.LOGD(TAG, "the Proxy Service is not running.");
                    } else {
                        this.mFirstConnected = true;
                        // Each step that fails (registering the callback, starting the P2P task,
                        // or getting a task id) falls back to direct play. Where the callback was
                        // registered, it is unregistered first.
                        if (!this.mServiceStub.registerCallback(this.mILoadP2PCallBack)) {
                            this.mProxyType = 0;
                            this.mProxyUrl = this.mUrl;
                            utils.LOGD(TAG, "registerCallback return false.");
                        } else if (!this.mServiceStub.executeP2pPlay(this.mUrl, null, this.mIsLive, this.mHeaders, this.mIsAd)) {
                            this.mServiceStub.unregisterCallback(this.mILoadP2PCallBack);
                            this.mProxyType = 0;
                            this.mProxyUrl = this.mUrl;
                            utils.LOGD(TAG, "executeP2pPlay return false.");
                        } else {
                            this.mCurrentProxyId = this.mServiceStub.getHashId(this.mUrl);
                            if (null == this.mCurrentProxyId) {
                                this.mServiceStub.unregisterCallback(this.mILoadP2PCallBack);
                                this.mProxyType = 0;
                                this.mProxyUrl = this.mUrl;
                                utils.LOGD(TAG, "mCurrentProxyId == null");
                            } else {
                                utils.LOGD(TAG, "mHeaders = " + this.mHeaders + " mCurrentProxyId  = [" + this.mCurrentProxyId + "]");
                            }
                        }
                    }
                } else {
                    this.mProxyType = 0;
                    this.mProxyUrl = this.mUrl;
                    utils.LOGD(TAG, "mServiceStub == null");
                }
            }
        } else if (this.mProxyType == 2) {
            // A client already registered with a url is kept, so calling this twice does not
            // create a second proxy client.
            if (this.mCurrentProxyId != null && this.mProxyUrl != null) {
                Log.e(TAG, "has registered, so return");
            } else {
                this.mProxyUrl = this.mUrl;
                // Only m3u8 urls go through the local proxy. Others, and urls the proxy rejects,
                // play directly through mProxyUrl set above.
                if (this.mUrl.indexOf(".m3u8") != -1) {
                    try {
                        this.mCurrentProxyId = this.mMediaProxyService.registerClient(this.mUrl, this.mHeaders,this.mContext);
                        utils.LOGD(TAG, "mCurrentProxyId=" + this.mCurrentProxyId);
                        if (this.mCurrentProxyId == null) {
                            Log.e(TAG, "the proxy donot support the url[ " + this.mUrl + "]");
                        } else {
                            this.mProxyUrl = this.mMediaProxyService.getLocalPlayurl(this.mCurrentProxyId);
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "mMediaProxyService.registerClient error");
                        e.printStackTrace();
                        this.mProxyUrl = this.mUrl;
                    }
                }

            }
        } else {
            this.mProxyUrl = this.mUrl;
        }
    }

    private void stopProxy() {
        // Type 0 has nothing to tear down. Each branch clears mCurrentProxyId, so a repeated call
        // does nothing.
        if (this.mProxyType != 0) {
            if (this.isFunProxy()) {
                if (null != this.mServiceStub && this.mCurrentProxyId != null) {
                    this.mServiceStub.unregisterCallback(this.mILoadP2PCallBack);
                    this.mServiceStub.deleteTask(this.mCurrentProxyId);
                    utils.LOGD(TAG, "stop.............(" + this.mCurrentProxyId + ")");
                    this.mCurrentProxyId = null;
                }
            } else if (this.mProxyType == 2 && this.mCurrentProxyId != null && this.mMediaProxyService != null) {
                this.mMediaProxyService.deleteClient(this.mCurrentProxyId);
                this.mCurrentProxyId = null;
            }

        }
    }

    private void toPlay() {
        utils.LOGD(TAG, "enter toPlay : mBookMarkMS = " + this.mBookMarkMS);

        try {
            synchronized(this.mStatusLock) {
                // With a preload in flight, play may reuse the prepared player instead of setting
                // a new data source. Preparing becomes Playing and afterPrepared starts it later;
                // Prepared seeks to the bookmark and starts now. Played is cleared and falls
                // through to a fresh load.
                if (this.mPreloadStatus != MediaPlayerAdapter.PreloadStatus.None) {
                    if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Preparing) {
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.Playing;
                        utils.LOGD(TAG, "enter toPlay() PreloadStatus.Playing");
                        return;
                    }

                    if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Prepared) {
                        if (this.mBookMarkMS > 0) {
                            this.seekTo(this.mBookMarkMS);
                            this.setBookMark(0);
                        }

                        // Played is set before startMP(true) and cleared after it, so a prepare or
                        // seek callback firing in between sees Played rather than Prepared.
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.Played;
                        this.startMP(true);
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.None;
                        utils.LOGD(TAG, "enter toPlay() PreloadStatus.Played");
                        return;
                    }

                    if (this.mPreloadStatus == MediaPlayerAdapter.PreloadStatus.Played) {
                        this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.None;
                    }
                }
            }
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        try {
            // A fresh load begins here: the data source is set before the display and
            // prepareAsync, as MediaPlayer requires. onPrepared then starts playback, because the
            // preload status is None.
            this.setLooping(false);
            this.setDataSourceMP(this.mProxyUrl, this.mHeaders, true);
            if (this.mSurfaceView != null && this.mSurfaceView.getHolder() != null) {
                this.setDisplay(this.mSurfaceView.getHolder());
            } else if (this.mSurfaceHolder != null) {
                this.setDisplay(this.mSurfaceHolder);
            } else {
                utils.LOGD(TAG, "play : mSurfaceView is null.");
            }

            this.prepareAsync();
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave toPlay()");
    }

    private void toPreload() {
        utils.LOGD(TAG, "enter toPreload()");
        synchronized(this.mStatusLock) {
            this.mPreloadStatus = MediaPlayerAdapter.PreloadStatus.Preparing;
        }

        try {
            this.setLooping(false);
            this.setDataSourceMP(this.mProxyUrl, this.mHeaders, true);
            // A preload prepares with no output surface. startMP(true) attaches it once playMP
            // arrives.
            this.setDisplay(null);
            this.prepareAsync();
        } catch (IllegalStateException e) {
            utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
        } catch (Throwable e) {
            this.handleThrowable(e);
        }

        utils.LOGD(TAG, "leave toPreload()");
    }

    /**
     * The line sent is "id,tag,log", with "_ad" appended to the tag for ads and the literal "null"
     * as id when no proxy task exists. For example, id abc, tag stuck and an ad give
     * "abc,stuck_ad,1200|1|".
     */
    private void reportNetRequestToKernel(String tag, String log) {
        if (null != this.mServiceStub) {
            String hash = "null";
            if (null != this.mCurrentProxyId) {
                hash = this.mCurrentProxyId;
            }

            if (this.mIsAd) {
                this.mServiceStub.reportNetRequestToKernel(hash + "," + tag + "_ad," + log);
            } else {
                this.mServiceStub.reportNetRequestToKernel(hash + "," + tag + "," + log);
            }
        }
    }

    /**
     * Every throwable is swallowed, so the error paths can reset the player whatever state it is
     * in.
     */
    public void resetMP() {
        try {
            this.reset();
        } catch (Throwable e) {
            ;
        }

    }

    public void onServiceConnected() {
        utils.LOGD(TAG, "registerProxy onServiceConnected ------------");
        // Runs the registration deferred by an unbound service, at most once per adapter.
        if (!this.mFirstConnected) {
            this.registerProxy();
            this.mFirstConnected = true;
        }

    }
    public int getVideoWidth() {
        return super.getVideoWidth();
    }

    public int getVideoHeight() {
        return super.getVideoHeight();
    }

    /**
     * Preload lifecycle: Preparing while prepareAsync runs with no display, Prepared once ready,
     * Playing when playMP arrived during preparing, and Played while the preloaded player is being
     * started. None means no preload.
     */
    public static enum PreloadStatus {
        None,
        Preparing,
        Prepared,
        Playing,
        Played
    }

    /**
     * P2P gating state: P2PLoading while waiting for the service callback, the To states while a
     * preload or play request is parked, and P2PLoaded once a play url is known.
     */
    public static enum LoadP2pData {
        None,
        P2PLoading,
        P2PToPreload,
        P2PToPlay,
        P2PLoaded
    }
}
