/*
 * Application subclass whose onCreate logs a marker line and initializes the HandlerCrash
 * singleton with the application context.
 */
package com.obrilor.p2p;

import android.app.Application;

import com.milavia.crash.HandlerCrash;
import com.obrilor.video.p2p.LogUtil;

public class ProxyApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("###########ProxyApplication############");
        
        HandlerCrash.getInstance().init(getApplicationContext());
    }
}
