// Stand-in for the OTT sign-in SDK (com.lanvezo.ott.auth.thirdparty), which cannot be had. It signs
// the terminal in: the user id comes from the device's id, the token is new for each sign-in, and
// both log-server addresses point at the QoS log host (qos.example, which stubs/hosts maps to the
// stub server). Without a network the sign-in fails. Results arrive on the main thread.
package com.lanvezo.ott.auth.thirdparty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class AuthenManager {
    static final String LOG_SERVER = "http://qos.example";
    static final String USER_GROUP = "OTT_STB";

    private static AuthenManager sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface IAuthenCallBack {
        void onAuthenSuccess(AuthenResult result);

        void onAuthenFailed(int retCode, String errorMessage);

        void onAuthenProgress(int step);
    }

    public static synchronized AuthenManager getIntance(Context context) {
        if (sInstance == null) {
            sInstance = new AuthenManager(context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    private AuthenManager(Context context) {
        mContext = context;
    }

    public void startAuth(final IAuthenCallBack callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onAuthenProgress(1);
                if (mContext == null) {
                    callBack.onAuthenFailed(-2, "no context");
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    callBack.onAuthenFailed(-1, "network unavailable");
                    return;
                }
                String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                String userId = "OTT" + (device == null ? UUID.nameUUIDFromBytes(mContext.getPackageName().getBytes())
                        .toString().replace("-", "").substring(0, 16) : device);
                String token = UUID.randomUUID().toString().replace("-", "");
                callBack.onAuthenSuccess(new AuthenResult(userId, USER_GROUP, token, LOG_SERVER, LOG_SERVER));
            }
        });
    }
}
