package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.util.MD5Util;

import com.ixlerio.ihome.activity.DevicesActivity;
import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.SystemActivity;
import com.ixlerio.ihome.activity.childActivity.AboutUsActivity;
import com.ixlerio.ihome.activity.childActivity.SetGWPwdActivity;

import stubs.gateway.GatewayServer;

public class SystemTest extends AppTestBase {

	/** Clicks the item of the activity's grid or list that shows this label, as a tap on it does. */
	static void tap(Activity activity, int listId, String label) {
		tap(activity.getWindow().getDecorView(), listId, label);
	}

	static void tap(View root, int listId, String label) {
		AdapterView<?> list = root.findViewById(listId);
		// Only the item views now laid out are searched, so a label scrolled out of sight is
		// reported as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (text(item).contains(label)) {
				// Adds the first visible position so the click reports the adapter position, not
				// the child index; with no scrolling both are i.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(item, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
		}
		// Fails with the list's whole text, which shows what labels were there instead.
		throw new AssertionError("no \"" + label + "\" in:\n" + text(list));
	}

	/** Clicks the button with this label in the dialog that shows this message. */
	static void answer(int message, int button) {
		click(dialogWith(string(message)).getWindow().getDecorView(), string(button));
	}

	/**
	 * Set by openSystemFrom; gatewayAndLockPasswordsChange taps the Devices tile on it, so
	 * openSystem must run first.
	 */
	private MainHomeActivity home;

	SystemActivity openSystem() throws Exception {
		return openSystemFrom(loginToHome());
	}

	/** From the home screen: answers the shortcut question left from the login screen, taps System. */
	SystemActivity openSystemFrom(MainHomeActivity home) {
		this.home = home;
		answer(R.string.hint_want_create_shortcut, R.string.operation_cancle);
		tap(home, R.id.gridView_main, string(R.string.main_home_system));
		return next(home, SystemActivity.class);
	}

	@Test
	public void systemMenuLogsOutAndShowsTheVersion() throws Exception {
		SystemActivity system = openSystem();

		tap(system, R.id.gridView_main, string(R.string.sys_about));
		AboutUsActivity about = next(system, AboutUsActivity.class);
		assertEquals("V 1.0", text(about.findViewById(R.id.versionTextView)).trim());

		// Cleared so the toast checked after logout can't be one left over from the login.
		ShadowToast.reset();
		tap(system, R.id.gridView_main, string(R.string.sys_logout));
		answer(R.string.operation_surelogout, R.string.operation_sure);
		// the gateway's answer ends the wait, well before the 5 s timeout
		waitFor("the logout", () -> shadowOf(system).peekNextStartedActivity() != null);
		assertEquals(string(R.string.operation_logout_ok), ShadowToast.getTextOfLatestToast());
		next(system, LoginActivity.class);
		// Logout also clears the app's gateway connection flag.
		assertTrue(!app.isConnectedGW);
	}

	/** Types the old, new and repeated password and submits them. */
	static void change(SetGWPwdActivity screen, String old, String typed, String again) {
		((EditText) screen.findViewById(R.id.editText_oldPwd)).setText(old);
		((EditText) screen.findViewById(R.id.editText_newPwd)).setText(typed);
		((EditText) screen.findViewById(R.id.editText_again)).setText(again);
		// This screen's submit button has the id button_add_device.
		screen.findViewById(R.id.button_add_device).performClick();
		idle();
	}

	@Test
	public void gatewayAndLockPasswordsChange() throws Exception {
		SystemActivity system = openSystem();
		tap(system, R.id.gridView_main, string(R.string.sys_pwd));
		SetGWPwdActivity pwd = next(system, SetGWPwdActivity.class);

		change(pwd, "999999", "abc123", "abc123");
		// A wrong old password is refused with a dialog, which is closed before the next try.
		answer(R.string.hint_old_new_error, R.string.operation_sure);
		change(pwd, GatewayServer.GW_PASSWORD, "abc123", "abc124");
		answer(R.string.hint_new_pwd_error, R.string.operation_sure);
		// Neither refused attempt sent the change command, "cmd":"05", to the gateway.
		assertTrue(!GatewayServer.received().toString().contains("\"cmd\":\"05\""));

		change(pwd, GatewayServer.GW_PASSWORD, "abc123", "abc123");
		// The app keeps the gateway password as its MD5, so the wait ends once app.gwPwd holds the
		// hash of the new one.
		waitFor("the change", () -> MD5Util.encrypt("abc123").equals(app.gwPwd));
		assertTrue(GatewayServer.received().toString().contains("\"data\":\"" + MD5Util.encrypt("abc123") + "\""));
		assertEquals(string(R.string.hint_changed_gw_pwd), ShadowToast.getTextOfLatestToast());
		// The first entry of the stored login history holds the new hash as well.
		GatewayInfo kept = app.dbHelper.selectLoginHisGwInfo(-1).get(0);
		assertEquals(MD5Util.encrypt("abc123"), kept.getGwPwd());

		((Gallery) pwd.findViewById(R.id.gallery1)).setSelection(1);
		// Page 1 of the gallery switches the same form to the lock PIN; the half second lets the
		// page change settle.
		idleFor(500);
		change(pwd, "1111", "4321", "4321");
		assertEquals(string(R.string.hint_set_pwd_ok), ShadowToast.getTextOfLatestToast());

		// The new PIN is then checked where it is used, on the Devices screen's gallery page 2.
		tap(home, R.id.gridView_main, string(R.string.main_home_devices));
		DevicesActivity devices = next(home, DevicesActivity.class);
		((Gallery) devices.findViewById(R.id.gallery1)).setSelection(2);
		idleFor(500);
		pin(devices, "1111");
		assertEquals(string(R.string.hint_pwd_error), ShadowToast.getTextOfLatestToast());
		pin(devices, "4321");
		idleFor(1000);
		// The right PIN makes relativeLayout_ajust visible a second later.
		assertEquals(View.VISIBLE, devices.findViewById(R.id.relativeLayout_ajust).getVisibility());
	}

	/** Taps the back door lock and types the PIN on the keypad that opens. */
	static void pin(DevicesActivity devices, String pin) {
		tap(devices, R.id.listView_device, "Back door lock");
		// The tap opens the keypad as a popup, taken here as the application's latest popup.
		PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		for (char key : pin.toCharArray()) {
			click(keypad.getContentView().findViewById(R.id.keyboardView), String.valueOf(key));
		}
		// The keypad closes after the last digit whether the PIN is right or wrong, as both calls
		// in the test require.
		assertTrue(!keypad.isShowing());
	}
}
