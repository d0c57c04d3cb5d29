/*
 * Builds its row in code: a weighted text column, with the title over a hidden summary, beside a
 * hidden switch, on a white rounded background unless the layout gave one. The title comes from
 * android:text. setCornerSummary and the switch methods reveal their parts, and switch changes are
 * passed on with this view as the source.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row with rounded corners: a title (android:text in the layout), a summary line and
 * a switch. The summary shows once set; the switch shows once its state or listener is set.
 */
public class CustomCornerView extends LinearLayout {

	private TextView mTitleView;
	private TextView mSummaryView;
	private Switch mSwitch;
	private OnCheckedSwitchChangeListener mOnCheckedSwitchChangeListener;

	public CustomCornerView(Context context) {
		this(context, null);
	}

	public CustomCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = dip(12);
		setPadding(padding, padding, padding, padding);
		// The superclass constructor has already applied any android:background, so the default
		// drawable is used only when none was given.
		if (getBackground() == null) {
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(dip(8));
			background.setStroke(dip(1), Color.LTGRAY);
			setBackground(background);
		}

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.BLACK);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Reads only android:text from the layout attributes; the TypedArray must be recycled once
		// read.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		mTitleView.setText(a.getText(0));
		a.recycle();
		textLayout.addView(mTitleView);

		mSummaryView = new TextView(context);
		mSummaryView.setTextColor(Color.GRAY);
		mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mSummaryView.setVisibility(View.GONE);
		textLayout.addView(mSummaryView);

		// Weight 1 with zero width lets the text take all the room the switch leaves.
		addView(textLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mSwitch = new Switch(context);
		mSwitch.setVisibility(View.GONE);
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With no listener, the change is only shown.
				if (mOnCheckedSwitchChangeListener != null) {
					mOnCheckedSwitchChangeListener.onCheckedSwitchChanged(CustomCornerView.this, isChecked);
				}
			}
		});
		addView(mSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setCornerSummary(String summary) {
		mSummaryView.setText(summary);
		mSummaryView.setVisibility(View.VISIBLE);
	}

	public String getCornerTitle() {
		return mTitleView.getText().toString();
	}

	public void setOnCheckedSwitchChangeListener(OnCheckedSwitchChangeListener listener) {
		mOnCheckedSwitchChangeListener = listener;
		// Setting a listener is enough to show the switch, even before any state is set.
		mSwitch.setVisibility(View.VISIBLE);
	}

	public void setSwicthCheckStat(boolean checked) {
		mSwitch.setVisibility(View.VISIBLE);
		mSwitch.setChecked(checked);
	}

	public boolean getSwitchCheckState() {
		return mSwitch.isChecked();
	}

	private int dip(int value) {
		// Converts dp to px rounded to the nearest pixel: dip(12) at density 1.33 gives 15.96 +
		// 0.5 = 16.46, truncated to 16.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnCheckedSwitchChangeListener {
		/**
		 * @param view	the CustomCornerView whose switch changed
		 */
		void onCheckedSwitchChanged(View view, boolean isChecked);
	}
}
