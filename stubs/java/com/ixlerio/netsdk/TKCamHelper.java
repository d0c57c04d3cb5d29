/*
 * Stand-in for the app maker's TUTK camera class (camType 11), a com.tutk.IOTC.Camera that keeps a
 * camera's name, UID and credentials. Its camera behaviour is the one of the com.tutk.IOTC.Camera
 * stand-in.
 */
package com.ixlerio.netsdk;

import com.tutk.IOTC.Camera;

public class TKCamHelper extends Camera {

	public final String name;
	public final String uid;
	public final String username;
	public final String password;

	public TKCamHelper(String name, String uid, String username, String password) {
		this.name = name;
		this.uid = uid;
		this.username = username;
		this.password = password;
	}

	public static void init() {
	}

	public static void uninit() {
	}
}
