/*
 * Shows a VideoOrderFragment over the container layout, and reports resume and pause to Umeng when
 * MainActivity.sIsUpToUmeng is set.
 */
package com.dornero.tv;

import android.os.Bundle;

import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.util.Log;
import com.dornero.tv.video.order.VideoOrderFragment;
import com.umeng.analytics.MobclickAgent;

public class TipActivity extends BestvActivity {

    private VideoOrderFragment mTipWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TipActivity", "into onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);
        mTipWindow = new VideoOrderFragment(this);
        mTipWindow.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.sIsUpToUmeng) {
            // Umeng's own crash capture is switched off so uncaught exceptions reach the app's
            // installed default handler instead.
            MobclickAgent.setCatchUncaughtExceptions(false);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onPause() {
        Log.d("MobclickAgent", "onPause");
        super.onPause();
        if (MainActivity.sIsUpToUmeng) {
            MobclickAgent.onPause(this);
        }
    }
}
