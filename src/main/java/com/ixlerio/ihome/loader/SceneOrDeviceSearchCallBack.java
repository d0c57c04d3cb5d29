/*
 * Supplies the rows shown for choosing a scene or a device and displays them through
 * ListViewAdapterForNFC. Search type 0 lists the application's scenes from sceneInfoMap, type 1
 * queries the gateway's controllable devices by type, and any other value yields null. The same
 * search type is passed on to the adapter.
 */
package com.ixlerio.ihome.loader;

import android.widget.ListAdapter;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.adapter.ListViewAdapterForNFC;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.MapListTool;

import java.util.List;
import java.util.Map;

public class SceneOrDeviceSearchCallBack extends AbsCustomViewSearchCallBack<List<Map>> {

	private int mSearchType;

	private MainApplication mApp;

	public SceneOrDeviceSearchCallBack(MainApplication mApp, int searchType) {
		super(mApp);
		this.mSearchType = searchType;
		this.mApp = mApp;
	}

	@Override
	public List<Map> onSearching() {
		List<Map> rspDatas = null;
		if (mSearchType == 0) {
			rspDatas = MapListTool.map2List(mApp.sceneInfoMap);
		} else if (1 == mSearchType) {
			String[] nfc_device = { "67", "68", "69", "70" };
			// The copy must have at least four entries, or the arraycopy below throws
			// IndexOutOfBoundsException.
			String[] sceneDockType = DeviceTool.DEVICE_HAS_TASK_TYPES.clone();
			// The NFC types replace the first four entries of this copy; DeviceTool's array stays
			// as it is for its other readers.
			System.arraycopy(nfc_device, 0, sceneDockType, 0, nfc_device.length);
			rspDatas = mApp.dbHelper.selectDevInfoWhoCanControl(mApp.gwID, sceneDockType);
		}
		return rspDatas;
	}

	@Override
	public ListAdapter setAdapter(List<Map> results) {
		ListViewAdapterForNFC mAdapter = new ListViewAdapterForNFC(results, mContext, mSearchType);
		return mAdapter;
	}
}
