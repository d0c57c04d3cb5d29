/*
 * Feeds an expandable list with a scene's devices and, under the open device, its endpoints with
 * the kinds of task set for them. Group rows show the device's icon, name and area. Child rows
 * take the device fields from one task map of the endpoint and show the name from getEpName. Their
 * area line holds the text of getTaskText, which a subclass can override. changeData swaps both
 * lists and rebinds, and both row kinds come from inflateRow, so a recycled view of either kind
 * fits the other.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.MapListTool;

import java.util.List;
import java.util.Map;

/**
 * The devices of a scene (groups) and the endpoints of the expanded device (children).
 * <p>
 * A group is a device row ("T_DEVICE_ID", "T_DEVICE_NAME", "T_DEVICE_TYPE", "T_DEVICE_CATEGORY",
 * "T_AREA_NAME"). The children are the endpoint list the caller passes, one map per endpoint keyed
 * by content id ("2" on, "3" off), each value a task map. Only one group is expanded at a time, so
 * the same child list serves whichever group is open.
 * <p>
 * Row views carry the group position in the R.id.year tag and the child position in the R.id.month
 * tag; group rows have -2 there.
 */
public class ListViewAdapterForShowTask extends BaseExpandableListAdapter {

	private List<Map> groupList;
	/**
	 * Shared by all groups: getChildrenCount and getChild ignore groupPosition.
	 */
	private List<Map> childList;
	protected Context context;

	public ListViewAdapterForShowTask(List<Map> groupList, List<Map> childList, Context context) {
		this.groupList = groupList;
		this.childList = childList;
		this.context = context;
	}

	public void changeData(List<Map> groupList, List<Map> childList) {
		this.groupList = groupList;
		this.childList = childList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports the size of the one child list, so the list has to match whichever
		// group is expanded.
		return childList == null ? 0 : childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when changeData swaps the lists.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflateRow();
		}
		// The plain tag is always the holder set in inflateRow; the position tags are keyed and do
		// not overwrite it.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Map map = groupList.get(groupPosition);
		String devType = String.valueOf(map.get("T_DEVICE_TYPE"));
		String category = String.valueOf(map.get("T_DEVICE_CATEGORY"));
		String devName = String.valueOf(map.get("T_DEVICE_NAME"));
		if (StringUtil.isNullOrEmpty(devName)) {
			devName = DeviceTool.getDevDefaultNameByType(context, devType);
		}
		String areaName = String.valueOf(map.get("T_AREA_NAME"));

		holder.devIconImageView.setImageResource(DeviceTool.getDevDefaultIcon(devType, category));
		holder.nameTextView.setText(devName);
		holder.areaTextView.setText(areaName);

		// The keyed tags let code that holds only the row view find its group and child, with -2
		// marking a group row.
		convertView.setTag(R.id.year, groupPosition);
		convertView.setTag(R.id.month, -2);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflateRow();
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Map taskMapByContent = childList.get(childPosition);
		// The icon and the name's device fields come from the single map
		// MapListTool.getFirstElement returns, whichever content id it is under.
		Map taskMap = MapListTool.getFirstElement(taskMapByContent);
		String devType = String.valueOf(taskMap.get("T_DEVICE_TYPE"));
		String category = String.valueOf(taskMap.get("T_DEVICE_CATEGORY"));

		holder.devIconImageView.setImageResource(DeviceTool.getDevDefaultIcon(devType, category));
		holder.nameTextView.setText(getEpName(taskMap));

		holder.areaTextView.setText(getTaskText(taskMapByContent));

		convertView.setTag(R.id.year, groupPosition);
		convertView.setTag(R.id.month, childPosition);
		return convertView;
	}

	/**
	 * Which kinds of task are switched on for this endpoint.
	 */
	protected String getTaskText(Map taskMapByContent) {
		// A kind counts as set when any one of the endpoint's task maps has it at "1". An on task
		// with T_TASK_AVAILABLE "1" and an off task with T_TASK_TIMER_AVAILABLE "1" give both
		// labels joined by a space, and no match gives "".
		boolean hasAuto = false;
		boolean hasTimer = false;
		for (Object object : taskMapByContent.values()) {
			Map task = (Map) object;
			hasAuto |= "1".equals(String.valueOf(task.get("T_TASK_AVAILABLE")));
			hasTimer |= "1".equals(String.valueOf(task.get("T_TASK_TIMER_AVAILABLE")));
		}
		StringBuilder sb = new StringBuilder();
		if (hasAuto) {
			sb.append(context.getString(R.string.scene_autoset));
		}
		if (hasTimer) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(context.getString(R.string.scene_timeset));
		}
		return sb.toString();
	}

	/**
	 * The endpoint's own name, or the device name with the endpoint number, e.g. "Switch--2".
	 */
	private String getEpName(Map taskMap) {
		String epName = String.valueOf(taskMap.get("T_DEVICE_EP_NAME"));
		if (!StringUtil.isNullOrEmpty(epName)) {
			return epName;
		}
		String devType = String.valueOf(taskMap.get("T_DEVICE_TYPE"));
		String devName = String.valueOf(taskMap.get("T_DEVICE_NAME"));
		if (StringUtil.isNullOrEmpty(devName)) {
			devName = DeviceTool.getDevDefaultNameByType(context, devType);
		}
		// When ep2String returns null, the device name is shown without the endpoint suffix.
		String ep = DeviceTool.ep2String(String.valueOf(taskMap.get("T_DEVICE_EP")));
		return ep == null ? devName : devName + "--" + ep;
	}

	/**
	 * Group and child rows share the general_listitem layout. The row's plain tag is its holder;
	 * the position tags are keyed.
	 */
	private View inflateRow() {
		ViewHolder holder = new ViewHolder();
		View view = View.inflate(context, R.layout.general_listitem, null);
		holder.devIconImageView = (ImageView) view.findViewById(R.id.imageView_list);
		holder.nameTextView = (TextView) view.findViewById(R.id.textView_list);
		holder.areaTextView = (TextView) view.findViewById(R.id.textView_where);
		view.setTag(holder);
		return view;
	}
}
