/*
 * Holds the five string fields of one infrared key. An instance is parsed from a JSON object by
 * keys of the same names or filled through setters. clear resets every field to null, and clone
 * makes a field-by-field copy.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 红外按键信息
 */
public class DeviceIRInfo implements Serializable {

	private String keyset = null;
	private String irType = null;
	private String code = null;
	private String name = null;
	private String status = null;

	public DeviceIRInfo() {
	}

	public DeviceIRInfo(JSONObject json) {
		// Each absent key leaves its field null, so callers must null-check the getters. Numbers
		// and other non-string values are kept as their text.
		keyset = json.optString("keyset", null);
		irType = json.optString("irType", null);
		code = json.optString("code", null);
		name = json.optString("name", null);
		status = json.optString("status", null);
	}

	public void clear() {
		keyset = null;
		irType = null;
		code = null;
		name = null;
		status = null;
	}

	@Override
	public DeviceIRInfo clone() {
		// Builds the copy directly rather than through super.clone, since the class is not
		// Cloneable. Sharing the immutable strings is enough for independence.
		DeviceIRInfo o = new DeviceIRInfo();
		o.keyset = this.keyset;
		o.irType = this.irType;
		o.code = this.code;
		o.name = this.name;
		o.status = this.status;
		return o;
	}

	public String getCode() {
		return code;
	}

	public String getIRType() {
		return irType;
	}

	public String getKeyset() {
		return keyset;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIRType(String irType) {
		this.irType = irType;
	}

	public void setKeyset(String keyset) {
		this.keyset = keyset;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
