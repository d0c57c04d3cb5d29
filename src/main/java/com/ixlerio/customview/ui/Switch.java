/*
 * Keeps its own on and off labels and rewrites the button text from them whenever the checked
 * state or either label changes. The platform checkbox style is its default style.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state on/off button. A click toggles it; the text shows textOn or textOff to match the
 * state.
 */
public class Switch extends CompoundButton {

	private CharSequence mTextOn;
	private CharSequence mTextOff;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.checkboxStyle);
	}

	public void setTextOn(CharSequence textOn) {
		mTextOn = textOn;
		syncText();
	}

	public void setTextOff(CharSequence textOff) {
		mTextOff = textOff;
		syncText();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		syncText();
	}

	private void syncText() {
		// A null label for the current state leaves the button without text.
		setText(isChecked() ? mTextOn : mTextOff);
	}
}
