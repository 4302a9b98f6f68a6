package com.obrilor.video.p2p;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/** Where the kernel writes its dumps and logs; created when missing. */
	public static String getCrashFileDirectory(Context context) {
		return mkdirs(new File(context.getFilesDir(), "mediaproxy/crash"));
	}

	/** The kernel's cache root for task data; created when missing. */
	public static String createProxyRootDirectory(Context context) {
		return mkdirs(new File(context.getCacheDir(), "mediaproxy"));
	}

	private static String mkdirs(File dir) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LogUtil.e("FileUtil", "cannot create " + dir);
		}
		return dir.getAbsolutePath();
	}
}
