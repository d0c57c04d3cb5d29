/*
 * Holds the attributes of one device endpoint as eight nullable strings. An instance is either
 * filled from a JSON object by keys of the same names or built empty and filled through setters.
 * clear empties an instance for reuse, and clone gives an independent copy. No field is checked or
 * converted beyond what optString does, so every getter may return null.
 */
package cc.talletro.ihome.wan.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 设备端点信息
 */
public class DeviceEPInfo implements Serializable {

    private String ep = null;
    private String epType = null;
    private String epName = null;
    private String epData = null;
    private String epStatus = null;
    private String epClst = null;
    private String epAttr = null;
    private String time = null;

    public DeviceEPInfo() {
    }

    public DeviceEPInfo(JSONObject json) {
        // A missing key leaves the field null because of the null default. A non-string value
        // comes back as its text, so "epData":3 is stored as "3".
        ep = json.optString("ep", null);
        epType = json.optString("epType", null);
        epName = json.optString("epName", null);
        epData = json.optString("epData", null);
        epStatus = json.optString("epStatus", null);
        epClst = json.optString("epClst", null);
        epAttr = json.optString("epAttr", null);
        time = json.optString("time", null);
    }

    /**
     * After this call every getter returns null, as it does on a fresh instance made with the
     * no-argument constructor.
     */
    public void clear() {
        ep = null;
        epType = null;
        epName = null;
        epData = null;
        epStatus = null;
        epClst = null;
        epAttr = null;
        time = null;
    }

    @Override
    public DeviceEPInfo clone() {
        // Copies field by field instead of calling super.clone, which the class could not use
        // because it does not implement Cloneable. Strings are immutable, so sharing their
        // references already makes the copy independent.
        DeviceEPInfo o = new DeviceEPInfo();
        o.ep = this.ep;
        o.epType = this.epType;
        o.epName = this.epName;
        o.epData = this.epData;
        o.epStatus = this.epStatus;
        o.epClst = this.epClst;
        o.epAttr = this.epAttr;
        o.time = this.time;
        return o;
    }

    public String getEp() {
        return ep;
    }

    public String getEpAttr() {
        return epAttr;
    }

    public String getEpClst() {
        return epClst;
    }

    public String getEpData() {
        return epData;
    }

    public String getEpName() {
        return epName;
    }

    public String getEpStatus() {
        return epStatus;
    }

    public String getEpType() {
        return epType;
    }

    public String getTime() {
        return time;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public void setEpAttr(String epAttr) {
        this.epAttr = epAttr;
    }

    public void setEpClst(String epClst) {
        this.epClst = epClst;
    }

    public void setEpData(String epData) {
        this.epData = epData;
    }

    public void setEpName(String epName) {
        this.epName = epName;
    }

    public void setEpStatus(String epStatus) {
        this.epStatus = epStatus;
    }

    public void setEpType(String epType) {
        this.epType = epType;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
