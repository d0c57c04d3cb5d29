/*
 * Plays a short sound and/or vibration to alert the user about a device event, doing the work on
 * background threads so that notify returns at once. notify checks the requested flags and a
 * class-wide busy flag, then calls sound and vibrate. sound picks a per-event sound through
 * getSoundUri and plays it on a further thread for three seconds. vibrate runs a fixed pattern and
 * sleeps for its length. User preferences can turn either channel off, and both default to on.
 */
package com.ixlerio.ihome.view;

import android.app.Notification;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.tools.MediaPlayerTool;

import java.io.File;

public class CustomFrontNotification {
	/**
	 * 接收到特定设备的DATA
	 */
	public static final int NOTIFY_TYPE_DEV_DATA = -1;
	/**
	 * 设备触发的报警
	 */
	public static final int NOTIFY_TYPE_DEV_ALARM = 0;
	/**
	 * 设备离线
	 */
	public static final int NOTIFY_TYPE_DEV_OFFLINE = 1;
	/**
	 * 设备电量低
	 */
	public static final int NOTIFY_TYPE_DEV_LOW_POWER = 2;
	/**
	 * 设备被删除
	 */
	public static final int NOTIFY_TYPE_DEV_DESTORY = 3;

	private MainApplication app;
	private Context context;
	private Uri sound;
	private Vibrator vibrator;
	/**
	 * Vibration pattern, built on first use from that call's duration and then reused by every
	 * later call.
	 */
	private long[] vibrate;
	/**
	 * Shared by all instances: while it is true, further notify calls are dropped rather than
	 * queued. It stays set only while vibrate sleeps, because sound returns as soon as its own
	 * thread has started.
	 */
	private static boolean isRunning = false;

	/**
	 * 选择所有
	 */
	public final int DEFAULT_ALL = Notification.DEFAULT_ALL;
	/**
	 * 选择声音
	 */
	public final int DEFAULT_SOUND = Notification.DEFAULT_SOUND;
	/**
	 * 选择震动
	 */
	public final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

	/**
	 * 声音提醒时间
	 */
	private final long DEFAULT_SOUND_TIME = 3000L;
	/**
	 * 震动提醒时间
	 */
	private final long DEFAULT_VIBRATE_TIME = 900L;

	/**
	 * 震动重复索引,-1为不重复
	 */
	private final int DEFAULT_VIBRATE_REPEAT = -1;

	public CustomFrontNotification(Context context) {
		super();
		this.context = context;
		this.app = (MainApplication) context.getApplicationContext();
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * @param defaults
	 *            选择提醒方式
	 * @param notifyType
	 *            0设备报警、1设备离线、2电池电量低、3设备被删除
	 */
	public void notify(final int defaults, final int notifyType) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (isRunning == false) {
						isRunning = true;
						// The mask tests match Notification.DEFAULT_SOUND (1) and DEFAULT_VIBRATE
						// (2), so DEFAULT_ALL triggers both.
						if ((defaults & 1) != 0) {
							// 是否需要声音提醒
							sound(DEFAULT_SOUND_TIME, notifyType);
						}
						if ((defaults & 2) != 0) {
							// 是否需要震动提醒
							vibrate(DEFAULT_VIBRATE_TIME, DEFAULT_VIBRATE_REPEAT);
						}
						isRunning = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void vibrate(long time, int repeat) throws InterruptedException {
		if (app.mPreference.getBoolean("P_KEY_ALARM_NOTE_TYPE_VIBRATE", true)) {
			if (vibrate == null) {
				// With a time of 900 this gives {0, 150, 300, 450}: start at once, vibrate 150 ms,
				// pause 300 ms, then vibrate 450 ms, 900 ms in total.
				vibrate = new long[] { 0, time / 6, time / 3, time / 2 };
			}
			vibrator.vibrate(vibrate, repeat);
			// Sleeping for the pattern length keeps isRunning set until the vibration ends.
			Thread.sleep(time);
		}
	}

	private void sound(final long time, final int notifyType) {
		if (app.mPreference.getBoolean("P_KEY_ALARM_NOTE_TYPE_AUDIO", true)) {
			new Thread() {
				public void run() {
					try {
						// Written from this worker thread into the shared field just before
						// playback.
						sound = getSoundUri(notifyType, app);
						MediaPlayerTool.play(context, sound);
						// Playback is cut off after the given time, which is 3000 ms when called
						// from notify, whatever the clip length.
						Thread.sleep(time);
						MediaPlayerTool.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

	}

	/**
	 * @param notifyType
	 *            0设备报警、1设备离线、2电池电量低、3设备被删除
	 * @param app
	 * @return 声音的Uri
	 */
	public static Uri getSoundUri(int notifyType, MainApplication app) {
		// Any other type, such as NOTIFY_TYPE_DEV_DATA, leaves the key null.
		String key = null;
		if (notifyType == NOTIFY_TYPE_DEV_ALARM) {
			key = "P_KEY_DEVICE_ALARM_AUDIO";
		} else if (NOTIFY_TYPE_DEV_OFFLINE == notifyType) {
			key = "P_KEY_DEVICE_OFFLINE_AUDIO";
		} else if (NOTIFY_TYPE_DEV_LOW_POWER == notifyType) {
			key = "P_KEY_DEVICE_LOW_POWER_AUDIO";
		} else if (NOTIFY_TYPE_DEV_DESTORY == notifyType) {
			key = "P_KEY_DEVICE_DESTORY_AUDIO";
		}
		String savePath = app.mPreference.getString(key, null);
		Uri sound;
		// A missing setting, or a saved path whose file no longer exists, falls back to the system
		// default notification sound.
		if (StringUtil.isNullOrEmpty(savePath)) {
			sound = defaultUri();
		} else {
			File file = new File(savePath);
			if (!file.exists()) {
				sound = defaultUri();
			} else {
				sound = Uri.parse(savePath);
			}
		}
		return sound;
	}

	private static Uri defaultUri() {
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

}
