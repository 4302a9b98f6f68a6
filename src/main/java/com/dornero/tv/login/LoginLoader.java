/*
 * Sends three account requests (QR code fetch, phone and password login, and logout) through one
 * Loader and turns the replies into listener calls, analytics reports and error toasts. Each
 * public entry point records the request kind in mType before calling load. onLoaderFinished and
 * onLoaderError switch on that field to pick the matching handler. All three requests send the
 * same device id from getUUID, which is kept in MarketShareData. Logout replies and errors never
 * reach the listener; they are only logged, reported or toasted.
 */
package com.dornero.tv.login;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dornero.tv.MainActivity;
import com.dornero.tv.bean.LoginQrInfo;
import com.dornero.tv.bean.LoginUserInfo;
import com.dornero.tv.loader.ILoaderCallback;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.HttpUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginLoader implements ILoaderCallback {

	/**
	 * Receives QR content and login outcomes. It may be null, and then every listener call is
	 * skipped.
	 */
	private LoginLoaderListener mListener;

	private Loader mLoader;

	/**
	 * Kind of request most recently started, read when the Loader calls back to decide how to
	 * handle the reply.
	 */
	private LoginType mType;

	public LoginLoader(LoginLoaderListener listener) {
		mListener = listener;
		mLoader = new Loader(this);
	}

	public void loadQrCode() {
		mType = LoginType.QRCODE_URL;
		String url="https://api.homeshop.example/ess-service/api/v1/account/qrcode?uid="+getUUID();
		Log.d("devtag", "loadQrCode url="+url);
		mLoader.load(url);
	}

	/**
	 * Returns the id kept in MarketShareData. On first use it creates a random UUID and stores it,
	 * so later qrcode, login and logout requests send the same uid.
	 */
	public String getUUID() {
		String uuidStr = MarketShareData.getUUID();
		if (uuidStr == null) {
			uuidStr = UUID.randomUUID().toString();
			MarketShareData.putUUID(uuidStr);
		}
		return uuidStr;
	}

	/**
	 * Sends uid, phone and password as POST parameters; passwordPostCallback handles the reply.
	 */
	public void postUserInfo(String phoneInfo, String password) {
		mType = LoginType.PHONE_INFO;
		mLoader.setMethod(HttpUtils.METHOD_POST);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getUUID());
		params.put("phone", phoneInfo);
		params.put("password", password);
		mLoader.setParams(params);
		mLoader.load("https://api.homeshop.example/ess-service/api/v1/account/login");
	}
	
	
	public void logout(){
		mLoader.setCallback(this);
		mType = LoginType.LOGOUT;
		mLoader.setMethod(HttpUtils.METHOD_POST);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getUUID());
		mLoader.setParams(params);
		mLoader.load("https://api.homeshop.example/ess-service/api/v1/account/logout");
	}

	@Override
	public void onLoaderStart() {

	}

	@Override
	public void onLoaderSizeReturn(int size) {

	}

	@Override
	public void onLoaderFinished(byte[] buf) {
		switch (mType) {
		case QRCODE_URL:
			qrCodeInfoCallback(buf);
			break;
		case PHONE_INFO:
			passwordPostCallback(buf);
			break;
			case LOGOUT:
				logoutPostCallback(buf);
			default:
				break;
		}
	}

	private void logoutPostCallback(byte[] buf) {
		try {
			String retContent = new String(buf, "UTF-8");
			Log.d("devtag", "login logoutPostCallback="+retContent);
			MarketReport.reportCommon("applogout", MainActivity.getInstance());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	private void passwordPostCallback(byte[] buf) {
		try {
			String retContent = new String(buf, "UTF-8");
			Log.d("devtag", "login passwordPostCallback");
			LoginUserInfo info = JSON.parseObject(retContent,
					LoginUserInfo.class);
			// A reply without a data object counts as a failed login. With one, its token is
			// stored before success is signalled. The success report is sent only when a listener
			// is set, unlike the failure report.
			if (info.getData() != null) {
				MarketShareData.putUserToken(info.getData().getToken());
				if (mListener != null) {
					mListener.onLoadLoginSuccess();
					MarketReport.reportLoginData("result_login_success", MainActivity.getInstance());
				}
			} else {
				MarketReport.reportLoginData("result_login_failure", MainActivity.getInstance());
				if (mListener != null) {
					mListener.onLoadLoginFailure();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// An empty or unreadable reply is a failure too.
			MarketReport.reportLoginData("result_login_failure", MainActivity.getInstance());
			if (mListener != null) {
				mListener.onLoadLoginFailure();
			}
		}
	}

	/**
	 * Passes the data content of the QR reply to the listener. A bad reply is only printed, so the
	 * listener gets no call and no toast is shown.
	 */
	private void qrCodeInfoCallback(byte[] buf) {
		try {
			String retContent = new String(buf, "UTF-8");
			Log.d("devtag", "login Finished="+retContent);
			LoginQrInfo info = JSON.parseObject(retContent, LoginQrInfo.class);
			if (mListener != null) {
				mListener.onQrcodeURLCallback(info.getData().getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every failed request, including QR and logout, is reported as a login failure before the
	 * handler for its type runs.
	 */
	@Override
	public void onLoaderError(String errorMsg) {
		Log.d("devtag", "LoginLoader error="+errorMsg);
		MarketReport.reportLoginData("result_login_failure", MainActivity.getInstance());
		switch (mType) {
		case QRCODE_URL:
			qrCodeInfoError();
			break;
		case PHONE_INFO:
			passwordPostError();
			break;
			case LOGOUT:
				logoutPostError();
		default:
			break;
		}

	}

	@Override
	public void onDataReceive(byte[] buf, int length) {

	}

	public static enum LoginType {
		QRCODE_URL, PHONE_INFO,LOGOUT
	}

	/**
	 * The toast is posted to the main activity's UI handler, so it is created on that handler's
	 * thread whatever thread reports the error.
	 */
	public void qrCodeInfoError() {
		MainActivity.getInstance().getUIhandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.getInstance(), "二维码请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Of the three error handlers, only this one tells the listener, so a failed login request
	 * ends the same way as a rejected one.
	 */
	public void passwordPostError() {
		MainActivity.getInstance().getUIhandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.getInstance(), "登录请求失败", Toast.LENGTH_SHORT).show();
			}
		});
		if (mListener != null) {
			mListener.onLoadLoginFailure();
		}
	}

	public void logoutPostError() {
		MainActivity.getInstance().getUIhandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.getInstance(), "退出登录请求失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
