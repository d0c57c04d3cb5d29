/*
 * Holds a room's string fields plus a JSONArray of data. The JSON constructor makes sure data is
 * always an array, even when the source holds a single value. clone copies that array deeply,
 * while getData and setData share the caller's array without copying it.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 房间信息
 */
public class RoomInfo implements Serializable {

	private String gwID = null;
	private String roomID = null;
	private String name = null;
	private String icon = null;
	private String count = null;
	private JSONArray data = null;

	public RoomInfo() {
	}

	public RoomInfo(JSONObject json) {
		gwID = json.optString("gwID", null);
		roomID = json.optString("roomID", null);
		name = json.optString("name", null);
		this.icon = json.optString("icon", null);
		count = json.optString("count", null);
		// optJSONArray returns null when data is missing or is not an array. In that case the raw
		// value is wrapped in a new one-element array, so "data":"x" becomes ["x"] and data is
		// never null after this constructor.
		data = json.optJSONArray("data");
		if (data == null) {
			data = new JSONArray().put(json.opt("data"));
		}
	}

	/**
	 * Setting data to null here is the reason clone has to cope with a null array.
	 */
	public void clear() {
		gwID = null;
		roomID = null;
		name = null;
		icon = null;
		count = null;
		data = null;
	}

	@Override
	public RoomInfo clone() {
		RoomInfo o = new RoomInfo();
		o.gwID = this.gwID;
		o.roomID = this.roomID;
		o.name = this.name;
		o.icon = this.icon;
		o.count = this.count;
		try {// data可能为null，此时副本的data保持null
			// The round trip through text gives the copy its own array, so later edits to one
			// object's array do not show in the other.
			o.data = new JSONArray(this.data.toString());
		} catch (Exception e) {
		}
		return o;
	}

	public String getCount() {
		return count;
	}

	/**
	 * Returns the live array, not a copy, so changes made through it alter this object.
	 */
	public JSONArray getData() {
		return data;
	}

	public String getGwID() {
		return gwID;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

}
