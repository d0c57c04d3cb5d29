/*
 * Opens the login screen, accepts the agreement and takes the demo entry to home, then checks that
 * home and the rooms screen are filled from local demo data: six home tiles, the room labels, and
 * the device count on two room pages. The last check proves the demo never reaches the gateway
 * server.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import com.ixlerio.ihome.activity.AreaActivity;
import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;

import stubs.gateway.GatewayServer;

public class DemoTest extends AppTestBase {

	@Test
	public void demoOpensHomeOnTheDemoRoomsWithoutNetwork() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		click(login.getWindow().getDecorView(), string(R.string.label_demo));
		MainHomeActivity home = next(login, MainHomeActivity.class);
		GridView tiles = home.findViewById(R.id.gridView_main);
		assertEquals(6, tiles.getAdapter().getCount());

		// Tile 1 opens the rooms screen.
		tiles.performItemClick(null, 1, 0);
		AreaActivity rooms = next(home, AreaActivity.class);
		idle();
		String shown = text(rooms.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("Parlor\nKitchen\nBedroom\nBooth\nBathroom\nMotion_Sensor\nParlor\n"));
		ListView devices = rooms.findViewById(R.id.listView_device);
		assertEquals(4, devices.getAdapter().getCount());
		((Gallery) rooms.findViewById(R.id.gallery1)).setSelection(1);
		// Waits after selecting the second gallery page so the device list reloads from four rows
		// to seven, one of them the kitchen.
		idleFor(1000);
		assertEquals(7, devices.getAdapter().getCount());
		assertTrue(text(devices).contains("Kitchen"));

		assertTrue(GatewayServer.received().toString(), GatewayServer.received().isEmpty());
	}
}
