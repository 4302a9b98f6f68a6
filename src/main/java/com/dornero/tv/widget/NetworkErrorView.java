package com.dornero.tv.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.Log;

/**
 * Full-screen network error page. The type constants are passed to show() and handed back to the
 * listener on retry.
 */
public class NetworkErrorView extends BestvFragment {
    public static final int GET_STARTUP_INFO_FAILED  = 0;
    public static final int UPDATE_VERSION_FAILED    = 1;
    public static final int GET_CHANNEL_LIST_FAILED  = 2;

    private static final String TAG = "NetworkErrorView";
    private TextView mTitle;
    private TextView mSubTitle;
    private Button mExitButton;
    private Button mRetryButton;
    private View mFocusView;
    private int failed_tye = -1;

    private NetworkErrorViewListener mListener;

    public interface NetworkErrorViewListener {
        public void onNetErrorRetryButtonClick(int erro_type);
    }

    public NetworkErrorView(BestvActivity mainView) {
        super(mainView);
    }

    public void setListener(NetworkErrorViewListener listener) {
        mListener = listener;
    }
    
    @Override
    public boolean handleKeyEvent(int keyCode) {
        boolean result = true;
        switch (keyCode) {
        // Back both detaches the page and closes the app.
        case KeyEvent.KEYCODE_BACK:
            detachView();
            MainActivity.getInstance().closeApp();
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Left moves to retry only when it is visible. After an update failure, exit stays
            // selected.
            if (mRetryButton.getVisibility() == View.VISIBLE) {
                mExitButton.setSelected(false);
                mRetryButton.setSelected(true);
                mFocusView = mRetryButton;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Right always moves to exit, even when retry is hidden.
            mRetryButton.setSelected(false);
            mExitButton.setSelected(true);
            mFocusView = mExitButton;
            break;
        // Up and down are consumed with no effect.
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            break;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            if (mFocusView == mExitButton) {
                MainActivity.getInstance().closeApp();
            } else if (mFocusView == mRetryButton) {
                // There is no null check, so setListener must be called before retry can be
                // pressed.
                mListener.onNetErrorRetryButtonClick(failed_tye);
            }
            break;
        default:
            result = super.handleKeyEvent(keyCode);
            break;
        }
        return result;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.network_error_view);
        mTitle = (TextView)findViewById(R.id.network_error_title);
        mSubTitle = (TextView)findViewById(R.id.network_error_subtitle);
        mRetryButton = (Button)findViewById(R.id.network_error_retry_button);
        mExitButton = (Button)findViewById(R.id.network_error_exit_button);
    }
    
    /**
     * Needs onCreate to have run first. An unknown type keeps the previous texts and retry
     * visibility but still stores the type.
     */
    public void show(int error_type) {
        Log.d(TAG,"into show " + error_type);
        super.show();
        failed_tye = error_type;
        
        switch(error_type){
        case GET_STARTUP_INFO_FAILED:
        case GET_CHANNEL_LIST_FAILED:
            mTitle.setText(R.string.network_error_title_content_failed);
            mSubTitle.setText(R.string.network_error_subtitle_content_failed);
            mRetryButton.setVisibility(View.VISIBLE);
            break;
        case UPDATE_VERSION_FAILED:
            mTitle.setText(R.string.network_error_title_update_failed);
            mSubTitle.setText(R.string.network_error_subtitle_update_failed);
            mRetryButton.setVisibility(View.GONE);
            break;
        }

        // Exit is always preselected, whatever the error type.
        mRetryButton.setSelected(false);
        mExitButton.setSelected(true);
        mFocusView = mExitButton;
    }

}
