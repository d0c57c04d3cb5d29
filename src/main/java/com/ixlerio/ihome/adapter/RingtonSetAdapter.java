/*
 * Shows ringtones as a single-choice list, with a "not set" head row placed before the rows passed
 * to changeData. When data arrives, the list is rebuilt and the first row whose "_data" text
 * equals existUri is selected. Callers can move the selection with setSelectedPosition.
 * getSelectedRingtonUri turns the selected row's "_data" into a Uri, or returns null while no
 * valid row is selected.
 */
package com.ixlerio.ihome.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.preferenceActivity.RingtonSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingtonSetAdapter extends BaseAdapter {

	private List<Map> mList = new ArrayList<Map>();
	private String existUri;
	/**
	 * -1 means no row is selected, and getSelectedRingtonUri returns null for it.
	 */
	private int selectedPosition = -1;
	private final RingtonSettingActivity ringtonSettingActivity;
	
	public RingtonSetAdapter(RingtonSettingActivity ringtonSettingActivity, String existUri){
		this.ringtonSettingActivity = ringtonSettingActivity;
		this.existUri = existUri;
	}
	
	public Uri getSelectedRingtonUri(){
		Uri uri = null;
		// The bounds check also covers a position left over from an earlier, longer list.
		if (selectedPosition >= 0 && selectedPosition < mList.size()){
			// The head row stores null for "_data" and gives an empty Uri, which clears the tone.
			Object data = mList.get(selectedPosition).get("_data");
			uri = Uri.parse(data == null ? "" : String.valueOf(data));
		}
		return uri;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	public void changeData(List<Map> list){
		checkExistAndAddHead(list);
		notifyDataSetChanged();
	}
	
	@SuppressWarnings("unchecked")
	private void checkExistAndAddHead(List<Map> list){
		// A null list leaves the current rows and the selection untouched.
		if (list != null){
			Map addHead = new HashMap();
			addHead.put("title", ringtonSettingActivity.getString(R.string.preference_rington_not_set));
			addHead.put("_data", null);
			if (!mList.isEmpty()){
				mList.clear();
			}
			mList.add(addHead);
			mList.addAll(list);
			int index = -1;
			// index is raised before the comparison, so it equals the row's position: the head row
			// is 0 and the first ringtone is 1. If no row matches, selectedPosition keeps the
			// value it had before.
			for(Map map : mList) {
				index++;
				// A null value becomes the text "null" here, so the head row matches only when
				// existUri is exactly "null".
				String data = String.valueOf(map.get("_data"));
				if (existUri.equals(data)){
					selectedPosition = index;
					break;
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mList != null && !mList.isEmpty() ? mList.size() : 0;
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title = String.valueOf(mList.get(position).get("title"));
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(ringtonSettingActivity, R.layout.rington_content_listitem, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTextView.setText(title);
		// The checked state is set on every bind because a recycled row may still carry the state
		// of another row.
		viewHolder.radioButton.setChecked(position == selectedPosition);
		
		return convertView;
	}
	

}
