/*
 * Binds a list of alarm message records, each a map of column keys, to rows of the general list
 * item layout. getView reads the device and message fields, looks up the area name in the hosting
 * activity's room table by gateway and area id, and colours the row by message priority.
 * changeData swaps in a whole new list and refreshes the view.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.util.DateUtil;

import java.util.List;
import java.util.Map;

public class ListViewAdapterForShowAlarm extends BaseAdapter {

	private List<Map> listData;

	BaseActivity activity;
	private Context context;

	public ListViewAdapterForShowAlarm (Context context, List<Map> listData) {
		this.context = context;
		// The context must be a BaseActivity, because getView reads its app.roomInfoMap; any other
		// context fails here with a ClassCastException.
		activity = (BaseActivity) context;
		this.listData = listData;
	}

	public void changeData(List<Map> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Map devMap = listData.get(position);
		// String.valueOf turns a missing key into the text "null" rather than a null reference.
		String gwId = String.valueOf(devMap.get("T_DEVICE_GW_ID"));
		String areaId = String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
		String areaName = null;
		// 查询区域名称
		if (StringUtil.isNullOrEmpty(areaId) || "-1".equals(areaId)) {
			// 没有区域数据
			areaName = "";
		} else {
			// Rooms are keyed by gateway id and area id joined as text: gateway "G1" with area "5"
			// gives "G15". When no room matches, areaName stays null and the row shows an empty
			// area.
			Map roomMap = activity.app.roomInfoMap.get(gwId + areaId);
			if (roomMap != null) {
				areaName = String.valueOf(roomMap.get("T_AREA_NAME"));
			}
		}
		// 该条目对应的数据
		String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
		String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
		String epData = String.valueOf(devMap.get("T_DEVICE_EP_DATA"));
		String epStatus = String.valueOf(devMap.get("T_DEVICE_EP_STATUS"));
		String category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
		int devIcon = DeviceTool.getDevIconByTypeAndData(devType, category, epData, devType, epStatus);
		String priority = String.valueOf(devMap.get("T_MSG_PRIORITY"));
		String time = String.valueOf(devMap.get("T_MSG_TIME"));
		ViewHolder holder;
		// Each inflated view keeps its ViewHolder in the tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.general_listitem, null);
			holder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_list);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_list);
			holder.areaTextView = (TextView) convertView.findViewById(R.id.textView_where);
			holder.dataTextView = (TextView) convertView.findViewById(R.id.textView_data);
			holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置背景
		if ("2".equals(priority)) {
			holder.nameLayout.setBackgroundColor(Color.argb(200, 255, 255, 0));
		} else if ("3".equals(priority)) {
			holder.nameLayout.setBackgroundColor(Color.argb(200, 255, 0, 0));
		} else {
			holder.nameLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// 数据赋值
		if (!StringUtil.isNullOrEmpty(areaName)) {
			holder.areaTextView.setText(areaName);
		} else {
			holder.areaTextView.setText("");
		}
		holder.devIconImageView.setImageResource(devIcon);
		holder.nameTextView.setText(devName);
		// T_MSG_TIME must parse as a long; a missing or non-numeric value throws
		// NumberFormatException out of getView.
		holder.dataTextView.setText(DateUtil.getTime(context, Long.parseLong(time)));
		return convertView;
	}
}
