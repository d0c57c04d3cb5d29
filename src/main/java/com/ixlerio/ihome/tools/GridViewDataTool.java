/*
 * Produces lists of maps that feed grid views, one list per screen. Each method walks a fixed
 * array of drawable ids in order and emits one HashMap per entry with the keys "image" and "name".
 * The labelled lists take "name" from a parallel array of string resource ids. The area and scene
 * chooser lists store -1 there instead. Every call builds a fresh list, so changes a caller makes
 * to one result do not affect later calls.
 */
package com.ixlerio.ihome.tools;

import com.ixlerio.ihome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewDataTool {
	
	/**
	 * Six main-screen entries. count indexes imageNames in step with the for-each over imageIds.
	 * If imageNames were shorter, the loop would throw ArrayIndexOutOfBoundsException, and if it
	 * were longer, the extra names would be ignored.
	 */
	public static List<Map<String, Object>> getGridViewDataForMain() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				R.drawable.main_home_scene,
				R.drawable.main_home_room,
				R.drawable.main_home_devices,
				R.drawable.main_home_monitor,
				R.drawable.main_home_system,
				R.drawable.main_home_more};
		
		int[] imageNames = {
				R.string.main_home_scene, 
				R.string.main_home_room,
				R.string.main_home_devices,
				R.string.main_home_monitor,
				R.string.main_home_system,
				R.string.main_home_more};
		
		int count = 0;
		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Both values are autoboxed Integers, so readers get the resource ids back by casting
			// "image" and "name" to Integer.
			map.put("image", id);
			map.put("name", imageNames[count++]);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * Four system entries, built by the same index-paired loop.
	 */
	public static List<Map<String, Object>> getGridViewDataForSystem() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				R.drawable.system_logout,
				R.drawable.system_setting,
				R.drawable.system_gw_pwd,
				R.drawable.system_about};
		
		int[] imageNames = {
				R.string.sys_logout,
				R.string.sys_setting,
				R.string.sys_pwd,
				R.string.sys_about
				};
		
		int count = 0;
		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			map.put("name", imageNames[count++]);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * Four entries for the "more" screen. The third entry's drawable is taken from the scene
	 * gallery set.
	 */
	public static List<Map<String, Object>> getGridViewDataForMore() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				R.drawable.more_message,
				R.drawable.more_ass,
				R.drawable.scene_gallery_8,
				R.drawable.more_nfc};
		
		int[] imageNames = {
				R.string.more_message,
				R.string.more_ass,
				R.string.more_timing_scene,
				R.string.more_nfc
				};
		
		int count = 0;
		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			map.put("name", imageNames[count++]);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * Fourteen room icons, room_gallery_0 through room_gallery_13, kept in that order in the list.
	 */
	public static List<Map<String, Object>> getGridViewDataForAreaChoose() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				R.drawable.room_gallery_0,
				R.drawable.room_gallery_1,
				R.drawable.room_gallery_2,
				R.drawable.room_gallery_3,
				R.drawable.room_gallery_4,
				R.drawable.room_gallery_5,
				R.drawable.room_gallery_6,
				R.drawable.room_gallery_7,
				R.drawable.room_gallery_8,
				R.drawable.room_gallery_9,
				R.drawable.room_gallery_10,
				R.drawable.room_gallery_11,
				R.drawable.room_gallery_12,
				R.drawable.room_gallery_13
				};
		
		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			// -1 marks an entry without a label while keeping the map shape the same as in the
			// labelled lists. It is not a usable string resource id.
			map.put("name", -1);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * Fifteen scene icons, scene_gallery_0 through scene_gallery_14, in order, each with the same
	 * -1 name marker.
	 */
	public static List<Map<String, Object>> getGridViewDataForSceneChoose() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				R.drawable.scene_gallery_0,
				R.drawable.scene_gallery_1,
				R.drawable.scene_gallery_2,
				R.drawable.scene_gallery_3,
				R.drawable.scene_gallery_4,
				R.drawable.scene_gallery_5,
				R.drawable.scene_gallery_6,
				R.drawable.scene_gallery_7,
				R.drawable.scene_gallery_8,
				R.drawable.scene_gallery_9,
				R.drawable.scene_gallery_10,
				R.drawable.scene_gallery_11,
				R.drawable.scene_gallery_12,
				R.drawable.scene_gallery_13,
				R.drawable.scene_gallery_14
				};

		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			map.put("name", -1);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * The caller's defaultIconId takes slot 0 and is paired with device_cate_0, and the remaining
	 * four slots are fixed. For example, passing an id X makes the first map {image=X,
	 * name=device_cate_0}.
	 */
	public static List<Map<String, Object>> getGridViewForDeviceDock(int defaultIconId) {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				defaultIconId,
				R.drawable.device_default_extractor_fan,
				R.drawable.device_default_water_heater,
				R.drawable.device_default_radiator,
				R.drawable.device_default_vavle};
		
		int[] imageNames = {
				R.string.device_cate_0,
				R.string.device_cate_3,
				R.string.device_cate_1,
				R.string.device_cate_10,
				R.string.device_cate_11};
		
		int count = 0;
		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			map.put("name", imageNames[count++]);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * Five IR device entries. Unlike the dock list, every icon here is fixed, with device_cate_0
	 * again in the first slot.
	 */
	public static List<Map<String, Object>> getGridViewForDeviceIr() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		int[] imageIds = {
				R.drawable.device_default_thermostat,
				R.drawable.device_default_tv_1,
				R.drawable.device_default_tv_2,
				R.drawable.device_default_music,
				R.drawable.device_default_themp};
		
		int[] imageNames = {
				R.string.device_cate_0,
				R.string.device_cate_5,
				R.string.device_cate_6,
				R.string.device_cate_4,
				R.string.device_cate_8};

		int count = 0;
		for ( int id: imageIds ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			map.put("name", imageNames[count++]);
			listData.add(map);
		}
		return listData;
	}
	
	/**
	 * Five shade-style entries, paired by the same count index. Both arrays hold five items, so
	 * every drawable gets a label.
	 */
	public static List<Map<String, Object>> getGridViewForDeviceShade() {
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();

		int[] imageIds = {
				R.drawable.device_shade_mid,
				R.drawable.device_control_pscreen,
				R.drawable.device_tv_mid,
				R.drawable.device_shutter_mid,
				R.drawable.device_default_parklock_close};
		
		int[] imageNames = {
				R.string.device_cate_0,
				R.string.device_cate_2,
				R.string.device_cate_7,
				R.string.device_cate_9,
				R.string.device_cate_12
				};
		
		int count = 0;
		for (int id: imageIds) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", id);
			map.put("name", imageNames[count++]);
			listData.add(map);
		}
		return listData;
	}
}
