/*
 * Reports player status codes to a listener from a dedicated HandlerThread. A caller posts a
 * status with sendMessage, which stores it in mPlayerStatus under the object lock and then queues
 * it. The handler later turns the status into one or more events through notifyEvent. CLOSED,
 * PAUSED, STOPPED and BUFFERED are reported once. PLAYING and BUFFERING repeat every
 * PLAYING_DELAY_TIME for as long as they stay current, and BUFFER_START is reported once before it
 * is replaced by BUFFERING. Other codes update the status but produce no event.
 */
package com.lanvezo.ott.mediaplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class BesTVPlayerManager {
    /**
     * 日志TAG
     */
    private static final String TAG = BesTVPlayerManager.class.getSimpleName();
    
    /**
     * The repeat interval for PLAYING and BUFFERING reports: 300 + 100 = 400 ms.
     */
    private static final long PLAYING_DELAY_TIME = 300 + 100;

    private Handler mHandler = null;
    
    private IBesTVMPEventListener mEventListener = null;
    
    /**
     * volatile so that getStatus() can read the value without taking the lock that the sendMessage
     * methods hold.
     */
    private volatile int mPlayerStatus = BesTVPlayerStatus.BESTV_PLAYER_CLOSED;

    private HandlerThread mThread= new HandlerThread("player_manager");
    
    public BesTVPlayerManager() {
    	// The thread must be started before initHandler(), because the Handler is bound to this
    	// thread's Looper.
    	mThread.start();
        initHandler();
    }
    public void setListener(IBesTVMPEventListener listener){
        mEventListener = listener;
    }
    
    /***
     * handler，处理播放相关事件
     */
    private void initHandler(){
        // Because of this looper, handleMessage and therefore the listener callback run on the
        // "player_manager" thread, not on the caller's thread.
        mHandler = new Handler(mThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch( msg.what ){
                    case BesTVPlayerStatus.BESTV_PLAYER_CLOSED:
                        notifyEvent( BesTVPlayerStatus.BESTV_PLAYER_CLOSED, 0, 0, 0 );
                        break;
                    case BesTVPlayerStatus.BESTV_PLAYER_BUFFERING:
                    case BesTVPlayerStatus.BESTV_PLAYER_PLAYING:
                        /**
                         * 缓冲及播放中每隔 PLAYING_DELAY_TIME 循环上报一次
                         */
                        notifyEvent( msg.what, 0, 0, 0 );
                        // Re-posts itself while the status is still this code, so this report
                        // repeats until a new status arrives. BUFFERED and sendMessage() also remove
                        // a queued report.
                        synchronized (BesTVPlayerManager.this) {
                            if( mPlayerStatus == msg.what )
                                mHandler.sendEmptyMessageDelayed( msg.what, PLAYING_DELAY_TIME );
                        }
                        break;
                    case BesTVPlayerStatus.BESTV_PLAYER_PAUSED:
                        notifyEvent( BesTVPlayerStatus.BESTV_PLAYER_PAUSED, 0, 0, 0 );
                        break;
                    case BesTVPlayerStatus.BESTV_PLAYER_STOPPED:
                        notifyEvent( BesTVPlayerStatus.BESTV_PLAYER_STOPPED, 0, 0, 0 );
                        break;
                    case BesTVPlayerStatus.BESTV_PLAYER_BUFFERED:
                        /**
                         * 缓冲结束，停止缓冲状态的循环上报
                         */
                        removeMessages( BesTVPlayerStatus.BESTV_PLAYER_BUFFERING );
                        notifyEvent( BesTVPlayerStatus.BESTV_PLAYER_BUFFERED, 0, 0, 0 );
                        break;
                    case BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START:
                        notifyEvent( BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START, 0, 0, 0 );
                        // Goes through sendMessage(), so mPlayerStatus becomes BUFFERING here on
                        // the handler thread, unless a newer status was sent meanwhile.
                        synchronized (BesTVPlayerManager.this) {
                            if( BesTVPlayerStatus.BESTV_PLAYER_BUFFER_START == mPlayerStatus )
                                BesTVPlayerManager.this.sendMessage(BesTVPlayerStatus.BESTV_PLAYER_BUFFERING);
                        }
                        break;
                    // CONNECTING, END, SEEKING and ERROR end up here and produce no event,
                    // although sendMessage has already stored them as the current status.
                    default:
                        break;
                }
            }
        };

    }
    public synchronized void sendMessage(Message msg){
        // The PLAYING or BUFFERING loop is cancelled when a new status arrives. The status is
        // updated before queuing, so getStatus() shows the newest request before the handler runs.
        if( BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus
                || BesTVPlayerStatus.BESTV_PLAYER_BUFFERING == mPlayerStatus )
            mHandler.removeMessages(mPlayerStatus );
        mPlayerStatus = msg.what;
        mHandler.sendMessage( msg );
    }
    /**
     * Behaves the same as the Message overload but queues an empty message carrying only the
     * status code.
     */
    public synchronized void sendMessage(int status){
        if( BesTVPlayerStatus.BESTV_PLAYER_PLAYING == mPlayerStatus
                || BesTVPlayerStatus.BESTV_PLAYER_BUFFERING == mPlayerStatus )
            mHandler.removeMessages(mPlayerStatus );
        mPlayerStatus = status;
        mHandler.sendEmptyMessage( status );
    }
    /**
     * Shifts every value up one slot: eventType goes to param1 and param1..param7 go to
     * param2..param8. If no listener is set, the event is dropped after logging.
     */
    private void notifyEvent( int eventType,
                         int param1, int param2, int param3, int param4,
                         int param5, int param6, int param7){
    	utils.LOGD(TAG, "enter notifyEvent : " + eventType + ", " + param1 + ", " + param2 + ", "
    			+ param3 + ", " + param4 + ", " + param5 + ", " + param6 + ", " + param7);

        if( mEventListener != null ){
            IBesTVMPEventListener.BesTVMediaPlayerEvent event = new IBesTVMPEventListener.BesTVMediaPlayerEvent();
            event.param1 = eventType;
            event.param2 = param1;
            event.param3 = param2;
            event.param4 = param3;
            event.param5 = param4;
            event.param6 = param5;
            event.param7 = param6;
            event.param8 = param7;
            mEventListener.onBesTVMediaPlayerEvent( event );
        }
        utils.LOGD(TAG, "leave notifyEvent.");
    }
    /**
     * 快速方法上报播放事件，事件类型固定为 2、6，后接四个参数
     * @param param1 第一个参数，播放器状态代码
     * @param param2 第二个参数
     * @param param3 第三个参数
     * @param param4 第四个参数
     */
    private void notifyEvent(int param1,int param2,int param3,int param4){
        // For example, a PLAYING report (3) becomes an event with param1=2, param2=6, param3=3 and
        // every other field 0.
        notifyEvent( 2, 6,
                param1, param2, param3, param4,
                0, 0);
    }
    
    public void quit(){
    	// After the looper quits, queued reports are not delivered and new ones are not handled,
    	// but sendMessage still updates mPlayerStatus.
    	mThread.getLooper().quit();
    }
    public int getStatus(){
    	return mPlayerStatus;
    }
}
