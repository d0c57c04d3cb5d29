/*
 * Shows a list of task sensor devices, one row per map, with the device name and, when there is
 * one, the area name under it. The whole list is swapped through changeData. Rows are recycled by
 * keeping a shared ViewHolder in each row's tag.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;

import java.util.List;
import java.util.Map;

public class ListViewAdapterForShowTaskSensor extends BaseAdapter {
	
	private List<Map> listData;
	private Context context;

	public ListViewAdapterForShowTaskSensor(List<Map> listData, Context context){
		this.listData = listData;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView is never asked for a row
		// in either case.
		return listData == null || listData.isEmpty() ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	public void changeData(List<Map> list){
		listData = list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map map = listData.get(position);
		// String.valueOf turns a missing key into the text "null", so a map without that key still
		// yields a string here.
		String devName = String.valueOf(map.get("T_DEVICE_NAME"));
		String areaName = String.valueOf(map.get("T_AREA_NAME"));
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.general_popup_listitem, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.text_popup);
            viewHolder.areaTextView = (TextView) convertView.findViewById(R.id.text_popup_where);
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.nameTextView.setText(devName);
		
		// The area line is hidden when StringUtil reports its text as null or empty, leaving only
		// the name. VISIBLE is set again in the other branch because a recycled row may have been
		// hidden for an earlier item.
		if (StringUtil.isNullOrEmpty(areaName)) {
            viewHolder.areaTextView.setVisibility(View.GONE);
        } else {
            viewHolder.areaTextView.setVisibility(View.VISIBLE);
            viewHolder.areaTextView.setText(areaName);
        }
		
		return convertView;
	}
	
}
