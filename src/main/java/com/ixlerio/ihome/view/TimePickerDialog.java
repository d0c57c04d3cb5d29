/*
 * Wraps a CustomDialog that holds a TimePickerView for choosing an hour and a minute.
 * setOnTimeSetListener stores the callback and preloads the shown time, and show opens the dialog.
 * On dismissal, the picker's hour and minute strings are handed to the callback.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;

public class TimePickerDialog implements DialogInterface.OnDismissListener {

	public interface OnTimeSetListener {

		void onTimeSet(TimePickerView timePickerView, String hour, String minute);
	}

	private CustomDialog mDialog;
	private TimePickerView mTimePickerView;
	private OnTimeSetListener mCallback;

	public TimePickerDialog(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.hint_time_picker_dialog_title);
		// OK has no handler of its own; auto-dismiss closes the dialog, and onDismiss delivers the
		// values.
		builder.setPositiveButton(android.R.string.ok, null);
		View contentView = View.inflate(context, R.layout.time_picker_view, null);
		builder.setContentView(contentView);
		mTimePickerView = (TimePickerView) contentView.findViewById(R.id.time_picker_view);
		builder.setAutoDismiss(true);
		mDialog = builder.create(true, false);
		mDialog.setOnDismissListener(this);
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Returns the embedded TimePickerView.
	 */
	public TimePickerView getRepeatWeekDayView() {
		return mTimePickerView;
	}

	public void setOnTimeSetListener(OnTimeSetListener l, String showTime) {
		mCallback = l;
		mTimePickerView.setShowTime(showTime);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Fires on every dismissal, so the callback also receives the current values when the
		// dialog is closed without OK.
		if (mCallback != null) {
			mCallback.onTimeSet(mTimePickerView, mTimePickerView.getSetHour(), mTimePickerView.getSetMinute());
		}
	}

}
