/*
 * Backs the list of sector entries to be written to an NFC tag, where row 0 is the fixed tag row,
 * row 1 the scene row and each later row a device. getView inflates a new row on each call, and
 * bindView picks a binder by position. For device rows, the endpoint type decides whether a
 * switch, a button or neither is shown. Row clicks and the footer start a search loader and record
 * the target row in mCurrentPos. SearchResultListener later reads that field to add, replace or
 * remove the entry, so a search must start before its result is chosen.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.customview.loader.interfaces.Searcher;
import com.ixlerio.customview.ui.CustomSeekBar;
import com.ixlerio.customview.ui.Switch;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.loader.SceneOrDeviceSearchCallBack;
import com.ixlerio.ihome.nfc.MifareSectorInfo;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.DimmerLightInfo;
import com.ixlerio.ihome.tools.IRControlKeySet;
import com.ixlerio.ihome.tools.IconTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListViewAdapterForNFCMClassic extends BaseAdapter implements AbsListView.RecyclerListener {
	private final Context mContext;
	private final MainApplication mApp;
	private final Resources mResources;
	private final ListView mListView;
	private final View mFooterView;
	private final IRControlKeySet mIrControlKeySet;
	private final SearchLoaderManager mSearchLoaderManager;
	private final SceneOrDeviceSearchCallBack mSearchScene;
	private final SceneOrDeviceSearchCallBack mSearchDevice;
	private final DimmerLightInfo mDimmerLightInfo;

	/**
	 * Switch state per row position. bindDeviceView fills it from the row's begin data, the switch
	 * listener overwrites it, and doConvertViewClick reads it.
	 */
	private final Map<Integer, Boolean> mSaveStateMap;

	public ListViewAdapterForNFCMClassic(BaseActivity context, MainApplication app, ListView listView, 
			View listViewFooterView, List<MifareSectorInfo> listDataInfos) {
		mContext = context;
		mApp = app;
		mResources = app.getResources();
		mListView = listView;
		mFooterView = listViewFooterView;
		// The caller's list reference is kept as is, so changeData's clear and addAll change that
		// same list.
		listData = listDataInfos;

		mIrControlKeySet = new IRControlKeySet(context);
		mDimmerLightInfo = new DimmerLightInfo(context);

		mSearchLoaderManager = SearchLoaderManager.getInstance();
		// Both callbacks share one result listener, which tells them apart by reference comparison
		// against these two fields.
		mSearchScene = new SceneOrDeviceSearchCallBack(app, 0);
		mSearchDevice = new SceneOrDeviceSearchCallBack(app, 1);
		Searcher.OnResultItemSelectListener<List<Map>> searchResultListener = new SearchResultListener();
		mSearchScene.setOnResultItemSelectListener(searchResultListener);
		mSearchDevice.setOnResultItemSelectListener(searchResultListener);
		mSaveStateMap = new HashMap<Integer, Boolean>();
	}

	private List<MifareSectorInfo> listData;

	/**
	 * Replaces the contents in place, and a null argument leaves the list empty. The first two
	 * entries survive the empty-ID sweep, so rows 0 and 1 keep their fixed meaning even when
	 * blank.
	 */
	public void changeData(List<MifareSectorInfo> newListData) {
		listData.clear();
		if(newListData != null) {
			listData.addAll(newListData);
		}
		removeDeviceDataNull();
		notifyDataSetChanged();
	}

	// 移除前两项之后ID为空的数据
	private void removeDeviceDataNull() {
		if(listData != null) {
			int index = -1;
			// Iterator.remove lets entries be dropped during the walk. index counts original
			// positions, so for IDs "", "", "5", "" only the fourth entry is removed.
			for(Iterator<MifareSectorInfo> iterator = listData.iterator();iterator.hasNext();) {
				MifareSectorInfo mifareSectorInfo = iterator.next();
				index++;
				if(index == 0 || index == 1){
					continue;
				}
				String id = mifareSectorInfo.getID();
				if(StringUtil.isNullOrEmpty(id)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Hides with INVISIBLE rather than GONE, so the list keeps its layout space. Visibility is
	 * changed only when isShown disagrees with the wanted state.
	 */
	private void toggleListViewState(boolean shown) {
		if(!shown) {
			if(mListView.isShown()) {
				mListView.setVisibility(View.INVISIBLE);
			}
		} else {
			if(!mListView.isShown()){
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getCount() {
		// Showing or hiding the ListView happens here as a side effect, so any call, including the
		// one inside getItem, can change its visibility.
		if(listData == null || listData.isEmpty()) {
			toggleListViewState(false);
			return 0;
		} else {
			toggleListViewState(true);
			return listData.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null. An example is mCurrentPos equal to the count after a
		// footer click, which the result listener treats as an add.
		return position >= 0 && position < getCount() ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder = new ViewHolder();  

		// convertView is ignored and a new row is inflated each time, so every holder and listener
		// starts fresh.
		convertView = View.inflate(mContext, R.layout.nfc_listitem, null);  

		holder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_list);
		holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_list);
		holder.areaTextView = (TextView) convertView.findViewById(R.id.textView_where);
		holder.mSwitch = (Switch) convertView.findViewById(R.id.switch_on_off);
		holder.button = (Button) convertView.findViewById(R.id.button_ir_choose);

		// 取出数据
		final MifareSectorInfo sectorInfo = (MifareSectorInfo) getItem(position);
		// Binding runs before click wiring because bindDeviceView stores the switch state that
		// doConvertViewClick then applies.
		bindView(sectorInfo, holder, position);

		doConvertViewClick(convertView, holder, sectorInfo, position);

		return convertView;
	}  

	@Override
	public void onMovedToScrapHeap(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
	}

	private void doConvertViewClick(View convertView, ViewHolder holder, final MifareSectorInfo sectorInfo, final int position) {
		// Each row's listener carries its own position. The footer is rewired with -1 on every
		// bind, and NewSearchListener treats -1 as adding a device.
		convertView.setOnClickListener(new NewSearchListener(position));

		// 为添加设置事件
		mFooterView.setOnClickListener(new NewSearchListener(-1));

		// Rows never bound as devices have no key, so String.valueOf gives "null" and parseBoolean
		// yields false.
		final boolean isChecked = Boolean.parseBoolean(String.valueOf(mSaveStateMap.get(position)));
		// setChecked runs before the listener is attached, so restoring the state does not fire
		// onCheckedChanged.
		holder.mSwitch.setChecked(isChecked);
		holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked asks DeviceTool for data with 0 and unchecked with 1. If nothing comes
				// back, the begin data stays as it was, but the state is still recorded.
				int isOpenData = isChecked ? 0 : 1;
				MifareSectorInfo sectorInfo = (MifareSectorInfo) getItem(position);
				String epType = sectorInfo.getEpType();
				String epData = DeviceTool.getDevCtrlDataByType(epType, isOpenData);
				if(!StringUtil.isNullOrEmpty(epData)) {
					sectorInfo.setBeginData(epData);
					// The refresh leads to a rebind, where bindDeviceView recomputes the stored
					// state from the new begin data.
					notifyDataSetChanged();
				}
				mSaveStateMap.put(position, isChecked);
			}
		});
	}

	/**
	 * Position alone picks the binder: 0 is the tag row, 1 the scene row, and anything later a
	 * device row.
	 */
	private void bindView(MifareSectorInfo sectorInfo, ViewHolder holder, int position) {
		if(position == 0) {
			bindNfcIdView(sectorInfo, holder);
		} else if(position == 1) {
			bindSceneView(sectorInfo, holder);
		} else {
			bindDeviceView(sectorInfo, holder, position);
		}
	}

	private void bindNfcIdView(MifareSectorInfo sectorInfo, ViewHolder holder) {
		holder.devIconImageView.setImageResource(R.drawable.icon_nfc_default);
		holder.nameTextView.setText(R.string.tag_tag);
		resetSwitchText(holder);
		holder.mSwitch.setVisibility(View.GONE);
		holder.button.setVisibility(View.GONE);
		holder.areaTextView.setVisibility(View.GONE);
	}

	private void bindSceneView(MifareSectorInfo sectorInfo, ViewHolder holder) {
		String sceneID = sectorInfo.getID();
		if(StringUtil.isNullOrEmpty(sceneID)) {
			// A missing scene ID is looked up as "-1". When no scene matches, the add-scene
			// placeholder is shown.
			sceneID = "-1";
		}
		// Scene and room maps are keyed by gateway ID followed by the item ID, so gwID "G1" and
		// scene "3" give key "G13".
		Map sceneMap = mApp.sceneInfoMap.get(mApp.gwID + sceneID);
		int icon;
		if(sceneMap != null) {
			icon = IconTool.getSceneIconWithData(StringUtil.toInteger(sceneMap.get("T_SCENE_ICON")));
			String text = String.valueOf(sceneMap.get("T_SCENE_NAME"));
			holder.nameTextView.setText(text);
		} else {
			icon = R.drawable.scene_gallery_00;
			holder.nameTextView.setText(R.string.operation_add_scene);
		}
		holder.devIconImageView.setImageDrawable(mResources.getDrawable(icon));
		holder.button.setVisibility(View.GONE);
		holder.areaTextView.setVisibility(View.GONE);
		holder.mSwitch.setVisibility(View.GONE);
		resetSwitchText(holder);
	}

	private void bindDeviceView(MifareSectorInfo sectorInfo, ViewHolder holder, int position) {
		String devID = sectorInfo.getID();
		String epType = sectorInfo.getEpType();
		String ep = sectorInfo.getEp();
		String epData = sectorInfo.getBeginData();

		String devName = null;
		String category = null;
		String areaName = null;

		// Device maps are keyed by device ID alone, unlike scenes and rooms. A missing entry
		// leaves name, category and area null.
		Map<String, Object> devMap = mApp.devInfoMapByDevId.get(devID);
		boolean isEmptyMap = (devMap == null);
		if(!isEmptyMap) {
			devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
			category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
			String areaId = String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
			// String.valueOf turns a missing area ID into "null", which is neither empty nor "-1",
			// so the room lookup runs and misses. An empty or "-1" ID gives an empty area name,
			// which is hidden below.
			if(!StringUtil.isNullOrEmpty(areaId) && !"-1".equals(areaId)) {
				Map roomMap = mApp.roomInfoMap.get(mApp.gwID + areaId);
				if(roomMap != null) {
					areaName = String.valueOf(roomMap.get("T_AREA_NAME"));
				}
			} else {
				areaName = "";
			}
		}

		// The type checks run in this order, so a type caught by an earlier literal never reaches
		// the DeviceTool tests.
		if("22".equals(epType)) {
			// 红外遥控器
			deviceIsIRControl(sectorInfo, devID, holder);
		} else if("12".equals(epType) || "80".equals(epType) || "81".equals(epType)) {
			// 可调灯泡
			deviceIsDimmerLight(sectorInfo, devID, holder);
		} else if(DeviceTool.isDoorLockByType(epType)) {
			deviceISDoorLock(sectorInfo, devID, holder);
		} else if(DeviceTool.isAlarmDevByType(epType)) {
			deviceIsAlarm(sectorInfo, devID, holder);
		} else if("29".equals(epType)) {
			// 音乐
			deviceIsSpeaker(sectorInfo, devID, holder);
		} else {
			deviceIsNormal(sectorInfo, devID, holder, isEmptyMap);
		}

		// The open state is derived from the begin data, passed as both the first and third
		// argument. It is stored by position for the switch.
		boolean isOpened = DeviceTool.getDeviceIsOpenStatusByTypeAndData(epData, epType, epData, true);
		mSaveStateMap.put(position, isOpened);

		// 设置图标
		int icon = DeviceTool.getDevDefaultIcon(epType, category);
		Drawable drawable = mResources.getDrawable(icon);
		holder.devIconImageView.setImageDrawable(drawable);

		// 多控
		if(DeviceTool.isMutiCtrlDevByType(epType)) {
			if(!StringUtil.isNullOrEmpty(ep)){
				// For multi-control types a non-empty ep adds a suffix, so name "Lamp" becomes
				// "Lamp--" followed by DeviceTool.ep2String(ep).
				devName += ("--" + DeviceTool.ep2String(ep));
			}
		}
		holder.nameTextView.setText(devName);

		// 房间信息
		holder.areaTextView.setText(areaName);
		// Hidden when null or empty, which covers unknown devices and the empty-area case above.
		holder.areaTextView.setVisibility(StringUtil.isNullOrEmpty(areaName) ? View.GONE : View.VISIBLE);
	}

	// 红外遥控器
	private void deviceIsIRControl(final MifareSectorInfo sectorInfo, final String id, ViewHolder holder) {
		holder.mSwitch.setVisibility(View.GONE);
		resetSwitchText(holder);

		holder.button.setVisibility(View.VISIBLE);
		String epData = sectorInfo.getBeginData();
		// Shows the key name matching the stored begin data, or the set-key prompt passed as the
		// fallback.
		String name = mIrControlKeySet.getIRControlNameByKeyCode(id, epData, mContext.getString(R.string.operation_set_key));
		holder.button.setText(name);
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener keeps this row's sector object, so a chosen key is written straight
				// into this entry.
				mIrControlKeySet.chooseDevIrKeyToSet(sectorInfo.getID(), new IRControlNfcChooseListener(sectorInfo));
			}
		});
	}

	// 可调灯泡
	private void deviceIsDimmerLight(final MifareSectorInfo sectorInfo, final String devID, ViewHolder holder) {
		holder.mSwitch.setVisibility(View.GONE);
		resetSwitchText(holder);

		holder.button.setVisibility(View.VISIBLE);
		String epData = sectorInfo.getBeginData();
		// For types 80 and 81, data longer than two characters has its first character dropped
		// before toInteger(…, 10), so "1050" is converted from "050". Shorter data passes through
		// unchanged.
		if(("80".equals(sectorInfo.getEpType()) || "81".equals(sectorInfo.getEpType()))
				&& epData != null && epData.length() > 2) {
			epData = "" + StringUtil.toInteger(epData.substring(1), 10);
		}
		String name = mDimmerLightInfo.getDimmerProgressByData(epData);


		// The listener is created at bind time but installed on the shared DimmerLightInfo only on
		// click, so the popup writes to the row that opened it last.
		final DimmerLightChangeListener lightChangeListener = new DimmerLightChangeListener(sectorInfo);
		holder.button.setText(name);
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDimmerLightInfo.setOnDimmerLightChangeListener(lightChangeListener);
				mDimmerLightInfo.showPopup(v);
			}
		});
	}
	
	/**
	 * Writes slider progress into the sector's begin data. Types 80 and 81 get a "1" prefix and
	 * three-digit padding, so progress 7 becomes "1007"; other types store plain "7".
	 * getLastDimmerProgress drops the prefix so the popup starts from the stored level.
	 */
	private class DimmerLightChangeListener implements DimmerLightInfo.OnDimmerLightChangeListener {
		MifareSectorInfo mSectorInfo;
		boolean isCurtain;
		public DimmerLightChangeListener(MifareSectorInfo sectorInfo) {
			mSectorInfo = sectorInfo;
			String epType = mSectorInfo.getEpType();
			isCurtain = "80".equals(epType) || "81".equals(epType);
		}

		@Override
		public String getLastDimmerProgress() {
			String data = mSectorInfo.getBeginData();
			// Strips the prefix for any non-empty data, with no length check, unlike the binder.
			if (isCurtain && !StringUtil.isNullOrEmpty(data)) {
				data = "" + StringUtil.toInteger(data.substring(1), 10);
			}
			return data;
		}

		@Override
		public void onDimmerLightChanged(CustomSeekBar customSeekBar, int progress) {
			if(isCurtain) {
				mSectorInfo.setBeginData("1" + String.format("%03d", progress));
			} else {
				mSectorInfo.setBeginData(String.valueOf(progress));
			}
		}

		@Override
		public void onDimmerWindowHide(int progress) {
			// The list refreshes only when the popup hides, not on each progress change.
			notifyDataSetChanged();
		}
	}

	// 门锁
	private void deviceISDoorLock(final MifareSectorInfo sectorInfo, final String devID, ViewHolder holder) {
		holder.mSwitch.setVisibility(View.GONE);
		resetSwitchText(holder);

		holder.button.setVisibility(View.VISIBLE);
		holder.button.setText(R.string.device_jiesuoyanshi);
		// Clearing the listener leaves the lock button as a plain label.
		holder.button.setOnClickListener(null);
	}

	// 安防设施
	private void deviceIsAlarm(final MifareSectorInfo sectorInfo, final String id, ViewHolder holder) {
		// Alarm and speaker rows show the switch with their own on and off texts in place of the
		// defaults from resetSwitchText.
		holder.mSwitch.setVisibility(View.VISIBLE);
		holder.mSwitch.setTextOn(mContext.getString(R.string.device_bufang));
		holder.mSwitch.setTextOff(mContext.getString(R.string.device_cafang));
		holder.button.setVisibility(View.GONE);
	}

	// 喇叭
	private void deviceIsSpeaker(final MifareSectorInfo sectorInfo, final String id, ViewHolder holder) {
		holder.mSwitch.setVisibility(View.VISIBLE);
		holder.mSwitch.setTextOn(mContext.getString(R.string.audio_sound_play_start));
		holder.mSwitch.setTextOff(mContext.getString(R.string.audio_sound_play_pause));
		holder.button.setVisibility(View.GONE);
	}

	private void deviceIsNormal(final MifareSectorInfo sectorInfo, final String id, ViewHolder holder, boolean isEmpetyMap) {
		holder.button.setVisibility(View.GONE);
		// Rows whose device is missing from devInfoMapByDevId get no switch.
		holder.mSwitch.setVisibility(isEmpetyMap ? View.GONE : View.VISIBLE);
		resetSwitchText(holder);
	}

	private void resetSwitchText(ViewHolder holder) {
		holder.mSwitch.setTextOn(mContext.getString(R.string.switch_on));
		holder.mSwitch.setTextOff(mContext.getString(R.string.switch_off));
	}

	/**
	 * Row targeted by the latest search. NewSearchListener sets it when a search starts, and
	 * SearchResultListener reads it when a result is chosen.
	 */
	private int mCurrentPos;

	private class NewSearchListener implements View.OnClickListener {
		int position;

		public NewSearchListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Row 0 does nothing and row 1 opens the scene search. -1, the footer, opens the
			// device search only while the count is not 16 and targets the slot just past the end,
			// so the result appends. Any other row opens the device search to replace itself.
			if(position == 0) {
			} else if(position == 1) {
				mSearchLoaderManager.startLoader(mApp.currActivity, 10002, mSearchScene);
				mCurrentPos = 1;
			} else if(position == -1) {
				if(getCount() != 16) {
					mSearchLoaderManager.startLoader(mApp.currActivity, 10002, mSearchDevice);
					mCurrentPos = getCount();
				}
			} else {
				mSearchLoaderManager.startLoader(mApp.currActivity, 10002, mSearchDevice);
				mCurrentPos = position;
			}
		}
	}

	// 选择了一个item
	private class SearchResultListener implements Searcher.OnResultItemSelectListener<List<Map>> {

		@Override
		public void onResultItemSelectListener(ListAdapter adapter, List<Map> data, int position, Searcher<List<Map>> searcher) {
			int nfc2Pos = mCurrentPos;
			// After a footer search nfc2Pos equals the count, so getItem returns null and the
			// choice becomes an add.
			MifareSectorInfo sectorInfo = (MifareSectorInfo) getItem(nfc2Pos);
			Map resultDataMap = (Map) adapter.getItem(position);

			// Result position 0 means removal; any other position adds or changes the entry.
			if(position == 0) {
				removeMifareSectorInfo(searcher, nfc2Pos, sectorInfo);
			} else {
				// 如果当前没有数据，则添加
				if(sectorInfo == null) {
					addNewMifareSectorInfo(resultDataMap);
				} else {
					changeMifareSectorInfo(searcher, sectorInfo, resultDataMap);
				}
			}

			notifyDataSetChanged();

		}

		//添加MifareSectorInfo
		private void addNewMifareSectorInfo(Map dataMap) {
			MifareSectorInfo newData = new MifareSectorInfo();
			String newID = String.valueOf(dataMap.get("T_DEVICE_ID"));
			String ep = String.valueOf(dataMap.get("T_DEVICE_EP"));
			String epType = String.valueOf(dataMap.get("T_DEVICE_EP_TYPE"));
			String epData = DeviceTool.getDevCtrlDataByType(epType, 0);

			newData.setID(newID);
			newData.setType(epType);
			newData.setEp(ep);
			newData.setEpType(epType);
			newData.setBeginData(epData);
			// Appended only when listData holds no entry equal to it under
			// MifareSectorInfo.equals.
			if (!listData.contains(newData)) {
				listData.add(newData);
			}
		}

		private void changeMifareSectorInfo(Searcher<List<Map>> searcher, MifareSectorInfo sectorInfo, Map resultDataMap) {
			String newID = null;
			String type = null;
			// Searchers are matched by reference. A scene choice sets type "00" and leaves ep,
			// epType and begin data untouched.
			if(searcher == mSearchScene) {
				newID = String.valueOf(resultDataMap.get("T_SCENE_ID"));
				type = "00";
			} else if(searcher == mSearchDevice){
				newID = String.valueOf(resultDataMap.get("T_DEVICE_ID"));
				String ep = String.valueOf(resultDataMap.get("T_DEVICE_EP"));
				type = String.valueOf(resultDataMap.get("T_DEVICE_EP_TYPE"));
				String epType = type;

				String oldID = sectorInfo.getID();
				// Begin data is reset to the new type's default only when the row already had an
				// ID. A row with an empty ID keeps its begin data.
				if(!StringUtil.isNullOrEmpty(oldID)) {
					// 当前有数据
					String epData = DeviceTool.getDevCtrlDataByType(epType, 0);
					sectorInfo.setBeginData(epData);
				}
				sectorInfo.setEp(ep);
				sectorInfo.setEpType(epType);
			}
			sectorInfo.setID(newID);
			sectorInfo.setType(type);
		}

		/**
		 * Scene removal resets the entry in place, so row 1 stays. Device removal skips row 0 and
		 * a position equal to the count, which is where a footer search points and holds no entry.
		 */
		private void removeMifareSectorInfo(Searcher<List<Map>> searcher, int nfc2Pos, MifareSectorInfo sectorInfo) {
			// 删除数据
			if(searcher == mSearchScene) {
				sectorInfo.resetMifareSectorSaveType();
			} else if(searcher == mSearchDevice && nfc2Pos != 0){
				if(nfc2Pos != getCount()) {
					listData.remove(sectorInfo);
					mSaveStateMap.remove(nfc2Pos);
				}
			}
		}
	}


	// 选择了红外控制遥控器之后，保存到内存
	private class IRControlNfcChooseListener implements IRControlKeySet.OnChooseKeyListener {
		MifareSectorInfo mSectorInfo;

		public IRControlNfcChooseListener(MifareSectorInfo sectorInfo) {
			mSectorInfo = sectorInfo;
		}

		@Override
		public void onChooseKey(String keyName, String keyCode) {
			// An empty key code clears the begin data. Otherwise the code is stored with a "2"
			// prefix, so key code "15" becomes "215".
			if(StringUtil.isNullOrEmpty(keyCode)) {
				mSectorInfo.setBeginData(null);
			} else {
				mSectorInfo.setBeginData("2" + keyCode);
			}
			notifyDataSetChanged();
		}
	}

}
