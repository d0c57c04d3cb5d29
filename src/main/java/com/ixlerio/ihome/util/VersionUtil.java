/*
 * Reads version data from the build constants and from the package manager. The two report methods
 * return CRLF-ended "name: value" lines that callers can append one after the other. Each call
 * queries the package manager again; nothing is cached.
 */
package com.ixlerio.ihome.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Versions of the app and of the system, also written into crash reports.
 */
public class VersionUtil {

	public static int getSystemSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for no extra package data; versionName and versionCode are filled
			// regardless.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		// versionName is null when the manifest sets none.
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * The device and its system version, one "name: value" line each.
	 */
	public static String getVersionInfo() {
		StringBuilder sb = new StringBuilder();
		// Every line ends in "\r\n", so the text ends with a line break and two reports join
		// without a separator.
		sb.append("MANUFACTURER: ").append(Build.MANUFACTURER).append("\r\n");
		sb.append("MODEL: ").append(Build.MODEL).append("\r\n");
		sb.append("RELEASE: ").append(Build.VERSION.RELEASE).append("\r\n");
		sb.append("SDK_INT: ").append(Build.VERSION.SDK_INT).append("\r\n");
		sb.append("DISPLAY: ").append(Build.DISPLAY).append("\r\n");
		return sb.toString();
	}

	/**
	 * The app's package and version, one "name: value" line each.
	 */
	public static String getSystemEdition(Context context) {
		PackageInfo info = getPackageInfo(context);
		StringBuilder sb = new StringBuilder();
		sb.append("PACKAGE: ").append(info.packageName).append("\r\n");
		sb.append("VERSION_NAME: ").append(info.versionName).append("\r\n");
		sb.append("VERSION_CODE: ").append(info.versionCode).append("\r\n");
		return sb.toString();
	}
}
