/*
 * Shows an app upgrade prompt on a TV screen, lets the user pick upgrade, cancel or background
 * download with the D-pad, and drives a download that runs in a separate service reached over
 * AIDL. initData must run before onCreate so the version text and change notes can be filled in;
 * onCreate also starts and binds the download service. Choosing upgrade installs an already
 * downloaded APK directly when its stored version code is high enough and its MD5 and signing
 * certificates match; otherwise it clears the stored version and starts a fresh download. A
 * runnable polls the service once a second until progress reaches 100, then verifies and installs,
 * or hands control back through UpgradeListener. mFocusView records the selected control and
 * decides what Enter and Back do.
 */
package com.dornero.tv.upgrade;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.R;
import com.dornero.tv.bean.AppVersion;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.CommonUtils;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;
import com.dornero.tv.widget.UpgradeItemView;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UpgradeFragment extends BestvFragment {
	public static final String TAG = "UpgradeFragment";
	private String apkDownloadUrl;
	private String lastVersion;
	/**
	 * When true, the cancel button is hidden, Right cannot reach it, and Back on the upgrade
	 * button or download tip closes the app instead of skipping.
	 */
	private boolean forceUpgrade;
	/**
	 * Change notes split on "|", one UpgradeItemView per entry; stays null when the notes are
	 * empty.
	 */
	private String[] upgradeInfo;
	private UpgradeListener mListener;

	/**
	 * Set by initData; if onCreate runs while it is false, no text is shown and mHandler is never
	 * created.
	 */
	private boolean isDataInited = false;
	private TextView versionInfoView;
	private LinearLayout upgradeInfoView;
	private Button upgradeButton;
	private Button cancelButton;

	private Button backgroundButton;
	/**
	 * The control treated as selected; key handling compares it by identity with the buttons and
	 * the download tip, since selection state, not view focus, marks the choice.
	 */
	private View mFocusView;
	/**
	 * Expected hex digest from the version info, compared with the local file and also passed to
	 * the service when a download starts.
	 */
	private String md5;

	/**
	 * Callbacks that leave this screen: after cancel, background download or a failed check, and
	 * on a network error, with whether the upgrade was forced.
	 */
	public interface UpgradeListener {
		void onUpgradeCancelAndDoNext();

		void onUpdateNetworkError(boolean forceUpgrade);
	}

	public UpgradeFragment(BestvActivity context, UpgradeListener listener) {
		super(context);
		mListener = listener;
	}

	public void initData(AppVersion appVersion) {
		forceUpgrade = appVersion.getForce_update();
		lastVersion = appVersion.getLast();
		apkDownloadUrl = appVersion.getUrl();
		md5 = appVersion.getSign();
		mVerCode = appVersion.getVer_code();
		Log.d(TAG, "into initData " + appVersion.getUpgrade_info() + "mVerCode " + mVerCode + "forceUpgrade " + forceUpgrade);
		if (!TextUtils.isEmpty(appVersion.getUpgrade_info())) {
			// The bar is escaped because split takes a regex where | means alternation; "Fix A|Fix
			// B" gives ["Fix A", "Fix B"].
			upgradeInfo = appVersion.getUpgrade_info().split("\\|");
		}
		isDataInited = true;
		MarketShareData.putForceUpdate(forceUpgrade);
	}

	public void setListener(UpgradeListener listener) {
		mListener = listener;
	}

	@Override
	public void hide() {
		super.hide();
		// Removing pending handler work here stops the progress poll from rescheduling itself
		// after the screen goes away.
		clearMessageTask();
	}

	@Override
	public void detachView() {
		Log.d("hl", "in UpgradeFragment detachView");
		super.detachView();
		clearMessageTask();

	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// The service is started as well as bound, so it keeps running after unbindService until
		// told to stop; the binder arrives later in conn, so mUpgradeDownloadService is null until
		// then.
		connectService();

		setContentView(R.layout.upgrade_view);
		versionInfoView = (TextView) findViewById(R.id.version_info_view);
		upgradeInfoView = (LinearLayout) findViewById(R.id.upgrade_info_view);
		upgradeButton = (Button) findViewById(R.id.upgrade_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		backgroundButton = (Button) findViewById(R.id.run_background_button);
		downloadTipView = (TextView) findViewById(R.id.downing_tip);
		downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		downloadProgressTip = (TextView) findViewById(R.id.download_progress_tip);
		downloadProgressBarBg = (TextView) findViewById(R.id.download_progress_bg);

		// With cancel gone, the upgrade button's left margin is set from a dimension resource to
		// move it within the layout.
		if (forceUpgrade) {
			cancelButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) upgradeButton.getLayoutParams();
			layoutParams.leftMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.upgrade_button_center);
			upgradeButton.requestLayout();
		}

		upgradeButton.setSelected(true);// 默认
		mFocusView = upgradeButton;
		if (!isDataInited) {
			Log.e(TAG, "isDataInited is " + isDataInited);
		} else {
			String versionInfo = String.format(getResources().getString(R.string.version_info), lastVersion);
			versionInfoView.setText(versionInfo);
			if (upgradeInfo != null && upgradeInfo.length > 0) {
				for (String info : upgradeInfo) {
					Log.d("hl", info);
					UpgradeItemView upgradeItemView = new UpgradeItemView(getActivity());
					upgradeItemView.setText(info + ";");
					upgradeInfoView.addView(upgradeItemView);
				}
			}
			// Only created when data was set; displayDownload and onDownloadApkFinished post work
			// to it.
			mHandler = new Handler();
		}
	}

	@Override
	public boolean handleKeyEvent(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// 非强制升级 有取消
			if (mFocusView == cancelButton) {
				cancelButton.setSelected(false);
				upgradeButton.setSelected(true);
				mFocusView = upgradeButton;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Right only moves to cancel in optional mode because cancel is hidden when the
			// upgrade is forced.
			if (!forceUpgrade && mFocusView == upgradeButton) {
				upgradeButton.setSelected(false);
				cancelButton.setSelected(true);
				mFocusView = cancelButton;
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (mFocusView == cancelButton) {
				Log.d("hl", "cancel");
				MarketReport.reportUpgradeChoose(lastVersion, "upgrade_choose_cancel_button", MainActivity.getInstance());
				mListener.onUpgradeCancelAndDoNext();
			} else if (mFocusView == backgroundButton) {
				Log.d("hl", "background");
				try {
					mUpgradeDownloadService.setAutoUpgrade(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				MarketReport.setOrigin("origin_upgrade_background_button");
				MarketReport.reportUpgradeBackground(lastVersion, MainActivity.getInstance());
				mListener.onUpgradeCancelAndDoNext();
			} else if (mFocusView == upgradeButton) {
				Log.d("hl", "upgrade " + forceUpgrade);
				MarketReport.reportUpgradeChoose(lastVersion, "upgrade_choose_upgrade_button", MainActivity.getInstance());
				// Example: stored code 42 and offered code 42 pass the version check, then the
				// file's MD5 and certificates must also match before it is installed without
				// downloading.
				if (checkDownloadVersionLastest() && checkDownloadFileValid(md5)) {
					// 直接安装
					Log.d("hl", "下载的已经是最新版本");
					mListener.onUpgradeCancelAndDoNext();
					installNewApk();
				} else {
					Log.d(TAG, "download apk file wrong");
					//显示进度条 重新下载
					MarketShareData.putUpgradeApkVersionName("");
					MarketShareData.putUpgradeApkVersionCode(0);
					displayDownload();
					startDownloadApk();
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			MarketReport.reportUpgradeChoose(lastVersion, "upgrade_choose_back_key", MainActivity.getInstance());
			if (forceUpgrade) {
				if (mFocusView == upgradeButton) {
					// In forced mode, Back before a download starts exits the app, since skipping
					// is not offered.
					MainActivity.getInstance().closeApp();
				} else if (mFocusView == downloadTipView) {// 返回键退出
					MarketReport.setOrigin("origin_upgrade_back_key");
					MarketReport.reportUpgradeBackground(lastVersion, MainActivity.getInstance());
					MainActivity.getInstance().closeApp();
				} else {
					return super.handleKeyEvent(keyCode);
				}
			} else {
				if (mFocusView == upgradeButton || mFocusView == cancelButton) {
					mListener.onUpgradeCancelAndDoNext();
				} else if (mFocusView == backgroundButton) {
					MarketReport.setOrigin("origin_upgrade_back_key");
					MarketReport.reportUpgradeBackground(lastVersion, MainActivity.getInstance());
					// 放在后台去下载 请求服务端在后台下载 使用aidl
					try {
						mUpgradeDownloadService.setAutoUpgrade(true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					mListener.onUpgradeCancelAndDoNext();
				} else {
					return super.handleKeyEvent(keyCode);
				}
			}
			break;
		default:
			return super.handleKeyEvent(keyCode);
		}
		return true;
	}

	private TextView downloadProgressBarBg;
	private TextView downloadTipView;
	private ProgressBar downloadProgressBar;
	private TextView downloadProgressTip;
	private Handler mHandler;

	/**
	 * Swaps the buttons for progress views, moves selection to the tip (forced) or background
	 * button (optional), and starts polling one second later.
	 */
	private void displayDownload() {
		upgradeButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.VISIBLE);
		downloadProgressTip.setVisibility(View.VISIBLE);
		downloadProgressBarBg.setVisibility(View.VISIBLE);
		if (forceUpgrade) {
			downloadTipView.setVisibility(View.VISIBLE);
			mFocusView = downloadTipView;
		} else {
			backgroundButton.setVisibility(View.VISIBLE);
			mFocusView = backgroundButton;
		}

		mHandler.postDelayed(runnable, 1000);
	}

	private int mVerCode;
	private IUpgradeDownloadService mUpgradeDownloadService;

	/**
	 * Only version codes decide the result; the name is just logged. Example: downloaded 41,
	 * offered 42 gives false.
	 */
	private boolean checkDownloadVersionLastest() {
		String downloadApkVerName = MarketShareData.getUpgradeApkVersionName();
		Log.d("hl", "download VersionName " + downloadApkVerName + " last Versionname " + lastVersion);
		int downloadApkVerCode = MarketShareData.getUpgradeApkVersionCode();
		Log.d("hl", "download VersionCode " + downloadApkVerCode + " last VersionCode " + mVerCode);
		if (downloadApkVerCode >= mVerCode) {
			return true;
		} else {
			return false;
		}
	}

	private void connectService() {
		Intent it = new Intent();
		it.setAction("com.dornero.tv.upgrade.service");
		// Setting the package makes the action-based intent resolve within this app, as
		// bindService requires an explicit intent on newer Android versions.
		it.setPackage(getActivity().getPackageName());
		getActivity().startService(it);
		getActivity().bindService(it, conn, Service.BIND_AUTO_CREATE);
	}

	private void startDownloadApk() {
		Log.d("hl", "into startDownloadApk ");
		// Before onServiceConnected the binder is null and this call does nothing.
		if (mUpgradeDownloadService != null) {
			try {
				mUpgradeDownloadService.startDownload(apkDownloadUrl, lastVersion, md5, mVerCode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 校验md5
	 */
	private boolean checkDownloadFileValid(String md5) {
		// 判断文件是否存在
		// 再判断md5是否相等
		boolean result = false;
		// Any exception while hashing leaves the result false, as does a missing file.
		File downloadFile = new File(FileUtils.getApkFileStorePath(MainActivity.getInstance()));
		boolean isFileExist = false;
		if (downloadFile.isFile() && downloadFile.exists()) {
			isFileExist = true;
		}
		if (!isFileExist) {
			Log.d(TAG, "checkDownloadFileValid isFileExist=false  false");
		} else {
			String generateMd5 = null;
			byte[] buff = new byte[1024];
			MessageDigest messagedigest;
			try {

				messagedigest = MessageDigest.getInstance("MD5");
				FileInputStream is = new FileInputStream(downloadFile);
				int count;
				// The file is hashed in 1024-byte chunks so the whole APK is never held in memory.
				while ((count = is.read(buff, 0, 1024)) != -1) {
					messagedigest.update(buff, 0, count);
				}
				is.close();
				// Signum 1 keeps the digest positive; toString(16) drops leading zeros and yields
				// lowercase, so a digest starting with byte 0x0a prints 31 chars and the loop pads
				// it to 32 to match a lowercase expected string.
				BigInteger bigInt = new BigInteger(1, messagedigest.digest());
				generateMd5 = bigInt.toString(16);
				while (generateMd5.length() < 32) {
					generateMd5 = "0" + generateMd5;
				}
				Log.d(TAG, "generateMD5 " + generateMd5 + "md5 " + md5);
				// Both the digest and the signing certificates must match for the file to count as
				// valid.
				result = TextUtils.equals(generateMd5, md5) && hasInstalledAppSignature(downloadFile.getAbsolutePath());
				if (result) {
					Log.d(TAG, "checkDownloadFileValid result true");
				} else {
					Log.d(TAG, "checkDownloadFileValid result false");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Called by the runnable at 100 percent; combines the service's own MD5 check with the
	 * certificate check, then unbinds and stops the service before acting on the result.
	 */
	public void onDownloadApkFinished() {
		try {
			boolean result = mUpgradeDownloadService.checkMd5()
					&& hasInstalledAppSignature(FileUtils.getApkFileStorePath(MainActivity.getInstance()));
			getActivity().unbindService(conn);
			mUpgradeDownloadService.stop();
			if (MainActivity.getInstance() != null) {
				HashMap<String, String> dataMapUmeng = MainActivity.getInstance().reportToUmengCommon();
				dataMapUmeng.put("upgrade_version", CommonUtils.safeString(lastVersion));
				dataMapUmeng.put("result", CommonUtils.safeString("upgrade_down_success"));
			}
			if (result) {
				// Installation runs 500 ms later on mHandler; clearMessageTask before then cancels
				// it.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						installNewApk();
					}
				}, 500);
			} else {// 校验失败
				mListener.onUpgradeCancelAndDoNext();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unbinds, stops polling and reports the failure, passing the forced flag so the listener can
	 * react.
	 */
	public void onNetworkError() {
		getActivity().unbindService(conn);
		clearMessageTask();
		if (MainActivity.getInstance() != null) {
			HashMap<String, String> dataMapUmeng = MainActivity.getInstance().reportToUmengCommon();
			dataMapUmeng.put("upgrade_version", CommonUtils.safeString(lastVersion));
			dataMapUmeng.put("result", CommonUtils.safeString("upgrade_down_failure"));
		}
		mListener.onUpdateNetworkError(forceUpgrade);

	}

	public void clearMessageTask() {
		if (mHandler != null) {
			// A null token removes every pending callback and message on this handler, including
			// the poll and a delayed install.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Receives the AIDL proxy once binding completes; a download already in progress, for example
	 * at 37 percent, switches the screen straight to the progress view.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("hl", "into onServiceConnected");
			mUpgradeDownloadService = IUpgradeDownloadService.Stub.asInterface(service);
			try {
				if (mUpgradeDownloadService.getProgress() > 0 && mUpgradeDownloadService.getProgress() < 100) {
					displayDownload();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reads progress and the network flag, reposts itself every second while progress is below
	 * 100, then shows completion and verifies; a RemoteException ends polling without
	 * rescheduling.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			int crtProgress = 0;
			boolean isNetError = false;
			try {
				crtProgress = mUpgradeDownloadService.getProgress();
				isNetError = mUpgradeDownloadService.checkNetworkIsError();
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			Log.d("hl", "查询到，当前进度 " + crtProgress + isNetError);
			if (isNetError) {
				onNetworkError();
			} else {
				downloadProgressBar.setProgress(crtProgress);
				if (crtProgress < 100) {
					downloadProgressTip.setText(crtProgress + "%");
					mHandler.postDelayed(runnable, 1000);
				} else {
					downloadProgressTip.setText("下载完成");
					downloadTipView.setVisibility(View.GONE);
					onDownloadApkFinished();
				}
			}
		}
	};

	/**
	 * Three cases: the file exists but its certificates differ, so only a log line; it exists and
	 * matches, so the package installer is opened on the file URI and the app closes; or the file
	 * is missing and only a log line is written.
	 */
	private void installNewApk() {
		String downloadApkPath = FileUtils.getApkFileStorePath(MainActivity.getInstance());
		Log.d(TAG, "begin install " + downloadApkPath);
		File downloadFile = new File(downloadApkPath);
		if (downloadFile.isFile() && downloadFile.exists() && !hasInstalledAppSignature(downloadApkPath)) {
			Log.d(TAG, "into installNewApk signature mismatch " + downloadApkPath);
		} else if (downloadFile.isFile() && downloadFile.exists()) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(new File(downloadApkPath)), "application/vnd.android.package-archive");
			MainActivity.getInstance().startActivity(installIntent);
			MainActivity.getInstance().closeApp();
		} else {
			Log.d(TAG, "into installNewApk 升级文件不存在 " + downloadFile.isFile() + " " + downloadFile.exists());
		}

	}

	/**
	 * Compares signing certificates as sets, so order does not matter; returns false when the
	 * archive cannot be read, has no signatures, the installed info has none, or any exception
	 * occurs.
	 */
	private boolean hasInstalledAppSignature(String apkPath) {
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
