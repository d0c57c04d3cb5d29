/*
 * Stand-in for the Service of the P2P IP-camera SDK (camType 12) that hands the callbacks of its
 * native library to the app; the library is not to be had. The NativeCaller stand-in calls the
 * static on* methods, which forward to the interfaces the app has set.
 */
package object.p2pipcam;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

public class BridgeService extends Service {

	private static AddCameraInterface addCameraInterface;
	private static PlayInterface playInterface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
		BridgeService.addCameraInterface = addCameraInterface;
	}

	public static void setPlayInterface(PlayInterface playInterface) {
		BridgeService.playInterface = playInterface;
	}

	public static void onSearchResult(int nDevice, String strMac, String strName, String strDeviceID,
			String strIpAddr, int nPort) {
		AddCameraInterface target = addCameraInterface;
		if (target != null) {
			target.callBackSearchResultData(nDevice, strMac, strName, strDeviceID, strIpAddr, nPort);
		}
	}

	public static void onConnectState(String did, int state) {
		PlayInterface target = playInterface;
		if (target != null) {
			target.callBackConnectState(did, state);
		}
	}

	public static void onVideoData(String did, Bitmap frame) {
		PlayInterface target = playInterface;
		if (target != null) {
			target.callBackVideoData(did, frame);
		}
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int nDevice, String strMac, String strName, String strDeviceID,
				String strIpAddr, int nPort);
	}

	public interface PlayInterface {
		/** state is one of NativeCaller.STATE_* */
		void callBackConnectState(String did, int state);

		void callBackVideoData(String did, Bitmap frame);
	}
}
