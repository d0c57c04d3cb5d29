/*
 * Lists the devices of the module picked in the gallery and lets the user act on one. Tapping a
 * row saves its position in mSaveListViewPosition and opens an action sheet. Each button routes
 * through onClickActionButton, which can open a delete confirmation, open a rename dialog built by
 * setUpEditext, make the device blink, or open a per-type setup screen in modifyDevInfo. Each of
 * these reads the saved position. handleChildMessage reloads the list from the database through
 * resetView, and message 111 sends a set-device request for the saved device.
 */
package com.ixlerio.ihome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.ui.CustomListView;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.childActivity.ConfigCameraActivity;
import com.ixlerio.ihome.activity.childActivity.SetBindSceneActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlAirCondActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlGeneralActivity;
import com.ixlerio.ihome.adapter.GridViewAdapterForDeviceCategory;
import com.ixlerio.ihome.adapter.ListViewAdapterForSet;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.GalleryAdapterTool;
import com.ixlerio.ihome.tools.GridViewDataTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设置-设备-/删除/修改/绑定场景
 */
public class DeviceSettingActivity extends BaseControlActivity {

	/**
	 * Request code for SetBindSceneActivity. onActivityResult reloads the list only when this code
	 * comes back with result -1, which is Activity.RESULT_OK.
	 */
	final int REQUEST_BIND_SCENE = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * @see com.ixlerio.ihome.activity.BaseControlActivity#initContentView()
	 */
	@Override
	public void initContentView() {
		setContentView(R.layout.general_content_setting);
	}
	
	/**
	 * @see com.ixlerio.ihome.activity.BaseControlActivity#initUi()
	 */
	@Override
	public void initUi() {
		listView = (CustomListView)findViewById(R.id.listView_device);
		TextView emptyTextView=(TextView)findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_devices);
		listView.setEmptyView(emptyTextView);
		listView.setAdapter(new ListViewAdapterForSet(mDevIdList, this));
		// The adapter is kept in a field so resetView can hand it each newly queried id list
		// through changeData.
		listViewAdapterForSet = (ListViewAdapterForSet)listView.getAdapter();
		doListViewClick();
		
		galleryLayout = (LinearLayout)findViewById(R.id.include_gallery);
		galleryFlow = (CustomGallery) galleryLayout.findViewById(R.id.gallery1);
		galleryFlow.setAdapter(GalleryAdapterTool.setGalleryAdapterForDevice(this));
		doGalleryClick();
		
		TextView textViewAdd = (TextView) findViewById(R.id.button_add_device);
		textViewAdd.setText(getString(R.string.operation_click_modify_device));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Message 90 is one of the codes handleChildMessage answers by re-reading the device list,
		// so the restored screen shows current data.
		getMessageAction().sendMessage(90);
	}
	
	
	/**
	 * @see com.ixlerio.ihome.activity.BaseControlActivity#doListViewClick()
	 */
	@Override
	public void doListViewClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is saved because the action button callback receives only a context
				// and a tag, and the later handlers index mDevIdList with this field.
				mSaveListViewPosition = position;
				final String devID = mDevIdList.get(position);
				// String.valueOf turns a missing type entry into the text "null", which matches no
				// type below and so takes the else branch.
				final String devType = String.valueOf(app.devInfoMapByDevId.get(devID).get("T_DEVICE_TYPE"));
				ActionSheet actionSheet = new ActionSheet(DeviceSettingActivity.this);
				actionSheet.addItem(initListViewActionButtons());
				// These are the same types modifyDevInfo has branches for, so only devices with a
				// setup screen keep the fourth item.
				if("22".equals(devType)||DeviceTool.isBindSceneByType(devType)||"69".equals(devType)||"70".equals(devType)||"75".equals(devType)){
					actionSheet.showAtBottom(view);
				}else{
					// these device types have nothing to configure, so drop the "set key" item
					actionSheet.removeItem(3);
					actionSheet.commit();
					actionSheet.showAtBottom(view);
				}
				// The sheet is stored as the list's tag so resetView can dismiss it when the list
				// is reloaded underneath it.
				listView.setTag(R.id.listView_device, actionSheet);
			}

		});
	}
	
	private ActionButton[] initListViewActionButtons() {
		// Each tag selects a case in onClickActionButton. Cancel has tag -1, which matches no
		// case, so it triggers nothing there.
		int[] actionTags={0,1,2,3,-1};
		int[] actionTexts={R.string.operation_del_device,R.string.operation_modify_device,R.string.operation_search,R.string.operation_set_key,R.string.operation_cancle};
		ActionButton.ActionStyle[] actionStyles={ActionButton.ActionStyle.Warn,ActionButton.ActionStyle.Normal,ActionButton.ActionStyle.Normal,ActionButton.ActionStyle.Normal,ActionButton.ActionStyle.Cancel};
		return ActionButton.addActionButtons(this, actionTags, actionTexts, actionStyles, onClickActionButton);
	}
	
	private final ActionButton.OnClickActionButton onClickActionButton = new ActionButton.OnClickActionButton(){
		@Override
		public void onClickActionButton(Context context,int actionTag) {
			switch (actionTag) {
			case 0:
				// No deletion is sent here. The dialog only receives app.childHandler and the
				// "DelDevice" key.
				CustomDialogShow.showCustomTextDialog(context, 0, R.string.operation_title, R.string.operation_suredel, app.childHandler, "DelDevice", true, true, false);
				break;
			case 1:
				// The dialog body comes from setUpEditext for the saved row, with name fields and,
				// for some types, a category grid.
				CustomDialogShow.showCustomButtonDialogForDeviceSetting(context,setUpEditext(mSaveListViewPosition), true, false, false);
				break;
			case 2:
				makeDeviceBlind(mSaveListViewPosition);
				break;
			case 3:
				modifyDevInfo(mSaveListViewPosition);
				break;
			}
		}
	};
	
	
	/**
	 * 快闪
	 * @param position
	 */
	private void makeDeviceBlind(int position){
		String devID = mDevIdList.get(position);
		// Sends the blink request through the current gateway, then tells the user to look for the
		// device.
		NetSDK.sendMakeDevBlinkMsg(app.gwID, devID, "10");
		CustomToast.showToast(this, getString(R.string.hint_search_device_hint), Toast.LENGTH_LONG, false);
	}
	
	
	/**
	 * 修改设备({@link SetIrCtrlGeneralActivity}/{@link SetIrCtrlAirCondActivity}/{@link SetBindSceneActivity}/{@link ConfigCameraActivity})
	 * @see 设备类型为22跳转至:{@link SetIrCtrlGeneralActivity}/{@link SetIrCtrlAirCondActivity}
	 * @see 绑定场景类设备及69/70跳转至:{@link SetBindSceneActivity}
	 * @see 设备类型为75跳转至:{@link ConfigCameraActivity}
	 * @param position
	 */
	@SuppressWarnings("unchecked")
	private void modifyDevInfo(int position) {
		// Copies the device's id, name and type, plus the id and data of its first endpoint, into
		// one bundle. The type travels under the "T_DEVICE_EP_TYPE" key. The target screen is then
		// chosen by device type, and any type matching no branch opens nothing.
		String devID = mDevIdList.get(position);
		Map<String, Object> devMap = app.devInfoMapByDevId.get(devID);
		String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
		String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
		String devCategory = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
		String areaID = String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
		Map<String, Object> epInfoMap = MapListTool.getFirstElementFromDevInfo(devMap);
		String devEP = String.valueOf(epInfoMap.get("T_DEVICE_EP"));
		String devStatus = String.valueOf(epInfoMap.get("T_DEVICE_EP_DATA"));
		Bundle bundle = new Bundle();
		bundle.putString("T_DEVICE_ID", devID);
		bundle.putString("T_DEVICE_NAME", devName);
		bundle.putString("T_DEVICE_EP", devEP);
		bundle.putString("T_DEVICE_EP_TYPE", devType);
		bundle.putString("T_DEVICE_EP_DATA", devStatus);
		if("22".equals(devType)){
			bundle.putString("T_DEVICE_AREA_ID", areaID);
			bundle.putBoolean("boolean", false);
			// Every category except "0104" opens the general screen. "0104" opens the
			// air-conditioner screen.
			if("0101".equals(devCategory)||"0102".equals(devCategory)) {
				JumpTo(SetIrCtrlGeneralActivity.class, bundle);
			}else if("0103".equals(devCategory)) {
				JumpTo(SetIrCtrlGeneralActivity.class, bundle);
			}else if("0104".equals(devCategory)) {
				JumpTo(SetIrCtrlAirCondActivity.class, bundle);
			}else{
				JumpTo(SetIrCtrlGeneralActivity.class, bundle);
			}
		}else if(DeviceTool.isBindSceneByType(devType)||"69".equals(devType)||"70".equals(devType)){
			// "integer" is set from the type, for example "33" gives 3 and "70" gives 4. A
			// bind-scene type not listed here leaves it unset.
			bundle.putBoolean("boolean", true);
			if("32".equals(devType)){
				bundle.putInt("integer", 2);
			}else if("33".equals(devType)||"35".equals(devType)){
				bundle.putInt("integer", 3);
			}else if("34".equals(devType)||"69".equals(devType)||"70".equals(devType)){
				bundle.putInt("integer", 4);
			}else if("36".equals(devType)){
				bundle.putInt("integer", 6);
			}
			// The result returns to onActivityResult under REQUEST_BIND_SCENE.
			JumpForResult(SetBindSceneActivity.class, REQUEST_BIND_SCENE, bundle);
		}else if("75".equals(devType)){
			CameraInfo camera = new CameraInfo();
			// The camera password is read from preferences under the device id plus "_PASS", with
			// a fixed default when none is stored.
			camera.password = app.mPreference.getString(devID + "_PASS", "888888");
			bundle.putSerializable("camera", camera);
			JumpTo(ConfigCameraActivity.class, bundle);
		}
	}
	
	@SuppressWarnings("unchecked")
	private View setUpEditext(int position) {
		// Builds the content of the rename dialog: the device name, up to four endpoint names, and
		// a category grid for some types.
		View editextView = View.inflate(this, R.layout.device_setting_category, null);
		EditText editText_Name = (EditText) editextView.findViewById(R.id.editText_phonenum);
		editText_Name.setSelectAllOnFocus(true);
		TextView textView_ep = (TextView) editextView.findViewById(R.id.textView_hint);
		textView_ep.setText(getString(R.string.hint_name));
		LinearLayout linearLayout_ep_1 = (LinearLayout) editextView.findViewById(R.id.LinearLayout_ep_1);
		LinearLayout linearLayout_ep_2 = (LinearLayout) editextView.findViewById(R.id.LinearLayout_ep_2);
		LinearLayout linearLayout_ep_3 = (LinearLayout) editextView.findViewById(R.id.LinearLayout_ep_3);
		LinearLayout linearLayout_ep_4 = (LinearLayout) editextView.findViewById(R.id.LinearLayout_ep_4);
		EditText editText_ep_1_Name = (EditText) editextView.findViewById(R.id.editText_ep_1);
		EditText editText_ep_2_Name = (EditText) editextView.findViewById(R.id.editText_ep_2);
		EditText editText_ep_3_Name = (EditText) editextView.findViewById(R.id.editText_ep_3);
		EditText editText_ep_4_Name = (EditText) editextView.findViewById(R.id.editText_ep_4);
		
		String devID = mDevIdList.get(position);
		Map<String, Object> devMap = app.devInfoMapByDevId.get(devID);
		String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
		Map<String, Map<String, Object>> epInfosMap = (Map<String, Map<String, Object>>)devMap.get("T_DEVICE_DATA");
		Iterator<Map<String, Object>> iterator = epInfosMap.values().iterator();
		
		// Bind-scene types skip this loop, so their endpoint rows keep the layout's defaults. Each
		// endpoint writes only its own field, so map order does not matter. For example, endpoints
		// "14" and "15" fill fields 1 and 2 and make rows 1 and 2 visible.
		while(iterator.hasNext()&&!DeviceTool.isBindSceneByType(devType)){
			Map<String, Object> epInfosMapTemp = iterator.next();
			String ep = String.valueOf(epInfosMapTemp.get("T_DEVICE_EP"));
			String name = String.valueOf(epInfosMapTemp.get("T_DEVICE_EP_NAME"));
			name = StringUtil.isNullOrEmpty(name) ? "" : name;
			if("14".equals(ep)){
				editText_ep_1_Name.setText(name);
			}else if("15".equals(ep)){
				linearLayout_ep_1.setVisibility(View.VISIBLE);
				linearLayout_ep_2.setVisibility(View.VISIBLE);
				editText_ep_2_Name.setText(name);
			}else if("16".equals(ep)){
				linearLayout_ep_3.setVisibility(View.VISIBLE);
				editText_ep_3_Name.setText(name);
			}else if("17".equals(ep)){
				linearLayout_ep_4.setVisibility(View.VISIBLE);
				editText_ep_4_Name.setText(name);
			}
		}
		// Adds the icon grid only for the types setDeviceCategory handles.
		setDeviceCategory(editextView, position, devMap, devType);
		String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
		if(StringUtil.isNullOrEmpty(devName)){
			// An empty stored name is replaced by the default name for the device type.
			devName = DeviceTool.getDevDefaultNameByType(this, devType);
		}
		editText_Name.setText(devName);
		// devMap is attached to the name field so whatever reads the field later can reach this
		// device's data.
		editText_Name.setTag(devMap);
		return editextView;
	}
	
	
	/**
	 * 设置设备种类分类(device 16|22|65|50|57|61)
	 * @param editextView
	 * @param position
	 * @param devMap
	 * @param devType
	 */
	private void setDeviceCategory(View editextView, int position, Map<String, Object> devMap, String devType) {
		LinearLayout LinearLayout_gridview_choose = (LinearLayout) editextView.findViewById(R.id.LinearLayout_gridview_choose);
		List<Map<String, Object>> listData = null;
		// Picks the grid data by type. Any other type returns early and leaves the grid's
		// visibility unchanged.
		if("16".equals(devType)){
			listData = GridViewDataTool.getGridViewForDeviceDock(R.drawable.device_default_jack);
		}else if("22".equals(devType)){
			listData = GridViewDataTool.getGridViewForDeviceIr();
		}else if("65".equals(devType)){
			listData = GridViewDataTool.getGridViewForDeviceShade();
		}else if("50".equals(devType)||"57".equals(devType)||"61".equals(devType)){
			listData = GridViewDataTool.getGridViewForDeviceDock(R.drawable.default_device_light_off);
		}else{
			return;
		}
		LinearLayout_gridview_choose.setVisibility(View.VISIBLE);
		GridView gridView = (GridView) editextView.findViewById(R.id.gridView_choose_icon);
		GridViewAdapterForDeviceCategory adapter = new GridViewAdapterForDeviceCategory(listData, this);
		gridView.setAdapter(adapter);
		String devCategory = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
		// The category drops its first two characters to give the grid index, so "0103" gives "03"
		// and then 3. An empty category keeps index 0.
		int cateInt = 0;
		if(!StringUtil.isNullOrEmpty(devCategory)){
			cateInt = StringUtil.toInteger(devCategory.substring(2));
		}
		if(adapter.getSelection()!= cateInt){
			adapter.setSelection(cateInt);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(REQUEST_BIND_SCENE == requestCode&&-1==resultCode){
			getMessageAction().sendMessage(90);
		} 
	}

	private void resetView() {
		// Re-reads the list for the current gallery position, pushes it to the adapter, and closes
		// any sheet that belonged to the old list.
		setDevices(mSaveGalleryPosition);
		listViewAdapterForSet.changeData(mDevIdList);
		Object object = listView.getTag(R.id.listView_device);
		if(object instanceof ActionSheet){
			ActionSheet actionSheet = (ActionSheet)object;
			if(actionSheet.isShown()){
				actionSheet.dismiss();
			}
		}
	}
	
	private void setDevices(int pos){
		// Replaces the list with a fresh query for this gateway and module position, so positions
		// saved earlier index the new list.
		mDevIdList = app.dbHelper.selectDevInfoByModule(app.gwID, pos);
	}

	@Override
	public void handleChildMessage(Message msg) {
		if (msg.what == 90||
				msg.what == 93		||
				msg.what == 94
				) {
			// Messages 90, 93 and 94 reload the list only when it is visible or app.isTaskRunBack
			// is set.
			if(listView.isShown() || app.isTaskRunBack){
				resetView();
			}
		} else if (msg.what == 91||msg.what == 92) {
			// Messages 91 and 92 carry a DeviceInfo. The list is reloaded only when it is visible
			// and that device is in it.
			DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
			if(listView.isShown()){
				String devID = deviceInfo.getDevID();
				if(mDevIdList.contains(devID)){
					resetView();
				}
			}
		}else if(msg.what == 111){
			// The request is sent only while app.isNetWorkCanUse is set. Otherwise an error dialog
			// is shown, and any exception while sending is printed and dropped.
			if(app.isNetWorkCanUse){
				try {
					String devID = mDevIdList.get(mSaveListViewPosition);
					SendMessage.sendSetDevMsg(app,app.gwID, "3", devID, null, null, null, null, null, null, null, null, true,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.operation_title, R.string.hint_neterror, true, true, false);
			}
		}
	}

}
