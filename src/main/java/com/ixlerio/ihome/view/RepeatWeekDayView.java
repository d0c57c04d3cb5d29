/*
 * Builds a row of seven equal-width day toggles labelled with the locale's short weekday names,
 * and converts between their checked states and the seven-character mask. The constructor checks
 * every day. setRepeatWeekDay then overwrites the states from a mask, and getRepeatWeekDay reads
 * them back. The static repeatWeekDay2String turns a mask into day names without needing a view.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cc.talletro.ihome.wan.util.StringUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Seven day toggles, Monday to Sunday. The repeat days are a mask of seven characters in that
 * order, '1' for a day that repeats and '0' for one that does not: "1111100" is Monday to Friday.
 */
public class RepeatWeekDayView extends LinearLayout {

	private static final int DAYS = 7;

	/**
	 * Index i holds the toggle for mask position i, so index 0 is Monday and index 6 is Sunday.
	 */
	private final ToggleButton[] mDayButtons = new ToggleButton[DAYS];

	public RepeatWeekDayView(Context context) {
		this(context, null);
	}

	public RepeatWeekDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		String[] names = getShortWeekdays(context);
		for (int i = 0; i < DAYS; i++) {
			ToggleButton button = new ToggleButton(context);
			// getShortWeekdays is indexed by Calendar day numbers, so position i is mapped first:
			// position 0 gives Calendar.MONDAY.
			String name = names[calendarDay(i)];
			button.setText(name);
			button.setTextOn(name);
			button.setTextOff(name);
			// Width 0 with weight 1 gives each of the seven toggles an equal share of the row.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F));
			mDayButtons[i] = button;
		}
		setRepeatWeekDayDefault();
	}

	/**
	 * Checks the days marked '1' in the mask. Missing or other characters leave a day off. An
	 * empty mask, as a task not set yet has, or the text "null" for a device without a timer row,
	 * keeps what the days show.
	 */
	public void setRepeatWeekDay(String repeatWeekDay) {
		if (StringUtil.isNullOrEmpty(repeatWeekDay) || "null".equals(repeatWeekDay)) {
			return;
		}
		for (int i = 0; i < DAYS; i++) {
			// A short mask such as "101" checks Monday and Wednesday and turns the other five days
			// off; characters past the seventh are never read.
			mDayButtons[i].setChecked(i < repeatWeekDay.length() && repeatWeekDay.charAt(i) == '1');
		}
	}

	public String getRepeatWeekDay() {
		// Always seven characters, one per toggle in mask order, whatever mask was set before.
		StringBuilder sb = new StringBuilder();
		for (ToggleButton button : mDayButtons) {
			sb.append(button.isChecked() ? '1' : '0');
		}
		return sb.toString();
	}

	/**
	 * Every day of the week repeats.
	 */
	public void setRepeatWeekDayDefault() {
		for (ToggleButton button : mDayButtons) {
			button.setChecked(true);
		}
	}

	/**
	 * The short names of the days marked '1' in the mask, in week order and separated by spaces,
	 * e.g. "Mon Wed Fri" for "1010100".
	 */
	public static String repeatWeekDay2String(Context context, String repeatWeekDay) {
		String[] names = getShortWeekdays(context);
		StringBuilder sb = new StringBuilder();
		// A mask shorter than seven stops the loop early, and a mask of all '0' gives an empty
		// string.
		for (int i = 0; i < DAYS && i < repeatWeekDay.length(); i++) {
			if (repeatWeekDay.charAt(i) == '1') {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(names[calendarDay(i)]);
			}
		}
		return sb.toString();
	}

	private static String[] getShortWeekdays(Context context) {
		return DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale).getShortWeekdays();
	}

	/**
	 * Mask position 0 (Monday) to 6 (Sunday) as a Calendar day, which counts from Sunday.
	 */
	private static int calendarDay(int position) {
		// With Calendar.SUNDAY being 1, Monday at position 0 gives 1 % 7 + 1 = 2, and Sunday at
		// position 6 gives 7 % 7 + 1 = 1.
		return (position + 1) % DAYS + Calendar.SUNDAY;
	}
}
