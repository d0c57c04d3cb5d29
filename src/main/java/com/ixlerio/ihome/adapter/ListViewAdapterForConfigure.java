/*
 * Shows one list row per device ID with the device's name, default icon, room name and a signal
 * reading. For each row it looks up the device in the application's device map, reached through
 * the host activity. It then finds the room by gateway ID plus area ID, and the signal record by
 * gateway ID plus device ID. changeData swaps in a new ID list and asks the list view to redraw.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.DeviceTool;

import java.util.List;
import java.util.Map;

/**
 * 配置模块信号强度显示适配器
 */
public class ListViewAdapterForConfigure extends BaseAdapter {

	private List<String> listData;

	private final Context context;

	private final BaseActivity activity;

	public ListViewAdapterForConfigure(Context context, List<String> listData) {
		this.context = context;
		// The context must be a BaseActivity or this cast throws; the activity is the route to the
		// shared maps on app.
		this.activity = (BaseActivity) context;
		this.listData = listData;
	}

	/** 刷新适配器数据 */
	public void changeData(List<String> list) {
		this.listData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (listData != null && !listData.isEmpty()) ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Each row view is inflated once and its child views are cached in a ViewHolder tag, so
		// recycled rows skip findViewById; every shown field must then be set again for the new
		// position.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.configure_listitem,
					null);

			holder.devIconImageView = (ImageView) convertView
					.findViewById(R.id.imageView_list);

			holder.taskAutoOpen = (ImageView) convertView
					.findViewById(R.id.imageView_rssi);

			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.textView_list);

			holder.areaTextView = (TextView) convertView
					.findViewById(R.id.textView_where);

			holder.dataTextView = (TextView) convertView
					.findViewById(R.id.textView_data);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String devID = listData.get(position);

		// Only devices found in the map are filled in; String.valueOf turns a missing entry into
		// the text "null" rather than a null reference.
		Map<String, Object> devMap = activity.app.devInfoMapByDevId.get(devID);

		if (devMap != null) {

			String gwId = String.valueOf(devMap.get("T_DEVICE_GW_ID"));
			String devType = String.valueOf(devMap
					.get("T_DEVICE_TYPE"));
			initViewByData(position, holder, devMap, gwId, devType, convertView);
			
			deviceRssiInt(holder, gwId, devID);
		}

		return convertView;
	}

	/**
	 * 根据数据源初始化视图
	 * 
	 * @param holder
	 * @param devMap
	 * @param gwId
	 * @param devType
	 * @param convertView 
	 */
	private void initViewByData(int position, ViewHolder holder, Map devMap,
			String gwId, String devType, View convertView) {
		String areaId = String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
		
		String areaName = null;
		// An empty area ID or "-1" means no room. Otherwise the room key is the plain
		// concatenation of gateway ID and area ID, and a failed lookup leaves areaName null, which
		// is shown as empty text.
		if(StringUtil.isNullOrEmpty(areaId) || "-1".equals(areaId)) {
			areaName = "";
		} else {
			// 获取房间名称
			Map roomMap = activity.app.roomInfoMap.get(gwId + areaId);
			if (roomMap != null) {
				areaName = String.valueOf(roomMap.get("T_AREA_NAME"));
			}
			
		}
		
		// 显示设备名称
		String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
		holder.nameTextView.setText(devName);

		String category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
		// 显示设备图标
		int icon = DeviceTool.getDevDefaultIcon(devType, category);

		holder.devIconImageView.setImageResource(icon);

		// 显示区域名称
		if (!StringUtil.isNullOrEmpty(areaName)) {
			// The area text is set on both branches so a recycled row never keeps the room name of
			// the device it showed before.
			holder.areaTextView.setText(areaName);
		} else {
			holder.areaTextView.setText("");
		}
	}

	/**
	 * 获取设备rssi值并显示信号质量
	 * 
	 * @param holder
	 * @param gwId
	 * @param devID
	 */
	private void deviceRssiInt(ViewHolder holder, String gwId, String devID) {
		// Signal records are keyed the same way as rooms, gateway ID immediately followed by
		// device ID.
		Map rssiMap = activity.app.queryRssiInfoMap.get(gwId + devID);

		// 显示信号质量
		int rssiInt;
		// A missing record is treated as -1, which makes rss 101, so the row shows N/A and falls
		// through to the null-signal icon.
		if (rssiMap == null) {
			rssiInt = -1;
		} else {
			rssiInt = StringUtil.toInteger(rssiMap.get("T_DEVICE_DATA"));
		}
		
		// The stored value is inverted against 100. For example, a stored 70 gives rss 30, shown
		// as "30" with the signal_1 icon, and a stored 20 gives 80 with signal_3.
		int rss = 100 - rssiInt;
		
		if (rss >= 100) {
			holder.dataTextView.setText("N/A");
		} else {
			holder.dataTextView.setText(String.valueOf(rss));
		}

		// 显示信号强度图标
		if (rss >= 0 && rss <= 15) {
			holder.taskAutoOpen.setImageResource(R.drawable.stat_sys_signal_0);
		} else if (rss > 15 && rss <= 30) {
			holder.taskAutoOpen.setImageResource(R.drawable.stat_sys_signal_1);
		} else if (rss > 30 && rss <= 40) {
			holder.taskAutoOpen.setImageResource(R.drawable.stat_sys_signal_2);
		} else if (rss > 40 && rss <= 100) {
			holder.taskAutoOpen.setImageResource(R.drawable.stat_sys_signal_3);
		} else {
			holder.taskAutoOpen.setImageResource(R.drawable.stat_sys_signal_null);
		}
	}
}
