/*
 * Builds gateway configuration commands as JSON, each carrying a cmd code, the gateway ID and
 * usually a device ID, and passes them to sendMsg. They are encrypted when a key exists and queued
 * while offline. The methods keep no state of their own. Delivery and ordering depend entirely on
 * the shared socket thread, so init and connect decide when queued messages actually go out.
 */
package cc.talletro.ihome.wan.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:提供数据采集器配置功能
 */
public class CfgNetSDK extends ExtNetSDK {

	public static void sendGetBindDevMsg(String gwID, String devID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "54"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
		} catch (JSONException e) {
		}
		sendMsg("54", msgObj.toString(), true, true);
	}

	public static void sendGetBindSceneMsg(String gwID, String devID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "52"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
		} catch (JSONException e) {
		}
		sendMsg("52", msgObj.toString(), true, true);
	}

	public static void sendMakeDevBlinkMsg(String gwID, String devID,
			String mode) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "58"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
			msgObj.put("data", mode);
		} catch (JSONException e) {
		}
		sendMsg(null, msgObj.toString(), true, true);
	}

	/**
	 * 使网关开启设备接入模式
	 * 
	 * @param gwID
	 *            待开启接入设备模式的网关ID
	 * @param devID
	 *            值不为空时，表示只有指定的设备接入;值为空时，表示可以接受任意设备接入
	 * @param mode
	 *            0:关闭设备网络接入授权;1:开启设备网络接入授权
	 */
	public static void sendPermitDevJoinMsg(String gwID, String devID, String mode) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "59"); // 信令编号
			msgObj.put("gwID", gwID);
			// With a null devID the key is left out of the JSON entirely rather than sent empty.
			if (null != devID)
				msgObj.put("devID", devID);
			msgObj.put("data", mode);
		} catch (JSONException e) {
		}
		sendMsg("59", msgObj.toString(), true, true);
	}
	
	public static void sendQueryDevRelaMsg(String gwID, String devID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "55"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
		} catch (JSONException e) {
		}
		sendMsg("55", msgObj.toString(), true, true);
	}

	public static void sendQueryDevRssiMsg(String gwID, String devID) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "56"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("devID", devID);
		} catch (JSONException e) {
		}
		sendMsg("56", msgObj.toString(), true, true);
	}

	/**
	 * Only gwID, mode and devID are always put; type and the device list are added only when
	 * non-null.
	 */
	public static void sendSetBindDevMsg(String gwID, String mode,
			String sceneID, String type, JSONArray devList) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "53"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			// The scene ID travels under the devID key, not a sceneID key.
			msgObj.put("devID", sceneID);
			if (type != null)
				msgObj.put("type", type);
			if (devList != null)
				msgObj.put("data", devList);
		} catch (JSONException e) {
		}
		sendMsg("53", msgObj.toString(), true, true);
	}

	public static void sendSetBindSceneMsg(String gwID, String mode,
			String devID, String sceneID, JSONArray taskValues) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "51"); // 信令编号
			msgObj.put("gwID", gwID);
			msgObj.put("mode", mode);
			msgObj.put("devID", devID);
			// Here sceneID is sent under the type key, while devID keeps its own key.
			if (sceneID != null)
				msgObj.put("type", sceneID);
			if (taskValues != null)
				msgObj.put("data", taskValues);
		} catch (JSONException e) {
		}
		sendMsg("51", msgObj.toString(), true, true);
	}
}
