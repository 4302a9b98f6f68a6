/*
 * Holds shared constants for quality-of-service play logging and sends an app-usage broadcast.
 * setAppStartTime stores a start timestamp in a static field. sendAppEndLog later broadcasts an
 * intent with the package name, the given class name, the version name, that stored start time and
 * the current time. setAppStartTime must run first, or the begintime extra is null. Both
 * timestamps come from one shared formatter.
 */
package com.dornero.tv.video.qos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dornero.tv.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QosLogManager {
	public static final String TAG = "QosLog";
	public static final int TYPE_IOTV = 0;
	public static final int TYPE_LIANLIANKAN = 1;
	public static final int TYPE_ONLINEVIDEO = 2;
	public static final int TYPE_JINGXUAN = 3;

	public static final int TYPE_PLAY = 4;
	public static final int TYPE_BUFFERING = 8;
	public static final int TYPE_DOWNLOAD_DETAIL = 9;
	public static final int TYPE_PLAY_START = 5;

	/**
	 * The LOG_TYPE values are distinct powers of two, so they can be OR-ed into one mask.
	 */
	public static final int LOG_TYPE_PLAY = 4;
	public static final int LOG_TYPE_PLAYSTART = 2;
	public static final int LOG_TYPE_BUFFERING_DETAIL = 16;
	public static final int LOG_TYPE_DOWNLOAD_DETAIL = 8;
	public static final int LOG_TYPE_ALL = 30;// 4+8+2+16

    public static final int DEFAULT_MAX_DOWNLOAD_DETAIL = 30;
    public static final long DEFAULT_DOWNLOAD_SAMPLE_TIME = 300 *1000;

    private static String appStartTime;

    /**
     * Returns an empty string when the package lookup fails, so callers never get null from this
     * path.
     */
    public static String getVersionName(Context context){
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versionName;
    }

	public static String LogVerison="003";
	public static String APPCODE_LIVETV="com.lanvezo.ott.livetv";
	public static String APPCODE_JINGXUAN="com.lanvezo.jingxuan";
	public static String APPCODE_ONLINEVIDEO="com.lanvezo.ott.online.main";
	public static String APPCODE_DFGW="com.dornero.tv";
	public static SimpleDateFormat dateFormat_full = new SimpleDateFormat(
			"yyyyMMddHHmmss");

    /**
     * Produces a 14-digit timestamp from year down to second in the default time zone.
     */
    private static String getCurrentTime(){
        return dateFormat_full.format(new Date());
    }

    public static void setAppStartTime(){
        appStartTime = getCurrentTime();
    }

    /**
     * Any exception while building or sending the broadcast is caught and printed, so it never
     * reaches the caller.
     */
    public static void sendAppEndLog(Context ctx, String className){
        try{
            String ACTION_USE_APP_OPEN = "com.lanvezo.msg.appopen";
            Intent intent = new Intent(ACTION_USE_APP_OPEN);
            intent.putExtra("packageName",ctx.getPackageName());
            intent.putExtra("className",className);
            intent.putExtra("version",getVersionName(ctx));
            intent.putExtra("begintime",appStartTime);
            intent.putExtra("endtime",getCurrentTime());
            ctx.sendBroadcast(intent);
            Log.d(TAG, "send app active time..." );
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
