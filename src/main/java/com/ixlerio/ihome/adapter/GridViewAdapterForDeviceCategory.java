/*
 * Backs a grid in which one device category is picked. Each cell shows the icon and label whose
 * resource ids its map stores, and the cell at mSelection gets the pressed background. A tap calls
 * setSelection, which stores the position and rebinds the grid, so every visible cell's background
 * is painted again. Callers read the choice back through getSelection.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.content.res.Resources;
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
 * Single-choice grid of device category icons, from maps holding drawable and string resource ids
 * under "image" and "name". The position is the category number: tapping a cell selects it, and
 * the selected cell has the pressed background. Position 0, the default category, starts selected.
 */
public class GridViewAdapterForDeviceCategory extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context mContext;
	private Resources mResources;
	//被选中位置
	private int mSelection = 0;

	public GridViewAdapterForDeviceCategory(List<Map<String, Object>> listData, Context context) {
		this.listData = listData;
		this.mContext = context;
		this.mResources = context.getResources();
	}

	public int getSelection() {
		return mSelection;
	}

	/**
	 * Rebinds the cells so the old selection loses its pressed background.
	 */
	public void setSelection(int selection) {
		this.mSelection = selection;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid; getItem and getView read the list without a null check.
		return listData == null ? 0 : listData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.general_griditem, null);
			viewHolder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_grid);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_grid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listData.get(position);
		viewHolder.devIconImageView.setImageResource(StringUtil.toInteger(map.get("image")));
		viewHolder.nameTextView.setText(mContext.getText(StringUtil.toInteger(map.get("name"))));
		// The background is set on every bind, not only on creation, because a recycled cell may
		// still carry another position's look.
		viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(mSelection == position ? R.drawable.grid_bg_pressed
				: R.drawable.grid_bg_normal));

		// The grid has no item listener of its own, so the cell takes the tap.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelection(position);
			}
		});
		return convertView;
	}
}
