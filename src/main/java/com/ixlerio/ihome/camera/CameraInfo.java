/*
 * Plain holder of one camera's address, login and display fields, serialized whole into an Intent
 * extra, so every field has to stay serializable.
 */
package com.ixlerio.ihome.camera;

import java.io.Serializable;

/**
 * One IP camera (a T_MONITOR row, filled by CameraUtil.initViewMonitorData), passed to the
 * monitor screens in the "camera" extra. camType: 1 TT, 4 and 8 HC, 11 TUTK, 12 VS.
 */
public class CameraInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int camId;
	public int camType;
	public String camName;
	public String uid;
	public String host;
	public int port;
	public String username;
	public String password;
	public int channel;
	public int istream;
	public String areaID;
	public String areaName;
}
