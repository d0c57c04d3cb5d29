/*
 * One helper builds and shows the toast inside a Runnable, so the same code runs either at once on
 * the caller's thread or posted to a new main-looper Handler. With an icon, the default toast view
 * is replaced by a plain TextView that carries the text and has the icon as its left drawable;
 * without one, the platform's look stays.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a Toast with the given text, and an icon left of it when one is given.
 */
public class CustomToast {

	/**
	 * @param duration	Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 * @param fromThread	true when called off the main thread; the toast is then posted to it
	 */
	public static void showToast(Context context, String text, int duration, boolean fromThread) {
		showToast(context, 0, text, duration, fromThread);
	}

	/**
	 * @param icon	drawable id shown left of the text, 0 for none
	 */
	public static void showToast(final Context context, final int icon, final String text, final int duration,
			boolean fromThread) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, duration);
				if (icon != 0) {
					TextView textView = new TextView(context);
					textView.setText(text);
					textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
					toast.setView(textView);
				}
				toast.show();
			}
		};
		// Toast creation needs a thread with a Looper, which is why calls from a worker are
		// posted.
		if (fromThread) {
			new Handler(Looper.getMainLooper()).post(show);
		} else {
			show.run();
		}
	}
}
