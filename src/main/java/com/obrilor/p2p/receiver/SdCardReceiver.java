/*
 * Broadcast receiver that only logs the action of each intent it receives and changes no state.
 */
package com.obrilor.p2p.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilor.video.p2p.LogUtil;

public class SdCardReceiver extends BroadcastReceiver {
    
    private static final String TAG = "SdCardReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling with nothing logged.
        if(context == null || intent == null){
            return;
        }
        
        String ation = intent.getAction();
            LogUtil.i(TAG, "*******devuser**********ation=" + ation);
    }

}
