/*
 * mData holds the last result: deliverResult stores it, onStartLoading replays it, and onReset
 * clears it.
 */
package com.ixlerio.customview.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result: a start delivers the kept result at once and loads
 * again only when there is none or the content changed. Subclasses implement loadInBackground().
 */
public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {

	private D mData;

	public BaseLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			// The loader was stopped for good; nobody takes this result.
			return;
		}
		// Kept even while stopped, so the next start hands it out without loading.
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		// takeContentChanged() also clears the changed flag, so one change forces only one reload.
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Cancels any running load before dropping the kept result.
		onStopLoading();
		mData = null;
	}
}
