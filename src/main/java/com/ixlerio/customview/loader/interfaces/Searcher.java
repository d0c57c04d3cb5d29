/*
 * Splits a search into the background work in onSearching and UI callbacks. The callbacks choose
 * whether a progress dialog appears and how long it may stay, and how success, an empty result and
 * failure are handled, so one runner can drive any result type T.
 */
package com.ixlerio.customview.loader.interfaces;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * A search that SearchLoaderManager runs: onSearching() off the UI thread, everything else on it.
 */
public interface Searcher<T> {

	/**
	 * Runs off the UI thread. A thrown exception counts as a failed search.
	 */
	T onSearching();

	/**
	 * @return true to show a progress dialog while the search runs
	 */
	boolean setProgressDialogShown();

	/**
	 * Message of the progress dialog.
	 */
	String getSearchHint();

	/**
	 * Longest time, in milliseconds, the progress dialog stays.
	 */
	int getSearchShowTime();

	void onSearchSuccess(T results);

	/**
	 * Called for an empty result when wantHandleSearchNoResult() is true.
	 */
	void onSearchNoResult();

	/**
	 * Reached when onSearching throws, as the rule on onSearching says.
	 */
	void onSearchFail();

	/**
	 * @return true to handle an empty result in onSearchNoResult() instead of the no-result dialog
	 */
	boolean wantHandleSearchNoResult();

	/**
	 * @return true to show the result dialog after onSearchSuccess
	 */
	boolean isWantShowResult();

	/**
	 * Shows the results for the user to choose from.
	 */
	void showResultDialog(Context context, T results);

	/**
	 * Tells the user that nothing was found.
	 */
	void showNoResultDialog(Context context);

	/**
	 * Told which row of a result list was picked.
	 */
	interface OnResultItemSelectListener<T> {
		/**
		 * position is the picked row, and searcher is the one whose results were listed.
		 */
		void onResultItemSelectListener(ListAdapter adapter, T results, int position, Searcher<T> searcher);
	}
}
