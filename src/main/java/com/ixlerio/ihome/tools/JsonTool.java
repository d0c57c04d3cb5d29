/*
 * Builds the JSON payloads for timer tasks and sensor-triggered tasks, and sends scene-binding and
 * timing-scene lists through SendMessage. Time and weekday values are converted to the server's
 * form with DateUtil before they go into a payload. In both upload methods an empty result
 * switches the request mode from "1" to "3", which the existing comments describe as a delete.
 */
package com.ixlerio.ihome.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.util.DateUtil;
import com.ixlerio.ihome.view.TimingSceneView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonTool {
	/**
	 * The time is converted with app.timeZone, so app must not be null. If a put fails, the stack
	 * trace is printed and the partly filled object is still returned.
	 */
	public static JSONObject makeTimerTaskJSONObject(String mode,String taskMode,String contentID,String epData,String available,String assignedTime ,String weekdays,MainApplication app ){
		String serverTime=DateUtil.convert2ServerTime(assignedTime,app.timeZone);
		String week=DateUtil.convert2ServerWeekday(weekdays);
		
		JSONObject timingObj = new JSONObject();
		try {
			timingObj.put("mode", mode);
			timingObj.put("taskMode", taskMode);
			timingObj.put("contentID", contentID);
			timingObj.put("epData", epData);
			timingObj.put("available", available);
			//定时任务的服务器时间
			timingObj.put("time", serverTime);
			//定时任务的星期
			timingObj.put("weekday", week);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timingObj;
	}
	/**
	 * Unlike the timer variant, no time conversion is done. operator is stored under "sensorCond"
	 * and delayTime under "delay".
	 */
	public static JSONObject makeAutoTaskJSONObject(String mode,String taskMode,String contentID,String epData,String available,
			String sensorId,String sensorEp, String sensorType,String sensorName,String operator,String sensorData,
			String delayTime,String forward){
		JSONObject timingObj = new JSONObject();
		try {
			timingObj.put("mode", mode);
			timingObj.put("taskMode", taskMode);
			timingObj.put("contentID", contentID);
			timingObj.put("epData", epData);
			timingObj.put("available", available);
			timingObj.put("sensorID", sensorId);
			timingObj.put("sensorEp", sensorEp);
			timingObj.put("sensorType", sensorType);
			timingObj.put("sensorName", sensorName);
			timingObj.put("sensorCond", operator);
			timingObj.put("sensorData", sensorData);
			timingObj.put("delay", delayTime);
			timingObj.put("forward", forward);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timingObj;
	}
	/**
	 * 
	 * 功能：把ep与sceneID的绑定Map组织成JSONArray并发送
	 */
	public static void uploadBindSceneList(MainApplication app,Map bindMap,
			String gwID,String devId,String devType)
	{
		JSONArray sceneList = new JSONArray();
		Iterator iter = bindMap.entrySet().iterator();
		while (iter.hasNext()) {
			try {
				Map.Entry entry = (Map.Entry) iter.next();
				String ep = String.valueOf(entry.getKey());// entry.getKey() 返回与此项对应的键
				String sceneID = String.valueOf(entry.getValue());// entry.getValue()
																// 返回与此项对应的值
				if(!StringUtil.isNullOrEmpty(ep)&&!StringUtil.isNullOrEmpty(sceneID)){
					JSONObject sceneObj = new JSONObject();
					sceneObj.put("ep", ep);
					sceneObj.put("sceneID", sceneID);
					sceneList.put(sceneObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		String mode = "1";
		//如果为空，则组成删除请求
		if(bindMap.isEmpty()){
			mode="3";
		}
		SendMessage.sendSetBindSceneMsg(app, gwID, mode, devId, devType,  sceneList);
	}
	/**
	 * 
	 * 功能：把TimingSceneGroup的定时场景组织成JSONArray并发送
	 */
	public static void uploadTimingSceneList(MainApplication app,TimingSceneView.TimingSceneGroup group,List<TimingSceneView.TimingScene> timerSceneList){
		JSONArray sceneList = new JSONArray();
		
		for(TimingSceneView.TimingScene ts:timerSceneList){
			try {
				JSONObject sceneObj = new JSONObject();
				
				sceneObj.put("sceneID", ts.sceneID);
				// Each scene's time and weekday are converted on their own. A JSONException drops
				// only that scene, and the loop goes on.
				String assignedTime=DateUtil.convert2ServerTime(ts.time,app.timeZone);
				String week=DateUtil.convert2ServerWeekday(ts.weekDay);
				sceneObj.put("time", assignedTime);
				sceneObj.put("weekday", week);
				sceneList.put(sceneObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String mode = "1";
		String groupId = group.groupID+"";
		String groupName = group.groupName;
		// No icon is ever sent. In mode "3" the name is cleared as well, so only the group ID is
		// passed along.
		String groupIcon = null;
		if(sceneList.length()==0){
			mode="3";//如果为空，则组成删除mode
			groupName = null;
		}
		SendMessage.sendSetTimingSceneMsg(app, app.gwID, mode, groupId, groupName, groupIcon, sceneList);
	}
}
