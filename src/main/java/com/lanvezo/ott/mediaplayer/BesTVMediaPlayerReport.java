package com.lanvezo.ott.mediaplayer;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects the QoS figures of one play into a LogReport. The time stamps are
 * SystemClock.elapsedRealtime() values, 0 while unset; rates are in kbps.
 */
public class BesTVMediaPlayerReport {
	private static final String TAG = "BesTVMediaPlayerReport";

	public long mDStart = 0L;
	public long mDStop = 0L;
	public long mDPause = 0L;
	public long mDBuffering = 0L;
	public long mDBuffered = 0L;
	public long mDSeek = 0L;
	public long mDSeekComplete = 0L;
	public LogReport mLogReport = new LogReport();

	private long mDownSum = 0L;
	private int mDownCount = 0;
	private int mLastDownRate = -1;
	private long mPlaySum = 0L;
	private int mPlayCount = 0;
	private int mLastPlayRate = -1;
	private int mFirstPlayRate = -1;
	/** When the play rate left its first value, 0 while it is at that value. */
	private long mDPlayShake = 0L;

	public void reset() {
		mDStart = 0L;
		mDStop = 0L;
		mDPause = 0L;
		mDBuffering = 0L;
		mDBuffered = 0L;
		mDSeek = 0L;
		mDSeekComplete = 0L;
		mLogReport.reset();
		mDownSum = 0L;
		mDownCount = 0;
		mLastDownRate = -1;
		mPlaySum = 0L;
		mPlayCount = 0;
		mLastPlayRate = -1;
		mFirstPlayRate = -1;
		mDPlayShake = 0L;
	}

	/** One download-speed sample; every change from the previous sample counts as a fluctuation. */
	public void setDownloadSpeed(int kbps) {
		mDownSum += kbps;
		mDownCount++;
		mLogReport.downAvgRate = (int) (mDownSum / mDownCount);
		if (mDownCount == 1 || kbps > mLogReport.downMaxRate) {
			mLogReport.downMaxRate = kbps;
		}
		if (mDownCount == 1 || kbps < mLogReport.downMinRate) {
			mLogReport.downMinRate = kbps;
		}
		if (mLastDownRate >= 0 && kbps != mLastDownRate) {
			mLogReport.downRateShake++;
		}
		mLastDownRate = kbps;
	}

	/**
	 * One play-bitrate sample. A change counts as a fluctuation, and the time spent at a rate other
	 * than the first one adds up in playRateShake (ms).
	 */
	public void setPlayBitrate(int kbps) {
		mPlaySum += kbps;
		mPlayCount++;
		mLogReport.playAvgRate = (int) (mPlaySum / mPlayCount);
		if (mPlayCount == 1 || kbps > mLogReport.playMaxRate) {
			mLogReport.playMaxRate = kbps;
		}
		if (mPlayCount == 1 || kbps < mLogReport.playMinRate) {
			mLogReport.playMinRate = kbps;
		}
		if (mLastPlayRate >= 0 && kbps != mLastPlayRate) {
			mLogReport.playRateShakeCount++;
		}
		if (mFirstPlayRate < 0) {
			mFirstPlayRate = kbps;
		} else if (kbps != mFirstPlayRate && mDPlayShake == 0L) {
			mDPlayShake = SystemClock.elapsedRealtime();
		} else if (kbps == mFirstPlayRate && mDPlayShake != 0L) {
			mLogReport.playRateShake += (int) (SystemClock.elapsedRealtime() - mDPlayShake);
			mDPlayShake = 0L;
		}
		mLastPlayRate = kbps;
	}

	/** "code,index,httpCode" */
	public void setErrorCode(String errorCode) {
		utils.LOGD(TAG, "setErrorCode(" + errorCode + ")");
		mLogReport.errorCode = errorCode;
	}

	/** Fills the begin and end times (wall clock, yyyyMMddHHmmss) and returns the report. */
	public LogReport produceLog() {
		mLogReport.beginTime = toWallTime(mDStart);
		mLogReport.endTime = toWallTime(mDStop);
		if (mDPlayShake != 0L) {
			mLogReport.playRateShake += (int) (SystemClock.elapsedRealtime() - mDPlayShake);
			mDPlayShake = SystemClock.elapsedRealtime();
		}
		return mLogReport;
	}

	private static String toWallTime(long elapsed) {
		if (elapsed == 0L) {
			return "";
		}
		long wall = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsed);
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(wall));
	}
}
