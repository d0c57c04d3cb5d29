/*
 * Replaces the task summary of ListViewAdapterForShowTask with one line per condition, while the
 * parent still builds the group and child rows. For each content entry of an endpoint, getTaskText
 * adds a sensor line when the task names a sensor and a time line when it has a time. One task can
 * thus give two lines, and an endpoint with both contents up to four.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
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
public class ListViewAdapterForShowTaskRelation extends ListViewAdapterForShowTask {

	public ListViewAdapterForShowTaskRelation(List<Map> groupList, List<Map> childList, Context context) {
		super(groupList, childList, context);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// These rows only show conditions, so a child cannot be picked.
		return false;
	}

	/**
	 * One line per relation, e.g. "On: Door sensor > 50" for an auto task on a sensor and
	 * "Off: 22:30 Mon Tue" for a timer task. Content id "2" is the on task, any other the off task.
	 */
	@Override
	protected String getTaskText(Map taskMapByContent) {
		StringBuilder sb = new StringBuilder();
		for (Object object : taskMapByContent.entrySet()) {
			Map.Entry entry = (Map.Entry) object;
			Map task = (Map) entry.getValue();
			String action = context.getString("2".equals(String.valueOf(entry.getKey())) ? R.string.scene_on
					: R.string.scene_off);

			String sensorID = text(task, "T_TASK_SENSOR_ID");
			// A missing ID, read as "", and "-1" both mean the task has no sensor.
			if (!StringUtil.isNullOrEmpty(sensorID) && !"-1".equals(sensorID)) {
				// the condition is stored as -1 (below) or 1 (above), as the task panel reads it
				String cond = text(task, "T_TASK_SENSOR_COND");
				// Any other stored value is shown as it is; for example "-1" with data 30 reads
				// "On: name < 30".
				cond = "-1".equals(cond) ? "<" : "1".equals(cond) ? ">" : cond;
				appendLine(sb, action + ": " + text(task, "T_TASK_SENSOR_NAME") + " " + cond + " " + text(task, "T_TASK_SENSOR_DATA"));
			}

			String time = text(task, "T_TASK_TIME");
			// Checked on its own after the sensor line, so a task with both gets the sensor line
			// first.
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
		// A newline separates lines rather than ending them, so the text has no trailing break and
		// is "" when nothing applies.
		if (sb.length() > 0) {
			sb.append('\n');
		}
		sb.append(line);
	}
}
