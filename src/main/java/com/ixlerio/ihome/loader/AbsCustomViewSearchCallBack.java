/*
 * Base class for search callbacks that show their results in a custom list view rather than as
 * plain dialog items. Subclasses supply the list adapter through setAdapter. A tap on a row first
 * calls onResultDialogSelected and then, if one is set, the external result-item listener.
 */
package com.ixlerio.ihome.loader;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;
import com.ixlerio.ihome.R;

public abstract class AbsCustomViewSearchCallBack<Type> extends AbstractSearchCallBack<Type> {

	public AbsCustomViewSearchCallBack(Context context) {
		super(context);
	}

	@Override
	public String getSearchNoResultContent() {
		return mResources.getString(R.string.hint_no_data);
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		// A search with no result is not handled here. getSearchNoResultContent supplies the
		// no-data hint text.
		return false;
	}

	@Override
	public boolean isCustomResultView() {
		return true;
	}

	@Override
	public View setResultDialogViewContent(final Type results) {
		View view = View.inflate(mContext, R.layout.general_content_listview, null);
		ListView mListView = (ListView) view.findViewById(R.id.listView_for_show_device);
		// The adapter is created once for each result set and captured by the click listener, so
		// the external listener gets the same adapter that is displayed.
		final ListAdapter adapter = setAdapter(results);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbsCustomViewSearchCallBack.this.onResultDialogSelected(getDialogInterface(), results, position);
				if (mOnResultItemSelectListener != null)
					mOnResultItemSelectListener.onResultItemSelectListener(adapter, results, position,
							AbsCustomViewSearchCallBack.this);
			}
		});
		return view;
	}

	public abstract ListAdapter setAdapter(Type results);

}
