/*
 * Keeps a loading overlay and one delayed task on the activity's UI handler. show() sets the title
 * and posts the task again. hide() and detachView() remove the task before closing the overlay, so
 * the listener is called only while the overlay is still up after the full delay.
 */
package com.dornero.tv.widget;

import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.Log;

/**
 * Loading overlay naming the item or channel being opened. Keys pass on to the activity. If it is
 * still up after LOAD_OVER_TIME, the listener hears loadingOverTime().
 */
public class VideoLoadingView extends BestvFragment {

    public interface VideoLoadingViewListener {
        public void loadingOverTime();
    }

    private static final String TAG = "VideoLoadingView";
    /**
     * 30 * 1000 = 30 000 ms, counted from the latest show() call.
     */
    private static final long LOAD_OVER_TIME = 30 * 1000;

    private VideoLoadingViewListener mListener;
    private TextView mTitle;

    public VideoLoadingView(BestvActivity mainView) {
        super(mainView);
    }

    public void setListener(VideoLoadingViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.video_loading_view);
        mTitle = (TextView) findViewById(R.id.video_loading_title);
    }

    /**
     * Shows the overlay with the title and restarts the overtime timer.
     */
    public void show(String title) {
        Log.d(TAG, "into show " + title);
        super.show();
        // A null title becomes "" so the formatted text does not contain the word null.
        mTitle.setText(String.format(getResources().getString(R.string.video_loading_title), title == null ? "" : title));
        // Removing the task before posting keeps only one pending: calling show() twice restarts
        // the 30 s wait instead of firing twice.
        getActivity().getUIhandler().removeCallbacks(mOverTimeTask);
        getActivity().getUIhandler().postDelayed(mOverTimeTask, LOAD_OVER_TIME);
    }

    @Override
    public void hide() {
        getActivity().getUIhandler().removeCallbacks(mOverTimeTask);
        super.hide();
    }

    @Override
    public void detachView() {
        getActivity().getUIhandler().removeCallbacks(mOverTimeTask);
        super.detachView();
    }

    private Runnable mOverTimeTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "into loading over time");
            // Does nothing when the overlay is not visible or no listener was set.
            if (isVisible() && mListener != null) {
                mListener.loadingOverTime();
            }
        }
    };
}
