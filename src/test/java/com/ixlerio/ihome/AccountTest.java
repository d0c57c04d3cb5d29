/*
 * Drives the account and quit entries of the home screen's menu and the shortcut offer on first
 * start, checking both what reaches the gateway server and what the app does locally. Each test
 * logs in through the real screens and opens the menu with pressMenu. It then picks from the popup
 * with click or clickRow and counts the gateway's received commands with received.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.LogoActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.service.MainService;

import stubs.gateway.GatewayServer;

public class AccountTest extends AppTestBase {

	@Test
	public void accountMenuRefreshesTheCurrentGatewayAndLogsOut() throws Exception {
		LoginActivity login = startToLogin();
		// The second of looper time lets the disclaimer dialog appear before its agree button is
		// clicked.
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		((EditText) login.findViewById(R.id.editText_gw_name)).setText(GatewayServer.GW_ID);
		((EditText) login.findViewById(R.id.editText_gw_pwd)).setText(GatewayServer.GW_PASSWORD);
		((CheckBox) login.findViewById(R.id.checkBox_rempwd)).setChecked(true);
		// Remember-password is checked just above, so the login screen shown after logout must
		// still hold the password.
		login.findViewById(R.id.button_login).performClick();
		waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		MainHomeActivity home = next(login, MainHomeActivity.class);
		// The first command "11" is awaited as the device list; the account row below is
		// recognised by the count reaching two.
		waitFor("the device list", () -> received("11") == 1);

		pressMenu(home);
		click(shadowOf(app).getLatestPopupWindow().getContentView(), string(R.string.menu_account));
		ListView accounts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The account popup lists the current gateway id and then the logout entry, one line each.
		assertEquals(GatewayServer.GW_ID + "\n" + string(R.string.sys_logout) + "\n", text(accounts));
		clickRow(accounts, GatewayServer.GW_ID);
		waitFor("the device list again", () -> received("11") == 2);

		pressMenu(home);
		click(shadowOf(app).getLatestPopupWindow().getContentView(), string(R.string.menu_account));
		clickRow((ListView) shadowOf(app).getLatestPopupWindow().getContentView(), string(R.string.sys_logout));
		waitFor("the logout", () -> shadowOf(home).peekNextStartedActivity() != null);
		// Exactly one command "04" must have gone to the gateway by the time the login screen is
		// started again.
		assertEquals(1, received("04"));
		LoginActivity again = next(home, LoginActivity.class);
		assertEquals(GatewayServer.GW_ID, ((EditText) again.findViewById(R.id.editText_gw_name)).getText().toString());
		// The password field is still filled because remember-password was checked before the
		// first login.
		assertFalse(((EditText) again.findViewById(R.id.editText_gw_pwd)).getText().toString().isEmpty());
		assertFalse(app.isConnectedGW);
	}

	@Test
	public void quitFromHomeEndsTheApp() throws Exception {
		MainHomeActivity home = loginToHome();
		pressMenu(home);
		// Quitting calls System.exit, which assertExits blocks and requires, so the checks below
		// still run in the same process.
		assertExits(() -> click(shadowOf(app).getLatestPopupWindow().getContentView(), string(R.string.menu_quit)));
		assertTrue(home.isFinishing());
		assertFalse(NetSDK.isValid());
		// The service the app stops must be MainService.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void shortcutDialogIsOfferedOnceAndAddsTheShortcut() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		// On first start, agreeing to the disclaimer is followed by the shortcut offer, which is
		// confirmed here.
		click(dialogWith(string(R.string.hint_want_create_shortcut)).getWindow().getDecorView(), string(R.string.operation_sure));
		Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals(string(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(LogoActivity.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

		login.finish();
		startToLogin();
		idleFor(1000);
		// After a fresh start of the login screen, the offer is not shown again.
		assertFalse(shows(string(R.string.hint_want_create_shortcut)));
	}


	/** The menu key, as the device sends it. */
	private static void pressMenu(Activity activity) {
		// Both key-down and key-up are sent, as a key press on the device produces both.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
	}

	/** Taps the row of the list that shows this text. */
	private static void clickRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The cast expects the adapter's items to be CharSequence values, such as the strings
			// of the account popup.
			if (label.contentEquals((CharSequence) list.getAdapter().getItem(i))) {
				// The child index is the adapter position minus the first visible position,
				// because the list only holds views for rows on screen.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row \"" + label + "\" in:\n" + text(list));
	}
}
