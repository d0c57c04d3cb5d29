/*
 * Holds identifiers for a device's hardware, SIM card and network: nine strings and one int
 * network type. It has no JSON constructor, so values arrive only through the deviceId constructor
 * and the setters. clear returns every field to its default, and clone copies all ten fields.
 */
package cc.talletro.ihome.wan.entity;

import java.io.Serializable;

/**
 * 硬件信息
 */
public class RegisterInfo implements Serializable {

	private String deviceId = null;
	private String simId = null;
	/**
	 * netType defaults to 0, and clear sets it back to 0, so a stored 0 cannot be told apart from
	 * a value that was never set.
	 */
	private int netType = 0;
	private String netCountryIso = null;
	private String netOperator = null;
	private String netOperatorName = null;
	private String simSerialNo = null;
	private String simCountryIso = null;
	private String simOperator = null;
	private String simOperatorName = null;

	public RegisterInfo() {
	}

	/**
	 * A null deviceId is stored as the empty string, so getDeviceId is non-null right after this
	 * constructor. setDeviceId(null) or clear can still make it null later.
	 */
	public RegisterInfo(String deviceId) {
		this.deviceId = (deviceId == null) ? "" : deviceId;
	}

	/**
	 * deviceId becomes null here, not the empty string the one-argument constructor uses for a
	 * missing id.
	 */
	public void clear() {
		deviceId = null;
		simId = null;
		netType = 0;
		netCountryIso = null;
		netOperator = null;
		netOperatorName = null;
		simSerialNo = null;
		simCountryIso = null;
		simOperator = null;
		simOperatorName = null;
	}

	@Override
	public RegisterInfo clone() {
		// The no-argument constructor is used so that deviceId is copied exactly, including a
		// null, instead of being turned into the empty string.
		RegisterInfo o = new RegisterInfo();
		o.deviceId = this.deviceId;
		o.simId = this.simId;
		o.netType = this.netType;
		o.netCountryIso = this.netCountryIso;
		o.netOperator = this.netOperator;
		o.netOperatorName = this.netOperatorName;
		o.simSerialNo = this.simSerialNo;
		o.simCountryIso = this.simCountryIso;
		o.simOperator = this.simOperator;
		o.simOperatorName = this.simOperatorName;
		return o;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getNetCountryIso() {
		return netCountryIso;
	}

	public String getNetOperator() {
		return netOperator;
	}

	public String getNetOperatorName() {
		return netOperatorName;
	}

	public int getNetType() {
		return netType;
	}

	public String getSimCountryIso() {
		return simCountryIso;
	}

	public String getSimId() {
		return simId;
	}

	public String getSimOperator() {
		return simOperator;
	}

	public String getSimOperatorName() {
		return simOperatorName;
	}

	public String getSimSerialNo() {
		return simSerialNo;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setNetCountryIso(String netCountryIso) {
		this.netCountryIso = netCountryIso;
	}

	public void setNetOperator(String netOperator) {
		this.netOperator = netOperator;
	}

	public void setNetOperatorName(String netOperatorName) {
		this.netOperatorName = netOperatorName;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public void setSimCountryIso(String simCountryIso) {
		this.simCountryIso = simCountryIso;
	}

	public void setSimId(String simId) {
		this.simId = simId;
	}

	public void setSimOperator(String simOperator) {
		this.simOperator = simOperator;
	}

	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}

	public void setSimSerialNo(String simSerialNo) {
		this.simSerialNo = simSerialNo;
	}

}
