package cc.talletro.ihome.wan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cc.talletro.ihome.wan.sdk.UserNetSDK;
import cc.talletro.ihome.wan.util.StringUtil;

/**
 * Static entry points for gateway requests. Each one builds a single JSON object with a "cmd"
 * field and passes its text to sendMsg.
 */
public class NetSDK extends UserNetSDK {

	/**
	 * Both sendConnectGwMsg overloads go through here. The caller picks userType and passes null
	 * for the credentials that type does not use. The same values reach initClientSocketParams
	 * before the "03" request is built and sent.
	 */
	private static void sendConnectMsg(String appID, String appType, String userType, String gwID, String gwPwd, String userID, String userPwd) {
		initClientSocketParams(appID, appType, userType, gwID, gwPwd, userID, userPwd);
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "03");
			json.put("appID", appID);
			json.put("appType", appType);
			json.put("userType", userType);
			JSONObject sub = new JSONObject();
			sub.put("gwID", gwID);
			sub.put("gwPwd", gwPwd);
			sub.put("userID", userID);
			sub.put("userPwd", userPwd);
			JSONArray dataArray = new JSONArray();
			dataArray.put(sub);
			json.put("data", dataArray);
		} catch (JSONException e) {
			// Shouldn't happen.
		}
		sendMsg("03", json.toString(), true, true);
	}

	
	/**
	 * 发送修改网关密码请求
	 * 
	 * @param gwID
	 *            即网关id
	 * @param gwPwd
	 *            网关密码
	 * @param newGwPwd
	 *            修改后的网关密码
	 */
	public static void sendChangeGwPwdMsg(String gwID, String gwPwd, String newGwPwd) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "05");
			json.put("gwID", gwID);
			json.put("gwPwd", gwPwd);
			json.put("data", newGwPwd);
		} catch (JSONException e) {
			// Shouldn't happen.
		}
		sendMsg("05", json.toString(), true, true);
		// The new password is applied locally as soon as sendMsg returns. Nothing here waits for
		// the gateway to confirm the change.
		changeGwPwd(newGwPwd);
	}

	/**
	 * 发送连接网关请求
	 * 
	 * @param appID
	 *            DataService分给各APP的唯一标识
	 * @param appType
	 *            应用类型标识
	 * @param gwID
	 *            即网关id
	 * @param gwPwd
	 *            网关密码
	 */
	public static void sendConnectGwMsg(String appID, String appType, String gwID, String gwPwd) {
		// userType "0" logs in with the gateway id and gateway password, so userID and userPwd are
		// null.
		sendConnectMsg(appID, appType, "0", gwID, gwPwd, null, null);
	}

	/**
	 * 发送连接网关请求
	 * 
	 * @param appID
	 *            DataService分给各APP的唯一标识
	 * @param appType
	 *            应用类型标识
	 * @param gwID
	 *            即网关id
	 * @param userID
	 *            用户id
	 * @param userPwd
	 *            用户密码
	 */
	public static void sendConnectGwMsg(String appID, String appType, String gwID, String userID, String userPwd) {
		// userType "1" logs in with a user id and password, so gwPwd is null.
		sendConnectMsg(appID, appType, "1", gwID, null, userID, userPwd);
	}

	/**
	 * 发送控制设备命令
	 * 
	 * @param gwID
	 *            即网关id
	 * @param devID
	 *            即设备id
	 * @param ep
	 *            端点名
	 * @param epType
	 *            控制命令值
	 * @param epData
	 *            控制命令值内容
	 */
	public static void sendControlDevMsg(String gwID, String devID, String ep, String epType, String epData) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "12");
			json.put("gwID", gwID);
			json.put("devID", devID);
			json.put("ep", ep);
			json.put("epType", epType);
			json.put("epData", epData);
		} catch (JSONException e) {
			// Shouldn't happen.
		}
		// The first sendMsg argument is separate from the "cmd" field. Here it is "13" while cmd
		// is "12", so the two are not tied together.
		sendMsg("13", json.toString(), true, true);
	}

	/**
	 * 发送断开网关连接请求
	 * 
	 * @param gwID
	 *            即网关id
	 */
	public static void sendDisConnectGwMsg(String gwID) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "04");
			json.put("gwID", gwID);
		} catch (JSONException e) {
			// Shouldn't happen.
		}
		// The disconnect request goes out before disConnectGw runs. Swapping these two lines would
		// call sendMsg after the local disconnect.
		sendMsg("04", json.toString(), true, true);
		disConnectGw();
	}

	/**
	 * 发送定时上报请求
	 * 
	 * @param gwID
	 *            即网关id
	 * @param devID
	 *            即设备id
	 * @param ep
	 *            端点ep
	 * @param epType
	 *            type类型
	 * @param period
	 *            时间间隔
	 */
	public static void sendPeriodDevMsg(String gwID, String devID, String ep, String epType, int period) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "18");
			json.put("gwID", gwID);
			json.put("devID", devID);
			json.put("ep", ep);
			json.put("epType", epType);
			// The period is sent as decimal text, so 30 becomes "30". No range check is made, and
			// 0 or negative values are sent as given.
			json.put("epData", String.valueOf(period));
		} catch (JSONException e) {
			// Shouldn't happen.
		}
		// null is passed here, where the other requests pass a code.
		sendMsg(null, json.toString(), true, true);
	}

	/**
	 * 发送获取设备列表
	 * 
	 * @param gwID
	 *            即网关id
	 * @param devID
	 *            即设备id，此项可选
	 */
	public static void sendRefreshDevListMsg(String gwID, String devID) {
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "11");
			json.put("gwID", gwID);
			// When devID is null or empty the key is left out entirely, and the request names only
			// the gateway.
			if (!(StringUtil.isNullOrEmpty(devID))) {
				json.put("devID", devID);
			}
		} catch (JSONException e) {
			// Shouldn't happen.
		}
		sendMsg("16", json.toString(), true, true);
	}

}
