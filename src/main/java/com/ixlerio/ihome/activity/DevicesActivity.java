/*
 * Shows the devices of the module picked in the gallery as a list, and reloads that list from the
 * database when handleChildMessage receives device messages. handleChildMessage first passes each
 * message to the base class. Messages 91 and 92 reload the list when it is visible and the device
 * is in it. When the list is hidden, they are passed to onMessageIsDeviceDatas or
 * onMessageIsSetStatus with the device's endpoint info.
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
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.ListViewAdapter;
import com.ixlerio.ihome.tools.GalleryAdapterTool;

/**
 * 设备 - 列表/详情/控制
 */
public class DevicesActivity extends BaseControlActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see com.ixlerio.ihome.activity.BaseControlActivity#initContentView()
	 */
	@Override
	public void initContentView() {
		setContentView(R.layout.general_content_control);
	}
	
	/**
	 * @see com.ixlerio.ihome.activity.BaseControlActivity#initUi()
	 */
	@Override
	public void initUi() {
		animViewGroup = (ViewGroup)findViewById(R.id.relativeLayout_container);
		// Keeps the container's drawing cache during animations.
		animViewGroup.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		parentLayout = (RelativeLayout)findViewById(R.id.relativeLayout_ajust);
		listView = (CustomListView)findViewById(R.id.listView_device);
		TextView emptyTextView=(TextView)findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_devices);
		listView.setEmptyView(emptyTextView);
		listView.setAdapter(new ListViewAdapter(mDevIdList, this));
		// The adapter is kept in a field so resetView can pass it each newly queried id list.
		listViewAdapter = (ListViewAdapter)listView.getAdapter();
		doListViewClick();
		
		galleryLayout = (LinearLayout)findViewById(R.id.include_gallery);
		galleryFlow = (CustomGallery) galleryLayout.findViewById(R.id.gallery1);
		galleryFlow.setAdapter(GalleryAdapterTool.setGalleryAdapterForDevice(this));
		doGalleryClick();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Message 90 is one of the codes handleChildMessage answers by re-reading the device list.
		getMessageAction().sendMessage(90);
	}
	
	private void resetView() {
		setDevices(mSaveGalleryPosition);
		listViewAdapter.changeData(mDevIdList);
	}
	
	private void setDevices(int pos){
		mDevIdList = app.dbHelper.selectDevInfoByModule(app.gwID, pos);
	}

	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
		super.handleChildMessage(msg);
		
		if (msg.what == 90||
				msg.what == 93		||
				msg.what == 94
				) {
			// Messages 90, 93 and 94 reload the list only when it is visible or app.isTaskRunBack
			// is set.
			if(listView.isShown() || app.isTaskRunBack){
				resetView();
			}
		} else if (msg.what == 91) {
			DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
			if(listView.isShown()){
				String devID = deviceInfo.getDevID();
				if(mDevIdList.contains(devID)){
					resetView();
				}
			}else{
				// With the list hidden, the new device data goes to onMessageIsDeviceDatas
				// together with its endpoint info.
				onMessageIsDeviceDatas(deviceInfo, deviceInfo.getDevEPInfo());
			}
			
		}else if( msg.what == 92) {
			DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
			if(listView.isShown()){
				String devID = deviceInfo.getDevID();
				if(mDevIdList.contains(devID)){
					resetView();
				}
			}else{
				// With the list hidden, a status message goes to onMessageIsSetStatus together
				// with the device's endpoint info.
				onMessageIsSetStatus(deviceInfo, deviceInfo.getDevEPInfo());
			}
		}
	}

	
}
