/*
 * Plain bean set and read field by field; it computes nothing itself, and similar holds whatever
 * score the caller stores.
 */
package com.ixlerio.ihome.speech;

/**
 * A scene or device that a spoken phrase may mean, with how alike its name is to the phrase.
 */
public class ResultInfo {

	private String gwID;
	private String ID;
	private String name;
	private String icon;
	private String status;
	private String type;
	private float similar;

	public String getGwID() {
		return gwID;
	}

	public void setGwID(String gwID) {
		this.gwID = gwID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getSimilar() {
		return similar;
	}

	public void setSimilar(float similar) {
		this.similar = similar;
	}
}
