/*
 * Builds ImageAdapter instances for gallery widgets, either from lists of row maps (areas and
 * scenes) or from fixed pairs of drawable and string resource ids. Each public method fills two
 * parallel arrays, passes them with the activity to the ImageAdapter constructor, and calls
 * createImageViews before returning, so callers receive an adapter whose views already exist. The
 * row-based methods take the label text from each map and pass String arrays. The fixed methods
 * pass int arrays of string resource ids instead.
 */
package com.ixlerio.ihome.tools;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.ImageAdapter;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class GalleryAdapterTool {
	
	/**
	 * Each row's T_AREA_ICON value is converted by StringUtil.toInteger and then by
	 * IconTool.getAreaIconWithData, and the result is stored as the image id. T_AREA_NAME becomes
	 * the label, and row i fills index i of both arrays. An empty list yields zero-length arrays.
	 */
	public static ImageAdapter setGalleryAdapterUseAreaInfo(BaseActivity currActivity, List<Map> galleryListMap) {
		
		int[] imageIds = new int[galleryListMap.size()];
		String[] imageNames = new String[galleryListMap.size()];
		
		for (int i = 0; i < galleryListMap.size(); i++) {
			imageIds[i] = IconTool.getAreaIconWithData(StringUtil.toInteger(galleryListMap.get(i).get("T_AREA_ICON")));
			// String.valueOf(Object) turns a missing name into the text "null" rather than
			// throwing.
			imageNames[i] = String.valueOf(galleryListMap.get(i).get("T_AREA_NAME"));
		}
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		// createImageViews runs here so the returned adapter is ready to use; any new builder in
		// this class should keep the same construct-then-create order.
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	/**
	 * Six fixed device categories. imageIds[i] and imageNames[i] describe the same entry, so the
	 * two arrays must be edited together and keep the same length.
	 */
	public static ImageAdapter setGalleryAdapterForDevice(BaseActivity currActivity) {
		
		int[] imageIds = {
				R.drawable.devices_light_manage,
				R.drawable.devices_control,
				R.drawable.devices_safeguards,
				R.drawable.devices_environment,
				R.drawable.devices_health,
				R.drawable.devices_respondservice};
		
		int[] imageNames = {
				R.string.device_type_light_manage, 
				R.string.device_type_control,
				R.string.device_type_safeguards,
				R.string.device_type_environment,
				R.string.device_type_health,
				R.string.device_type_respondservice};
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	/**
	 * Same flow as the area builder, but it reads T_SCENE_ICON and T_SCENE_NAME and maps icons
	 * with IconTool.getSceneIconWithData. currSceneMap avoids fetching row i twice.
	 */
	public static ImageAdapter setGalleryAdapterUseSceneInfo(BaseActivity currActivity, List<Map> galleryListMap) {
		
		int[] imageIds = new int[galleryListMap.size()];
		String[] imageNames = new String[galleryListMap.size()];
		
		Map currSceneMap;
		for (int i = 0; i < galleryListMap.size(); i++) {
			currSceneMap = galleryListMap.get(i);
			imageIds[i] = IconTool.getSceneIconWithData(StringUtil.toInteger(currSceneMap.get("T_SCENE_ICON")));
			imageNames[i] = String.valueOf(currSceneMap.get("T_SCENE_NAME"));
		}
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	/**
	 * Three fixed message entries, paired by index like the other fixed builders.
	 */
	public static ImageAdapter setGalleryAdapterForMessage(BaseActivity currActivity) {
		
		int[] imageIds = {
				R.drawable.message_alarms,
				R.drawable.message_hint,
				R.drawable.message_service};
		
		int[] imageNames = {R.string.device_baojing, R.string.operation_title, R.string.more_message_service};
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	public static ImageAdapter setGalleryAdapterForShare(BaseActivity currActivity) {
		
		int[] imageIds = {
				R.drawable.share_email,
				R.drawable.share_sms,
				R.drawable.share_blog};
		
		int[] imageNames = {R.string.more_share_email, R.string.more_share_sms, R.string.more_share_micro_blog};
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	public static ImageAdapter setGalleryAdapterForUserInfo(BaseActivity currActivity) {
		
		int[] imageIds = {R.drawable.role_guest, R.drawable.role_master, R.drawable.role_family};
		int[] imageNames = {R.string.more_role_guest, R.string.more_role_master, R.string.more_role_family};
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	/**
	 * Two entries. The drawable and string arrays are matched only by index, not by resource name.
	 */
	public static ImageAdapter setGalleryAdapterForModifyPwd(BaseActivity currActivity) {
		
		int[] imageIds = {
				R.drawable.sys_pwd_gateway,
				R.drawable.sys_pwd_door};
		
		int[] imageNames = {
				R.string.sys_pwd_gateway, 
				R.string.sys_pwd_window};
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
	
	public static ImageAdapter setGalleryAdapterForMonitor(BaseActivity currActivity) {
		
		int[] imageIds = {
				R.drawable.monitor_ip,
				R.drawable.monitor_dvr,
				R.drawable.monitor_cloud};
		
		int[] imageNames = {
				R.string.monitor_type_ip, 
				R.string.monitor_type_dvr,
				R.string.monitor_type_cloud};
		
		ImageAdapter imageAdapter = new ImageAdapter(currActivity, imageIds, imageNames);
		imageAdapter.createImageViews();
		return imageAdapter;
	}
}
