/*
 * Stand-in for the player wrapper of the HC DVR SDK (camType 4 and 8), whose native library is not
 * to be had. A DVR is reachable when its host was registered with addCamera(host, password): login
 * returns a handle >= 0 when the password matches; otherwise it returns -1 with lastError 1 (wrong
 * user info) or, for a host that was not registered, 7 (service connection failed). The user name
 * is not checked. startPlay draws one solid-colour frame (FRAME_COLOR) on the SurfaceView and capture
 * returns that frame as JPEG bytes. The last play command is kept in lastCommand, e.g. "startPlay 3".
 */
package com.ixlerio.netsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HCCamHelper {

	public static final int FRAME_WIDTH = 352;
	public static final int FRAME_HEIGHT = 288;
	public static final int FRAME_COLOR = 0xFF669933;

	/** host -> password of the reachable DVRs */
	private static final Map<String, String> cameras = Collections.synchronizedMap(new HashMap<String, String>());
	private static int nextLogin = 0;

	public static volatile String lastCommand;

	public int lastError;
	private int loginId = -1;
	private boolean playing;

	public static void addCamera(String host, String password) {
		cameras.put(host, password);
	}

	public static void initSdk() {
	}

	public static void cleanSdk() {
	}

	public int login(String host, int port, String username, String password) {
		if (!cameras.containsKey(host)) {
			lastError = 7;
			return -1;
		}
		if (!cameras.get(host).equals(password)) {
			lastError = 1;
			return -1;
		}
		synchronized (HCCamHelper.class) {
			loginId = nextLogin++;
		}
		lastError = 0;
		return loginId;
	}

	/** Returns -1, the handle of no session. */
	public int logout() {
		playing = false;
		loginId = -1;
		return loginId;
	}

	public boolean startPlay(SurfaceView surfaceView, int channel) {
		if (loginId < 0) {
			return false;
		}
		SurfaceHolder holder = surfaceView.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(FRAME_COLOR);
			holder.unlockCanvasAndPost(canvas);
		}
		playing = true;
		lastCommand = "startPlay " + channel;
		return true;
	}

	public boolean stopPlay() {
		playing = false;
		lastCommand = "stopPlay";
		return true;
	}

	public byte[] capture() {
		if (!playing) {
			return null;
		}
		Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		frame.eraseColor(FRAME_COLOR);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
