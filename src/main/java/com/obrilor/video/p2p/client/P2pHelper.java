/*
 * Process-wide entry point to the P2P kernel. executeP2pPlay decides whether a playback URL can go
 * through P2P and, if so, queues a Task through TaskManager; otherwise it notifies the listener
 * and reports the URL to the kernel. Task control and network-change calls go through mMp, which
 * only startMP assigns, so startMP must run before deleteTask, startTask, stopTask or
 * reportKernelChangeIp. Reporting, task-info queries and dumps call FSP2P.getInstance directly
 * instead.
 */
package com.obrilor.video.p2p.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.crash.FunDevice;
import com.obrilor.video.p2p.CmdImpl;
import com.obrilor.video.p2p.Constants;
import com.obrilor.video.p2p.FSP2P;
import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.P2PUtils;
import com.obrilor.video.p2p.Task;
import com.obrilor.video.p2p.TaskInfoManager;
import com.obrilor.video.p2p.TaskManager;
import com.obrilor.video.p2p.Utils;

import java.util.Locale;

public class P2pHelper {
    private static final String TAG = "P2pHelper";
    private static P2pHelper mInstance = null;
    private Context mContext;
    private TaskInfoManager mInfoManager = new TaskInfoManager();
    private FSP2P mMp = null;

    private P2pHelper(Context context) {
        this.mContext = context;
    }

    /**
     * The Context from the first call is kept for the life of the singleton; later arguments are
     * ignored.
     */
    public static P2pHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (P2pHelper.class) {
                if (mInstance == null) {
                    mInstance = new P2pHelper(context);
                    LogUtil.e(TAG, "new P2pHelper instance=" + mInstance.toString());
                }
            }
        }
        return mInstance;
    }

    public void executeP2pPlay(String bestvUrl, String nextBestvUrl, boolean isLive, Bundle extraData,
            boolean isAD, LoadP2PDataListener downloadListener) {
        LogUtil.i(TAG, "executeP2pPlay() bestvUrl=" + bestvUrl);

        // An empty URL returns without calling the listener, unlike the other rejections below.
        if (TextUtils.isEmpty(bestvUrl)) {
            return;
        }

        if (!P2PUtils.isCanUseP2P()) {
            downloadListener.LoadP2PDataFail("can't use p2p", bestvUrl);
            return;
        }

        boolean isSupport = false;
        String lowerCasePlayUrl = bestvUrl.toLowerCase(Locale.US);
        if (lowerCasePlayUrl.startsWith("http://")) {
            if (lowerCasePlayUrl.contains(".m3u8")) {
                isSupport = true;
            } else if (isAD && lowerCasePlayUrl.contains(".mp4")) {
                isSupport = true;
            }
        }
        if (lowerCasePlayUrl.startsWith("http://127.0.0.1")) {
            isSupport = false;
        }

        if (isSupport) {
            String privateFspUrl = P2PUtils.getPrivateFspUrl(bestvUrl, isLive, extraData);
            LogUtil.i(TAG, "privateFspUrl=" + privateFspUrl);
            Task task = new Task(privateFspUrl, bestvUrl, "百视通节目", downloadListener);
            TaskManager taskManager = new TaskManager(this.mContext, task);
            taskManager.addMpTask(task);
        } else {
            downloadListener.LoadP2PDataFail("the playUrl is not supported.", bestvUrl);
            reportNetRequestToKernel("playurl=" + bestvUrl);
        }

        return;
    }

    /**
     * 摧毁一个任务
     * @param hashId
     */
    public void deleteTask(String hashId) {
        mMp.mpDeleteTask(hashId);

        LogUtil.i(TAG, "deleteTask hashId=" + hashId);
    }

    public void startTask(String hashId) {
        CmdImpl.ManageTaskCmd cmdTask = new CmdImpl.ManageTaskCmd(hashId, Constants.MNG_BEGIN_TASK, 0);
        mMp.postCmd(cmdTask);

        LogUtil.i(TAG, "startTask hashId=" + hashId);
    }

    public void stopTask(String hashId) {
        CmdImpl.ManageTaskCmd cmdTask = new CmdImpl.ManageTaskCmd(hashId, Constants.MNG_STOP_TASK, 0);
        mMp.postCmd(cmdTask);

        LogUtil.i(TAG, "stopTask hashId=" + hashId);
    }

    public void reportKernelChangeIp() {
        String ip = FunDevice.Network.getIPAddress();
        // A null address skips the IP update, but the network type is still sent.
        if (ip != null) {
            int ipint = Utils.ipToInt(ip);
            mMp.p2pSetChangeIp(ipint);
        }
        mMp.p2pSetNetType(Utils.reportNetType(mContext));
    }

    public void reportNetRequestToKernel(String str) {
        if (str != null) {
            LogUtil.e(TAG, "reportNetRequestToKernel=" + str);
            FSP2P.getInstance(this.mContext).mpReport(str);
        }
    }

    public String getTaskInfo(String taskHash, String key) {
        // Asks the kernel for fresh task info only when mInfoManager marks it stale, then returns
        // whatever mInfoManager holds for that key.
        if (mInfoManager.needUpdate(taskHash)) {
            FSP2P.getInstance(this.mContext).mpQueryTaskInfo(taskHash);
        }
        return mInfoManager.getTaskInfo(taskHash, key);
    }

    public void testDump() {
        FSP2P.getInstance(mContext).testDump(1);
    }

    public static void recordInfoToKernel(Context context, String str) {
        getInstance(context).reportNetRequestToKernel(str);
    }

    public boolean startMP() {
        // mMp is bound here on first use; the result of startP2P is returned on every call.
        if (mMp == null) {
            mMp = FSP2P.getInstance(mContext);
        }

        return mMp.startP2P();
    }
}
