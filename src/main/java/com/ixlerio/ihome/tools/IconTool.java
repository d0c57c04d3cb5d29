/*
 * Maps stored codes for rooms, scenes, door locks and gas valves to drawable resource IDs, and
 * falls back to a default drawable when a code is not recognised.
 */
package com.ixlerio.ihome.tools;

import com.ixlerio.ihome.R;

public class IconTool {
	/**
	 * Codes 0 to 13 select room_gallery_N with the same number. Any other value, such as 14 or -1,
	 * yields room_gallery_0, the same as code 0.
	 */
	public static int getAreaIconWithData(int areaIcon){
		int resource = R.drawable.room_gallery_0;
		if(areaIcon == 0){
			resource = R.drawable.room_gallery_0;
		}else if(areaIcon == 1){
			resource = R.drawable.room_gallery_1;
		}else if(areaIcon == 2){
			resource = R.drawable.room_gallery_2;
		}else if(areaIcon == 3){
			resource = R.drawable.room_gallery_3;
		}else if(areaIcon == 4){
			resource = R.drawable.room_gallery_4;
		}else if(areaIcon == 5){
			resource = R.drawable.room_gallery_5;
		}else if(areaIcon == 6){
			resource = R.drawable.room_gallery_6;
		}else if(areaIcon == 7){
			resource = R.drawable.room_gallery_7;
		}else if(areaIcon == 8){
			resource = R.drawable.room_gallery_8;
		}else if(areaIcon == 9){
			resource = R.drawable.room_gallery_9;
		}else if(areaIcon == 10){
			resource = R.drawable.room_gallery_10;
		}else if(areaIcon == 11){
			resource = R.drawable.room_gallery_11;
		}else if(areaIcon == 12){
			resource = R.drawable.room_gallery_12;
		}else if(areaIcon == 13){
			resource = R.drawable.room_gallery_13;
		}else{
			resource = R.drawable.room_gallery_0;
		}
		return resource;
	}
	/**
	 * Uses the same scheme as the room icons but over 0 to 14. Code -1 selects the separate
	 * scene_gallery_00 drawable, and everything else falls back to scene_gallery_0.
	 */
	public static int getSceneIconWithData(int sceneIcon){
		int resource = R.drawable.scene_gallery_0;
		if(sceneIcon == -1){
			resource = R.drawable.scene_gallery_00;
		}else if(sceneIcon == 0){
			resource = R.drawable.scene_gallery_0;
		}else if(sceneIcon == 1){
			resource = R.drawable.scene_gallery_1;
		}else if(sceneIcon == 2){
			resource = R.drawable.scene_gallery_2;
		}else if(sceneIcon == 3){
			resource = R.drawable.scene_gallery_3;
		}else if(sceneIcon == 4){
			resource = R.drawable.scene_gallery_4;
		}else if(sceneIcon == 5){
			resource = R.drawable.scene_gallery_5;
		}else if(sceneIcon == 6){
			resource = R.drawable.scene_gallery_6;
		}else if(sceneIcon == 7){
			resource = R.drawable.scene_gallery_7;
		}else if(sceneIcon == 8){
			resource = R.drawable.scene_gallery_8;
		}else if(sceneIcon == 9){
			resource = R.drawable.scene_gallery_9;
		}else if(sceneIcon == 10){
			resource = R.drawable.scene_gallery_10;
		}else if(sceneIcon == 11){
			resource = R.drawable.scene_gallery_11;
		}else if(sceneIcon == 12){
			resource = R.drawable.scene_gallery_12;
		}else if(sceneIcon == 13){
			resource = R.drawable.scene_gallery_13;
		}else if(sceneIcon == 14){
			resource = R.drawable.scene_gallery_14;
		}else{
			resource = R.drawable.scene_gallery_0;
		}
		return resource;
	}
	public static int getDoorlockIconWithData(String devStatus){
		//1 开；2、3 关；其余未知
		int resource = R.drawable.device_default_door_unknow;
		// A null devStatus is accepted, because equals is called on the string literals; it gives
		// the unknown icon.
		if("1".equals(devStatus)){
			resource = R.drawable.device_control_door_open;
		}else if("2".equals(devStatus)||"3".equals(devStatus)){
			resource = R.drawable.device_control_door_close;
		}
		return resource;
		
	}
	public static int getGasVlaveIconWithData(String devStatus){

		int resource = R.drawable.device_alarm_gas_valve_close_1;
		// devStatus must not be null, since endsWith is called on it. Only the last character
		// decides: "01" shows the open valve, while "10", "2" or an empty string show the closed
		// one.
		if(!devStatus.endsWith("0")&&devStatus.endsWith("1")){
			resource = R.drawable.device_alarm_gas_valve_open_1;
		}
		return resource;
		
	}
}
