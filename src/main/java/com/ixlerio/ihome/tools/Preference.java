/*
 * Wraps one SharedPreferences file with typed getters and setters. Per-gateway values use keys
 * made by gwKey, app-wide values their bare constants, and every setter commits synchronously.
 * clearAllCustomGwData relies on APP_KEYS: any stored key outside that set, the run-time keys
 * included, counts as gateway data and is removed.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlerio.ihome.activity.preferenceActivity.IPreferenceKey;
import com.ixlerio.ihome.util.SkinUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings, kept in the preference file P_KEY_PREFERENCE. Remember-password,
 * auto-login and the last IR control key are kept per gateway under gwID + "_" + key. Keys that
 * the code builds at run time (scene ID for the task version, devID + "_UID", devID + "_PASS")
 * go through putString/getString. Every write is committed at once, so a value saved just
 * before the process exits is kept.
 */
public class Preference implements IPreferenceKey {

	/**
	 * The app-wide keys. Every other key belongs to a gateway and is removed by
	 * clearAllCustomGwData.
	 */
	private static final Set<String> APP_KEYS = new HashSet<String>(Arrays.asList(
			P_KEY_USERNAME, P_KEY_HAS_SHORTCUT, P_KEY_IS_AGREE_DISCLAIMER, P_KEY_THEME_ID,
			P_KEY_ALARM_NOTE_TYPE_VIBRATE, P_KEY_ALARM_NOTE_TYPE_AUDIO, P_KEY_ALARM_CONTINUE_TIME,
			P_KEY_DEVICE_LOW_POWER_AUDIO, P_KEY_DEVICE_DESTORY_AUDIO, P_KEY_DEVICE_OFFLINE_AUDIO,
			P_KEY_DEVICE_ALARM_AUDIO, P_KEY_DEVICE_DOOR_LOCK_PWD,
			P_KEY_SHUTDOWN_TRAFFIC_RECEIVE_DATA, P_KEY_SHUTDOWN_TRAFFIC_SEND_DATA,
			P_KEY_PUSH_TYPE_SERVICE, P_KEY_PUSH_TYPE_ACTIVITY, P_KEY_LAST_SAVE_IMAGE_VERSION,
			P_KEY_QUERY_ALARM_LAST_DATE, P_KEY_QUERY_DEVICE_OFFLINE_LAST_DATE));

	private final SharedPreferences mPreferences;

	public Preference(Context context) {
		mPreferences = context.getSharedPreferences(P_KEY_PREFERENCE, Context.MODE_PRIVATE);
	}

	private static String gwKey(String gwID, String key) {
		// For example, gwID "gw1" with key "k" gives "gw1_k", and a null gwID gives "null_k".
		return gwID + "_" + key;
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes on the calling thread and returns whether it succeeded; that result is
		// dropped here.
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public boolean isRememberChecked(String gwID) {
		// False until a value has been saved for this gateway.
		return getBoolean(gwKey(gwID, P_KEY_REMEMBER), false);
	}

	public void saveRememberChecked(boolean checked, String gwID) {
		putBoolean(gwKey(gwID, P_KEY_REMEMBER), checked);
	}

	public boolean isAutoLoginChecked(String gwID) {
		return getBoolean(gwKey(gwID, P_KEY_AUTOLOGIN), false);
	}

	public void saveAutoLoginChecked(boolean checked, String gwID) {
		putBoolean(gwKey(gwID, P_KEY_AUTOLOGIN), checked);
	}

	/**
	 * The gateway ID of the last successful sign-in, or "" before the first one.
	 */
	public String getLastSigninID() {
		return getString(P_KEY_USERNAME, "");
	}

	public void saveLastSigninID(String gwID) {
		putString(P_KEY_USERNAME, gwID);
	}

	public boolean isAgreeDiclaimer() {
		return getBoolean(P_KEY_IS_AGREE_DISCLAIMER, false);
	}

	public void saveIsAgreeDiclaimer(boolean agree) {
		putBoolean(P_KEY_IS_AGREE_DISCLAIMER, agree);
	}

	/**
	 * Whether the app has already offered the launcher shortcut.
	 */
	public boolean isHasShortcut() {
		return getBoolean(P_KEY_HAS_SHORTCUT, false);
	}

	public void saveShortcutStus(boolean hasShortcut) {
		putBoolean(P_KEY_HAS_SHORTCUT, hasShortcut);
	}

	/**
	 * The skin name as SkinUtil stores it; the default skin until one is chosen.
	 */
	public String getThemeID() {
		return getString(P_KEY_THEME_ID, SkinUtil.THEME_DEFAULT);
	}

	public void saveThemeID(String themeID) {
		putString(P_KEY_THEME_ID, themeID);
	}

	/**
	 * Version of the downloaded splash image; 0 when none is kept.
	 */
	public int getLastSaveImageVersion() {
		return getInt(P_KEY_LAST_SAVE_IMAGE_VERSION, 0);
	}

	public void saveLastSaveImageVersion(int version) {
		// Stored as an int to match the getInt read in getLastSaveImageVersion.
		mPreferences.edit().putInt(P_KEY_LAST_SAVE_IMAGE_VERSION, version).commit();
	}

	/**
	 * The last key sent to the gateway's IR air conditioner, or null when none was sent.
	 */
	public String getLastControlKey(String gwID) {
		// The null default lets callers tell "never sent" apart from a stored key.
		return getString(gwKey(gwID, P_KEY_LAST_CONTROL), null);
	}

	public void saveLastControlKey(String key, String gwID) {
		putString(gwKey(gwID, P_KEY_LAST_CONTROL), key);
	}

	/**
	 * Bytes sent up to the last shutdown, 0 when nothing was stored.
	 */
	public long getShutDownTrafficSendData() {
		// Read with getLong, so the value has to have been stored as a long; SharedPreferences
		// throws ClassCastException for a value of another type.
		return mPreferences.getLong(P_KEY_SHUTDOWN_TRAFFIC_SEND_DATA, 0L);
	}

	/**
	 * Bytes received up to the last shutdown, 0 when nothing was stored.
	 */
	public long getShutDownTrafficReceData() {
		return mPreferences.getLong(P_KEY_SHUTDOWN_TRAFFIC_RECEIVE_DATA, 0L);
	}

	/**
	 * Removes one run-time key, e.g. the task version stored under a deleted scene's ID.
	 */
	public void clearCustomKeyData(String key) {
		mPreferences.edit().remove(key).commit();
	}

	/**
	 * Removes every gateway value: the per-gateway login and IR keys, the task versions and the
	 * camera UIDs and passwords. The app-wide settings stay.
	 */
	public void clearAllCustomGwData() {
		SharedPreferences.Editor editor = mPreferences.edit();
		// Removals are collected in one editor and written by a single commit.
		for (String key : mPreferences.getAll().keySet()) {
			// A new app-wide key left out of APP_KEYS would be wiped here along with the gateway
			// data.
			if (!APP_KEYS.contains(key)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
