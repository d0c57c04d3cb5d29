/*
 * Holds twelve strings that describe a gateway and the app and user attached to it, including both
 * password fields and the gateway's addresses. The JSON constructor reads each field from the key
 * of the same name. clear nulls them all, and clone copies them into a new instance. Nothing here
 * checks that the fields agree with each other; for example, it does not check whether a password
 * matches the userType.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 网关信息
 */
public class GatewayInfo implements Serializable {

	private String appID = null;
	private String appType = null;
	/**
	 * In NetSDK's connect requests, userType "0" is sent with gwPwd and "1" is sent with userID
	 * and userPwd. This class stores whatever value it is given.
	 */
	private String userType = null;
	private String gwID = null;
	private String gwPwd = null;
	private String userID = null;
	private String userPwd = null;
	private String gwIP = null;
	private String gwSerIP = null;
	private String zoneID = null;
	private String time = null;
	private String data = null; 

	public GatewayInfo() {
	}

	public GatewayInfo(JSONObject json) {
		// optString with a null default leaves a field null when its key is missing, so a partial
		// JSON object produces a partially filled instance.
		appID = json.optString("appID", null);
		appType = json.optString("appType", null);
		userType = json.optString("userType", null);
		gwID = json.optString("gwID", null);
		gwPwd = json.optString("gwPwd", null);
		userID = json.optString("userID", null);
		userPwd = json.optString("userPwd", null);
		gwIP = json.optString("gwIP", null);
		gwSerIP = json.optString("gwSerIP", null);
		zoneID = json.optString("zoneID", null);
		time = json.optString("time", null);
		// data is kept as text even when the JSON holds an array or object. For example,
		// "data":[1,2] is stored as the string "[1,2]", and the caller must parse it again.
		data = json.optString("data", null);
	}

	/**
	 * Resets every field so the object can be reused; afterwards it matches a fresh no-argument
	 * instance.
	 */
	public void clear() {
		appID = null;
		appType = null;
		userType = null;
		gwID = null;
		gwPwd = null;
		userID = null;
		userPwd = null;
		gwIP = null;
		gwSerIP = null;
		zoneID = null;
		time = null;
		data = null; 
	}

	@Override
	public GatewayInfo clone() {
		// Copies all twelve references into a new object; the strings are immutable, so the copy
		// and the original cannot affect each other.
		GatewayInfo o = new GatewayInfo();
		o.appID = this.appID;
		o.appType = this.appType;
		o.userType = this.userType;
		o.gwID = this.gwID;
		o.gwPwd = this.gwPwd;
		o.userID = this.userID;
		o.userPwd = this.userPwd;
		o.gwIP = this.gwIP;
		o.gwSerIP = this.gwSerIP;
		o.zoneID = this.zoneID;
		o.time = this.time;
		o.data = this.data;
		return o;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppType() {
		return appType;
	}

	public String getData() {
		return data;
	}

	public String getGwID() {
		return gwID;
	}

	public String getGwIP() {
		return gwIP;
	}

	public String getGwPwd() {
		return gwPwd;
	}

	public String getGwSerIP() {
		return gwSerIP;
	}

	public String getTime() {
		return time;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public String getUserType() {
		return userType;
	}

	public String getZoneID() {
		return zoneID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public void setGwIP(String gwIP) {
		this.gwIP = gwIP;
	}

	public void setGwPwd(String gwPwd) {
		this.gwPwd = gwPwd;
	}

	public void setGwSerIP(String gwSerIP) {
		this.gwSerIP = gwSerIP;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

}
