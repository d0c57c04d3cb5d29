/*
 * Binds a list of device records, each a map of column keys, to rows of the general list item
 * layout. Each row shows the default icon for the device's type and category, its name and the
 * area name stored in the record. changeData replaces the list and refreshes the view.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.DeviceTool;

import java.util.List;
import java.util.Map;

public class ListViewAdapterForShowArea extends BaseAdapter {

	private List<Map> listData;

	private Context context;

	public ListViewAdapterForShowArea (List<Map> listData, Context context) {
		this.listData = listData;
		this.context = context;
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map map = listData.get(position);
		String devName = String.valueOf(map.get("T_DEVICE_NAME"));
		String devType = String.valueOf(map.get("T_DEVICE_TYPE"));
		String category = String.valueOf(map.get("T_DEVICE_CATEGORY"));
		// The icon depends only on type and category, not on endpoint data or status, so every
		// device of one kind shows the same image here.
		int devIcon = DeviceTool.getDevDefaultIcon(devType, category);
		String devArea = null;
		if (map != null) {
			// A record without T_AREA_NAME shows the text "null", because String.valueOf renders a
			// missing value that way.
			devArea = String.valueOf(map.get("T_AREA_NAME"));
		}
		ViewHolder holder;
		// Only the icon, name and area views are looked up; the layout's other views keep their
		// inflated defaults.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.general_listitem, null);
			holder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_list);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_list);
			holder.areaTextView = (TextView) convertView.findViewById(R.id.textView_where);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.devIconImageView.setImageResource(devIcon);
		holder.nameTextView.setText(devName);
		holder.areaTextView.setText(devArea);
		return convertView;
	}
}
