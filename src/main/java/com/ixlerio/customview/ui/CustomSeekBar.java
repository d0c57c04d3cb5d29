/*
 * Builds its child views in code: a vertical layout with a centred label on top and, below it, a
 * horizontal row holding a framed pair of icons and a weighted SeekBar. Every progress change,
 * from the user or from setProgress, goes through one inner listener. That listener rewrites the
 * label, recomputes the upper icon's alpha and then forwards the change to the OnChangeListener.
 * The label and the icons start hidden; they appear only after setOnChangedListener gets a style
 * other than EMPTY, or after setImageResource is called.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Slider with a value label above it and, left of the bar, a pair of stacked icons: the upper
 * one fades in as the value rises. The label shows the value with the unit of its CompanyStyle.
 */
public class CustomSeekBar extends LinearLayout {

	/**
	 * Unit shown after the value: none (the label stays hidden), seconds, or percent.
	 */
	public enum CompanyStyle {
		/**
		 * The label text is the value string followed directly by unit, e.g. value 30 with PERCENT
		 * shows "30%", and EMPTY appends nothing.
		 */
		EMPTY(""), MILLSTON("s"), PERCENT("%");

		private final String unit;

		CompanyStyle(String unit) {
			this.unit = unit;
		}
	}

	private TextView mValueView;
	private LinearLayout mLinearLayout;
	private FrameLayout mImageLayout;
	private ImageView mLowImageView;
	private ImageView mHighImageView;
	private SeekBar mSeekBar;
	/**
	 * EMPTY until setOnChangedListener sets another style, so showValue adds no unit before then.
	 */
	private CompanyStyle mStyle = CompanyStyle.EMPTY;
	private OnChangeListener mOnChangeListener;

	public CustomSeekBar(Context context) {
		this(context, null);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		mValueView = new TextView(context);
		mValueView.setTextColor(Color.BLACK);
		mValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mValueView.setGravity(Gravity.CENTER);
		mValueView.setVisibility(View.GONE);
		addView(mValueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

		mImageLayout = new FrameLayout(context);
		mLowImageView = new ImageView(context);
		mHighImageView = new ImageView(context);
		mImageLayout.addView(mLowImageView);
		mImageLayout.addView(mHighImageView);
		mImageLayout.setVisibility(View.GONE);
		mLinearLayout.addView(mImageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mSeekBar = new SeekBar(context);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mOnChangeListener != null) {
					mOnChangeListener.onStart(CustomSeekBar.this);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label is rewritten even while hidden, so it is current when a style makes it
				// visible.
				showValue(String.valueOf(progress));
				// Alpha follows progress here; setMax and setImageResource recompute it too, since
				// either can change the ratio.
				updateImageAlpha();
				if (mOnChangeListener != null) {
					// fromUser is passed through unchanged, so the listener can tell drags from
					// setProgress calls.
					mOnChangeListener.onChanged(CustomSeekBar.this, progress, fromUser);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mOnChangeListener != null) {
					mOnChangeListener.onStop(CustomSeekBar.this);
				}
			}
		});
		// Width 0 with weight 1 lets the bar take all the row width left after the icons.
		mLinearLayout.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		addView(mLinearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the listener and the unit style of the value label.
	 */
	public void setOnChangedListener(OnChangeListener listener, CompanyStyle style) {
		mOnChangeListener = listener;
		mStyle = style;
		// Changing the style does not redo the current text, so a new unit appears only from the
		// next value shown.
		mValueView.setVisibility(style == CompanyStyle.EMPTY ? View.GONE : View.VISIBLE);
	}

	public void setText(int value) {
		// Changes only the label; the bar's progress and the icon alpha stay as they are.
		showValue(String.valueOf(value));
	}

	public void setText(String value) {
		showValue(value);
	}

	public void setMax(int max) {
		mSeekBar.setMax(max);
		updateImageAlpha();
	}

	public void setProgress(int progress) {
		// When the progress actually changes, the inner listener above runs, so the label, the
		// icon alpha and the OnChangeListener all update.
		mSeekBar.setProgress(progress);
	}

	public int getProgress() {
		return mSeekBar.getProgress();
	}

	/**
	 * @param lowResId	icon under, seen at the low end
	 * @param highResId	icon over it, fully shown at the high end
	 */
	public void setImageResource(int lowResId, int highResId) {
		mLowImageView.setImageResource(lowResId);
		mHighImageView.setImageResource(highResId);
		mImageLayout.setVisibility(View.VISIBLE);
		updateImageAlpha();
	}

	/**
	 * Background of the row holding the icons and the bar.
	 */
	public void setLinearLayoutBackgroundResource(int resId) {
		mLinearLayout.setBackgroundResource(resId);
	}

	private void showValue(String value) {
		mValueView.setText(value + mStyle.unit);
	}

	private void updateImageAlpha() {
		int max = mSeekBar.getMax();
		// Integer scaling of progress onto 0-255: progress 50 of max 100 gives 50 * 255 / 100 =
		// 127, and a max of 0 gives 0 rather than dividing.
		mHighImageView.setImageAlpha(max > 0 ? mSeekBar.getProgress() * 255 / max : 0);
	}

	public interface OnChangeListener {
		void onStart(CustomSeekBar seekBar);

		void onChanged(CustomSeekBar seekBar, int progress, boolean fromUser);

		void onStop(CustomSeekBar seekBar);
	}
}
