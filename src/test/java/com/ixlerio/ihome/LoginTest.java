/*
 * Drives the login screen against the stub gateway server: a full login to the home screen, the
 * checks that refuse bad input, the two answers to the disclaimer dialog, and auto login carried
 * over to a fresh start. Most tests first wait a second and agree to the disclaimer before
 * touching the fields.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.LogoActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;

import stubs.gateway.GatewayServer;

public class LoginTest extends AppTestBase {

	@Test
	public void loginFromTheStartOpensHomeAndFetchesTheGateway() throws Exception {
		MainHomeActivity home = loginToHome();
		// The home grid shows six tiles. After that, received("11") must become positive, and "26"
		// and "27" must each arrive exactly once.
		assertEquals(6, ((GridView) home.findViewById(R.id.gridView_main)).getAdapter().getCount());
		waitFor("rooms, scenes and devices", () -> received("11") > 0);
		assertEquals(1, received("26"));
		assertEquals(1, received("27"));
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
		// An empty ID is flagged on the ID field itself. With an ID but no password, the error
		// moves to the password field.
		assertEquals(string(R.string.hint_again), String.valueOf(id.getError()));
		id.setText(GatewayServer.GW_ID);
		login.findViewById(R.id.button_login).performClick();
		assertEquals(string(R.string.hint_input_pwd), String.valueOf(pwd.getError()));
		// After half a second received("03") must still be 0, because neither empty-field case may
		// reach the stub gateway.
		idleFor(500);
		assertEquals(0, received("03"));

		pwd.setText("654321");
		login.findViewById(R.id.button_login).performClick();
		waitFor("the wrong-password message", () -> shows(string(R.string.hint_pwd_error)));
		// A wrong password also empties the password field.
		assertEquals("", pwd.getText().toString());

		id.setText("B0B1C2D3E4F5");
		pwd.setText(GatewayServer.GW_PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		waitFor("the unknown-id message", () -> shows(string(R.string.hint_name_error)));
		// An unknown ID gets its own message, and no activity is started.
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
		// The second login screen is a new activity in the same process, so the agreement has to
		// outlast the first one.
		assertFalse(shows(string(R.string.login_title_disclaimer)));
	}

	@Test
	public void disagreeingWithTheDisclaimerEndsTheApp() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		// The click must end the app, which assertExits checks. Afterwards the login screen is
		// finishing and NetSDK reports itself not valid.
		assertExits(() -> clickInDialog(R.string.login_btn_disagree));
		assertTrue(login.isFinishing());
		assertFalse(NetSDK.isValid());
	}

	@Test
	public void autoLoginTakesTheNextStartStraightHome() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		((EditText) login.findViewById(R.id.editText_gw_name)).setText(GatewayServer.GW_ID);
		((EditText) login.findViewById(R.id.editText_gw_pwd)).setText(GatewayServer.GW_PASSWORD);
		((CheckBox) login.findViewById(R.id.checkBox_autologin)).setChecked(true);
		// Remember-password must already be checked alongside auto login.
		assertTrue(((CheckBox) login.findViewById(R.id.checkBox_rempwd)).isChecked());
		login.findViewById(R.id.button_login).performClick();
		waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainHomeActivity.class);

		// After newProcess() the splash screen is expected to go straight to the home screen,
		// without the login screen.
		newProcess();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitFor("the splash to move on", () -> {
			// The condition idles half a second on each try, which lets the splash screen's
			// delayed step run.
			idleFor(500);
			return shadowOf(logo).peekNextStartedActivity() != null;
		});
		assertEquals(MainHomeActivity.class.getName(), shadowOf(logo).peekNextStartedActivity().getComponent().getClassName());
		MainHomeActivity home = next(logo, MainHomeActivity.class);
		idleFor(1000);
		waitFor("the login to the gateway", () -> app.isConnectedGW);
		// Two 03 messages in all: one from the manual login and one from the automatic login.
		assertEquals(2, received("03"));
		assertEquals(6, ((GridView) home.findViewById(R.id.gridView_main)).getAdapter().getCount());
	}
}
