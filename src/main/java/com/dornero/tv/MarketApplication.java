/*
 * Sets up process-wide services when the app starts: optional Xiaomi statistics, a default
 * uncaught-exception handler, and silenced logging in the P2P and media player libraries. The
 * instance stored in onCreate is what getInstance returns, and the crash handler uses it as its
 * Context. When any thread dies from an uncaught exception, MarketCrashHandler logs it and reports
 * it to Umeng if enabled. It then writes the full trace to a timestamped file, sends a shortened
 * alphanumeric form to MarketReport, shows a toast and kills the process five seconds later.
 */
package com.dornero.tv;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvezo.ott.mediaplayer.utils;
import com.obrilor.video.p2p.FSP2P;
import com.obrilor.video.p2p.LogUtil;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.Log;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MarketApplication extends Application {

	private static MarketApplication sInstance;
	/** 小米统计发布版APPID */
	private static final String MY_APPID = "YOUR_APP_ID";
	/** 小米统计发布版APPKEY */
	private static final String MY_APP_KEY = "YOUR_APP_KEY";
	/** 小米统计应用标识 */
	private static final String CHANNEL = "xiaomi_tv_store";

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so getInstance works from here on; it returns null until the framework has
		// called onCreate.
		sInstance = this;
		if (MainActivity.sIsUpToXiaoMi) {
			// 注册小米统计应用标识
			MiStatInterface.initialize(this, MY_APPID, MY_APP_KEY, CHANNEL);
			// 上传策略
			MiStatInterface.setUploadPolicy(0, 0L);
			// 打开调试日志
			MiStatInterface.enableLog();
		}

		// Installed as the default for all threads; the previous default handler is not kept or
		// called afterwards.
		mCrashHandler = new MarketCrashHandler();
		Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);

		// 关闭日志输出
		FSP2P.mJniLogLevel = 0;
		LogUtil.DEBUG = false;
		utils.mbLOGD = false;
		utils.mbLOGI = false;
		utils.mbLOGE = false;
		utils.mbLOGW = false;
		// Set last in onCreate; the crash handler and activities check this flag before any Umeng
		// call.
		MainActivity.sIsUpToUmeng = true;
	}

	public static MarketApplication getInstance() {
		return sInstance;
	}

	private static final String TAG = MarketApplication.class.getSimpleName();
    /**
     * Each crash gets its own file in this directory, named by System.currentTimeMillis() at the
     * time of the crash.
     */
    private static final String CRASH_FILE_PATH = FileUtils.BESTV_FILE_PATH_ROOT + "/crash/"; //错误日志存放的目录
    private MarketCrashHandler mCrashHandler;

    public class MarketCrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e(TAG, "!!!!!!!!!!!!!!!!!UncaughtException:\n" + ex.getMessage() + "\n========" + ex.getStackTrace()
                    + "\n========" + ex.toString() + "\n========" + ex.getCause());

            if (ex != null)
                ex.printStackTrace();

            if (MainActivity.sIsUpToUmeng) {
                MobclickAgent.reportError(MainActivity.getInstance(), ex);
            }

            String reportInfo = fetchCrashInfo(ex);

            //保存崩溃日志
            FileUtils.createDirectory(CRASH_FILE_PATH);
            FileUtils.writeFile2SdcardFile(CRASH_FILE_PATH + System.currentTimeMillis(), reportInfo.getBytes());
            //上报崩溃日志
            if (TextUtils.isEmpty(reportInfo)) {
                reportInfo = "";
            }
            // The cap of 200 characters is applied before filtering, so the final report can only
            // be shorter.
            if (reportInfo.length() > 200) {
                reportInfo = reportInfo.substring(0, 200);
            }
            // 去掉非字母数字的字符
            for (int i = 0; i < reportInfo.length(); i++) {
                if (!Character.isLetterOrDigit(reportInfo.charAt(i))) {
                    reportInfo = reportInfo.replace(reportInfo.substring(i, i + 1), "");
                    i--;
                }
            }
            reportInfo = reportInfo.replace(" ", "").replace("\n", "").replace("\t", "");
            MarketReport.reportCrash(reportInfo, MarketApplication.getInstance());
            //show tips message
            new Thread() {
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so this helper thread prepares
                    // one and keeps looping until the process is killed.
                    Looper.prepare();
                    Toast.makeText(MarketApplication.getInstance(), R.string.tip_appcrash_alert, Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();

            //结束app
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The delay gives the toast time to show before the process ends.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (MainActivity.sIsUpToUmeng) {
                        // Flush buffered events
                        MobclickAgent.onKillProcess(MarketApplication.this);
                    }
                    // 结束进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }.start();
        }

        /**
         * Captures the full printStackTrace output as a string in the default charset; returns
         * null if writing the trace throws.
         */
        private String fetchCrashInfo(Throwable ex) {
            ByteArrayOutputStream baos = null;
            PrintStream ps = null;
            String crashInfo = null;
            try {
                baos = new ByteArrayOutputStream();
                ps = new PrintStream(baos);
                ex.printStackTrace(ps);
                crashInfo = new String(baos.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ps != null)
                        ps.close();
                    if (baos != null)
                        baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return crashInfo;
        }
    }
}
