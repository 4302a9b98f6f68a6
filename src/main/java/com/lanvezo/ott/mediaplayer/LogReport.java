/*
 * Holds one playback-session report as public fields and turns it into a single line of twenty
 * values joined by "|", in the order listed in the field comments. Callers fill the fields and
 * then call toStringBySecond (or print) or toStringByFloatMS to get the line. They can reset the
 * same object for the next session, or clone it to keep a separate copy.
 */
package com.lanvezo.ott.mediaplayer;

public class LogReport implements Cloneable
{
    private static final String TAG = "LogReport"; //$NON-NLS-1$

    /**
     * String fields start as empty strings rather than null, so an unset value gives an empty slot
     * in the report line instead of the text "null"; int fields start at 0.
     */
    public LogReport()
    {
        beginTime = "";
        endTime = "";
        errorCode = "";
        taskID = "";
        cdnSource = "";
    }

    // 报告格式：
    // 任务开始时间，结束时间，暂停总时长，暂停次数，
    // 首加载时间，缓冲时间，缓冲次数，平均下载速率，最大下载速率，最小下载速率，
    // 下载速率波动次数，错误代码，任务id，平均播放速率，
    // 最大播放速率，最小播放速率，播放速率波动总时间，
    // 播放速率波动次数，缓冲种类，cdn来源
    // 各字段以"|"分隔

    // 开始播放的时间
    public String beginTime;
    // 结束的时间
    public String endTime;
    // 暂停总时长
    public int pauseSumTime;
    // 暂停次数
    public int pauseCount;
    // 首缓冲时长
    public int firstLoadintTime;
    // 缓冲总时长
    public int loadingTime;
    // 缓冲次数
    public int loadingCount;
    // 平均下载速率
    public int downAvgRate;
    // 最大下载速率
    public int downMaxRate;
    // 最小下载速率
    public int downMinRate;
    // 下载速率波动次数
    public int downRateShake;
    // 错误代码,0-正常播放
    public String errorCode;
    // 任务id
    public String taskID;
    // 平均播放速率
    public int playAvgRate;
    // 最大播放速率
    public int playMaxRate;
    // 最小播放速率
    public int playMinRate;
    // 播放速率波动总时间
    public int playRateShake;
    // 播放速率波动次数
    public int playRateShakeCount;
    // 缓冲种类;0:播放前的初始缓冲,1:播放后的自动缓冲,2:拖动进度条的缓冲
    public int loadingType;
    // cdn来源
    public String cdnSource;

    /**
     * Puts every field back to its constructor state, so one instance can be reused across
     * sessions without values left over from the previous one.
     */
    public void reset()
    {
        beginTime = "";
        endTime = "";
        pauseSumTime = 0;
        pauseCount = 0;
        firstLoadintTime = 0;
        loadingTime = 0;
        loadingCount = 0;
        downAvgRate = 0;
        downMaxRate = 0;
        downMinRate = 0;
        downRateShake = 0;
        errorCode = "";
        taskID = "";
        playAvgRate = 0;
        playMaxRate = 0;
        playMinRate = 0;
        playRateShake = 0;
        playRateShakeCount = 0;
        loadingType = 0;
        cdnSource = "";
    }

    // 时长字段由毫秒换算为秒输出
    public String toStringBySecond()
    {
        // Integer division truncates, so a pauseSumTime of 2500 ms prints as 2 and 999 ms prints
        // as 0; only pauseSumTime, firstLoadintTime and loadingTime are divided, while rates and
        // counts print unchanged.
        String strLog = beginTime + "|" + endTime + "|"
                + (pauseSumTime / 1000) + "|" + pauseCount + "|"
                + (firstLoadintTime / 1000) + "|" + (loadingTime / 1000) + "|"
                + loadingCount + "|" + downAvgRate + "|" + downMaxRate + "|"
                + downMinRate + "|" + downRateShake + "|" + errorCode + "|"
                + taskID + "|" + playAvgRate + "|" + playMaxRate + "|"
                + playMinRate + "|" + playRateShake + "|" + playRateShakeCount
                + "|" + loadingType + "|" + cdnSource;

        utils.LOGD(TAG, "toStringBySecond:" + strLog);

        return strLog;

    }

    /**
     * Gives the same line as toStringBySecond, including its log call.
     */
    public String print()
    {
        return toStringBySecond();
    }

    /**
     * Prints the duration fields as raw ints with no unit conversion, unlike toStringBySecond.
     */
    public String toStringByFloatMS()
    {
        // This writes to the field itself, not just to the output: with loadingCount 0 and
        // loadingTime 1200, the line shows 0 and loadingTime stays 0 afterwards.
        if (loadingCount == 0)
        {
            loadingTime = 0;
        }

        String strLog = beginTime + "|" + endTime + "|" + pauseSumTime + "|"
                + pauseCount + "|" + firstLoadintTime + "|" + loadingTime + "|"
                + loadingCount + "|" + downAvgRate + "|" + downMaxRate + "|"
                + downMinRate + "|" + downRateShake + "|" + errorCode + "|"
                + taskID + "|" + playAvgRate + "|" + playMaxRate + "|"
                + playMinRate + "|" + playRateShake + "|" + playRateShakeCount
                + "|" + loadingType + "|" + cdnSource;

        utils.LOGD(TAG, "toStringByFloatMS: " + strLog);
        return strLog;
    }

    @Override
    public LogReport clone() throws CloneNotSupportedException
    {
        // Stays null only if super.clone throws, which does not happen while the class implements
        // Cloneable.
        LogReport lg = null;
        try
        {
            // super.clone copies all the int fields; the five String fields are then replaced with
            // new String copies.
            lg = (LogReport) super.clone();
            lg.beginTime = new String(beginTime);
            lg.endTime = new String(endTime);
            lg.errorCode = new String(errorCode);
            lg.taskID = new String(taskID);
            lg.cdnSource = new String(cdnSource);
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return lg;
    }
}
