/*
 * A search callback whose search returns null, which does not handle the no-result case itself,
 * and which asks for a custom result view.
 */
package com.ixlerio.ihome.loader;

import android.content.Context;

import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;

import java.util.List;
import java.util.Map;

public class DeviceSearchCallBack extends AbstractSearchCallBack<List<Map>> {

	public DeviceSearchCallBack(Context context) {
		super(context);
	}

	@Override
	public List<Map> onSearching() {
		return null;
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		return false;
	}

	@Override
	public boolean isCustomResultView() {
		return true;
	}


}
