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
import com.ixlerio.ihome.view.RepeatWeekDayView;

import java.util.List;
import java.util.Map;

/**
 * The devices of a scene (groups) and, for the endpoints of the expanded device (children), what
 * each task hangs on: the sensor and its condition of an auto task, the time and days of a timer
 * task.
 * <p>
 * Groups and children have the same shapes as in {@link ListViewAdapterForShowTask}: device rows,
 * and per endpoint a map from content id ("2" on, "3" off) to the task map. The one child list
 * serves whichever group is expanded.
 */
public class ListViewAdapterForShowTaskRelation extends BaseExpandableListAdapter {

	private List<Map> groupList;
	private List<Map> childList;
	private Context context;

	public ListViewAdapterForShowTaskRelation(List<Map> groupList, List<Map> childList, Context context) {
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
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflateRow();
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Map map = groupList.get(groupPosition);
		String devType = String.valueOf(map.get("T_DEVICE_TYPE"));
		String category = String.valueOf(map.get("T_DEVICE_CATEGORY"));
		String devName = String.valueOf(map.get("T_DEVICE_NAME"));
		if (StringUtil.isNullOrEmpty(devName)) {
			devName = DeviceTool.getDevDefaultNameByType(context, devType);
		}

		holder.devIconImageView.setImageResource(DeviceTool.getDevDefaultIcon(devType, category));
		holder.nameTextView.setText(devName);
		holder.areaTextView.setText(String.valueOf(map.get("T_AREA_NAME")));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflateRow();
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		Map taskMapByContent = childList.get(childPosition);
		Map taskMap = MapListTool.getFirstElement(taskMapByContent);
		String devType = String.valueOf(taskMap.get("T_DEVICE_TYPE"));
		String category = String.valueOf(taskMap.get("T_DEVICE_CATEGORY"));

		holder.devIconImageView.setImageResource(DeviceTool.getDevDefaultIcon(devType, category));
		holder.nameTextView.setText(getEpName(taskMap));
		holder.areaTextView.setText(getRelationText(taskMapByContent));
		return convertView;
	}

	/**
	 * One line per relation, e.g. "On: Door sensor > 50" for an auto task on a sensor and
	 * "Off: 22:30 Mon Tue" for a timer task. Content id "2" is the on task, any other the off task.
	 */
	private String getRelationText(Map taskMapByContent) {
		StringBuilder sb = new StringBuilder();
		for (Object object : taskMapByContent.entrySet()) {
			Map.Entry entry = (Map.Entry) object;
			Map task = (Map) entry.getValue();
			String action = context.getString("2".equals(String.valueOf(entry.getKey())) ? R.string.scene_on
					: R.string.scene_off);

			String sensorID = text(task, "T_TASK_SENSOR_ID");
			if (!StringUtil.isNullOrEmpty(sensorID) && !"-1".equals(sensorID)) {
				// the condition is stored as -1 (below) or 1 (above), as the task panel reads it
				String cond = text(task, "T_TASK_SENSOR_COND");
				cond = "-1".equals(cond) ? "<" : "1".equals(cond) ? ">" : cond;
				appendLine(sb, action + ": " + text(task, "T_TASK_SENSOR_NAME") + " " + cond + " " + text(task, "T_TASK_SENSOR_DATA"));
			}

			String time = text(task, "T_TASK_TIME");
			if (!StringUtil.isNullOrEmpty(time)) {
				appendLine(sb, action + ": " + time + " "
						+ RepeatWeekDayView.repeatWeekDay2String(context, text(task, "T_TASK_WEEKDAY")));
			}
		}
		return sb.toString();
	}

	/**
	 * Timer and auto task maps hold different keys; a key the map lacks reads as "".
	 */
	private static String text(Map task, String key) {
		Object value = task.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	private void appendLine(StringBuilder sb, String line) {
		if (sb.length() > 0) {
			sb.append('\n');
		}
		sb.append(line);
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
		String ep = DeviceTool.ep2String(String.valueOf(taskMap.get("T_DEVICE_EP")));
		return ep == null ? devName : devName + "--" + ep;
	}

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
