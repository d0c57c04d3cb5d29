/*
 * Fills monitor rows with a fixed monitor icon, a name, an area name and a type, all read by key
 * from each map. changeData replaces the backing list and triggers a redraw, and the row count is
 * zero for a null or empty list.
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

import java.util.List;
import java.util.Map;

/**
 * 监视列表显示适配器
 */
public class ListViewAdapterForMonitor extends BaseAdapter {
	
	private List<Map> orgListData;
	private Context context;
	private boolean settingMode;
	
	public ListViewAdapterForMonitor(List<Map> listData, Context context, boolean isSettingMode) {
		this.orgListData = listData;
		this.context = context;
		this.settingMode = isSettingMode;
	}
	
	/** 刷新适配器数据 */
	public void changeData(List<Map> list) {
		this.orgListData = list;
		notifyDataSetChanged();
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Values become text through String.valueOf, so a missing key shows as "null" text rather
		// than causing a null reference.
		Map map = orgListData.get(position);
		
		//监视图标, 类型, 名称, 区域
		int icon = R.drawable.monitor;
		String type = String.valueOf(map.get("T_MONITOR_TYPE"));
		String name = String.valueOf(map.get("T_MONITOR_NAME"));
		String areaName = String.valueOf(map.get("T_MONITOR_AREA_NAME"));
		
		// Views are inflated once per row and cached in the ViewHolder tag; all four fields are
		// then rewritten on each bind so recycled rows show current data.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.monitor_listitem, null);
			
			holder.devIconImageView = (ImageView)convertView.findViewById(R.id.imageView_icon);
			
			holder.nameTextView = (TextView)convertView.findViewById(R.id.textView_name);
			
			holder.areaTextView = (TextView)convertView.findViewById(R.id.textView_area);
			
			holder.dataTextView = (TextView)convertView.findViewById(R.id.textView_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.devIconImageView.setImageResource(icon);
		
		// 显示名称, 为空时显示默认名称
		if (!StringUtil.isNullOrEmpty(name)) {
			holder.nameTextView.setText(name);
		} else {
			holder.nameTextView.setText(R.string.monitor_default_name);
		}
		holder.areaTextView.setText(areaName);
		holder.dataTextView.setText(type);
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return orgListData!=null && !orgListData.isEmpty() ? orgListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
