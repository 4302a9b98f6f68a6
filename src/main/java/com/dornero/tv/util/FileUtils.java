/*
 * Static helpers for files, storage and memory: making folders, writing bytes or UTF-8 text to a
 * path, reading a whole stream as text, giving the paths of the downloaded APK and the cached
 * channel list inside the app's private files folder, and reporting external storage size, free
 * space and available RAM. The write and read helpers log IOExceptions and return false or null
 * instead of throwing, closing their streams through closeQuietly.
 */
package com.dornero.tv.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /** The app's folder on external storage (crash logs and other files). */
    public static final String BESTV_FILE_PATH_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/dornero_tv";

    private static final String APK_FILE_NAME = "new.apk";
    private static final String CHANNEL_LIST_CACHE_FILE_NAME = "channel_list.json";

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True if the folder exists or mkdirs creates it with any missing parents; false when path
        // names an ordinary file.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean writeFile2SdcardFile(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            // Replaces any existing content; if the parent folder is missing the open fails, and
            // the method logs and returns false.
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFile2SdcardFile " + path + " " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The file the upgrade download is written to: openFileOutput("new.apk") in the app's files
     * folder.
     */
    public static String getApkFileStorePath(Context context) {
        return new File(context.getFilesDir(), APK_FILE_NAME).getAbsolutePath();
    }

    public static String getChannelListCacheFilePath(Context context) {
        return new File(context.getFilesDir(), CHANNEL_LIST_CACHE_FILE_NAME).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * Writes content as UTF-8 to path, replacing the file.
     */
    public static boolean writeString2File(String content, String path) {
        try {
            // The catch handles only UnsupportedEncodingException from getBytes, as write errors
            // are caught inside writeFile2SdcardFile; content must not be null.
            return writeFile2SdcardFile(path, content.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "writeString2File " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. Returns null when reading fails.
     */
    public static String readByInputStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        try {
            // Copies in 1 KB chunks until read returns -1; a 2500-byte body takes reads of 1024,
            // 1024 and 452 bytes.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once after all bytes are collected keeps multi-byte UTF-8 characters that
            // straddle chunk boundaries intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readByInputStream " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean deleteFile(String path) {
        // False if nothing is there or it cannot be removed; a folder is removed only when empty.
        return new File(path).delete();
    }

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Total bytes of external storage. */
    public static long getSdcardSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Long arithmetic avoids int overflow: 4,000,000 blocks of 4096 bytes gives
        // 16,384,000,000.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Free bytes of external storage. */
    public static long getSdcardLeftSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Available RAM in bytes. */
    public static long getSystemAvaialbeMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, "close " + e.getMessage());
            }
        }
    }
}
