/*
 * Runs a delayed callback on its own HandlerThread: start posts a delayed ON_TIME_END message
 * whose handling calls TimerCallback.onTimeEnd on that thread, stop removes pending ones, and quit
 * ends the looper. The public state field records the last start or stop call, and callers read it
 * to decide whether stopping is needed.
 */
package com.dornero.tv.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dornero.tv.util.Log;

public class PlayTimer {

    private static final String TAG = "PlayTimer";

    private static final int ON_TIME_BEGIN  = 0;
    private static final int ON_TIME_END    = 1;
    private static final int QUIT_TIMER     = 2;

    public static final int INIT    = 0; // 初始化
    public static final int START   = 1; // 启动
    public static final int STOP    = 2; // 停止


    // 当前定时器的状态。
    public int state = INIT;

    private Handler         mHander         = null;
    private TimerCallback   mCallback       = null;
    private HandlerThread   mTimerThread    = null;


    public  interface   TimerCallback {
        void    onTimeEnd();
    }


    public  PlayTimer(TimerCallback callback) {
        mCallback = callback;
        initTimer();
    }


    private void initTimer() {
        state = INIT;
        mTimerThread = new HandlerThread("timer");
        mTimerThread.start();
        mHander = new Handler(mTimerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "msg " + msg);
                switch (msg.what) {
                    case ON_TIME_END:
                    {
                        // The callback runs on the timer thread, not on the thread that called
                        // start.
                        mCallback.onTimeEnd();
                        break;
                    }
                    case QUIT_TIMER:
                    {
                        // Quitting the looper drops any delayed ON_TIME_END messages still queued.
                        mTimerThread.getLooper().quit();
                        break;
                    }
                }
            }
        };
    }


    public void    start(long interval) {

        Log.d("PlayTimeManager", "into start " + (interval / 1000));
        state = START;
        // Each call queues another message; earlier pending ones are not removed here.
        mHander.sendEmptyMessageDelayed(ON_TIME_END, interval);
    }


    public  void    quit() {
        mHander.sendEmptyMessage(QUIT_TIMER);
    }


    public  void    stop() {
        Log.d(TAG, "into stop");
        state = STOP;
        mHander.removeMessages(ON_TIME_END);
    }
}
