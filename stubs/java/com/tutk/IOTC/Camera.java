/*
 * Stand-in for the Camera of the TUTK IOTC P2P camera SDK (camType 11), whose native library is not
 * to be had. A camera is reachable when its UID was registered with addCamera(uid, password);
 * SearchLAN finds the registered cameras (IP 127.0.0.1). Callbacks reach the registered listeners
 * on the calling thread: connect reports session state 1 (connecting), then 2 (connected), or 4
 * (unknown device) for a UID that was not registered; start reports channel state 2 (connected), or
 * 5 (wrong user info) when the password does not match (the user name is not checked). startShow
 * delivers one solid-colour frame (FRAME_COLOR). A started camera answers GET_VIDEO_MODE_REQ with
 * GET_VIDEO_MODE_RESP and keeps the mode set by SET_VIDEO_MODE_REQ; the last IO-control command it
 * got is kept in lastIOCtrlType and lastIOCtrlData. A started camera also keeps whether it sends its
 * sound to the phone (startListening) and plays the phone's (startSpeaking), until stopped:
 * isListening(uid), isSpeaking(uid).
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;

	public static final int FRAME_WIDTH = 640;
	public static final int FRAME_HEIGHT = 360;
	public static final int FRAME_COLOR = 0xFF993366;

	/** UID -> password of the reachable cameras, in the order they were added */
	private static final Map<String, String> cameras = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** UID -> video mode kept by that camera */
	private static final Map<String, Integer> videoModes = Collections.synchronizedMap(new HashMap<String, Integer>());

	/** UIDs of the cameras whose sound the phone plays, and of those that play the phone's */
	private static final Set<String> listening = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> speaking = Collections.synchronizedSet(new HashSet<String>());

	public static volatile int lastIOCtrlType;
	public static volatile byte[] lastIOCtrlData;

	public int LastAudioMode;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	/** UID of the connected session, null without one */
	private String sessionUid;
	private boolean started;
	private Bitmap frame;

	public static void addCamera(String uid, String password) {
		cameras.put(uid, password);
	}

	/** The registered cameras, or null when there is none. */
	public static St_LanSearchResp[] SearchLAN() {
		List<St_LanSearchResp> found = new ArrayList<St_LanSearchResp>();
		synchronized (cameras) {
			for (String uid : cameras.keySet()) {
				St_LanSearchResp resp = new St_LanSearchResp();
				resp.UID = uid.getBytes();
				resp.IP = "127.0.0.1".getBytes();
				found.add(resp);
			}
		}
		return found.isEmpty() ? null : found.toArray(new St_LanSearchResp[0]);
	}

	public static boolean isListening(String uid) {
		return listening.contains(uid);
	}

	public static boolean isSpeaking(String uid) {
		return speaking.contains(uid);
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public boolean isSessionConnected() {
		return sessionUid != null;
	}

	/**
	 * Both states reach the listeners before this returns; the TUTK Camera connects on a thread of
	 * its own and reports later.
	 */
	public void connect(String uid) {
		for (IRegisterIOTCListener listener : listeners) {
			listener.receiveSessionInfo(this, CONNECTION_STATE_CONNECTING);
		}
		int state = CONNECTION_STATE_UNKNOWN_DEVICE;
		if (cameras.containsKey(uid)) {
			sessionUid = uid;
			state = CONNECTION_STATE_CONNECTED;
		}
		for (IRegisterIOTCListener listener : listeners) {
			listener.receiveSessionInfo(this, state);
		}
	}

	public void disconnect() {
		sessionUid = null;
	}

	/**
	 * A wrong password leaves the session connected and only clears started; the TUTK Camera
	 * starts the channel on its own thread instead.
	 */
	public void start(int avChannel, String username, String password) {
		if (sessionUid == null) {
			return;
		}
		started = cameras.get(sessionUid).equals(password);
		int state = started ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD;
		for (IRegisterIOTCListener listener : listeners) {
			listener.receiveChannelInfo(this, avChannel, state);
		}
	}

	public void stop(int avChannel) {
		started = false;
		listening.remove(sessionUid);
		speaking.remove(sessionUid);
	}

	/**
	 * Only video-mode requests get an answer, sent before this returns; the TUTK Camera queues
	 * each command for a sending thread, and replies arrive later.
	 */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		if (!started) {
			return;
		}
		lastIOCtrlType = type;
		lastIOCtrlData = data;
		if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ) {
			videoModes.put(sessionUid, (int) data[4]);
		} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ) {
			Integer mode = videoModes.get(sessionUid);
			byte[] resp = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(avChannel,
					(byte) (mode == null ? 0 : mode));
			for (IRegisterIOTCListener listener : listeners) {
				listener.receiveIOCtrlData(this, avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP, resp);
			}
		}
	}

	public void startShow(int avChannel) {
		if (!started) {
			return;
		}
		frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		frame.eraseColor(FRAME_COLOR);
		for (IRegisterIOTCListener listener : listeners) {
			listener.receiveFrameData(this, avChannel, frame);
		}
	}

	public void stopShow(int avChannel) {
		frame = null;
	}

	/** The frame on show, or null. */
	public Bitmap Snapshot(int avChannel) {
		return frame;
	}

	public void startListening(int avChannel) {
		if (started) {
			listening.add(sessionUid);
		}
	}

	public void stopListening(int avChannel) {
		if (sessionUid != null) {
			listening.remove(sessionUid);
		}
	}

	public void startSpeaking(int avChannel) {
		if (started) {
			speaking.add(sessionUid);
		}
	}

	public void stopSpeaking(int avChannel) {
		if (sessionUid != null) {
			speaking.remove(sessionUid);
		}
	}
}
