/*
 * Static lookups into the activity's mGalleryList, reading the row at pos by fixed keys for an
 * area or scene id, name or icon. The id getters fall back to 0. The name and icon getters have no
 * guard, so a bad pos throws, and a missing key gives the string "null".
 */
package com.ixlerio.ihome.tools;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class CurrInfoTool{
	public static int getCurrentAreaId(int pos, BaseActivity currActivity){
		List<Map> area_info_list = currActivity.mGalleryList;
		int areaID = 0;
		if(area_info_list.size()!=0){
			try {
				// Any exception from get(pos) or toInteger is swallowed, leaving areaID at 0; for
				// example, pos 5 on a three-row list returns 0.
				areaID = StringUtil.toInteger(area_info_list.get(pos).get("T_AREA_ID"));
			} catch (Exception e) {
			}
		}
		return areaID;
	}
	
	public static String getCurrentAreaName(int pos, BaseActivity currActivity){
		List<Map> area_info_list = currActivity.mGalleryList;
		return String.valueOf(area_info_list.get(pos).get("T_AREA_NAME"));
	}
	
	public static String getCurrentAreaIcon(int pos, BaseActivity currActivity){
		List<Map> area_info_list = currActivity.mGalleryList;
		return String.valueOf(area_info_list.get(pos).get("T_AREA_ICON"));
	}
	
	public static int getCurrentSceneId(int pos, BaseActivity currActivity){
		List<Map> scene_info_list = currActivity.mGalleryList;
		int sceneID = 0;
		if(scene_info_list.size()!=0){
			try {
				// Same fallback as the area id: an empty list, a bad pos or a failed conversion
				// returns 0.
				sceneID = StringUtil.toInteger(scene_info_list.get(pos).get("T_SCENE_ID"));
			} catch (Exception e) {
			}
		}
		return sceneID;
	}
	public static String getCurrentSceneName(int pos, BaseActivity currActivity){
		List<Map> scene_info_list = currActivity.mGalleryList;
		return String.valueOf(scene_info_list.get(pos).get("T_SCENE_NAME"));
	}
	
	public static String getCurrentSceneIcon(int pos, BaseActivity currActivity){
		List<Map> scene_info_list = currActivity.mGalleryList;
		return String.valueOf(scene_info_list.get(pos).get("T_SCENE_ICON"));
	}
}
