/*
 * Sends debug lines under the caller's tag and warnings under the fixed tag "ihome".
 */
package com.ixlerio.ihome.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class LogUtil {

	private static final String TAG = "ihome";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logWarn(String msg) {
		Log.w(TAG, msg);
	}
}
