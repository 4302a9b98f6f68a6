/*
 * Polls the login check service until it returns user data or stop is called. startCheck makes or
 * reuses a stored device UUID and loads the check URL through a Loader that gathers the whole
 * body. Each finished body is parsed as LoginUserInfo; when data is present, the token is stored,
 * the listener is told and success is reported. Without data the same URL is loaded again after
 * 200 ms, while an HTTP error only reports failure and starts no new request.
 */
package com.dornero.tv.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.LoginUserInfo;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * desc   :检测登陆信息
 */
public class LoginCheckLoader implements ILoaderCallback {

    private Loader mLoader = null;
    private boolean mNeedContinue = true;
    private LoginLoaderListener mListener = null;

    public LoginCheckLoader(LoginLoaderListener listener) {
        mLoader = new Loader(this);
        mNeedContinue = true;
        mListener = listener;
    }

    public void startCheck() {
        // The UUID is created once and stored, so the retry in onLoaderFinished asks with the same
        // uid.
        String uuid = MarketShareData.getUUID();
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            MarketShareData.putUUID(uuid);
        }

        String url = "https://api.shoptv.example/ess-service/api/v1/account/checkLogin?uid=" + uuid;
        mLoader.load(url);
    }


    @Override
    public void onLoaderStart() {

    }

    @Override
    public void onLoaderSizeReturn(int size) {

    }

    @Override
    public void onLoaderFinished(byte[] content) {
        LoginUserInfo userInfo = null;
        // A body that is not valid JSON leaves userInfo null, which counts as not logged in and
        // leads to another attempt below.
        try {
            String infoStr = new String(content, "UTF-8");
            Log.d("yanbo", "login Finished=" + infoStr);
            userInfo = JSON.parseObject(infoStr, LoginUserInfo.class);
            if (userInfo != null && userInfo.getData() != null) {
                MarketShareData.putUserToken(userInfo.getData().getToken());
                if (mListener != null) {
                    mListener.onLoadLoginSuccess();
                    MarketReport.reportLoginData("result_login_success", MainActivity.getInstance());

                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // The pause blocks whichever thread delivers onLoaderFinished; mNeedContinue is read
            // only here, so stop lets a request already running finish and still report success.
            Thread.sleep(200);
            if (mNeedContinue && (userInfo == null || userInfo.getData() == null)) {
                mLoader.resetData();
                mLoader.load("https://api.shoptv.example/ess-service/api/v1/account/checkLogin?uid="
                        + MarketShareData.getUUID());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void onLoaderError(String errInfo) {
    	MarketReport.reportLoginData("result_login_failure", MainActivity.getInstance());

    }

    @Override
    public void onDataReceive(byte[] data, int length) {

    }

    /**
     * Prevents further retries; the current request is not cancelled.
     */
    public void stop () {
        mNeedContinue  = false;
    }
}
