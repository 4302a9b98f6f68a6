/*
 * Obtains a playable stream URL for live, carousel/VOD and live-back content after a third-party
 * user authentication, and hands the result to a caller-supplied listener. requestPlayUrl records
 * the item codes and play type in the shared singleton's fields, then either starts authentication
 * or, if an AuthenResult is already held, calls getPlayUrl directly. onAuthenSuccess stores the
 * credentials and continues to getPlayUrl only when the request came from requestPlayUrl
 * (mIsAuthToPlay). getPlayUrl builds a query URL from the credentials and runs a Loader whose
 * onLoaderFinished parses the reply, attaches play-log info and reports success or failure by play
 * type. The per-request fields are overwritten by each new request, so only the latest request's
 * data is used when the load finishes.
 */
package com.dornero.tv.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvezo.ott.auth.thirdparty.AuthenManager;
import com.lanvezo.ott.auth.thirdparty.AuthenResult;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.bean.PlayInfoItemResult;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.Log;
import com.dornero.tv.video.VideoType;
import com.dornero.tv.video.qos.VideoPlayLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class PlayerAuthen implements AuthenManager.IAuthenCallBack, ILoaderCallback {
    private static final String TAG = "PlayerAuthen";
    /**
     * Held weakly so a pending auth or load does not keep the caller alive; callbacks that find it
     * cleared skip the report.
     */
    private WeakReference<PlayerAuthenListener> mPlayerAuthenListenerRef;
    private static PlayerAuthen sThis;
    /**
     * Non-null once authentication has succeeded; isAuthDone and the no-repeat check in startAuth
     * depend only on this field.
     */
    private AuthenResult mAuthenResult;
    private String mUserId, mUserGroup, mUserToken, mLogUpSrvAdd;
    /**
     * Set per play type in requestPlayUrl and copied into the play-log item; clearPlayParam resets
     * it to -1.
     */
    private int mLogPlayType;
    private int mPlayType;
    private String mItemCode;
    private String mClipCode;
    private String mTaskId;
    private String mStartTime;
    private String mEndTime;
    /**
     * True only while a requestPlayUrl is waiting for authentication; the credential getters set
     * it false so that an auth they trigger does not start a play-URL load.
     */
    private boolean mIsAuthToPlay;

    /**
     * Lazily creates one shared instance with no locking, so all callers share the request fields
     * below.
     */
    public static PlayerAuthen getInstance() {
        if (sThis == null) {
            sThis = new PlayerAuthen();
        }

        return sThis;
    }

    @Override
    public void onLoaderStart() {

    }

    @Override
    public void onLoaderSizeReturn(int size) {

    }

    /**
     * Runs when the Loader finishes: decodes the bytes, parses a PlayInfoItemResult, and fails if
     * the result or its play URL is empty.
     */
    @Override
    public void onLoaderFinished(byte[] result) {
        Log.d(TAG, "into onLoaderFinished " + result.length);
        PlayerAuthenListener playerAuthenListener = mPlayerAuthenListenerRef.get();
        if (playerAuthenListener == null) {
            Log.e(TAG, "into onLoaderFinished playerAuthenListener is null");
            return;
        }

        String playInfoString = null;
        try {
            // A decode failure leaves playInfoString null, so the empty check below also reports
            // failure.
            playInfoString = new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "play error into onLoaderFinished " + e.toString());
            playerAuthenListener.onGetPlayUrlFailed();
        }

        if (TextUtils.isEmpty(playInfoString)) {
            Log.e(TAG, "into onLoaderFinished result is empty");
            playerAuthenListener.onGetPlayUrlFailed();
            return;
        }

        PlayInfoItemResult playInfoItemResult = PlayInfoItemResult.parse(playInfoString);
        Log.d(TAG, "into onLoaderFinished playInfoItemResult " + playInfoItemResult);
        if (playInfoItemResult == null || TextUtils.isEmpty(playInfoItemResult.getPlayURL())) {
            Log.e(TAG, "into onLoaderFinished playInfoItemResult is not valid");
            playerAuthenListener.onGetPlayUrlFailed();
            return;
        }

        // taskID is read from the returned play URL's query string; a missing parameter becomes ""
        // so the log item never holds null.
        Uri uri = Uri.parse(playInfoItemResult.getPlayURL());
        mTaskId = uri.getQueryParameter("taskID");
        if (TextUtils.isEmpty(mTaskId)) {
            mTaskId = "";
        }

        // Play-log metadata is built from the fields stored by requestPlayUrl; channelCode reuses
        // the item code.
        VideoPlayLog.VideoPlayLogItemInfo itemInfo = new VideoPlayLog.VideoPlayLogItemInfo();
        itemInfo.categroyCode = "";
        itemInfo.itemCode = mItemCode;
        itemInfo.videoClipCode = mClipCode;
        itemInfo.taskID = mTaskId;
        itemInfo.playType = mLogPlayType;
        itemInfo.channelName = "";
        itemInfo.channelCode = mItemCode;
        itemInfo.playUrl = playInfoItemResult.getPlayURL();
        itemInfo.startDuration = mStartTime;
        itemInfo.categroyCode = "";
        itemInfo.recommendID = "";
        playInfoItemResult.setItemInfo(itemInfo);

        // The branch follows the type saved at request time, so one listener receives the
        // type-specific success callback.
        switch (mPlayType) {
            case VideoType.VIDEO_LIVE:
                playerAuthenListener.onGetLivePlayUrlSuccess(playInfoItemResult);
                break;
            case VideoType.VIDEO_CAROUSEL:
            case VideoType.VIDEO_VOD:
                playerAuthenListener.onGetVodPlayUrlSuccess(playInfoItemResult);
                break;
            case VideoType.VIDEO_LIVE_BACK:
                // Live-back appends the epoch-second bounds computed in requestPlayUrl, and the
                // log item's URL is updated to match.
                String playUrlLiveBack = playInfoItemResult.getPlayURL() + "&starttime=" + mStartTime + "&endtime=" + mEndTime;
                playInfoItemResult.setPlayURL(playUrlLiveBack);
                playInfoItemResult.getItemInfo().playUrl = playUrlLiveBack;
                playerAuthenListener.onGetLiveBackPlayUrlSuccess(playInfoItemResult);
                break;
            default:
                playInfoItemResult.getItemInfo().playType = mPlayType;
                Log.e(TAG, "into onLoaderFinished error mPlayType");
                playerAuthenListener.onGetPlayUrlFailed();
                break;
        }
    }

    /**
     * Any load error is reported as a generic failure; the reply is not examined.
     */
    @Override
    public void onLoaderError(String errorInfo) {
        Log.d(TAG, "into onLoaderError");
        PlayerAuthenListener playerAuthenListener = mPlayerAuthenListenerRef.get();
        if (playerAuthenListener != null) {
            playerAuthenListener.onGetPlayUrlFailed();
        }
    }

    @Override
    public void onDataReceive(byte[] data, int pos) {

    }

    /**
     * Does nothing when authentication has already succeeded, so repeated calls do not restart it.
     */
    public void startAuth() {
        Log.d(TAG, "into startAuth");
        // 开始三方认证
        if (!isAuthDone()) {
            AuthenManager.getIntance(MainActivity.getInstance()).startAuth(this);
        }
    }

    /**
     * @param channelInfo 传入直播的参数
     * @param playInfo    传入点播节目参数
     * @param playType    播放类型
     */
    public void requestPlayUrl(ChannelInfo channelInfo, PlayInfo playInfo, int playType, PlayerAuthenListener playerAuthenListener) {
        Log.d(TAG, "into requestPlayUrl " + playType);
        // Resets leftovers from the previous request so that, for example, a live request does not
        // log the last VOD clip code.
        clearPlayParam();

        mPlayType = playType;

        mPlayerAuthenListenerRef = new WeakReference<PlayerAuthenListener>(playerAuthenListener);

        // Checks the inputs each type needs: live needs channelInfo, carousel/VOD need playInfo,
        // live-back needs both (channel code plus programme times). A missing input or unknown
        // type reports failure and returns before any auth or load.
        switch (mPlayType) {
            case VideoType.VIDEO_LIVE:
                if (channelInfo == null) {
                    Log.e(TAG, "error params");
                    playerAuthenListener.onGetPlayUrlFailed();
                    return;
                }
                mItemCode = channelInfo.getItem_code();
                mLogPlayType = 3;
                break;
            case VideoType.VIDEO_CAROUSEL:
            case VideoType.VIDEO_VOD:
                if (playInfo == null) {
                    Log.e(TAG, "error params");
                    playerAuthenListener.onGetPlayUrlFailed();
                    return;
                }
                mItemCode = playInfo.getItem_code();
                mClipCode = playInfo.getClip_code();
                mLogPlayType = 2;
                break;
            case VideoType.VIDEO_LIVE_BACK:
                if (channelInfo == null || playInfo == null) {
                    Log.e(TAG, "error params");
                    playerAuthenListener.onGetPlayUrlFailed();
                    return;
                }
                mItemCode = channelInfo.getItem_code();
                mStartTime = generateTimeStamp(playInfo.getBegin_time());
                mEndTime = generateTimeStamp(playInfo.getEnd_time());
                Log.d(TAG, "into requestPlayUrl timeStamp " + mStartTime + " " + mEndTime);
                mLogPlayType = 3;
                break;
            default:
                Log.e(TAG, "into getPlayUrl error playType " + mPlayType);
                if (mPlayerAuthenListenerRef.get() != null)
                    mPlayerAuthenListenerRef.get().onGetPlayUrlFailed();
                mLogPlayType = 1;
                return;
        }

        // Marks that the next successful authentication should continue to getPlayUrl.
        mIsAuthToPlay = true;
        if (!isAuthDone()) {
            startAuth();
        } else {
            getPlayUrl();
        }

    }

    /**
     * mItemCode is not reset here because every accepted play type assigns it.
     */
    private void clearPlayParam() {
        mClipCode = "";
        mLogPlayType = -1;
        mStartTime = "";
        mEndTime = "";
        mTaskId = "";
    }

    /**
     * Parses "yyyy-mm-dd hh:mm:ss[.fff]" in the default time zone and returns whole epoch seconds;
     * 1500 ms becomes "1". A string in another format makes Timestamp.valueOf throw
     * IllegalArgumentException.
     */
    private String generateTimeStamp(String timeStr) {
        Timestamp oriTs = Timestamp.valueOf(timeStr);
        long timeStamp = oriTs.getTime() / 1000;
        return Long.toString(timeStamp);
    }

    /**
     * Builds the auth request URL from the stored credentials and request fields; ItemType is 2
     * for live, 0 for carousel/VOD (with ClipCode) and 3 for live-back.
     */
    private void getPlayUrl() {
        String psAddrs = "https://ottps.bbtv.cn/tv/OttService/Auth?";
        String url = "";
        // Without an auth result nothing is loaded and the listener is not called.
        if (mAuthenResult == null) {
            Log.e(TAG, "into getPlayUrl mAuthenResult==null");
            return;
        }
        mUserId = mAuthenResult.getUserID();
        mUserGroup = mAuthenResult.getUserGroup();
        mUserToken = mAuthenResult.getUserToken();
        mLogUpSrvAdd = mAuthenResult.getLOGAddress();
        switch (mPlayType) {
            case VideoType.VIDEO_LIVE:
                url = psAddrs + "UserID=" + mUserId + "&UserGroup=" + mUserGroup + "&UserToken=" + mUserToken +
                        "&BizType=1&ServiceType=1&ItemType=2&ItemCode=" + mItemCode;
                break;
            case VideoType.VIDEO_CAROUSEL:
            case VideoType.VIDEO_VOD:
                url = psAddrs + "UserID=" + mUserId + "&UserGroup=" + mUserGroup + "&UserToken=" + mUserToken +
                        "&BizType=1&ServiceType=1&ItemType=0&ItemCode=" + mItemCode + "&ClipCode=" + mClipCode;
                break;
            case VideoType.VIDEO_LIVE_BACK:
                url = psAddrs + "UserID=" + mUserId + "&UserGroup=" + mUserGroup + "&UserToken=" + mUserToken +
                        "&BizType=1&ServiceType=1&ItemType=3&ItemCode=" + mItemCode;
                break;
            default:
                Log.e(TAG, "into getPlayUrl error playType " + mPlayType);
                if (mPlayerAuthenListenerRef.get() != null)
                    mPlayerAuthenListenerRef.get().onGetPlayUrlFailed();
                return;
        }

        Log.d(TAG, "into getPlayUrl itemCode " + mItemCode + " playType " + mPlayType);

        // The reply arrives through this object's ILoaderCallback methods, ending in
        // onLoaderFinished or onLoaderError.
        Loader loader = new Loader(this);
        loader.load(url);
    }

    @Override
    public void onAuthenProgress(int step) {

    }

    /**
     * Each credential getter returns "" and starts authentication when its value is empty. It also
     * clears mIsAuthToPlay so the auth does not trigger a play request. If an auth result already
     * exists, startAuth does nothing and "" is returned again.
     */
    public String getMUserId() {
        if (TextUtils.isEmpty(mUserId)) {
            mIsAuthToPlay = false;
            startAuth();
            return "";
        }
        return mUserId;
    }

    public String getMUserGroup() {
        if (TextUtils.isEmpty(mUserGroup)) {
            mIsAuthToPlay = false;
            startAuth();
            return "";
        }
        return mUserGroup;
    }

    public String getMLogUpSrvAdd() {
        if (TextUtils.isEmpty(mLogUpSrvAdd)) {
            mIsAuthToPlay = false;
            startAuth();
            return "";
        }
        return mLogUpSrvAdd;
    }

    public String getMUserToken() {
        if (TextUtils.isEmpty(mUserToken)) {
            mIsAuthToPlay = false;
            startAuth();
            return "";
        }
        return mUserToken;
    }

    /**
     * Caches the credentials so the getters can return them without a new auth. If a play request
     * is pending, it then loads the play URL.
     */
    @Override
    public void onAuthenSuccess(AuthenResult authenResult) {
        Log.d(TAG, "into onAuthenSuccess");
        mAuthenResult = authenResult;
        if (mAuthenResult != null) {
            mUserId = mAuthenResult.getUserID();
            mUserGroup = mAuthenResult.getUserGroup();
            mUserToken = mAuthenResult.getUserToken();
            mLogUpSrvAdd = mAuthenResult.getDTAlogAdress();
            Log.d(TAG, "into onAuthenSuccess mUserId:" + mUserId + " mUserGroup:" + mUserGroup + " mLogUpSrvAdd:" + mLogUpSrvAdd);
        } else {
            Log.e(TAG, "mAuthenResult==null");
        }

        // A null result still reaches getPlayUrl, which logs and returns without notifying the
        // listener.
        if (mIsAuthToPlay) {
            getPlayUrl();
        }
    }

    /**
     * The reference may be null when authentication was started by a getter before any
     * requestPlayUrl call.
     */
    @Override
    public void onAuthenFailed(int retCode, String errorMessage) {
        Log.e(TAG, "into onAuthenFailed retCode: " + retCode + " errorMessage: " + errorMessage);
        // 用户认证失败时候回调
        if (mPlayerAuthenListenerRef == null) {
            return;
        }
        PlayerAuthenListener playerAuthenListener = mPlayerAuthenListenerRef.get();
        if (playerAuthenListener != null) {
            playerAuthenListener.onGetPlayUrlFailed();
        }
    }

    /**
     * Only a stored auth result counts; empty credential fields inside it do not.
     */
    public boolean isAuthDone() {
        return mAuthenResult != null;
    }

    /**
     * Exactly one of these callbacks is invoked per completed request, chosen by the requested
     * play type.
     */
    public interface PlayerAuthenListener {
        void onGetPlayUrlFailed();

        void onGetLivePlayUrlSuccess(PlayInfoItemResult playInfoItemResult);

        void onGetVodPlayUrlSuccess(PlayInfoItemResult playInfoItemResult);

        void onGetLiveBackPlayUrlSuccess(PlayInfoItemResult playInfoItemResult);
    }
}
