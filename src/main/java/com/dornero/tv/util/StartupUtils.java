/*
 * Handles three startup jobs: reading the installed version name, comparing dotted version
 * strings, and finding what changed in the channel list. checkChannelMerUpdate loads the previous
 * list from a JSON cache file and passes it with the fresh list to compareChannelList, which calls
 * comparePlayInfolList for each matching channel. It then overwrites the cache with the fresh
 * list. The comparisons set isUpdate flags in place on the received channel and play objects, and
 * the number of changed channels goes back to the caller.
 */
package com.dornero.tv.util;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.ChannelInfo;
import com.dornero.tv.bean.ChannelListNetInfo;
import com.dornero.tv.bean.PlayInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class StartupUtils {

    private static final String TAG = "StartupUtils";

    /**
     * Returns the versionName of this package, or null when the package manager cannot find it.
     */
    public static String getAppVersion(ContextWrapper ctx) {
        String version = null;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns false only when lastVersion is newer than crtVersion, comparing dot-separated
     * numeric segments left to right; empty input counts as up to date. Examples: 1.2.3 against
     * 1.3 gives false at the second segment, 1.2 against 1.2.1 gives false because crt runs out of
     * segments, and 1.2.1 against 1.2 gives true. A non-numeric segment makes Integer.parseInt
     * throw.
     */
    public static boolean isLastVersion(String crtVersion, String lastVersion) {
        Log.d(TAG, "into isLastVersion " + crtVersion + " " + lastVersion);
        if(TextUtils.isEmpty(crtVersion) || TextUtils.isEmpty(lastVersion)){
            return true;
        }
        String[] crt = crtVersion.split("\\.");
        String[] last = lastVersion.split("\\.");
        for (int i = 0; i < last.length; i++) {
            if (i >= crt.length) {
                return false;
            } else {
                if (Integer.parseInt(last[i]) < Integer.parseInt(crt[i])) {
                    Log.e(TAG, "crtVersion:" + crtVersion + " is later than lastVersion:" + lastVersion);
                    return true;
                } else if(Integer.parseInt(last[i]) > Integer.parseInt(crt[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * With no cache file, the received list is written as the new cache and 0 is returned, so the
     * first run reports no updates.
     */
    public static int checkChannelMerUpdate(List<ChannelInfo> channelList) {
        String channelListCacheFilePath = FileUtils
                .getChannelListCacheFilePath(MainActivity.getInstance());
        Log.d(TAG, "into checkChannelMerUpdate " + channelListCacheFilePath);
        if (!FileUtils.isFileExist(channelListCacheFilePath)) {
            Log.d(TAG, "into checkChannelMerUpdate 没有缓存过节目单");
            ChannelListNetInfo jsonData = new ChannelListNetInfo();
            jsonData.setData(channelList);
            Log.d(TAG, "into checkChannelMerUpdate new file " + JSON.toJSONString(jsonData));
            FileUtils.writeString2File(JSON.toJSONString(jsonData), channelListCacheFilePath);
        } else {
            try {
                FileInputStream in = new FileInputStream(channelListCacheFilePath);
                String channelListJsonStr = FileUtils.readByInputStream(in);
                ChannelListNetInfo oldJsonData = JSON.parseObject(channelListJsonStr, ChannelListNetInfo.class);
                // isOncreate is true here, so channels of type 1 are left out of the comparison.
                int updateChannelNum = compareChannelList(oldJsonData.getData(), channelList, true);
                ChannelListNetInfo jsonData = new ChannelListNetInfo();
                jsonData.setData(channelList);
                // The cache is rewritten only after the comparison, so the next call diffs against
                // this list.
                FileUtils.writeString2File(JSON.toJSONString(jsonData), channelListCacheFilePath);
                return updateChannelNum;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "into checkChannelMerUpdate " + e.getMessage());
            } catch (JSONException ex) {
                Log.e(TAG, "into checkChannelMerUpdate " + ex.getMessage());
                // A corrupt cache is deleted, so the next call takes the first-run branch and
                // writes a fresh file; this path returns 0.
                if (FileUtils.isFileExist(channelListCacheFilePath)) {
                    FileUtils.deleteFile(channelListCacheFilePath);
                }
            }
        }
        return 0;
    }

    public static int compareChannelList(List<ChannelInfo> cacheChannelList, List<ChannelInfo> receivedChannelList) {
        return compareChannelList(cacheChannelList, receivedChannelList, false);
    }

    /**
     * Counts received channels that are new with at least one item, gained items, or only lost
     * items. Example: cached ids 1 and 2, received 1 with one new item, 2 unchanged and 3 with two
     * items gives 2.
     */
    public static int compareChannelList(List<ChannelInfo> cacheChannelList, List<ChannelInfo> receivedChannelList, boolean isOncreate) {
        int updateMerNum = 0;
        int updateChannelNum = 0;

        for (ChannelInfo chReceived : receivedChannelList) {
            Log.d(TAG, "into compareChannelList chReceived Name " + chReceived.getName() + "|" + chReceived.getId());
            // When isOncreate is true, type-1 channels keep whatever flag they had and are not
            // counted; the two-argument overload passes false, so they are included there.
            if(chReceived.getType() == 1 && isOncreate ){
                continue;
            }
            boolean isNewChannel = true;
            int oldChUpdatedMerNum = 0;
            // Matching is by id with no break, so if the cache held the same id twice, the result
            // from the last match would win.
            for (ChannelInfo chCached : cacheChannelList) {
                if (chReceived.getId() == chCached.getId()) {
                    Log.d(TAG, "found chReceived Name " + chReceived.getName() + "|" + chReceived.getId());
                    isNewChannel = false;
                    oldChUpdatedMerNum = comparePlayInfolList(chCached.getPlaylist(), chReceived.getPlaylist());
                    Log.d(TAG, "found chReceived Name updateMerNum " + oldChUpdatedMerNum);
                }
            }
            // A new channel with an empty playlist falls through to the final branch and is marked
            // not updated.
            if (isNewChannel && chReceived.getPlaylist().size() > 0) {
                Log.d(TAG, "chReceived Name isNewChannel");
                chReceived.setIsUpdate(true);
                for (PlayInfo mer : chReceived.getPlaylist()) {
                    mer.setIsUpdate(true);
                }
                updateMerNum += chReceived.getPlaylist().size();
                updateChannelNum++;
            } else if (oldChUpdatedMerNum > 0) {
                chReceived.setIsUpdate(true);
                updateChannelNum++;
                updateMerNum += oldChUpdatedMerNum;
            } else if (oldChUpdatedMerNum < 0) {
                updateChannelNum++;
            } else {
                chReceived.setIsUpdate(false);
            }
        }

        return updateChannelNum;
    }


    /**
     * Returns the number of received items whose commodity code is not in the cache, flagging each
     * one; only when that number is 0 does it return minus the number of cached codes missing from
     * the received list. Example: cached A,B,C and received A,B gives -1; cached A,B and received
     * A,D gives 1, and the removal of B is not counted. TextUtils.equals treats two null codes as
     * equal.
     */
    public static int comparePlayInfolList(List<PlayInfo> cachedPlayList, List<PlayInfo> receivcedPlayList) {
        int updateNum = 0;

        for (PlayInfo mer : receivcedPlayList) {
            boolean isUpdate = true;
            for (PlayInfo cachedMer : cachedPlayList) {
                if (TextUtils.equals(mer.getCommodity_code(), cachedMer.getCommodity_code())) {
                    isUpdate = false;
                    break;
                }
            }
            if (isUpdate) {
                updateNum++;
                mer.setIsUpdate(true);
            } else {
                mer.setIsUpdate(false);
            }
        }
        if (updateNum == 0) { //不是新增的，就是删除的
            for (PlayInfo cachedMer : cachedPlayList) {
                boolean isDelete = true;
                for (PlayInfo receivedMer : receivcedPlayList) {
                    if (TextUtils.equals(cachedMer.getCommodity_code(), receivedMer.getCommodity_code())) {
                        isDelete = false;
                        break;
                    }
                }
                if (isDelete) {
                    updateNum--;
                }
            }
        }
        return updateNum;
    }


}
