/*
 * Writes any uncaught exception to a file, then hands it to the handler that was installed before.
 * getInstance returns one shared object. init must be called with a Context before a crash:
 * otherwise the file write fails and is caught, and only the log line remains.
 */
package com.milavia.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide crash handler: writes the uncaught exception with device data to
 * files/crash/crash-&lt;time&gt;.log, then hands it to the handler that was set before.
 */
public class HandlerCrash implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "HandlerCrash";
	private static HandlerCrash sInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized HandlerCrash getInstance() {
		if (sInstance == null) {
			sInstance = new HandlerCrash();
		}
		return sInstance;
	}

	private HandlerCrash() {
	}

	public void init(Context context) {
		mContext = context;
		// Skipping when this object is already installed makes init safe to repeat. Without the
		// check, a second call would store this object as its own predecessor, and
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// The name has one-second resolution, so two crashes in the same second get the same
			// file name, and FileWriter overwrites the first file.
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("version=" + FunDevice.Dev.getBestvVersionName(mContext));
			pw.println("model=" + android.os.Build.MODEL + ", sdk=" + android.os.Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "cannot write crash file: " + e);
		}
		// When there is no earlier handler, the method returns once the file is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
