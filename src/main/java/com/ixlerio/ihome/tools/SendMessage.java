/*
 * Static helpers that forward app requests to NetSDK. Many first open the application's progress
 * dialog under a key made by concatenating the ids involved, then send. Some then sleep the
 * calling thread briefly so that consecutive messages are spaced out. sendQuickCtrlMessage builds
 * control data from a device's cached endpoint map and passes it to sendWhichTypeCtrlMessage,
 * which chooses by device type between a set-device message and a control-device message.
 */
package com.ixlerio.ihome.tools;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import org.json.JSONArray;
import cc.talletro.ihome.wan.util.ConstUtil;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;

import java.util.Iterator;
import java.util.Map;

public class SendMessage {
	private static final int DEFAULT_DELAY_TIME = 100;
	
	/**
	 * Builds one host list with the caller's hosts first and ConstUtil.SVR_HOST_ARR after them.
	 * For example, 2 caller hosts and 3 defaults give 5 entries, at indexes 0-1 and 2-4. Each
	 * element of hosts must be a String, or arraycopy throws ArrayStoreException. The register
	 * message is sent whatever connect returns, and connect's result is the return value.
	 */
	public static int connect(RegisterInfo registerInfo, Object[] hosts) {
		int hostsLength = hosts.length;
		String[] defaultHosts = ConstUtil.SVR_HOST_ARR;
		String[] allHosts = new String[hostsLength + defaultHosts.length];
		System.arraycopy(hosts, 0, allHosts, 0, hostsLength);
		System.arraycopy(defaultHosts, 0, allHosts, hostsLength, defaultHosts.length);
		int resultInt = NetSDK.connect(allHosts);
		NetSDK.sendRegisterMsg(registerInfo);
		return resultInt;
	}

	public static int connect(RegisterInfo registerInfo) {
		// Uses only the default server hosts.
		return connect(registerInfo, new Object[0]);
	}

	public static void sendControlDevMsg(MainApplication application, String gwId, String devId, String devEp,
			String devEpType, String devEpData, boolean showDialog, String dialogMsg) {
		if (showDialog) {
			// The dialog key is devId followed directly by devEp, with no separator.
			application.mProgressDialog.showDialog(devId + devEp, dialogMsg);
		}
		NetSDK.sendControlDevMsg(gwId, devId, devEp, devEpType, devEpData);
	}

	public static void sendConnectGwMsg(MainApplication application, String gwId, String gwPwd) {
		NetSDK.sendConnectGwMsg(application.getRegisterInfo().getDeviceId(), "1", gwId, gwPwd);
	}

	public static void sendChangeGwPwdMsg(MainApplication application, String gwId, String oldGwPwd, String newGwPwd) {
		application.mProgressDialog.showDialog(gwId);
		// Only the new password is hashed with MD5Util before sending; the old one is sent as
		// passed in.
		NetSDK.sendChangeGwPwdMsg(gwId, oldGwPwd, MD5Util.encrypt(newGwPwd));
	}

	public static void sendSetTaskMsg(MainApplication application, String gwId, String taskId, String taskName, String taskType,
			String taskStatus, String triggerDevEp, JSONArray data, boolean needDelay) {
		try {
			application.mProgressDialog.showDialog(gwId + taskId + taskName + taskStatus, 30000);
			NetSDK.sendSetTaskMsg(gwId, taskId, taskName, taskType, taskStatus, triggerDevEp, data);
			// With needDelay, the calling thread sleeps 100 ms after sending. An interrupt during
			// that sleep is printed and swallowed, and the thread's interrupted status is not
			// restored.
			if (needDelay) {
				Thread.sleep(100L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void sendGetMonitorMsg(String gwId) {
		NetSDK.sendGetMonitorMsg(gwId);
	}
	
	public static void sendGetTaskMsg(String gwId, String taskId, String taskName) {
		NetSDK.sendGetTaskMsg(gwId, taskId, taskName);
	}

	public static void sendGetRoomMsg(String gwId) {
		NetSDK.sendGetRoomMsg(gwId);
	}

	public static void sendGetSceneMsg(String gwId) {
		NetSDK.sendGetSceneMsg(gwId);
	}

	public static void sendSetRoomMsg(MainApplication application, String gwId, String roomStatus, String roomID, String roomName,
			String roomNub) {
		application.mProgressDialog.showDialog(gwId);
		NetSDK.sendSetRoomMsg(gwId, roomStatus, roomID, roomName, roomNub, null);
	}

	public static void sendSetSceneMsg(MainApplication application, String gwId, String sceneStatus, String sceneID, String sceneName,
			String sceneNub, String sceneIcon, boolean showDialog) {
		if (showDialog) {
			application.mProgressDialog.showDialog(gwId);
		}
		NetSDK.sendSetSceneMsg(gwId, sceneStatus, sceneID, sceneName, sceneNub, sceneIcon);
	}

	public static void sendSetDevMsg(MainApplication application, String gwId, String devStatus, String devId, String devEpNub, String devEpType,
			String devName, String devIcon, String devRoom, String devEpPrestrain, String EpRepeat, String EpConfig,
			boolean showDialog, boolean needDelay) {
		try {
			if (showDialog) {
				application.mProgressDialog.showDialog(devId);
			}
			NetSDK.sendSetDevMsg(gwId, devStatus, devId, devEpNub, devEpType, devName, devIcon, devRoom, devEpPrestrain, EpRepeat, EpConfig);
			// needDelay pauses the calling thread for 100 ms after the send, as in sendSetTaskMsg.
			if (needDelay) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void sendRefreshDevListMsg(String gwId) {
		NetSDK.sendRefreshDevListMsg(gwId, null);
	}

	public static void sendDisConnectGwMsg(BaseActivity baseActivity, String gwId) {
		NetSDK.sendDisConnectGwMsg(gwId);
	}

	public static void sendGetDevIRMsg(String gwId, String devId, String devEpNumber, String devEpType) {
		NetSDK.sendGetDevIRMsg(gwId, devId, devEpNumber, devEpType);
	}

	public static void sendSetDevIRMsg(MainApplication application, String gwId, String devIRStatus, String devId, String devEpNumber,
			JSONArray data) {
		application.mProgressDialog.showDialog(gwId + devId + devEpNumber, 25000);
		// Null or empty data replaces devIRStatus with "3". For example, status "1" sent with an
		// empty JSONArray goes out as "3".
		NetSDK.sendSetDevIRMsg(gwId, data == null || data.length() == 0 ? "3" : devIRStatus, devId, devEpNumber, null, data);
	}

	public static void sendGetBindSceneMsg(String gwId, String devGwID) {
		NetSDK.sendGetBindSceneMsg(gwId, devGwID);
	}

	public static void sendSetBindSceneMsg(MainApplication application, String gwId, String bindSceneStatus, String devGwID,
			String devBindTaskClass, JSONArray data) {
		application.mProgressDialog.showDialog(gwId + devGwID, 25000);
		NetSDK.sendSetBindSceneMsg(gwId, bindSceneStatus, devGwID, devBindTaskClass, data);
	}

	public static void sendSetTimingSceneMsg(MainApplication application, String gwId, String timingSceneStatus, String timerGroupId,
			String timerGroupName, String timerGroupType, JSONArray data) {
		application.mProgressDialog.showDialog(gwId, 25000);
		NetSDK.sendSetTimerSceneMsg(gwId, timingSceneStatus, timerGroupId, timerGroupName, timerGroupType, data);
	}

	public static void sendGetTimingSceneMsg(String gwId) {
		NetSDK.sendGetTimerSceneMsg(gwId);
	}
	
	public static void sendGetBindDevMsg(String gwId, String devGwID) {
		NetSDK.sendGetBindDevMsg(gwId, devGwID);
	}
	
	public static void sendSetBindDevMsg(String gwId, String devBindDevStatus, String devGwID, String devBindTaskClass, JSONArray data) {
		NetSDK.sendSetBindDevMsg(gwId, devBindDevStatus, devGwID, devBindTaskClass, data);
	}

	public static void sendQueryDevRssiMsg(String gwId, String action, boolean needDelay) {
		try {
			NetSDK.sendQueryDevRssiMsg(gwId, action);
			if (needDelay) {
				// This pause is 200 ms, twice the one used by the set-task and set-device helpers.
				Thread.sleep(200L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void sendQuickCtrlMessage(MainApplication application, Map mapInfo, String gwId, String devId, String devType) {
		String devEn = null;
		String devEpType = null;
		String devEpData = null;
		String devAllEpStatus = null;
		StringBuffer devDataBuffer = new StringBuffer();
		// mapInfo must hold a T_DEVICE_DATA map whose values are endpoint maps, or the cast or the
		// iterator call fails. Missing endpoint keys become the text "null" through
		// String.valueOf.
		Map deviceDataMap = (Map) mapInfo.get("T_DEVICE_DATA");
		Iterator iterator = deviceDataMap.values().iterator();
		while (iterator.hasNext()) {
			Map deviceDataMapTemp = (Map) iterator.next();
			devEn = String.valueOf(deviceDataMapTemp.get("T_DEVICE_EP"));
			devEpType = String.valueOf(deviceDataMapTemp.get("T_DEVICE_EP_TYPE"));
			devEpData = String.valueOf(deviceDataMapTemp.get("T_DEVICE_EP_DATA"));
			devAllEpStatus = String.valueOf(deviceDataMapTemp.get("T_DEVICE_EP_STATUS"));
			boolean devIsOpen = DeviceTool.getDeviceIsOpenStatusByTypeAndData(devEpData, devType, devAllEpStatus, true);
			// Each endpoint appends one DeviceTool control string, so two endpoints yield two
			// concatenated strings. devEn, devEpType and devAllEpStatus keep the values of the
			// last endpoint visited, in the map's iteration order.
			devDataBuffer.append(DeviceTool.getDevCtrlDataByType(devType, devIsOpen ? 1 : 0));

			// For type "40" the loop stops at the first endpoint of type "02", so that endpoint's
			// values are the ones sent.
			if (("40".equals(devType)) && ("02".equals(devEpType))) {
				break;
			}
		}
		// If T_DEVICE_DATA is empty, the send gets null endpoint fields and empty data.
		devEpData = devDataBuffer.toString();
		sendWhichTypeCtrlMessage(application, gwId, devId, devType, devEn, devEpType, devEpData, devAllEpStatus);
	}

	public static void sendWhichTypeCtrlMessage(MainApplication application, String gwId, String devId, String devType, String devEn,
			String devEpType, String devEpData, String devAllEpStatus) {
		// Alarm devices and type "40" go through sendSetDevMsg with status "0", no dialog and no
		// delay. devEn fills the endpoint-number slot, devType the endpoint-type slot, devEpType
		// the prestrain slot and devEpData the config slot.
		if ((DeviceTool.isAlarmDevByType(devType)) || ("40".equals(devType))) {
			sendSetDevMsg(application, gwId, "0", devId, devEn, devType, null, null, null, devEpType, null, devEpData, false, false);
		} else {
			// Multi-control devices are addressed as endpoint "0", with the device type used as
			// the endpoint type.
			if (DeviceTool.isMutiCtrlDevByType(devType)) {
				devEn = "0";
				devEpType = devType;
			}
			// For endpoint types "80" and "81", the data becomes "1" plus the StringUtil.toInteger
			// result zero-padded to three digits. For example, 5 gives "1005" and 45 gives "1045";
			// values above 999 keep all their digits.
			sendControlDevMsg(application, gwId, devId, devEn, devEpType, "80".equals(devEpType) || "81".equals(devEpType) ?
					("1" + String.format("%03d", new Object[] {StringUtil.toInteger(devEpData, 10)})) : devEpData, false, null);
		}
	}
}
