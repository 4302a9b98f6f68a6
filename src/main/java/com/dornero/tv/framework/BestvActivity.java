/*
 * Base activity that keeps the inflated root layout as a ViewGroup so pages can add their views to
 * it, and creates a Handler in onCreate for delayed UI work.
 */
package com.dornero.tv.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public class BestvActivity extends Activity {
    protected ViewGroup mMainView = null;
    protected Handler mUIHandler = null;

    public BestvActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate, so tasks posted to it run on the UI thread.
        mUIHandler = new Handler();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, and the cast requires the layout's root to be a ViewGroup.
        mMainView = (ViewGroup) View.inflate(this, layoutResID, null);
        setContentView(mMainView);
    }

    protected ViewGroup getMainView() {
        return mMainView;
    }

    public Handler getUIhandler() {
        return mUIHandler;
    }
}
