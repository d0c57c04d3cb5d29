/*
 * Sends chat text through the same encrypted, cached sendMsg path. Command 90 targets every user
 * under a gateway, and 91 adds a to field for chosen recipients. Because this class extends the
 * whole chain down to BasicNetSDK, it exposes every command builder as well.
 */
package cc.talletro.ihome.wan.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提供用户APP相关功能
 */
public class UserNetSDK extends OptNetSDK {

	/**
	 * 向网关下的所有用户推送聊天消息
	 * 
	 * @param gwID
	 *            网关ID
	 * @param msgBody
	 *            消息内容
	 */
	public static void sendPushUserChatAllMsg(String gwID, String type,
			String userID, String from, String alias, String time,
			String msgBody) {
		// 根据输入参数拼装信令数据包
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "90");
			msgObj.put("gwID", gwID);
			// The type argument travels under the userType key.
			if (null != type)
				msgObj.put("userType", type);
			if (userID != null)
				msgObj.put("userID", userID);
			msgObj.put("from", from);
			msgObj.put("alias", alias);
			msgObj.put("time", time);
			msgObj.put("data", msgBody);
		} catch (JSONException e) {
		}
		// 向服务器发送
		sendMsg("90", msgObj.toString(), true, true);
	}

	public static void sendPushUserChatSomeMsg(String gwID, String type,
			String userID, String from, String alias, String to,
			String time, String msgBody) {
		// 根据输入参数拼装信令数据包
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "91");
			msgObj.put("gwID", gwID);
			if (null != type)
				msgObj.put("userType", type);
			if (null != userID)
				msgObj.put("userID", userID);
			msgObj.put("from", from);
			msgObj.put("alias", alias);
			// to is put as given; a null value drops the key, so the message goes out with no
			// recipient field.
			msgObj.put("to", to);
			msgObj.put("time", time);
			msgObj.put("data", msgBody);
		} catch (JSONException e) {
		}
		// 向服务器发送
		sendMsg("91", msgObj.toString(), true, true);
	}

}
