/*
 * Stand-in for the JNI bridge of the TT IP-camera SDK (camType 1), whose native library is not to
 * be had. A camera is reachable when its host was registered with addCamera(host, password):
 * connectDevice returns 0 (connected) when the password matches, 6 (wrong user info) when it does
 * not, and 4 (unknown host) for a host that was not registered; the user name is not checked.
 * startSession delivers one solid-colour frame (FRAME_COLOR, FRAME_WIDTH x FRAME_HEIGHT) to its
 * ColorArray. Each camera keeps its rotation; the last PTZ, cruise or rotation command a connected
 * device got is kept in lastCommand, e.g. "ptzControl 5 20 0", "startCruise", "setRotation 1".
 */
package com.ixlerio.netsdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JNI {

	/** PTZ actions; the ordinal is the action given to ptzControl, 0 stops the camera. */
	public enum PTZACTION {
		PTZ_STOP,
		PTZ_MOVE_UP,
		PTZ_MOVE_DOWN,
		PTZ_MOVE_LEFT,
		PTZ_MOVE_RIGHT,
		PTZ_MOVE_UPLEFT,
		PTZ_MOVE_UPRIGHT,
		PTZ_MOVE_DOWNLEFT,
		PTZ_MOVE_DOWNRIGHT
	}

	public static final int FRAME_WIDTH = 320;
	public static final int FRAME_HEIGHT = 240;
	public static final int FRAME_COLOR = 0xFF336699;

	/** host -> password of the reachable cameras */
	private static final Map<String, String> cameras = Collections.synchronizedMap(new HashMap<String, String>());
	/** host -> rotation kept by that camera */
	private static final Map<String, Integer> rotations = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** device handle -> host it is connected to */
	private static final Map<Integer, String> devices = Collections.synchronizedMap(new HashMap<Integer, String>());
	private static int nextDevice = 1;

	public static volatile String lastCommand;

	public static void addCamera(String host, String password) {
		cameras.put(host, password);
	}

	public static void init() {
	}

	public static void uninit() {
	}

	public static synchronized int createDevice() {
		return nextDevice++;
	}

	public static void destroyDevice(int device) {
		devices.remove(device);
	}

	public static int connectDevice(int device, String host, int port, String username, String password) {
		if (!cameras.containsKey(host)) {
			return 4;
		}
		if (!cameras.get(host).equals(password)) {
			return 6;
		}
		devices.put(device, host);
		return 0;
	}

	public static void startSession(int device, int istream, ColorArray sink) {
		if (devices.containsKey(device) && sink.dimensionChanged(FRAME_WIDTH, FRAME_HEIGHT)) {
			Arrays.fill(sink.getColorBuffer(), FRAME_COLOR);
			sink.frameReady();
		}
	}

	public static void stopSession(int device) {
	}

	public static int getRotation(int device) {
		Integer rotation = rotations.get(devices.get(device));
		return rotation == null ? 0 : rotation;
	}

	public static void setRotation(int device, int rotation) {
		String host = devices.get(device);
		if (host != null) {
			rotations.put(host, rotation);
			lastCommand = "setRotation " + rotation;
		}
	}

	public static void startCruise(int device) {
		if (devices.containsKey(device)) {
			lastCommand = "startCruise";
		}
	}

	public static void stopCruise(int device) {
		if (devices.containsKey(device)) {
			lastCommand = "stopCruise";
		}
	}

	public static void ptzControl(int device, int action, int speedX, int speedY) {
		if (devices.containsKey(device)) {
			lastCommand = "ptzControl " + action + " " + speedX + " " + speedY;
		}
	}
}
