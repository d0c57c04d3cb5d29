/*
 * Grid adapter for scenes that keeps the parent's cell reuse, icon sizing and selection
 * highlighting, but fills each cell from a scene row. The caption comes from T_SCENE_NAME, and the
 * icon comes from T_SCENE_ICON mapped through IconTool.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.widget.GridView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.IconTool;

import java.util.List;
import java.util.Map;

public class GridViewAdapterForScene extends GridViewAdapter{

	public GridViewAdapterForScene(List<Map<String, Object>> data,
			Context context, boolean openSelect,GridView gridView) {
		super(data, context, openSelect,gridView);
	}

	@Override
	protected void bindView(Map map, int position, ViewHolder viewHolder) {
		// String.valueOf turns a missing name into the text "null" instead of throwing.
		String sceneName = String.valueOf( map.get("T_SCENE_NAME"));
   		viewHolder.nameTextView.setText( sceneName);
   		
   		// This repeats the parent's selection rule, because overriding bindView replaces the
   		// parent's version completely.
   		if (isOpenSelect()){
   			if (getSelectPostion() == position) {
   				viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_bg_pressed));
   			}else{
   				viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_bg_normal));
   			}
   		}else{
   			viewHolder.devIconImageView.setBackgroundDrawable(mResources.getDrawable(R.drawable.grid_selector_background));
   		}
   		
   		// The stored icon number goes through StringUtil.toInteger and is then mapped by IconTool
   		// to a drawable resource id.
   		int sceneIcon = IconTool.getSceneIconWithData(StringUtil.toInteger( map.get("T_SCENE_ICON")));
   		viewHolder.devIconImageView.setImageDrawable(mResources.getDrawable(sceneIcon));
		}
	
}
