/*
 * Wraps a CustomDialog that holds a RepeatWeekDayView so the user can pick the weekdays on which
 * something repeats. The caller seeds the view and registers a listener through
 * setOnWeekDaySetListener, then calls show. When the dialog is dismissed, the listener receives
 * the view and its current weekday string.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;

public class RepeatWeekDayDialog implements DialogInterface.OnDismissListener {

	public interface OnWeekDaySetListener {

		void onWeekDaySet(RepeatWeekDayView repeatWeekDayView, String repeatWeekDay);
	}

	private CustomDialog mDialog;
	private RepeatWeekDayView mRepeatWeekDayView;
	private OnWeekDaySetListener mCallback;

	public RepeatWeekDayDialog(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.hint_week_picker_dialog_title);
		// There is no click handler: with auto-dismiss on, the OK button only closes the dialog,
		// and onDismiss reports the result.
		builder.setPositiveButton(android.R.string.ok, null);
		View contentView = View.inflate(context, R.layout.repeat_weekday, null);
		builder.setContentView(contentView);
		mRepeatWeekDayView = (RepeatWeekDayView) contentView.findViewById(R.id.repeat_weekday_view);
		builder.setAutoDismiss(true);
		mDialog = builder.create(true, false);
		mDialog.setOnDismissListener(this);
	}

	public void show() {
		mDialog.show();
	}

	public RepeatWeekDayView getRepeatWeekDayView() {
		return mRepeatWeekDayView;
	}

	public void setOnWeekDaySetListener(OnWeekDaySetListener l, String showWeekDay) {
		mCallback = l;
		mRepeatWeekDayView.setRepeatWeekDay(showWeekDay);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, not only on OK, so closing the dialog any way still reports the
		// current selection.
		if (mCallback != null) {
			mCallback.onWeekDaySet(mRepeatWeekDayView, mRepeatWeekDayView.getRepeatWeekDay());
		}
	}
}
