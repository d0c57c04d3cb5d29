/*
 * One shared instance starts searches; each start makes a SearchLoaderCallbacks that holds the
 * activity, searcher and optional progress dialog, and its SearchLoader runs onSearching() on a
 * worker thread. The outcome comes back wrapped in SearchResult, so a failure is told apart from a
 * null result, and onLoadFinished routes it to the searcher.
 */
package com.ixlerio.customview.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.ixlerio.customview.fragment.BaseLoader;
import com.ixlerio.customview.loader.interfaces.Searcher;
import com.ixlerio.customview.ui.CustomProgressDialog;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Runs a Searcher with the activity's LoaderManager. A new search under a loader id replaces the
 * one running under that id. When the search ends, on the UI thread: a failure goes to
 * onSearchFail(); an empty result to onSearchNoResult() or the no-result dialog; anything else
 * to onSearchSuccess() and then the result dialog.
 */
public class SearchLoaderManager {

	private static final String TAG = "SearchLoaderManager";

	private static SearchLoaderManager sInstance;

	private SearchLoaderManager() {
	}

	/**
	 * Created on first call; synchronized so two threads cannot make two instances. It keeps no
	 * state of its own.
	 */
	public static synchronized SearchLoaderManager getInstance() {
		if (sInstance == null) {
			sInstance = new SearchLoaderManager();
		}
		return sInstance;
	}

	public void startLoader(FragmentActivity activity, int loaderId, Searcher<?> searcher) {
		// The private generic start captures the wildcard, so searcher and callbacks agree on one
		// result type.
		start(activity, loaderId, searcher);
	}

	private <T> void start(FragmentActivity activity, int loaderId, Searcher<T> searcher) {
		CustomProgressDialog progressDialog = null;
		if (searcher.setProgressDialogShown()) {
			progressDialog = new CustomProgressDialog(activity);
			// The dialog is shown before the loader starts and is dismissed in onLoadFinished.
			progressDialog.showDialog(null, searcher.getSearchHint(), null, searcher.getSearchShowTime());
		}
		// restartLoader drops any loader under this id, along with its pending result, and builds
		// a new one through these callbacks.
		activity.getSupportLoaderManager().restartLoader(loaderId, null,
				new SearchLoaderCallbacks<T>(activity, searcher, progressDialog));
	}

	/**
	 * Only null, empty collections, maps and arrays count as empty; any other object, even an
	 * empty String, counts as a result.
	 */
	private static boolean isEmpty(Object results) {
		if (results == null) {
			return true;
		} else if (results instanceof Collection) {
			return ((Collection<?>) results).isEmpty();
		} else if (results instanceof Map) {
			return ((Map<?, ?>) results).isEmpty();
		} else if (results.getClass().isArray()) {
			return Array.getLength(results) == 0;
		}
		return false;
	}

	/**
	 * What a search ended with: its results, or failed if onSearching() threw.
	 */
	private static class SearchResult<T> {
		final T results;
		final boolean failed;

		SearchResult(T results, boolean failed) {
			this.results = results;
			this.failed = failed;
		}
	}

	private static class SearchLoader<T> extends BaseLoader<SearchResult<T>> {
		private final Searcher<T> mSearcher;

		SearchLoader(Context context, Searcher<T> searcher) {
			super(context);
			mSearcher = searcher;
		}

		@Override
		public SearchResult<T> loadInBackground() {
			try {
				return new SearchResult<T>(mSearcher.onSearching(), false);
			} catch (RuntimeException e) {
				Log.w(TAG, "search failed", e);
				return new SearchResult<T>(null, true);
			}
		}
	}

	private static class SearchLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<SearchResult<T>> {
		private final FragmentActivity mActivity;
		private final Searcher<T> mSearcher;
		private final CustomProgressDialog mProgressDialog;

		SearchLoaderCallbacks(FragmentActivity activity, Searcher<T> searcher, CustomProgressDialog progressDialog) {
			mActivity = activity;
			mSearcher = searcher;
			mProgressDialog = progressDialog;
		}

		@Override
		public Loader<SearchResult<T>> onCreateLoader(int id, Bundle args) {
			return new SearchLoader<T>(mActivity, mSearcher);
		}

		@Override
		public void onLoadFinished(Loader<SearchResult<T>> loader, SearchResult<T> data) {
			if (mProgressDialog != null) {
				mProgressDialog.dismissProgressDialog();
			}
			// Failure is checked first since failed results are always null and would otherwise
			// look empty.
			if (data.failed) {
				mSearcher.onSearchFail();
			} else if (isEmpty(data.results)) {
				if (mSearcher.wantHandleSearchNoResult()) {
					mSearcher.onSearchNoResult();
				} else {
					mSearcher.showNoResultDialog(mActivity);
				}
			} else {
				mSearcher.onSearchSuccess(data.results);
				// onSearchSuccess always runs before the result dialog, which is optional.
				if (mSearcher.isWantShowResult()) {
					mSearcher.showResultDialog(mActivity, data.results);
				}
			}
		}

		/**
		 * Nothing to release: the callbacks keep no reference to the loader's data.
		 */
		@Override
		public void onLoaderReset(Loader<SearchResult<T>> loader) {
		}
	}
}
