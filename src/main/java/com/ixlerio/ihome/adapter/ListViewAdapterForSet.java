/*
 * Reuses ListViewAdapter unchanged except that device icons get no click listener, so tapping an
 * icon does nothing.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class ListViewAdapterForSet extends ListViewAdapter{

	public ListViewAdapterForSet(List<String> listData, Context context) {
		super(listData, context);
	}

	@Override
	protected void doImageViewClick(final String devID, final Map devMap, String gwId, String devType, final ViewHolder holder, boolean isOnLine) {
		holder.devIconImageView.setOnClickListener(null);
	}

}
