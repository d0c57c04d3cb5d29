/*
 * Builds four equal-width, bordered text boxes in code and keeps the entered values in a Vector
 * that grows and shrinks only at its end. Because of this, the number of values is always the
 * index of the next box to fill. Callers feed it one value at a time, or null to delete one, and
 * the listener fires on every completion of the fourth box.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

/**
 * A row of four boxes for a PIN. Each digit fills the next box (shown masked); when the last box
 * is filled the {@link OnInputAreaActionListener} gets all digits.
 */
public class InputAreaView extends LinearLayout {

	private static final int INPUT_COUNT = 4;

	private final TextView[] mInputViews = new TextView[INPUT_COUNT];
	/**
	 * Mirrors the boxes: entry i is the text of box i, and size() is the number of boxes filled.
	 */
	private final Vector<CharSequence> mInputValues = new Vector<CharSequence>();
	private OnInputAreaActionListener mOnInputAreaActionListener;

	public InputAreaView(Context context) {
		this(context, null);
	}

	public InputAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		int margin = (int) (4 * density + 0.5f);
		for (int i = 0; i < INPUT_COUNT; i++) {
			TextView inputView = new TextView(context);
			inputView.setGravity(Gravity.CENTER);
			inputView.setTextColor(Color.BLACK);
			inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			GradientDrawable box = new GradientDrawable();
			box.setColor(Color.WHITE);
			box.setStroke((int) (density + 0.5f), Color.GRAY);
			inputView.setBackground(box);
			// Width 0 with weight 1 splits the row evenly; the height is 48 dp, e.g. 48 * 2.0 +
			// 0.5 = 96.5, so 96 px at density 2.0.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density + 0.5f), 1);
			params.setMargins(margin, margin, margin, margin);
			addView(inputView, params);
			mInputViews[i] = inputView;
		}
	}

	public void setOnInputAreaActionListener(OnInputAreaActionListener listener) {
		mOnInputAreaActionListener = listener;
	}

	/**
	 * Puts value into the next empty box, or clears the last filled box when value is null.
	 */
	public void setInputAreaValue(CharSequence value) {
		if (value == null) {
			if (!mInputValues.isEmpty()) {
				// The value is removed first, so the new size is the index of the box just
				// emptied: with three values, size drops to 2 and box 2 is cleared.
				mInputValues.remove(mInputValues.size() - 1);
				mInputViews[mInputValues.size()].setText(null);
			}
			return;
		}
		// Once all four boxes are filled, further values are dropped until one is deleted.
		if (mInputValues.size() < INPUT_COUNT) {
			mInputViews[mInputValues.size()].setText(value);
			mInputValues.add(value);
			// Fires exactly when the fourth value goes in; a delete followed by a new value fires
			// it again.
			if (mInputValues.size() == INPUT_COUNT && mOnInputAreaActionListener != null) {
				mOnInputAreaActionListener.onActionEnd(mInputValues);
			}
		}
	}

	public List<CharSequence> getAllInputValues() {
		// Returns the live Vector, the same object the listener got, so later deletes and entries
		// change what callers hold.
		return mInputValues;
	}

	public interface OnInputAreaActionListener {
		void onActionEnd(Vector<CharSequence> allData);
	}
}
