package com.dornero.tv.widget;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.Log;

/**
 * Playback failure overlay whose only action is retry.
 */
public class PlayIssueView extends BestvFragment {

    public static enum PlayIssueType {
        PLAY_ERROR,
        LOAD_OVERTIME
    }
    
    public interface PlayIssueListener {
        public void onPlayIssueRetryButtonClick(PlayIssueType eFailType);
    }
    
    private static final String TAG = "PlayIssueView";
    
    /**
     * Retry reports PLAY_ERROR until show() stores another type.
     */
    private PlayIssueType      mFailedTye  = PlayIssueType.PLAY_ERROR;
    
    private PlayIssueListener  mListener;
  
    private TextView           mTitle;
    private TextView           mSubTitle;
    private Button             mRetryButton;
    
    public PlayIssueView(BestvActivity mainView, PlayIssueListener listener) {
        super(mainView);
        mListener = listener;
    }
    
    @Override
    public boolean handleKeyEvent(int keyCode) {
        // Every key is consumed. Enter and centre retry with the type stored by the last accepted
        // show().
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            detachView();
            break;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            if(null != mListener){
                mListener.onPlayIssueRetryButtonClick(mFailedTye);
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.play_issue_view);
        mTitle = (TextView)findViewById(R.id.play_issue_title);
        mSubTitle = (TextView)findViewById(R.id.play_issue_subtitle);
        mRetryButton = (Button)findViewById(R.id.play_issue_retry_button);
    }
    
    public void show(PlayIssueType error_type) {
        Log.d(TAG,"into show " + error_type);
        // Calls made while the overlay is visible are ignored, so the first type and title stay in
        // place.
        if(!isVisible()){
            super.show();
            
            mRetryButton.setSelected(true);
            mFailedTye = error_type;
            
            switch(error_type){
            case PLAY_ERROR:
                // Only the title changes with the type. The subtitle keeps the text from the
                // layout.
                mTitle.setText(getResources().getText(R.string.play_issue_title_play_error));
                break;
            case LOAD_OVERTIME:
                mTitle.setText(getResources().getText(R.string.play_issue_title_overtime));
                break;
            }
        }
    }
    
    @Override
    public void detachView(){
        Log.d(TAG,"into detachView");
        super.detachView();
    }
}
