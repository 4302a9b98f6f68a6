/*
 * Forwards D-pad, enter and back keys to a listener and tells the listener to hide after 15
 * seconds without a key press. show and every non-back key restart one delayed task on the
 * activity's UI handler, while back cancels it, so after back the hide callback fires only if a
 * later key or show arms it again. The activity's UI handler must already exist, which holds once
 * BestvActivity.onCreate has run.
 */
package com.dornero.tv.framework;

import android.view.KeyEvent;

public class AutoCloseFragment extends BestvFragment {
    private AutoCloseListener mListener = null;
    /**
     * 15 * 1000 milliseconds, so postDelayed fires 15 seconds after the last arming.
     */
    private static final long HIDE_TIME = 15 * 1000;

    public void setListener(AutoCloseListener listener) {
        this.mListener = listener;
    }

    public interface AutoCloseListener {
        public void onAutoKeyUp();

        public void onAutoKeyDown();

        public void onAutoKeyLeft();

        public void onAutoKeyRight();

        public void onAutoKeyEnter();

        public void onAutoKeyBack();

        public void onAutoHide();
    }

    public AutoCloseFragment(BestvActivity context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Arms the hide timer each time the page is shown.
        autoQuit();
    }

    @Override
    public boolean handleKeyEvent(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回的时候，把时间取消
            getActivity().getUIhandler().removeCallbacks(mHideTask);
            if (mListener != null) {
                mListener.onAutoKeyBack();
            }
        } else {
            // Any non-back key resets the 15-second countdown, including keys that match no case
            // below.
            autoQuit();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mListener != null) {
                        mListener.onAutoKeyUp();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (mListener != null) {
                        mListener.onAutoKeyDown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mListener != null) {
                        mListener.onAutoKeyLeft();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mListener != null) {
                        mListener.onAutoKeyRight();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (mListener != null) {
                        mListener.onAutoKeyEnter();
                    }
                    break;
            }
        }
        // Returns true for every key, so the view's key listener consumes all key-down events,
        // even ones no case handles.
        return true;
    }

    public void autoQuit() {
        // Removing before posting keeps at most one pending hide task, so repeated presses push
        // the deadline back instead of queueing several hides.
        getActivity().getUIhandler().removeCallbacks(mHideTask);
        getActivity().getUIhandler().postDelayed(mHideTask, HIDE_TIME);
    }

    /**
     * Runs on the UI handler's thread and only notifies the listener; it does not call hide
     * itself.
     */
    Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onAutoHide();
            }
        }
    };
}
