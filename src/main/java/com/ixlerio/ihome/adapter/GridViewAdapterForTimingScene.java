/*
 * Grid adapter for timing-scene groups that keeps the parent's cell reuse, sizing and selection
 * highlighting. The caption comes from T_TIMING_SCENE_GROUP_NAME, and the icon comes from the
 * group id run through the scene icon mapping.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.widget.GridView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.IconTool;

import java.util.List;
import java.util.Map;

public class GridViewAdapterForTimingScene extends GridViewAdapter {

	public GridViewAdapterForTimingScene(List<Map<String, Object>> data,
			Context context, boolean openSelect,GridView gridView) {
		super(data, context, openSelect,gridView);
	}

	@Override
	protected void bindView(Map map, int position, ViewHolder viewHolder) {
		String timingSceneGroupTitle = String.valueOf( map.get("T_TIMING_SCENE_GROUP_NAME"));
   		viewHolder.nameTextView.setText( timingSceneGroupTitle);
   		
   		if (isOpenSelect()){
   			if (getSelectPostion() == position) {
   				viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_bg_pressed));
   			}else{
   				viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_bg_normal));
   			}
   		}else{
   			viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_selector_background));
   		}
   		// The icon is chosen from the group id rather than from a stored icon field, so each group
   		// id always maps to the same icon.
   		int resID = IconTool.getSceneIconWithData(StringUtil.toInteger( map.get("T_TIMING_SCENE_GROUP_ID")));
   		viewHolder.devIconImageView.setImageDrawable( mResources.getDrawable(resID));
	}
	
}
