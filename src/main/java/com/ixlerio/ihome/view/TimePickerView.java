/*
 * Lays out an hour wheel (0 to 23), a ":" label and a minute wheel (0 to 59), and converts time
 * text to and from the wheel values. setShowTime splits the text with the static getSetTime and
 * sets both wheels. getSetTime() joins the two wheel values, each padded by TWO_DIGITS.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

/**
 * Hour and minute wheels. The time is handled as text "HH:mm", e.g. "07:05".
 */
public class TimePickerView extends LinearLayout {

	/**
	 * Shared by both wheels for display and by getSetHour and getSetMinute, so a value of 7
	 * becomes "07".
	 */
	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	private final NumberPicker mHourPicker;
	private final NumberPicker mMinutePicker;

	public TimePickerView(Context context) {
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mHourPicker = new NumberPicker(context);
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setFormatter(TWO_DIGITS);
		// Blocking descendant focus keeps the wheel's inner text field from taking focus, so
		// values are picked by scrolling rather than typed.
		mHourPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(mHourPicker);

		TextView separator = new TextView(context);
		separator.setText(":");
		addView(separator);

		mMinutePicker = new NumberPicker(context);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setFormatter(TWO_DIGITS);
		mMinutePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(mMinutePicker);
	}

	/**
	 * Shows a time given as "HH:mm". An empty time, as a new timing scene has, or the text "null"
	 * for a device without a timer row, keeps what the wheels show.
	 */
	public void setShowTime(String time) {
		if (StringUtil.isNullOrEmpty(time) || "null".equals(time)) {
			return;
		}
		// For "07:05" the hour part is "07" and the minute part "05"; StringUtil.toInteger turns
		// these into the wheel values.
		mHourPicker.setValue(StringUtil.toInteger(getSetTime(time, 0)));
		mMinutePicker.setValue(StringUtil.toInteger(getSetTime(time, 1)));
	}

	/**
	 * The picked time as "HH:mm".
	 */
	public String getSetTime() {
		// Hour 7 and minute 5 give "07:05".
		return getSetHour() + ":" + getSetMinute();
	}

	public String getSetHour() {
		return TWO_DIGITS.format(mHourPicker.getValue());
	}

	public String getSetMinute() {
		return TWO_DIGITS.format(mMinutePicker.getValue());
	}

	/**
	 * Part i of a time "HH:mm": 0 is the hour, 1 the minute.
	 */
	public static String getSetTime(String time, int i) {
		// Text without ':' has only part 0, so asking for part 1 throws
		// ArrayIndexOutOfBoundsException.
		return time.split(":")[i];
	}
}
