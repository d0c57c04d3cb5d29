/*
 * Two camera-recording queries, built like the other command builders. cmd, gwID and the time
 * range are always put, userID and devID only when non-null, and each result goes through sendMsg
 * encrypted and cached while offline. The time values are passed through as strings, with no check
 * of their length or order.
 */
package cc.talletro.ihome.wan.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class OptNetSDK extends CfgNetSDK {

	/**
	 * InquiryDeviceAlarmNum(VMS设备报警录像列表) 报警录像列表请求信令: cmd=61&gwID=...&userID=...&devID=...&startTime=...&endTime=... 
	 * 字段说明： cmd=信令编号=61 
	 * gwID=网关ID 
	 * userID=用户ID
	 * devID=摄像机ID 
	 * startTime=请求的起始时间（13位时间戳，毫秒为单位） 
	 * endTime=请求的结束时间（13位时间戳，毫秒为单位） 
	 * @param gwID
	 * @param userID
	 * @param devID
	 * @param startTime
	 * @param endTime
	 */
	public static void sendGetDevAlarmNumMsg(String gwID, String userID,
			String devID, String startTime, String endTime) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "61"); // 信令编号
			msgObj.put("gwID", gwID);
			if (null != userID)
				msgObj.put("userID", userID);
			if (null != devID)
				msgObj.put("devID", devID);
			// startTime and endTime are put as strings; a null value removes the key under
			// org.json.
			msgObj.put("startTime", startTime);
			msgObj.put("endTime", endTime);
			
		} catch (JSONException e) {
		}
		sendMsg("61", msgObj.toString(), true, true);
	}

	/**
	 *  InquiryDeviceRecordNum(VMS设备录像列表) 
	 *  查询录像列表请求信令: cmd=62&gwID=...&mode=...&userID=...&devID=...&startTime=...&endTime=... 
	 *  字段说明： cmd=信令编号=62 
	 *  gwID=网关ID 
	 *  userID=用户ID 
	 *  devID=摄像机ID 
	 *   startTime=请求的起始时间（13位时间戳，毫秒为单位） 
	 *   endTime=请求的结束时间（13位时间戳，毫秒为单位） 
	 * 
	 * @param gwID
	 * @param mode
	 * @param userID
	 * @param devID
	 * @param startTime
	 * @param endTime
	 */
	public static void sendGetDevRecordMsg(String gwID, String mode,
			String userID, String devID, String startTime, String endTime) {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "62"); // 信令编号
			msgObj.put("gwID", gwID);
			// Unlike userID and devID, mode is put even when null, which under org.json leaves the
			// key out anyway.
			msgObj.put("mode",mode);
			if (null != userID)
				msgObj.put("userID", userID);
			if (null != devID)
				msgObj.put("devID", devID);
			msgObj.put("startTime", startTime);
			msgObj.put("endTime", endTime);
		} catch (JSONException e) {
		}
		sendMsg("62", msgObj.toString(), true, true);
	}
	
}
