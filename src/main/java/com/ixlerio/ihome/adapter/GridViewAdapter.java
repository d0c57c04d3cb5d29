/*
 * Shows each row map as an icon above a caption in a GridView, and reuses inflated cells through a
 * ViewHolder stored in the view's tag. getView inflates or reuses a cell, passes the row to
 * bindView (which subclasses override), and then sizes the icon from the grid's current height. In
 * selection mode, the cell whose position equals the stored selected position gets the pressed
 * background and every other cell gets the normal one. setSelectPostion and changeData both call
 * notifyDataSetChanged so that visible cells are rebound.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter{
	
	protected Context mContext;
	protected List<Map<String,Object>> listData;
	protected Resources mResources;
	
	private final GridView mGridView;
	private boolean isOpenSelect;
	//被选中位置
	private int mSelectPostion;
	
	public GridViewAdapter(List<Map<String,Object>> data,Context context,boolean openSelect,GridView gridView){
		this.listData = data;
		this.mContext = context;
		this.mGridView = gridView;
		this.mResources = context.getResources();
		this.isOpenSelect = openSelect;
		// -1 matches no position, because positions start at 0, so no cell is highlighted until
		// setSelectPostion is called.
		this.mSelectPostion = -1;
	}
	
	public boolean isOpenSelect() {
		return isOpenSelect;
	}

	public void setOpenSelect(boolean isOpenSelect) {
		this.isOpenSelect = isOpenSelect;
	}
	
	public int getSelectPostion() {
		return mSelectPostion;
	}

	public void setSelectPostion(int mSelectPostion) {
		this.mSelectPostion = mSelectPostion;
		// Redrawing makes getView run again, so the previously selected cell and the newly
		// selected cell both repaint their backgrounds.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder viewHolder;
         if(convertView==null){
 			viewHolder = new ViewHolder();
 			convertView = View.inflate(mContext, R.layout.general_griditem, null);
 			viewHolder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_grid);
 			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_grid);
         	convertView.setTag(viewHolder);
         } else{
         	viewHolder = (ViewHolder) convertView.getTag();
         }
         
 		Map<String,Object> map = listData.get(position);
 		bindView(map,position,viewHolder);
 		
         // The height is read each time a cell is bound, and integer division is used: a grid 600
         // px tall gives 600/3-15 = 185 px per icon, so about three rows fit with room left for
         // captions.
         int height = mGridView.getHeight();
         RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
         		RelativeLayout.LayoutParams.MATCH_PARENT,height/3-15);
 		viewHolder.devIconImageView.setLayoutParams(param);
		return convertView;
	}

	protected void bindView(Map map ,int position,ViewHolder viewHolder) {
 		// "image" must hold a drawable resource id and "name" a string resource id; a name of -1
 		// leaves the caption blank.
 		viewHolder.devIconImageView.setImageResource(StringUtil.toInteger(map.get("image")));
   		int index = StringUtil.toInteger(map.get("name"));
   		if( index == -1){
   			viewHolder.nameTextView.setText("");
   		} else {
   			viewHolder.nameTextView.setText(mContext.getText(index));
   		}
   		
   		// With selection off, every cell uses the same selector background, which handles its own
   		// pressed state.
   		if (isOpenSelect()){
   			if (getSelectPostion() == position) {
   				viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_bg_pressed));
   			}else{
   				viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_bg_normal));
   			}
   		}else{
   			viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_selector_background));
   		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the row map, so callers that need the row must read it
		// from listData by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only the list reference is replaced; the selected position is kept, so it may now point at a
	 * different row.
	 */
	public void changeData(List<Map<String,Object>> data){
		this.listData = data;
		this.notifyDataSetChanged();
	}
}
