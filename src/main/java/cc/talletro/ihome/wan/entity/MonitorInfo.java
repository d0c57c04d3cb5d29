/*
 * Holds a gateway id and its monitoring data read from JSON; a "data" value that is not an array,
 * or is missing, is wrapped so getData() always returns an array of at least one element.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 监控信息
 */
public class MonitorInfo implements Serializable {

	private String gwID = null;
	private JSONArray data = null;

	public MonitorInfo(JSONObject json) {
		gwID = json.optString("gwID", null);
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

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}
}
