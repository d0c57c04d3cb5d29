/*
 * Pairs a tab row with a ViewPager whose pages are the fragments of the added spaces, kept in tab
 * order so a tab index equals a page position. A tab click runs TabView, then mTabChangedListener,
 * then ViewPager.setCurrentItem. A swipe runs onPageSelected, then the veto check, then
 * TabView.setCurrentTab, which loops back through mTabChangedListener without effect because the
 * pager already shows that page. An outside listener set with setOnTabChangedListener sees every
 * change and may veto it.
 */
package com.ixlerio.customview.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabView over a ViewPager: one page (a PagerFragment) for each tab. Choosing a tab turns to its
 * page and turning the page chooses its tab.
 */
public class TabPagerFragment extends Fragment {

	/**
	 * The spaces outlive the view: they are kept here so onCreateView can rebuild the tabs
	 * whenever the view is recreated.
	 */
	private final List<TabPagerSpace> mTabPagers = new ArrayList<TabPagerSpace>();

	private TabView mTabView;

	private ViewPager mViewPager;

	private TabPagerAdapter mAdapter;

	private TabView.OnTabChangedListener mOnTabChangedListener;

	private static final String KEY_PAGER_ID = "tab_pager_id";

	private int mPagerId;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so the recreated pager reuses the same id.
		outState.putInt(KEY_PAGER_ID, mPagerId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		mTabView = new TabView(getActivity());
		mTabView.setOnTabChangedListener(mTabChangedListener);
		layout.addView(mTabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mViewPager = new ViewPager(getActivity());
		// The pages are fragments added to this container, so it needs an id of its own.
		if (mPagerId == 0 && savedInstanceState != null) {
			mPagerId = savedInstanceState.getInt(KEY_PAGER_ID);
		}
		// A fresh id is made only when none survives in the field or the saved state. Keeping the
		// old id lets the page fragments restored by the FragmentManager, which are filed under
		// the container id, be matched to this pager again.
		if (mPagerId == 0) {
			mPagerId = View.generateViewId();
		}
		mViewPager.setId(mPagerId);
		mAdapter = new TabPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		layout.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// Tabs are added last because adding the first one makes it current, and its onTabChanged
		// turns mViewPager, so the pager and adapter must already exist.
		for (TabPagerSpace space : mTabPagers) {
			mTabView.addTab(space);
		}
		return layout;
	}

	/**
	 * Adds a tab with the indicator of the space and a page showing its fragment.
	 */
	public void addTabPager(TabPagerSpace space) {
		mTabPagers.add(space);
		// Before onCreateView the space is only stored; the loop there adds its tab later.
		if (mTabView != null) {
			mTabView.addTab(space);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Valid only after onCreateView, since mViewPager is created there.
	 */
	public int getCurrentTabPager() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * The indicator view (a TextView) of a tab.
	 */
	public View getCurrentIndicatorView(int index) {
		return mTabView.getIndicatorView(index);
	}

	public void setOnTabChangedListener(TabView.OnTabChangedListener listener) {
		mOnTabChangedListener = listener;
	}

	private final TabView.OnTabChangedListener mTabChangedListener = new TabView.OnTabChangedListener() {
		@Override
		public boolean onPreTabChange(int index) {
			// With no outside listener, a change is always allowed.
			return mOnTabChangedListener != null && mOnTabChangedListener.onPreTabChange(index);
		}

		@Override
		public void onTabChanged(int index) {
			// For a swipe this page is already current, so the call changes nothing.
			mViewPager.setCurrentItem(index);
			if (mOnTabChangedListener != null) {
				mOnTabChangedListener.onTabChanged(index);
			}
		}

		@Override
		public void onTabLongClicked(int index) {
			if (mOnTabChangedListener != null) {
				mOnTabChangedListener.onTabLongClicked(index);
			}
		}
	};

	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position == mTabView.getCurrentTab()) {
				// Turned by a tab change.
				return;
			}
			// Same veto as a tab click: the outside listener decides whether a swipe may leave the
			// current tab.
			if (mTabChangedListener.onPreTabChange(position)) {
				// Kept on the current tab: turn back to its page.
				mViewPager.setCurrentItem(mTabView.getCurrentTab());
			} else {
				mTabView.setCurrentTab(position);
			}
		}
	};

	private class TabPagerAdapter extends FragmentPagerAdapter {

		TabPagerAdapter() {
			// Pages are held by the FragmentManager this fragment itself belongs to.
			super(getFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a page only when none is attached yet for that
			// position, so the space's fragment is used on first show.
			return mTabPagers.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return mTabPagers.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored by the FragmentManager is not the one of the space, so the parent
			// is set on whatever fragment comes back.
			Object item = super.instantiateItem(container, position);
			if (item instanceof PagerFragment) {
				((PagerFragment) item).setParent(TabPagerFragment.this);
			}
			return item;
		}
	}
}
