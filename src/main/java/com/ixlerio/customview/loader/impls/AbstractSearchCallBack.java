/*
 * Supplies default behaviour for a Searcher, so a subclass only writes onSearching and the result
 * hooks it needs. On success, showResultDialog either picks a lone result at once or builds a
 * CustomDialog. That dialog's list rows or custom view come from the subclass, and a row click
 * comes back through onResultDialogSelected with its row index. mResultDialog is the one piece of
 * state shared between showing and selecting, and it is reset on every showResultDialog call.
 */
package com.ixlerio.customview.loader.impls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.ixlerio.customview.loader.interfaces.Searcher;
import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Searcher with defaults: a progress dialog while searching, a dialog listing the results
 * (setResultDialogContent) or showing a view of them (setResultDialogViewContent), and a dialog
 * when nothing was found. Subclasses implement onSearching() and override the hooks they need.
 */
public abstract class AbstractSearchCallBack<T> implements Searcher<T> {

	protected Context mContext;

	protected Resources mResources;

	protected OnResultItemSelectListener<T> mOnResultItemSelectListener;

	private CustomDialog mResultDialog;

	public AbstractSearchCallBack(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	public void setOnResultItemSelectListener(OnResultItemSelectListener<T> listener) {
		mOnResultItemSelectListener = listener;
	}

	@Override
	public boolean setProgressDialogShown() {
		return true;
	}

	@Override
	public String getSearchHint() {
		return mResources.getString(R.string.version_please_wait);
	}

	@Override
	public int getSearchShowTime() {
		// 15 seconds, expressed in milliseconds as getSearchShowTime requires.
		return 15 * 1000;
	}

	@Override
	public void onSearchSuccess(T results) {
	}

	@Override
	public void onSearchNoResult() {
	}

	@Override
	public void onSearchFail() {
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		return false;
	}

	@Override
	public boolean isWantShowResult() {
		return true;
	}

	/**
	 * @return true to show setResultDialogViewContent(results) instead of a list of
	 *         setResultDialogContent(results)
	 */
	public boolean isCustomResultView() {
		return false;
	}

	/**
	 * @return true to choose a single result at once, without a dialog
	 */
	public boolean isSingleResultAutoChoose() {
		return false;
	}

	public String getResultDialogTilte() {
		return mResources.getString(R.string.operation_search);
	}

	public int getResultDialogIcon() {
		return android.R.drawable.ic_dialog_info;
	}

	/**
	 * Text of the button that closes the result and no-result dialogs.
	 */
	public int getResultDialogButton() {
		return android.R.string.ok;
	}

	public String getSearchNoResultContent() {
		return mResources.getString(R.string.hint_no_data);
	}

	/**
	 * One row of the result list for each result; the row index is the which of
	 * onResultDialogSelected.
	 */
	public CharSequence[] setResultDialogContent(T results) {
		// The default null gives the builder no items, so a subclass that overrides neither this
		// nor isCustomResultView gets a dialog with only the title and the OK button.
		return null;
	}

	public View setResultDialogViewContent(T results) {
		return null;
	}

	/**
	 * A result was chosen. Closes the result dialog, if there is one.
	 */
	public void onResultDialogSelected(DialogInterface dialog, T results, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The result dialog on screen, or null.
	 */
	public DialogInterface getDialogInterface() {
		return mResultDialog;
	}

	@Override
	public void showResultDialog(Context context, final T results) {
		// Cleared first so the auto-choose path below hands onResultDialogSelected a null dialog
		// rather than one from an earlier search, and the default dismiss is skipped.
		mResultDialog = null;
		// Example: a List holding one element gives a count of 1 and is chosen as row 0 with no
		// dialog. Two elements, or auto-choose off, fall through to the dialog.
		if (isSingleResultAutoChoose() && getResultCount(results) == 1) {
			onResultDialogSelected(getDialogInterface(), results, 0);
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setIcon(getResultDialogIcon());
		builder.setTitle(getResultDialogTilte());
		// A null listener with auto-dismiss on makes OK simply close the dialog.
		builder.setPositiveButton(getResultDialogButton(), null);
		builder.setAutoDismiss(true);
		if (isCustomResultView()) {
			builder.setContentView(setResultDialogViewContent(results));
		} else {
			builder.setItems(setResultDialogContent(results), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onResultDialogSelected(dialog, results, which);
				}
			});
		}
		// Not cancelled by an outside touch and drawn without the rounded border. Singleton is
		// left off, so showing it never closes another dialog.
		mResultDialog = builder.create(false, false);
		mResultDialog.show();
	}

	@Override
	public void showNoResultDialog(Context context) {
		// Built afresh on each call and not kept, unlike the result dialog; an outside touch
		// cancels it.
		new CustomDialog.Builder(context)
		.setIcon(getResultDialogIcon())
		.setTitle(getResultDialogTilte())
		.setMessage(getSearchNoResultContent())
		.setPositiveButton(getResultDialogButton(), null)
		.setAutoDismiss(true)
		.setSingleton(false)
		.create(true, false).show();
	}

	/**
	 * Counts results for the auto-choose check: the size of a Collection or Map, the length of any
	 * array (primitive arrays too, through reflection), 0 for null and 1 for any other single
	 * object such as a String.
	 */
	private static int getResultCount(Object results) {
		if (results instanceof Collection) {
			return ((Collection<?>) results).size();
		} else if (results instanceof Map) {
			return ((Map<?, ?>) results).size();
		} else if (results != null && results.getClass().isArray()) {
			return Array.getLength(results);
		}
		return results == null ? 0 : 1;
	}
}
