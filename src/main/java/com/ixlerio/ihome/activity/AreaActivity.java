/*
 * Shows the devices of the room picked in a gallery strip, keeping a device list and the gallery
 * in step with the app's room map and database. initUi wires both views once, and later refreshes
 * arrive as handler message codes. setData rebuilds the gallery, and resetView requeries the
 * devices of the area at mSaveGalleryPosition. Device updates for the visible area reload the
 * list, while updates that arrive while the list is hidden go to the inherited per-device
 * handlers.
 */
package com.ixlerio.ihome.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talletro.ihome.wan.entity.DeviceInfo;

import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.ui.CustomListView;
import com.ixlerio.customview.ui.ImageAdapter;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.ListViewAdapter;
import com.ixlerio.ihome.tools.CurrInfoTool;
import com.ixlerio.ihome.tools.GalleryAdapterTool;
import com.ixlerio.ihome.tools.MapListTool;

public class AreaActivity extends BaseControlActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.general_content_control);
	}

	@Override
	public void initUi() {

		animViewGroup = (ViewGroup) findViewById(R.id.relativeLayout_container);
		animViewGroup.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		parentLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ajust);

		/* ListView */
		listView = (CustomListView) findViewById(R.id.listView_device);

		// An empty device list shows the no-data hint instead of a blank list.
		TextView emptyTextView = (TextView) findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_data);
		listView.setEmptyView(emptyTextView);

		listViewAdapter = new ListViewAdapter(mDevIdList, this);
		listView.setAdapter(listViewAdapter);
		doListViewClick();

		/* gallery */
		galleryLayout = (LinearLayout) findViewById(R.id.include_gallery);
		galleryFlow = (CustomGallery) galleryLayout.findViewById(R.id.gallery1);
		// 将房间信息Map转换为List
		mGalleryList = MapListTool.map2List(app.roomInfoMap);
		// 设置gallery的adapter
		galleryFlow.setAdapter(GalleryAdapterTool.setGalleryAdapterUseAreaInfo(this, mGalleryList));
		doGalleryClick();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After a state restore this posts code 94, which handleChildMessage answers by calling
		// setData at the saved gallery position, so both views are rebuilt.
		getMessageAction().sendMessage(94);
	}

	private void setDevices(int area_id) {
		mDevIdList = app.dbHelper.selectDevInfoByAreaID(area_id, app.gwID);
	}

	/**
	 * Requeries the devices of the area found at the saved gallery position for the current
	 * gateway, and pushes them into the existing adapter rather than creating a new one.
	 */
	private void resetView() {
		setDevices(CurrInfoTool.getCurrentAreaId(mSaveGalleryPosition, this));
		listViewAdapter.changeData(mDevIdList);
	}

	/**
	 * 设置数据
	 */
	private void setData(Message msg, int position) {
		// 重置数据
		resetView();
		// 将房间信息Map转换为List
		mGalleryList = MapListTool.map2List(app.roomInfoMap);
		// 设置gallery的adapter
		ImageAdapter adapter = GalleryAdapterTool.setGalleryAdapterUseAreaInfo(this, mGalleryList);
		// A null adapter from the tool keeps the old gallery adapter in place but empties it with
		// null data.
		if (adapter != null) {
			galleryFlow.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			galleryFlow.setSelection(mSaveGalleryPosition, true);
		} else {
			ImageAdapter adapter_old = (ImageAdapter) galleryFlow.getAdapter();
			adapter_old.changeData(null, null);
		}
	}

	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
		super.handleChildMessage(msg);
		if (msg.what == 90) {
			// Reloads only when the list is visible or app.isTaskRunBack is set, which avoids
			// requeries for a hidden screen.
			if (listView.isShown() || app.isTaskRunBack) {
				resetView();
			}

		} else if (msg.what == 91) {
			DeviceInfo devInfo = (DeviceInfo) msg.obj;
			if (listView.isShown()) {
				String devId = devInfo.getDevID();
				// A device outside the shown area leaves the list untouched.
				if (mDevIdList.contains(devId)) {
					resetView();
				}
			} else {
				onMessageIsDeviceDatas(devInfo, devInfo.getDevEPInfo());
			}
		} else if (msg.what == 92) {
			DeviceInfo devInfo = (DeviceInfo) msg.obj;
			if (listView.isShown()) {
				String devId = devInfo.getDevID();
				if (mDevIdList.contains(devId)) {
					resetView();
				}
			} else {
				onMessageIsSetStatus(devInfo, devInfo.getDevEPInfo());
			}
		} else if (msg.what == 93) {
			setData(msg, app.roomInfoMap.size());
		} else if (msg.what == 94) {
			setData(msg, mSaveGalleryPosition);
		}
	}

}
