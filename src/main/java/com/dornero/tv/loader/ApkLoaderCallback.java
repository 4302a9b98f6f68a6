/*
 * Receives a downloaded upgrade APK in chunks, writes it to an app-private file and feeds each
 * chunk into an MD5 digest. On completion it checks the byte count and compares the hash with the
 * expected MD5. A short download is fetched again through the same Loader up to three times. A
 * hash match marks the file valid and reports success, and when auto upgrade is set it also
 * launches the package installer. Errors are reported, the stored file is deleted, the saved
 * version name and code are cleared and the listener is notified. setLoader must be called before
 * any retry can happen.
 */
package com.dornero.tv.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dornero.tv.MainActivity;
import com.dornero.tv.MarketApplication;
import com.dornero.tv.report.MarketReport;
import com.dornero.tv.upgrade.UpgradeDownloadService;
import com.dornero.tv.util.FileUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkLoaderCallback implements ILoaderCallback {
    private static final String TAG = "ApkLoaderCallback";

    ApkUpdateListener mListener;

    public interface ApkUpdateListener {
        public void onUpdateNetWorkError();
    }

    /**
     * Bytes received in the current attempt, reset on start and on error.
     */
    private int crtDataSize = 0;
    /**
     * Length reported by the loader. A value of 0 disables both the size check and the progress
     * figure.
     */
    private int totalDataSize = 0;

    private MessageDigest digest;
    private FileOutputStream fout;

    private String mUrl;
    private String mMd5;
    /**
     * Retries left for a short download; a value of 3 allows four attempts in total.
     */
    private int mRetryTimes;
    private boolean isMd5Valid;
    private Loader mLoader;
    private String mVersion;
    private int mVerCode;
    private boolean mIsAutoUpgrade;

    public ApkLoaderCallback(String url, String version, int verCode, String md5, ApkUpdateListener listener) {
        mUrl = url;
        mMd5 = md5;
        mRetryTimes = 3;
        isMd5Valid = false;
        mVersion = version;
        mVerCode = verCode;
        mIsAutoUpgrade = false;
        mListener = listener;
    }

    public void setAutoUpgrade(boolean bVal) {
        Log.d(TAG, "into setAutoUpgrade " + bVal);
        mIsAutoUpgrade = bVal;
    }

    public void setLoader(Loader loader) {
        mLoader = loader;
    }

    @Override
    public void onLoaderStart() {
        crtDataSize = 0;
        try {
            MarketShareData.putUpgradeApkVersionName(mVersion);
            MarketShareData.putUpgradeApkVersionCode(mVerCode);
            // A fresh digest for each start, so the hash covers only the bytes of that attempt.
            digest = MessageDigest.getInstance("MD5");
            // Opening "new.apk" replaces any earlier content. A failure here, or a missing MD5
            // algorithm, goes straight to onLoaderError.
            fout = MarketApplication.getInstance().openFileOutput(
                    "new.apk", Context.MODE_WORLD_READABLE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onLoaderError(e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            onLoaderError(e.toString());
        }
    }

    @Override
    public void onLoaderFinished(byte[] data) {
        Log.d(TAG, "into onLoaderFinished");
        String md5 = "";
        try {
            if (fout == null) {
                Log.e(TAG, "into onLoaderFinished fout==null");
                return;
            }
            fout.close();
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // the loop pads the result to 32 hex digits; a digest whose first byte is 0x0a yields
            // 31 digits and becomes "0a...".
            BigInteger bi = new BigInteger(1, digest.digest());
            md5 = bi.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            digest = null;
        } catch (IOException e) {
            e.printStackTrace();
            onLoaderError(e.toString());
            return;
        }
        // Only a short count triggers a retry. Bytes beyond totalDataSize go on to the hash check.
        if (crtDataSize < totalDataSize) {
            Log.e(TAG, "into onLoaderFinished size is wrong");
            if (mRetryTimes > 0) {
                mRetryTimes--;
                // Uses up one retry and requests the same URL again through the same loader.
                mLoader.load(mUrl);
                return;
            } else {
                onLoaderError("\u4e0b\u8f7d\u6570\u636e\u5927\u5c0f\u4e0d\u4e00\u81f4\uff0c\u91cd\u65b0\u4e0b\u8f7d\u5931\u8d25");
                return;
            }
        }
        Log.d(TAG, "\u6b63\u786eMD5 " +mMd5 + "\u4e0b\u8f7dMd5 "+md5 +" "+mIsAutoUpgrade);
        // The comparison ignores case, and mMd5 must not be null here.
        if (TextUtils.equals(mMd5.toLowerCase(), md5.toLowerCase())) {
            isMd5Valid = true;
            Log.d(TAG, "into onLoaderFinished putUpgradeApkVersionName and code");
            MarketReport.reportUpgradeDown(mVersion, "upgrade_down_success",
                    UpgradeDownloadService.getInstance());
            if (mIsAutoUpgrade) {
                Log.d("hl ", "mIsAutoUpgrade is true");
                // When the service instance exists, installNewApk ends the process, so stopSelf is
                // reached only if installNewApk returns.
                installNewApk();
                UpgradeDownloadService.getInstance().stopSelf();
            }
        } else {
            onLoaderError("MD5\u9a8c\u8bc1\u5931\u8d25");
        }
    }

    private void installNewApk() {
        String newApk = FileUtils.getApkFileStorePath(UpgradeDownloadService.getInstance());
        Log.d(TAG, "into installNewApk " + newApk);
        if (UpgradeDownloadService.getInstance() != null) {
            // Uses the platform's APK MIME type. FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity is started from a service context.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(newApk)),
                    "application/vnd.android.package-archive");
            UpgradeDownloadService.getInstance().startActivity(intent);
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().closeApp();
            }
            // Ends the process right after the installer is handed the file.
            System.exit(0);
        }

    }

    @Override
    public void onLoaderError(String errInfo) {
        Log.d(TAG, "into onLoaderError");
        crtDataSize = 0;

        MarketReport.reportUpgradeDown(mVersion, "upgrade_down_failure",
                UpgradeDownloadService.getInstance());

        try {
            if (fout != null) {
                fout.close();
            }
            digest = null;
            // The file is deleted and the saved version cleared only when a regular file exists at
            // the store path.
            File file = new File(FileUtils.getApkFileStorePath(UpgradeDownloadService.getInstance()));
            if (file.isFile() && file.exists()) {
                file.delete();
                MarketShareData.putUpgradeApkVersionName("");
                MarketShareData.putUpgradeApkVersionCode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mListener is called without a null check, so it must be set in the constructor.
        mListener.onUpdateNetWorkError();
        Log.e(TAG, "ApkLoader onLoaderError=" + errInfo);
    }

    @Override
    public void onDataReceive(byte[] data, int size) {
        // Every chunk is counted, including one whose write then fails.
        crtDataSize += size;
        if (fout != null) {
            try {
                fout.write(data, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                // The digest covers only what reached the file, so the MD5 check refuses it.
                return;
            }
        }
        if (digest != null) {
            digest.update(data, 0, size);
        }
    }

    @Override
    public void onLoaderSizeReturn(int size) {
        Log.d(TAG, " " + size);
        totalDataSize = size;
    }

    public int getCrtProgress() {
        if (totalDataSize == 0) {
            return 0;
        } else {
            Log.d(TAG, crtDataSize + " " + totalDataSize);
            // 100L makes the multiplication long so it cannot overflow int. For example, 5,000,000
            // of 20,000,000 bytes gives 25.
            return (int) (100L * crtDataSize / totalDataSize);
        }
    }

    /**
     * True only after a hash match in onLoaderFinished, and never reset after that.
     */
    public boolean checkMd5() {
        return isMd5Valid;
    }
}
