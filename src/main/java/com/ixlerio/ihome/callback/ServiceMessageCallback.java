/*
 * Receives the WAN library's MessageCallback events and forwards most of them, argument for
 * argument, to one HandleReceiveData built from the constructor's context. A few callbacks reshape
 * data first. Room and scene updates read the gateway id from the entity, and the bind-scene query
 * reuses the set handler. Raw device hardware data is wrapped into an endpoint object and checked
 * for an alarm, which triggers a broadcast. Exceptions reported by the library are only logged.
 */
package com.ixlerio.ihome.callback;

import android.content.Context;
import android.content.Intent;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import org.json.JSONArray;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.util.LogUtil;

import java.util.Set;

public class ServiceMessageCallback implements MessageCallback {

	private final String TAG = "ServiceMessageCallback";

	/**
	 * Created once per callback object; its context field is also used directly to send the alarm
	 * broadcast.
	 */
	private final HandleReceiveData handleReceiveData;

	public ServiceMessageCallback(Context mContext) {
		handleReceiveData = new HandleReceiveData(mContext);
	}

	@Override
	public void ConnectServer(int ret) {
		handleReceiveData.onConnectServer(ret);
	}

	@Override
	public void ConnectGateway(int ret, String gwID, GatewayInfo info) {
		handleReceiveData.onConnectGateWay(ret, gwID, info);
	}

	@Override
	public void DisConnectGateway(int ret, String gwID) {
		handleReceiveData.onDisConnectGateway(ret, gwID);
	}

	@Override
	public void GatewayData(int ret, String gwID) {
		handleReceiveData.onGatewayData(ret, gwID);
	}

	@Override
	public void GatewayDown(String gwID) {
		// Passes a string resource id for the gateway-down hint together with the gateway id.
		handleReceiveData.onGatewayDown(gwID, R.string.hint_gateway_down);
	}

	@Override
	public void DeviceUp(DeviceInfo devInfo, Set<DeviceEPInfo> devEPInfoSet) {
		handleReceiveData.onDeviceUp(devInfo, devEPInfoSet);
	}

	@Override
	public void DeviceDown(String gwID, String devID) {
		handleReceiveData.onDeviceDown(gwID, devID);
	}

	@Override
	public void DeviceData(String gwID, String devID, String mode,
			DeviceEPInfo devEPInfo) {
		handleReceiveData.onDeviceData(gwID, devID, mode, devEPInfo);
	}

	@Override
	public void SetDeviceIRInfo(String gwID, String mode, String devID,
			String info, String skinNum, Set<DeviceIRInfo> infoSet) {
		handleReceiveData.onSetDeviceIRInfo(gwID, mode, devID, info, infoSet);
	}

	@Override
	public void SetDeviceInfo(String mode, DeviceInfo deviceInfo, DeviceEPInfo devEPInfo) {
		handleReceiveData.onSetDeviceInfo(mode, deviceInfo, devEPInfo);
	}

	@Override
	public void SetRoomInfo(String mode, RoomInfo roomInfo) {
		// The gateway id comes from roomInfo itself, so a null roomInfo throws
		// NullPointerException here before reaching the handler.
		handleReceiveData.onSetRoomInfo(roomInfo.getGwID(), mode, roomInfo);
	}

	@Override
	public void SetSceneInfo(String mode, SceneInfo sceneInfo) {
		// Same as rooms: the gateway id is read from sceneInfo.
		handleReceiveData.onSetSceneInfo(sceneInfo.getGwID(), mode, sceneInfo);
	}

	@Override
	public void SetTaskInfo(String gwID, String mode, String devID, String rule, String index,
			String taskType, String sceneID, Set<TaskInfo> taskInfoSet) {
		handleReceiveData.onSetTaskInfoWithSet(gwID, mode, devID, rule, index, taskType, sceneID, taskInfoSet);
	}

	@Override
	public void SetMonitorInfo(MonitorInfo monitorInfo) {

	}

	@Override
	public void HandleException(String devID, Exception e) {
		// Logs the exception's cause and message under this class's tag; no other handling
		// happens.
		LogUtil.log(TAG, "HandleException\t" + e.getCause() + "\t" + e.getMessage());
	}

	@Override
	public void GetRoomInfo(String gwID, Set<RoomInfo> roomInfoSet) {
		handleReceiveData.onGetRoomInfoWithSet(gwID, roomInfoSet);
	}

	@Override
	public void GetSceneInfo(String gwID, Set<SceneInfo> sceneInfoSet) {
		handleReceiveData.onGetSceneInfoWithSet(gwID, sceneInfoSet);
	}

	@Override
	public void GetTaskInfo(String gwID, String mode, String sceneID,
			Set<TaskInfo> taskInfoSet) {
		handleReceiveData.onGetTaskInfoWithSet(gwID, mode, sceneID, taskInfoSet);
	}

	@Override
	public void GetMonitorInfo(String gwID, Set<MonitorInfo> monitorInfoSet) {

	}

	@Override
	public void GetDeviceIRInfo(String gwID, String devID, String info, String mode, Set<DeviceIRInfo> infoSet) {
		// Note the order: the handler takes mode first, then gateway, device and info.
		handleReceiveData.onGetDeviceIRInfo(mode, gwID, devID, info, infoSet);
	}

	@Override
	public void SetBindSceneInfo(String gwID, String mode, String devID, JSONArray array) {
		handleReceiveData.onSetBindSceneInfo(gwID, mode, devID, array);
	}

	@Override
	public void GetBindSceneInfo(String gwID, String devID, JSONArray array) {
		// Routes the query result to the same handler as SetBindSceneInfo, with null in place of
		// the mode.
		handleReceiveData.onSetBindSceneInfo(gwID, null, devID, array);
	}

	@Override
	public void SetBindDevInfo(String gwID, String mode, String devID, JSONArray array) {

	}

	@Override
	public void GetBindDevInfo(String gwID, String devID, JSONArray array) {

	}

	@Override
	public void QueryDevRssiInfo(String gwID, String devID, String mode) {
		handleReceiveData.onQueryDevRssiInfo(gwID, devID, mode);
	}

	@Override
	public void QueryDevRelaInfo(String gwID, String devID, String itemID) {

	}

	@Override
	public void DeviceHardData(String gwID, String devID, String mode, String data) {
		// Builds an endpoint from the raw report so onDeviceAlarm receives the same DeviceEPInfo
		// shape as regular device data: mode becomes the endpoint type, data the endpoint data,
		// and the status is fixed to "1".
		DeviceEPInfo deviceEPInfo = new DeviceEPInfo();
		deviceEPInfo.setEpType(mode);
		deviceEPInfo.setEpData(data);
		deviceEPInfo.setEpStatus("1");
		boolean isAlarm = handleReceiveData.onDeviceAlarm(gwID, devID, deviceEPInfo);
		// Only when onDeviceAlarm reports an alarm is an intent with action
		// com.ixlerio.ihome.ACTION_CHECK_ALARM broadcast through the handler's context, so
		// registered receivers can react.
		if (isAlarm) {
			Intent intent = new Intent("com.ixlerio.ihome.ACTION_CHECK_ALARM");
			handleReceiveData.mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void PermitDevJoin(String gwID, String cmdID, String mode) {

	}

	@Override
	public void GetDevAlarmNum(String gwID, String startSce, String endSce, String alarmNum) {
		// The start, end and count values are forwarded as the strings received, without parsing.
		handleReceiveData.onGetDevAlarmNum(gwID, startSce, endSce, alarmNum);
	}

	@Override
	public void GetDevRecordInfo(String gwID, String mode, String count, JSONArray array) {
		handleReceiveData.onGetDevRecordInfo(gwID, mode, count, array);
	}

	@Override
	public void SetTimerSceneInfo(String gwID, String mode, String status, String timerID, String timerName, JSONArray array) {
		// Timer scenes have three paths: set carries mode, status, timer id and name, while get
		// and report carry only the gateway and the JSON array.
		handleReceiveData.onSetTimingScene(gwID, mode, status, timerID, timerName, array);
	}

	@Override
	public void GetTimerSceneInfo(String gwID, JSONArray array) {
		handleReceiveData.onGetTimingScene(gwID, array);
	}

	@Override
	public void ReportTimerSceneInfo(String gwID, JSONArray array) {
		handleReceiveData.onReportTimingScene(gwID, array);
	}

	@Override
	public void PushUserChatAll(String gwID, String result, String mode, String srcID, String sendTime, String text, String desID) {

	}

	@Override
	public void PushUserChatSome(String gwID, String result, String mode, String srcID, String sendTime, String text, String desID, String desName) {

	}

	@Override
	public void PushUserChatMsg(String gwID, String msgID, String mode, String srcID, String sendTime, String text, String gwName) {

	}

}
