/*
 * The static fields stay 0 until getScreenSize runs; each call overwrites both with the current
 * display metrics, so they match the orientation at that moment.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the screen size in pixels, read by getScreenSize.
 */
public class ScreenSize {

	public static int screenWidth;
	public static int screenHeight;

	public static void getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
