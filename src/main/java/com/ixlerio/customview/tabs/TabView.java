/*
 * Builds one centred TextView per TabPagerSpace in a horizontal row, each with weight 1. The
 * current tab is tracked by child index in mCurrentTab, which stays -1 until a tab exists. A click
 * goes through onPreTabChange and then setCurrentTab, which repaints the old and new tabs and
 * tells the listener. A long click goes straight to onTabLongClicked.
 */
package com.ixlerio.customview.tabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of equal width; the current one is shown selected. A click on a tab asks the
 * listener's onPreTabChange first, which can keep the current tab by returning true.
 */
public class TabView extends LinearLayout {

	private static final int COLOR_TAB = 0xFFDDDDDD;
	private static final int COLOR_TAB_CURRENT = 0xFFFFFFFF;

	private int mCurrentTab = -1;

	private OnTabChangedListener mOnTabChangedListener;

	public TabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Adds a tab showing the indicator of the space. The first tab added becomes the current one.
	 */
	public void addTab(TabPagerSpace space) {
		// The tab's index is its child position, fixed when it is added and captured by both
		// handlers; setTabGone keeps the child, so the indices stay the same.
		final int index = getChildCount();
		TextView indicator = new TextView(space.getContext());
		indicator.setText(space.getIndicator());
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(Color.BLACK);
		indicator.setBackgroundColor(COLOR_TAB);
		// 10dp converted to pixels with the screen density, e.g. 20 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		indicator.setPadding(padding, padding, padding, padding);
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTabChangedListener != null && mOnTabChangedListener.onPreTabChange(index)) {
					return;
				}
				setCurrentTab(index);
			}
		});
		indicator.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnTabChangedListener != null) {
					mOnTabChangedListener.onTabLongClicked(index);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		addView(indicator, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		// The first tab becomes current at once, which also fires onTabChanged(0) if a listener is
		// already set.
		if (mCurrentTab == -1) {
			setCurrentTab(index);
		}
	}

	/**
	 * Hides a tab; the others share its width.
	 */
	public void setTabGone(int index) {
		getChildAt(index).setVisibility(View.GONE);
	}

	/**
	 * Makes a tab the current one; the listener's onTabChanged is told when the current tab
	 * changes.
	 */
	public void setCurrentTab(int index) {
		// Re-selecting the current tab neither repaints nor notifies.
		if (index == mCurrentTab) {
			return;
		}
		// With no current tab yet (-1), there is no earlier tab to unmark.
		if (mCurrentTab != -1) {
			View previous = getChildAt(mCurrentTab);
			previous.setSelected(false);
			previous.setBackgroundColor(COLOR_TAB);
		}
		View current = getChildAt(index);
		current.setSelected(true);
		current.setBackgroundColor(COLOR_TAB_CURRENT);
		mCurrentTab = index;
		if (mOnTabChangedListener != null) {
			// Called for every change, including one made from code, as TabPagerFragment does on a
			// swipe.
			mOnTabChangedListener.onTabChanged(index);
		}
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	/**
	 * The indicator view of a tab, or null if there is no such tab.
	 */
	public View getIndicatorView(int index) {
		return getChildAt(index);
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mOnTabChangedListener = listener;
	}

	public interface OnTabChangedListener {
		/**
		 * @return true to keep the current tab
		 */
		boolean onPreTabChange(int index);

		void onTabChanged(int index);

		void onTabLongClicked(int index);
	}
}
