/*
 * Lists the scenes a key can be bound to, with a leading row that removes the binding. The
 * constructor builds the rows once: the unbind map first, then the caller's scene maps. Each row
 * shows the icon IconTool picks for the scene's icon number and the scene name, with the area line
 * hidden.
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
import com.ixlerio.ihome.tools.IconTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scenes to bind to a key. Row 0 is an unbind row with scene id and icon "-1" and the cancel label;
 * the scene maps follow, read by "T_SCENE_ICON" and "T_SCENE_NAME". getItem returns the row's map.
 */
public class ListViewAdapterForShowBindSceneList extends BaseAdapter {

	private Context context;
	/**
	 * Positions are shifted by one against the caller's list, so caller index i is row i + 1.
	 */
	private List<Map> listData = new ArrayList<Map>();

	@SuppressWarnings("unchecked")
	public ListViewAdapterForShowBindSceneList(Context context, ArrayList list) {
		this.context = context;
		Map unbindMap = new HashMap();
		// A caller can tell the unbind row from the scenes by its T_SCENE_ID of "-1".
		unbindMap.put("T_SCENE_ID", "-1");
		unbindMap.put("T_SCENE_ICON", "-1");
		unbindMap.put("T_SCENE_NAME", context.getString(R.string.operation_cancle));
		listData.add(unbindMap);
		// The elements are copied into listData here, so later adds or removals in the caller's
		// list are not seen.
		listData.addAll(list);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		Map map = listData.get(position);
		holder.devIconImageView.setImageResource(IconTool.getSceneIconWithData(StringUtil.toInteger(map.get("T_SCENE_ICON"))));
		// String.valueOf turns a missing name into the text "null".
		holder.nameTextView.setText(String.valueOf(map.get("T_SCENE_NAME")));
		// Scenes have no area.
		holder.areaTextView.setVisibility(View.GONE);
		return convertView;
	}
}
