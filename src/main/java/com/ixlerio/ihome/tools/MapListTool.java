/*
 * Converts between database rows, Maps and Lists, and maintains the application's in-memory caches
 * of rooms, scenes and devices. cursor2List turns query rows into Maps of strings, list2Map
 * indexes those Maps by a composite key, and the listMap2List methods copy them into typed
 * objects. initAllMapCache reloads all three caches for the current gateway and passes each device
 * row through initDevCache, which nests endpoint Maps under their device.
 */
package com.ixlerio.ihome.tools;

import android.database.Cursor;

import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.childActivity.AudioSoundActivity;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.ihome.view.TimingSceneView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapListTool {
	/**
	 * 
	 * 功能：map 转换成 list
	 */
	public static ArrayList map2List(Map map){
		ArrayList retList = new ArrayList();
		if (map==null||map.isEmpty()) {
			return retList;
		}else {
			Iterator its = map.entrySet().iterator();
			while (its.hasNext()) {
				Map.Entry entry = (Map.Entry) its.next();
				retList.add(entry.getValue());

			}
			return retList;
		}

	}
	/**
	 * The key is the two field values joined with no separator: key1 "GW01" and key2 "3" give
	 * "GW013". A later row with the same key replaces the earlier one, a missing field becomes the
	 * text "null", and null rows are skipped.
	 */
	public static void list2Map(List<Map> list,Map map,String key1,String key2){

		for(int i=0;i<list.size();i++){
			Map mapNode = list.get(i);
			if (mapNode != null) {
				String id = new StringBuilder(
						String.valueOf(mapNode.get(key1)))
						.append(String.valueOf(mapNode
								.get(key2))).toString();
				map.put(id, mapNode);

			}
		}
	}
	public static Object getFirstElementFromList(List infoList){
		Object infoF = null;
		if(infoList!=null&&!infoList.isEmpty()){
			infoF=infoList.get(0);
		}
		return infoF;
	}
	/**
	 * For a device Map built by initDevCache the endpoint Map is a TreeMap, so this returns the
	 * endpoint with the smallest ep string. A null info gives an empty HashMap, while a device
	 * with no endpoints gives null.
	 */
	public static Map getFirstElementFromDevInfo(Map info){
		Map retMap =null;
		if(info!=null){
			Map dataSubMap = (Map) info
					.get("T_DEVICE_DATA");
			Iterator its = dataSubMap.values().iterator();
			if (its.hasNext()) {
				Map mapNode = (Map) its.next();
				retMap=mapNode;
			}
		}else{
			retMap = new HashMap();
		}
		return retMap;
	}
	/**
	 * Returns the first value in iteration order. The result is null when the map is empty, and a
	 * new empty HashMap when the map is null.
	 */
	public static Map getFirstElement(Map sceneGroupInfo){
		Map retMap =null;
		if(sceneGroupInfo!=null){
			Iterator its = sceneGroupInfo.values().iterator();
			if (its.hasNext()) {
				Map mapNode = (Map) its.next();
				retMap=mapNode;
			}
		}else{
			retMap = new HashMap();
		}
		return retMap;
	}
	/**
	 * Reads from the cursor's current position and leaves the cursor advanced past the rows read;
	 * the cursor is not closed here. Null column values are stored as empty strings, and with
	 * needFirstOnly only the first row is added.
	 */
	public static void cursor2List(Cursor cursor,List<Map> retList,boolean needFirstOnly){
		int itemCount = cursor.getColumnCount();
		while (cursor.moveToNext()) {
			Map<String, String> info = new HashMap<String, String>();
			for (int i = 0; i < itemCount; i++) {
				String itemName = cursor.getColumnName(i);
				String itemValue = cursor.getString(i);
				if(itemValue==null){
					itemValue = "";
				}
				info.put(itemName, itemValue);
			}
			retList.add(info);
			if(needFirstOnly){
				return;
			}
		}
	}
	/**
	 * 
	 * 功能：list转定时场景列表
	 */
	public static List<TimingSceneView.TimingScene> listMap2ListTimingScene(ArrayList<Map> data) {
		List<TimingSceneView.TimingScene> list = new ArrayList<TimingSceneView.TimingScene>();
		
		// Each field is copied through String.valueOf, so a missing column becomes the text "null"
		// rather than a null field. The two converters below behave the same way.
		for(Map<String,Object> map : data) {
			TimingSceneView.TimingScene data2 = new TimingSceneView.TimingScene();
			data2.sceneID = String.valueOf(map.get("T_SCENE_ID"));
			data2.sceneName = String.valueOf(map.get("T_SCENE_NAME"));
			data2.sceneIcon = String.valueOf(map.get("T_SCENE_ICON"));
			data2.time = String.valueOf(map.get("T_TIMING_SCENE_TIME"));
			data2.weekDay = String.valueOf(map.get("T_TIMING_SCENE_WEEKDAY"));
			list.add(data2);
		}
		return list;
	}
	
	/**
	 * 
	 * 功能：list转网关信息列表
	 */
	public static List<GatewayInfo> listMap2ListGwInfo(ArrayList<Map> data) {
		List<GatewayInfo> list = new ArrayList<GatewayInfo>();
		for(Map<String,Object> map : data) {
			GatewayInfo data2 = new GatewayInfo();
			
			data2.setGwID(String.valueOf(map.get("T_LOGIN_HIS_GW_ID")));
			data2.setGwPwd(String.valueOf(map.get("T_LOGIN_HIS_PASSWD")));
			data2.setGwIP(String.valueOf(map.get("T_LOGIN_HIS_IP")));
			
			list.add(data2);
		}
		return list;
	}
	/**
	 * 
	 * 功能：list转音箱播放记录列表
	 */
	public static List<AudioSoundActivity.SpeakerRecords> listMap2ListSpeakerRecordsInfo(ArrayList<Map> data) {
		List<AudioSoundActivity.SpeakerRecords> list = new ArrayList<AudioSoundActivity.SpeakerRecords>();
		for(Map<String,Object> map : data) {
			AudioSoundActivity.SpeakerRecords data2 = new AudioSoundActivity.SpeakerRecords();
			
			data2.gwID = String.valueOf(map.get("T_SR_GW_ID"));
			data2.devID = String.valueOf(map.get("T_SR_DEV_ID"));
			data2.ep = String.valueOf(map.get("T_SR_DEV_EP"));
			data2.songID = String.valueOf(map.get("T_SR_SONG_ID"));
			data2.songName = String.valueOf(map.get("T_SR_SONG_NAME"));
			data2.audioType = String.valueOf(map.get("T_SR_AUDIO_TYPE"));
			
			list.add(data2);
		}
		return list;
	}
	//以下为缓存相关内容
	
	public static void initAllMapCache(MainApplication application){
		LogUtil.logWarn("initAllMapCache.init");
		List<Map> roomInfoList  = application.dbHelper.selectAreaInfo(application.gwID);
		// Each cache is cleared just before it is refilled, so entries for other gateways or
		// deleted rows do not survive a reload.
		application.roomInfoMap.clear();
		list2Map(roomInfoList, application.roomInfoMap, "T_AREA_GW_ID", "T_AREA_ID");
		
		List<Map> sceneInfoList  = application.dbHelper.selectSceneInfo(application.gwID);
		application.sceneInfoMap.clear();
		list2Map(sceneInfoList, application.sceneInfoMap, "T_SCENE_GW_ID", "T_SCENE_ID");
		
		List<Map> devList = application.dbHelper.selectDevInfo(application.gwID);
		application.devInfoMapByDevId.clear();
		

		// Each row is one endpoint. initDevCache merges rows that share a T_DEVICE_ID into a
		// single device entry, and the device-level fields of the last such row are the ones kept.
		for (Map info : devList) {
			String devID = String.valueOf(info
					.get("T_DEVICE_ID"));
			String ep = String.valueOf(info
					.get("T_DEVICE_EP"));
			String epType = String.valueOf(info
					.get("T_DEVICE_EP_TYPE"));					
			String devType = String.valueOf(info
					.get("T_DEVICE_TYPE"));
			String data = String.valueOf(info
					.get("T_DEVICE_DATA"));
			
			String roomId  = String.valueOf(info.get("T_DEVICE_AREA_ID"));
			
			String devName = String.valueOf(info.get("T_DEVICE_NAME"));
			
			String epStatus = String.valueOf(info.get("T_DEVICE_EP_STATUS"));
			
			String epData = String.valueOf(info.get("T_DEVICE_EP_DATA"));	
			
			String epName = String.valueOf(info.get("T_DEVICE_EP_NAME"));	
			
			String category = String.valueOf(info.get("T_DEVICE_CATEGORY"));
			String defDevName = DeviceTool.getDevDefaultNameByType(application,devType);
			if(StringUtil.isNullOrEmpty(devName)){
				devName = defDevName;
			}
			if(StringUtil.isNullOrEmpty(roomId)){
				roomId = "-1";
			}
			

			//演示模式下设备视为在线
			String onOffLine = "";
			// Outside demo mode the empty value makes setDevMapById skip T_DEVICE_ONLINE, so this
			// load sets no online state.
			if(application.isDemo()){
				onOffLine = "1";
			}
			initDevCache(application,application.gwID, devID,devType,devName,category,roomId, ep, 
					epType,  epStatus, epData, epName, onOffLine);	
			
		}	
		roomInfoList.clear();
		sceneInfoList.clear();
		devList.clear();
		
		LogUtil.logWarn("initAllMapCache.end");
	}
	
	/***
	 * 
	 * devID -------> devMap --------> epInfosMap -------->epInfoMap
	 */
	public static void initDevCache(MainApplication application,String gwID, 
			String devID,String devType,String devName,String category,String roomId,
			String ep, String epType, String epStatus,
			String epData, String epName, String onOffLine) {
		// If the device is already cached, its endpoint Map is reused, so adding one endpoint
		// keeps the others. For a new device both levels start as TreeMaps sorted by key.
		Map devMap = (Map) application.devInfoMapByDevId.get(devID);
		Map epInfosMap = null;
		if(devMap==null){         //当设备不存在时，初始化设备与通道信息
			devMap = new TreeMap();
			epInfosMap = new TreeMap();
		}else{
			epInfosMap = (Map) devMap.get("T_DEVICE_DATA");
		}
		// A fresh Map replaces any earlier entry for the same ep instead of merging into it, so
		// fields passed as null are left out.
		Map<String, Object> epInfoMap = new TreeMap<String, Object>();

		setEpMap(epInfoMap, ep, epType,  epStatus, epData,epName);
		epInfosMap.put(ep, epInfoMap);//通道信息存储

		// Device-level fields are overwritten on every call. T_DEVICE_ONLINE keeps its old value
		// when onOffLine is null or empty.
		setDevMapById( devMap,  gwID,  devID, devType,devName,category,roomId,
			 epInfosMap, onOffLine);
		application.devInfoMapByDevId.put(devID, devMap);
	}
	
	public static void setEpMap(Map targetMap,
			String ep, String epType, String epStatus,
			String epData, String epName) {
		if (ep != null) {
			targetMap.put("T_DEVICE_EP", ep);
		}
		if (epType != null) {
			targetMap.put("T_DEVICE_EP_TYPE", epType);
		}	

		if (epStatus != null) {
			targetMap.put("T_DEVICE_EP_STATUS", epStatus);
		}
		if (epData != null) {
			targetMap.put("T_DEVICE_EP_DATA", epData);
		}
		if (epName != null) {
			targetMap.put("T_DEVICE_EP_NAME", epName);
		}
	}

	private static void setDevMapById(
			Map targetMap, String gwID,
			String devID, String devType,String devName,String category,String roomId, 
			Map epInfosMap,String onOffLine) {
		targetMap.put("T_DEVICE_GW_ID", gwID);
		targetMap.put("T_DEVICE_ID", devID);
		targetMap.put("T_DEVICE_NAME", devName);
		targetMap.put("T_DEVICE_TYPE", devType);
		targetMap.put("T_DEVICE_CATEGORY", category);
		targetMap.put("T_DEVICE_AREA_ID", roomId);
		targetMap.put("T_DEVICE_DATA", epInfosMap);
		if (!StringUtil.isNullOrEmpty(onOffLine))
		targetMap.put("T_DEVICE_ONLINE", onOffLine);
	}
	
	/**
	 * Null arguments leave the existing value in place, so this works both for a new entry and for
	 * a partial update. setSceneCache follows the same rule.
	 */
	public static void setRoomCache(Map targetMap,
			String gwID, String roomId, String name, String icon) {
		if (gwID != null) {
			targetMap.put("T_AREA_GW_ID", gwID);
		}
		if (roomId != null) {
			targetMap.put("T_AREA_ID", roomId);
		}
		if (name != null) {
			targetMap.put("T_AREA_NAME", name);
		}
		if (icon != null) {
			targetMap.put("T_AREA_ICON", icon);
		}

	}

	public static void setSceneCache(Map targetMap,
			String gwID, String sceneId,
			String name, String icon, String status) {
		if (gwID != null) {
			targetMap.put("T_SCENE_GW_ID", gwID);
		}
		if (sceneId != null) {
			targetMap.put("T_SCENE_ID", sceneId);
		}
		if (name != null) {
			targetMap.put("T_SCENE_NAME", name);
		}
		if (icon != null) {
			targetMap.put("T_SCENE_ICON", icon);
		}
		if (status != null) {
			targetMap.put("T_SCENE_STATUS", status);
		}

	}
	
	
	/**
	 * When both IDs have at least 13 characters, they are compared by the integer from index 12
	 * onward: suffixes "7" and "12" give 7 - 12 = -5. If either ID is shorter, the two compare as
	 * equal.
	 */
	public static class ComparaGwID implements Comparator<String>{
		public int compare(String arg0, String arg1) {
			int ret = 0;
			if(arg0.length()>=13&&arg1.length()>=13){
				int pos = 12;
				int intr0 = StringUtil.toInteger(arg0.substring(pos));
				int intr1 = StringUtil.toInteger(arg1.substring(pos));
				ret = intr0 - intr1;
			}
			return ret;
		}
		
	}
	public static void setBindSceneCache(Map bindSceneCache,String ep,String sceneId){
		// The put is skipped only when both ep and sceneId are null; a single null value is still
		// stored.
		if (ep != null||sceneId!=null) {
			bindSceneCache.put(ep, sceneId);
		}
	}
}
