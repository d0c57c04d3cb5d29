/*
 * Checks how gateway alarms and device-offline events reach the user. This covers the action bar
 * message and icon animation, vibration and sound, the status-bar notification while in the
 * background, the stored message rows, and the alarm catch-up after login. Each test logs in with
 * loginToHome, has GatewayServer push an event or serve alarm records, and polls the app's state,
 * database and shadows with waitFor. The helper sent finds the first request with a given command
 * and mode among the lines the gateway server received.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.view.ActionBarView;

import stubs.gateway.GatewayServer;

public class AlarmTest extends AppTestBase {

	@Test
	public void deviceAlarmIsStoredShownAndListed() throws Exception {
		List<DataSource> played = new ArrayList<>();
		// Every media source the app prepares is recorded and given a 100 ms duration with no
		// preparation delay, so the alarm sound can play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		MainHomeActivity home = loginToHome();
		waitFor("the devices", () -> app.devInfoMapByDevId.containsKey("0001001400000021"));
		// two cameras the user keeps in the hall, where the door sensor is
		app.dbHelper.insertMonitor(1, "4", "Hall", "Porch cam", "1", "", "10.0.0.5", "80", "admin", "", GatewayServer.GW_ID);
		// Both cameras are in area "4", named Hall, the room the test expects to be offered for
		// the door sensor.
		app.dbHelper.insertMonitor(2, "4", "Hall", "Stairs cam", "1", "", "10.0.0.6", "80", "admin", "", GatewayServer.GW_ID);

		GatewayServer.pushAlarm("0001001400000021", "14", "1");
		ActionBarView bar = home.getActionBarView();
		waitFor("the alarm on the action bar", () -> text(bar).contains("Door sensor\talarm"));
		ImageView alarmIcon = (ImageView) home.findViewById(R.id.action_bar_home_menu);
		assertTrue(((AnimationDrawable) alarmIcon.getDrawable()).isRunning());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator only has a pattern once the app has vibrated, and played fills when
		// the alarm sound is prepared.
		waitFor("the vibration and the alarm sound", () -> shadowOf(vibrator).getPattern() != null && !played.isEmpty());

		// the message leads to the cameras of the device's room
		((View) home.findViewById(R.id.action_bar_msg_content).getParent()).performClick();
		waitFor("the cameras of the hall", () -> {
			try {
				// dialogWith throws an AssertionError while no such dialog is showing; it is
				// caught here so the wait keeps polling instead of failing.
				return text(dialogWith(string(R.string.hint_search_monito_result_title)).getWindow().getDecorView())
						.contains("IP:Porch cam<1>---Hall\nIP:Stairs cam<1>---Hall");
			} catch (AssertionError e) {
				return false;
			}
		});

		// a second alarm, then the list of this session's alarms: delete one, then all
		GatewayServer.pushAlarm("0001001400000021", "14", "1");
		// Counts the messages stored during this login: the first alarm and this one.
		waitFor("the second alarm", () -> app.dbHelper.selectMsgInfoWhenThisTimeLogin(GatewayServer.GW_ID).size() == 2);
		alarmIcon.performClick();
		idle();
		ListView list = (ListView) dialogWith(string(R.string.operation_delete_all)).findViewById(R.id.listView_for_show_device);
		assertEquals(2, list.getAdapter().getCount());
		// The long-click listener is called directly, which deletes the first message both from
		// the list and from the database.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, app.dbHelper.selectMsgInfoWhenThisTimeLogin(GatewayServer.GW_ID).size());
		clickInDialog(R.string.operation_delete_all);
		assertEquals(0, app.dbHelper.selectMsgInfoWhenThisTimeLogin(GatewayServer.GW_ID).size());
		// With no messages left, the alarm icon's animation stops.
		assertFalse(((AnimationDrawable) alarmIcon.getDrawable()).isRunning());
	}

	@Test
	public void deviceOfflineInTheBackgroundNotifiesInTheStatusBarAsSet() throws Exception {
		MainHomeActivity home = loginToHome();
		waitFor("the devices", () -> app.devInfoMapByDevId.containsKey("0001001400000001"));
		// alarm sound off, vibration on
		app.mPreference.putBoolean("P_KEY_ALARM_NOTE_TYPE_AUDIO", false);
		app.mPreference.putBoolean("P_KEY_ALARM_NOTE_TYPE_VIBRATE", true);
		// the user leaves the app with the home key
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(home);

		GatewayServer.setDeviceOnline("0001001400000001", false);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.drawable.app_icon_on, and the wait also needs
		// its ticker text to be set.
		waitFor("the status-bar notice", () -> shadowOf(manager).getNotification(R.drawable.app_icon_on) != null
				&& shadowOf(manager).getNotification(R.drawable.app_icon_on).tickerText != null);
		Notification notice = shadowOf(manager).getNotification(R.drawable.app_icon_on);
		assertEquals("Device offline", notice.tickerText.toString());
		assertEquals("Ceiling light\toffline", shadowOf(notice).getContentText().toString());
		// Vibration only, since the preference above turned the sound off, and no sound URI.
		assertEquals(Notification.DEFAULT_VIBRATE, notice.defaults);
		assertEquals(null, notice.sound);
		assertEquals("0", app.devInfoMapByDevId.get("0001001400000001").get("T_DEVICE_ONLINE"));
		waitFor("the offline message stored", () -> app.dbHelper.selectMsgInfo(GatewayServer.GW_ID, "T_MSG_TIME", "DESC", "1").size() == 1);
	}

	@Test
	public void alarmCatchUpAfterLoginFetchesAndStoresTheRecords() throws Exception {
		long start = System.currentTimeMillis();
		loginToHome();
		waitFor("the caught-up alarm", () -> app.dbHelper.selectMsgInfo(GatewayServer.GW_ID, "T_MSG_TIME", "DESC", "0").size() == 1);
		assertEquals("0", sent("61", "").getString("startTime"));
		assertEquals("0", sent("62", "1").getString("startTime"));
		Map alarm = app.dbHelper.selectMsgInfo(GatewayServer.GW_ID, "T_MSG_TIME", "DESC", "0").get(0);
		assertEquals("0001001400000021", alarm.get("T_MSG_DEV_ID"));
		assertEquals("1", alarm.get("T_MSG_DEV_EP_DATA"));
		// One day is 86,400,000 ms.
		long day = 24 * 3600 * 1000L;
		long time = Long.parseLong((String) alarm.get("T_MSG_TIME"));
		// The stored time must lie about one day before the test: no earlier than a day before
		// start minus one second of slack, and no later than a day before now.
		assertTrue(time >= start - day - 1000 && time <= System.currentTimeMillis() - day);
		// The catch-up stores when it ran, so the saved date is at least the test's start time.
		assertTrue(Long.parseLong(app.mPreference.getString("P_KEY_QUERY_ALARM_LAST_DATE", "0")) >= start);
	}

	/** The first line of that command (and mode) the stand-in received. */
	private static JSONObject sent(String cmd, String mode) throws Exception {
		for (String line : GatewayServer.received()) {
			// Lines that are not JSON become an empty object, whose optString gives "" and so
			// never matches a command.
			JSONObject json = line.startsWith("{") ? new JSONObject(line) : new JSONObject();
			// A missing mode also reads as "", so mode "" matches requests that have no mode
			// field.
			if (cmd.equals(json.optString("cmd")) && mode.equals(json.optString("mode"))) {
				return new JSONObject(line);
			}
		}
		throw new AssertionError("no " + cmd + " sent");
	}
}
