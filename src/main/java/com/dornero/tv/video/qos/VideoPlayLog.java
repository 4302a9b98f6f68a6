/*
 * Collects quality-of-service statistics for video playback from a player's event callbacks and
 * uploads them as pipe-separated log records. The listener that the constructor registers on the
 * VideoPlayer turns start, stop, pause, seek, buffering, progress, end and error events into
 * updates of the public counters, of the per-play buffering groups in mChannelBuffers and of the
 * sampled download speeds. Starting a new play first flushes the previous play's buffering,
 * download-detail and summary records. It then opens a new buffering group and sends a play-start
 * record, while notifyPlayFinished flushes the current play and clears all state. Every record
 * goes through uploadPlayLog, which checks the enabled-feature bitmask, adds a common header and
 * sends it by HTTP POST or GET to the log server address taken from PlayerAuthen.
 */
package com.dornero.tv.video.qos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvezo.ott.mediaplayer.BesTVPlayerStatus;
import com.lanvezo.ott.mediaplayer.IBesTVMPEventListener;
import com.dornero.tv.MarketApplication;
import com.dornero.tv.auth.PlayerAuthen;
import com.dornero.tv.util.ApkUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.video.VideoPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoPlayLog {
	private static final String TAG = "QosLog";
	/**
	 * Written as the first header field of every record built by buildParams.
	 */
	private static final String VERSION = "004";
	/**
	 * Joins the header and all fields of a record; field values are appended as they are.
	 */
	private static final String LOG_SEPARATOR = "|";
    /**
     * Static formatter for the header timestamp; its pattern gives 14 digits, from year to second.
     */
    private static SimpleDateFormat dateFormatToSs = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final String MsgAction = "com.lanvezo.msg.video.play";
    public static final String PlayException = "210006";
    public static final int AppCycleLogType = 2;
    /**
     * Cap on the samples that getdownrateresult averages; a longer list is thinned to this many
     * evenly spaced samples.
     */
    public static final int DownRateMaxSamplingNum = 50;
    /**
     * The same cap, used by getplayrateresult for bitrate samples.
     */
    public static final int PlayRateMaxSamplingNum = 50;
    /**
     * Used to reach the connectivity and Wi-Fi system services while records are built.
     */
    private Context context = null;
    private final boolean DEBUG = false;
    private final boolean INFO = true;
    
    /**
     * Describes the content being played and is handed in through notifyStartPlay; startPlay reads
     * playType to choose the log type (2 online video, 1 the IOTV_LIANLIANKAN type, 0 or 3
     * lookback or live depending on the URL).
     */
    public static class VideoPlayLogItemInfo{
    	public String itemCode = "";
    	public String videoClipCode = "";
    	public String taskID = "";
    	public String channelName = "";
    	public String channelCode = "";
    	public String playUrl = "";
    	public int playType;
    	public String startDuration = "";
    	public String categroyCode = "";
    	public String recommendID = "";
    }
    
    //play type
    public class IOTVType{
    	/**
    	 * Values held by mIOTVType and BufferingItemGroup.type and sent as the play type field of
    	 * the records.
    	 */
    	public static final int IOTV_ONLINEVIDEO = 1;
    	public static final int IOTV_LOOKBACK = 2;
    	public static final int IOTV_ONLIVE = 3;
    	public static final int IOTV_LIANLIANKAN = 4;
    }
    //net type
    public class NetTypes {
        /**
         * Values returned by getNetType and sent as the netType field.
         */
        public static final int ETHERNET = 0;
        public static final int WIFI = 1;
        public static final int OTHER = 2;

    }

    //buffer type
    public class BufferingType{
    	/**
    	 * Stored in each BufferingItem and written as the last element of its buffering-detail
    	 * entry; the listener decides which type the next buffering gets.
    	 */
    	public static final int BUFFERING_BY_START = 1;
    	public static final int BUFFERING_BY_NETWORK = 2;
    	public static final int BUFFERING_BY_SEEK = 3;
    	public static final int BUFFERING_BY_ERROR = 4;
    } 
    /**
     * 播放动作
     */
    public class PlayAction {
        /**
         * Values of playAction, sent as the action field; playAction is -1 while no outcome is
         * known, and the start and stop notifications turn -1 into USERSTOP. PLAYSTART appears
         * only in the play-start record.
         */
        public static final int PLAYFINISH = 0;
        public static final int PLAYFERROR = 1;
        public static final int USERSTOP = 2;
        public static final int PLAYSTART = 9;
    }

    /**
     * 播放错误代码
     */
    public class PlayErrorCode {
    	public static final String NetDisconnect = "040000";
    	public static final String DtaOpenFail = "050000";
    	public static final String PlayurlNull = "050002";
    	public static final String DtaReadFail = "050100";
    }

    /**
     * 缓冲过程
     */
    public class LoadingTypes {
        /**
         * LOADUNFINISH is set when a play starts and setPlayInfo switches to LOADFINISH on the
         * first progress event, so a summary sent before any progress reports an unfinished load.
         */
        public static final int LOADUNFINISH = 0;
        public static final int LOADFINISH = 1;
    }

    /**
     * Appended to the log server address when buffering and download-detail records are POSTed
     * (see getPostUrl).
     */
    private final String POST_PLAY ="/service/QoSLogUpload";

    /**
     * Appended to the log server address for GET uploads, which carry record types below 8.
     */
    private final String URL_UPLOAD = "/ottLogUpload";
    
    /**
     * A time span as strings formatted with QosLogManager.dateFormat_full; an empty string means
     * the end is not set.
     */
    public static class TimeItem{
    	public String begintime = "";
    	public String endtime = "";
    }
    /**
     * One download-speed sample. In cacheDownRateList, ext_data holds the
     * SystemClock.elapsedRealtime of the sample in milliseconds. In frameDownRateList it holds the
     * Wi-Fi signal level, and speed holds the average over one sampling window.
     */
    public class DownloadClipItem{
    	public long ext_data;
    	public long speed;
    }
    /**
     * 播放的数据信息表头
     */
    protected class LogKeyName {
        public static final String LOGVERISON = "logVerison";//日志版本号
        public static final String LOGTYPE = "logType";//日志类型 4 播放日志
        public static final String FIREWAREVERSION = "fireWareVersion";//固件版本号
        public static final String CURRENTTIME = "currentTime";//当前时间
        public static final String USERID = "userId";//用户ID
        public static final String ITEMCODE = "itemCode";//影片编码
        public static final String VIDEOCLIPCODE = "videoClipCode";//片源编码
        public static final String BEGINTIME = "begintime";//播放开始时间
        public static final String ENDTIME = "endtime";//播放结束时间
        public static final String PAUSESUM = "pauseSumTime";//暂停总时长
        public static final String PAUSECOUNT = "pauseCount";//暂停次数
        public static final String FIRSTLOADINGTIME = "firstLoadingTime";//首次缓冲时长 - 缓冲内容中的第一条的时长
        public static final String BUFFERTIME = "loadingTime";//缓冲时长 - 除首次缓冲的总缓冲时长
        public static final String BUFFERCNT = "loadingCount";//缓冲次数 - 除首次缓冲的总缓冲次数
        public static final String DOWNAVGRATE = "downAvgRate";//平均下载速率
        public static final String DOWNMAXRATE = "downMaxRate";//最大下载速率
        public static final String DOWNMINRATE = "downMinRate";//最小下载速率
        public static final String DOWNMAXSHAKE = "downMaxShake";//最大抖动幅度
        public static final String PLAYAVGRATE = "playAvgRate";//平均播放速率
        public static final String PLAYMAXRATE = "playMaxRate";//最大播放速率
        public static final String PLAYMINRATE = "playMinRate";//最小播放速率
        public static final String PLAYRATESHAKE = "playRateShake";//播放速率抖动幅度
        public static final String PLAYRATESHAKECNT = "playRateShakeCount";//播放速率抖动次数
        public static final String ACTION = "action";//播放动作
        public static final String ERRORCODE = "errorCode";//播放错误代码
        public static final String NETTYPE = "netType";//上报包的网络类型
        public static final String LOADINGTYPE = "loadingType";//缓冲过程
        public static final String TASKID = "taskID";//劫持ID
        public static final String CDNSOURCE = "cdnSource";//cdn源 
        public static final String APPCODE = "appCode";//appcode
        public static final String PLAYTYPE = "playType";//app 的游戏类型:按时点播  回看 直播
        public static final String CHANNEL_CODE = "channelCode";//频道回看频道code
        public static final String WIFI_STRENGTH = "wifiStrength";//连连看wifi强度
        public static final String START_DURATION = "startDuration";//频道回看起始
        public static final String LOADINGTIMESDETAIL = "loadingTimesDetail";//连连看缓冲过程明细
        public static final String CATEGROYCODE = "categroyCode";//分类code
        public static final String RECID = "recommendID";//推荐ID
    }

    //播放日志的所有信息（通过属性的方式存储）
    public String ItemCode = "";//影片编码
    public String VideoClipCode = "";//片源编码
    public String BeginTime;//播放开始时间
    public String EndTime;//播放结束时间
    public String CurrentTime;//当前时间
    public int PauseSumTime;//暂停总时长
    public int PauseCount;//暂停次数
    public int FirstLoadingTime;//首次缓冲时长
    public int BufferTime;//缓冲时长
    public int BufferCount;//缓冲次数
    public long DownAvgRate;//平均下载速率
    public long DownMaxRate;//最大下载速率
    public long DownMinRate;//最小下载速率
    public int DownMaxShake;//最大抖动幅度
    public int PlayAvgRate;//平均播放速率
    public int PlayMaxRate;//最大播放速率
    public int PlayMinRate;//最小播放速率
    public int PlayRateShake;//播放速率抖动幅度
    public int PlayRateShakeCnt;//播放速率抖动次数
    public int playAction = -1;//播放动作
    public String ErrorCode;//播放错误代码
    public int NetType;//上报包的网络类型
    public String TaskId;//劫持ID
    public String UserID;//用户ID
    public int LoadingType;//缓冲过程
    public String FireWareVersion;//固件版本号
    public String CdnSource;//cdn源
    public String ChannelNO;//频道编号
    /**
     * Milliseconds from SystemClock.elapsedRealtime; 0 means no pause is open, so an unpause that
     * has no pause before it changes nothing.
     */
    public long pauseStartPoint;//暂停开始
    public long pauseEndPoint;//暂停结束
    public long bufferStartPoint;//缓冲开始
    public long bufferEndPoint;//缓冲结束
    public long firstLoadingStartPoint;//首次缓冲开始
    public long firstLoadingEndPoint;//首次缓冲结束
    /**
     * Set to -1 by makeClear; setPlayInfo accepts only positive speeds, so the first sample after
     * a clear always counts as a change.
     */
    public long LastDownRate;//上次下载速率
    /**
     * Also -1 after makeClear; because -1 is not positive, the first bitrate of a play never
     * counts as a shake.
     */
    public int LastPlayRate;//上次播放速率
    public String AppCode = QosLogManager.APPCODE_DFGW;
    /**
     * The item of the current play, set by notifyStartPlay; when the app stops it fills and
     * flushes the final records.
     */
    private VideoPlayLogItemInfo mCurItemInfo;
    private int mIOTVType = IOTVType.IOTV_ONLINEVIDEO;
    /**
     * Bitmask of QosLogManager.LOG_TYPE_* flags; uploadPlayLog drops each record whose flag is not
     * set.
     */
    private int mEnableFeatures;
    /**
     * Playback window of the current play as chosen in startPlay: the formatted query-string times
     * for lookback, the item's startDuration for live, and empty for online video and type 1. The
     * start is sent as the start_duration field.
     */
    private String lookback_begintime = "";
    private String lookback_endtime = "";
    /**
     * Length in milliseconds of one download-speed averaging window in setPlayInfo; the
     * constructor keeps the default unless it is given a positive value.
     */
    private long download_sampling_time = QosLogManager.DEFAULT_DOWNLOAD_SAMPLE_TIME;
    /**
     * Number of averaged windows that triggers an early upload of download details from
     * setPlayInfo.
     */
    private int max_download_details = QosLogManager.DEFAULT_MAX_DOWNLOAD_DETAIL;
    private int mCurrentRateIndex = 0;
    public String categroyCode = null;
    public String recommendID = null;
    //用于统计计算平均速率的下载速率集合
    public ArrayList<Long> DownRateList = new ArrayList<Long>();
    /**
     * Unlike DownRateList, every bitrate sample is added here, repeats included.
     */
    public ArrayList<Integer> PlayRateList = new ArrayList<Integer>();
    
    public boolean isM3u8 = false;
    /**
     * True between startBuffer and endBuffer, and reset by startPlay; so when it is true and a
     * group exists, the last item of the last group is the one startBuffer opened.
     */
    public boolean isBuffering = false;
    private long videoFrameBegintime = 0;
    /**
     * Averaged download windows waiting for sendDownloadDetailLog, which clears the list after it
     * uploads them.
     */
    private ArrayList<DownloadClipItem> frameDownRateList = new ArrayList<DownloadClipItem>();
    /**
     * Raw samples of the current averaging window, which is not yet full.
     */
    private ArrayList<DownloadClipItem> cacheDownRateList = new ArrayList<DownloadClipItem>();
    //频道的缓冲信息数据结构
	public static class BufferingItem {
		/**
		 * Wall-clock span of one buffering; startBuffer sets the begin and endBuffer sets the end.
		 */
		TimeItem time_dis = new TimeItem();
		public int buffertype;
		/**
		 * Wi-Fi level read when the buffering ended; it is 100 when no Wi-Fi signal could be read
		 * (see getWifiStrength).
		 */
		public long wifi_strength;
		/**
		 * Whole seconds between begin and end. It stays 0 while the buffering is open or if the
		 * times could not be parsed, and sendPlayLoadingLog skips such items.
		 */
		public long duration = 0;
	}

	/**
	 * One group per started play, holding all its bufferings in order; sendPlayLog treats the
	 * first item as the initial load and the rest as later bufferings.
	 */
	public static class BufferingItemGroup {
		public String channel_code = "";
		public String itemCode = "";
		public String videoClipCode = "";
		public String taskID = "";
		public int type = IOTVType.IOTV_ONLIVE;
		/**
		 * Filled only for lookback plays, from the starttime and endtime of the URL.
		 */
		public TimeItem channel_playback_distance = new TimeItem();
		public ArrayList<BufferingItem> buffering_items = new ArrayList<BufferingItem>();
	}
	
	/**
	 * startPlay appends one group per play, and every reader uses only the last group; only
	 * makeClearAll empties the list.
	 */
	public  ArrayList<BufferingItemGroup> mChannelBuffers = new ArrayList<BufferingItemGroup>();
    
	/**
	 * Listener registered on the owning player; it turns player events into calls on this log
	 * object and keeps the small amount of state needed to classify bufferings.
	 */
	VideoPlayLogListener mPlayeEvent = new VideoPlayLogListener() {
        // Buffering type that the next startBuffer gets: START after a start, ERROR when the same
        // URL is restarted after an error, SEEK after a seek, and NETWORK otherwise.
        private int mBufferType;
        // Set by an error event and checked, then cleared, at the next start; so only a restart
        // directly after an error counts as error buffering.
        private boolean mHasError;
        // Counts progress events since the last start; the value 0 marks the first one.
        private long mPlayTime;
        // URL of the previous start, compared with the new URL to detect a replay after an error.
        private String mPrevPlayUrl;
    	@Override
		public void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event) {
    		// Only these four statuses are handled; any other event is ignored.
    		switch (event.getParam3()) {
            case BesTVPlayerStatus.BESTV_PLAYER_BUFFERING:
                // startBuffer does nothing if a buffering is already open, so repeated BUFFERING
                // events make a single item.
                startBuffer(mBufferType);
                break;

            case BesTVPlayerStatus.BESTV_PLAYER_PLAYING:
            	// The buffer type is reset to network on the first progress event after a start,
            	// and when a buffering ends. Until then, the first buffering keeps the type chosen
            	// in notifyStartPlay (start or error), and a seek's buffering keeps seek.
            	if(mPlayTime == 0 || isBuffering){
            		mBufferType = BufferingType.BUFFERING_BY_NETWORK;
            	}
            	mPlayTime ++;
                // Closes any open buffering before recording the sample; the event's eighth and
                // seventh parameters are passed on as speed and bitrate.
                endBuffer();
                setPlayInfo(mCurItemInfo, event.getParam8(), event.getParam7());
                break;

            case BesTVPlayerStatus.BESTV_PLAYER_END:
                // Recorded so that the summary sent at the next start or app stop reports a normal
                // finish instead of a user stop.
                playAction = PlayAction.PLAYFINISH;
                break;

            case BesTVPlayerStatus.BESTV_PLAYER_ERROR:
                mHasError = true;
                // The code is kept because buildLog clears ErrorCode only when the action is not
                // an error.
                ErrorCode = String.valueOf(event.getParam5());
                playAction = PlayAction.PLAYFERROR;
                Log.d(TAG,"play errorcode:"+ErrorCode);
                break;
            }
		}

		@Override
		public void notifyStartPlay(VideoPlayLogItemInfo iteminfo,
				String playUrl, long elapsedtime) {
            // A start without an item or a URL is only logged, and no state changes.
            if(iteminfo ==null){
            	Log.d(TAG,"mPlayeEvent,notifyStartPlay,iteminfo is null");
            } else if(playUrl == null){
            	Log.d(TAG,"mPlayeEvent,notifyStartPlay,playUrl is null");
            } else {
                Log.d("MarketReport-log", "into notifyStartPlay");
                mBufferType = BufferingType.BUFFERING_BY_START;
                mPlayTime = 0;
                mCurItemInfo = iteminfo;
                // A replay of the same URL right after an error turns the first buffering into
                // error buffering; a different URL keeps the start type.
                if(mPrevPlayUrl != null && mPrevPlayUrl.equals(playUrl)){
                    if(mHasError){
                    	mBufferType = BufferingType.BUFFERING_BY_ERROR;
                    }
                }
                // No end or error was seen for the previous play, so it is reported as stopped by
                // the user; this has to come before startPlay, which sends the previous play's
                // summary.
                if(playAction == -1){
                    playAction = PlayAction.USERSTOP;
                }
                startPlay(playUrl,iteminfo);
                // Both are reset only after startPlay has used them for the previous play; the new
                // play then starts with no error and no outcome.
                mHasError = false;
                mPrevPlayUrl = playUrl;
                playAction = -1;
                // Sets the new play's begin time again after startPlay, whose summary of the
                // previous play used up the old one.
                recordPlayStartPoint();
                // The new play counts as loading until the first progress event.
                LoadingType = LoadingTypes.LOADUNFINISH;
            }
		}

		@Override
		public void notifyStopPlay(VideoPlayLogItemInfo iteminfo,
				long elapsedtime) {
        	Log.d(TAG,"into notifyStopPlay");
            if(iteminfo == null){
            	Log.d(TAG,"notifyStopPlay,iteminfo is null!");
            } else {
                Log.d("MarketReport-log", "into notifyStopPlay");
                // Without an end or error event, a stop counts as a user stop.
                if (playAction == -1) {
                	playAction = PlayAction.USERSTOP;
                }
                // Closes an open buffering so its duration is known; the records are sent later,
                // at the next start or when the app stops.
                endBuffer();
                currentPlayend();
            }
		}

		@Override
		public void notifyPause() {
            // 0 opens a pause and 1 closes it (see pauseTimeKeeping).
            pauseTimeKeeping(0);
			
		}

		@Override
		public void notifyUnpause() {
            pauseTimeKeeping(1);
		}

		@Override
		public void notifySeek() {
            Log.d(TAG,"buffering by seek");
            mBufferType = BufferingType.BUFFERING_BY_SEEK;
		}

		@Override
		public void notifyPlayFinished() {
        	// Finishing flushes all pending records of the current play, as when the app is
        	// destroyed.
        	notifyAppDestroy();
		}
		
	};

   
    /**
     * Non-positive sampling time or detail limit keeps the QosLogManager defaults. enableFeature
     * becomes the bitmask that uploadPlayLog checks. ownerPlayer must not be null, because the
     * listener is registered on it straight away.
     */
    public VideoPlayLog(Context c, VideoPlayer ownerPlayer, int enableFeature,long samplingtime,long maxdowndloaddetails) {
        this.context = c;
        if(samplingtime > 0){
        	download_sampling_time = samplingtime;
        }
        if(maxdowndloaddetails > 0){
        	max_download_details = (int)maxdowndloaddetails;
        }
        this.makeClearAll();
        mEnableFeatures = enableFeature;
        setOwnerPlayer(ownerPlayer);
        Log.d(TAG,"download sampleing time = "+download_sampling_time+" max_download_details = "+max_download_details);
    }

    /**
     * Hooks mPlayeEvent into the player so that its events drive this log.
     */
    private void setOwnerPlayer(VideoPlayer player){

    	player.setVideoLogEventListener(mPlayeEvent);

    }
    
    /**
     * Resets the per-play counters after a summary is sent. It does not touch mChannelBuffers, the
     * download sample lists, mPrevItemInfo or the lookback times, so the buffering history lasts
     * until makeClearAll.
     */
    public void makeClear(){
        this.ItemCode = "";
        this.VideoClipCode = "";
        this.categroyCode = "";
        this.recommendID = "";
        this.BeginTime = "";
        this.EndTime  = "";
        this.PauseSumTime  = 0;
        this.PauseCount  = 0;
        this.FirstLoadingTime  = 0;
        this.BufferTime  = 0;
        this.BufferCount  = 0;
        this.DownAvgRate  = 0;
        this.DownMaxRate  = 0;
        this.DownMinRate  = 0;
        this.DownMaxShake  = 0;
        this.PlayAvgRate  = 0;
        this.PlayMaxRate  = 0;
        this.PlayMinRate  = 0;
        this.PlayRateShake  = 0;
        this.PlayRateShakeCnt  = 0;
        this.playAction  = -1;
        this.ErrorCode = "";
        this.NetType  = 0;
        this.TaskId  = "";
        // Shows a finished load until notifyStartPlay sets it back to unfinished for the next
        // play.
        this.LoadingType  = LoadingTypes.LOADFINISH;
        this.pauseStartPoint  = 0;
        this.pauseEndPoint  = 0;
        this.bufferStartPoint  = 0;
        this.bufferEndPoint  = 0;
        this.firstLoadingStartPoint  = 0;
        this.firstLoadingEndPoint  = 0;
        // -1 so that the first positive sample counts as a change in setPlayInfo.
        this.LastDownRate  = -1;
        this.LastPlayRate  = -1;
        this.DownRateList.clear();
        this.PlayRateList.clear();
        this.isM3u8 = false;
        // Resets the type to live; startPlay sets the real type of the next play.
        this.mIOTVType = IOTVType.IOTV_ONLIVE;
    }
    
    /**
     * Also drops the buffering groups; sendAtAppStop calls it after the final flush.
     */
    public void makeClearAll(){
    	makeClear();
    	mChannelBuffers.clear();
    }

    /**
     * 记录播放开始时间
     */
    public void recordPlayStartPoint() {
        BeginTime = getCurrentTime();
        Log.d(TAG,"[play beginning]current data is " + BeginTime);
    }

    /**
     * 记录播放结束时间
     */
    public void recordPlayEndPoint() {
        EndTime = getCurrentTime();
        Log.d(TAG,"[play ending]current data is " + EndTime);
    }

    public Date getCurrentSystemTime() {
        return new Date();
    }

    /**
     * Returns true in every case, so startPlay flushes the previous play's buffering and download
     * records at each start.
     */
    public boolean getLogOpenState(Context context) {
        return (true);
    }

    /**
     * Used for begin, end and buffering times; endBuffer parses these strings back to compute
     * durations.
     */
    public String getCurrentTime() {
        return QosLogManager.dateFormat_full
                .format(getCurrentSystemTime());
    }


    /**
     * 暂停信息统计，暂停次数和暂停总时长处理
     */
    public void pauseTimeKeeping(int action) {
        // A second 0 without a 1 between them counts another pause and restarts the timer, and the
        // time of the first pause is lost.
        if (action == 0) {
            PauseCount += 1;
            pauseStartPoint = SystemClock.elapsedRealtime();
            Log.d(TAG,"[pause beginning:" + PauseCount + "]pauseStartPoint is " + pauseStartPoint);
        } else if ((action == 1) && pauseStartPoint > 0) {
            pauseEndPoint = SystemClock.elapsedRealtime();
            Log.d(TAG,"[pause ending]pauseEndPoint is " + pauseEndPoint);
            // Whole seconds are added. For example, a pause at 10000 ms and a resume at 12500 ms
            // add 2 to PauseSumTime.
            PauseSumTime = PauseSumTime + getmistiming(pauseStartPoint, pauseEndPoint);
            pauseStartPoint = 0;
        }
    }

    public void checkM3u8(String playurl) {
        if (playurl != null) {
            if (playurl.startsWith("http://") && playurl.contains("m3u8")) {
                isM3u8 = true;
                Log.d(TAG,"it is a m3u8 movie");
            } else {
                isM3u8 = false;
            }
        }
    }


    /**
     * 获取当前网络类型
     */
    public int getNetType(Context c) {

        String netTypeName = null;
        // Matches the active network's type name without regard to case; when there is no active
        // network or the type is neither WIFI nor ETHERNET, the result is OTHER.
        int netType = NetTypes.OTHER;
        ConnectivityManager cm = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getActiveNetworkInfo() != null) {
            netTypeName = cm.getActiveNetworkInfo().getTypeName();
            Log.d(TAG,"[netType]current type is " + netTypeName);
            if ((netTypeName != null) && netTypeName.equalsIgnoreCase("WIFI")) {
                netType = NetTypes.WIFI;
            } else if ((netTypeName != null) && netTypeName.equalsIgnoreCase("ETHERNET")) {
                netType = NetTypes.ETHERNET;
            } else {
                netType = NetTypes.OTHER;
            }
        } else {
        	Log.d(TAG,"getActiveNetworkInfo is null!!!");
        }

        return (netType);
    }

    // 发送播放日志
    private void sendPlayLog() {
    	Log.d(TAG,"###send play log...");

        try{
        	// Buffering figures come from the last group: the first item is the initial load, and
        	// the others are counted and summed. For example, durations 3, 2 and 4 seconds give
        	// FirstLoadingTime 3, BufferCount 2 and BufferTime 6. If the group has no items,
        	// get(0) throws, the exception is swallowed and the previous values stay.
        	if(mChannelBuffers.size()>0){
        		BufferingItemGroup itemgroup = mChannelBuffers.get(mChannelBuffers.size()-1);
        		BufferingItem item_first = itemgroup.buffering_items.get(0);
        		FirstLoadingTime = (int)item_first.duration;
        		this.BufferCount = itemgroup.buffering_items.size()-1;
        		int index = 0;
        		int time = 0;
        		for(BufferingItem i : itemgroup.buffering_items ){
        			if(index > 0){
        				time += i.duration;
        			}
        			index ++;
        		}
        		this.BufferTime = time;
        	}
        }catch(Exception e){
        }

        // Snapshot of the fields in the order the record needs.
        final String itemCode = this.ItemCode;
        final String videoClipCode = this.VideoClipCode;
        final String begintime = this.BeginTime;
        final String endtime = this.EndTime;
        final int pauseSumTime = this.PauseSumTime;
        final int pauseCount = this.PauseCount;
        final int firstLoadingTime = this.FirstLoadingTime;
        final int loadingTime = this.BufferTime;
        final int loadingCount = this.BufferCount;
        final long downAvgRate = this.DownAvgRate;
        final long downMaxRate = this.DownMaxRate;
        final long downMinRate = this.DownMinRate;
        final int downMaxShake = this.DownMaxShake;
        final int action = this.playAction;
        final String errorCode = this.ErrorCode;
        final String taskID = this.TaskId;
        final int playAvgRate = this.PlayAvgRate;
        final int playMaxRate = this.PlayMaxRate;
        final int playMinRate = this.PlayMinRate;
        final int playRateShake = this.PlayRateShake;
        final int playRateShakeCount = this.PlayRateShakeCnt;
        final int netType = this.NetType;
        final int loadingType = this.LoadingType;
        final String cdnSource = this.CdnSource;
        final String appcode = this.AppCode;
        final int playtype = this.mIOTVType;
        String channel_code = "";
        // During startPlay, mPrevItemInfo is still the play that is ending, because it is replaced
        // only after this summary has been sent.
        if(mPrevItemInfo !=null){
        	channel_code = mPrevItemInfo.channelCode;
        }
        String start_duration ="";
        // The start of the playback window is reported only when startPlay set one.
        if(!lookback_begintime.equals("")){
        	start_duration = lookback_begintime;
        }
        final String ssid = getWifiSSID();
        final String CategroyCode = this.categroyCode;
        final String RecID = this.recommendID;

        
        // Positional fields that buildParams joins with |, so their order and count make up the
        // record format; there are 31 values, with the play type right after the app code.
        String[] params = new String[]{itemCode, videoClipCode, begintime, endtime, pauseSumTime + "",
                pauseCount + "", firstLoadingTime + "", loadingTime + "", loadingCount + "", downAvgRate + "",
                downMaxRate + "", downMinRate + "", downMaxShake + "", action + "", errorCode, taskID,
                playAvgRate + "", playMaxRate + "", playMinRate + "", playRateShake + "", playRateShakeCount + "",
                netType + "", loadingType + "", cdnSource, appcode, "" + playtype, channel_code, start_duration, ssid, CategroyCode, RecID};

        uploadPlayLog(QosLogManager.TYPE_PLAY, params);
    }

    /**
     * 频道播放日志
     * @param iteminfo
     */
    private void sendChannelPlayStartLog(VideoPlayLogItemInfo iteminfo){
        // Sends a start record for the play that startPlay has just set up: all counters are zero,
        // the action is PLAYSTART and the CDN source is the authority of the play URL.
        if(iteminfo == null){
        	Log.d(TAG,"sendChannelPlayStartLog,iteminfo is null!");
        	return;
        }
    	Log.d(TAG,"###send play log...");
        final String itemCode = iteminfo.itemCode;
        final String videoClipCode = iteminfo.videoClipCode;
        final String begintime = this.getCurrentTime();
        final String endtime = "";
        final int pauseSumTime = 0;
        final int pauseCount = 0;
        final int firstLoadingTime = 0;
        final int loadingTime = 0;
        final int loadingCount = 0;
        final long downAvgRate = 0;
        final long downMaxRate = 0;
        final long downMinRate = 0;
        final int downMaxShake = 0;
        final int action = PlayAction.PLAYSTART;
        final String errorCode = "";
        final String taskID = iteminfo.taskID;
        final int playAvgRate = 0;
        final int playMaxRate = 0;
        final int playMinRate = 0;
        final int playRateShake = 0;
        final int playRateShakeCount = 0;
        final int netType = getNetType(context);
        final int loadingType = LoadingTypes.LOADUNFINISH;//ready to load
        final String cdnSource = Uri.parse(iteminfo.playUrl).getAuthority();
        final String appcode = this.AppCode;
        final long wifi_strength = this.getWifiStrength();
        String channel_code = "";
        // Called after startPlay has stored the new item, so this is the channel of the new play.
        if(mPrevItemInfo !=null){
        	channel_code = mPrevItemInfo.channelCode;
        }
        String start_duration ="";
        if(!lookback_begintime.equals("")){
        	start_duration = lookback_begintime;
        }
        final int playtype = this.mIOTVType;
        final String ssid = getWifiSSID();
        // 30 values; unlike the summary, the Wi-Fi level sits between the app code and the play
        // type, and there are no category or recommendation IDs.
        String[] parameters = new String[]{itemCode, videoClipCode, begintime, endtime, pauseSumTime + "",
        		pauseCount + "", firstLoadingTime + "", loadingTime + "", loadingCount + "", downAvgRate + "",
        		downMaxRate + "", downMinRate + "", downMaxShake + "", action + "", errorCode, taskID,
        		playAvgRate + "", playMaxRate + "", playMinRate + "", playRateShake + "", playRateShakeCount + "",
        		netType + "", loadingType + "", cdnSource, appcode,wifi_strength+"", playtype+"", channel_code, start_duration, ssid};

        uploadPlayLog(QosLogManager.TYPE_PLAY_START, parameters);
    }
    /**
     * 连连看缓冲信息日志
     */
    private void sendPlayLoadingLog(){
    	// Only the last group is reported, and nothing is sent when no groups exist.
    	if(mChannelBuffers.size() == 0 ){
    		Log.d(TAG,"sendPlayLoadingLog,mChannelBuffers.size() == 0,return");
    		return;
    	}
    	Log.d(TAG,"sendPlayLoadingLog");
    	   final BufferingItemGroup itemgroup = mChannelBuffers.get(mChannelBuffers.size()-1);
    	   Log.d(TAG,"sendPlayLoadingLog item group type = "+itemgroup.type+" buffering items size = "+itemgroup.buffering_items.size());
    	   if(itemgroup.buffering_items.size() == 0){
    		   return;
    	   }
           final int type = itemgroup.type;
           final String itemcode = itemgroup.itemCode;
           final String videoClipCode = itemgroup.videoClipCode;
           final String channelno = itemgroup.channel_code;
           String duration = "";
           // For lookback plays the window is sent as begin,end; otherwise the field is empty.
           if(!itemgroup.channel_playback_distance.begintime.equals("") || !itemgroup.channel_playback_distance.endtime.equals("")){
        	   duration = itemgroup.channel_playback_distance.begintime + "," + itemgroup.channel_playback_distance.endtime;
           }
           final String taskID = itemgroup.taskID;
           final String appCode = this.AppCode;
           StringBuilder bufferDetail = new StringBuilder();

           // Each closed buffering becomes wifi,begin,end,seconds,type followed by a semicolon.
           // For example, level 3, 5 seconds and type 2 give 3,<begin>,<end>,5,2; items with
           // duration 0 are skipped, and no record is sent if none are left.
           for(BufferingItem item : itemgroup.buffering_items){
        	   if(item.duration != 0){
        	       bufferDetail.append(item.wifi_strength).append(",").append(item.time_dis.begintime)
        	       .append(",").append(item.time_dis.endtime)
        	       .append(",").append(item.duration).append(",").append(item.buffertype).append(";");
        	   }
           }
           final String detail = bufferDetail.toString();
           if(TextUtils.isEmpty(detail)){
    		   return;
           }
           final String cdn = this.CdnSource;
           final String ssid = getWifiSSID();
           // Ten fields, laid out like the download-detail record.
           final String[] params = new String[]{type + "", itemcode, videoClipCode, channelno, duration, taskID, appCode, 
        		   detail, cdn, ssid};
           uploadPlayLog(QosLogManager.TYPE_BUFFERING, params);
    }
    /**
     * 连连看缓冲速率明细日志 
     */
    private void sendDownloadDetailLog(final int type,final String lookback_begintime,final String lookback_endtime,VideoPlayLogItemInfo iteminfo){
        // Without an item nothing is sent, and both sample lists are kept.
        if(iteminfo == null){
        	Log.d(TAG,"sendDownloadDetailLog,iteminfo is null!,return");
        	return;
        }
        Log.d(TAG,"sendDownloadDetailLog,size = "+frameDownRateList.size());
        boolean append_cache = false;
        long dis = 0;
        // Turns the partial window into one more averaged entry if its samples span a positive
        // time; a single sample spans 0 and is dropped. In both cases the cache is emptied.
        if(cacheDownRateList.size()>0){
            Log.d("TAG","get cachedownreatlist if frame downratelist is empty when send log detail");
            DownloadClipItem item_first = cacheDownRateList.get(0);
            DownloadClipItem item_last = cacheDownRateList.get(cacheDownRateList.size()-1);
            dis = item_last.ext_data - item_first.ext_data;
            long aver = getAverage(cacheDownRateList);
            DownloadClipItem temp = new DownloadClipItem();
            temp.speed = aver;
            temp.ext_data = getWifiStrength();
            if(dis>0){
                frameDownRateList.add(temp);
            }
            cacheDownRateList.clear();
            // Notes that the last entry covers a shorter window, so its cycle is taken from dis.
            append_cache = dis > 0;
        }
        
        if (frameDownRateList.size() == 0) {
            return;
        }

        Log.d(TAG,"sendDownloadDetailLog item group type = "+type);
        final String itemcode = iteminfo.itemCode;
        final String videoClipCode = iteminfo.videoClipCode;
        final String channelno = iteminfo.channelCode;
        String duration = "";
        if(!TextUtils.isEmpty(lookback_begintime)){
        	duration = lookback_begintime;
        }
        final String taskID = iteminfo.taskID;
        final String appCode = this.AppCode;
        // Window length in whole seconds. For example, 10000 ms gives 10, and a flushed partial
        // window spanning 4500 ms gives 4 for the last entry.
        long cycle = download_sampling_time / 1000;
        StringBuilder bufferDetail = new StringBuilder();

        int index = 0;
        int fsize = frameDownRateList.size()-1;
        for(DownloadClipItem item : frameDownRateList){
        	if(append_cache && index == fsize){
        		cycle = dis / 1000;
        	}
            // Each entry is level,cycle,speed; ext_data here is the Wi-Fi level stored when the
            // window was averaged.
            bufferDetail.append(item.ext_data).append(",").append(cycle).append(",")
                    .append(item.speed).append(";");
           index ++;
        }
        String detail = bufferDetail.toString();
        if(TextUtils.isEmpty(detail)){
        	detail = "";
        }
        final String cdn = this.CdnSource;
        final String ssid = getWifiSSID();

        final String[] params = new String[]{type + "", itemcode, videoClipCode, channelno, duration, taskID, appCode, 
        		   detail, cdn, ssid};
        
        uploadPlayLog(QosLogManager.TYPE_DOWNLOAD_DETAIL, params);
        // The list is cleared after the upload call, also when uploadPlayLog dropped the record
        // because its feature bit is off.
        frameDownRateList.clear();
    }


    private long getWifiStrength(){
    	// Returns a level from 0 to 4 (calculateSignalLevel with five levels) when Wi-Fi reports a
    	// BSSID; otherwise, and on any exception, it returns 100.
    	int strength = 100;
    	try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo(); 
            if(info.getBSSID() != null) { 
            	 strength = WifiManager.calculateSignalLevel(info.getRssi(), 5); 
            }
		} catch (Exception e) {

		} 
    	return strength;
    }

    /**
     * 通过事件触发，发送相应的播放日志（进程关闭触发）
     */

    private void sendAtAppStop() {
    	Log.d(TAG,"into sendAtAppStop");
        // If no play has begun, it only marks a begin time and a loading state. Otherwise buildLog
        // has to run first to fill in the end time and rate statistics. makeClearAll has to run
        // last, because the three senders read the current fields and the last buffering group.
        try {
            if (this.BeginTime == null || this.BeginTime.equals("")) {
                this.recordPlayStartPoint();
                this.LoadingType = LoadingTypes.LOADUNFINISH;
            } else {
            	Log.d("MarketReport-log", "into notifyPlayFinished");
                buildLog(mCurItemInfo);
                sendPlayLoadingLog();
                // Flushes the partial download window and any stored windows of the current play
                // with its type and playback window.
                sendDownloadDetailLog(mIOTVType,lookback_begintime,lookback_endtime,mCurItemInfo);
                sendPlayLog();
                makeClearAll();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    

	public void sendPlayLog(final VideoPlayLogItemInfo iteminfo){
		try {
			// Sends a summary for the given item and starts a new measuring span at once; if no
			// begin time is recorded yet, it only starts one. startPlay calls this for the
			// previous item before it adds the new group, so sendPlayLog() reads the previous
			// play's bufferings.
			if (iteminfo == null) {
				Log.d(TAG,"sendPlayLog,iteminfo is null!");
				return;
			}
			if (this.BeginTime == null || this.BeginTime.equals("")) {
				this.recordPlayStartPoint();
				this.LoadingType = LoadingTypes.LOADUNFINISH;
			} else {

				buildLog(iteminfo);
				sendPlayLog();
				resetLog();
				this.recordPlayStartPoint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 播放下一个影片或者重新播放一个新影片时，重置发送过的日志信息
     */
    public void resetLog() {
        Log.d(TAG,"reset play log...");
        this.makeClear();
    }

    /**
     * 从系统中获取最新的日志数据到内存中
     */
    private void buildLog(VideoPlayLogItemInfo iteminfo) {
        Log.d(TAG,"build play log...");
        // With a null item nothing is copied, and a following send reports the values that are
        // already stored.
        if(iteminfo == null){
        	Log.d(TAG,"buildLog,iteminfo is null!");
        	return;
        }
        this.ItemCode = iteminfo.itemCode;
        this.VideoClipCode = iteminfo.videoClipCode;
        this.ChannelNO = iteminfo.channelCode;
        this.categroyCode = iteminfo.categroyCode;
        this.recommendID = iteminfo.recommendID;
        // The code of an error event stays with the error action.
        if (this.playAction != PlayAction.PLAYFERROR) {
            this.ErrorCode = "";
        }
        this.recordPlayEndPoint();
        this.NetType = this.getNetType(context);
        this.TaskId = iteminfo.taskID;
        // These calls write DownAvgRate, DownMaxShake, PlayAvgRate and PlayRateShake into the
        // fields; their return values are not used.
        getdownrateresult(DownRateList);
        getplayrateresult(PlayRateList);
    }

    //结束缓冲计时
    public synchronized void endBuffer() {
		Log.d(TAG, "end buffer isBuffering = "+isBuffering);
    	// Closes the open buffering once; further calls do nothing until startBuffer opens
    	// another.
    	if(isBuffering){
    		isBuffering = false;

    		if(mChannelBuffers.size() == 0){
    			return;
    		}
    		BufferingItemGroup itemgroup = mChannelBuffers.get(mChannelBuffers.size()-1);
    		if(itemgroup != null){
        		// This is the item startBuffer opened, because startPlay resets isBuffering
        		// whenever it adds a group.
        		int size = itemgroup.buffering_items.size()-1;
        		BufferingItem item = itemgroup.buffering_items.get(size);
        		item.time_dis.endtime = QosLogManager.dateFormat_full.format(getCurrentSystemTime());
        		try {
        			// The duration is computed by parsing the formatted strings again, so it has
        			// the formatter's resolution and is kept in whole seconds. If parsing fails,
        			// duration stays 0 and the Wi-Fi level is not set.
        			Long begin = QosLogManager.dateFormat_full.parse(item.time_dis.begintime).getTime();
        			Long end = QosLogManager.dateFormat_full.parse(item.time_dis.endtime).getTime();
        			item.duration = (end - begin) / 1000;
        			item.wifi_strength = getWifiStrength();
			    } catch (Throwable e) {
		        }
    		}
    		
    	}
    }
    
    public synchronized void startBuffer(int buffertype) {
    	Log.d(TAG, "start buffer buffer type = "+buffertype+" isBuffering = "+isBuffering);
    	// Opens a buffering only if none is open. The flag is set even when no group exists, and
    	// then the matching endBuffer just clears it without recording anything.
    	if(!isBuffering){
    		isBuffering = true;

    		if(mChannelBuffers.size() == 0) {
    			return;
    		}
    		
    		BufferingItemGroup itemgroup = mChannelBuffers.get(mChannelBuffers.size()-1);
    		if(itemgroup != null){
        		Log.d(TAG, "itemgroup.channel_code: " + itemgroup.channel_code);
        		Log.d(TAG, "itemgroup.itemCode: " + itemgroup.itemCode);
        		Log.d(TAG, "itemgroup.videoClipCode: " + itemgroup.videoClipCode);
        		Log.d(TAG, "itemgroup.taskID: " + itemgroup.taskID);
            	BufferingItem item = new BufferingItem();
            	item.buffertype = buffertype;
            	item.time_dis.begintime = QosLogManager.dateFormat_full.format(getCurrentSystemTime());
            	itemgroup.buffering_items.add(item);
    		}

    	}
    }

	private VideoPlayLogItemInfo mPrevItemInfo;
	
    //start play
	public synchronized void startPlay(String uri,VideoPlayLogItemInfo iteminfo) {
		if(iteminfo == null){
			Log.d(TAG, "startPlay,iteminfo is null!");
			return;
		}
		Log.d(TAG, "startPlay,with uri and iteminfo");
		// Flushes the previous play's buffering and download details with its type and playback
		// window, which are replaced only further down.
		if(getLogOpenState(context)){
			Log.d(TAG, "getLogOpenState is ture!");
			sendPlayLoadingLog();
			sendDownloadDetailLog(mIOTVType,lookback_begintime,lookback_endtime,mPrevItemInfo);
		}

		// The previous play's summary is sent before the new group is added, because sendPlayLog()
		// reads the last group.
		if(mPrevItemInfo != null){
			Log.d(TAG, "sendPlayLog with mPrevItemInfo!");
			sendPlayLog(mPrevItemInfo);
		}
		this.videoFrameBegintime = getCurrentSystemTime().getTime();
		BufferingItemGroup item = new BufferingItemGroup();
		Uri playuri = Uri.parse(uri);
		// Query-string times are read as Unix seconds and turned into milliseconds below; for
		// example, starttime=60 becomes a Date 60000 ms after the epoch.
		String starttime = playuri.getQueryParameter("starttime");
		String endtime = playuri.getQueryParameter("endtime");
		Log.d(TAG, "current play uri = " + playuri+",current play type: "+iteminfo.playType);
		// Type 2 is online video and ignores any window given in the URL.
		if(iteminfo.playType == 2){
			item.type = IOTVType.IOTV_ONLINEVIDEO;
			starttime = "";
			endtime = "";
			AppCode = QosLogManager.APPCODE_DFGW;
		}
		// Types 0 and 3 are lookback when both starttime and endtime are present and not empty.
		// Otherwise they are live, and the item's startDuration is reported as the start.
		if(iteminfo.playType == 0 || iteminfo.playType == 3){
			if(starttime!=null && endtime!=null
					&& starttime.length()>0 && endtime.length()>0){
				item.type = IOTVType.IOTV_LOOKBACK;
				try{
					starttime = QosLogManager.dateFormat_full.format(new Date(Long.parseLong(starttime)*1000));
					endtime = QosLogManager.dateFormat_full.format(new Date(Long.parseLong(endtime)*1000));
				}catch(Exception e){
					starttime = "";
					endtime = "";
				}
				item.channel_playback_distance.begintime = starttime;
				item.channel_playback_distance.endtime = endtime;
			}else{
				item.type = IOTVType.IOTV_ONLIVE;
				starttime = iteminfo.startDuration;
				endtime = "";
			}
			
			AppCode = QosLogManager.APPCODE_DFGW;
			if (iteminfo.playType == 3) {
				AppCode = QosLogManager.APPCODE_DFGW;
			}
		}
		// Type 1 reports no window; any other playType keeps the group's default live type and the
		// raw query values.
		if(iteminfo.playType == 1){
			item.type = IOTVType.IOTV_LIANLIANKAN;
			starttime = "";
			endtime = "";
		}
		// These values become the context for later flushes of this play's logs.
		this.mIOTVType = item.type;
		lookback_begintime = starttime;
		lookback_endtime = endtime;
		mPrevItemInfo = iteminfo;
		item.channel_code = iteminfo.channelCode;
		item.videoClipCode = iteminfo.videoClipCode;
		item.taskID = iteminfo.taskID;
		item.itemCode = iteminfo.itemCode;
        mChannelBuffers.add(item);
		// A new play starts with no open buffering, so the first BUFFERING event opens an item in
		// the new group.
		isBuffering = false;
		// The authority of the URL is reported as the CDN source in this play's records.
		CdnSource = playuri.getAuthority();
		Log.d(TAG, "start play start time = "+starttime+" endtime = "+endtime+" play type = "+item.type + "channel code = " + item.channel_code);
		sendChannelPlayStartLog(iteminfo);
	}

    //current play end
    public synchronized void currentPlayend() {

        if(mChannelBuffers.size() == 0){
        	return;
        }
    }

    //更新播放信息
    public synchronized void setPlayInfo(VideoPlayLogItemInfo iteminfo,int speed,int bitrate) {
        // Any progress event ends the initial load, even one with figures that cannot be used.
        LoadingType = LoadingTypes.LOADFINISH;
        // A non-positive speed or bitrate is dropped before it reaches any statistic.
        if(speed <= 0 || bitrate <=0 ){
        	Log.d(TAG, "###downstream is illegal!!!");
        	return;
        }
    	DownloadClipItem speed_item = new DownloadClipItem();
    	speed_item.ext_data = SystemClock.elapsedRealtime();
    	speed_item.speed = speed;
    	cacheDownRateList.add(speed_item);
    	// Once the cached samples span at least download_sampling_time ms, they are averaged into
    	// one entry tagged with the Wi-Fi level. For example, with a 10000 ms window, samples at
    	// 0, 6000 and 10000 ms with speeds 300, 400 and 500 give one entry with speed 400.
    	if(cacheDownRateList.size() > 1){
    		DownloadClipItem item_first = cacheDownRateList.get(0);
    		DownloadClipItem item_last = cacheDownRateList.get(cacheDownRateList.size()-1);
    		long dis = item_last.ext_data - item_first.ext_data;
    		if (dis >= download_sampling_time) {
    			long aver = getAverage(cacheDownRateList);
    			DownloadClipItem temp = new DownloadClipItem();
                temp.speed = aver;
                temp.ext_data = getWifiStrength();
                frameDownRateList.add(temp);
    			cacheDownRateList.clear();
    		}
    	}
    	// Reaching max_download_details entries uploads them early; sendDownloadDetailLog empties
    	// the list, so the next early upload needs another full batch.
    	if(frameDownRateList.size() >= max_download_details){
		    	Log.d(TAG, "done to send download detail trigger-----");
		    	sendDownloadDetailLog(mIOTVType,lookback_begintime,lookback_endtime,iteminfo);
		}
    	

        // The speed extremes and the averaging list change only when the speed differs from the
        // last sample; a DownMinRate of 0 means it is not set yet.
        if(LastDownRate!=speed){
            if(DownMaxRate<speed){
                DownMaxRate=speed;
            }
            if(DownMinRate>speed || DownMinRate == 0){
                DownMinRate=speed;
            }
            DownRateList.add(Long.valueOf(speed));
            Log.d(TAG,"the speed is "+speed);

            LastDownRate = speed;
        }
        //playrate analyse
        if (LastPlayRate != bitrate) {
            if (LastPlayRate > 0) {
                PlayRateShakeCnt++;
            }

            if (PlayMaxRate < bitrate) {
                PlayMaxRate = bitrate;
            }

            if (PlayMinRate > bitrate || PlayMinRate == 0) {
                PlayMinRate = bitrate;
            }

            LastPlayRate = bitrate;
        }
        PlayRateList.add(Integer.valueOf(bitrate));
    }

    // 根据传入的list计算下载速率平均值
    long getAverage(List<DownloadClipItem> list) {

        // Sums in float and truncates the mean, and null or empty input gives 0; for example, 300,
        // 400 and 501 give 400.
        if (list == null || list.size() == 0) {
            return 0;
        }

        float count = 0;
        for (DownloadClipItem item : list) {
            count += item.speed;
        }
        return (long)(count / list.size());
    }

    // 根据传入的list计算播放速率平均值
    int getplayrateresult(ArrayList<Integer> samplelist) {
        int m_playavgrate = 0;
        long m_playratesum = 0;
        int size = samplelist.size();
        
        Log.d(TAG, "get playrate list size is " + size);
        

        // An empty list returns 0 and leaves PlayAvgRate and PlayRateShake unchanged.
        if (size <= 0) {
            return 0;
        } else if (size <= PlayRateMaxSamplingNum) {
            for (int index = 0; index < size; index++) {
                m_playratesum = m_playratesum + samplelist.get(index);
            }

            m_playavgrate = (int) (m_playratesum / size);
            this.PlayAvgRate = m_playavgrate;
            
            Log.d(TAG, "get playratesum is " + m_playratesum);
            Log.d(TAG, "get size is " + size);
            Log.d(TAG, "get playavgrate is " + this.PlayAvgRate);
            this.PlayRateShake = getshake(samplelist, m_playavgrate);
        } else {
            // Beyond the cap, 50 samples are taken at index floor(i * size / 50). For example, 120
            // samples give an interval of 2.4 and the indices 0, 2, 4, 7, 9 and so on.
            float interval = size / (float) PlayRateMaxSamplingNum;
            ArrayList<Integer> sample_list = new ArrayList<Integer>();
            float playratefloat = 0;
            int index = 0;

            for (index = 0; index < PlayRateMaxSamplingNum; index++) {
                playratefloat = (int) (index * interval);
                int result = (int) (playratefloat);
                int playrate = samplelist.get(result);
                sample_list.add(Integer.valueOf(playrate));
            }

            size = sample_list.size();
            Log.d(TAG, "get sample list size is " + size);
            for (index = 0; index < size; index++) {
                m_playratesum = m_playratesum + sample_list.get(index);
            }

            m_playavgrate = (int) (m_playratesum / size);
            this.PlayAvgRate = m_playavgrate;
            Log.d(TAG, "get PlayAvgRate is " + this.PlayAvgRate);
            this.PlayRateShake = getshake(sample_list, this.PlayAvgRate);
        }

        return m_playavgrate;
    }

    //取下载数据并平均
    long getdownrateresult(ArrayList<Long> samplelist) {
        long avgdownrate = 0;

        int size = samplelist.size();
        Log.d(TAG, "get downrate list size is " + size);
        // Same scheme as getplayrateresult, using DownRateMaxSamplingNum and storing DownAvgRate
        // and DownMaxShake; the list holds only speed changes.
        if (size <= 0) {
            return 0;
        } else if (size <= DownRateMaxSamplingNum) {
            long downratesum = 0;
            for (int i = 0; i < size; i++) {
                downratesum = downratesum + samplelist.get(i);
            }

            avgdownrate = downratesum / size;

            this.DownAvgRate = avgdownrate;

            Log.d(TAG, "get downratesum is " + downratesum);
            Log.d(TAG, "get size is " + size);
            Log.d(TAG, "get DownAvgRate is " + this.DownAvgRate);
            this.DownMaxShake = getshake1(samplelist, this.DownAvgRate);
        } else {
            float floatresult = 0;
            float interval = size / (float) DownRateMaxSamplingNum;
            ArrayList<Long> sample_list = new ArrayList<Long>();
            int index = 0;

            for (index = 0; index < DownRateMaxSamplingNum; index++) {
                floatresult = (int) (index * interval);
                int result = (int) (floatresult);
                long downrate = samplelist.get(result);
                sample_list.add(Long.valueOf(downrate));
            }

            size = sample_list.size();
            Log.d(TAG, "get sample list size is " + size);

            long downratesum = 0;

            for (index = 0; index < size; index++) {
                downratesum = downratesum + sample_list.get(index);
            }

            avgdownrate = downratesum / size;

            this.DownAvgRate = avgdownrate;
            Log.d(TAG, "get DownAvgRate is " + this.DownAvgRate);

            this.DownMaxShake = getshake1(sample_list, this.DownAvgRate);

        }

        return avgdownrate;
    }
    int getshake1(ArrayList<Long> samplelist, long avgrate) {
        int shakeresult = 0;
        int shakecount = 0;
        int size = samplelist.size();
        Log.d(TAG, "get sample list size is " + size);

        // Sample standard deviation around the given average: the squared deviations are summed,
        // divided by n-1 with integer division, square-rooted and truncated. Fewer than two
        // samples or a non-positive average give 0. For example, 300 and 500 around 400 give 20000
        // and the result 141.
        if (size <= 1 || avgrate <= 0) {
            return 0;
        }

        for (int i = 0; i < size; i++) {
            shakecount = (int) (Math.pow(samplelist.get(i) - avgrate, 2) + shakecount);
        }

        shakeresult = (int) Math.sqrt(shakecount / (size - 1));

        return shakeresult;
    }

    int getshake(ArrayList<Integer> samplelist, int avgrate) {
        int shakeresult = 0;
        int shakecount = 0;
        int size = samplelist.size();
        Log.d(TAG, "get sample list size is " + size);

        // Same computation as getshake1 for integer samples; for example, 2000 and 3000 around
        // 2500 give 500000 and the result 707.
        if (size <= 1 || avgrate <= 0) {
            return 0;
        }

        for (int i = 0; i < size; i++) {
            shakecount = (int) (Math.pow(samplelist.get(i) - avgrate, 2) + shakecount);
        }

        shakeresult = (int) Math.sqrt(shakecount / (size - 1));

        return shakeresult;
    }

    int getmistiming(long starttime, long endtime) {
        // The millisecond difference is truncated to whole seconds; for example, 10000 to 12500
        // gives 2.
        return (int) ((endtime - starttime) / 1000);
    }


    private static boolean isNotNull(String arg) {
        // False for null, empty or whitespace-only strings, true otherwise.
        boolean result = true;

        if ((arg == null) || "".equals(arg.trim())) {
            result = false;
        }

        return (result);
    }
    
    private void uploadPlayLog(int logtype, String[] params){
    	Log.d(TAG,"into uploadPlayLog");
        // Each of the four known record types is dropped unless its feature bit is set in
        // mEnableFeatures; any other type passes without a check.
        if(logtype == QosLogManager.TYPE_PLAY_START){
        	if((mEnableFeatures & QosLogManager.LOG_TYPE_PLAYSTART) != QosLogManager.LOG_TYPE_PLAYSTART){
        		Log.d(TAG,"play start log is not enable");
        		return;
        	}
        }else if(logtype == QosLogManager.TYPE_PLAY){
        	if((mEnableFeatures & QosLogManager.LOG_TYPE_PLAY) != QosLogManager.LOG_TYPE_PLAY){
        		Log.d(TAG,"play log is not enable");
        		return;
        	}
        }else if(logtype == QosLogManager.TYPE_BUFFERING){
        	if((mEnableFeatures & QosLogManager.LOG_TYPE_BUFFERING_DETAIL) != QosLogManager.LOG_TYPE_BUFFERING_DETAIL){
        		Log.d(TAG,"buffering log is not enable");
        		return;
        	}
        }else if(logtype == QosLogManager.TYPE_DOWNLOAD_DETAIL){
        	if((mEnableFeatures & QosLogManager.LOG_TYPE_DOWNLOAD_DETAIL) != QosLogManager.LOG_TYPE_DOWNLOAD_DETAIL){
        		Log.d(TAG,"buffering log is not enable");
        		return;
        	}
        }
    	// isQosServiceSupport returns true, so this branch is taken every time.
    	if (isQosServiceSupport()|| (MarketApplication.getInstance() == null)) 
        {
            // The header is version 004, the record type, DFGW_ plus the app version name, the
            // user ID and the current time to the second, followed by the fields.
            String uploadParam = buildParams(VERSION,logtype,"DFGW_" + ApkUtils.getAppVersionName(MarketApplication.getInstance()), yearEndSecond(), PlayerAuthen.getInstance().getMUserId(), params);

            Log.d(TAG, "into uploadPlayLog logtype " + logtype + " uploadParam " + uploadParam);

            if (TextUtils.isEmpty(uploadParam))
            {
                Log.e(TAG, "uploadParam is null");
            }
            else
            {
                String logServer = PlayerAuthen.getInstance().getMLogUpSrvAdd();
                
                // Without a log server address, nothing is sent.
                if (TextUtils.isEmpty(logServer))
                {
                     Log.e(TAG,"logServer is null");
                     return;
                }
                // Record types numbered 8 and up are POSTed with the data in a form field; lower
                // types go by GET with the data in the URL.
                if (logtype >= 8)
                {
                    // Do HTTP-POST
                    Log.d(TAG,"UPLOAD by Post");
                    String url = getPostUrl(logServer,logtype);
                    HashMap postParam = getPostParam(logtype,uploadParam);
                    PlayLogReportLoader playLogReportLoader = new PlayLogReportLoader();
                                        
                    playLogReportLoader.uploadReportPost(url, postParam);
                    
                    Log.d(TAG,"logtype: " + logtype + "\n===========> into uploadPlayLog do Post url: " + url);
                    if (postParam != null) {
                        for (Iterator iter = postParam.entrySet().iterator(); iter.hasNext();) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            java.lang.Object key = entry.getKey();
                            // The user token is masked in the debug output.
                            java.lang.Object val = "UserToken".equals(key) ? "***" : entry.getValue();
                            Log.d(TAG,"(" + key + "," + val + ")");
                        }
                    }
                }
                else
                {
                    String oriUploadParam = uploadParam;
                	try {
                		// Encoded here because the log is appended by hand after the URL is built;
                		// if UTF-8 encoding fails, the raw text is appended.
                		uploadParam = URLEncoder.encode(uploadParam, "UTF-8");
                	} catch (UnsupportedEncodingException e) {
                		e.printStackTrace();
                	}
                    // Do HTTP-GET
                    Log.d(TAG,"UPLOAD by HTTP start!");
                    String url = logServer + URL_UPLOAD;
                    Uri.Builder baseURIb = Uri.parse(url).buildUpon();

                    // Uri.Builder encodes these parameters itself as it adds them.
                    baseURIb.appendQueryParameter("UserID", PlayerAuthen.getInstance().getMUserId());
                    baseURIb.appendQueryParameter("UserToken", PlayerAuthen.getInstance().getMUserToken());
                    baseURIb.appendQueryParameter("UserGroup", PlayerAuthen.getInstance().getMUserGroup());
                    baseURIb.appendQueryParameter("BmsUserToken", "");

                   
                    url = baseURIb.build().toString();

                    // This debug line shows the unencoded log and leaves out the query parameters,
                    // token included.
                    Log.d(TAG,"logtype: " + logtype + "\n===========> into uploadPlayLog do Get url: " + logServer + URL_UPLOAD + "&log=" + oriUploadParam);
                    // The built URL already has a query from the parameters above, so the log is
                    // joined with &.
                    url += "&log=" + uploadParam;
                    PlayLogReportLoader playLogReportLoader = new PlayLogReportLoader();
                    playLogReportLoader.uploadReportGet(url);
                }
            }
        }
    }


    private HashMap getPostParam(int type, String values) {
        HashMap map = new HashMap();
        // Buffering and download-detail records go in QoSData, and all other types in LogData.
        map.put("LogType", "" + type);
        
        if((type != QosLogManager.TYPE_BUFFERING) && (type != QosLogManager.TYPE_DOWNLOAD_DETAIL)){
        	map.put("LogData", values);
        }else{
        	map.put("QoSData", values);
        }


        String userId = PlayerAuthen.getInstance().getMUserId();
        // Returns null when no user ID is known, and the caller passes that null on to the POST
        // loader.
        if (TextUtils.isEmpty(userId))
        {
            Log.e(TAG, "into getPostParam getMUserId return null");
            map = null;
        }
        else
        {
            String userToken = PlayerAuthen.getInstance().getMUserToken();
            String userGroup = PlayerAuthen.getInstance().getMUserGroup();
            map.put("UserID", userId);
            map.put("UserToken", userToken);
            map.put("UserGroup", userGroup);
            map.put("BmsUserToken", "");
        }
        return map;
    }

    String getPostUrl(String logserver, int type) {
    	Log.d(TAG,"getPostUrl "+"type:"+type+",logserver:"+logserver);
        // Buffering and download-detail records are posted to POST_PLAY under the server address;
        // any other type is posted to the server address itself.
        String url = "";               
        switch (type) {
            case QosLogManager.TYPE_BUFFERING:
            case QosLogManager.TYPE_DOWNLOAD_DETAIL:
            	url = POST_PLAY;
            	break;
        }
        url = logserver+url;
        return url;
    }


    private static String yearEndSecond() {
        // Current time as yyyyMMddHHmmss, used in the record header.
        return dateFormatToSs.format(new Date());
    }
    private String buildParams(String version, int type, String firmwareVersion, final String currentTime, final String userID, String[] params) {
        // Produces version|type|firmware|userID|time|field1|field2 and so on; a null field is
        // appended as the text null. For example, two fields a and b give
        // 004|<type>|DFGW_<version>|<user>|<time>|a|b.
        StringBuffer sb = new StringBuffer();
        sb.append(version).append(LOG_SEPARATOR);
        sb.append(type).append(LOG_SEPARATOR);
        sb.append(firmwareVersion).append(LOG_SEPARATOR);
        sb.append(userID);
        sb.append(LOG_SEPARATOR).append(currentTime);
        if(params != null){
	        for (int i = 0; i < params.length; ++i) {
	            sb.append(LOG_SEPARATOR).append(params[i]);
	        }
        }
        return sb.toString();
    }
    private boolean isQosServiceSupport(){
    	return true;
    }
    
    private String getWifiSSID() {
        // Empty unless a Wi-Fi network is connected; otherwise the SSID is used exactly as
        // WifiInfo reports it.
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiNetInfo != null && wifiNetInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null) {
                ssid = wifiInfo.getSSID();
            }
        }
        return ssid;
    }
    
    /**
     * Callbacks that the owning VideoPlayer calls; besides the player events of
     * IBesTVMPEventListener, it adds start, stop, pause, unpause, seek and finish notifications.
     */
    public abstract class VideoPlayLogListener implements IBesTVMPEventListener{
		public abstract void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event);
		public abstract void notifyStartPlay(VideoPlayLogItemInfo iteminfo,String playUrl,long elapsedtime);
		public abstract void notifyStopPlay(VideoPlayLogItemInfo iteminfo,long elapsedtime);
        public abstract void notifyPause();
        public abstract void notifyUnpause();
        public abstract void notifySeek();
        public abstract void notifyPlayFinished();
     }
	public void sendOpertationCmd(Object extraData,Message msgCallback){
    }
	/**
	 * Flushes the current play's records and clears all state; the listener's notifyPlayFinished
	 * also leads here.
	 */
	public void notifyAppDestroy() {
		Log.d(TAG,"into notifyAppDestroy");
        this.sendAtAppStop();
	}



}
