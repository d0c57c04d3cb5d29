package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;

import com.ixlerio.ihome.activity.MainHomeActivity;

import stubs.gateway.GatewayServer;

public class LoginTest extends AppTestBase {

	@Test
	public void loginFromTheStartOpensHomeAndFetchesTheGateway() throws Exception {
		MainHomeActivity home = loginToHome();
		assertEquals(6, ((GridView) home.findViewById(R.id.gridView_main)).getAdapter().getCount());
		waitFor("rooms, scenes and devices", () -> GatewayServer.received().toString().contains("\"cmd\":\"11\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"26\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"27\""));
	}
}
