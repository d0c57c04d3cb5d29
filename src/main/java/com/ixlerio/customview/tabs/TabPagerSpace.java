/*
 * Value holder for one tab: TabView reads its indicator text and context to build the tab, and
 * TabPagerFragment reads its fragment as that tab's page.
 */
package com.ixlerio.customview.tabs;

import android.content.Context;

/**
 * One tab: the text of its indicator and, in a TabPagerFragment, the page it opens.
 */
public class TabPagerSpace {

	private final Context mContext;

	private String mIndicator;

	private PagerFragment mFragment;

	public TabPagerSpace(Context context) {
		mContext = context;
	}

	public TabPagerSpace setIndicator(String indicator) {
		mIndicator = indicator;
		return this;
	}

	public String getIndicator() {
		return mIndicator;
	}

	public void setFragment(PagerFragment fragment) {
		mFragment = fragment;
	}

	public PagerFragment getFragment() {
		return mFragment;
	}

	/**
	 * Used as the context of the tab's indicator TextView.
	 */
	Context getContext() {
		return mContext;
	}
}
