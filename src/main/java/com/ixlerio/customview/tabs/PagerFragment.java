/*
 * Keeps a back-reference to the TabPagerFragment that pages it, set by that pager's adapter
 * whenever the page is instantiated.
 */
package com.ixlerio.customview.tabs;

import android.support.v4.app.Fragment;

/**
 * A page of a TabPagerFragment.
 */
public abstract class PagerFragment extends Fragment {

	private TabPagerFragment mParent;

	void setParent(TabPagerFragment parent) {
		mParent = parent;
	}

	/**
	 * The TabPagerFragment showing this page.
	 */
	public TabPagerFragment getParent() {
		return mParent;
	}
}
