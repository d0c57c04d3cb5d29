/*
 * Builds device-management commands for rooms, scenes, tasks, monitors, infrared data and timer
 * groups as JSON, and passes each to sendMsg. They are encrypted when a key exists and queued
 * while offline. Optional arguments follow one pattern: a null value leaves its key out.
 * org.json's put also removes a key when given null, so unchecked fields that are null end up
 * absent too.
 */
package cc.talletro.ihome.wan.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提供数据采集器设备管理功能
 */
public class ExtNetSDK extends BasicNetSDK {

	/**
	 * 获取网关上设备或红外设备的学习情况
	 * 
	 * @param gwID
	 *            用于获取学习情况的网关ID
	 * @param devID
	 *            用于获取学习情况的设备ID
	 * @param ep
	 *            对应devID上特定的children端点，devID存在且ep为空时，表示获取所有的children端点；devID为空时，获取所有红外及设备的学习情况 由zigbee/irtracker设备上报的端点ID值
	 * @param irType
	 *            需要获取的数据类型，irtracker状态列表时取值为0：原始数据；1：编码数据
	 */
	public static void sendGetDevIRMsg(String gwID, String devID, String ep,
			String irType) {
		// ep is added only when given, and the irType argument is sent under the mode key.
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "30"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
			if (ep != null)
				msgObj.put("ep", ep);
			msgObj.put("mode", irType);
		} catch (JSONException e) {
		}
		sendMsg("30", msgObj.toString(), true, true);
	}

	/**
	 * The query commands here carry only gwID: 29 for monitors, 26 for rooms, 27 for scenes and 32
	 * for timer scenes.
	 */
	public static void sendGetMonitorMsg(String gwID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "29"); // 信令编号
			msgObj.put("gwID", gwID);
		} catch (JSONException e) {
		}
		sendMsg("29", msgObj.toString(), true, true);
	}

	public static void sendGetRoomMsg(String gwID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "26"); // 信令编号
			msgObj.put("gwID", gwID);
		} catch (JSONException e) {
		}
		sendMsg("26", msgObj.toString(), true, true);
	}

	public static void sendGetSceneMsg(String gwID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "27"); // 信令编号
			msgObj.put("gwID", gwID);
		} catch (JSONException e) {
		}
		sendMsg("27", msgObj.toString(), true, true);
	}

	/**
	 * version is always put, and sceneID is added only when non-null.
	 */
	public static void sendGetTaskMsg(String gwID, String version, String sceneID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "28"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("version", version);
			if (null != sceneID)
				msgObj.put("sceneID", sceneID);
		} catch (JSONException e) {
		}
		sendMsg("28", msgObj.toString(), true, true);
	}

	public static void sendGetTimerSceneMsg(String gwID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "32"); // 信令编号
			msgObj.put("gwID", gwID);
		} catch (JSONException e) {
		}
		sendMsg("32", msgObj.toString(), true, true);
	}

	/**
	 * modelID goes under irType and the infrared array under data; none are null-checked, so a
	 * null argument simply drops its key.
	 */
	public static void sendSetDevIRMsg(String gwID, String mode, String devID,
			String ep, String modelID, JSONArray infrared) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "20"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
			msgObj.put("ep", ep);
			msgObj.put("mode", mode);
			msgObj.put("irType", modelID);
			msgObj.put("data", infrared);
		} catch (JSONException e) {
		}
		sendMsg("20", msgObj.toString(), true, true);
	}

	/**
	 * gwID, mode and devID are always put; each of the eight other fields is omitted when null, so
	 * one call can carry any subset of them.
	 */
	public static void sendSetDevMsg(String gwID, String mode, String devID,
			String ep, String type, String name, String category,
			String roomID, String epType, String epName, String epStatus) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "21"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			msgObj.put("devID", devID);
			if (ep != null)
				msgObj.put("ep", ep);
			if (type != null)
				msgObj.put("type", type);
			if (name != null)
				msgObj.put("name", name);
			if (category != null)
				msgObj.put("category", category);
			if (roomID != null)
				msgObj.put("roomID", roomID);
			if (epType != null)
				msgObj.put("epType", epType);
			if (epName != null)
				msgObj.put("epName", epName);
			if (epStatus != null)
				msgObj.put("epStatus", epStatus);
		} catch (JSONException e) {
		}
		sendMsg("21", msgObj.toString(), true, true);
	}

	/**
	 * port is put as a JSON string, not a number. pwd goes into the JSON text and is encrypted
	 * only together with the whole message, when desUtil is set.
	 */
	public static void sendSetMonitorMsg(String gwID, String mode,
			String monitorID, String type, String name, String host,
			String port, String user, String pwd, String stream) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "25"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			if (monitorID != null)
				msgObj.put("monitorID", monitorID);
			if (type != null)
				msgObj.put("type", type);
			if (name != null)
				msgObj.put("name", name);
			if (host != null)
				msgObj.put("host", host);
			if (port != null)
				msgObj.put("port", port);
			if (user != null)
				msgObj.put("user", user);
			if (pwd != null)
				msgObj.put("pwd", pwd);
			if (stream != null)
				msgObj.put("stream", stream);
		} catch (JSONException e) {
		}
		sendMsg("25", msgObj.toString(), true, true);
	}

	/**
	 * roomName and roomIcon are sent under the name and icon keys.
	 */
	public static void sendSetRoomMsg(String gwID, String mode, String roomID,
			String roomName, String roomIcon, String count) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "22"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			if (roomID != null)
				msgObj.put("roomID", roomID);
			if (roomName != null)
				msgObj.put("name", roomName);
			if (roomIcon != null)
				msgObj.put("icon", roomIcon);
			if (count != null)
				msgObj.put("count", count);
		} catch (JSONException e) {
		}
		sendMsg("22", msgObj.toString(), true, true);
	}

	/**
	 * sceneName, sceneIcon and sceneStatus map to the name, icon and status keys.
	 */
	public static void sendSetSceneMsg(String gwID, String mode,
			String sceneID, String sceneName, String sceneIcon,
			String sceneStatus) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "23"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			if (sceneID != null)
				msgObj.put("sceneID", sceneID);
			if (sceneName != null)
				msgObj.put("name", sceneName);
			if (sceneIcon != null)
				msgObj.put("icon", sceneIcon);
			if (sceneStatus != null)
				msgObj.put("status", sceneStatus);
		} catch (JSONException e) {
		}
		sendMsg("23", msgObj.toString(), true, true);
	}

	/**
	 * Every argument is put unconditionally; taskType maps to type and taskMode to epType.
	 */
	public static void sendSetTaskMsg(String gwID, String sceneID,
			String devID, String taskType, String taskEp, String taskMode,
			JSONArray taskValues) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "24"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("sceneID", sceneID);
			msgObj.put("devID", devID);
			msgObj.put("type", taskType);
			msgObj.put("ep", taskEp);
			msgObj.put("epType", taskMode);
			msgObj.put("data", taskValues);
		} catch (JSONException e) {
		}
		sendMsg("24", msgObj.toString(), true, true);
	}

	/**
	 * sceneID and sceneName become groupID and groupName, and the task array is always put under
	 * data.
	 */
	public static void sendSetTimerSceneMsg(String gwID, String mode,
			String sceneID, String sceneName, String sceneStatus,
			JSONArray taskValues) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "31"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			if (sceneID != null)
				msgObj.put("groupID", sceneID);
			if (sceneName != null)
				msgObj.put("groupName", sceneName);
			if (sceneStatus != null)
				msgObj.put("status", sceneStatus);
			msgObj.put("data", taskValues);
		} catch (JSONException e) {
		}
		sendMsg("31", msgObj.toString(), true, true);
	}
}
