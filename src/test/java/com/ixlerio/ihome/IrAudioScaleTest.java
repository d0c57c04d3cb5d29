package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ixlerio.ihome.activity.AreaActivity;
import com.ixlerio.ihome.activity.DeviceSettingActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlGeneralActivity;

import stubs.gateway.GatewayServer;

public class IrAudioScaleTest extends AppTestBase {

	/** Taps the item at this position of an adapter view, as a finger would. */
	private static void tapItem(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
		idle();
	}

	/** Swipes the screen's gallery to this page and taps the device of that name in its list. */
	private static void tapDevice(Activity screen, int page, String name) throws Exception {
		Gallery gallery = screen.findViewById(R.id.gallery1);
		gallery.setSelection(page);
		ListView list = screen.findViewById(R.id.listView_device);
		waitFor(name + " in the list", () -> position(list, name) >= 0);
		tapItem(list, position(list, name));
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list)).contains(name + "\n")) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks this label in the pop-up window shown last (action sheets, pop-up menus). */
	private void clickInPopup(int label) {
		click(shadowOf(app).getLatestPopupWindow().getContentView(), string(label));
	}

	/** Presses the back key on the screen. */
	private static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Taps the key of this name on the remote, then, in the dialog that opens, types a name and presses a button. */
	private static void editKey(Activity remote, String key, String newName, int button) {
		click(remote.getWindow().getDecorView(), key);
		Dialog dialog = dialogWith(string(R.string.operation_study));
		((EditText) dialog.findViewById(R.id.editText_phonenum)).setText(newName);
		click(dialog.getWindow().getDecorView(), string(button));
	}

	private static boolean shows(String text) {
		try {
			return dialogWith(text) != null;
		} catch (AssertionError e) {
			return false;
		}
	}

	private static List<String> sent(String part) {
		List<String> found = new ArrayList<>();
		for (String line : GatewayServer.received()) {
			if (line.contains(part)) {
				found.add(line);
			}
		}
		return found;
	}

	@Test
	public void genericRemoteLearnsKeysSavesThemAndSendsTheLearnedOnes() throws Exception {
		MainHomeActivity home = loginToHome();
		GridView tiles = home.findViewById(R.id.gridView_main);
		tiles.getOnItemLongClickListener().onItemLongClick(tiles, tiles.getAdapter().getView(2, null, tiles), 2, 2);
		idle();
		DeviceSettingActivity settings = next(home, DeviceSettingActivity.class);
		tapDevice(settings, 1, "IR blaster");
		clickInPopup(R.string.operation_set_key);
		SetIrCtrlGeneralActivity remote = next(settings, SetIrCtrlGeneralActivity.class);
		View screen = remote.getWindow().getDecorView();
		for (int i = 0; i < 3; i++) {
			click(screen, string(R.string.operation_add_key));
		}
		editKey(remote, "Key", "Power", R.string.operation_modify);
		editKey(remote, "Key", "Mute", R.string.operation_study);
		waitFor("the learned report", () -> GatewayServer.epData("D15", "14").equals("1512"));
		waitFor("the key marked learned", () -> "1".equals(remote.irList.get(1).get("T_DEVICE_IR_STATUS")));
		editKey(remote, "Key", "Key", R.string.operation_delete);
		assertEquals("IR blaster\nPower\nMute\n" + string(R.string.operation_add_key) + "\n", text(screen));
		back(remote);
		click(dialogWith(string(R.string.hint_set_not_save)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the saved message", () -> shows(string(R.string.hint_send_ok)));
		List<String> saves = sent("\"cmd\":\"20\"");
		assertEquals(2, saves.size());
		assertTrue(saves.get(0).contains("\"mode\":\"3\""));
		assertTrue(saves.get(1).contains("\"mode\":\"4\""));
		assertTrue(saves.get(1).contains("\"name\":\"Mute\",\"status\":\"1\""));

		tiles.performItemClick(null, 1, 1);
		AreaActivity area = next(home, AreaActivity.class);
		tapDevice(area, 0, "IR blaster");
		SetIrCtrlGeneralActivity control = next(area, SetIrCtrlGeneralActivity.class);
		assertEquals("IR blaster\nMute\n", text(control.getWindow().getDecorView()));
		click(control.getWindow().getDecorView(), "Mute");
		waitFor("the key sent", () -> GatewayServer.epData("D15", "14").equals("2512"));
	}
}
