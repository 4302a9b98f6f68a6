package com.dornero.tv.widget;

import android.view.KeyEvent;

import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.Log;

/**
 * Notice page with no key actions of its own.
 */
public class NoCrtVodMerView extends BestvFragment {
    private static final String TAG = "NoCrtVodMerView";

    public NoCrtVodMerView(BestvActivity mainView) {
        super(mainView);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.no_crt_vod_mer_view);
    }

    @Override
    public boolean handleKeyEvent(int keyCode) {
        boolean result = false;
        
        // These keys are consumed here, and all other keys go to the base class.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            result = true;
            break;
        default:
            Log.d(TAG, "into handleKeyEvent keyCode " +keyCode);
            result = super.handleKeyEvent(keyCode);
            break;
        }
        
        return result;
    }
    
    /**
     * Builds and attaches the page, then hides it at once, so a later show() only has to make it
     * visible.
     */
    public void addToActivity() {
        onCreate();
        addViewToActivity();
        hide();
    }
}
