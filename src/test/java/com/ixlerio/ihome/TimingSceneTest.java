package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.MoreActivity;
import com.ixlerio.ihome.activity.childActivity.TimingSceneActivity;
import com.ixlerio.ihome.activity.childActivity.TimingSceneSettingActivity;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.view.TimingSceneView;

import stubs.gateway.GatewayServer;

public class TimingSceneTest extends AppTestBase {

	@Test
	public void groupsAreEditedUploadedSwitchedAndRunsNoticed() throws Exception {
		MainHomeActivity home = loginToHome();
		// Waits for the three scenes to arrive before anything picks a scene by name.
		waitFor("the scenes", () -> app.sceneInfoMap.size() == 3);
		MoreActivity more = tile(home, 5, MoreActivity.class);
		GridView grid = (GridView) more.findViewById(R.id.gridView_main);
		// A long press on the More grid's third tile starts the group list in set mode; a plain
		// tap on it, later, shows the group grid instead.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
		ActivityController<TimingSceneActivity> timing = open(more, TimingSceneActivity.class);
		View screen = timing.get().getWindow().getDecorView();
		assertTrue(text(screen).startsWith("Group 1\nGroup 2\n"));

		// add "Away" at 07:30 on workdays and "Night" at 22:00 every day, then move "Away" to 07:45
		click(screen, string(R.string.operation_add_scene));
		// Days are seven flags, Monday first: 1111100 is Monday to Friday.
		edit(timing, "Away", 7, 30, "1111100");
		click(screen, string(R.string.operation_add_scene));
		edit(timing, "Night", 22, 0, "1111111");
		ListView list = (ListView) screen.findViewById(R.id.listView_for_show_device);
		// A click on the first row reopens Away for editing; a null scene keeps its scene.
		list.performItemClick(list.getChildAt(0), 0, 0);
		edit(timing, null, 7, 45, "1111100");
		assertEquals("Away\nMon Tue Wed Thu Fri\n07:45\nNight\nMon Tue Wed Thu Fri Sat Sun\n22:00\n", text(list));

		// long press "Night": delete it
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		// The long press opens a popup whose Delete removes the row.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), string(R.string.operation_delete));
		assertEquals("Away\nMon Tue Wed Thu Fri\n07:45\n", text(list));

		// long press the tab: rename the group
		ArrayList<View> tabs = new ArrayList<>();
		// The tab is found by its text.
		screen.findViewsWithText(tabs, "Group 1", View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performLongClick();
		idle();
		View rename = dialogWith(string(R.string.hint_input_name)).getWindow().getDecorView();
		((EditText) rename.findViewById(R.id.editText_phonenum)).setText("Workdays");
		click(rename, string(R.string.operation_sure));
		assertTrue(text(screen).startsWith("Workdays\nGroup 2\n"));

		// save: the group goes to the gateway, today's 07:45 on the gateway's clock, Monday to Friday
		click(screen, string(R.string.operation_save));
		waitFor("the upload confirmed", () -> shows(string(R.string.hint_send_ok)));
		JSONObject upload = null;
		// Keeps the last line with command 31, so upload is the newest such command; with none it
		// stays null and the reads below fail.
		for (String line : GatewayServer.received()) {
			upload = line.contains("\"cmd\":\"31\"") ? new JSONObject(line) : upload;
		}
		// Saving uses mode 1; switching a group below uses mode 0 and deleting it mode 3.
		assertEquals("1", upload.getString("mode"));
		assertEquals("1", upload.getString("groupID"));
		assertEquals("Workdays", upload.getString("groupName"));
		JSONObject entry = upload.getJSONArray("data").getJSONObject(0);
		assertEquals(1, upload.getJSONArray("data").length());
		// Only Away remains, sent as scene 2 with its days numbered from Monday as 1, so 1111100
		// becomes 1,2,3,4,5.
		assertEquals("2", entry.getString("sceneID"));
		assertEquals("1,2,3,4,5", entry.getString("weekday"));
		// The time goes as epoch milliseconds; read in the app's time zone it gives 07:45.
		Calendar at = Calendar.getInstance(app.timeZone);
		at.setTimeInMillis(Long.parseLong(entry.getString("time")));
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
		TimingSceneView.TimingScene kept = app.dbHelper.selectTimingSceneByGroupID(1).get(0);
		// The database keeps the entry as shown, with the time as text and the days as flags.
		assertEquals("Away 07:45 1111100", kept.sceneName + " " + kept.time + " " + kept.weekDay);

		// back on More, a tap on the tile shows the groups: a tap switches one on, another tap off
		timing.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A plain tap on the same tile now shows the saved groups as a grid.
		TimingSceneActivity groups = tile(more, 2, TimingSceneActivity.class);
		GridView groupGrid = (GridView) groups.findViewById(R.id.gridView_main);
		assertEquals("Workdays\n", text(groupGrid));
		GridViewAdapter cells = (GridViewAdapter) groupGrid.getAdapter();
		// -1 means no group is on.
		assertEquals(-1, cells.getSelectPostion());
		groupGrid.performItemClick(groupGrid.getChildAt(0), 0, 0);
		waitFor("the group on", () -> cells.getSelectPostion() == 0);
		// Switching on sends mode 0 with status 2 for group 1.
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"31\",\"gwID\":\"A0B1C2D3E4F5\",\"mode\":\"0\",\"groupID\":\"1\",\"status\":\"2\""));
		groupGrid.performItemClick(groupGrid.getChildAt(0), 0, 0);
		waitFor("the group off", () -> cells.getSelectPostion() == -1);

		// the gateway runs the timed scene: a notice tells of it
		GatewayServer.runTimingScene("2");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notice", () -> shadowOf(manager).getNotification(R.timing_scene.timingSceneView) != null);
		Notification notice = shadowOf(manager).getNotification(R.timing_scene.timingSceneView);
		assertEquals("Timed scenes", shadowOf(notice).getContentTitle().toString());
		// The scene id from the gateway is shown by its name, Away.
		assertEquals("Timed scene Away ran", shadowOf(notice).getContentText().toString());

		// set mode again shows the stored group; emptied ("Delete all") and saved, it is deleted
		groups.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
		View again = open(more, TimingSceneActivity.class).get().getWindow().getDecorView();
		ListView entries = (ListView) again.findViewById(R.id.listView_for_show_device);
		assertTrue(text(again).startsWith("Workdays\nGroup 2\nAway\nMon Tue Wed Thu Fri\n07:45\n"));
		entries.getOnItemLongClickListener().onItemLongClick(entries, entries.getChildAt(0), 0, 0);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), string(R.string.operation_delete_all));
		click(again, string(R.string.operation_save));
		waitFor("the group deleted", () -> app.dbHelper.selectTimingScene().isEmpty());
		// An emptied group is sent with mode 3 and an empty data array, and leaves the database.
		assertTrue(GatewayServer.received().toString().contains("\"cmd\":\"31\",\"gwID\":\"A0B1C2D3E4F5\",\"mode\":\"3\",\"groupID\":\"1\",\"data\":[]"));
	}

	/** Whether a dialog on screen shows this text. */

	/**
	 * On the setting screen that the list opened: picks the scene from the scene list, turns the
	 * time wheels, sets the repeat days (Monday first) and confirms; the list gets the result.
	 */
	private void edit(ActivityController<TimingSceneActivity> timing, String scene, int hour, int minute, String days) throws Exception {
		// Peeked, not taken, so open below still finds the start; the intent is kept to hand the
		// result back to this request.
		Intent request = shadowOf(timing.get()).peekNextStartedActivityForResult().intent;
		// Pause, start the new screen, then stop the list: the order the platform uses when one
		// screen covers another.
		timing.pause();
		ActivityController<TimingSceneSettingActivity> controller = open(timing.get(), TimingSceneSettingActivity.class);
		timing.stop();
		TimingSceneSettingActivity setting = controller.get();
		if (scene != null) {
			setting.findViewById(R.id.layout_set_scene).performClick();
			waitFor("the scene list", () -> shows(scene));
			// The scene list is a dialog, found by the scene name it shows.
			ListView scenes = (ListView) dialogWith(scene).findViewById(R.id.listView_for_show_device);
			for (int i = 0; i < scenes.getAdapter().getCount(); i++) {
				// Items are matched by their text; the brace after the name rules out a longer
				// name starting with it, and matches only where that entry is printed last.
				if (scenes.getAdapter().getItem(i).toString().contains("T_SCENE_NAME=" + scene + "}")) {
					scenes.performItemClick(scenes.getChildAt(i), i, i);
				}
			}
			idle();
		}
		// Children 0 and 2 of the time picker are the hour and minute wheels.
		ViewGroup time = (ViewGroup) setting.findViewById(R.id.time_picker_view);
		((NumberPicker) time.getChildAt(0)).setValue(hour);
		((NumberPicker) time.getChildAt(2)).setValue(minute);
		ViewGroup week = (ViewGroup) setting.findViewById(R.id.repeat_weekday_view);
		for (int i = 0; i < 7; i++) {
			ToggleButton day = (ToggleButton) week.getChildAt(i);
			// Only days whose state differs are clicked, so the result is the given flags whatever
			// the screen started with, as when an entry is reopened.
			if (day.isChecked() != (days.charAt(i) == '1')) {
				day.performClick();
			}
		}
		click(setting.getWindow().getDecorView(), string(R.string.operation_sure));
		assertTrue(setting.isFinishing());
		// back to the list, as the host does: the result first, then the list comes to the front
		controller.pause();
		// The result goes to the list under the request it was started with.
		shadowOf(timing.get()).receiveResult(request, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		timing.restart().resume();
		// The setting screen is stopped and destroyed only after the list is in front again.
		controller.stop().destroy();
		idle();
	}

	/** The screen that `from` started last, created and brought to the front. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Starts of other screens are taken and dropped until one of the wanted type comes up.
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static <T extends Activity> T tile(Activity from, int position, Class<T> type) {
		GridView grid = (GridView) from.findViewById(R.id.gridView_main);
		// Clicks by position, not label, so this relies on the grid's tile order.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
		return next(from, type);
	}
}
