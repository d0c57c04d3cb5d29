/*
 * Holds ActionButton descriptions in mButtons and turns them into real buttons stacked in a
 * vertical layout; the layout is rebuilt by commit() before every show, so buttons added or
 * removed while hidden appear on the next show. Each button's style picks its look, and its click
 * handler closes the sheet before passing the click on.
 */
package com.ixlerio.customview.action.sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlerio.customview.action.AbstractPopWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sheet of buttons shown at the bottom of the screen. A press closes the sheet and then tells the
 * button's listener.
 */
public class ActionSheet extends AbstractPopWindow<ActionButton> {

	private final List<ActionButton> mButtons = new ArrayList<ActionButton>();

	private final LinearLayout mSheetLayout;

	public ActionSheet(Context context) {
		super(context);
		mSheetLayout = new LinearLayout(context);
		mSheetLayout.setOrientation(LinearLayout.VERTICAL);
		// 10 dp of padding, for example 15 px at density 1.5.
		int padding = dip2px(10);
		mSheetLayout.setPadding(padding, padding, padding, padding);
		setContentView(mSheetLayout);
		setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	@Override
	protected void onMenuPrepareShow() {
		commit();
	}

	@Override
	public void addItem(ActionButton item) {
		mButtons.add(item);
	}

	@Override
	public void addItem(ActionButton[] items) {
		mButtons.addAll(Arrays.asList(items));
	}

	@Override
	public ActionButton removeItem(int idx) {
		return mButtons.remove(idx);
	}

	@Override
	public boolean removeItem(ActionButton item) {
		return mButtons.remove(item);
	}

	@Override
	public boolean removeAll() {
		boolean hadItems = !mButtons.isEmpty();
		mButtons.clear();
		return hadItems;
	}

	@Override
	public boolean commit() {
		// Clearing first keeps repeated shows from stacking a second copy of every button.
		mSheetLayout.removeAllViews();
		for (final ActionButton actionButton : mButtons) {
			Button button = new Button(mContext);
			button.setText(actionButton.getName());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			switch (actionButton.getStyle()) {
			case Warn:
				button.setTextColor(Color.RED);
				break;
			case Cancel:
				// Set apart from the buttons above it.
				params.topMargin = dip2px(10);
				button.setTypeface(Typeface.DEFAULT_BOLD);
				break;
			// Normal keeps the theme's default button look.
			default:
				break;
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is gone before the listener runs, so a listener may show this
					// sheet or another popup again.
					dismiss();
					actionButton.performClick();
				}
			});
			mSheetLayout.addView(button, params);
		}
		return true;
	}

	private int dip2px(float dip) {
		// The cast truncates: 10 dp at density 1.33 is 13.3 and gives 13 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
	}
}
