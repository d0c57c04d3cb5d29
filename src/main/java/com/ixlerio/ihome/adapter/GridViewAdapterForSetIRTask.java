/*
 * Fills a grid with one button per infrared key row. Tapping a button closes the dialog that holds
 * the grid and passes that key's name and code to the listener. The data and the listener arrive
 * together through changeData; before that call the list is null and getCount returns 0. Cells are
 * never reused, because each getView call builds a new Button.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.IRControlKeySet;

import java.util.List;
import java.util.Map;

public class GridViewAdapterForSetIRTask extends BaseAdapter{

	private List<Map> listData;
	private Context context;
	private CustomDialog mCustomDialog;
	private IRControlKeySet.OnChooseKeyListener mKeyListener;
	
	public GridViewAdapterForSetIRTask(Context context,CustomDialog customDialog) {
		this.context = context;
		this.mCustomDialog = customDialog;
	}
	public void changeData(List<Map> data,IRControlKeySet.OnChooseKeyListener listener){
		this.listData = data;
		this.mKeyListener = listener;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Both a null list and an empty list give zero cells.
		return listData == null ||listData.isEmpty() ? 0 : listData.size();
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
		// convertView is ignored. The layout params come from AbsListView because the button is
		// placed directly in the grid and fills its cell.
		Button button = new Button(context);
		button.setBackgroundResource(R.drawable.button_device_ir_selector);
		button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		// The row is final so that the click listener captures the row this particular button
		// shows.
		final Map map = listData.get(position);
		button.setText(String.valueOf(map.get("T_DEVICE_IR_NAME")));
		button.setTextColor(context.getResources().getColor(R.color.holo_blue_light));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener acts after the
				// key grid is closed.
				mCustomDialog.dismiss();
				String keyValue =String.valueOf( map.get("T_DEVICE_IR_NAME"));
				// The key's display name is passed as the value and T_DEVICE_IR_CODE is passed as
				// the id.
				String keyId = String.valueOf(map.get("T_DEVICE_IR_CODE"));
				mKeyListener.onChooseKey(keyValue, keyId);
			}
		});
		return button;
	}

}
