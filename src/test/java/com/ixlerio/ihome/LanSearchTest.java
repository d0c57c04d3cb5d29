/*
 * Checks that turning on LAN search on the login screen, once Wi-Fi is up, fills in the stub
 * gateway's ID and internal address and that the login history popup then lists that gateway.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ixlerio.ihome.activity.LoginActivity;

import stubs.gateway.GatewayServer;

public class LanSearchTest extends AppTestBase {

	@Test
	public void lanBoxFindsTheGatewayAndTheHistoryListsIt() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		CheckBox lan = login.findViewById(R.id.checkBox_internet);
		// No active network has been set yet, so the LAN box starts out disabled.
		assertFalse(lan.isEnabled());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast lets the app see the new Wi-Fi state, and idle() runs its handling before
		// the box is checked again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(lan.isEnabled());

		EditText id = login.findViewById(R.id.editText_gw_name);
		// The ID is cleared first, so a match on GW_ID can only come from the search.
		id.setText("");
		lan.performClick();
		waitFor("the gateway found on the LAN", () -> GatewayServer.GW_ID.equals(id.getText().toString()));
		assertEquals(GatewayServer.HOST, ((EditText) login.findViewById(R.id.internal_ip)).getText().toString());

		login.findViewById(R.id.imageButton_gw_history).performClick();
		// The history button opens a popup window, which is taken as the latest one the
		// application shadow recorded.
		PopupWindow history = shadowOf(app).getLatestPopupWindow();
		waitFor("the history to list the gateway", () -> text(history.getContentView()).contains(GatewayServer.GW_ID));
	}
}
