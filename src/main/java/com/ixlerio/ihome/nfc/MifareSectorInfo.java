/*
 * Holds one NFC tag entry as strings, set field by field and cleared with
 * resetMifareSectorSaveType. equals and hashCode use the same three fields, ID, type and ep, so a
 * HashSet or HashMap keeps one entry per target whatever its epType, data or delay.
 */
package com.ixlerio.ihome.nfc;

import android.text.TextUtils;

/**
 * One entry of an NFC tag: its target (a scene, type "00", or a device endpoint), and the data
 * to send. Unset fields are "", so an entry can always be written to a tag.
 */
public class MifareSectorInfo {

	private String ID = "";
	private String type = "";
	private String ep = "";
	private String epType = "";
	private String beginData = "";
	private String delayTime = "";
	private String endData = "";

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public String getEpType() {
		return epType;
	}

	public void setEpType(String epType) {
		this.epType = epType;
	}

	public String getBeginData() {
		return beginData;
	}

	public void setBeginData(String beginData) {
		this.beginData = beginData;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}

	public String getEndData() {
		return endData;
	}

	public void setEndData(String endData) {
		this.endData = endData;
	}

	/**
	 * Clears the saved target and its data, leaving an empty entry.
	 */
	public void resetMifareSectorSaveType() {
		// Every field goes back to "", the same state as a newly made entry.
		ID = "";
		type = "";
		ep = "";
		epType = "";
		beginData = "";
		delayTime = "";
		endData = "";
	}

	/**
	 * Entries are equal when they have the same target: ID, type and endpoint. The data to send
	 * does not count, so one endpoint is listed once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MifareSectorInfo)) {
			return false;
		}
		MifareSectorInfo other = (MifareSectorInfo) o;
		// For example, two entries with ID "5", type "01" and ep "2" but different beginData are
		// equal.
		return TextUtils.equals(ID, other.ID) && TextUtils.equals(type, other.type)
				&& TextUtils.equals(ep, other.ep);
	}

	@Override
	public int hashCode() {
		// A setter can store null, so the null checks keep hashCode working and in line with
		// TextUtils.equals, which treats two nulls as equal.
		int result = ID == null ? 0 : ID.hashCode();
		result = 31 * result + (type == null ? 0 : type.hashCode());
		result = 31 * result + (ep == null ? 0 : ep.hashCode());
		return result;
	}
}
