/*
 * Holds a scene's identity, its group, its status strings and a JSONArray of data parsed from a
 * JSON object. The constructor turns a single data value into a one-element array, so data is
 * non-null after parsing. clear nulls every field, and clone copies data deeply through a text
 * round trip. The data getter and setter share the array itself without copying it.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 场景信息
 */
public class SceneInfo implements Serializable {

	private String gwID = null;
	private String sceneID = null;
	private String name = null;
	private String icon = null;
	private String groupID = null;
	private String groupName = null;
	private String status = null;
	private JSONArray data = null;

	public SceneInfo() {
	}

	public SceneInfo(JSONObject json) {
		// Missing keys leave these fields null, and a numeric status such as 1 is stored as the
		// text "1".
		gwID = json.optString("gwID", null);
		sceneID = json.optString("sceneID", null);
		name = json.optString("name", null);
		this.icon = json.optString("icon", null);
		groupID = json.optString("groupID", null);
		groupName = json.optString("groupName", null);
		status = json.optString("status", null);
		// When data is missing or not an array, its raw value is wrapped in a new array, so
		// "data":{"a":1} becomes [{"a":1}].
		data = json.optJSONArray("data");
		if (data == null) {
			data = new JSONArray().put(json.opt("data"));
		}
	}

	/**
	 * Leaves data null, unlike the JSON constructor, so code that reads getData after clear must
	 * handle null.
	 */
	public void clear() {
		gwID = null;
		sceneID = null;
		name = null;
		icon = null;
		groupID = null;
		groupName = null;
		status = null;
		data = null; 
	}

	@Override
	public SceneInfo clone() {
		SceneInfo o = new SceneInfo();
		o.gwID = this.gwID;
		o.sceneID = this.sceneID;
		o.name = this.name;
		o.icon = this.icon;
		o.groupID = this.groupID;
		o.groupName = this.groupName;
		o.status = this.status;
		try {// data可能为null，此时副本的data保持null
			// Rebuilding the array from its text means nested objects are copied too, so edits to
			// the copy do not reach the original.
			o.data = new JSONArray(this.data.toString());
		} catch (Exception e) {
		}
		return o;
	}

	/**
	 * Returns the stored array itself; changes made through it change this scene.
	 */
	public JSONArray getData() {
		return data;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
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

	public String getSceneID() {
		return sceneID;
	}

	public String getStatus() {
		return status;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
