/*
 * Holds one scene task as read from a JSON message, with identifying, timing and sensor fields
 * kept as the text they arrived as. The JSON constructor is the only way to build one; afterwards
 * only the identifying fields from gwID to epType can be changed, and the rest stay as read.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 场景任务信息
 */
public class TaskInfo implements Serializable {

	/**
	 * Every field is null when its key is absent and text otherwise, since optString turns a JSON
	 * number into its text; callers convert, for example with StringUtil.toInteger, which gives -1
	 * for a null field.
	 */
	private String gwID = null;
	private String version = null;
	private String sceneID = null;
	private String devID = null;
	private String type = null;
	private String ep = null;
	private String epType = null;
	private String epData = null;
	private String taskMode = null;
	private String contentID = null;
	private String available = null;
	private String time = null;
	private String weekday = null;
	private String sensorID = null;
	private String sensorEp = null;
	private String sensorType = null;
	private String sensorName = null;
	private String sensorCond = null;
	private String sensorData = null;
	private String delay = null;
	private String forward = null;
	private JSONArray data = null;

	/**
	 * Reads each key with a null fallback, so a message that omits a key never throws here; a
	 * value of another type is also tolerated, being coerced to text.
	 */
	public TaskInfo(JSONObject json) {
		gwID = json.optString("gwID", null);
		version = json.optString("version", null);
		sceneID = json.optString("sceneID", null);
		devID = json.optString("devID", null);
		type = json.optString("type", null);
		ep = json.optString("ep", null);
		epType = json.optString("epType", null);
		epData = json.optString("epData", null);
		taskMode = json.optString("taskMode", null);
		contentID = json.optString("contentID", null);
		available = json.optString("available", null);
		time = json.optString("time", null);
		weekday = json.optString("weekday", null);
		sensorID = json.optString("sensorID", null);
		sensorEp = json.optString("sensorEp", null);
		sensorType = json.optString("sensorType", null);
		sensorName = json.optString("sensorName", null);
		sensorCond = json.optString("sensorCond", null);
		sensorData = json.optString("sensorData", null);
		delay = json.optString("delay", null);
		forward = json.optString("forward", null);
		// Same wrapping as in DeviceInfo: a non-array or missing "data" becomes a one-element
		// array, so getData() is never null.
		data = json.optJSONArray("data");
		if (data == null) {
			data = new JSONArray().put(json.opt("data"));
		}
	}

	public JSONArray getData() {
		return data;
	}

	public String getGwID() {
		return gwID;
	}

	public String getVersion() {
		return version;
	}

	public String getSceneID() {
		return sceneID;
	}

	public String getDevID() {
		return devID;
	}

	public String getType() {
		return type;
	}

	public String getEp() {
		return ep;
	}

	public String getEpType() {
		return epType;
	}

	public String getEpData() {
		return epData;
	}

	public String getTaskMode() {
		return taskMode;
	}

	public String getContentID() {
		return contentID;
	}

	public String getAvailable() {
		return available;
	}

	public String getTime() {
		return time;
	}

	public String getWeekday() {
		return weekday;
	}

	public String getSensorID() {
		return sensorID;
	}

	public String getSensorEp() {
		return sensorEp;
	}

	public String getSensorType() {
		return sensorType;
	}

	public String getSensorName() {
		return sensorName;
	}

	public String getSensorCond() {
		return sensorCond;
	}

	public String getSensorData() {
		return sensorData;
	}

	public String getDelay() {
		return delay;
	}

	public String getForward() {
		return forward;
	}

	/**
	 * Setters exist only for gwID through epType; timing, sensor, delay and data values cannot be
	 * changed after construction.
	 */
	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public void setEpType(String epType) {
		this.epType = epType;
	}
}
