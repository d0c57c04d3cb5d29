/*
 * Keeps items in mItems and mirrors their text into an ArrayAdapter shown by a single-choice
 * ListView; commit() copies the texts over and re-checks the stored selection. The list is rebuilt
 * on each show and, while showing, on each selection change.
 */
package com.ixlerio.customview.action.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlerio.customview.action.AbstractPopWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single-choice pop menu: a list of items, the selected one checked. A click is only reported;
 * the selection changes through setPopMenuSelection.
 */
public abstract class AbstractPopMenu<T> extends AbstractPopWindow<T> {

	protected final List<T> mItems = new ArrayList<T>();

	protected final ArrayAdapter<CharSequence> mAdapter;

	private final ListView mListView;

	/**
	 * -1 means none is checked; any value outside 0 to item count minus one checks no row.
	 */
	private int mPopMenuSelection = -1;

	private boolean mPopMenuEnable = true;

	public AbstractPopMenu(Context context) {
		super(context);
		mAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_single_choice);
		mListView = new ListView(context);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Disabled menus and menus without a listener drop the click; the row the ListView
				// checked on click is reset to the stored selection at the next commit.
				if (mPopMenuEnable && mOnActionPopMenuItemSelectListener != null) {
					mOnActionPopMenuItemSelectListener.onActionPopMenuItemSelect(position);
				}
			}
		});
		setContentView(mListView);
	}

	/**
	 * The text shown in the row of the item.
	 */
	protected abstract CharSequence getItemText(T item);

	@Override
	protected void onMenuPrepareShow() {
		commit();
	}

	@Override
	public void addItem(T item) {
		mItems.add(item);
	}

	@Override
	public void addItem(T[] items) {
		mItems.addAll(Arrays.asList(items));
	}

	@Override
	public T removeItem(int idx) {
		return mItems.remove(idx);
	}

	@Override
	public boolean removeItem(T item) {
		return mItems.remove(item);
	}

	@Override
	public boolean removeAll() {
		boolean hadItems = !mItems.isEmpty();
		mItems.clear();
		return hadItems;
	}

	@Override
	public boolean commit() {
		// Without this, clear() and each add() would notify the list; the single notify below
		// replaces them.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		for (T item : mItems) {
			mAdapter.add(getItemText(item));
		}
		mAdapter.notifyDataSetChanged();
		mListView.clearChoices();
		// With three items a selection of 3 or -1 leaves every row unchecked.
		if (mPopMenuSelection >= 0 && mPopMenuSelection < mItems.size()) {
			mListView.setItemChecked(mPopMenuSelection, true);
		}
		return true;
	}

	public int getItemCount() {
		return mItems.size();
	}

	public void setPopMenuSelection(int position) {
		mPopMenuSelection = position;
		// When hidden, the new selection waits for the next show, which commits anyway.
		if (isShown()) {
			commit();
		}
	}

	public int getPopMenuSelection() {
		return mPopMenuSelection;
	}

	/**
	 * A disabled menu still shows, but its rows report no click.
	 */
	public void setPopMenuEnable(boolean enable) {
		mPopMenuEnable = enable;
		mListView.setEnabled(enable);
	}
}
