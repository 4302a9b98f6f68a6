/*
 * Forwards order broadcasts whose action is ORDER_ACTION to a VideoOrderListener. It passes the
 * intent on only while MainActivity has an instance and the listener has not been collected.
 */
package com.dornero.tv.video.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornero.tv.MainActivity;
import com.dornero.tv.util.Log;

import java.lang.ref.WeakReference;

/**
 * 订单接收器
 */
public class VideoOrderReceiver extends BroadcastReceiver {

    public static final String ORDER_ACTION = "VideoOrderReceiver"; // 订单显示的Action

    /**
     * Held weakly so this receiver does not keep the listener alive. Once the listener is
     * collected, broadcasts are dropped.
     */
    private WeakReference mVideoOrderListenerRef;

    public interface VideoOrderListener {
        /**
         * 订单接收回调函数
         * @param intent
         */
        void onVideoOrderReceive(Intent intent);
    }

    public VideoOrderReceiver(VideoOrderListener videoOrderListener) {
        mVideoOrderListenerRef = new WeakReference<VideoOrderListener>(videoOrderListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VideoOrderReceiver","into onReceive");
        if (ORDER_ACTION.equals(intent.getAction())) {
            VideoOrderListener videoOrderListener = (VideoOrderListener) mVideoOrderListenerRef.get();

            if(MainActivity.getInstance() == null || videoOrderListener == null) {
                return;
            }

            videoOrderListener.onVideoOrderReceive(intent);
        }
    }
}
