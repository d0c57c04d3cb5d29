/*
 * Builds and posts the app's status-bar notifications through NotificationManager. These are an
 * ongoing launcher entry, alarm-style alerts whose sound and vibration follow two stored
 * preferences, a download-progress entry with a custom RemoteViews layout, and completion and
 * error alerts. Each kind posts under its own fixed id, so showing it again replaces the earlier
 * one; showNormalNotification is the exception and takes its id from the caller. Null or empty
 * texts and a zero icon fall back to app resources. The Intent given at construction is used only
 * by the message and normal alerts.
 */
package com.ixlerio.ihome.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.MainHomeActivity;

public class CustomBackNotification {
	private Context context;
	private Intent intent;
	private MainApplication app;
	public NotificationManager notificationManager;
	public Notification notification;
	public RemoteViews contentViews;

	/**
	 * Static, so the count shown on message alerts keeps rising across all instances: the first
	 * alert carries 0, the next 1, and so on.
	 */
	private static int notificationNum = 0;

	public Context getContext() {
		return context;
	}

	/**
	 * The Intent may be null here, but showMessageNotification and showNormalNotification call
	 * setFlags on it, so those two need a non-null one. That call also replaces any flags the
	 * caller had set.
	 */
	public CustomBackNotification(Context context, Intent intent) {
		this.context = context;
		app = (MainApplication) context.getApplicationContext();
		this.intent = intent;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public CustomBackNotification(Context context) {
		this(context, null);
	}

	/**
	 * Tapping opens MainHomeActivity as a launcher start with SINGLE_TOP, reusing an instance
	 * already on top. It posts under the app_name string id and also stores the result in the
	 * public notification field.
	 */
	public Notification showOnGoingNotification(int res_icon) {
		if (res_icon == 0)
			res_icon = R.drawable.app_icon_on;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, MainHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code is the current time cut to int, so each call usually gets its own
		// PendingIntent instead of updating an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(res_icon);
		builder.setContentTitle(context.getText(R.string.app_name));
		builder.setContentText(context.getText(R.string.notification_content));
		builder.setOngoing(true);
		builder.setContentIntent(contentIntent);
		notification = builder.getNotification();
		notificationManager.notify(R.string.app_name, notification);
		return notification;
	}

	public void showMessageNotification(int res_icon, String ticker_text, String title_text, String message_text, int mIndexTone) {
		PendingIntent contentIntent = null;
		if (res_icon == 0)
			res_icon = R.drawable.app_icon_on;
		if (StringUtil.isNullOrEmpty(ticker_text))
			ticker_text = context.getString(R.string.notification_ticker);
		if (StringUtil.isNullOrEmpty(title_text))
			title_text = context.getString(R.string.app_name);
		if (StringUtil.isNullOrEmpty(message_text))
			message_text = context.getString(R.string.notification_content);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Local variable, so the public notification field is left unchanged.
		Notification notification = new Notification(res_icon, ticker_text, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		// Both keys default to true. Audio only gives lights plus the tone chosen by mIndexTone,
		// and vibrate only gives vibration. Neither gives lights alone, and both give vibration
		// plus the tone. The DEFAULT_ALL set above is always overwritten here.
		boolean bVal = app.mPreference.getBoolean("P_KEY_ALARM_NOTE_TYPE_AUDIO", true);
		boolean sVal = app.mPreference.getBoolean("P_KEY_ALARM_NOTE_TYPE_VIBRATE", true);
		if (bVal && !sVal) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.sound = CustomFrontNotification.getSoundUri(mIndexTone, app);
		} else if (!bVal && sVal) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (!bVal && !sVal) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
		} else {
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.sound = CustomFrontNotification.getSoundUri(mIndexTone, app);
		}
		notification.number = notificationNum++;
		// Auto-cancel removes the alert when it is tapped. Posting under the app_icon_on drawable
		// id makes each new alert replace the previous one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title_text, message_text, contentIntent);
		notificationManager.notify(R.drawable.app_icon_on, notification);
	}
	
	public void cancelNotification(int notifyId){
		notificationManager.cancel(notifyId);
	}

	/**
	 * Same flow and preference mapping as showMessageNotification, but always with tone index 0
	 * and no running count. The caller's id decides placement: different ids stack and the same id
	 * replaces.
	 */
	public void showNormalNotification(int id, int res_icon, String ticker_text, String title_text, String message_text) {
		PendingIntent contentIntent = null;
		if (res_icon == 0)
			res_icon = R.drawable.app_icon_on;
		if (StringUtil.isNullOrEmpty(ticker_text))
			ticker_text = context.getString(R.string.notification_ticker);
		if (StringUtil.isNullOrEmpty(title_text))
			title_text = context.getString(R.string.app_name);
		if (StringUtil.isNullOrEmpty(message_text))
			message_text = context.getString(R.string.notification_content);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(res_icon, ticker_text, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		boolean bVal = app.mPreference.getBoolean("P_KEY_ALARM_NOTE_TYPE_AUDIO", true);
		boolean sVal = app.mPreference.getBoolean("P_KEY_ALARM_NOTE_TYPE_VIBRATE", true);
		if (bVal && !sVal) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.sound = CustomFrontNotification.getSoundUri(0, app);
		} else if (!bVal && sVal) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (!bVal && !sVal) {
			notification.defaults = Notification.DEFAULT_LIGHTS;
		} else {
			notification.defaults = Notification.DEFAULT_VIBRATE;
			notification.sound = CustomFrontNotification.getSoundUri(0, app);
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title_text, message_text, contentIntent);
		notificationManager.notify(id, notification);
	}

	public void showDownloadNotification() {
		PendingIntent contentIntent = null;
		// Clearing the old entry first makes the new one appear fresh. The content intent wraps an
		// empty Intent, and NO_CLEAR keeps the user from swiping it away.
		notificationManager.cancel(R.string.notification_content_download_progress);
		Intent contentIntent2 = new Intent();
		contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), contentIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
		contentViews = new RemoteViews(context.getPackageName(), R.layout.splash_remote_layout);
		contentViews.setImageViewResource(R.id.imageView_logo, android.R.drawable.stat_sys_download);
		Notification n = new Notification();
		n.icon = android.R.drawable.stat_sys_download;
		n.when = System.currentTimeMillis();
		n.contentView = contentViews;
		n.defaults = Notification.DEFAULT_ALL;
		n.flags = Notification.FLAG_NO_CLEAR;
		n.contentIntent = contentIntent;
		notificationManager.notify(R.string.notification_content_download_progress, n);
		// The RemoteViews and Notification stay reachable through public fields after this
		// returns.
		notification = n;
	}

	/**
	 * Taps fire the caller's resetintent. The alert posts under the app_icon_off drawable id with
	 * all default sound, vibration and lights.
	 */
	public void showDowloadOkNotificaton(Intent resetintent, int res_icon, String ticker_text, String title_text, String message_text) {
		if (res_icon == 0)
			res_icon = R.drawable.app_icon_on;
		if (StringUtil.isNullOrEmpty(ticker_text))
			ticker_text = context.getString(R.string.notification_ticker);
		if (StringUtil.isNullOrEmpty(title_text))
			title_text = context.getString(R.string.app_name);
		if (StringUtil.isNullOrEmpty(message_text))
			message_text = context.getString(R.string.notification_content);
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resetintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(res_icon, ticker_text, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title_text, message_text, contentIntent);
		notificationManager.notify(R.drawable.app_icon_off, notification);
	}

	/**
	 * Same as the download-complete alert, but posted under the hint_connect_fail string id, so it
	 * is kept apart from that one.
	 */
	public void showAppErrNotification(Intent resetintent, int res_icon, String ticker_text, String title_text, String message_text) {
		if (res_icon == 0)
			res_icon = R.drawable.app_icon_on;
		if (StringUtil.isNullOrEmpty(ticker_text))
			ticker_text = context.getString(R.string.notification_ticker);
		if (StringUtil.isNullOrEmpty(title_text))
			title_text = context.getString(R.string.app_name);
		if (StringUtil.isNullOrEmpty(message_text))
			message_text = context.getString(R.string.notification_content);
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), resetintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification(res_icon, ticker_text, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title_text, message_text, contentIntent);
		notificationManager.notify(R.string.hint_connect_fail, notification);
	}

	/**
	 * Removes every notification this app has posted, including the ongoing and download entries.
	 */
	public void cancelAllNotification() {
		notificationManager.cancelAll();
	}
}
