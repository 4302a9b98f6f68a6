/*
 * Fetches the person-center page over HTTP and shows it in a UserInfoView. load() picks GET
 * without a token or POST with login parameters, and the Loader then calls back into this object.
 * Each callback posts a WebView update to the UI thread: start shows a bundled loading page,
 * success renders the returned HTML, and an error shows a bundled error page.
 */
package com.dornero.tv.personcenter;

import android.text.TextUtils;

import com.dornero.tv.MainActivity;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;

import java.io.UnsupportedEncodingException;

public class UserInfoLoader implements ILoaderCallback {

    /**
     * One Loader serves every load() call, with this object as its callback target.
     */
    private Loader mLoader = new Loader(this);
    private UserInfoView mUserInfo;

    public UserInfoLoader(UserInfoView userinfo) {
        mUserInfo = userinfo;
    }

    public void load(String token) {
        // An empty or null token sends a plain GET; otherwise HttpUtils.getLoginPostMap turns the
        // token into POST parameters.
        if (TextUtils.isEmpty(token)) {
            mLoader.setMethod(HttpUtils.METHOD_GET);
            mLoader.load("http://www.tvshop.example/ott/ottMyInfo");
        } else {
            mLoader.setMethod(HttpUtils.METHOD_POST);
            mLoader.setParams(HttpUtils.getLoginPostMap(token));
            mLoader.load("http://www.tvshop.example/ott/ottMyInfo");
        }
    }

    @Override
    public void onLoaderStart() {
        Log.d("tvdev", "userinfo onLoaderStart");
        // WebView methods must run on the UI thread and these callbacks are not assumed to arrive
        // there, so each view update is posted to MainActivity's UI thread.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUserInfo.loadUrl("file:///android_asset/html/loading.html");

            }
        });

    }

    @Override
    public void onLoaderSizeReturn(int length) {
    }

    @Override
    public void onDataReceive(byte[] data, int length) {
    }

    @Override
    public void onLoaderFinished(byte[] data) {
        try {
            // The body is decoded as UTF-8; the base URL given below lets relative links and
            // resources in the returned HTML resolve against that page's address.
            final String retContent = new String(data, "UTF-8");
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
            mUserInfo.loadDataWithBaseURL("http://www.tvshop.example/ott/ottMyInfo", retContent, "text/html",
                    "UTF8", null);
                }
            });
            Log.d("tvdev", "login onLoaderFinished=" + retContent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderError(String errorContent) {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUserInfo.loadUrl("file:///android_asset/html/error.html");
            }
        });
    }

}
