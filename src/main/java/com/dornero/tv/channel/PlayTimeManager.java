/*
 * Works out which playlist item of a channel should be on air at an estimated server time and
 * hands it to registered listeners. The current time is the server base time plus the time elapsed
 * on the elapsedRealtime clock since the machine base time. Each item's begin and end strings are
 * parsed with TIME_FORMAT and matched on a half-open [begin, end) window. The play methods set the
 * shared current channel, index and item, report them and notify listeners. For type 1 channels,
 * playOnTime arms a PlayTimer whose expiry calls onTimeEnd on the timer thread, which steps to the
 * next item, re-arms the timer and posts status refreshes to the UI thread.
 */
package com.dornero.tv.channel;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.video.VideoType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the timer callback so the PlayTimer built in the constructor can call onTimeEnd from
 * its own thread; playOnTime, freshStateData, playChannelMer, playMer and onTimeEnd are
 * synchronized on this instance so that thread and other callers see the channel, index and item
 * change together.
 */
public class PlayTimeManager implements PlayTimer.TimerCallback {

    private static final    String  TAG                     = "PlayTimeManager";
    /**
     * Created by getInstance on first call; the constructor is public, so separate instances with
     * their own timer thread can also be built.
     */
    private static          PlayTimeManager sTimeManager    = null;

    /**
     * Parses year-month-day hour:minute:second strings in the device's default time zone into
     * epoch milliseconds, which are then compared with the estimated nowTime.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    // 当前正在播放的频道。
    private ChannelInfo             mCrtPlayingChannel  = null;
    // 当前正在播放节目的索引。
    private int                     mCrtPlayingMerIndex = -1;
    // 当前正在播放的节目。
    private PlayInfo                mCrtPlayingMer      = null;

    // 远程服务器基准时间。
    private long            mBaseTime               = 0;
    // 终端基准时间。
    private long            mMachineBaseTime        = 0;

    // 监听者列表。
    private List<PlayTimeListener>  mListenerList   = null;

    /**
     * Single timer whose expiry drives onTimeEnd; only type 1 channels start it, from playOnTime
     * and from onTimeEnd itself.
     */
    private PlayTimer               mTimer          = null;

    /**
     * 监听正在播放的节目，由于业务是正在使用某频道下的某节目，如果服务器数据变覆盖当前数据，当前的播放节目可以会有变化。
     */
    public interface PlayTimeListener {
        /**
         * Sent when the chosen channel has nothing to show: its playlist is empty, or no item
         * covers now and the channel type is not 1.
         */
        void onVodNoCrtMerPlay();
        /**
         * Sent by playOnTime with the item covering now and the channel type as playType, or with
         * the first item and VideoType.VIDEO_LIVE_BACK when a type 1 channel has no covering item.
         */
        void onTimePlay(ChannelInfo channelInfo, PlayInfo playInfo, int playType);
        /**
         * Sent by playChannelMer with the caller's play origin, and by playMer with a null channel
         * and VideoType.VIDEO_VOD.
         */
        void onClickPlay(ChannelInfo channelInfo, PlayInfo playInfo, int playType);
    }


    public void setBaseTime(long baseTime, long machineBaseTime) {
        mBaseTime = MarketShareData.getBaseTime();
        mMachineBaseTime = MarketShareData.getSystemTime();
    }


    /**
     * Listeners live in an ArrayList, so adding one twice notifies it twice and removeListener
     * drops only the first occurrence; null entries are tolerated because every loop skips them.
     */
    public void  addListener(PlayTimeListener listener) {
        mListenerList.add(listener);
    }


    public void  removeListener(PlayTimeListener listener) {
        mListenerList.remove(listener);
    }


    public long getBaseTime() {
        return mBaseTime;
    }


    public long getMachineBaseTime() {
        return mMachineBaseTime;
    }


    /**
     * Creates the shared instance on first call, which also starts the timer thread.
     */
    public static PlayTimeManager   getInstance() {

        if (sTimeManager == null) {
            sTimeManager = new PlayTimeManager();
        }
        return sTimeManager;
    }


    /**
     * Takes both time bases from MarketShareData and starts the PlayTimer's handler thread; no
     * channel or item is current until a play method runs.
     */
    public PlayTimeManager() {

        mBaseTime           = MarketShareData.getBaseTime();
        mMachineBaseTime    = MarketShareData.getSystemTime();
        mListenerList       = new ArrayList<>();

        mTimer = new PlayTimer(this);

        mCrtPlayingMerIndex         = -1;
        mCrtPlayingMer              = null;
    }


    /**
     * With a null argument it keeps the current channel, or falls back to the first channel in
     * PlayListView's list, returning silently if that list is null or empty. It then scans the
     * playlist in order, and items whose times fail to parse are skipped.
     */
    public synchronized void playOnTime(ChannelInfo channelInfo) {
        Log.d(TAG, "into playOnTime(ChannelInfo channelInfo)");
        if (channelInfo == null) {
            if (mCrtPlayingChannel == null) {
                if (PlayListView.getInstance().getChannelList() == null
                        || PlayListView.getInstance().getChannelList().size() <= 0) {
                    Log.d(TAG, "into playOnTime getChannelList() == null");
                    return;
                }
                mCrtPlayingChannel = PlayListView.getInstance().getChannelList().get(0);
            }
        } else {
            mCrtPlayingChannel = channelInfo;
        }

        // 记录当前播放的频道id。
        MarketShareData.putChannelId(mCrtPlayingChannel.getId());

        // Example: base time 1,000,000, machine base 5,000 and elapsedRealtime 65,000 give a
        // nowTime of 1,060,000.
        long machineIntervalTime = SystemClock.elapsedRealtime() - mMachineBaseTime;
        long nowTime = mBaseTime + machineIntervalTime;
        //检查当前时间应该播多少了。
        boolean find = false;
        Log.d(TAG, "mMachineBaseTime="+mMachineBaseTime);
        Log.d(TAG, "mBaseTime="+mBaseTime);
        for(int i = 0; i < mCrtPlayingChannel.getPlaylist().size(); i++) {
            Date playBeginDate = null;
            try {
                playBeginDate = TIME_FORMAT.parse(mCrtPlayingChannel.getPlaylist().get(i).getBegin_time());
                long playBeginTime = playBeginDate.getTime();
                Date playEndDate = TIME_FORMAT.parse(mCrtPlayingChannel.getPlaylist().get(i).getEnd_time());
                long playEndTime = playEndDate.getTime();
                Log.d(TAG, "playBeginDate="+playBeginTime);
                Log.d(TAG, "playEndDate="+playEndTime);
                Log.d(TAG, "nowTime="+nowTime);
                // The end is exclusive. With back-to-back items 10:00:00–10:30:00 and
                // 10:30:00–11:00:00, a nowTime of exactly 10:30:00 matches only the second.
                if (nowTime < playEndTime && nowTime >= playBeginTime) {
                    Log.d(TAG, "playProgramOnTime found nowtime");
                    find = true;
                    for (PlayTimeListener listener : mListenerList) {
                        if(listener != null) {

                            //先停止定时器，再发送数据去播放。
                            stopTimer();
                            // The timer is stopped before each notification so the previous item's
                            // pending expiry is cancelled before the new item is handed out.
                            listener.onTimePlay(mCrtPlayingChannel, mCrtPlayingChannel.getPlaylist().get(i), mCrtPlayingChannel.getType());
                        }
                    }

                    // 记录当前扫到的播放商品
                    mCrtPlayingMerIndex = i;
                    mCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(i);

                    // Only type 1 channels advance on their own. The delay is the matched item's
                    // remaining time; for example, end 10:30:00 with now 10:20:00 gives 600,000
                    // ms, after which onTimeEnd moves on.
                    if(mCrtPlayingChannel.getType() == 1) {
                        // 启动定时器，节目播放完之后切换。
                        Log.d(TAG, "start mTimer " + (playEndTime - nowTime) + " " + playEndTime + " " + nowTime);
                        mTimer.start(playEndTime - nowTime);
                    }

                    MarketReport.reportPlayContent(mCrtPlayingChannel, mCrtPlayingMer, MainActivity.getInstance());
                    // Stops at the first match, so overlapping items resolve to the earliest one
                    // in list order.
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // No item covers now, including the case where every item failed to parse. Any running
        // timer is stopped first, then the empty-playlist, type 1 and other cases are handled
        // separately.
        if (!find) {
            stopTimer();
            if(mCrtPlayingChannel.getPlaylist().size() <= 0) {
                Log.d(TAG, "into playProgramOnTime 没有节目单");
                mCrtPlayingMerIndex = -1;
                mCrtPlayingMer = null;

                for(PlayTimeListener listener : mListenerList) {
                    if(listener != null) {
                        listener.onVodNoCrtMerPlay();
                    }
                }
            } else { // 没有当前时间应该播放的商品，点播节目单播放第一个商品
                Log.d(TAG, "into playProgramOnTime 没有当前时间应该播放的商品");
                // Type 1 falls back to the first item without starting the timer, so this item is
                // not followed automatically until another play call.
                if(mCrtPlayingChannel.getType() == 1) {
                    mCrtPlayingMerIndex = 0;
                    mCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(0);

                    for(PlayTimeListener listener : mListenerList) {
                        if(listener != null) {
                            listener.onTimePlay(mCrtPlayingChannel, mCrtPlayingMer, VideoType.VIDEO_LIVE_BACK);
                        }
                    }
                    MarketReport.reportPlayContent(mCrtPlayingChannel, mCrtPlayingMer, MainActivity.getInstance());
                } else {
                    // Other channel types get no current item; a -1 index with a null item also
                    // makes replay call playMer, which returns at its null check.
                    mCrtPlayingMerIndex = -1;
                    mCrtPlayingMer = null;

                    for(PlayTimeListener listener : mListenerList) {
                        if(listener != null) {
                            listener.onVodNoCrtMerPlay();
                        }
                    }
                }
            }
        }
    }


    /**
     * 刷新当前播放节目。当前频道、
     * @param channelInfoList
     */
    public synchronized void freshStateData(final List<ChannelInfo> channelInfoList) {
        // Re-binds the current channel and item to objects in a newly loaded list, matching the
        // channel by id and the item by commodity code plus begin time. No listener is notified
        // and the timer is not touched. Nothing happens when no channel is current.
        Log.d(TAG, "into freshStateData");
        if(mCrtPlayingChannel != null) {
            // 查找当前频道是否还存在。
            boolean find = false;
            // The loop does not break, so if ids repeat, the last matching channel is kept.
            for(int i = 0; i < channelInfoList.size(); i++) {
                if(channelInfoList.get(i).getId() == mCrtPlayingChannel.getId()) {
                    mCrtPlayingChannel = channelInfoList.get(i);
                    find = true;
                }
            }

            // The old channel object stays current; only the item and its index are cleared.
            if(!find) { // 没有找到之前正在播放的频道。
                mCrtPlayingMer = null;
                mCrtPlayingMerIndex = -1;
            } else {
                if(mCrtPlayingMer != null) { // 当前播放节目不为空
                    // 查找当前播放节目是否还在新的节目单中。（用节目code和开始时间确定）
                    find = false;
                    // Item objects are replaced by the new list, so they are matched by value, and
                    // the index is re-read because the item may have moved; the last match wins.
                    for(int i = 0; i < mCrtPlayingChannel.getPlaylist().size(); i++) {
                        if ((TextUtils.equals(mCrtPlayingChannel.getPlaylist().get(i).getCommodity_code(), mCrtPlayingMer.getCommodity_code())
                                && TextUtils.equals(mCrtPlayingChannel.getPlaylist().get(i).getBegin_time(), mCrtPlayingMer.getBegin_time()))) {
                            mCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(i);
                            mCrtPlayingMerIndex = i;
                            find = true;
                        }
                    }

                    // 新节目单中没有找到之前的节目。
                    if(!find) {
                        mCrtPlayingMer = null;
                        mCrtPlayingMerIndex = -1;
                    }

                    Log.d(TAG, "into freshStateData end");
                }
            }
        }
    }


    /**
     * 重新播放当前节目。
     */
    public void replay(int playType) {

        // A negative index means either a standalone item set by playMer or no item at all.
        // Otherwise the same channel entry goes back through playChannelMer, which reports it and
        // notifies listeners again with the given playType.
        if (mCrtPlayingMerIndex < 0) { // 说明当前播放的不是一个频道下的节目。
            playMer(mCrtPlayingMer);
        } else {
            // 当前正在一个频道中播放。
            playChannelMer(mCrtPlayingChannel, mCrtPlayingMerIndex, playType);
        }
    }


    /**
     * Plays an entry the caller picked. It stores the channel id, makes the entry current, reports
     * it and calls each listener's onClickPlay with the caller's origin. stopTimer runs once after
     * each non-null listener is notified, so with no listeners a running timer keeps going. The
     * timer is not restarted, so a hand-picked item is not followed automatically.
     */
    public synchronized void    playChannelMer(ChannelInfo channelInfo, int merIndexToPlay, int playOrigin) {

        // Example: with a 3-item playlist only indexes 0 to 2 pass; anything else logs an error
        // and leaves the current state as it was.
        if(channelInfo == null || merIndexToPlay < 0 || merIndexToPlay >= channelInfo.getPlaylist().size()) {

            Log.e(TAG, "into playChannelMer param is error");
            return;
        }
        Log.d(TAG, "into playChannelMer channel " + channelInfo.getId() + "|" +  channelInfo.getName());
        MarketShareData.putChannelId(channelInfo.getId());
        mCrtPlayingChannel = channelInfo;
        mCrtPlayingMerIndex = merIndexToPlay;
        mCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(mCrtPlayingMerIndex);

        MarketReport.reportPlayContent(mCrtPlayingChannel, mCrtPlayingMer, MainActivity.getInstance());

        for (PlayTimeListener listener : mListenerList) {
            if (listener != null) {
                // 说明当前正在一个频道中播放。
                listener.onClickPlay(mCrtPlayingChannel, mCrtPlayingMer, playOrigin);

                //有人点击播放了，就停掉定时播放。
                stopTimer();
            }
        }
    }


    /**
     * 播放当前节目，这个是没有节目单的模式。
     * @param merPlayInfo
     */
    public synchronized void playMer(PlayInfo merPlayInfo) {
        // Plays a lone item outside any channel. The report goes out first with a null channel,
        // then the channel is cleared and the index is set to -1 so replay routes back here. A
        // null item returns with nothing changed.
        Log.d(TAG, "into playMer");
        if(merPlayInfo == null) { // 参数校验。
            Log.e(TAG, "into playMer param is error");
            return;
        }

        MarketReport.reportPlayContent(null, merPlayInfo, MainActivity.getInstance());

        // 说明这是一个没有节目单要播放的商品。
        mCrtPlayingChannel = null;
        mCrtPlayingMerIndex = -1;
        mCrtPlayingMer = merPlayInfo;

        for(PlayTimeListener listener : mListenerList) {
            if(listener != null) {
                listener.onClickPlay(null, merPlayInfo, VideoType.VIDEO_VOD);

                //有人点击播放了，就停掉定时播放。
                stopTimer();
            }
        }
    }


    /**
     * 获取当前正在播放的节目索引。
     * @return
     */
    public int getMCurrentPlayingMerIndex() {
        return mCrtPlayingMerIndex;
    }


    public ChannelInfo getMCrtPlayingChannel() {
        return mCrtPlayingChannel;
    }


    /**
     * Clears the selection but leaves the timer alone; a pending expiry still reaches onTimeEnd,
     * which then only stops the timer because the channel is null.
     */
    public void resetMChannel() {
        mCrtPlayingChannel = null;
        mCrtPlayingMer = null;
        mCrtPlayingMerIndex = -1;
    }


    /**
     * Looks at the channel selected in PlayListView, not the one playing; returns -1 when none is
     * selected.
     */
    public int getNowTimeMerIndex() {
        ChannelInfo crtSelectedCh = PlayListView.getInstance().getCurrentChannel();
        if (crtSelectedCh == null) {
            Log.d(TAG, "into getNowTimeMerIndex crtSelectedCh==null");
            return -1;
        }

        return getNowTimeMerIndex(crtSelectedCh);
    }


    public PlayInfo getMCrtPlayingMer() {
        return mCrtPlayingMer;
    }


    /**
     * Same search as playOnTime but with no side effects. It returns the first index whose [begin,
     * end) window holds now, or -1 for a null channel, an empty playlist, no match, or only
     * unparsable entries.
     */
    public int getNowTimeMerIndex(ChannelInfo channelInfo) {
        Log.d(TAG, "into getNowTimeMerIndex " + (channelInfo == null));
        if (channelInfo == null) {
            return -1;
        }

        int index = -1;
        //检查当前时间应该播多少了。
        long machineIntervalTime = SystemClock.elapsedRealtime() - mMachineBaseTime;
        long nowTime = mBaseTime + machineIntervalTime;
        Log.d(TAG, "into getNowTimeMerIndex " + mMachineBaseTime + " " + mBaseTime + " " + nowTime);
        for(int i = 0; i < channelInfo.getPlaylist().size(); i++) {
            Date playBeginDate = null;
            try {
                playBeginDate = TIME_FORMAT.parse(channelInfo.getPlaylist().get(i).getBegin_time());
                long playBeginTime = playBeginDate.getTime();
                Date playEndDate = TIME_FORMAT.parse(channelInfo.getPlaylist().get(i).getEnd_time());
                long playEndTime = playEndDate.getTime();
                Log.d(TAG, "into getNowTimeMerIndex compare " + playBeginTime + " " + playEndTime + " " + nowTime);
                if (nowTime < playEndTime && nowTime >= playBeginTime) {
                    index = i;
                    Log.d(TAG, "find one " + i + " " + channelInfo.getPlaylist().get(i).getTitle());
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "not find");
        return index;
    }

    /**
     * Tests one item against the estimated now; a null item or a begin or end string that fails to
     * parse yields false.
     */
    public boolean isNowTimeMer(PlayInfo playInfo) {

        if (playInfo == null) {
            return false;
        }

        try {
            Date playBeginDate = TIME_FORMAT.parse(playInfo.getBegin_time());
            long playBeginTime = playBeginDate.getTime();
            Date playEndDate = TIME_FORMAT.parse(playInfo.getEnd_time());
            long playEndTime = playEndDate.getTime();

            long machineIntervalTime = SystemClock.elapsedRealtime() - mMachineBaseTime;
            long nowTime = mBaseTime + machineIntervalTime;
            if (nowTime < playEndTime && nowTime >= playBeginTime) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 刷新节目单所有节目状态。
     */
    public void freshAllPlayStatus() {
        // Walks PlayListView's own channel list; the overload below does the same for a list the
        // caller supplies, and a null list does nothing in either.
        if (PlayListView.getInstance().mChannelInfoList != null) {
            for (ChannelInfo li : PlayListView.getInstance().mChannelInfoList) {
                freshPlayStatus(li.getPlaylist(), li.getType());
            }
        }
    }

    public void freshAllPlayStatus(List<ChannelInfo> channelList) {
        if (channelList != null) {
            for (ChannelInfo li : channelList) {
                freshPlayStatus(li.getPlaylist(), li.getType());
            }
        }
    }


    /**
     * 刷新节目单节目状态。
     * @param playList
     */
    public  void  freshPlayStatus(List<PlayInfo>    playList, int   channelType) {
        // Stamps each item's status from its window relative to now; null or empty lists and items
        // that fail to parse are left unchanged. Type 1: current becomes PLAY_LIVE, ended becomes
        // PLAY_BACK. Other types: current becomes PLAY_VOD_PLAYING, upcoming and ended become
        // PLAY_VOD.
        if (playList == null || playList.size() == 0) {
            return;
        }

        long machineIntervalTime = SystemClock.elapsedRealtime() - mMachineBaseTime;
        long nowTime = mBaseTime + machineIntervalTime;
        Log.d(TAG, "into freshPlayStatus " + mMachineBaseTime + " " + mBaseTime + " " + nowTime);
        for(int i = 0; i < playList.size(); i++) {
            Date playBeginDate = null;
            try {
                playBeginDate = TIME_FORMAT.parse(playList.get(i).getBegin_time());
                long playBeginTime = playBeginDate.getTime();
                Date playEndDate = TIME_FORMAT.parse(playList.get(i).getEnd_time());
                long playEndTime = playEndDate.getTime();
                if(nowTime < playEndTime && nowTime >= playBeginTime) {
                    if(channelType == 1) { // 点播节目单
                        playList.get(i).setStatus(PlayStatus.PLAY_LIVE);
                    } else { // 直播节目单
                        playList.get(i).setStatus(PlayStatus.PLAY_VOD_PLAYING);
                    }
                } else if(nowTime < playBeginTime) {
                    if(channelType != 1) { // 直播节目单
                        playList.get(i).setStatus(PlayStatus.PLAY_VOD);
                    }
                } else if(nowTime >= playEndTime) {
                    if(channelType == 1) { // 点播
                        playList.get(i).setStatus(PlayStatus.PLAY_BACK);
                    } else { // 直播
                        playList.get(i).setStatus(PlayStatus.PLAY_VOD);
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Runs on the PlayTimer thread when the armed delay elapses. For a type 1 channel it moves to
     * the next entry, reports it and re-arms the timer; at the list end, or without a current
     * channel item, it clears or stops instead. Listeners are not notified here. In every path
     * except a parse failure, it then posts a status refresh to the UI thread, plus a redraw when
     * the list is visible.
     */
    @Override
    public synchronized void onTimeEnd() {
        Log.d(TAG, "into onTimeEnd");
        // Any missing piece of channel state, an empty playlist or a non-type-1 channel only stops
        // the timer; the UI refresh below still runs.
        if ((mCrtPlayingChannel == null || mCrtPlayingMer == null || mCrtPlayingMerIndex == -1
                || mCrtPlayingChannel.getPlaylist().size() == 0 || mCrtPlayingChannel.getType() != 1)) { // 说明当前播放的不是一个频道下的节目, 或者当前节目单是直播节目单。
            stopTimer();
        } else {
            // 切换到下一个节目。
            // 当前播放的节目不是最后一个节目。
            if(mCrtPlayingMerIndex + 1 <= mCrtPlayingChannel.getPlaylist().size() - 1) {
                PlayInfo oldCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(mCrtPlayingMerIndex);
                mCrtPlayingMerIndex++;
                mCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(mCrtPlayingMerIndex);
                Log.d(TAG, "节目单节目切换 " + mCrtPlayingMer.getTitle());

                // 跳过与上一个节目开始时间相同的节目
                while(TextUtils.equals(oldCrtPlayingMer.getBegin_time(), mCrtPlayingMer.getBegin_time())) {
                    // Example: entries 0 and 1 both begin at 10:00:00 and entry 2 at 10:30:00;
                    // finishing entry 0 moves to 1, which matches the begin time, so play lands on
                    // 2. If duplicates run to the list end, the current item is cleared.
                    if(mCrtPlayingMerIndex + 1 <= mCrtPlayingChannel.getPlaylist().size() - 1) {
                        oldCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(mCrtPlayingMerIndex);
                        mCrtPlayingMerIndex++;
                        mCrtPlayingMer = mCrtPlayingChannel.getPlaylist().get(mCrtPlayingMerIndex);
                    } else { // 直播结束。

                        Log.d(TAG, "节目单节目已经播放完毕_");
                        mCrtPlayingMer = null;
                        mCrtPlayingMerIndex = -1;
                        stopTimer();
                        break;
                    }
                }

                // Null here means duplicate skipping reached the list end.
                if (mCrtPlayingMer != null) {
                    // Tags the report as automatic carousel play before it is sent.
                    MarketReport.setOrigin("origin_play_play_carousel");
                    MarketReport.reportPlayContent(mCrtPlayingChannel, mCrtPlayingMer, MainActivity.getInstance());

                    // 设置定时器切换到下一个节目。
                    long machineIntervalTime = SystemClock.elapsedRealtime() - mMachineBaseTime;
                    long nowTime = mBaseTime + machineIntervalTime;
                    Date playEndDate = null;
                    Date playBeginDate = null;
                    // The timer thread parses with its own copy; TIME_FORMAT belongs to the UI thread.
                    SimpleDateFormat format = (SimpleDateFormat) TIME_FORMAT.clone();
                    try {
                        playEndDate = format.parse(mCrtPlayingMer.getEnd_time());
                        playBeginDate = format.parse(mCrtPlayingMer.getBegin_time());
                    } catch (ParseException e) {
                        Log.e(TAG, "into onTimeEnd " + e.getMessage());
                        e.printStackTrace();
                        // A parse failure returns before the timer is re-armed and before the UI
                        // refresh, leaving the new item current with no automatic step after it.
                        return;
                    }
                    long playEndTime = playEndDate.getTime();
                    long playBeginTime = playBeginDate.getTime();


                    // 在直播时间内的情况。
                    if(playEndTime - nowTime >= 0) {
                        Log.d(TAG, "start timer" + (playEndTime - nowTime));
                        mTimer.start(playEndTime - nowTime);
                    } else {
                        Log.d(TAG, "start timer" + (playEndTime - nowTime));
                        // An entry already past its end gets its full length instead, for example
                        // 10:00:00–10:30:00 gives 1,800,000 ms, so stepping continues when now is
                        // ahead of the schedule.
                        mTimer.start(playEndTime - playBeginTime);
                    }
                }

            } else {
                Log.d(TAG, "节目单节目已经播放完毕");
                mCrtPlayingMer = null;
                mCrtPlayingMerIndex = -1;
                stopTimer();
            }
        }

        // 刷新节目单中，正在直播和已经直播结束的节目状态。
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it rewrites the status of the items PlayListView
                // holds.
                if(PlayListView.getInstance() != null && PlayListView.getInstance().mChannelInfoList != null) {
                    freshAllPlayStatus();
                }
            }
        });

        // Visibility is read on the timer thread, while the redraw is posted after the status
        // refresh and runs after it on the UI thread.
        if(PlayListView.getInstance().isVisible()) {
            Log.d(TAG, "into onTimeEnd updateUI");
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayListView.getInstance().updateUI();
                }
            });
        }

        Log.d(TAG, "into onTimeEnd end");
    }


    /**
     * Ends the timer thread; a start after this cannot lead to onTimeEnd.
     */
    public  void    quitTimer() {
        if(mTimer != null) {
            mTimer.quit();
        }
    }


    /**
     * Calls stop only while state is START; state stays START after the timer fires, so stop still
     * runs then and finds nothing pending.
     */
    public  void    stopTimer() {
        Log.d(TAG, "into stopTimer ");
        if(mTimer != null) {
            if(mTimer.state == PlayTimer.START) {
                mTimer.stop();
            }
        }
    }
}
