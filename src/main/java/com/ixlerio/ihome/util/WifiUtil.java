/*
 * Registers one receiver for Wi-Fi state and scan-result broadcasts as soon as it is built, and
 * forwards them to whichever listener is current. Calls must go in this order: construct, set the
 * listener, then call uninit exactly once. A second uninit throws, because the receiver is no
 * longer registered. The given Context is held until uninit, which must run before that context is
 * gone.
 */
package com.ixlerio.ihome.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Watches Wi-Fi for the camera Wi-Fi page: reports state changes and finished scans until
 * uninit is called.
 */
public class WifiUtil {

	public interface OnWifiChangeListener {
		/**
		 * @param state one of the WifiManager.WIFI_STATE_* values
		 */
		void onWifiStateChanged(int state);

		void onWifiScanCompleted(List<ScanResult> list);
	}

	private final Context mContext;
	private final WifiManager mWifiManager;
	private OnWifiChangeListener mListener;

	/**
	 * Broadcasts that arrive before a listener is set, or after uninit, are dropped.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OnWifiChangeListener listener = mListener;
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// WIFI_STATE_UNKNOWN is reported when the broadcast carries no state extra.
				listener.onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN));
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// getScanResults returns the latest results the system holds, possibly an empty
				// list. Nothing here starts a scan.
				listener.onWifiScanCompleted(mWifiManager.getScanResults());
			}
		}
	};

	public WifiUtil(Context context) {
		mContext = context;
		// Asked of the application context, so the WifiManager is tied to the application rather
		// than to the passed context.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The receiver is registered with the passed context, and uninit must unregister it from
		// the same one; that is why mContext is kept.
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Sets the listener and tells it the current state at once.
	 */
	public void setOnWifiStateChangeListener(OnWifiChangeListener listener) {
		mListener = listener;
		if (listener != null) {
			// The immediate callback lets a new listener show the current state without waiting
			// for the next broadcast.
			listener.onWifiStateChanged(mWifiManager.getWifiState());
		}
	}

	/**
	 * The current connection; its SSID is in double quotes.
	 */
	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public void uninit() {
		mListener = null;
		mContext.unregisterReceiver(mReceiver);
	}
}
