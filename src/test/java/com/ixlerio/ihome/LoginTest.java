package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.LogoActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;

import stubs.gateway.GatewayServer;

public class LoginTest extends AppTestBase {

	@Test
	public void loginFromTheStartOpensHomeAndFetchesTheGateway() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitFor("the splash to move on", () -> {
			idleFor(500);
			return shadowOf(logo).peekNextStartedActivity() != null;
		});
		LoginActivity login = next(logo, LoginActivity.class);
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);

		((EditText) login.findViewById(R.id.editText_gw_name)).setText(GatewayServer.GW_ID);
		((EditText) login.findViewById(R.id.editText_gw_pwd)).setText(GatewayServer.GW_PASSWORD);
		((Button) login.findViewById(R.id.button_login)).performClick();
		waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);

		MainHomeActivity home = next(login, MainHomeActivity.class);
		assertEquals(6, ((GridView) home.findViewById(R.id.gridView_main)).getAdapter().getCount());
		waitFor("rooms, scenes and devices", () -> GatewayServer.received().toString().contains("\"cmd\":\"11\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"26\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"27\""));
	}
}
