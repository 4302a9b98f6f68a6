/*
 * Wraps a media player drawn on a SurfaceView: it forwards playback requests to the player and
 * turns the player's status events into VideoPlayerListener callbacks, play-log notifications and
 * progress-bar updates. A play call does four things: it stops the previous stream when the URL
 * changes, records the item, starts the player and zeroes the progress bar. Player events then
 * drive buffering callbacks, progress drawing while playing, restarts of a live stream that stops,
 * and error reporting. Seeking takes two steps: playForward and playBack move a pending position
 * in 10-second steps and draw it, and seek() sends that position to the player. setProgressBar
 * must be called before play or any player event, since both use the bar directly.
 */
package com.dornero.tv.video;

import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanvezo.ott.mediaplayer.BesTVMediaPlayer;
import com.lanvezo.ott.mediaplayer.BesTVPlayerStatus;
import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener;
import com.dornero.tv.MainActivity;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.threadpool.TaskBase;
import com.dornero.tv.threadpool.TaskManager;
import com.dornero.tv.util.Log;
import com.dornero.tv.video.qos.QosLogManager;
import com.dornero.tv.video.qos.VideoPlayLog;

import java.util.Map;

public class VideoPlayer implements SurfaceHolder.Callback, IBesTVMPEventListener {
    public static final String TAG = "VideoPlayer";
    public static final int NORMAL_VIDEO = 0;
    /**
     * Proxy type codes for the player; the constructor always selects P2P_VIDEO.
     */
    public static final int P2P_VIDEO = 1;

    private BesTVMediaPlayer mPlayer = null;
    /**
     * Cleared by each play so that only the first PLAYING event after it calls onStartPlay.
     */
    boolean mIsStartPlay = false;
    private VideoPlayerListener mListener = null;
    private VideoPlayLog.VideoPlayLogListener mLogListener = null;
    /**
     * False while the user steps a pending seek position or while paused, so PLAYING events do not
     * redraw the bar over the pending position; play, unpause and BUFFERED set it back to true.
     */
    private boolean mNeedProgess = true;
    /**
     * Position in seconds: displayProgress copies the player's current time into it, playForward
     * and playBack step it, and seek sends it to the player in milliseconds.
     */
    private int mSeekPos = 0;

    public static final int SEEK_PER_TIME = 10; // 单位S
    private boolean mIsLive = false;

    private VideoPlayLog.VideoPlayLogItemInfo mPlayLogItem;

    /**
     * Automatic restarts left for a live stream that reports STOPPED; reset to 3 only when play
     * switches to a different URL.
     */
    private int mRetryTimes = 3;

    private Map<String, String> mHeaders;
    /**
     * Last URL and headers given to play; mUrl decides whether a new play is a switch that needs
     * stop() and a new start-play log, and the live restart reuses mHeaders.
     */
    private String mUrl;

    /**
     * SurfaceView
     */
    SurfaceView mView;

    /**
     * Video进度条
     */
    VideoProgressBar mProgressBar;

    Handler mHandler;
    /**
     * Tells the first surfaceCreated apart from later ones: the first only notifies the listener,
     * the later ones reattach and resume the player.
     */
    boolean mIsFirstSurfaceCreate = false;
    boolean mIsSurfaceInvalid = true;
    private VideoPlayLog playLog;

    public void setListener(VideoPlayerListener listener) {
        mListener = listener;
    }

    public VideoPlayer(SurfaceView  view) {
        mView = view;
        mHandler = new Handler();
        // Registering for surface callbacks lets surface loss pause the player and surface return
        // resume it.
        mView.getHolder().addCallback(this);
        mPlayer = new BesTVMediaPlayer();
        mPlayer.setContext(mView.getContext());
        // Every player status event comes back to onBesTVMediaPlayerEvent.
        mPlayer.setEventListener(this);
        mPlayer.setSurfaceView(mView);
        mPlayer.setProxyType(P2P_VIDEO);

        playLog = new VideoPlayLog(MainActivity.getInstance(),this,QosLogManager.LOG_TYPE_ALL,QosLogManager.DEFAULT_DOWNLOAD_SAMPLE_TIME, QosLogManager.DEFAULT_MAX_DOWNLOAD_DETAIL);
    }

    public void setVideoMode(int mode) {
        mPlayer.setVideoMode(mode);
    }

    /**
     * 设置视频播放的类型
     * play 播放回看 直播 投屏
     *
     * @param itemInfo
     * @param headers
     * @param isLive
     */
    public void play(VideoPlayLog.VideoPlayLogItemInfo itemInfo, Map<String,String> headers, boolean isLive) {
        // Variant with headers and a live flag: a live stream hides the progress bar and is
        // restarted when it stops.
        Log.d("VideoPlayer", "VideoPlayer call play ");
        if (null == itemInfo) {
            Log.e("VideoPlayer", "into play itemInfo==null");
            return;
        }
        final String url = itemInfo.playUrl;
        Log.d("MarketReport", "into play url headers isLive " + url + " " + mUrl);
        // An empty URL is reported as an error only when a listener is set; with no listener it is
        // passed on to the player like any other.
        if (mListener != null && TextUtils.isEmpty(url)) {
            Log.d("VideoPlayer", "into play url is null");
            mListener.onPlayError();
        } else {
            // Stops only when a previous URL exists and differs. Replaying the same URL, as the
            // live restart does, skips stop() and keeps the retry count, so a live stream that
            // stops four times is restarted three times and then reported with onPlayError.
            if (mPlayer != null && !TextUtils.isEmpty(mUrl) && !TextUtils.equals(url, mUrl)) {
                mRetryTimes = 3;
                stop();
            }

            mSeekPos = 0;
            mIsStartPlay = false;
            // A start-play log entry opens only for a new URL, so a restart of the same stream
            // continues the current entry.
            if (mLogListener != null && !TextUtils.equals(url, mUrl)) {
                Log.d("MarketReport-log", "call notifyStartPlay");
                mLogListener.notifyStartPlay(itemInfo, url, SystemClock.elapsedRealtime());
            } else {
                Log.d("MarketReport-log", "not call notifyStartPlay url same");
            }
            mPlayLogItem = itemInfo;
            mIsLive = isLive;
            mPlayer.setPlayUrl(url, headers, isLive);
            mPlayer.play();
            mNeedProgess = true;

            // The bar is hidden on the UI thread because play may run on another thread.
            if (isLive && mProgressBar.getVisibility() == View.VISIBLE) {
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
            resetPosition();

            // Stored only after the comparisons above, so they see the previous URL.
            mUrl = url;
            mHeaders = headers;
        }
    }

    /**
     * 设置视频播放的类型
     * play 播放回看 直播 投屏
     *
     * @param itemInfo
     */
    public void play(VideoPlayLog.VideoPlayLogItemInfo itemInfo) {
        // On-demand variant: it is never live, sends no headers, makes the view visible and passes
        // the URL through getSingleBirateUrl.
        Log.d("VideoPlayer", "VideoPlayer call play");
        if (null == itemInfo) {
            Log.e("VideoPlayer", "into play itemInfo==null");
            return;
        }
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setVisibility(View.VISIBLE);
            }
        });
        final String url = itemInfo.playUrl;
        Log.d("MarketReport", "into play url "+ url+" "+mUrl);

        // With mIsLive false, a STOPPED event releases the player instead of restarting it.
        mIsLive = false;
        if (mListener != null && TextUtils.isEmpty(url)) {
            Log.d("VideoPlayer", "into play url is null");
            mListener.onPlayError();
        } else {
            if (mPlayer != null && !TextUtils.isEmpty(mUrl) && !TextUtils.equals(url, mUrl)) {
                mRetryTimes = 3;
                Log.d("MarketReport", "切换");
                stop();
            }

            mSeekPos = 0;
            mIsStartPlay = false;
            if (mLogListener != null && !TextUtils.equals(url, mUrl)) {
                mLogListener.notifyStartPlay(itemInfo, url, SystemClock.elapsedRealtime());
                Log.d("MarketReport-log", "call notifyStartPlay");
            } else {
                Log.d("MarketReport-log", "not call notifyStartPlay url same");
            }

            // mUrl keeps the URL as given, so the next call compares like with like; the player
            // gets the rewritten form.
            mUrl = url;
            mPlayer.setPlayUrl(getSingleBirateUrl(url));
            mPlayLogItem = itemInfo;
            mPlayer.play();
            mNeedProgess = true;
            resetPosition();
        }
    }

    /**
     * 小米设备上只保留 _BitRate 参数中的第一个码率
     * @param url
     * @return
     */
    public String getSingleBirateUrl(String url)
    {
        // When Build.MANUFACTURER matches the one fixed name, the _BitRate parameter keeps only
        // its first value. For example, "a?x=1&_BitRate=800,1500&y=2" becomes
        // "a?x=1&_BitRate=800&y=2". Splitting "_BitRate=800,1500" on '=' and ',' gives [_BitRate,
        // 800, 1500], and the first two parts are joined. A single value splits into only two
        // parts and is left unchanged, and any other manufacturer gets the URL back as is.
        String url_new = url;
        if("Xiaomi".equals(Build.MANUFACTURER))
        {
            int start = url.indexOf("_BitRate");
            if(-1 != start)
            {
                int end = url.indexOf("&",start);
                // When the parameter is the last one, it runs to the end of the URL.
                if(-1 == end)
                {
                    end = url.length();
                }
                String urlhead = url.substring(0, start);
                String urlend = url.substring(end, url.length());
                String url_bitrate = url.substring(start, end);
                String[] strs = url_bitrate.split("[=,]");
                if(strs.length>= 3) {
                    url_bitrate = strs[0] + "=" + strs[1];
                }
                url_new = urlhead + url_bitrate + urlend;
                Log.d("dev_trace", "bitrate head=" + urlhead + ";bitrate end=" + urlend + ";bitrate=" + url_bitrate);
                Log.d("dev_trace", "bitrate url=" + url_new);
            }
        }
        return url_new;
    }

    /**
     * Zeroes the bar on the UI thread, so a new stream does not show the old stream's position.
     */
    public void resetPosition() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(0);
                mProgressBar.setCurrentPosition(0);
                mProgressBar.setDuration(0);
            }
        });
    }

    public void setProgressBar(VideoProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void postProgressTask() {
    }

    public void playForward() {
        // Only moves the pending position; nothing reaches the player until seek().
        mNeedProgess = false;
        mSeekPos += SEEK_PER_TIME;
        int total = mPlayer.getTotalTime();
        // The cap keeps the position 10 seconds before the end: with a total of 125, a position of
        // 110 becomes 120 and is then capped to 115, which draws 115/125 = 92 percent.
        if (mSeekPos > (total - SEEK_PER_TIME)) {
            mSeekPos = total - SEEK_PER_TIME;
        }
        mProgressBar.setProgress((int)(1.0f * mSeekPos / total * 100f));
        mProgressBar.setCurrentPosition(mSeekPos);
        mProgressBar.setDuration(mPlayer.getTotalTime());
    }

    public void seek() {
        // The pending position is in seconds and the player takes milliseconds, so 115 is sent as
        // 115000.
        mPlayer.setSeekMSTimeEx(mSeekPos * 1000);
        if (mLogListener != null){
            mLogListener.notifySeek();
        }
    }

    public void playBack() {
        mNeedProgess = false;
        mSeekPos -= SEEK_PER_TIME;
        // Stepping back from 5 would give -5, so the position is clamped at 0.
        if (mSeekPos < 0)
        {
            mSeekPos = 0;
        }
        int total = mPlayer.getTotalTime();
        mProgressBar.setProgress((int)(1.0f * mSeekPos / total * 100f));
        mProgressBar.setCurrentPosition(mSeekPos);
        mProgressBar.setDuration(mPlayer.getTotalTime());
    }

    public void pause()
    {
        // The log hears of the pause at once on the caller's thread, while the pause itself runs
        // as a task on the task manager.
        if (mLogListener != null){
            mLogListener.notifyPause();
        }
        TaskManager.getInstance().sendTask(new TaskBase() {

            @Override
            public void execute() {
                mNeedProgess = false;
                mPlayer.pause();
            }
        });
    }

    public void unpause() {
        // As with pause, the log is notified first and the player is resumed on the task manager;
        // progress drawing restarts only after the resume.
        if (mLogListener != null){
            mLogListener.notifyUnpause();
        }
        TaskManager.getInstance().sendTask(new TaskBase() {

            @Override
            public void execute() {
                mPlayer.unpause();
                mNeedProgess = true;
            }
        });
    }

    public void stop() {
        Log.d("MarketReport", "into stop");
        // Clearing the live flag means a STOPPED event handled before the next play sets it again
        // is treated as non-live and not restarted.
        mIsLive = false;
        mPlayer.stop();
        if (mLogListener != null) {
            // Closes the current play's log entry and sends it.
            mLogListener.notifyStopPlay(mPlayLogItem, SystemClock.elapsedRealtime());
            mLogListener.notifyPlayFinished();
        }
        Log.d("VideoPlayer", "into stop mIsLive " + mIsLive);
    }

    public void close() {
        mPlayer.close();
    }

    public void release() {
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Each surface change hands the current holder to the player.
        if (null != holder)
            mPlayer.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceInvalid = false;
        // The first creation only tells the listener the surface is ready. Later creations, after
        // surfaceDestroyed paused the player, reattach the new holder and resume playback after a
        // 200 ms delay on the UI handler.
        if (!mIsFirstSurfaceCreate)
        {
            mIsFirstSurfaceCreate = true;
            if (mListener != null)
            {
                mListener.onSurfaceCreated();
            }
        }
        else
        {
            mPlayer.setSurfaceHolder(holder);
            MainActivity.getInstance().getUIhandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlayer.unpause();
                }
            }, 200);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsSurfaceInvalid = true;
        // With no surface to draw on, playback is paused; surfaceCreated resumes it.
        mPlayer.pause();
    }

    private void displayProgress() {
        Log.d("VideoPlayer", "into displayProgress");
        // Nothing is drawn unless the player is playing.
        if (mPlayer == null || !mPlayer.isPlaying()) {
            return;
        }

        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mProgressBar) {
                    Log.d("VideoPlayer", "into mProgressTask run "+mPlayer.getTotalTime()+" "+mPlayer.getCurrentTime());
                    if (mPlayer.getTotalTime() > 0) {
                        // Syncing the pending position to playback makes the next forward or back
                        // step start from the current time. For example, a current time of 30 with
                        // a total of 120 draws 25 percent.
                        mSeekPos = mPlayer.getCurrentTime();
                        mProgressBar.setProgress((int) ((float) mPlayer.getCurrentTime() / mPlayer.getTotalTime() * 100));
                        mProgressBar.setCurrentPosition(mPlayer.getCurrentTime());
                        mProgressBar.setDuration(mPlayer.getTotalTime());
                    }
                } else {
                    Log.d("VideoPlayer", "into mProgressTask run mProgressBar == null");
                }
            }
        });
    }

    @Override
    public void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event) {
        Log.e("VideoPlayer", "into onBesTVMediaPlayerEvent getParam3 " + event.getParam3() + " getParam4 " + event.getParam4()
                + " getParam5 " + event.getParam5() + " getParam6 " + event.getParam6() + " getParam7 " + event.getParam7()
                + " getParam8 " +event.getParam8());
        // The status code is carried in param3; statuses without a case here only reach the log
        // listener below.
        switch (event.getParam3()) {
            // 开始缓冲
            case BesTVPlayerStatus.BESTV_PLAYER_CONNECTING:
            // Connecting is treated as the start of buffering.
            case BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START:
                if (mListener != null){
                    mListener.onPlayerBufferStart();
                }
                break;

            // 缓冲中
            case BesTVPlayerStatus.BESTV_PLAYER_BUFFERING:
                if (mListener != null){
                    mListener.onPlayerBuffering();
                }
                break;

            // 播放中
            case BesTVPlayerStatus.BESTV_PLAYER_PLAYING:
                if (!mIsStartPlay) {
                    mIsStartPlay = true;
                    mListener.onStartPlay();
                }
                // Progress is drawn only for non-live streams with a visible bar, and not while a
                // seek is pending or the player is paused.
                if (mNeedProgess && !mIsLive && mProgressBar.getVisibility() == View.VISIBLE) {
                    displayProgress();
                }
                break;

            // 播放停止
            case BesTVPlayerStatus.BESTV_PLAYER_STOPPED:
                // A stopped live stream replays the same item and headers while retries remain.
                // Because the URL is unchanged, play neither stops the player nor resets the count
                // nor opens a new log entry.
                if (mIsLive) {
                    // LIVE
                    Log.d("VideoPlayer", "live channel is stopped and play again");
                    if (mRetryTimes > 0) {
                        mRetryTimes--;
                        play(mPlayLogItem, mHeaders, mIsLive);
                    } else {
                        if (mListener != null){
                            mListener.onPlayError();
                        }
                    }
                }
                else {
                    mPlayer.release();
                }
                break;

            // 播放出错
            case BesTVPlayerStatus.BESTV_PLAYER_CLOSED:

	        // CLOSED falls through and is handled exactly like ERROR.
	        case BesTVPlayerStatus.BESTV_PLAYER_ERROR:
                if (null != mListener) {
	                mListener.onPlayError();
                }
                if (mLogListener != null) {
                    // The error goes into the play's log before that log is sent.
                    mLogListener.onBesTVMediaPlayerEvent(event);
                    mLogListener.notifyStopPlay(mPlayLogItem, SystemClock.elapsedRealtime());
                    mLogListener.notifyPlayFinished();
                }
                // Ends the play for the market report; END reports the same.
                MarketReport.reportMerPlayEnd("appmerplayend", MainActivity.getInstance());
	            break;

            // 播放完成
            case BesTVPlayerStatus.BESTV_PLAYER_END:
                MarketReport.reportMerPlayEnd("appmerplayend", MainActivity.getInstance());
                if (mListener != null) {
                    mListener.onPlayCompleted();
                }
                break;

            // 缓冲结束
            case BesTVPlayerStatus.BESTV_PLAYER_BUFFERED:
                // Once buffering ends, progress drawing resumes, which also ends a pending seek
                // display.
                mNeedProgess = true;
                if (mListener != null){
                    mListener.onPlayerBuffered();
                }
                break;
        }

        // The log listener receives every event after the cases above have run (an error also
        // before its stop reports).
        if (mLogListener!=null) {
            mLogListener.onBesTVMediaPlayerEvent(event);
        }
    }

    /**
     * Lets callers check whether progress drawing is currently enabled.
     */
    public boolean needProgess() {
        return mNeedProgess;
    }

    public int getSpeed() {
        return mPlayer.getDownloadSpeed();
    }

    /**
     * Restarts the player on the URL already set, without resetting seek, start or retry state.
     */
    public void play() {
        mPlayer.play();
    }

    public void destroy() {
        // Closes the open log entry and then detaches the log listener, so events during teardown
        // are not logged.
        if (mLogListener!=null){
            mLogListener.notifyStopPlay(mPlayLogItem, SystemClock.elapsedRealtime());
            mLogListener.notifyPlayFinished();
            setVideoLogEventListener(null);
        }

        MarketReport.reportMerPlayEnd("appmerplayend", MainActivity.getInstance());
        if (mPlayer!=null) {
            mPlayer.destroy();
        }
    }


    /**
     * Passing null turns off every play-log notification.
     */
    public void setVideoLogEventListener(VideoPlayLog.VideoPlayLogListener listener) {
        this.mLogListener = listener;

    }

}
