/*
 * Stand-in for the JNI entry points of the P2P IP-camera SDK (camType 12), whose native library is
 * not to be had. A camera is reachable when its UID was registered with addCamera(uid, password).
 * Results come back through BridgeService on the calling thread. StartSearch reports each
 * registered camera: the n-th added as device n, MAC 00:00:00:00:00:nn (n in hex), name and ID
 * its UID, IP 127.0.0.1, port 0. StartCamera reports STATE_CONNECTED when the password matches,
 * STATE_WRONG_PASSWORD when it does not, STATE_UNREACHABLE for a UID that was not registered; the
 * user name is not checked. StartStream sends a connected camera one solid-colour frame
 * (FRAME_COLOR). The last PTZ or rotation command a connected camera got is kept in lastCommand,
 * e.g. "PTZControl 3", "SetRotation 1".
 */
package object.p2pipcam.nativecaller;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import object.p2pipcam.BridgeService;

public class NativeCaller {

	public static final int STATE_CONNECTED = 0;
	public static final int STATE_WRONG_PASSWORD = 1;
	public static final int STATE_UNREACHABLE = 2;

	public static final int PTZ_STOP = 0;
	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_CRUISE_START = 5;
	public static final int PTZ_CRUISE_STOP = 6;

	public static final int FRAME_WIDTH = 640;
	public static final int FRAME_HEIGHT = 480;
	public static final int FRAME_COLOR = 0xFF339999;

	/** UID -> password of the reachable cameras, in the order they were added */
	private static final Map<String, String> cameras = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private static final Set<String> connected = Collections.synchronizedSet(new HashSet<String>());

	public static volatile String lastCommand;

	public static void addCamera(String uid, String password) {
		cameras.put(uid, password);
	}

	public static void Init() {
	}

	public static void Free() {
	}

	public static void StartSearch() {
		synchronized (cameras) {
			int n = 0;
			for (String uid : cameras.keySet()) {
				n++;
				BridgeService.onSearchResult(n, String.format("00:00:00:00:00:%02X", n), uid, uid, "127.0.0.1", 0);
			}
		}
	}

	public static void StopSearch() {
	}

	public static void StartCamera(String did, String username, String password) {
		int state = STATE_UNREACHABLE;
		if (cameras.containsKey(did)) {
			state = cameras.get(did).equals(password) ? STATE_CONNECTED : STATE_WRONG_PASSWORD;
		}
		if (state == STATE_CONNECTED) {
			connected.add(did);
		}
		BridgeService.onConnectState(did, state);
	}

	public static void StopCamera(String did) {
		connected.remove(did);
	}

	public static void StartStream(String did) {
		if (connected.contains(did)) {
			Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
			frame.eraseColor(FRAME_COLOR);
			BridgeService.onVideoData(did, frame);
		}
	}

	public static void PTZControl(String did, int command) {
		if (connected.contains(did)) {
			lastCommand = "PTZControl " + command;
		}
	}

	public static void SetRotation(String did, int rotation) {
		if (connected.contains(did)) {
			lastCommand = "SetRotation " + rotation;
		}
	}
}
