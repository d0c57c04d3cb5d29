/*
 * Builds its twelve keys in code as four horizontal rows of three equally weighted buttons inside
 * a vertical layout. Every key funnels into press, which forwards an action code, plus the key's
 * text for digits, to the single listener; with no listener set, presses are ignored. The keypad
 * keeps no input of its own, so what a digit, delete or submit means is up to the caller.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Numeric keypad: rows 1-2-3, 4-5-6, 7-8-9 and delete-0-submit. Each key press is reported to
 * the {@link OnKeyboardActionListener} with its action: 0 a digit (with the digit), 1 submit,
 * 2 delete.
 */
public class KeyboardView extends LinearLayout {

	private static final int ACTION_DIGIT = 0;
	private static final int ACTION_SUBMIT = 1;
	private static final int ACTION_DELETE = 2;

	private OnKeyboardActionListener mOnKeyboardActionListener;

	public KeyboardView(Context context) {
		this(context, null);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// The digit is row * 3 + column, e.g. row 2, column 1 gives 7, so the rows read 1-3, 4-6
		// and 7-9.
		for (int row = 0; row < 3; row++) {
			LinearLayout rowLayout = addRow();
			for (int column = 1; column <= 3; column++) {
				addDigitKey(rowLayout, String.valueOf(row * 3 + column));
			}
		}
		// The bottom row is built by hand, left to right: an image delete key, 0, then submit.
		LinearLayout lastRow = addRow();

		ImageButton deleteKey = new ImageButton(context);
		// The platform's stock delete drawable and ok string are used, so these two keys need no
		// app resources.
		deleteKey.setImageResource(android.R.drawable.ic_input_delete);
		deleteKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press(ACTION_DELETE, null);
			}
		});
		lastRow.addView(deleteKey, keyParams());

		addDigitKey(lastRow, "0");

		Button submitKey = new Button(context);
		submitKey.setText(android.R.string.ok);
		submitKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press(ACTION_SUBMIT, null);
			}
		});
		lastRow.addView(submitKey, keyParams());
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mOnKeyboardActionListener = listener;
	}

	private LinearLayout addRow() {
		LinearLayout rowLayout = new LinearLayout(getContext());
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return rowLayout;
	}

	private void addDigitKey(LinearLayout rowLayout, final String digit) {
		Button key = new Button(getContext());
		key.setText(digit);
		key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// digit is final and captured, so each button reports its own label.
				press(ACTION_DIGIT, digit);
			}
		});
		rowLayout.addView(key, keyParams());
	}

	private LinearLayout.LayoutParams keyParams() {
		// Width 0 with weight 1 gives each key a third of the row; MATCH_PARENT height fills the
		// row, which itself wraps its content.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
	}

	private void press(int action, CharSequence input) {
		if (mOnKeyboardActionListener != null) {
			mOnKeyboardActionListener.onPressed(action, input);
		}
	}

	public interface OnKeyboardActionListener {
		/**
		 * @param action	0 digit, 1 submit, 2 delete
		 * @param input	the digit for action 0, otherwise null
		 */
		void onPressed(int action, CharSequence input);
	}
}
