/*
 * Takes the gateway server offline after login and lets the app's timeouts mark every device
 * offline and raise the action bar's network message. It then brings the gateway back and taps
 * that message to reconnect. Checks read the app's in-memory device map, its database rows and the
 * views, while count tallies received lines to tell a new registration from earlier ones.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import com.ixlerio.ihome.activity.MainHomeActivity;

import stubs.gateway.GatewayServer;

public class GatewayDownTest extends AppTestBase {

	@Test
	public void gatewayDownThenReconnectFromTheActionBar() throws Exception {
		MainHomeActivity home = loginToHome();
		// The device must be in the map before the outage, or the lookups below would return null.
		waitFor("the devices", () -> app.devInfoMapByDevId.containsKey("0001001400000001"));
		GatewayServer.setGatewayOnline(false);
		waitFor("the reconnecting dialog", () -> shows(string(R.string.hint_reconnect)));

		// 40 s without the gateway: the devices go offline and the action bar offers to reconnect
		idleFor(40 * 1000);
		assertFalse(shows(string(R.string.hint_reconnect)));
		assertEquals("0", app.devInfoMapByDevId.get("0001001400000001").get("T_DEVICE_ONLINE"));
		for (Object device : app.dbHelper.selectDevInfo(GatewayServer.GW_ID)) {
			assertEquals("0", ((java.util.Map) device).get("T_DEVICE_ONLINE"));
		}
		View message = (View) home.findViewById(R.id.action_bar_msg_content).getParent();
		assertTrue(message.getVisibility() == View.VISIBLE);
		assertEquals(string(R.string.hint_neterror_content), text(message).trim());

		// the gateway is back; a tap on the action bar connects again
		GatewayServer.setGatewayOnline(true);
		// Taken before the tap, so exactly one more registration line proves the tap itself
		// reconnected.
		int registers = count("\"cmd\":\"01\"");
		message.performClick();
		waitFor("a new connection", () -> count("\"cmd\":\"01\"") == registers + 1);
		// the SDK logs in again on its own schedule (its next login within 30 s)
		long end = System.currentTimeMillis() + 40 * 1000;
		while (!"1".equals(app.devInfoMapByDevId.get("0001001400000001").get("T_DEVICE_ONLINE")) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(100);
		}
		assertTrue(app.isConnectedGW);
		assertEquals("1", app.devInfoMapByDevId.get("0001001400000001").get("T_DEVICE_ONLINE"));
		idle();
		assertTrue(message.getVisibility() != View.VISIBLE);
	}

	/** Whether a dialog on screen shows this text. */

	private static int count(String part) {
		int n = 0;
		for (String line : GatewayServer.received()) {
			// A line counts once even if it holds the text twice.
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}
}
