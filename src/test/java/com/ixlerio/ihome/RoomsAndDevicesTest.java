/*
 * Exercises the room, device, door lock and signal screens against GatewayServer. Each test logs
 * in, walks from a home tile into a screen and acts through the views. It then waits until both
 * the screen and GatewayServer's recorded messages or device state agree. loginToHome must set
 * home before tile or longTile run, and panel must hold the open device panel before drag(int) or
 * shown(int) read it. Gallery picks and back presses are followed by fixed idle periods so lists
 * and panels settle. Rows are compared as sorted strings, so adapter order does not matter.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixlerio.ihome.activity.AreaActivity;
import com.ixlerio.ihome.activity.AreaSettingActivity;
import com.ixlerio.ihome.activity.DeviceSettingActivity;
import com.ixlerio.ihome.activity.DevicesActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.MoreActivity;
import com.ixlerio.ihome.activity.childActivity.ConfigCameraActivity;
import com.ixlerio.ihome.activity.childActivity.ConfigureActivity;
import com.ixlerio.ihome.activity.childActivity.SetBindSceneActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlGeneralActivity;

import stubs.gateway.GatewayServer;

public class RoomsAndDevicesTest extends AppTestBase {

	/**
	 * Set by each test's login; tile and longTile take its main grid.
	 */
	private MainHomeActivity home;
	/** The device panel on screen. */
	private View panel;

	@Test
	public void browseDevicesByRoomAndByCategory() throws Exception {
		home = loginToHome();
		// tile(1) opens the rooms screen; pick(area, 2) moves its gallery to the third item, whose
		// rows are the kitchen's.
		AreaActivity area = next(tile(1), AreaActivity.class);
		pick(area, 2);
		assertEquals("[Air sensor|Kitchen|CO2:|VOC:, Gas valve|Kitchen|Standby On, Kitchen switch|Kitchen|On Off Off]", rows(area).toString());
		ListView list = area.findViewById(R.id.listView_device);
		// The row is built from the adapter, so it need not be laid out on screen.
		View air = list.getAdapter().getView(firstRow(list, "Air sensor"), null, list);
		// CO2 600 PPM is level 3 in the upper row, VOC 120 PPM level 1 in the lower one
		assertEquals(R.id.radio_co2_3, ((RadioGroup) air.findViewById(R.id.include_co2).findViewById(R.id.radioGroup_co2)).getCheckedRadioButtonId());
		assertEquals(R.id.radio_co2_1, ((RadioGroup) air.findViewById(R.id.include_voc).findViewById(R.id.radioGroup_co2)).getCheckedRadioButtonId());

		// The valve is taken offline on GatewayServer, and the row must change without any tap.
		GatewayServer.setDeviceOnline("0001001400000010", false);
		waitFor("the gas valve offline", () -> rows(area).toString().contains("Gas valve|Kitchen|Offline"));

		// The category screen's third gallery item holds the locks and security devices.
		DevicesActivity devices = next(tile(2), DevicesActivity.class);
		pick(devices, 2);
		assertEquals("[Back door lock|Hall|Locked Deadbolt off Alarm cleared, Door sensor|Hall|Standby Armed, Front door lock|Hall|Deadbolt on, Siren|Hall|Standby]", rows(devices).toString());
	}

	@Test
	public void controlEachPanelKind() throws Exception {
		// These devices are joined before login so the device lists load them with the rest.
		GatewayServer.joinDevice("0001001400000022", "50", "Socket", "0100", "1", "0");
		GatewayServer.joinDevice("0001001400000023", "28", "Water valve", "0500", "3", "10");
		GatewayServer.joinDevice("0001001400000024", "66", "Blind", "0100", "2", "3");
		home = loginToHome();
		DevicesActivity devices = next(tile(2), DevicesActivity.class);

		// Each step opens one panel and acts on it; reported then waits until GatewayServer holds
		// the new endpoint data and the panel shows it.
		panel = open(devices, 0, "0001001400000004");
		assertEquals("Light 1\nLight 2\nLight 3\nLight 4\n", text(panel));
		panel.findViewById(R.id.imageView_control_3).performClick();
		reported("0001001400000004", "16", "1", () -> shown(R.id.imageView_control_3) == R.drawable.device_default_light_open);
		panel = reopen(devices, 1, "0001001400000022");
		panel.findViewById(R.id.imageView_list).performClick();
		reported("0001001400000022", "14", "1", () -> shown(R.id.imageView_list) == R.drawable.device_jake_on);

		panel = reopen(devices, 0, "0001001400000005");
		drag(40);
		reported("0001001400000005", "14", "40", () -> text(panel).equals("40%\n"));
		panel = reopen(devices, 5, "0001001400000023");
		panel.findViewById(R.id.imageView_list).performClick();
		// Only the endpoint is checked here; the seek bar step that follows checks the panel text.
		reported("0001001400000023", "14", "11", () -> true);
		drag(90);
		reported("0001001400000023", "14", "20090", () -> text(panel).equals("90s\n"));

		panel = reopen(devices, 1, "0001001400000008");
		assertEquals("22.5'C\n26'C\nHeat\nCool\nSleep\nAway\n", text(panel));
		panel.findViewById(R.id.radioButton_cold).performClick();
		// Choosing cool sends the whole settings string, and the panel shows 24'C; dragging to 6
		// afterwards shows 22'C.
		reported("0001001400000008", "14", "0601010000E11A18", () -> text(panel).contains("\n24'C\n"));
		assertTrue(((RadioButton) panel.findViewById(R.id.radioButton_cold)).isChecked());
		drag(6);
		reported("0001001400000008", "14", "0601010000E11A16", () -> text(panel).contains("\n22'C\n"));

		panel = reopen(devices, 1, "0001001400000006");
		click(panel, "Open");
		reported("0001001400000006", "14", "2", () -> shown(R.id.imageView_list) == R.drawable.device_control_shade_on);
		panel = reopen(devices, 1, "0001001400000024");
		// A 200-pixel upward fling opens the blind.
		fling(panel.findViewById(R.id.customBlind), -200);
		reported("0001001400000024", "14", "2", () -> shown(R.id.customBlind) == R.drawable.device_control_blind_on);
		panel = reopen(devices, 1, "0001001400000007");
		// Dragging up 42% of the curtain view's height sets the curtain to 42%.
		dragUp(panel.findViewById(R.id.curtain_view), 0.42f);
		reported("0001001400000007", "14", "012A", () -> text(panel).equals("42%\nStop\n"));
		click(panel, "Stop");
		// The stop command is matched in the raw message text, because no endpoint value is
		// asserted for it.
		waitFor("the stop", () -> GatewayServer.received().toString().contains("\"devID\":\"0001001400000007\",\"ep\":\"14\",\"epType\":\"80\",\"epData\":\"1255\""));

		panel = reopen(devices, 2, "0001001400000009");
		click(panel, "Alarm");
		reported("0001001400000009", "14", "1", () -> shown(R.id.imageView_cover) == R.drawable.device_alarm_warning_1);
		panel = reopen(devices, 0, "0001001400000010");
		panel.findViewById(R.id.imageView_list).performClick();
		reported("0001001400000010", "14", "00", () -> shadowOf(panel.findViewById(R.id.imageView_list).getBackground()).getCreatedFromResId() == R.drawable.device_alarm_gas_valve_close_1);

		panel = reopen(devices, 3, "0001001400000013");
		assertEquals("CO2:600PPM\nTemperature:24'C 55%RH\nVOC:120PPM\n", text(panel));
		GatewayServer.pushDeviceData("0001001400000013", "14", "1200");
		waitFor("the new CO2 level", () -> text(panel).equals("CO2:1200PPM\nTemperature:24'C 55%RH\nVOC:120PPM\n"));

		// Once the app sees the light offline, tapping it only shows the offline dialog; the
		// unchanged message count shows that no command went out.
		GatewayServer.setDeviceOnline("0001001400000001", false);
		waitFor("the light offline", () -> "0".equals(app.devInfoMapByDevId.get("0001001400000001").get("T_DEVICE_ONLINE")));
		int sent = GatewayServer.received().size();
		reopen(devices, 0, "0001001400000001").findViewById(R.id.imageView_list).performClick();
		dialogWith("Device \toffline");
		assertEquals(sent, GatewayServer.received().size());
	}

	@Test
	public void unnamedRelayArmedSensorAndGasDetectorShowTheirOwnKind() throws Exception {
		// An empty name makes the row fall back to the kind's own name, Dimmer relay.
		GatewayServer.joinDevice("0001001400000022", "52", "", "0100", "1", "0");
		GatewayServer.joinDevice("0001001400000023", "08", "Gas detector", "0200", "4", "0");
		home = loginToHome();
		DevicesActivity devices = next(tile(2), DevicesActivity.class);
		pick(devices, 1);
		assertTrue(rows(devices).toString(), rows(devices).stream().anyMatch(row -> row.startsWith("Dimmer relay|Living room|")));

		// the door sensor is armed and not alarming: its row reads green, as an armed device's does
		pick(devices, 2);
		ListView list = devices.findViewById(R.id.listView_device);
		View door = list.getAdapter().getView(firstRow(list, "Door sensor\n"), null, list);
		assertEquals(app.getColor(R.color.green), ((TextView) door.findViewById(R.id.textView_data)).getCurrentTextColor());

		// The gas detector's panel shows the normal gas icon.
		panel = open(devices, 2, "0001001400000023");
		assertEquals(R.drawable.device_normal_gas, shadowOf(panel.findViewById(R.id.imageView_list).getBackground()).getCreatedFromResId());
	}

	@Test
	public void doorLocksOpenBehindTheirPin() throws Exception {
		home = loginToHome();
		DevicesActivity devices = next(tile(2), DevicesActivity.class);
		// The panel view is taken before any tap, because a lock's panel appears only after its
		// PIN.
		panel = devices.findViewById(R.id.relativeLayout_ajust);
		pick(devices, 2);

		int toasts = ShadowToast.shownToastCount();
		// The first lock checks four digits without OK: 1234 adds exactly one Wrong password toast
		// and leaves the panel hidden, while 1111 opens it.
		tapRow(devices, "0001001400000020");
		keys("1234");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(!panel.isShown());
		tapRow(devices, "0001001400000020");
		keys("1111");
		waitFor("the lock's panel", panel::isShown);
		panel.findViewById(R.id.imageView_list).performClick();
		reported("0001001400000020", "14", "11124", () -> shadowOf(panel.findViewById(R.id.imageView_list).getBackground()).getCreatedFromResId() == R.drawable.device_control_door_open);
		// Back closes the panel; the second of idle lets the list return before the next tap.
		devices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);

		// The second lock needs OK, and the typed digits go to the gateway at the end of epData.
		// The lock refuses 1234 with one more toast and a hidden panel.
		tapRow(devices, "0001001400000014");
		keys("1234");
		click(popup().findViewById(R.id.keyboardView), "OK");
		waitFor("the lock refusing 1234", () -> ShadowToast.shownToastCount() == toasts + 2 && !panel.isShown());
		assertTrue(GatewayServer.received().toString().contains("\"devID\":\"0001001400000014\",\"ep\":\"0\",\"epType\":\"70\",\"epData\":\"941234\""));
		tapRow(devices, "0001001400000014");
		keys("2580");
		click(popup().findViewById(R.id.keyboardView), "OK");
		waitFor("the lock's panel", panel::isShown);
		// Success adds no toast, so the count stays at two above the start.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertTrue(GatewayServer.received().toString().contains("\"epType\":\"70\",\"epData\":\"942580\""));
	}

	@Test
	public void manageRooms() throws Exception {
		home = loginToHome();
		AreaSettingActivity rooms = next(longTile(1), AreaSettingActivity.class);
		View gallery = rooms.findViewById(R.id.gallery1);
		int sent = GatewayServer.received().size();
		// A long press on the first room opens the action sheet.
		longPressGallery(rooms, 0);
		click(popup(), "Add room");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// OK with an empty name sets an error on the field, keeps the dialog open and sends
		// nothing.
		click(dialog, "OK");
		EditText name = dialog.findViewById(R.id.editText_input_scene_name);
		assertEquals("Please enter a name", name.getError().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(sent, GatewayServer.received().size());
		name.setText("Study");
		GridView icons = dialog.findViewById(R.id.gridView_choose_icon);
		// Icon position 5 becomes the room's icon field "5".
		icons.performItemClick(icons.getChildAt(5), 5, 5);
		click(dialog, "OK");
		waitFor("the new room", () -> text(gallery).equals("Living room\nBedroom\nKitchen\nHall\nStudy\n"));
		// The new room is the fifth entry, with roomID 5 and no devices.
		assertEquals("{\"roomID\":\"5\",\"name\":\"Study\",\"icon\":\"5\",\"count\":\"0\"}", GatewayServer.rooms().get(4).toString());

		longPressGallery(rooms, 4);
		click(popup(), "Edit room");
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		name = dialog.findViewById(R.id.editText_input_scene_name);
		assertEquals("Study", name.getText().toString());
		name.setText("Office");
		click(dialog, "OK");
		waitFor("the renamed room", () -> text(gallery).endsWith("\nHall\nOffice\n"));
		assertEquals("Office", GatewayServer.rooms().getJSONObject(4).getString("name"));

		// The picker's rows are built from the adapter because they may be off screen; the item
		// click passes no view.
		click(rooms.getWindow().getDecorView(), "Add device");
		ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listView_for_show_device);
		for (int i = 0; i < picker.getAdapter().getCount(); i++) {
			if (text(picker.getAdapter().getView(i, null, picker)).startsWith("Siren\n")) {
				picker.performItemClick(null, i, 0);
			}
		}
		// Waits for both the move to room 5 and the Sent toast.
		waitFor("the siren in the office", () -> "5".equals(GatewayServer.device("0001001400000009").optString("roomID")) && "Sent".equals(ShadowToast.getTextOfLatestToast()));
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("[Siren|Office|Standby]", rows(rooms).toString());
		ListView list = rooms.findViewById(R.id.listView_device);
		// Removing the siren sets its roomID to -1 and empties the room's list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		click(popup(), "Remove from room");
		click(dialogWith("Delete this item?").getWindow().getDecorView(), "OK");
		waitFor("the siren out of the room", () -> "-1".equals(GatewayServer.device("0001001400000009").optString("roomID")) && rows(rooms).isEmpty());

		longPressGallery(rooms, 4);
		click(popup(), "Delete room");
		// Deleting the room leaves the four rooms there were before the test.
		click(dialogWith("Delete this item?").getWindow().getDecorView(), "OK");
		waitFor("the room gone", () -> text(gallery).equals("Living room\nBedroom\nKitchen\nHall\n"));
		assertEquals(4, GatewayServer.rooms().length());
	}

	@Test
	public void manageDevices() throws Exception {
		home = loginToHome();
		DeviceSettingActivity settings = next(longTile(2), DeviceSettingActivity.class);
		tapRow(settings, "0001001400000001");
		click(popup(), "Edit device");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A one-endpoint device shows its name field and the icon choices.
		assertEquals("Edit device\nName\nCeiling light\nDefault\nExtractor fan\nWater heater\nRadiator\nValve\nEdit\nCancel\n", text(dialog));
		EditText name = dialog.findViewById(R.id.editText_phonenum);
		name.setText("");
		int sent = GatewayServer.received().size();
		// Edit with an empty name sets an error and sends nothing.
		click(dialog, "Edit");
		assertEquals("Please enter some text", name.getError().toString());
		assertEquals(sent, GatewayServer.received().size());
		name.setText("Porch light");
		((GridView) dialog.findViewById(R.id.gridView_choose_icon)).getChildAt(1).performClick();
		click(dialog, "Edit");
		waitFor("the light renamed", () -> GatewayServer.device("0001001400000001").optString("name").equals("Porch light"));
		// The second icon, tapped above, makes the category 0101.
		assertEquals("0101", GatewayServer.device("0001001400000001").optString("category"));

		tapRow(settings, "0001001400000002");
		assertEquals("Delete device\nEdit device\nSearch\nCancel\n", text(popup()));
		click(popup(), "Edit device");
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// A two-endpoint switch shows one name field per endpoint.
		assertEquals("Edit device\nName\nBedroom switch\n1\nLight 1\n2\nLight 2\nEdit\nCancel\n", text(dialog));
		((EditText) dialog.findViewById(R.id.editText_ep_2)).setText("Reading lamp");
		// Renaming the second field changes endpoint 15 on GatewayServer and in the app's
		// database, and leaves endpoint 14 as it was.
		click(dialog, "Edit");
		waitFor("the endpoint renamed", () -> GatewayServer.device("0001001400000002").toString().contains("\"ep\":\"15\",\"epType\":\"62\",\"epName\":\"Reading lamp\""));
		waitFor("the names stored", () -> stored("0001001400000002").equals("[14 Bedroom switch Light 1, 15 Bedroom switch Reading lamp]"));
		// The light renamed earlier is stored as well, with its endpoint name.
		assertEquals("[14 Porch light Light]", stored("0001001400000001"));

		tapRow(settings, "0001001400000004");
		click(popup(), "Search");
		assertEquals("The device is blinking", ShadowToast.getTextOfLatestToast());
		// Search sends command 58 for the device.
		waitFor("the blink", () -> GatewayServer.received().contains("{\"cmd\":\"58\",\"gwID\":\"A0B1C2D3E4F5\",\"devID\":\"0001001400000004\",\"data\":\"10\"}"));

		tapRow(settings, "0001001400000003");
		click(popup(), "Delete device");
		click(dialogWith("Delete this item?").getWindow().getDecorView(), "OK");
		waitFor("the switch deleted", () -> GatewayServer.device("0001001400000003") == null && "Deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!rows(settings).toString().contains("Kitchen switch"));

		// IR and key devices open set-up screens: the key setter, the scene binder with 4 in its
		// integer extra, and the camera setup.
		pick(settings, 1);
		tapRow(settings, "0001001400000015");
		click(popup(), "Set key");
		assertEquals(SetIrCtrlGeneralActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		pick(settings, 5);
		tapRow(settings, "0001001400000016");
		click(popup(), "Set key");
		Intent keys = shadowOf(settings).getNextStartedActivity();
		assertEquals(SetBindSceneActivity.class.getName() + " 4", keys.getComponent().getClassName() + " " + keys.getIntExtra("integer", 0));
		tapRow(settings, "0001001400000019");
		click(popup(), "Set key");
		assertEquals(ConfigCameraActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signalStrengthOfOneDeviceOrAll() throws Exception {
		home = loginToHome();
		// The sixth tile opens More, and its second item opens the signal screen.
		MoreActivity more = next(tile(5), MoreActivity.class);
		GridView grid = more.findViewById(R.id.gridView_main);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ConfigureActivity configure = next(more, ConfigureActivity.class);
		ListView list = configure.findViewById(R.id.listView_device);
		assertEquals(21, rows(configure).size());
		// Every device starts with no reading, shown as N/A.
		assertTrue(rows(configure).contains("Siren|Hall|N/A"));

		int siren = firstRow(list, "Siren\n");
		// Tapping a row sends a cmd 56 query for that device and shows the value returned.
		list.performItemClick(list.getChildAt(siren), siren, 0);
		waitFor("the siren's signal", () -> rows(configure).contains("Siren|Hall|60"));
		assertTrue(GatewayServer.received().contains("{\"cmd\":\"56\",\"gwID\":\"A0B1C2D3E4F5\",\"devID\":\"0001001400000009\"}"));
		assertTrue(rows(configure).contains("Gas valve|Kitchen|N/A"));

		int valve = firstRow(list, "Gas valve\n");
		// A long press makes the valve blink with cmd 58 instead of querying it.
		longPress(list, valve);
		waitFor("the gas valve blinking", () -> GatewayServer.received().contains("{\"cmd\":\"58\",\"gwID\":\"A0B1C2D3E4F5\",\"devID\":\"0001001400000010\",\"data\":\"10\"}"));
		// the long press queries no signal on release: the siren's next query comes after any
		list.performItemClick(list.getChildAt(siren), siren, 0);
		// Once a second query has arrived, the siren tap was handled after the long press; by then
		// no query for the valve has been sent.
		waitFor("a second signal query", () -> received("56") >= 2);
		assertFalse(GatewayServer.received().contains("{\"cmd\":\"56\",\"gwID\":\"A0B1C2D3E4F5\",\"devID\":\"0001001400000010\"}"));

		// Get all RSSI fills in every row, the valve's and the siren's included.
		click(configure.getWindow().getDecorView(), "Get all RSSI");
		waitFor("every device's signal", () -> rows(configure).stream().noneMatch(row -> row.endsWith("|N/A")));
		assertTrue(rows(configure).contains("Gas valve|Kitchen|34"));
		assertTrue(rows(configure).contains("Siren|Hall|60"));
	}

	/** Each endpoint of the device in the app's database: endpoint, device name, endpoint name. */
	private String stored(String devID) {
		// Reads every device row stored for the gateway and keeps this device's. Sorting makes the
		// result independent of database order; the renamed light gives "[14 Porch light Light]".
		List<String> rows = new ArrayList<>();
		for (Map row : app.dbHelper.selectDevInfo(app.gwID)) {
			if (devID.equals(row.get("T_DEVICE_ID"))) {
				rows.add(row.get("T_DEVICE_EP") + " " + row.get("T_DEVICE_NAME") + " " + row.get("T_DEVICE_EP_NAME"));
			}
		}
		Collections.sort(rows);
		return rows.toString();
	}

	/** The position of the first row of the list whose text starts so. */
	private static int firstRow(ListView list, String start) {
		// Builds each row from the adapter, so it also finds rows that are not laid out. A start
		// ending in a newline must match the whole first line. Throws when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list)).startsWith(start)) {
				return i;
			}
		}
		throw new AssertionError("no row " + start);
	}

	/** Long-presses a tile of the home screen. */
	private MainHomeActivity longTile(int position) {
		// Calls the grid's long-click listener directly with the tile's view, passing the position
		// as the id too. Returns home so next can find the screen that was started.
		GridView grid = home.findViewById(R.id.gridView_main);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		return home;
	}

	/** Long-presses an item of the screen's gallery. */
	private static void longPressGallery(Activity screen, int position) {
		// Selecting and then idling lets the gallery build its selected view, which the long-click
		// listener then receives.
		Gallery gallery = screen.findViewById(R.id.gallery1);
		gallery.setSelection(position);
		idle();
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(), position, position);
		idle();
	}

	/** The pop-up on screen: an action sheet or a door lock's keypad. */
	private View popup() {
		// Asserts that the latest popup is showing, then returns its content view.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue("a pop-up", popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** Types these digits on the keypad. */
	private void keys(String digits) {
		// The keypad is looked up again for each digit, so each click goes to the popup showing at
		// that moment.
		for (char digit : digits.toCharArray()) {
			click(popup().findViewById(R.id.keyboardView), String.valueOf(digit));
		}
	}

	/** Taps the device's row of the screen's list. */
	private static void tapRow(Activity screen, String devID) {
		// Matches by adapter item, which on these lists equals the device id. setSelection and
		// idle scroll the row into view. The child index is offset by the first visible position
		// because getChildAt counts only laid-out rows: row 7 with row 5 first on screen is child
		// 2. Throws when the id is not listed.
		ListView list = screen.findViewById(R.id.listView_device);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (devID.equals(list.getAdapter().getItem(i))) {
				list.setSelection(i);
				idle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError(devID + " not listed");
	}

	/** Waits until the stand-in's endpoint holds the data and the panel shows its report. */
	private static void reported(String devID, String ep, String data, BooleanSupplier shows) throws Exception {
		// Both conditions are checked in the same poll, so the endpoint value and the panel must
		// agree at once.
		waitFor(devID + " showing " + data, () -> data.equals(GatewayServer.epData(devID, ep)) && shows.getAsBoolean());
	}

	/** Goes back from the panel shown to the list, then opens another device's panel. */
	private static View reopen(Activity screen, int item, String devID) throws Exception {
		// The second of idle after back lets the screen return to its list before open moves the
		// gallery.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);
		return open(screen, item, devID);
	}

	/** Opens the device's panel from the list of this gallery item; returns the panel. */
	private static View open(Activity screen, int item, String devID) throws Exception {
		// Picks the gallery item, taps the device's row, then waits until the shared panel view is
		// shown.
		pick(screen, item);
		tapRow(screen, devID);
		View panel = screen.findViewById(R.id.relativeLayout_ajust);
		waitFor("the panel", panel::isShown);
		return panel;
	}

	/** A quick swipe of this many pixels down (negative: up) across the view. */
	private static void fling(View view, float dy) {
		// Starts 300 pixels down the view and lasts 20 ms.
		swipe(view, 300, dy, 20);
	}

	/** Drags from the bottom of the view up by this share of its height, then lets go. */
	private static void dragUp(View view, float share) {
		// Starts on the bottom pixel row: a 500-pixel view with share 0.42 goes from y 499 to 289
		// over 100 ms.
		swipe(view, view.getHeight() - 1, -share * view.getHeight(), 100);
	}

	/**
	 * Sends a down, a move halfway at half the time, and a move and an up at the end, all at x 10
	 * and with one down time, so the view sees one gesture. idle then runs what the view posts.
	 */
	private static void swipe(View view, float y, float dy, long ms) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, y + dy, 0));
		idle();
	}

	/** The user moves the panel's seek bar to this value and lets go. */
	private void drag(int progress) {
		// setProgress alone reports fromUser as false, so the listener's start and stop calls wrap
		// it as a finished user drag. Uses the first seek bar under panel.
		SeekBar bar = find(panel, SeekBar.class);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
		idle();
	}

	/** The first view of this type under the view. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, checking a view before its children, so the first match in layout order
		// wins; returns null when there is none.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The drawable resource the panel's image shows. */
	private int shown(int id) {
		// Compares by the resource id the Robolectric shadow recorded when the drawable was
		// loaded.
		return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a tile of the home screen; returns the home screen, which started the tile's screen. */
	private MainHomeActivity tile(int position) {
		// The position is also passed as the id; home is returned so next can find the screen the
		// tap started.
		GridView grid = home.findViewById(R.id.gridView_main);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return home;
	}

	/** Moves the screen's gallery to this item. */
	private static void pick(Activity screen, int position) {
		((Gallery) screen.findViewById(R.id.gallery1)).setSelection(position);
		// The half second of idle lets the device list follow the new gallery item before rows or
		// tapRow read it.
		idleFor(500);
	}

	/** Each row of the screen's device list, its lines joined with |. */
	private static List<String> rows(Activity screen) {
		// Every adapter item is built, whether on screen or not. Whitespace before each newline is
		// dropped and the newline becomes |, then runs of whitespace shrink to one space: "Gas
		// valve\nKitchen\nStandby  On" becomes "Gas valve|Kitchen|Standby On". Sorting makes the
		// order irrelevant.
		ListView list = screen.findViewById(R.id.listView_device);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			String row = text(adapter.getView(i, null, list));
			rows.add(row.trim().replaceAll("\\s*\n", "|").replaceAll("\\s+", " "));
		}
		Collections.sort(rows);
		return rows;
	}
}
