/*
 * Holds one device's identity and placement as read from a JSON message; the endpoint info is
 * attached separately through setDevEPInfo, since the JSON constructor never fills it.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo implements Serializable {

	private String gwID = null;
	private String devID = null;
	private String type = null;
	private String name = null;
	private String category = null;
	private String roomID = null;
	private DeviceEPInfo devEPInfo = null;
	private JSONArray data = null;

	/**
	 * Leaves every field null, data included, so getData() can return null only for objects built
	 * here.
	 */
	public DeviceInfo() {
	}

	public DeviceInfo(JSONObject json) {
		gwID = json.optString("gwID", null);
		devID = json.optString("devID", null);
		type = json.optString("type", null);
		name = json.optString("name", null);
		category = json.optString("category", null);
		roomID = json.optString("roomID", null);
		data = json.optJSONArray("data");
		// optJSONArray gives null when "data" is absent or not an array; wrapping it means this
		// constructor always leaves a one-element array, for example "data":"on" becomes ["on"].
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

	public String getDevID() {
		return devID;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getRoomID() {
		return roomID;
	}

	public DeviceEPInfo getDevEPInfo() {
		return devEPInfo;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDevEPInfo(DeviceEPInfo devEPInfo) {
		this.devEPInfo = devEPInfo;
	}
}
