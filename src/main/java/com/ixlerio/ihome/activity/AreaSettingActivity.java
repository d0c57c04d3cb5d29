/*
 * Edits rooms and the devices in each room, using a gallery of rooms, the selected room's devices
 * and an add button. Long-pressing a room or tapping a device opens an action sheet, and both
 * sheets share one callback keyed by action id. That callback opens dialogs tagged with command
 * strings and bound to app.childHandler. Positions are saved in mSaveGalleryPosition and
 * mSaveListViewPosition before each sheet opens, so later dialogs and refreshes act on that room
 * or device. handleChildMessage refreshes the views by message code, and code 95 reloads the open
 * add-device list.
 */
package com.ixlerio.ihome.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.ui.CustomListView;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.customview.ui.ImageAdapter;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.adapter.ListViewAdapterForSet;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowArea;
import com.ixlerio.ihome.tools.CurrInfoTool;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.GalleryAdapterTool;
import com.ixlerio.ihome.tools.GridViewDataTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.List;
import java.util.Map;

public class AreaSettingActivity extends BaseControlActivity {
	private LinearLayout include_button_add;
	protected Button addDevcie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.general_content_setting);
	}

	@Override
	public void initUi() {
		/* ListView */
		listView = (CustomListView) findViewById(R.id.listView_device);
		// The adapter is read back from the list so that resetView can feed new data into the same
		// instance.
		listView.setAdapter(new ListViewAdapterForSet(mDevIdList, this));
		listViewAdapterForSet = (ListViewAdapterForSet) listView.getAdapter();
		doListViewClick();

		/* gallery */
		galleryLayout = (LinearLayout) findViewById(R.id.include_gallery);
		galleryFlow = (CustomGallery) galleryLayout.findViewById(R.id.gallery1);
		// 将房间信息Map转换为List
		mGalleryList = MapListTool.map2List(app.roomInfoMap);
		// 设置gallery的adapter
		galleryFlow.setAdapter(GalleryAdapterTool.setGalleryAdapterUseAreaInfo(this, mGalleryList));
		doGalleryClick();

		// 控件布局
		include_button_add = (LinearLayout) findViewById(R.id.include_ctrol_add);

		addDevcie = (Button) include_button_add.findViewById(R.id.button_add_device);
		// With no rooms, the button offers to add an area; setData switches this text back and
		// forth later.
		if (app.roomInfoMap.isEmpty()) {
			addDevcie.setText(getString(R.string.operation_add_area));
		}
		addDevcie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no gallery items there is no area to add devices to, so the add-area dialog
				// opens instead. Otherwise a one-button dialog lists the devices not yet in the
				// current area.
				if (galleryFlow.getAdapter() == null || galleryFlow.getAdapter().getCount() == 0) {
					CustomDialogShow.showCustomViewDialog(AreaSettingActivity.this, 0, R.string.operation_modify_area, R.string.operation_sure, R.string.operation_cancle,
							app.childHandler, customViewForAddOrEdit("AddArea"), "AddArea", true, false, false);
					return;

				}
				CustomDialogShow.showCustomOneButtonDialog(AreaSettingActivity.this, 0, R.string.operation_add_device, app.childHandler, customViewForShowDevice(),
						"AddDevice", true, false, false);
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getMessageAction().sendMessage(94);
	}

	@Override
	public void doListViewClick() {
		// The sheet is built once and reused for every item tap; only the saved position changes.
		final ActionSheet actionSheet = new ActionSheet(this);

		actionSheet.addItem(initListViewActionButtons());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the sheet shows, so the remove-from-area action knows which row
				// was chosen.
				mSaveListViewPosition = position;
				actionSheet.showAtBottom(view);
			}
		});
	}

	@Override
	public void doGalleryClick() {
		// Keeps the base class's gallery handling and adds a long-press sheet on top of it.
		super.doGalleryClick();
		final ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addItem(initGalleryActionButtons());

		galleryFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mSaveGalleryPosition = position;
				actionSheet.showAtBottom(view);
				// Remembered on the list so that resetView can dismiss this sheet if the data
				// changes while it is open.
				listView.setTag(R.id.listView_device, actionSheet);
				return false;
			}
		});
	}

	private ActionButton[] initListViewActionButtons() {
		// Id 3 maps to the remove-device case in onClickActionButton; -1 matches no case and does
		// nothing in the callback.
		int[] ids = { 3, -1 };
		int[] names = { R.string.operation_del_device_from_area, R.string.operation_cancle };
		ActionButton.ActionStyle[] styles = { ActionButton.ActionStyle.Warn, ActionButton.ActionStyle.Cancel };
		return ActionButton.addActionButtons(this, ids, names, styles, onClickActionButton);
	}

	/**
	 * Shared by both sheets: ids 0 to 2 come from the gallery sheet and id 3 from the list sheet.
	 * Each id opens a dialog tagged with a command string and bound to app.childHandler.
	 */
	private final ActionButton.OnClickActionButton onClickActionButton = new ActionButton.OnClickActionButton() {
		@Override
		public void onClickActionButton(Context context, int actionId) {
			switch (actionId) {
			case 0:
				CustomDialogShow.showCustomTextDialog(AreaSettingActivity.this, 0, R.string.operation_title, R.string.operation_suredel, app.childHandler,
						"DelArea", true, false, false);
				break;
			case 1:
				CustomDialogShow.showCustomViewDialog(AreaSettingActivity.this, 0, R.string.operation_modify_area, R.string.operation_sure, R.string.operation_cancle,
						app.childHandler, customViewForAddOrEdit("EditArea"), "EditArea", true, false, false);
				break;
			case 2:
				CustomDialogShow.showCustomViewDialog(AreaSettingActivity.this, 0, R.string.operation_modify_area, R.string.operation_sure, R.string.operation_cancle,
						app.childHandler, customViewForAddOrEdit("AddArea"), "AddArea", true, false, false);
				break;
			case 3:
				// Removing a device needs the network; without it, only the network-error dialog
				// opens.
				if (app.isNetWorkCanUse) {
					CustomDialogShow.showCustomTextDialog(AreaSettingActivity.this, 0, R.string.operation_title, R.string.operation_suredel, app.childHandler,
							"DelAreaDevice", true, true, false);

				} else {
					CustomDialogShow.showCustomOneButtonDialog(AreaSettingActivity.this, 0, R.string.operation_title, R.string.hint_neterror, true, true, false);
				}
			default:
				break;
			}
		}

	};

	private ActionButton[] initGalleryActionButtons() {
		// Ids 0, 1 and 2 select delete, edit and add area in onClickActionButton, in the same
		// order as the names array.
		int[] ids = { 0, 1, 2, -1 };
		int[] names = { R.string.operation_del_area, R.string.operation_modify_area, R.string.operation_add_area, R.string.operation_cancle };
		ActionButton.ActionStyle[] styles = { ActionButton.ActionStyle.Warn, ActionButton.ActionStyle.Normal, ActionButton.ActionStyle.Normal, ActionButton.ActionStyle.Cancel };
		return ActionButton.addActionButtons(this, ids, names, styles, onClickActionButton);
	}

	/**
	 * Kept in fields so that message code 95 can requery the devices outside the area and refresh
	 * this dialog's list.
	 */
	private List<Map> notUseDevice;
	private ListViewAdapterForShowArea adapter;

	protected View customViewForShowDevice() {
		// Computed once, when the dialog is built; the click handler below uses this area id even
		// if the gallery selection changes later.
		int currAreaId = CurrInfoTool.getCurrentAreaId(mSaveGalleryPosition, this);
		notUseDevice = app.dbHelper.selectDevInfoNotInArea(currAreaId, app.gwID);

		View contentView = View.inflate(this, R.layout.general_content_listview, null);
		ListView mListView = (ListView) contentView.findViewById(R.id.listView_for_show_device);
		TextView emptyTextView = (TextView) contentView.findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_devices);
		mListView.setEmptyView(emptyTextView);
		mListView.setAdapter(new ListViewAdapterForShowArea(notUseDevice, this));
		adapter = (ListViewAdapterForShowArea) mListView.getAdapter();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 设备id
				Map deviceMap = notUseDevice.get(position);
				String devId = String.valueOf(deviceMap.get("T_DEVICE_ID"));
				String type = String.valueOf(deviceMap.get("T_DEVICE_TYPE"));
				// The endpoint and the other constant arguments are passed as given; the current
				// area id is sent as a string.
				String devEp = "14";
				// 如果网络可以用，发送消息
				if (app.isNetWorkCanUse) {
					SendMessage.sendSetDevMsg(app, app.gwID, "2", devId, devEp, type, null, null, String.valueOf(currAreaId),
							type, null, "0", true, false);
				} else {
					CustomDialogShow.showCustomOneButtonDialog(AreaSettingActivity.this, 0, R.string.operation_title, R.string.hint_neterror, true, true, false);
				}

			}
		});

		return contentView;
	}

	/**
	 * Builds the icon grid and name field used by both the add-area and edit-area dialogs, with
	 * the first icon selected at the start.
	 */
	private View customViewForAddOrEdit(String cmd) {
		View contentView = View.inflate(this, R.layout.general_content_add, null);
		final GridView gridView = (GridView) contentView.findViewById(R.id.gridView_choose_icon);
		final EditText editText = (EditText) contentView.findViewById(R.id.editText_input_scene_name);
		editText.setSelectAllOnFocus(true);
		final GridViewAdapter adapterForChooseIcon = new GridViewAdapter(GridViewDataTool.getGridViewDataForAreaChoose(), this, true, gridView);
		adapterForChooseIcon.setSelectPostion(0);
		gridView.setAdapter(adapterForChooseIcon);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterForChooseIcon.setSelectPostion(position);
			}
		});

		if (cmd.equals("EditArea")) {
			// The stored area icon is read as an index. For icon "3" the loop selects and scrolls
			// to item 3, while a value outside 0..count-1 leaves item 0 selected.
			int s1 = StringUtil.toInteger(CurrInfoTool.getCurrentAreaIcon(mSaveGalleryPosition, this));
			for (int i = 0; i < adapterForChooseIcon.getCount(); i++) {
				if (s1 == i) {
					adapterForChooseIcon.setSelectPostion(i);
					gridView.setSelection(i);
				}
			}
			// Edit mode also pre-fills the current area name; add mode leaves the field as
			// inflated.
			editText.setText(CurrInfoTool.getCurrentAreaName(mSaveGalleryPosition, this));
			return contentView;
		}
		return contentView;
	}

	private void setData(Message msg, int position) {
		// 重置数据
		resetView();
		// 将房间信息Map转换为List
		mGalleryList = MapListTool.map2List(app.roomInfoMap);
		// 设置gallery的adapter
		ImageAdapter adapter = GalleryAdapterTool.setGalleryAdapterUseAreaInfo(this, mGalleryList);
		// With a new adapter, the gallery jumps to position and the button offers to add devices.
		// With null, the old adapter is emptied and the button offers to add an area instead.
		if (adapter != null) {
			galleryFlow.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			galleryFlow.setSelection(position, true);
			addDevcie.setText(getString(R.string.operation_add_device));
		} else {
			ImageAdapter adapter_old = (ImageAdapter) galleryFlow.getAdapter();
			adapter_old.changeData(null, null);
			addDevcie.setText(getString(R.string.operation_add_area));

		}
	}

	private void resetView() {
		setDevices(CurrInfoTool.getCurrentAreaId(mSaveGalleryPosition, this));
		listViewAdapterForSet.changeData(mDevIdList);
		// Closes a gallery sheet still open from an earlier long press, since its saved position
		// may no longer match the refreshed data.
		Object tag = listView.getTag(R.id.listView_device);
		if (tag instanceof ActionSheet) {
			ActionSheet actionSheet = (ActionSheet) tag;
			if (actionSheet.isShown()) {
				actionSheet.dismiss();
			}
		}
	}

	private void setDevices(int area_id) {
		mDevIdList = app.dbHelper.selectDevInfoByAreaID(area_id, app.gwID);
	}

	@Override
	public void handleChildMessage(Message msg){
		// Unlike the browsing screen, this override does not forward updates to the per-device
		// handlers while the list is hidden. Codes 91 and 92 reload the list only when it is
		// visible and contains the device.
		if (msg.what == 90) {
			if (listView.isShown() || app.isTaskRunBack) {
				resetView();
			}

		} else if (msg.what == 91 || msg.what == 92) {
			DeviceInfo devInfo = (DeviceInfo) msg.obj;
			if (listView.isShown()) {
				String devId = devInfo.getDevID();
				if (mDevIdList.contains(devId)) {
					resetView();
				}
			}

		} else if (msg.what == 93) {
			setData(msg, app.roomInfoMap.size());
		} else if (msg.what == 94) {
			setData(msg, mSaveGalleryPosition);
		} else if (msg.what == 95) {
			// adapter is set only after the add-device dialog has been built, so this refresh is
			// skipped before then. After that, it requeries the devices outside the current area,
			// updates the list and shows a sent toast.
			if (adapter != null) {
				int currAreaId = CurrInfoTool.getCurrentAreaId(mSaveGalleryPosition, this);
				notUseDevice = app.dbHelper.selectDevInfoNotInArea(currAreaId, app.gwID);
				adapter.changeData(notUseDevice);
				CustomToast.showToast(this, getString(R.string.hint_send_ok), 0, false);
			}
		}
	}

}
