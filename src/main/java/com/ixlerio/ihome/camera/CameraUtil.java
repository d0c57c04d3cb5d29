/*
 * Fills a CameraInfo from a stored camera row and opens the matching camera screen.
 * initViewMonitorData copies values read under the BaseColumns monitor keys into a CameraInfo
 * supplied by the caller. viewMonitor then puts that object in a Bundle and picks the next
 * activity from the edit flag, the gateway connection and camType. type2String groups the same
 * type codes into display labels.
 */
package com.ixlerio.ihome.camera;

import android.os.Bundle;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MonitorActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorHCActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorSettingActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorTKActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorTTActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorVSActivity;
import com.ixlerio.ihome.database.BaseColumns;

import java.util.Map;

public final class CameraUtil {

	/**
	 * Bundle key that holds a boolean when cameraInfo is null, and an int (SETTING_MODE_ADD or
	 * SETTING_MODE_EDIT) in edit mode, so readers must know which case they came from.
	 */
	public static final String EXTRA_SETTING_MODE	  = "mode";
	public static final String EXTRA_CAMERA_INFO      = "camera";
	
	public static final int REQUEST_CODE_SET_MONITOR  = 1001;
	public static final int SETTING_MODE_ADD		      = 0;
	public static final int SETTING_MODE_EDIT		      = 1;
	/**
	 * Static flag shared by the whole process; while it is true, viewMonitor opens nothing for a
	 * non-null camera.
	 */
	public static boolean isCameraRunning 					  = false;
	
	/**
	 * The map is raw, so each get returns Object; String.valueOf turns a missing key into the text
	 * "null" rather than a null reference.
	 */
	public static void initViewMonitorData(Map camera, CameraInfo cameraInfo, String currentGwid) {
		int camId 	     = StringUtil.toInteger(camera.get(BaseColumns.COLUMN_MONITOR_ID));
		int camType 	   = StringUtil.toInteger(camera.get(BaseColumns.COLUMN_MONITOR_TYPE));
		String camName   = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_NAME));
		String uid       = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_UID));
		String host      = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_HOST));
		int port         = StringUtil.toInteger(camera.get(BaseColumns.COLUMN_MONITOR_PORT));
		String username  = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_USER));
		String password  = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_PWD));
		String areaID 	 = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_AREA_ID));
		String areaName  = String.valueOf(camera.get(BaseColumns.COLUMN_MONITOR_AREA_NAME));
	    
		cameraInfo.camId = camId;
		cameraInfo.camType = camType;
		cameraInfo.camName = camName;
		cameraInfo.uid = uid;
		// An empty host falls back to the current gateway id.
		cameraInfo.host = StringUtil.isNullOrEmpty(host) ? currentGwid : host;
		cameraInfo.port = port;
		cameraInfo.username = username;
		cameraInfo.password = password;
		// Channel is fixed at 1; the row's channel column is not read.
		cameraInfo.channel = 1;
		cameraInfo.areaID = areaID;
		cameraInfo.areaName = areaName;
	}
	
	public static void viewMonitor(BaseActivity context, CameraInfo cameraInfo, boolean isEdit, int requestCode) {
		Bundle args = new Bundle();
		if (cameraInfo == null) {
			args.putBoolean(EXTRA_SETTING_MODE, true);
			context.JumpTo(MonitorActivity.class, args);
		} else {
		  if (isCameraRunning) { return; }
		    args.putSerializable(EXTRA_CAMERA_INFO, cameraInfo);
			if (isEdit) {
				// A requestCode of -1 selects add mode (0); any other value, such as 1001, selects
				// edit mode (1).
				args.putInt(EXTRA_SETTING_MODE, requestCode == -1 ? SETTING_MODE_ADD : SETTING_MODE_EDIT);
				context.JumpForResult(MonitorSettingActivity.class, REQUEST_CODE_SET_MONITOR, args);
			} else {
				// Nothing opens when there is no gateway connection, or when camType is not 1, 4,
				// 8, 11 or 12.
				if (context.app.isConnectedGW) {
					if (1 == cameraInfo.camType) {
						context.JumpTo(MonitorTTActivity.class,args);
					} else if (4 == cameraInfo.camType || 8 == cameraInfo.camType) {
						context.JumpTo(MonitorHCActivity.class,args);
					} else if (11 == cameraInfo.camType) {
						context.JumpTo(MonitorTKActivity.class,args);
					} else if (12 == cameraInfo.camType) {
						context.JumpTo(MonitorVSActivity.class,args);
					}
				} 
			}
		}
	}
	
	/**
	 * Returns null for unlisted codes; for example, 8 gives "DVR" and 12 gives "Cloud".
	 */
	public static String type2String(int type) {
		String typeStr = null;
		if (1 == type) {
			typeStr = "IP";
		} else if (4 == type || 8 == type) {
			typeStr = "DVR";
		} else if (11 == type || 12 == type) {
			typeStr = "Cloud";
		}
		return typeStr;
	}
	
}
