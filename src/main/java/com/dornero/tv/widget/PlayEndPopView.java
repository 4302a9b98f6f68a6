package com.dornero.tv.widget;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.util.Log;

/**
 * Pop-up shown when playback ends. Children-buy is on top, with self-buy and play-again below,
 * left to right. The pop-up closes itself after DISAPPEAR_TIME.
 */
public class PlayEndPopView extends BestvFragment {
    private final String TAG = "PlayEndPopView"; 

    private ImageViewExtend    mMerImage;
    private TextView           mMerName;
    private TextView           mMerPrice;

    private Button             mSelfBuy;
    private Button             mChildrenBuy;
    private Button             mPlayAgain;
    
    private PlayEndViewClickListener   mListener;
    private View               mSelectedView;
    
    /**
     * 15 * 1000 ms = 15 seconds.
     */
    private final int          DISAPPEAR_TIME      = 15 * 1000;
    Runnable                   mDisappearTask      = new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The listener is told only if the view is still
                                                            // visible when the delay runs out. It is reported
                                                            // the same way as the back key, and the view does
                                                            // not detach itself.
                                                            if(isVisible()){
                                                                mListener.onPlayEndViewBackKey();
                                                            }
                                                        }
                                                    };
    
    public PlayEndPopView(BestvActivity mainView) {
        super(mainView);
    }
    
    public void setListener(PlayEndViewClickListener listener) {
        mListener = listener;
    }

    public interface PlayEndViewClickListener {
        public void onPlayEndViewSelfBuyClick();

        public void onPlayEndViewChildBuyClick();

        public void onPlayEndViewReplayClick();
        
        public void onPlayEndViewBackKey();
        
        public void onPlayEndViewFailNoCrtMer();
    }
    
    @Override
    public boolean handleKeyEvent(int keyCode) {
        boolean result = true;
        switch(keyCode){
        
        // The timer is cancelled here so the listener is not notified a second time when it fires.
        case KeyEvent.KEYCODE_BACK:
            detachView();
            removeDisappearTask();
            mListener.onPlayEndViewBackKey();
            break;
        
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Left only moves from play-again to self-buy. Every move restarts the 15 s timer.
            if(mSelectedView == mPlayAgain){
                mSelectedView.setSelected(false);
                mSelectedView = mSelfBuy;
                mSelectedView.setSelected(true);
                delayDisappearTask();
            }
            break;
            
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if(mSelectedView == mSelfBuy){
                mSelectedView.setSelected(false);
                mSelectedView = mPlayAgain;
                mSelectedView.setSelected(true);
                delayDisappearTask();
            }
            break;
            
        case KeyEvent.KEYCODE_DPAD_UP:
            // Up always goes to children-buy, from either bottom button.
            mSelectedView.setSelected(false);
            mSelectedView = mChildrenBuy;
            mSelectedView.setSelected(true);
            delayDisappearTask();
            break;
            
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Down only leads from children-buy to self-buy.
            if(mSelectedView == mChildrenBuy){
                mSelectedView.setSelected(false);
                mSelectedView = mSelfBuy;
                mSelectedView.setSelected(true);
                delayDisappearTask();
            }
            break;
            
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // The timer is cancelled before the action, so the pop-up cannot send a back event on
            // top of it.
            removeDisappearTask();
            if(mSelectedView == mSelfBuy){
                mListener.onPlayEndViewSelfBuyClick();
            }
            else if(mSelectedView == mPlayAgain){
                mListener.onPlayEndViewReplayClick();
            }
            else if(mSelectedView == mChildrenBuy){
                mListener.onPlayEndViewChildBuyClick();
            }
            break;
            
        default:
            break;
        }
        
        // Every key is consumed, including unhandled ones.
        return result;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.play_end_pop_view);

        mMerImage = (ImageViewExtend) findViewById(R.id.played_merchandise_image);
        mMerName = (TextView) findViewById(R.id.played_merchandise_name);
        mMerPrice = (TextView) findViewById(R.id.played_merchandise_price);

        mChildrenBuy = (Button) findViewById(R.id.children_buy);
        mSelfBuy = (Button) findViewById(R.id.self_buy);
        mPlayAgain = (Button) findViewById(R.id.play_again);
        
        mChildrenBuy.setSelected(true);
        mSelectedView = mChildrenBuy;
    }
    
    @Override
    public void show(){
        super.show();
        // super.show() has already run when this check fails. The listener must then take the view
        // down, and no timer is posted.
        if(PlayTimeManager.getInstance().getMCrtPlayingMer() == null){
            Log.d(TAG, "into show playing mer is null");
            mListener.onPlayEndViewFailNoCrtMer();
        }
        else{
            PlayInfo curMer = PlayTimeManager.getInstance().getMCrtPlayingMer();
            mMerName.setText(curMer.getTitle());
            // Two decimals are always shown. For example, 199.5 becomes ￥199.50.
            String price = String.format("￥%1.2f", curMer.getPrice());
            mMerPrice.setText(price);
            
            String imgUrl = curMer.getImage_url();
            if(TextUtils.isEmpty(imgUrl)){
                mMerImage.setImageResource(R.drawable.product_bg);
            }
            else{
                ImageLoader.getInstance().loadImage(imgUrl, mMerImage);
            }
            
            // Each show starts on children-buy.
            mSelectedView.setSelected(false);
            mChildrenBuy.setSelected(true);
            mSelectedView = mChildrenBuy;
        
            MainActivity.getInstance().getUIhandler().postDelayed(mDisappearTask, DISAPPEAR_TIME );
        }
    }
    
    private void delayDisappearTask(){
        // The old callback is removed before posting again, so only one dismissal is ever pending.
        MainActivity.getInstance().getUIhandler().removeCallbacks(mDisappearTask);
        MainActivity.getInstance().getUIhandler().postDelayed(mDisappearTask, DISAPPEAR_TIME );
    }
    
    private void removeDisappearTask(){
        MainActivity.getInstance().getUIhandler().removeCallbacks(mDisappearTask);
    }
}
