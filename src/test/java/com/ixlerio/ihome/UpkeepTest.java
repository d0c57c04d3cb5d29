/*
 * Checks that the started app keeps its gateway session up. A repeating alarm aimed at
 * AlarmReceiver, fired after login, must add one "00" to the counts kept by received. Losing the
 * network must clear app.isNetWorkCanUse, and regaining it must bring a second "01" and "03" and
 * set app.isConnectedGW again.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.ihome.service.AlarmReceiver;


public class UpkeepTest extends AppTestBase {

	@Test
	public void serviceKeepsTheSessionWithHeartbeatAndReconnect() throws Exception {
		assertTrue(NetSDK.isValid());
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Peeking leaves the alarm scheduled, so this same alarm can be fired below.
		ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(60 * 1000L, heartbeat.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(heartbeat.operation).getSavedIntent().getComponent().getClassName());

		loginToHome();
		// Exactly one "11" means login has finished before the heartbeat is fired.
		waitFor("the device list", () -> received("11") == 1);
		shadowOf(alarms).fireAlarm(heartbeat);
		waitFor("the heartbeat", () -> received("00") == 1);

		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(app.isNetWorkCanUse);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Advances 3000 ms so that any delayed reconnect step can run. Counts of 2 are one more
		// than loginToHome left.
		idleFor(3000);
		waitFor("a new session and login", () -> received("01") == 2 && received("03") == 2);
		waitFor("the gateway connected again", () -> app.isConnectedGW);
	}

}
