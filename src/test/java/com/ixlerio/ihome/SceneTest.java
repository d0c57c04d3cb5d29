/*
 * Drives the scene screens end to end under Robolectric against GatewayServer: running a scene
 * from home, adding, renaming and deleting scenes, giving a device auto and timer tasks and
 * reading them back after a fresh login, removing devices from a scene, and binding scenes to
 * panel and lock keys. Each test starts from home(), then moves between activities through
 * next(...) and the private helpers, which click views by position or label and call idle so the
 * main looper runs the posted work. Assertions check both what the screens show, through
 * text(...), and what GatewayServer recorded, through scenes(), tasks(), bindScenes() and
 * received().
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.GridView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.activity.DeviceSettingActivity;
import com.ixlerio.ihome.activity.DevicesActivity;
import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.SceneActivity;
import com.ixlerio.ihome.activity.SceneSettingActivity;
import com.ixlerio.ihome.activity.SystemActivity;
import com.ixlerio.ihome.activity.childActivity.SetBindSceneActivity;
import com.ixlerio.ihome.activity.preferenceActivity.SystemSettingActivity;
import com.ixlerio.ihome.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.gateway.GatewayServer;

public class SceneTest extends AppTestBase {

	/**
	 * The pending request keys live as long as the process (a scene's first open asks for its
	 * tasks, a scene panel's first report for its keys): a test starts without the last one's.
	 */
	@Before
	public void noPendingRequests() {
		StaticContent.getInstance().clear();
	}

	/**
	 * Home, once the login's replies are in: the scene panel's bound scenes come last. A reply to
	 * the scene or room list would otherwise also close a progress dialog opened meanwhile.
	 */
	private MainHomeActivity home() throws Exception {
		MainHomeActivity home = loginToHome();
		// The map key joins the gateway id with the scene panel's device id; bindScenesToKeys
		// reads the same device's bindings from GatewayServer.
		waitFor("the replies to the login", () -> app.sceneInfoMap.size() == 3 && app.bindSceneInfoMap.containsKey(GatewayServer.GW_ID + "0001001400000016"));
		return home;
	}

	@Test
	public void runScene() throws Exception {
		MainHomeActivity home = home();
		// Tile 0 of the home grid opens the scene list, whose cells come in the gateway's scene
		// order.
		clickItem((GridView) home.findViewById(R.id.gridView_main), 0);
		SceneActivity scenes = next(home, SceneActivity.class);
		GridView grid = (GridView) scenes.findViewById(R.id.gridView_main);
		assertEquals("Home\nAway\nNight\n", text(grid));

		// Position 1 is Away; the progress dialog must already be up before any reply arrives.
		clickItem(grid, 1);
		assertTrue(progressShowing());
		// The gateway's second scene must read status "2"; the final assertion checks that the
		// first scene still reads "1".
		waitFor("the scene to run", () -> "2".equals(GatewayServer.scenes().optJSONObject(1).optString("status")));
		// The app's own copy of the status must follow, and the execution notice naming Away must
		// be on screen.
		waitFor("the reply", () -> "2".equals(app.sceneInfoMap.get(GatewayServer.GW_ID + "2").get("T_SCENE_STATUS"))
				&& text(scenes.getWindow().getDecorView()).contains(app.getString(R.string.notification_timing_scene_exe_content, "Away")));
		// Five seconds of queued work run before the check that the progress dialog has gone.
		idleFor(5000);
		assertTrue(!progressShowing());
		// highlighted gives the visible cell with the pressed background, here Away at 1.
		assertEquals(1, highlighted(grid));
		assertEquals("1", GatewayServer.scenes().optJSONObject(0).optString("status"));
	}

	@Test
	public void manageScenes() throws Exception {
		// Scene settings lists the scenes in a Gallery; a long click on a cell opens an action
		// sheet.
		SceneSettingActivity settings = sceneSettings(home());
		Gallery gallery = (Gallery) settings.findViewById(R.id.gallery1);
		assertEquals("Home\nAway\nNight\n", text(gallery));

		longClickItem(gallery, 0);
		clickInPopup(string(R.string.operation_add_scene));
		// The add dialog is found by its title, which the test expects to be the modify label.
		Dialog add = dialogWith(string(R.string.operation_modify_scene));
		EditText name = (EditText) add.findViewById(R.id.editText_input_scene_name);
		// Confirming with an empty name must not add anything; the name field carries the
		// hint_input_name error instead.
		click(add.getWindow().getDecorView(), string(R.string.operation_sure));
		assertEquals(string(R.string.hint_input_name), String.valueOf(name.getError()));
		name.setText("Party");
		// Icon cell 5 becomes the stored icon "5" checked below.
		clickItem((GridView) add.findViewById(R.id.gridView_choose_icon), 5);
		click(add.getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the new scene", () -> text(gallery).contains("Party"));
		// The new scene is appended as index 3 and selected; the gateway gave it sceneID 4 and
		// status 1.
		assertEquals(3, gallery.getSelectedItemPosition());
		assertEquals("{\"sceneID\":\"4\",\"name\":\"Party\",\"icon\":\"5\",\"status\":\"1\"}",
				GatewayServer.scenes().optJSONObject(3).toString());

		longClickItem(gallery, 3);
		clickInPopup(string(R.string.operation_modify_scene));
		// The edit dialog is found by the current name it shows.
		Dialog edit = dialogWith("Party");
		((EditText) edit.findViewById(R.id.editText_input_scene_name)).setText("Dinner");
		click(edit.getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the rename", () -> text(gallery).contains("Dinner"));
		assertEquals("{\"sceneID\":\"4\",\"name\":\"Dinner\",\"icon\":\"5\",\"status\":\"1\"}",
				GatewayServer.scenes().optJSONObject(3).toString());

		longClickItem(gallery, 3);
		clickInPopup(string(R.string.operation_del_scene));
		// Deletion waits for a confirmation dialog before anything is sent.
		click(dialogWith(string(R.string.operation_suredel)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the deletion", () -> !text(gallery).contains("Dinner"));
		// Deletion leaves the gateway and the gallery with the original three scenes.
		assertEquals(3, GatewayServer.scenes().length());
		assertEquals("Home\nAway\nNight\n", text(gallery));
	}

	@Test
	public void sceneDeviceTasks() throws Exception {
		MainHomeActivity home = home();
		SceneSettingActivity settings = sceneSettings(home);
		View screen = settings.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.listView_device);
		// The scene's first open must have asked for its tasks exactly once before a device is
		// added.
		waitFor("the scene's tasks", () -> count(GET_TASKS) == 1);
		click(screen, string(R.string.operation_add_device));
		Dialog add = dialogWith(string(R.string.operation_add_device));
		ListView devices = (ListView) add.findViewById(R.id.listView_for_show_device);
		// row finds the adapter position by label, so the test does not rely on the device order.
		clickItem(devices, row(devices, "Ceiling light"));
		click(add.getWindow().getDecorView(), string(R.string.operation_sure));
		// The device shows as a group row with its room beneath.
		assertEquals("Ceiling light\nLiving room\n", text(list));

		// Auto: on below 100 lux, off above 300 lux of the light sensor, 5 s delay, forwarded
		clickItem(list, 0);
		// popup_edit opens the sensor chooser pop-up.
		settings.findViewById(R.id.popup_edit).performClick();
		pickInPopup("Light sensor");
		((EditText) settings.findViewById(R.id.et_up_link_data)).setText("100");
		((EditText) settings.findViewById(R.id.et_down_link_data)).setText("300");
		((EditText) settings.findViewById(R.id.et_delay)).setText("5");
		// Auto open, auto close and forward are ticked; all three must read back checked after the
		// reload.
		for (int box : new int[] { R.id.checkBox_auto_open, R.id.checkBox_auto_close, R.id.checkBox_forward }) {
			settings.findViewById(box).performClick();
		}
		click(screen, string(R.string.operation_save));
		// Saving returns to the list; waiting on isShown keeps the next step from starting while
		// the task form is still up.
		waitFor("the list after the auto tasks are sent", () -> list.isShown());

		// System > Settings > Clear local data, log out and in again: the scene's first open reads
		// the auto tasks back from the gateway, and the device has no timer row
		SystemActivity system = next(tapTile(home, 4), SystemActivity.class);
		SystemTest.tap(system, R.id.gridView_main, string(R.string.sys_setting));
		SystemSettingActivity settingsScreen = next(system, SystemSettingActivity.class);
		// Clearing local data drops the app's copy of the tasks, so the next scene open has to
		// fetch them from the gateway.
		SettingsTest.askToClearLocalData(settingsScreen, GatewayServer.GW_PASSWORD);
		SystemTest.answer(R.string.hint_sure_del_all, R.string.operation_sure);
		idle();
		MainHomeActivity again = loginAgain(home);
		SceneSettingActivity autoOnly = sceneSettings(again);
		ExpandableListView autoList = (ExpandableListView) autoOnly.findViewById(R.id.listView_device);
		// A second task request shows that the tasks were fetched again rather than read from
		// local storage.
		waitFor("the tasks read back", () -> count(GET_TASKS) == 2 && text(autoList).contains("Ceiling light"));
		clickItem(autoList, 0);
		assertEquals("Light sensor", ((EditText) autoOnly.findViewById(R.id.popup_edit)).getHint().toString());
		// The two link rows read back as illumination < 100 LUX and > 300 LUX, matching sensorCond
		// -1 and 1 in the stored tasks.
		assertEquals("Illumination\n<\n100\nLUX\nIllumination\n>\n300\nLUX\n", text(autoOnly.findViewById(R.id.LinearLayout_link)));
		assertEquals("5", text(autoOnly.findViewById(R.id.et_delay)).trim());
		for (int box : new int[] { R.id.checkBox_auto_open, R.id.checkBox_auto_close, R.id.checkBox_forward }) {
			assertTrue(((CompoundButton) autoOnly.findViewById(box)).isChecked());
		}
		// With only auto tasks stored, the open timer still shows 00:00.
		assertEquals("00:00", ((TimePickerView) autoOnly.findViewById(R.id.task_time_pick_open)).getSetTime());

		// Timer: on at 07:05 Monday to Friday, off at 22:30 every day
		autoOnly.findViewById(R.id.radio_right).performClick();
		setTime(autoOnly.findViewById(R.id.task_time_pick_open), 7, 5);
		setTime(autoOnly.findViewById(R.id.task_time_pick_close), 22, 30);
		ViewGroup days = (ViewGroup) autoOnly.findViewById(R.id.task_week_pick_open);
		// Children 5 and 6 of the open weekday row are toggled off, leaving Monday to Friday; the
		// untouched close row reads back as all seven days.
		days.getChildAt(5).performClick();
		days.getChildAt(6).performClick();
		// Both timer boxes are ticked so that the open and close timers are both sent.
		autoOnly.findViewById(R.id.checkBox_time_open).performClick();
		autoOnly.findViewById(R.id.checkBox_time_close).performClick();
		click(autoOnly.getWindow().getDecorView(), string(R.string.operation_save));
		waitFor("the list after the timer tasks are sent", () -> autoList.isShown());

		// Scene 1 now holds four tasks: two with taskMode 1 (sensor) and two with taskMode 2
		// (timer), each pair in the order open then close.
		JSONArray tasks = GatewayServer.tasks("1");
		assertEquals(4, tasks.length());
		// Auto open: sensor 0001001400000011, condition -1 (below), value 100, delay 5, forwarded.
		assertEquals("1 2 1 1 0001001400000011 -1 100 5 1", task(tasks, 0, "taskMode contentID epData available sensorID sensorCond sensorData delay forward"));
		assertEquals("1 3 0 1 0001001400000011 1 300 0 1", task(tasks, 1, "taskMode contentID epData available sensorID sensorCond sensorData delay forward"));
		// Weekdays are numbered from 1, so Monday to Friday is 1,2,3,4,5 and every day is 1 to 7.
		assertEquals("2 2 1 1 1,2,3,4,5", task(tasks, 2, "taskMode contentID epData available weekday"));
		assertEquals("2 3 0 1 1,2,3,4,5,6,7", task(tasks, 3, "taskMode contentID epData available weekday"));
		// time is stored as epoch milliseconds, and only the local hour and minute are compared.
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
		assertEquals("07:05", clock.format(new Date(tasks.optJSONObject(2).optLong("time"))));
		assertEquals("22:30", clock.format(new Date(tasks.optJSONObject(3).optLong("time"))));

		// and again: now the timer tasks are read back too
		SceneSettingActivity reopened = sceneSettings(loginAgain(again));
		ExpandableListView relist = (ExpandableListView) reopened.findViewById(R.id.listView_device);
		waitFor("the tasks read back", () -> count(GET_TASKS) == 3 && text(relist).contains("Ceiling light"));
		clickItem(relist, 0);
		reopened.findViewById(R.id.radio_right).performClick();
		idle();
		// shown gives the picker's time and a Monday-first tick mask: 1111100 is Monday to Friday.
		assertEquals("07:05 1111100", shown(reopened, R.id.task_time_pick_open, R.id.task_week_pick_open));
		assertEquals("22:30 1111111", shown(reopened, R.id.task_time_pick_close, R.id.task_week_pick_close));
		assertTrue(((CompoundButton) reopened.findViewById(R.id.checkBox_time_open)).isChecked());
		// Back closes the task form; the idle second lets the list come back before the relations
		// button is pressed.
		reopened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);

		View rescreen = reopened.getWindow().getDecorView();
		click(rescreen, string(R.string.label_task_relations));
		// The relations dialog is found by a literal title rather than a string resource.
		Dialog relations = dialogWith("Task RelationShip");
		ExpandableListView relationList = (ExpandableListView) relations.findViewById(R.id.listView_for_show_device);
		clickItem(relationList, 0);
		// Expanding group 0 lists each task as one line, the open tasks before the close tasks.
		assertEquals("Ceiling light\nLiving room\nLight\nOn: Light sensor < 100\nOn: 07:05 Mon Tue Wed Thu Fri\n"
				+ "Off: Light sensor > 300\nOff: 22:30 Mon Tue Wed Thu Fri Sat Sun\n", text(relationList));
		relations.dismiss();
		idle();

		longClickItem(relist, 0);
		clickInPopup(string(R.string.operation_del_device_from_scene));
		click(dialogWith(string(R.string.operation_suredel)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the device to leave the scene", () -> text(relist).isEmpty());
		// Removing the device from the scene also removes all four of its tasks on the gateway.
		assertEquals(0, GatewayServer.tasks("1").length());
	}

	@Test
	public void deviceBelowAnOpenGroupIsTheOneDeleted() throws Exception {
		SceneSettingActivity settings = sceneSettings(home());
		ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.listView_device);
		waitFor("the scene's tasks", () -> count(GET_TASKS) == 1);
		click(settings.getWindow().getDecorView(), string(R.string.operation_add_device));
		Dialog add = dialogWith(string(R.string.operation_add_device));
		ListView devices = (ListView) add.findViewById(R.id.listView_for_show_device);
		clickItem(devices, row(devices, "Bedroom switch"));
		clickItem(devices, row(devices, "Shade"));
		click(add.getWindow().getDecorView(), string(R.string.operation_sure));
		clickItem(list, 0); // the two-way switch opens its two endpoints
		// Two group rows plus the switch's two endpoint rows make four, so the shade is at flat
		// position 3 although it is group 1.
		assertEquals(4, list.getCount());
		longClickItem(list, 3); // the shade, group 1
		clickInPopup(string(R.string.operation_del_device_from_scene));
		click(dialogWith(string(R.string.operation_suredel)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the shade to leave the scene", () -> !text(list).contains("Shade"));
		// Only the shade goes, so the long-pressed flat position was mapped to the right group.
		assertEquals("Bedroom switch\nBedroom\nLight 1\nLight 2\n", text(list));
	}

	@Test
	public void longPressOnTheScenesTileOpensOnlyItsSettings() throws Exception {
		MainHomeActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.gridView_main);
		longPress(grid, 0);
		// A long press must start only scene settings; the null that follows shows no click also
		// started the scene list.
		assertEquals(SceneSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void bindScenesToKeys() throws Exception {
		MainHomeActivity home = home();
		longClickItem((GridView) home.findViewById(R.id.gridView_main), 2);
		// The device settings screen is built by hand from the started intent so that the test
		// holds its controller for the pause and resume below.
		ActivityController<DeviceSettingActivity> settings = Robolectric.buildActivity(DeviceSettingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		DeviceSettingActivity devices = settings.get();
		Gallery kinds = (Gallery) devices.findViewById(R.id.gallery1);
		// Gallery page 5 is the kind whose list holds the scene panel; the idle second lets the
		// list refill.
		kinds.setSelection(5);
		idleFor(1000);
		ListView list = (ListView) devices.findViewById(R.id.listView_device);
		clickItem(list, row(list, "Scene panel"));
		clickInPopup(string(R.string.operation_set_key));
		// Device settings is paused while the key screen is in front and resumed once the result
		// has been handed back.
		settings.pause();
		SetBindSceneActivity keys = next(devices, SetBindSceneActivity.class);
		View screen = keys.getWindow().getDecorView();
		// The panel shows its name, the scenes already bound to its keys, and Save.
		assertEquals("Scene panel\nHome\nAway\nSave\n", text(screen));

		// Key 3 gets Night; the cancel entry in the list key's pop-up then leaves only Away and
		// Night bound.
		keys.findViewById(R.id.imageView_control_3).performClick();
		pickInPopup("Night");
		keys.findViewById(R.id.imageView_list).performClick();
		pickInPopup(string(R.string.operation_cancle));
		assertEquals("Scene panel\nAway\nNight\nSave\n", text(screen));
		click(screen, string(R.string.operation_save));
		waitFor("the reply", () -> dialogs().contains(string(R.string.hint_send_ok)));
		// Endpoint 15 is bound to scene 2 and endpoint 16 to scene 3, that is Away and Night.
		assertEquals("[{\"ep\":\"15\",\"sceneID\":\"2\"},{\"ep\":\"16\",\"sceneID\":\"3\"}]", GatewayServer.bindScenes("0001001400000016").toString());
		click(dialogWith(string(R.string.hint_send_ok)).getWindow().getDecorView(), string(R.string.operation_sure));
		assertTrue(keys.isFinishing());
		// The finished key screen's result is passed to device settings by hand, using the key
		// screen's result code.
		shadowOf(devices).receiveResult(keys.getIntent(), shadowOf(keys).getResultCode(), null);
		settings.resume();
		idle();
		// The panel's row, built afresh from the adapter, shows the bound scenes separated by a
		// tab.
		assertTrue(text(list.getAdapter().getView(row(list, "Scene panel"), null, list)).contains("Away\tNight"));

		// the device's panel shows the binding, read-only
		clickItem((GridView) home.findViewById(R.id.gridView_main), 2);
		DevicesActivity browse = next(home, DevicesActivity.class);
		((Gallery) browse.findViewById(R.id.gallery1)).setSelection(5);
		idle();
		ListView panels = (ListView) browse.findViewById(R.id.listView_device);
		clickItem(panels, row(panels, "Scene panel"));
		SetBindSceneActivity shown = next(browse, SetBindSceneActivity.class);
		// The browser's key screen shows the bindings without the Save button.
		assertEquals("Scene panel\nAway\nNight\n", text(shown.getWindow().getDecorView()));
	}

	@Test
	public void bindScenesToDoorLockKeys() throws Exception {
		MainHomeActivity home = home();
		longClickItem((GridView) home.findViewById(R.id.gridView_main), 2);
		DeviceSettingActivity devices = next(home, DeviceSettingActivity.class);
		((Gallery) devices.findViewById(R.id.gallery1)).setSelection(2);
		idle();
		ListView list = (ListView) devices.findViewById(R.id.listView_device);
		clickItem(list, row(list, "Front door lock"));
		clickInPopup(string(R.string.operation_set_key));
		SetBindSceneActivity keys = next(devices, SetBindSceneActivity.class);
		View screen = keys.getWindow().getDecorView();
		// the lock's keys are its ways of opening, each named until a scene is bound
		assertEquals("Front door lock\nPassword\nButton \nFingerprint \nCard \nSave\n", text(screen));
		keys.findViewById(R.id.imageView_control_2).performClick();
		pickInPopup("Away");
		// A bound key shows its way of opening in brackets, followed by the scene name.
		assertEquals("Front door lock\nPassword\n[Button ]Away\nFingerprint \nCard \nSave\n", text(screen));
		click(screen, string(R.string.operation_save));
		waitFor("the reply", () -> dialogs().contains(string(R.string.hint_send_ok)));
		// Key 2 of the lock is sent as endpoint 15.
		assertEquals("[{\"ep\":\"15\",\"sceneID\":\"2\"}]", GatewayServer.bindScenes("0001001400000014").toString());
	}

	/** Logs out from System and in again; the new home screen once the scenes are in. */
	private MainHomeActivity loginAgain(MainHomeActivity home) throws Exception {
		SystemActivity system = next(tapTile(home, 4), SystemActivity.class);
		// Item 0 of the System grid is log out, which a dialog confirms.
		clickItem((GridView) system.findViewById(R.id.gridView_main), 0);
		click(dialogWith(string(R.string.operation_surelogout)).getWindow().getDecorView(), string(R.string.operation_sure));
		// peek leaves the started intent in place so that next(...) can still take the login
		// screen.
		waitFor("the login screen", () -> shadowOf(system).peekNextStartedActivity() != null);
		MainHomeActivity again = logIn(next(system, LoginActivity.class));
		// Only the scene list is awaited here, unlike home(), which also waits for the panel
		// bindings.
		waitFor("the scenes", () -> app.sceneInfoMap.size() == 3);
		return again;
	}

	/**
	 * Returns the same home so that the call can be passed straight to next(...).
	 */
	private static MainHomeActivity tapTile(MainHomeActivity home, int position) {
		clickItem((GridView) home.findViewById(R.id.gridView_main), position);
		return home;
	}

	private SceneSettingActivity sceneSettings(MainHomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.gridView_main);
		// A long click on the scenes tile opens scene settings rather than the scene list.
		longClickItem(grid, 0);
		return next(home, SceneSettingActivity.class);
	}

	private static void clickItem(AdapterView<?> grid, int position) {
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible one; an off-screen position gives a null item view.
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
		// idle runs what the click posted before the caller makes its checks.
		idle();
	}

	private static void longClickItem(AdapterView<?> list, int position) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		// The listener is called directly, so this throws when none is set, and its handled result
		// is ignored.
		list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Clicks the button with this label in the pop-up (action sheet, list) shown last. */
	private static void clickInPopup(String label) {
		// Only the most recently shown pop-up window is searched.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
	}

	/** Picks the row with this label in the list of the pop-up shown last. */
	private static void pickInPopup(String label) {
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_for_show_device);
		clickItem(list, row(list, label));
	}

	/** The position of the row that shows this text in the list's adapter. */
	private static int row(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows off screen are found too; the
			// label must end a line of the row's text.
			if (text(list.getAdapter().getView(i, null, list)).contains(label + "\n")) {
				return i;
			}
		}
		// A missing label fails the test instead of returning a position.
		throw new AssertionError("no row " + label);
	}

	/**
	 * Depth-first search of the view tree for any view of the given type.
	 */
	private static boolean has(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), type)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog counts only while it is showing and only if a ProgressBar sits anywhere in
			// its tree.
			if (dialog.isShowing() && has(dialog.getWindow().getDecorView(), ProgressBar.class)) {
				return true;
			}
		}
		return false;
	}

	/** The text of the dialogs on screen. */
	private static String dialogs() {
		StringBuilder sb = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and later dismissed add nothing.
			sb.append(dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "");
		}
		return sb.toString();
	}

	/** The grid cell whose icon has the pressed background, or -1. */
	private static int highlighted(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable bg = grid.getChildAt(i).findViewById(R.id.imageView_grid).getBackground();
			// Compares the resource the background was created from; only visible cells are
			// checked, and the result is turned back into an adapter position.
			if (bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.grid_bg_pressed) {
				return grid.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** The task's values of these keys, space separated. */
	private static String task(JSONArray tasks, int i, String keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys.split(" ")) {
			// A key the task lacks gives optString's empty default, so the other values keep their
			// places; keys "taskMode weekday" on task 2 give "2 1,2,3,4,5".
			sb.append(sb.length() > 0 ? " " : "").append(tasks.optJSONObject(i).optString(key));
		}
		return sb.toString();
	}

	/** The time a picker shows and the days a repeat view shows, as "HH:mm" and a Monday-first mask. */
	private static String shown(Activity activity, int picker, int days) {
		StringBuilder sb = new StringBuilder(((TimePickerView) activity.findViewById(picker)).getSetTime()).append(' ');
		ViewGroup group = (ViewGroup) activity.findViewById(days);
		for (int i = 0; i < group.getChildCount(); i++) {
			// Each child of the days view is one day in order, written as 1 when checked.
			sb.append(((CompoundButton) group.getChildAt(i)).isChecked() ? '1' : '0');
		}
		return sb.toString();
	}

	/**
	 * Matched as raw text within each received request line, not parsed as JSON.
	 */
	private static final String GET_TASKS = "\"cmd\":\"28\"";

	/** How many requests the stand-in has received that hold this text. */
	private static int count(String part) {
		int n = 0;
		for (String line : GatewayServer.received()) {
			// Every received line that holds the text counts once, however often the text occurs
			// in it.
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Child 0 takes the hour and child 2 the minute; NumberPicker.setValue does not notify an
	 * OnValueChangeListener.
	 */
	private static void setTime(View picker, int hour, int minute) {
		((NumberPicker) ((ViewGroup) picker).getChildAt(0)).setValue(hour);
		((NumberPicker) ((ViewGroup) picker).getChildAt(2)).setValue(minute);
	}
}
