package com.lanvezo.ott.mediaplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener.BesTVMediaPlayerEvent;
import com.lanvezo.ott.mediaplayer.m3u.M3UElement;
import com.lanvezo.ott.mediaplayer.m3u.M3UFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the event listener of every adapter it creates, including a preloaded next player,
 * so callbacks from both land in the methods below.
 */
class BesTVMediaPlayerAdapter implements IMediaPlayerAdapter.OnEventListenerMP{
	private final static String TAG = "BesTVMediaPlayerAdapter";
	static int mSeekParam0 = 0;
	/**
	 * Status shared by the public methods, the adapter callbacks and the polling thread; most
	 * transitions check the current value first, for example pause acts only from PLAYING and
	 * unpause only from PAUSED or BUFFERING.
	 */
	private int mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_CLOSED;
	private Context mContext = null;
	private HashMap<String, String> mHeaders = null;
	private boolean mIsLive = false;
	
	private SurfaceView mSurfaceView = null;
	private IMediaPlayerAdapter mPlayer = null;
	/**
	 * Adapter built ahead of time for the next playlist entry by preloadNext; onCompletion
	 * promotes it to mPlayer, and stop stops and releases it.
	 */
	private IMediaPlayerAdapter mNextPlayer = null;
	private IBesTVMPEventListener mEventListener = null;
	
	private int mProxyType = 1;
	private MediaProxyServiceStub mServiceStub = null;

	private BesTVCachePercentThread mCachePercentThread = null;
	private BesTVMediaPlayerReport mReport = null;
	/**
	 * Selects preLoadMP rather than cacheMP for the next player. setPlayUrl overwrites it with
	 * isBesTVBox, so a value from setPreloadNext holds only until the next URL is set.
	 */
	public boolean mPreloadNext = false;
	/**
	 * Set while onError tries PlayNextInMultiCDN, so an error raised during that switch returns at
	 * once instead of starting a second switch.
	 */
	private boolean mbDealingError = false;

	private String mUrl = null;
	private String mCurUrl = null;
	private ArrayList<String> mMultiCDNUrls = null;
	/**
	 * Stays -1 when the URL did not come from the multi-CDN list; otherwise the position of the
	 * playing entry, which PlayNextInMultiCDN advances.
	 */
	private int mCurrentCDNIndex = -1;
	public boolean mbMultiCDN = false;
	private Rect mRect = null;
	private int mBookMark = 0;
	private int m3DMode = -1;

	private boolean mLooping = false;
	/**
	 * Seek state read by getCurrentTime: mSeeking and mSeekTime hold the pending target, and
	 * mSeeking_Playing counts polls that came close to it.
	 */
	private boolean mSeeking = false;
	private int mSeekTime = -1;
	private int mSeeking_Playing = 0;

	private boolean mbM3u8 = false;
	ArrayList<String> mUrlPlayList = null;
	/**
	 * Entries fetched from an .m3u URL; type 0 marks an ad throughout this class, and
	 * mM3UPlayIndex is the playing entry or -1.
	 */
	private ArrayList<M3UElement> mM3UPlaylist = null;
	private int mM3UPlayIndex = -1;
	
	public int mPlayBitrate = 0;
	public int mDownloadSpeed = 0;
	public int mBufferredDataLen = 0;
	/**
	 * Filled from onInfo code 706 and by onError; stop clears them through resetParam.
	 */
	public int mErrorIndex = 0;
	public int mErrorHttpCode = 0;
	public int mErrorCode = 0;

	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	public boolean mIsBSD = false;
	private int mVideoMode = BesTVMediaPlayer.VIDEO_SIZE_FULL;

	/**
	 * Starts the polling thread at once, so each instance needs destroy to end it. The single
	 * "player" header matches the one setHeaders restores.
	 */
	public BesTVMediaPlayerAdapter() {
		mServiceStub = new MediaProxyServiceStub();
		mCachePercentThread = new BesTVCachePercentThread(this);
		mReport = new BesTVMediaPlayerReport();
		mHeaders = new HashMap<String, String>();
		mHeaders.put("player", "BesTVMediaPlayerJar");
		mCachePercentThread.start();
	}
	
	public BesTVMediaPlayerAdapter(Context c) {
		this();
		setContext(c);
	}
	
	/**
	 * Order matters: close notifies CLOSED, the polling thread is stopped before the adapter is
	 * released so it no longer queries it, and the proxy stub is released last.
	 */
	public void destroy() {
		utils.LOGD(TAG, "enter destroy.");

		close();
		mCachePercentThread.stopThread();
		release();
		mServiceStub.uninit();
		utils.LOGD(TAG, "leave destroy.");
	}
	
	/**
	 * Converts position and size to edges, for example (100, 50, 640, 360) gives Rect(100, 50,
	 * 740, 410), and applies it to the current adapter if one exists.
	 */
	public void setMediaPlayerWin(int x, int y, int w, int h) {
		utils.LOGD(TAG, "enter setMediaPlayerWin : x = " + x + ", y = " + y + ", w =" + w + ", h = " + h);

		mRect = new Rect(x, y, x + w, y + h);
		setDisplayRect(mRect);

		utils.LOGD(TAG, "leave setMediaPlayerWin");
	}

	public void setBookMark(int bookMark) {
		utils.LOGD(TAG, "setBookMark : bookMark = " + bookMark);

		// Negative values are clamped to 0, which every later bookmark check treats as no
		// bookmark.
		if (bookMark <= 0)
			bookMark = 0;
		mBookMark = bookMark;
		
		synchronized (this) {
			if (mPlayer != null)
				mPlayer.setBookMark(bookMark);
		}

		utils.LOGD(TAG, "leave setBookMark()");
	}
	
	public int getBookMark() {
		utils.LOGD(TAG, "getBookMark : return " + mBookMark);

		return mBookMark;
	}
	
	public void set3DMode(int type) {
		utils.LOGD(TAG, "enter set3DMode : m3DMode = " + m3DMode + ", type = " + type);

		m3DMode = type;

		utils.LOGD(TAG, "leave set3DMode : m3DMode = " + m3DMode);
	}
	
	public int get3DMode() {
		utils.LOGD(TAG, "enter get3DMode.");

		int type = m3DMode;
		
		utils.LOGD(TAG, "leave get3DMode : return " + type);
		return type;
	}
	
	public void setEventListener(IBesTVMPEventListener listener) {
		utils.LOGD(TAG, "setEventListener(" + listener + ").");

		mEventListener = listener;
	}
	
	public void setProxyType(int nType) {
		mProxyType = nType;
	}
	
	public void setPreloadNext(boolean bLoad) {
		mPreloadNext = bLoad;
	}

	public void setLooping(boolean looping) {
		utils.LOGD(TAG, "enter  setLooping: looping = " + looping);

		mLooping = looping;

		utils.LOGD(TAG, "leave setLooping : mLooping = " + mLooping);
	}
	
	public int getCachePercent() {
	    int ret = 0;
		synchronized (this) {
			if (mPlayer != null) {
				ret = mPlayer.getBufferPercent();
			}
		}
		return ret;
	}

	/**
	 * Delegates with isLive false; the result is the 0 that the two-argument overload returns.
	 */
	public int setPlayUrl(String url) {
		return setPlayUrl(url, false);
	}

	public int setPlayUrl(String url, boolean isLive) {
		utils.LOGD(TAG, "enter setPlayUrl(" + url + ","+ isLive +"). mBookMark = " + mBookMark);
		
		mIsLive = isLive;
		
		// Multi-CDN position is cleared here; setIndexPlayUrl sets it again after this call
		// returns.
		mPreloadNext = isBesTVBox();
		mCurrentCDNIndex = -1;

		int ret = 0;
		boolean isM3U_URL = false;
		String playUrl = null;
		boolean isAd = false;

		// A playlist from the previous URL is dropped; mM3UPlayIndex is not reset here, which the
		// range check further down handles.
		if (isInM3UPlaylistMode()) {
			mM3UPlaylist.clear();
			mM3UPlaylist = null;
		}

		mReport.reset();

		playUrl = url.trim();
		mUrl = playUrl;
		
		mIsBSD = isBsdUrl(playUrl);

		
		// Treated as a playlist when the URL ends with ".m3u", or contains "flag=.m3u" without
		// "flag=.m3u8". For example "a.m3u" and "x?flag=.m3u" match, while "a.m3u8" and
		// "x?flag=.m3u8" do not.
		if (!playUrl.endsWith(".m3u") && (-1 == playUrl.indexOf("flag=.m3u") || -1 != playUrl.indexOf("flag=.m3u8"))) {
			isM3U_URL = false;
		} else {
			isM3U_URL = true;
		}

		if (!mIsBSD && isM3U_URL && playUrl.startsWith("http://")) {
			M3UFetcher fetcher = new M3UFetcher(mUrl);
			if (fetcher != null) {
				if (fetcher.isM3UList()) {
					if (null == mM3UPlaylist) {
						mM3UPlaylist = fetcher.fetchlist();
					}
				}

				utils.LOGD("M3UFetcher", "M3UFetcher release");
				fetcher.release();
			}

			if (isInM3UPlaylistMode()) {
				if (mM3UPlayIndex < 0 || mM3UPlayIndex >= mM3UPlaylist.size())
					mM3UPlayIndex = 0;
				playUrl = mM3UPlaylist.get(mM3UPlayIndex).url;
				isAd = mM3UPlaylist.get(mM3UPlayIndex).type == 0;

				mIsBSD = isBsdUrl(playUrl);
			}
		}
		
		// mbM3u8 widens or narrows the seek tolerance in getCurrentTime.
		mbM3u8 = (playUrl.indexOf(".m3u8") != -1);
		
		// The old adapter is stopped and released before a new one replaces it, under the same
		// lock that guards every other mPlayer access; a failure there is only printed so the new
		// URL still gets an adapter.
		synchronized (this) {
			try {
				if (mPlayer != null) {
					if (mPlayer.isPlayingMP())
						mPlayer.stopMP();
					mPlayer.releaseMP();
					mPlayer = null;
				}
			}
			catch (Throwable e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
			
			mPlayer = setUrlInternal(playUrl, mIsBSD, isAd);
			// The bookmark goes only to a non-ad item, and it is zeroed so it applies once.
			// Otherwise it waits for the next setPlayUrl, preloadNext or playlist item.
			if (mPlayer != null && mBookMark > 0 && !ifAD()) {
				mPlayer.setBookMark(mBookMark);
				mBookMark = 0;
			}
		}
		
		utils.LOGD(TAG, "leave setPlayUrl : mUrl = " + mUrl);
		return ret;
	}

	public int setPlayUrl(String url, Map<String, String> headers, boolean isLive) {
		setHeaders(headers);
		return setPlayUrl(url, isLive);
	}

	/**
	 * Copies the list with clone, plays entry 0 and turns on multi-CDN handling only for two or
	 * more URLs. Returns -1 for a null or empty list, else the result of setPlayUrl.
	 */
	public int setMultiCDNPlayUrls(ArrayList<String> urls) {
		utils.LOGD(TAG, "enter setMultiCDNPlayUrls : urls = " + urls);

		int ret = -1;

		if (urls != null && urls.size() > 0) {
			mMultiCDNUrls = (ArrayList<String>) urls.clone();
			mbMultiCDN = mMultiCDNUrls.size() > 1;
			ret = setIndexPlayUrl(0);

			utils.LOGD(TAG, "leave setMultiCDNPlayUrls");
		} else {
			utils.LOGD(TAG, "leave setMultiCDNPlayUrls return -1");
		}

		return ret;
	}

	public int setMultiCDNPlayUrls(ArrayList<String> urls, boolean isLive) {
		mIsLive = isLive;
		return setMultiCDNPlayUrls(urls);
	}

	public int setMultiCDNPlayUrls(ArrayList<String> urls, Map<String, String> headers, boolean isLive) {
		mIsLive = isLive;
		setHeaders(headers);
		return setMultiCDNPlayUrls(urls);
	}

	/**
	 * Builds the adapter for one URL, registers this object as its listener and passes the current
	 * headers, live flag and ad flag; returns null when construction failed.
	 */
	private IMediaPlayerAdapter setUrlInternal(String url, boolean bBSD, boolean isAd) {
		utils.LOGD(TAG, "enter setUrlInternal : url = " + url);

		IMediaPlayerAdapter player = newMPAdapter(bBSD, mContext, mProxyType, mServiceStub);
		if (player != null) {
			player.setOnEventListenerMP(this);
			player.setPlayUrlMP(url, mHeaders, mIsLive, isAd);
		}
		utils.LOGD(TAG, "leave setUrlInternal. player = " + player);

		return player;
	}

	private boolean isBsdUrl(String url) {
		return (url != null && url.indexOf("bsd://")==0); 
	}

	/**
	 * Out-of-range or negative indices, or no list, leave playback untouched and return -1.
	 */
	private int setIndexPlayUrl(int index) {
		utils.LOGD(TAG, "enter setIndexPlayUrl : index = " + index);

		int ret = -1;
		if (index >= 0 && mMultiCDNUrls != null && mMultiCDNUrls.size() > index) {
			String url = mMultiCDNUrls.get(index);
			ret = setPlayUrl(url);
			// The index is recorded after setPlayUrl, which clears it. PlayNextInMultiCDN uses it
			// to pick the following URL, so a URL set alone never moves on to the list.
			mCurrentCDNIndex = index;
		}

		utils.LOGD(TAG, "leave setIndexPlayUrl");

		return ret;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setSeekTime(int ms) {
		seekTo(ms);
	}

	/**
	 * Returns 0 without an adapter; a Throwable from the adapter is reported through
	 * handleThrowable, which sets the ERROR status.
	 */
	public int getTotalTime() {
		utils.LOGD(TAG, "enter getTotalTime()");

		int ret = 0;
		try{
			synchronized (this) {
				if (mPlayer != null) {
					ret = mPlayer.getTotalTimeMS();
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}

		utils.LOGD(TAG, "leave getTotalTime(), totalTime = " + ret);

		return ret;
	}
	
	/**
	 * Masks the gap between a seek request and the adapter catching up, so the reported time does
	 * not jump back to the old position.
	 */
	public int getCurrentTime() {
		utils.LOGD(TAG, "enter getCurrentTime mSeeking = " + mSeeking + ", mSeekTime = " + mSeekTime);

		int ret = 0;
		try{
			synchronized (this) {
				if (mPlayer != null) {
					ret = mPlayer.getCurrentTimeMS();
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}
		
		if (!mSeeking || mSeekTime < 0){
			mSeeking = false;
			mSeekTime = -1;
			mSeeking_Playing = 0;

		}	else if (mSeekTime > getTotalTime()) {
			// seek target beyond the duration: report the player's own time
		}	else if (Math.abs(ret - mSeekTime) > (mbM3u8 ? 10000 : 20000)) {
			// Example: after a seek to 60000 with the adapter still at 5000, the gap of 55000
			// exceeds 20000, so 60000 is reported; for an .m3u8 stream the limit is 10000.
			ret = mSeekTime;
		} else if (++mSeeking_Playing > 2) {
			mSeeking = false;
			mSeekTime = -1;
			mSeeking_Playing = 0;
		}

		utils.LOGD(TAG, "leave getCurrentTime return " + ret);
		return ret;
	}

	/**
	 * Example: total 25000 and current 19000 give 6000 left.
	 */
	public int getADLeftTime() {
		return getADTotalTime() - getADCurrentTime();
	}

	/**
	 * Sums the durations of the run of consecutive ads that holds the current entry, plus the live
	 * time of the current entry. A content entry at or before the index resets the sum. Example:
	 * entries [ad 15000, ad 10000, content] at index 1 with current time 4000 give 19000.
	 */
	public int getADCurrentTime() { 
		utils.LOGD(TAG, "enter getADTotalTime.");

		int ADCurTime = 0;
		
		if (!ifAD())
			return 0;
		
		for(int i = 0; i < mM3UPlaylist.size(); i++){
			if (mM3UPlaylist.get(i).type == 0) {
				if (i < mM3UPlayIndex)
					ADCurTime += mM3UPlaylist.get(i).duration;
				else if (i == mM3UPlayIndex)
					ADCurTime += getCurrentTime();
				else 
					break;
			}
			else if (i > mM3UPlayIndex)
				break;
			else
				ADCurTime = 0;
		}
		return ADCurTime;
	}
	
	/**
	 * Sums the run of consecutive ads around the current entry: a content entry at or before the
	 * index resets the sum and one after it ends the loop. For [ad 15000, ad 10000, content] the
	 * result is 25000.
	 */
	public int getADTotalTime() { 
		utils.LOGD(TAG, "enter getADCurrentTime.");

		int ADTotalTime = 0;
		
		if (!ifAD())
			return 0;
		
		for(int i = 0; i < mM3UPlaylist.size(); i++){
			if (mM3UPlaylist.get(i).type == 0)
				ADTotalTime += mM3UPlaylist.get(i).duration;
			else if (i > mM3UPlayIndex)
				break;
			else
				ADTotalTime = 0;
		}
		return ADTotalTime;
	}

	public int getPlayState() {
		return mPlayerStatus;
	}
	
	/**
	 * True only when a non-empty playlist is active, the index is in range and the entry's type is
	 * 0.
	 */
	public boolean ifAD() {
	    return (isInM3UPlaylistMode() && isValidM3UListIndex() && mM3UPlaylist.get(mM3UPlayIndex).type == 0);
	}
	
	public boolean isPlaying() {
		boolean ret = false;
		try{
			synchronized (this) {
				if (mPlayer != null) {
					ret = mPlayer.isPlayingMP();
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}

		return ret;
	}
	
	/**
	 * Copies the eight values into one event object; without a listener the event is dropped.
	 */
	public void notifyEvent(int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8){	
        utils.LOGD(TAG, "enter notifyEvent : " + param1 + ", " + param2 + ", " + param3 + ", " + param4 + ", " + param5 + ", " + param6 + ", " + param7 + ", " + param8);

		if (mEventListener != null) {
			BesTVMediaPlayerEvent event = new BesTVMediaPlayerEvent();
			event.param1 = param1;
			event.param2 = param2;
			event.param3 = param3;
			event.param4 = param4;
			event.param5 = param5;
			event.param6 = param6;
			event.param7 = param7;
			event.param8 = param8;
			mEventListener.onBesTVMediaPlayerEvent(event);
		}
        utils.LOGD(TAG, "leave notifyEvent.");
	}
	
	/**
	 * Shortcut that fixes the first two fields to 2 and 6, the pair used for status and progress
	 * events in this class.
	 */
	public void notifyEvent(int param3, int param4, int param5, int param6) {
		notifyEvent(2, 6, param3, param4, param5, param6, 0, 0);
	}

	/**
	 * Sends a playlist event (fields 2 and 8) describing the entry at mM3UPlayIndex; nothing is
	 * sent without a valid index or a listener.
	 */
	private void notifyPlayListEvent(int status) {
	    utils.LOGD(TAG, "enter notifyM3UListEvent status " + status + ", mM3UPlayIndex " + mM3UPlayIndex);
	    if (!isValidM3UListIndex()) {
	        utils.LOGD(TAG, "leave notifyM3UListEvent not m3ulist. status " + status + ", mM3UPlayIndex " + mM3UPlayIndex);
	        return;
	    }
	    
		if (mEventListener == null) {
			utils.LOGD(TAG, "leave notifyM3UListEvent mEventListener == null,status = " + status + ", mM3UPlayIndex " + mM3UPlayIndex);
			return;
		}
		
		BesTVMediaPlayerEvent event = new BesTVMediaPlayerEvent();
		
		event.param1 = 2;
		event.param2 = 8;
		event.param3 = status;
		event.param4 = mM3UPlaylist.get(mM3UPlayIndex).duration;
		event.param5 = mM3UPlaylist.get(mM3UPlayIndex).type;
		event.param6 = mM3UPlaylist.get(mM3UPlayIndex).code;

		// Counts non-ad entries up to and including the current one. Example: [ad, ad, content,
		// content] at index 3 gives 2.
		int nIndex = 0;
		for(int i = 0; i < mM3UPlaylist.size() && i <= mM3UPlayIndex; i++){
			if (mM3UPlaylist.get(i).type != 0)
				nIndex++;
		}
		event.param7 = nIndex;
		event.param8 = mM3UPlaylist.get(mM3UPlayIndex).seekable;

		utils.LOGD(TAG, "notifyM3UListEvent(" + event.param1 + "," + event.param2 + "," 
				+ event.param3 + "," + event.param4 + "," + event.param5 + ","
				+ event.param6 + ","+ event.param7 + ","+ event.param8 +") " );
		mEventListener.onBesTVMediaPlayerEvent(event);
		utils.LOGD(TAG, "leave notifyM3UListEvent status " + status + ", mM3UPlayIndex " + mM3UPlayIndex);
	}
	
	public void handleThrowable(Throwable e){
		utils.LOGD(TAG, "enter handleThrowable : exception = " + e);

		if (e != null)
			e.printStackTrace();
		mErrorCode = 50299;
		if (mUrl != null && mUrl.indexOf("http://") != 0)
			mErrorCode = 50004;
		mCachePercentThread.setBuffering(false);
		mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
		if(e instanceof IllegalStateException){
			notifyEvent(2, 6, 
					mPlayerStatus, 1, 
					4, 
					mErrorIndex, mErrorHttpCode, mErrorCode);
		}else{ 
			notifyEvent(2, 6, 
					mPlayerStatus, 1, 
					5, 
					mErrorIndex, mErrorHttpCode, mErrorCode);}
		utils.LOGD(TAG, "leave handleThrowable.");
	}

	public void setSeekTimeAsync(int ms) {
		utils.LOGD(TAG, "enter setSeekTimeAsync(" + ms + ").");

		setSeekTime(ms);

		utils.LOGD(TAG, "leave setSeekTimeAsync.");
	}

	private static IMediaPlayerAdapter newMPAdapter(boolean bBSD, Context c, int proxyType, MediaProxyServiceStub stub) {
		IMediaPlayerAdapter player = null;
		Throwable error = null;
		if (!bBSD) {
			try {
				player = new MediaPlayerAdapter(c, proxyType, stub);
			} catch (Throwable e) {
				error = e;
			}
		} else {
			try {
				player = new BSDPlayerAdapter();
			} catch (Throwable e) {
				error = e;
			}
		}

		if (error != null) {
			if (player != null) {
				player.releaseMP();
				player = null;
			}
			if (error != null) {
				error.printStackTrace();
			}
		}
		return player;
	}

	/**
	 * Records the start time used for the first-load measurement in onPrepared and announces
	 * buffering before the adapter starts.
	 */
	public void play() {
		utils.LOGD(TAG, "enter play() : mPlayerStatus = " + mPlayerStatus);

		mReport.mDStart = SystemClock.elapsedRealtime();
		notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START, 0, 0, 0);

		// A fresh start from a closed, stopped, ended or error state goes to CONNECTING; paused or
		// playing states keep their value.
		if (BesTVPlayerStatus.BESTV_PLAYER_CLOSED == mPlayerStatus || 
				BesTVPlayerStatus.BESTV_PLAYER_STOPPED == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_END == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_ERROR == mPlayerStatus) {
			mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_CONNECTING;
		}

		try{
			synchronized (this) {
				if (mPlayer != null) {
					// The surface is attached before playMP, and startPlay on the polling thread
					// starts the 12-second first-buffer timeout clock.
					if (mSurfaceView != null)
						mPlayer.setSurfaceViewMP(mSurfaceView);
					mPlayer.playMP();
					mCachePercentThread.startPlay();
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}
	}

	/**
	 * Clears multi-CDN switching and the playlist first, so no error or completion arriving during
	 * the stop tries to move on to another URL or entry.
	 */
	public void stop() {
		utils.LOGD(TAG, "enter stop : mPlayerStatus = " + mPlayerStatus);
		
		mbMultiCDN = false;
		clearM3UPlaylistMode();
		
		synchronized (this) {
			if (mNextPlayer != null) {
				mNextPlayer.stopMP();
				mNextPlayer.releaseMP();
				mNextPlayer = null;
			}
		}
		
		// The adapter is only stopped when there is something to stop; a closed, stopped or ended
		// state skips straight to the final STOPPED notification.
		if (BesTVPlayerStatus.BESTV_PLAYER_CLOSED != mPlayerStatus && 
				BesTVPlayerStatus.BESTV_PLAYER_STOPPED != mPlayerStatus &&
				BesTVPlayerStatus.BESTV_PLAYER_END != mPlayerStatus) {
			try {
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_STOPPED;

				mReport.mDStop = SystemClock.elapsedRealtime();

				synchronized (this) {
					if (mPlayer != null) {
						mPlayer.stopMP();
						mPlayer.releaseMP();
						mPlayer = null;
					}
				}
			} catch (IllegalStateException e) {
				// An IllegalStateException from the adapter is logged only, without the error
				// event that handleThrowable would send.
				utils.LOGD(TAG, "    IllegalStateException happenned : e = " + e);
			} catch(Throwable e){
				handleThrowable(e);
			}
		}
		// Whatever the branch, the bookmark is discarded, the status ends as STOPPED, listeners
		// are told, and the error and seek fields are reset.
		mBookMark = 0;
		mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_STOPPED;
		notifyEvent(mPlayerStatus, 0, 0, 0);
		resetParam();
		utils.LOGD(TAG, "leave stop : mPlayerStatus = " + mPlayerStatus);
	}
	
	/**
	 * Releases without stopping or notifying; destroy calls it after close.
	 */
	public void release() {
		utils.LOGD(TAG, "enter release(): mPlayerStatus = " + mPlayerStatus);

		clearM3UPlaylistMode();
		try {
			synchronized (this) {
				if (mPlayer != null) {
					mPlayer.releaseMP();
					mPlayer = null;
				}
			}
		} catch (Throwable e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		utils.LOGD(TAG, "leave release.");
	}

	/**
	 * Only PLAYING can pause. The pause time is recorded so unpause can add the paused span to the
	 * report.
	 */
	public void pause() {
		utils.LOGD(TAG, "enter pause : mPlayerStatus = " + mPlayerStatus);

		if (BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus) {
			try{
				synchronized (this) {
					if (mPlayer != null) {
						mPlayer.pauseMP();
					}
				}
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_PAUSED;
				mReport.mDPause = SystemClock.elapsedRealtime();
				mReport.mLogReport.pauseCount += 1;
				notifyEvent(mPlayerStatus, 0, 0, 0);
			}catch(Throwable e){
				handleThrowable(e);
			}
		}
		utils.LOGD(TAG, "leave pause : mPlayerStatus = " + mPlayerStatus);
	}
	
	/**
	 * BUFFERING is accepted as well as PAUSED, and either becomes PLAYING.
	 */
	public void unpause() {
		utils.LOGD(TAG, "enter unpause : mPlayerStatus = " + mPlayerStatus);

		if (BesTVPlayerStatus.BESTV_PLAYER_PAUSED == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_BUFFERING == mPlayerStatus) {
			try{
				synchronized (this) {
					if (mPlayer != null) {
						mPlayer.unpauseMP();
					}
				}
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_PLAYING;
				// Adds the paused span once; mDPause is cleared so a second unpause does not count
				// it again.
				if(mReport.mDPause != 0) {
					mReport.mLogReport.pauseSumTime += (int)(SystemClock.elapsedRealtime()-mReport.mDPause);
					mReport.mDPause = 0;
				}
			}catch(Throwable e){
				handleThrowable(e);
			}
		}
		utils.LOGD(TAG, "leave unpause : mPlayerStatus = " + mPlayerStatus);
	}

	/**
	 * Changes only the status and notifies; the adapter stays alive until release or the next
	 * setPlayUrl.
	 */
	public void close() {
		utils.LOGD(TAG, "enter close : mPlayerStatus = " + mPlayerStatus);

		mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_CLOSED;

		notifyEvent(mPlayerStatus, 0, 0, 0);
		utils.LOGD(TAG, "leave close : mPlayerStatus = " + mPlayerStatus);
	}

	/**
	 * Seeking is refused when the current playlist entry has a seekable value of 0.
	 */
	private void seekTo(int ms) {
		utils.LOGD(TAG, "enter seekTo : ms = " + ms + ", mPlayerStatus = " + mPlayerStatus);

		if(isInM3UPlaylistMode() && isValidM3UListIndex() && mM3UPlaylist.get(mM3UPlayIndex).seekable == 0){
		    utils.LOGD(TAG, "in M3U playlist mode seekable flag is false, can not seek!");
		    return;
		}
		    
		
		// On devices whose Build.MANUFACTURER equals the string shown, a buffer-start event is
		// sent here and a buffered event in onSeekComplete.
		if (Build.MANUFACTURER.equals("HUAWEI")) {
			notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START, 0, 0, 0);
		}

		try{
			synchronized (this) {
				if (mPlayer != null) {
					// Seek state is set before seekToMP so any progress query made during the seek
					// already sees the target, and the polling thread's last reported time starts
					// from the target.
					mCachePercentThread.setSeekTime(ms);
					mSeeking = true;
					mSeekTime = ms;
					mPlayer.seekToMP(ms);
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}
		utils.LOGD(TAG, "leave seekTo : mPlayerStatus = " + mPlayerStatus);
	}

	private void setDisplayRect(Rect rect) {
		utils.LOGD(TAG, "enter setDisplayRect : rect = " + rect);

		try{
			synchronized (this) {
				if (mPlayer != null) {
					mPlayer.setDisplayRectMP(rect);
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}
		utils.LOGD(TAG, "leave setDisplayRect.");
	}
	
	public int getDownloadSpeed() {
		return mDownloadSpeed;
	}
	
	/**
	 * Asks the adapter directly, whereas getDownloadSpeed returns the value last delivered through
	 * onInfo code 703.
	 */
	public int getServiceDownloadSpeed() {
		return mPlayer != null ? mPlayer.getDownloadSpeed() : 0;
	}

	@Override
	public boolean onInfo(IMediaPlayerAdapter mp, int what, int extra) {
		utils.LOGD(TAG, "enter OnInfo(" + mp + ", " + what + ", " + extra + "), mPlayerStatus = " + mPlayerStatus);

		// Buffering during a seek or while connecting does not change the status or count as a
		// stall in the report.
		if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
			if (BesTVPlayerStatus.BESTV_PLAYER_CONNECTING != mPlayerStatus && !mSeeking)
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START;
			if(mReport.mDBuffering == 0 && !mSeeking){
				mReport.mLogReport.loadingCount+=1;
				mReport.mDBuffering = SystemClock.elapsedRealtime();
			}
			notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START, 0, 0, 0);
			mCachePercentThread.setBuffering(true);
		} else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
			// setBuffering(false) runs first: when buffering was active it sets BUFFERING, which
			// the check below then turns into PLAYING.
			mCachePercentThread.setBuffering(false);
			notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFERED, 0, 0, 0);
			if (BesTVPlayerStatus.BESTV_PLAYER_CONNECTING == mPlayerStatus ||
					BesTVPlayerStatus.BESTV_PLAYER_BUFFERING == mPlayerStatus)
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_PLAYING;
			if(mReport.mDBuffering != 0){
				mReport.mLogReport.loadingType = 1;
				mReport.mLogReport.loadingTime += (int)(SystemClock.elapsedRealtime()-mReport.mDBuffering);
				mReport.mDBuffering = 0;
			}
		} else if (703 == what) {
			// Example: extra 2500000 stores 2500.
			mDownloadSpeed = extra/1000;
			mReport.setDownloadSpeed(mDownloadSpeed);
		} else if (705 == what) {
			mPlayBitrate = extra/1000;
			mReport.setPlayBitrate(mPlayBitrate);
		} else if (706 == what) {
			// The low 16 bits give the HTTP code and the high bits the index, for example extra
			// 131476 gives code 404 and index 2.
			mErrorHttpCode = extra&0x0000ffff;
			mErrorIndex = (extra>>16);
		} else if (707 == what) {
			mBufferredDataLen = extra;
		}
		// Returns false for every code, so the callback reports none of them as handled.
		return false;
	}

	@Override
	public boolean onError(IMediaPlayerAdapter mp, int what, int extra) {
		utils.LOGD(TAG, "enter onError(" + mp + ", " + what + ", " + extra + ") : mPlayerStatus = " + mPlayerStatus + ", mErrorHttpCode = " + mErrorHttpCode);

		// Buffering is ended first so the listener leaves its buffering display whatever the
		// outcome.
		notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFERED, 0, 0, 0);
		boolean ret = false;
		// already stopped, completed or closed: nothing more to handle
		if (BesTVPlayerStatus.BESTV_PLAYER_STOPPED == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_END == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_CLOSED == mPlayerStatus) {
			utils.LOGD(TAG, "leave onError : ret = " + ret + ", mPlayerStatus = " + mPlayerStatus);
			return true;
		}
		// A nested error during the multi-CDN switch is reported as handled without further
		// action.
		if(mbDealingError) {
			utils.LOGD(TAG, "leave onError : mbDealingError is true");
			return true;
		}
		
		mbDealingError = true;
		// If another CDN URL exists, the error is absorbed and playback continues there, with no
		// error event.
		if (PlayNextInMultiCDN()) {
			mbDealingError = false;
			utils.LOGD(TAG, "leave onError : PlayNextInMultiCDN is true");
			return true;
		}
		mbDealingError = false;
		
		if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
			mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
			switch(extra){
				case -5000: //超时
					utils.LOGD(TAG, "    timeout.....");
					// The error code depends on whether mErrorIndex, set by onInfo code 706, is 0;
					// the code, index and HTTP code also go into the report as "code,index,http".
					mErrorCode = (mErrorIndex == 0) ? 50201 : 50101;
					mReport.setErrorCode(String.format("%d,%d,%d", mErrorCode, mErrorIndex, mErrorHttpCode));
					ret = true;
					mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
					notifyEvent(2, 6, 
							mPlayerStatus, what, extra, 
							mErrorIndex, mErrorHttpCode, mErrorCode);
					break;
				case -5009://下载错误
					utils.LOGD(TAG, "   download error");
					ret = true;
					mErrorCode = (mErrorIndex == 0) ? 50200 : 50100;
					mReport.setErrorCode(String.format("%d,%d,%d", mErrorCode, mErrorIndex, mErrorHttpCode));
					mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
					notifyEvent(2, 6, 
							mPlayerStatus, what, extra, 
							mErrorIndex, mErrorHttpCode, mErrorCode);
					break;
				
				case -5010:
					utils.LOGD(TAG, "    m3u8 parse error");
					ret = true;
					mErrorCode = 50202;
					mReport.setErrorCode(String.format("%d,%d,%d", mErrorCode, mErrorIndex, mErrorHttpCode));
					mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
					notifyEvent(2, 6, mPlayerStatus, what, extra, mErrorIndex, mErrorHttpCode, mErrorCode);
					break;
				case Integer.MIN_VALUE:
					utils.LOGD(TAG, "   download error");
					ret = true;
					mErrorCode = (mErrorIndex == 0) ? 50200 : 50100;
					mReport.setErrorCode(String.format("%d,%d,%d", mErrorCode, mErrorIndex, mErrorHttpCode));
					mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
					notifyEvent(2, 6, 
							mPlayerStatus, what, extra, 
							mErrorIndex, mErrorHttpCode, mErrorCode);
					break;
				default:
					notifyEvent(2, 6, mPlayerStatus, what, extra, mErrorIndex, mErrorHttpCode, mErrorCode);
					break;
			}
		}else{
			if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED){
				utils.LOGD(TAG, "    Media server died");
			}else if (what == 2) {
				utils.LOGD(TAG, "    video not support");
			} else if(-38 == what) {
				// Code -38 is answered with close rather than an ERROR event.
				utils.LOGD(TAG, "    invalid operation.");
				ret = true;
			} else {
				utils.LOGD(TAG, "    unknown error");
			}
				
			// Every other code in this branch becomes ERROR, and the report gets 0 as its error
			// code.
			if(!ret) {
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR; 
				notifyEvent(2, 6, 
						mPlayerStatus, what, extra, mErrorIndex, mErrorHttpCode, mErrorCode);

				mReport.setErrorCode(String.format("%d,%d,%d", 0, mErrorIndex, mErrorHttpCode));
				ret = true;
			} else {
				close();
			}
		}
		utils.LOGD(TAG, "leave onError : ret = " + ret + ", mPlayerStatus = " + mPlayerStatus);
		return ret;
	}

	@Override
	public void onCompletion(IMediaPlayerAdapter mp) {
		utils.LOGD(TAG, "enter onCompletion(" + mp +")");

		// A completion outside playing, paused or buffering stops playback, unless the status is
		// ERROR, which is kept for the listener.
		if (BesTVPlayerStatus.BESTV_PLAYER_PLAYING != mPlayerStatus && 
				BesTVPlayerStatus.BESTV_PLAYER_PAUSED != mPlayerStatus &&
				BesTVPlayerStatus.BESTV_PLAYER_BUFFERING != mPlayerStatus ) {
			if (BesTVPlayerStatus.BESTV_PLAYER_ERROR != mPlayerStatus) {
				stop();
			}
		} else {
			if (isInM3UPlaylistMode()) {
				// Recorded before the index moves, so it describes the entry that just finished.
				boolean bIsAd = ifAD();

				// With an index below 0 nothing happens here.
				if (mM3UPlayIndex >= 0) {
					mM3UPlayIndex++;
					if (mM3UPlayIndex < mM3UPlaylist.size()) {
						utils.LOGD(TAG, "playlist next play. mM3UPlayIndex=" + mM3UPlayIndex);
						
						try {
							synchronized (this) {
								if (mPlayer != null) {								
									mPlayer.stopMP();
									mPlayer.releaseMP();
									mPlayer = null;
								}
							}
						} catch (Throwable e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
						// Seek state belongs to the finished entry and is cleared before the next
						// one starts.
						mSeeking = false;
						mSeekTime = -1;
						mSeeking_Playing = 0;
						
						synchronized (this) {
							// A player preloaded by preloadNext is reused; it already got any
							// bookmark, so only the surface is attached before playMP.
							if (mNextPlayer != null) {
								mPlayer = mNextPlayer;
								mCurUrl = mM3UPlaylist.get(mM3UPlayIndex).url;
								mIsBSD = isBsdUrl(mCurUrl);
								mbM3u8 = (mCurUrl.indexOf(".m3u8") != -1);
								if (mSurfaceView != null)
									mPlayer.setSurfaceViewMP(mSurfaceView);
								mPlayer.playMP();
								mNextPlayer = null;
							} else {
								mCurUrl = mM3UPlaylist.get(mM3UPlayIndex).url;
								boolean isAd = mM3UPlaylist.get(mM3UPlayIndex).type == 0;

								mIsBSD = isBsdUrl(mCurUrl);
								mbM3u8 = (mCurUrl.indexOf(".m3u8") != -1);
								mPlayer = setUrlInternal(mCurUrl, mIsBSD, isAd);
								if (mPlayer != null) {
									if (mSurfaceView != null)
										mPlayer.setSurfaceViewMP(mSurfaceView);
									// A pending bookmark goes to the first non-ad item, as in setPlayUrl.
									if (mBookMark > 0 && !isAd) {
										mPlayer.setBookMark(mBookMark);
										mBookMark = 0;
									}
									mPlayer.playMP();
								}
							}
						}
						
						// The playlist event, which describes the new entry, is sent only when the
						// entry that finished was not an ad.
						if (!bIsAd) {
							notifyPlayListEvent(mPlayerStatus);
						}

					} else {
						utils.LOGD(TAG, "playlist complete. mM3UPlayIndex=" + mM3UPlayIndex);
						// After the last entry, stop runs first and END is announced after it.
						stop();
						if (BesTVPlayerStatus.BESTV_PLAYER_ERROR != mPlayerStatus) {
							mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_END;
							notifyEvent(mPlayerStatus, 0, 0, 0);
						}
					}
				}
			} else {
				// Outside a playlist, END is set only from PLAYING; a completion while paused or
				// buffering leaves the status unchanged.
				if (BesTVPlayerStatus.BESTV_PLAYER_ERROR != mPlayerStatus) {
					if (BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus) {
						mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_END;
						notifyEvent(mPlayerStatus, 0, 0, 0);
					}
				}
			}
		}
		utils.LOGD(TAG, "leave onCompletion : mPlayerStatus = " + mPlayerStatus);
	}
	
	@Override
	public void onPrepared(IMediaPlayerAdapter mp) {
		// CONNECTING, BUFFERED and PLAYING move to PLAYING; other states, such as PAUSED, keep
		// their value, but the two events below are sent in every case.
		if (BesTVPlayerStatus.BESTV_PLAYER_CONNECTING == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_BUFFERED == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus ) {
			Log.d("mpdebug", "onPrepared BESTV_PLAYER_PLAYING");
			mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_PLAYING;
			// First-load time is measured once from play. It is at least 1000: for example, play
			// at 5000 and preparation at 5400 give 400, raised to 1000; with no recorded start it
			// is set to 1000.
			if (mReport.mDStart == 0) {
				mReport.mLogReport.firstLoadintTime = 1000;
			} else if(mReport.mDBuffered == 0 && mReport.mLogReport.firstLoadintTime == 0) {
				mReport.mDBuffered = SystemClock.elapsedRealtime();
				mReport.mLogReport.firstLoadintTime = (int) (mReport.mDBuffered - mReport.mDStart);
				if( mReport.mLogReport.firstLoadintTime < 1000) {
					mReport.mLogReport.firstLoadintTime = 1000;
				}
			}
		} 
		notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFERED, 0, 0, 0);
		notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_PLAYING, 0, 0, 0);
	}
	
	@Override
	public void onBufferingUpdate(IMediaPlayerAdapter mp, int percent){
		Log.d("mpdebug", "onBufferingUpdate percent=" + percent);
	}

	@Override
	public void onSeekComplete(IMediaPlayerAdapter mp){
		utils.LOGD(TAG, "enter onSeekComplete(" + mp + ") : mPlayerStatus = " + mPlayerStatus);

		if (Build.MANUFACTURER.equals("HUAWEI")) {
			notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFERED, 0, 0, 0);
		}
		// A seek finished while paused also sets PLAYING.
		if (BesTVPlayerStatus.BESTV_PLAYER_BUFFERING == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_PAUSED == mPlayerStatus) {
			mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_PLAYING;
		}

		utils.LOGD(TAG, "leave onSeekComplete : mPlayerStatus = " + mPlayerStatus);
	}
	
	public void setVideoMode(int mode) {
		mVideoMode = mode;
	}
	
	@Override
	public void onVideoSizeChanged(IMediaPlayerAdapter mp, int width, int height){
		utils.LOGD(TAG, "enter onVideoSizeChanged(" + mp + ", " + width + ", " + height + ") : mPlayerStatus = " + mPlayerStatus);

		utils.LOGD(TAG, "leave onVideoSizeChanged : mPlayerStatus = " + mPlayerStatus);

		// A zero dimension would give no usable layout, so the event is ignored.
		if (0 == width || 0 == height) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return ;
		}

		// Output given as a SurfaceHolder has no view to lay out.
		if (mSurfaceView == null)
			return;

		// In small mode the right margin is a quarter of the display width read in surfaceCreated,
		// for example 1920 gives 480; before surfaceCreated the width is 0 and there is no margin.
		if (mVideoMode == BesTVMediaPlayer.VIDEO_SIZE_SMALL) {
			int margin = mDisplayWidth / 4;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, margin, 0);
			mSurfaceView.setLayoutParams(lp);
		} else if (mVideoMode == BesTVMediaPlayer.VIDEO_SIZE_FULL) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, 0, 0);
			mSurfaceView.setLayoutParams(lp);
		} 
	}

	/**
	 * A list that exists but is empty counts as no playlist.
	 */
	private boolean isInM3UPlaylistMode() {
		return (mM3UPlaylist != null && !mM3UPlaylist.isEmpty());
	}

	private void clearM3UPlaylistMode() {
	    if (isInM3UPlaylistMode()) {
	        mM3UPlaylist.clear();
	        mM3UPlaylist = null;
	        mM3UPlayIndex = -1;
	    }
	}
	
	/**
	 * Requires mM3UPlaylist to be non-null; callers check isInM3UPlaylistMode first, except
	 * notifyPlayListEvent, which onCompletion reaches only in playlist mode.
	 */
	private boolean isValidM3UListIndex() {
	    return (mM3UPlayIndex >= 0 && mM3UPlayIndex < mM3UPlaylist.size());
	}

	/**
	 * Resets to the default "player" entry, then adds the caller's entries, which can replace it;
	 * null keeps only the default. Applies to adapters created afterwards through setUrlInternal.
	 */
	public void setHeaders(Map<String, String> headers) {
		mHeaders.clear();
		mHeaders.put("player", "BesTVMediaPlayerJar");
		if (headers != null) {
			mHeaders.putAll(headers);
		}
	}
	
	public void preLoad() {
		utils.LOGD(TAG, "enter preLoad : mPlayerStatus = " + mPlayerStatus);

		// An adapter that is already active is left alone.
		if (BesTVPlayerStatus.BESTV_PLAYER_BUFFERING == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_PAUSED == mPlayerStatus ||
				BesTVPlayerStatus.BESTV_PLAYER_CONNECTING == mPlayerStatus) {
			utils.LOGD(TAG, "leave preLoad : do noting.");
			return;
		}

		// With no URL set, ERROR is reported with code 50002 and mUrl becomes an empty string.
		if(mUrl == null){
			utils.LOGD(TAG, "mUrl is null.");
			mUrl = "";
			mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_ERROR;
			mErrorCode = 50002;
			notifyEvent(2, 6, 
					mPlayerStatus, 0, 0, 
					mErrorIndex, mErrorHttpCode, mErrorCode);
			return;
		}
		
		mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_CONNECTING;
		
		try{
			synchronized (this) {
				if (mPlayer != null) {
					mPlayer.preLoadMP();
				}
			}
		}catch(Throwable e){
			handleThrowable(e);
		}
		
		utils.LOGD(TAG, "leave preLoad : mPlayerStatus = " + mPlayerStatus);
	}

	/**
	 * Returns the relation URL of the current playlist entry, or null outside a playlist or with
	 * the index out of range.
	 */
	public String getAdRelationURL() {
		String relation_url;
		if (isInM3UPlaylistMode() && isValidM3UListIndex()) {
			Log.i(TAG, "relation_url ==" + mM3UPlaylist.get(mM3UPlayIndex).relation_url);
			relation_url = mM3UPlaylist.get(mM3UPlayIndex).relation_url;
		} else {
			Log.i(TAG, "relation_url == null" );
			relation_url = null;
		}
		
		return relation_url;
	}
	
	/**
	 * Also initializes the proxy stub with the context, so this must precede creating adapters
	 * that rely on it.
	 */
	public void setContext(Context c){
		this.mContext = c;
		mServiceStub.init(c);
		synchronized (this) {
			if (mPlayer != null)
				mPlayer.setContext(c);
		}
	}
	
	/**
	 * Returns clone() of the produced log, or null when clone throws CloneNotSupportedException.
	 */
	public LogReport getLogReport() {
		LogReport lr = null;
		try {
			lr = mReport.produceLog().clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return lr;
	}
	
	/**
	 * Returns true outside a playlist, which keeps preloadNext from acting then.
	 */
	private boolean isLast(){
	    boolean ret = true;
		if (isInM3UPlaylistMode() && isValidM3UListIndex()) {
			ret = mM3UPlayIndex >= mM3UPlaylist.size() - 1;
		}
		return ret;
	}
	
	/**
	 * Registers the surface callback so size changes reach the adapter; a null view is ignored and
	 * the previous view stays in use.
	 */
	public void setSurfaceView(SurfaceView view) {
		if (view != null) {
			mSurfaceView = view;
			mSurfaceView.getHolder().addCallback(mSurfaceCallback);
			try {
				synchronized (this) {
					if (mPlayer != null)
						mPlayer.setSurfaceViewMP(view);
				}
			} catch (Throwable e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike setSurfaceView, the holder is not stored, so a later adapter does not receive it
	 * automatically.
	 */
	public void setSurfaceHolder(SurfaceHolder sh) {
		if (sh != null) {
			try {
				synchronized (this) {
					if (mPlayer != null)
						mPlayer.setSurfaceHolderMP(sh);
				}
			} catch (Throwable e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isBSD(){
		return mIsBSD;
	}

	public boolean isSeeking() {
		return mSeeking;
	}
	
	private boolean PlayNextInMultiCDN() {
		boolean played = false;
		// A playing list entry, a further URL and an existing player are required. played is set
		// once the switch runs without throwing, even if no new player was created.
		if (!mIsBSD 
				&& mMultiCDNUrls != null 
				&& mCurrentCDNIndex >= 0
				&& mMultiCDNUrls.size() > mCurrentCDNIndex + 1 
				&& mPlayer != null) {
			// Example: with three URLs at index 0, index 1 is played; at index 2 there is no
			// further URL, false is returned and onError reports the error.
			setIndexPlayUrl(mCurrentCDNIndex + 1);
			try {
				synchronized (this) {
					if (mPlayer != null) {
						if (mSurfaceView != null)
							mPlayer.setSurfaceViewMP(mSurfaceView);
						mPlayer.playMP();
					}
					played = true;
				}
			} catch (Throwable e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
		return played;
	}

	/**
	 * Events from any adapter, current or preloaded, are forwarded without their source.
	 */
	@Override
	public void notifyEvent(IMediaPlayerAdapter mp, int param1, int param2, int param3, int param4, int param5, int param6, int param7,
			int param8) {
		notifyEvent(param1, param2, param3, param4, param5, param6, param7, param8);
	}

	private void resetParam() {
		mPlayBitrate = 0;
		mDownloadSpeed = 0;
		mBufferredDataLen = 0;
		mErrorIndex = 0;
		mErrorHttpCode = 0;
		mErrorCode = 0;
		mSeeking = false;
		mSeekTime = -1;
		mSeeking_Playing = 0;
	}
	
	/**
	 * Builds the next entry's adapter once, while no next player exists and the current entry is
	 * not the last. The bookmark goes to the next entry only when its type is 1, and mPreloadNext
	 * chooses full preparation or caching.
	 */
	private void preloadNext() {
		if (mNextPlayer == null && !isLast()) {
			utils.LOGD(TAG, "new next Player");
			String nextUrl = mM3UPlaylist.get(mM3UPlayIndex+1).url;
			boolean isAd = false;
			
			if (mM3UPlaylist.get(mM3UPlayIndex+1).type == 0)
				isAd = true;
			
			mNextPlayer = setUrlInternal(nextUrl, isBsdUrl(nextUrl), isAd);
			synchronized (this) {
				if (mNextPlayer != null) {
				    if (mBookMark > 0 && mM3UPlaylist.get(mM3UPlayIndex+1).type == 1) {
			            mNextPlayer.setBookMark(mBookMark);
			            mBookMark = 0;
			        }
				    if (mPreloadNext) { 
				        mNextPlayer.preLoadMP();
				    }else{
				        mNextPlayer.cacheMP();
				    }
				}
			}
		}
	}
	
	private IntentFilter initIntentFilter(){
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.setPriority(1000);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		return intentFilter;
	}
	
	private final BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(context != null && intent != null){
				if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
					Log.i(TAG, "SDCard has been laoded!");
					mServiceStub.init(context);
					
				}
			}
		}
	};
	
	private boolean existSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * True only for the brand and board pair matched here, read through system properties with
	 * empty defaults.
	 */
	private boolean isBesTVBox()
	{
		boolean ret = false;
		String brand = SystemProperties.get("android.os.Build.BRAND", "");
		String board = SystemProperties.get("android.os.Build.BOARD", "");
		
		if (brand.equalsIgnoreCase("BESTV") && board.equalsIgnoreCase("AMLOGIC-8726M3"))
			ret = true;
		
		return ret;
	}

	/**
	 * Sets PLAYING directly, without the checks in play or the events sent there.
	 */
	public void start() {
		synchronized (this) {
			if (mPlayer != null) {
				mPlayer.startMP();
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_PLAYING;
			}
		}
	}

	public void reset() {
		synchronized (this) {
			if (mPlayer != null)
				mPlayer.resetMP();
		}
	}
	
	/**
	 * Non-static inner thread: setBuffering writes the adapter's mPlayerStatus, and each 400 ms
	 * cycle reads the adapter's state without holding its lock.
	 */
	class BesTVCachePercentThread extends Thread {
		private final String TAG = "BesTVMediaPlayerAdapter";
		private boolean mbShouldStop = false;
		private boolean mbBuffering = false;
		private boolean mbStarttoPlay = false;
		private boolean mbHasBeenPlayed = false;
		private long mDStartBuffer = 0;
		private int mLastCurrentTime = 0;
		private boolean mbReportError = false;
		/**
		 * 12 seconds, measured from startPlay rather than from the start of buffering.
		 */
		public final static int TIMEOUT_MS = (1000 * 12);

		BesTVMediaPlayerAdapter mPlayerAdapter = null;

		BesTVCachePercentThread(BesTVMediaPlayerAdapter adapter) {
	        utils.LOGD(TAG, "enter BesTVCachePercentThread : mPlayerAdapter = " + adapter);

			mPlayerAdapter = adapter;
	        utils.LOGD(TAG, "leave BesTVCachePercentThread : mPlayerAdapter = " + adapter);

		}
		
		/**
		 * Uses the value from before the call: if buffering was already on, the status becomes
		 * BUFFERING. So the first BUFFERING_START leaves the status alone, and the next buffering
		 * call marks it.
		 */
		public void setBuffering(boolean bBuffering) {
			utils.LOGD(TAG, "setBuffering : mbBuffering = " + mbBuffering + ", bBuffering = " + bBuffering);

			if (mbBuffering)
				mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_BUFFERING;
			mbBuffering = bBuffering;
		}
		
		/**
		 * Arms the first-buffer timeout: the clock starts now, and the error may be reported again
		 * once per start.
		 */
		public void startPlay() {
			utils.LOGD(TAG, "enter startPlay().");

			mbStarttoPlay = true;
			mbHasBeenPlayed = false;
			mbReportError = false;
			mDStartBuffer = SystemClock.elapsedRealtime();
			utils.LOGD(TAG, "leave startPlay().");

		}
		
		public void setSeekTime(int nMSencond) {
			mLastCurrentTime = nMSencond;
		}
		
		/**
		 * Fires only while buffering, after startPlay and before any playback has been seen. After
		 * more than nTimeOut ms it raises one timeout error through onError, which may switch CDN;
		 * returns whether that error has been raised.
		 */
		private boolean checkTimeOut(int nTimeOut) {
	        utils.LOGD(TAG, "enter checkTimeOut(). mbHasBeenPlayed = " + mbHasBeenPlayed + " mbBuffering = " + mbBuffering + " mDStartBuffer = " + mDStartBuffer);

			if (mbBuffering && !mbHasBeenPlayed && mPlayerAdapter != null) {
				if (!mbStarttoPlay) {
					utils.LOGD(TAG, "leave checkTimeOut() return false. mbHasBeenPlayed = " + mbHasBeenPlayed + " mbBuffering = " + mbBuffering + " mDStartBuffer = " + mDStartBuffer);

					return false;
				}

				long current = SystemClock.elapsedRealtime();
				utils.LOGD(TAG, "current = " + current);

				if (mDStartBuffer > 0 && (current - mDStartBuffer) > nTimeOut) {
					utils.LOGD(TAG, "mPlayerAdapter = " + mPlayerAdapter + " mbReportError = " + mbReportError);
					if (!mbReportError) {
						utils.LOGD(TAG, "checkTimeOut() time out");
						mbReportError = true;
						mDStartBuffer = 0;
						mPlayerAdapter.onError(mPlayerAdapter.mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, -5000);
					}
				}
			}

			utils.LOGD(TAG, "leave checkTimeOut(). mbHasBeenPlayed = " + mbHasBeenPlayed + " mbBuffering = " + mbBuffering + " mDStartBuffer = " + mDStartBuffer);

			return mbReportError;
		}

		@Override
		public void run() {
			while (true) {
				if (mbShouldStop)
					break;

				utils.LOGD(TAG, "run : mbBuffering=" + mbBuffering);

				if (mbBuffering) {
					utils.LOGD(TAG, "enter run : mbBuffering=" + mbBuffering);
					if (mPlayerAdapter != null) {
						utils.LOGD(TAG, "notifyEvent enter run : mbBuffering=" + mbBuffering);

						mPlayerAdapter.notifyEvent(BesTVPlayerStatus.BESTV_PLAYER_BUFFERING, 0, mPlayerAdapter.getCachePercent(), 0);
						// The timeout is checked only with several CDN URLs; once it has fired,
						// the progress block is skipped for this cycle.
						if (mPlayerAdapter.mbMultiCDN && checkTimeOut(TIMEOUT_MS)) {
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}
				} 

				try {
					// Progress is sent only when the status is PLAYING and the adapter confirms it
					// is playing; a confirmed play also ends buffering and the timeout window.
					if (mPlayerAdapter != null
							&& BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerAdapter.getPlayState()
							&& mPlayerAdapter.isPlaying()) {
						setBuffering(false);
						if (!mbHasBeenPlayed)
							mbHasBeenPlayed = true;
						int nTotalTime = mPlayerAdapter.getTotalTime();
						int nCurrentTime = mPlayerAdapter.getCurrentTime();

						// A fully cached current entry (99 percent or more) triggers building the
						// next playlist entry.
						if (nTotalTime > 0 && nCurrentTime > 0 && mPlayerAdapter.getCachePercent() >= 99) {
							mPlayerAdapter.preloadNext();
						}
						
						// During ads, ad total, elapsed and remaining time are sent in seconds
						// instead of content progress.
						if (mPlayerAdapter.ifAD()) {
							int nADTotalTime = mPlayerAdapter.getADTotalTime();
							int nADCurrentTime = mPlayerAdapter.getADCurrentTime();
							int nADLeftTime = mPlayerAdapter.getADLeftTime();
							mPlayerAdapter.notifyEvent(2, 6, BesTVPlayerStatus.BESTV_PLAYER_PLAYING, nADTotalTime / 1000, nADCurrentTime / 1000, nADLeftTime / 1000, 0, 0);
						} else {
							// the bookmark time may be larger than the total time
							if (nCurrentTime > nTotalTime && nTotalTime > 0) {
								nCurrentTime = nTotalTime;
							}
						
							if (nTotalTime > 0) {
								if(mPlayerAdapter.isSeeking()){
									// While seeking, updates are held back until the time passes
									// the last reported value or reaches the end. Example: after a
									// seek to 90000, a reported 90000 is skipped and 90400 is
									// sent.
									if(nCurrentTime > mLastCurrentTime || nCurrentTime >= nTotalTime )
										mPlayerAdapter.notifyEvent(2, 6, BesTVPlayerStatus.BESTV_PLAYER_PLAYING, nTotalTime / 1000, nCurrentTime / 1000, -1, mPlayerAdapter.mPlayBitrate, mPlayerAdapter.mDownloadSpeed);
								}else{
									mPlayerAdapter.notifyEvent(2, 6, BesTVPlayerStatus.BESTV_PLAYER_PLAYING, nTotalTime / 1000, nCurrentTime / 1000, -1, mPlayerAdapter.mPlayBitrate, mPlayerAdapter.mDownloadSpeed);	
								}
							} else {
								mPlayerAdapter.notifyEvent(2, 6, BesTVPlayerStatus.BESTV_PLAYER_PLAYING, nTotalTime / 1000, nCurrentTime / 1000, -1, mPlayerAdapter.mPlayBitrate, mPlayerAdapter.mDownloadSpeed);
							}
							mLastCurrentTime = nCurrentTime;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// Wakes stopThread's wait after each cycle.
					synchronized (this) {
						notify();
					}
				}
				
				try {
					Thread.sleep(400);
				}
				catch (InterruptedException e)	{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Sets the stop flag and waits up to 1000 ms for the loop to finish a cycle; the loop
		 * exits when it next checks the flag.
		 */
		public void stopThread() {
			utils.LOGD(TAG, "enter stopThread.");

			synchronized (this) {
				mbShouldStop = true;
				try {
					wait(1000);
				}
				catch (InterruptedException e)	{
					e.printStackTrace();
				}
			}
			utils.LOGD(TAG, "leave stopThread.");

		}
	}

	/**
	 * Reads the display size when the surface appears and passes the holder to the adapter on each
	 * change.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			utils.LOGD(TAG, "sc.surfaceCreated()");

			// Requires mContext to be an Activity; the width feeds the small-mode margin.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			mDisplayWidth = dm.widthPixels;
			mDisplayHeight = dm.heightPixels;
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			utils.LOGD(TAG, "sc.surfaceDestroyed()");
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			utils.LOGD(TAG, "sc.surfaceChanged(). holder=" + holder + "; width=" + width + "; height=" + height);

			// Locks the outer adapter, the same monitor as its synchronized(this) blocks, since
			// this here would be the callback object.
			synchronized (BesTVMediaPlayerAdapter.this) {
				if (mPlayer != null)
					mPlayer.setSurfaceHolderMP(holder);
			}
		}
	}; 
}
