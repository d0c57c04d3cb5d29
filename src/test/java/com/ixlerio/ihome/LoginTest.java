package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		MainHomeActivity home = loginToHome();
		assertEquals(6, ((GridView) home.findViewById(R.id.gridView_main)).getAdapter().getCount());
		waitFor("rooms, scenes and devices", () -> GatewayServer.received().toString().contains("\"cmd\":\"11\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"26\""));
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"27\""));
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndUnknownId() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		EditText id = login.findViewById(R.id.editText_gw_name);
		EditText pwd = login.findViewById(R.id.editText_gw_pwd);

		id.setText("");
		login.findViewById(R.id.button_login).performClick();
		assertEquals(string(R.string.hint_again), String.valueOf(id.getError()));
		id.setText(GatewayServer.GW_ID);
		login.findViewById(R.id.button_login).performClick();
		assertEquals(string(R.string.hint_input_pwd), String.valueOf(pwd.getError()));
		idleFor(500);
		assertFalse(GatewayServer.received().toString().contains("\"cmd\":\"03\""));

		pwd.setText("654321");
		login.findViewById(R.id.button_login).performClick();
		waitFor("the wrong-password message", () -> shows(string(R.string.hint_pwd_error)));
		assertEquals("", pwd.getText().toString());

		id.setText("B0B1C2D3E4F5");
		pwd.setText(GatewayServer.GW_PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		waitFor("the unknown-id message", () -> shows(string(R.string.hint_name_error)));
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}

	@Test
	public void disclaimerAgreementIsRemembered() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		assertFalse(shows(string(R.string.login_title_disclaimer)));
		login.finish();
		startToLogin();
		idleFor(1000);
		assertFalse(shows(string(R.string.login_title_disclaimer)));
	}

	@Test
	public void disagreeingWithTheDisclaimerEndsTheApp() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		assertExits(() -> clickInDialog(R.string.login_btn_disagree));
		assertTrue(login.isFinishing());
		assertFalse(cc.talletro.ihome.wan.NetSDK.isValid());
	}

	/** Whether a dialog on screen shows this text. */
	private static boolean shows(String text) {
		try {
			dialogWith(text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}
}
