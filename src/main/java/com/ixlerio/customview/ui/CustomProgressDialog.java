/*
 * Drives one non-cancelable dialog per activity, built on first use, and moves every UI step onto
 * the main thread through runOnUiThread. showDialog registers the key at once on the caller's
 * thread, then on the UI thread restarts one shared timeout runnable and shows the dialog if it is
 * not already up. Repeated shows reuse the same dialog and only replace the key, message and
 * timeout. Dismissal cancels the timeout too, and mShowCount guards the listener hand-off so that
 * an earlier dismissal never uses up a listener meant for a later show.
 */
package com.ixlerio.customview.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.customview.util.StaticContent;

/**
 * The app's modal progress dialog. showDialog puts the request key into StaticContent and shows a
 * spinner with the message until dismissProgressDialog is called or the timeout passes. How it
 * ended (0 by default, -1 on timeout, or the code given) goes to the OnDialogDismissListener,
 * which is used for that one dismissal.
 */
public class CustomProgressDialog {

	/**
	 * 20 000 ms, used by every showDialog overload that takes no timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	private final Activity mActivity;
	/**
	 * A main-looper handler, so the timeout and the posted listener report run on the UI thread
	 * whatever thread called in.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Dialog mDialog;
	private TextView mMessageView;
	private OnDialogDismissListener mOnDialogDismissListener;
	private String mKey;
	/** Counts the showDialog calls, so a dismissal only takes a listener set before the next show. */
	private int mShowCount;

	/**
	 * Only one instance is ever posted: each show removes it before posting again and each
	 * dismissal removes it, so only the newest deadline fires.
	 */
	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Drops the latest key from StaticContent before closing, so contains(mKey) turns
			// false when the request times out.
			if (mKey != null) {
				StaticContent.getInstance().remove(mKey);
			}
			dismissProgressDialog(-1);
		}
	};

	public CustomProgressDialog(Activity activity) {
		this.mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setOnDialogDismissListener(OnDialogDismissListener listener) {
		mOnDialogDismissListener = listener;
	}

	public void showDialog(String key) {
		showDialog(key, null, null, DEFAULT_TIMEOUT);
	}

	public void showDialog(String key, String message) {
		showDialog(key, message, null, DEFAULT_TIMEOUT);
	}

	public void showDialog(String key, int timeout) {
		showDialog(key, null, null, timeout);
	}

	/**
	 * @param key	the request key, added to StaticContent; the reply removes it and dismisses
	 * @param message	text beside the spinner, none when null
	 * @param timeout	ms after which the dialog closes with result -1
	 */
	public void showDialog(final String key, final String message, Object obj, final int timeout) {
		// The key is added right away on the calling thread, before the UI runnable runs, so
		// StaticContent.contains(key) is already true when this returns.
		if (key != null) {
			StaticContent.getInstance().add(key);
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built on the first show only; later shows reuse the same dialog
				// and message view.
				if (mDialog == null) {
					createDialog();
				}
				// Each show bumps the counter; a dismissal takes a snapshot of it to tell whether
				// another show ran before its posted report.
				mShowCount++;
				mKey = key;
				mMessageView.setText(message);
				mMessageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
				// Removing before posting restarts the countdown: with the default, a show at 0 s
				// and another at 15 s close the dialog at 35 s, not 20 s.
				mHandler.removeCallbacks(mTimeoutRunnable);
				mHandler.postDelayed(mTimeoutRunnable, timeout);
				// If it is already showing, this call only updated the key, message and timeout.
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
			}
		});
	}

	public void dismissProgressDialog() {
		dismissProgressDialog(0);
	}

	/**
	 * Closes the dialog if it is showing and reports result to the listener. The report is
	 * posted, so a listener set right after this call still gets it.
	 */
	public void dismissProgressDialog(final int result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The timeout is cancelled even when nothing is showing, so a stray dismiss still
				// stops a pending -1.
				mHandler.removeCallbacks(mTimeoutRunnable);
				// With no dialog up, nothing is reported and the listener stays set for a later
				// dismissal.
				if (mDialog == null || !mDialog.isShowing()) {
					return;
				}
				mDialog.dismiss();
				// The listener is taken and the field cleared now, so each listener hears at most
				// one dismissal.
				final OnDialogDismissListener listener = mOnDialogDismissListener;
				final int showCount = mShowCount;
				mOnDialogDismissListener = null;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						OnDialogDismissListener l = listener;
						// If no listener was set at dismissal, one set before this report runs is
						// used, but only if no showDialog ran in between; otherwise it is left for
						// that newer show.
						if (l == null && showCount == mShowCount) {
							l = mOnDialogDismissListener;
							mOnDialogDismissListener = null;
						}
						if (l != null) {
							l.onDismiss(CustomProgressDialog.this, result);
						}
					}
				});
			}
		});
	}

	/**
	 * The delay runs on the main handler and a show in the meantime does not cancel it; the
	 * dismissal then still goes through runOnUiThread.
	 */
	public void dismissProgressDialogDelay(final int result, int delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog(result);
			}
		}, delayMillis);
	}

	private void createDialog() {
		float density = mActivity.getResources().getDisplayMetrics().density;
		// 16 dp turned into pixels and rounded, e.g. density 2.0 gives 16 * 2 + 0.5 = 32.5, so 32
		// px.
		int padding = (int) (16 * density + 0.5f);

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(mActivity);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		mMessageView = new TextView(mActivity);
		mMessageView.setTextColor(Color.BLACK);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mMessageView.setPadding(padding, 0, 0, 0);
		layout.addView(mMessageView);

		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layout);
		// Neither back nor an outside tap closes it; only dismissProgressDialog does, called
		// directly or by the timeout.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
	}

	public interface OnDialogDismissListener {
		void onDismiss(CustomProgressDialog progressDialog, int result);
	}
}
