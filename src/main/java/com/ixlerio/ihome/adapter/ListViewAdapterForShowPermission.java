/*
 * Shows devices as rows with three checkboxes each and keeps each checkbox's state in one of three
 * maps keyed by position, so a choice survives when a row view is recycled for another position.
 * The constructor fills the maps with false for every index of its list. changeData swaps the list
 * and refreshes but leaves the maps as they are, so stored choices stay tied to positions, not to
 * devices.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.DeviceTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewAdapterForShowPermission extends BaseAdapter {

	private List<Map> listData;

	private Context context;

	/**
	 * One map per checkbox column, from row position to checked state.
	 */
	private Map<Integer, Boolean> isSelectedChakan;
	private Map<Integer, Boolean> isSelectedKongzhi;
	private Map<Integer, Boolean> isSelectedShezhi;

	public ListViewAdapterForShowPermission (List<Map> listData, Context context) {
		this.listData = listData;
		this.context = context;
		initMap();
	}

	/**
	 * Runs only from the constructor; for a null list the maps stay empty and every row reads as
	 * unchecked.
	 */
	private void initMap() {
		isSelectedChakan = new HashMap<Integer, Boolean>();
		isSelectedKongzhi = new HashMap<Integer, Boolean>();
		isSelectedShezhi = new HashMap<Integer, Boolean>();
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				isSelectedChakan.put(i, false);
				isSelectedKongzhi.put(i, false);
				isSelectedShezhi.put(i, false);
			}
		}
	}

	public void changeData(List<Map> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData != null && !listData.isEmpty() ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Map map = listData.get(position);
		String devName = String.valueOf(map.get("T_DEVICE_NAME"));
		String devType = String.valueOf(map.get("T_DEVICE_TYPE"));
		String epData = String.valueOf(map.get("T_DEVICE_EP_DATA"));
		String epStatus = String.valueOf(map.get("T_DEVICE_EP_STATUS"));
		String category = String.valueOf(map.get("T_DEVICE_CATEGORY"));
		int devIcon = DeviceTool.getDevIconByTypeAndData(devType, category, epData, devType, epStatus);
		String areaName = String.valueOf(map.get("T_AREA_NAME"));
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.permission_content_listitem, null);
			holder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_permission_icon);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_permission_name);
			holder.areaTextView = (TextView) convertView.findViewById(R.id.textView_permission_area);
			holder.checkBox_chakan = (CheckBox) convertView.findViewById(R.id.checkBox_permission_chakan);
			holder.checkBox_kongzhi = (CheckBox) convertView.findViewById(R.id.checkBox_permission_kongzhi);
			holder.checkBox_shezhi = (CheckBox) convertView.findViewById(R.id.checkBox_permission_shezhi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.devIconImageView.setImageResource(devIcon);
		holder.nameTextView.setText(devName);
		holder.areaTextView.setText(areaName);
		holder.nameTextView.setSelected(true);
		holder.areaTextView.setSelected(true);
		// The listeners are replaced on every bind and capture this call's position, so a recycled
		// view writes into the entry of the row it now shows.
		holder.checkBox_chakan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSelectedChakan.put(position, isChecked);
			}
		});
		holder.checkBox_kongzhi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSelectedKongzhi.put(position, isChecked);
			}
		});
		holder.checkBox_shezhi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSelectedShezhi.put(position, isChecked);
			}
		});
		// positions added after initMap have no entry yet and count as unchecked
		holder.checkBox_chakan.setChecked(Boolean.TRUE.equals(isSelectedChakan.get(position)));
		// setChecked runs after the new listeners are attached, so the listener it triggers writes
		// the same value back to this position. In the other order, the old listener would copy
		// this row's state into the entry of the position the view showed before.
		holder.checkBox_kongzhi.setChecked(Boolean.TRUE.equals(isSelectedKongzhi.get(position)));
		holder.checkBox_shezhi.setChecked(Boolean.TRUE.equals(isSelectedShezhi.get(position)));
		return convertView;
	}
}
