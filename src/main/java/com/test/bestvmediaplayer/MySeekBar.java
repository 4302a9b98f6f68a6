/*
 * Extends the platform seek bar so that a caller can observe its key presses. Each key-down and
 * key-up is first handed to an optional listener and then to the normal seek bar handling. The
 * method always returns the superclass result, whatever the listener returns. Every progress value
 * set through setProgress is also recorded in a field.
 */
package com.test.bestvmediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    private static final String TAG = "MySeekBar";
    public static final boolean DEBUG = true;
    /**
     * Holds the last value passed to setProgress. It is not clamped, so it can differ from what
     * the bar actually shows when the value is outside 0..max.
     */
    int currProgress = 0;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The value is recorded before the superclass stores its own copy.
        currProgress = progress;
        super.setProgress(progress);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The listener runs before the default handling, so it sees the progress as it was before
        // this key changed it. Its boolean result is discarded.
        if (mOnKeyListener != null) {
            mOnKeyListener.onKeyDown(keyCode, event);
            ret = super.onKeyDown(keyCode, event);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // On key-up the listener also runs first. For arrow keys, the default key-down handling
        // has already moved the progress by this point.
        if (mOnKeyListener != null) {
            mOnKeyListener.onKeyUp(keyCode, event);
            ret = super.onKeyUp(keyCode, event);
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private OnKeyListener mOnKeyListener;

    /**
     * This is a separate type from View.OnKeyListener. Its return values are ignored by the
     * callers in this class.
     */
    public interface OnKeyListener {
        boolean onKeyDown(int keyCode, KeyEvent event);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }

    /**
     * This overloads View.setOnKeyListener by parameter type. Only a MySeekBar.OnKeyListener is
     * routed through the key overrides above.
     */
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }
}
