/*
 * Tests the camera features end to end. This covers the camera list and its kind pages, the add
 * and edit form, the live views of the four camera kinds with their controls and snapshots, the
 * error each kind gives for a wrong password or an unknown camera, and the gateway camera's
 * settings screen. Cameras are registered with JNI, HCCamHelper, Camera or NativeCaller and listed
 * by inserting rows with insertMonitor, then opened through the home grid's camera tile. The open
 * helpers take started intents off the application's queue and build each screen with its own
 * ActivityController, pausing the one below. back hands a finished screen's result down, and
 * sentTo reads settings commands back from GatewayServer.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.ixlerio.customview.tabs.TabView;
import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.activity.DeviceSettingActivity;
import com.ixlerio.ihome.activity.DevicesActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.MonitorActivity;
import com.ixlerio.ihome.activity.childActivity.ConfigCameraActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorHCActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorSettingActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorTKActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorTTActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorVSActivity;
import com.ixlerio.ihome.camera.CameraUtil;
import com.ixlerio.ihome.util.FileUtil;
import com.ixlerio.netsdk.HCCamHelper;
import com.ixlerio.netsdk.JNI;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import object.p2pipcam.nativecaller.NativeCaller;
import stubs.gateway.GatewayServer;

/**
 * Cameras: the list of the camera tile, adding, editing and deleting them, their live views, and
 * the settings of the gateway's camera. The camera stand-ins keep their cameras for the whole run,
 * so each test gives its cameras their own ids.
 */
public class CamerasTest extends AppTestBase {

	@Test
	public void cameraListShowsEachKindOnItsPage() throws Exception {
		MainHomeActivity home = loginToHome();
		// As in watch, the fifth argument is the camera type, the sixth the UID and the seventh
		// the host; types 1, 8, 11 and 12 are used here.
		app.dbHelper.insertMonitor(1, "1", "Living room", "Porch", "1", "", "10.0.0.5", "80", "admin", "pw", app.gwID);
		app.dbHelper.insertMonitor(2, "2", "Bedroom", "Garage", "8", "", "10.0.0.6", "8000", "admin", "pw", app.gwID);
		app.dbHelper.insertMonitor(3, "2", "Bedroom", "Nursery", "11", "TK-LIST-1", "", "", "", "pw", app.gwID);
		app.dbHelper.insertMonitor(4, "3", "Kitchen", "Pantry", "12", "VS-LIST-1", "", "", "", "pw", app.gwID);
		MonitorActivity monitors = open(home, MonitorActivity.class, false).get();
		ListView list = (ListView) monitors.findViewById(R.id.listView_device);
		// The list opens on the DVR page, which shows the type 8 camera; each row reads name, room
		// and type.
		assertEquals("Garage\nBedroom\n8\n", text(list));
		page(monitors, 0);
		assertEquals("Porch\nLiving room\n1\n", text(list));
		page(monitors, 2);
		// Types 11 and 12 share the cloud page.
		assertEquals("Nursery\nBedroom\n11\nPantry\nKitchen\n12\n", text(list));
		assertTrue(text(monitors.getWindow().getDecorView()).startsWith("IP camera\nDVR\nCloud camera\n"));
	}

	@Test
	public void addEditAndDeleteCamera() throws Exception {
		MainHomeActivity home = loginToHome();
		ActivityController<MonitorActivity> monitors = open(home, MonitorActivity.class, true);
		page(monitors.get(), 2);
		ActivityController<MonitorSettingActivity> add = add(monitors);
		MonitorSettingActivity form = add.get();
		View view = form.getWindow().getDecorView();
		// The form opened from the cloud page shows the two cloud kinds as tabs, with UID scan and
		// search.
		assertTrue(text(view).startsWith("Cloud camera 1\nCloud camera 2\nScan\nSearch\nName\nPassword\nRoom\n"));

		// the UID from a QR code, as the scanner app returns it
		installScanner();
		click(view, string(R.string.label_scan));
		// The scan button starts the scanner for a result; receiveResult answers that request as
		// the scanner would.
		Intent scan = shadowOf(form).peekNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "TK-ADD-1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		type(form, R.id.monitor_name_EditText, "Nursery");
		type(form, R.id.monitor_pwd_EditText, "secret");
		form.findViewById(R.id.monitor_area_EditText).performClick();
		// Tapping the room field opens a dialog listing the rooms, which is awaited before a row
		// is picked.
		waitForDialog("Kitchen");
		choose("Kitchen");
		click(view, string(R.string.operation_save));
		// Saving finishes the form; back delivers its result to the list before the list is
		// checked.
		back(monitors, add);
		ListView list = (ListView) monitors.get().findViewById(R.id.listView_device);
		assertEquals("Nursery\nKitchen\n11\n", text(list));
		Map row = app.dbHelper.selectMonitorInfo(app.gwID, "11").get(0);
		assertEquals("TK-ADD-1", row.get("T_MONITOR_UID"));
		assertEquals("secret", row.get("T_MONITOR_PWD"));
		// The room is stored by its id: Kitchen gives area id "3".
		assertEquals("3", row.get("T_MONITOR_AREA_ID"));

		// edit: the second cloud kind, its UID from the LAN search
		NativeCaller.addCamera("VS-EDIT-1", "secret");
		list.performItemClick(list.getChildAt(0), 0, 0);
		clickInSheet(string(R.string.operation_modify));
		ActivityController<MonitorSettingActivity> edit = open(monitors, MonitorSettingActivity.class);
		EditText uid = (EditText) edit.get().findViewById(R.id.monitor_uid_EditText);
		view = edit.get().getWindow().getDecorView();
		assertTrue(text(view).contains("TK-ADD-1\nScan\nSearch\nName\nNursery\n"));
		// Switching to the second cloud tab makes the camera type 12 when saved.
		click(view, string(R.string.monitor_default_cloud_2));
		click(view, string(R.string.operation_search));
		// The search either fills the UID field directly or shows a dialog listing found cameras,
		// which is answered below; both outcomes are accepted.
		waitFor("the search", () -> {
			idleFor(100);
			return text(uid).equals("VS-EDIT-1\n") || isDialogWith("VS-EDIT-1");
		});
		if (isDialogWith("VS-EDIT-1")) {
			choose("VS-EDIT-1");
		}
		click(view, string(R.string.operation_save));
		back(monitors, edit);
		assertEquals("Nursery\nKitchen\n12\n", text(list));
		assertEquals("VS-EDIT-1", app.dbHelper.selectMonitorInfo(app.gwID, "12").get(0).get("T_MONITOR_UID"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		clickInSheet(string(R.string.operation_delete));
		assertEquals(0, list.getAdapter().getCount());
		// The type list covers every kind, so no camera of this gateway is left.
		assertTrue(app.dbHelper.selectMonitorInfo(app.gwID, "1,4,8,11,12").isEmpty());
	}

	@Test
	public void addFormFitsTheKindOfCamera() throws Exception {
		// Registered before login, so the LAN search later finds it.
		Camera.addCamera("TK-LAN-1", "pw");
		MainHomeActivity home = loginToHome();
		ActivityController<MonitorActivity> monitors = open(home, MonitorActivity.class, true);

		// IP camera: port and user, no UID; the host shows on a long press on the tab
		page(monitors.get(), 0);
		ActivityController<MonitorSettingActivity> form = add(monitors);
		View view = form.get().getWindow().getDecorView();
		// The IP form has no host field until its tab is long-pressed.
		assertEquals("IP camera\nName\nPort\nUser name\nPassword\nRoom\nSave\n", text(view));
		((TabView) form.get().findViewById(R.id.monitor_tab)).getIndicatorView(0).performLongClick();
		assertTrue(text(view).contains("Name\nHost\nPort\n"));
		type(form.get(), R.id.monitor_name_EditText, "Porch");
		type(form.get(), R.id.monitor_host_EditText, "10.0.0.5");
		type(form.get(), R.id.monitor_port_EditText, "81");
		type(form.get(), R.id.monitor_user_EditText, "admin");
		click(view, string(R.string.operation_save));
		back(monitors, form);
		Map row = app.dbHelper.selectMonitorInfo(app.gwID, "1").get(0);
		assertEquals("[Porch, 10.0.0.5, 81, admin]",
				Arrays.asList(row.get("T_MONITOR_NAME"), row.get("T_MONITOR_HOST"), row.get("T_MONITOR_PORT"), row.get("T_MONITOR_USER")).toString());

		// DVR: the 8-channel tab makes it a type 8; the form is the same after the phone is turned
		page(monitors.get(), 1);
		form = add(monitors);
		// recreate destroys and rebuilds the form, as a rotation does; the check below shows it
		// still opens on the DVR tabs.
		form.recreate();
		view = form.get().getWindow().getDecorView();
		assertTrue(text(view).startsWith("DVR (4 ch)\nDVR (8 ch)\nName\nPort\nUser name\n"));
		click(view, "DVR (8 ch)");
		type(form.get(), R.id.monitor_name_EditText, "Garage");
		click(view, string(R.string.operation_save));
		back(monitors, form);
		assertEquals("Garage\n8\n", text(monitors.get().findViewById(R.id.listView_device)));

		// cloud camera 1: the UID from the LAN search
		page(monitors.get(), 2);
		form = add(monitors);
		EditText uid = (EditText) form.get().findViewById(R.id.monitor_uid_EditText);
		click(form.get().getWindow().getDecorView(), string(R.string.operation_search));
		waitFor("the search", () -> uid.getText().length() > 0 || isDialogWith("TK-LAN-1"));
		if (isDialogWith("TK-LAN-1")) {
			choose("TK-LAN-1");
		}
		assertEquals("TK-LAN-1", uid.getText().toString());
		// The form is closed without being saved.
		form.pause().stop().destroy();
	}

	@Test
	public void liveViewOfIpCamera() throws Exception {
		JNI.addCamera("tt-live.cam", "pw");
		ActivityController<MonitorTTActivity> live = watch(MonitorTTActivity.class, "1", "", "tt-live.cam", "pw");
		View view = live.get().findViewById(R.id.ctrl_group);
		assertEquals("Cruise\nMirror\nFlip\nSnapshot\n", text(view));
		click(view, "Cruise");
		// Each control is checked through the last command that JNI recorded.
		assertEquals("startCruise", JNI.lastCommand);
		click(view, "Mirror");
		assertEquals("setRotation 1", JNI.lastCommand);
		click(view, "Flip");
		assertEquals("setRotation 2", JNI.lastCommand);
		drag(live.get().findViewById(R.id.surfaceview), 300);
		// A drag to the right must send a left pan, with further arguments after the action
		// number.
		assertTrue(JNI.lastCommand, JNI.lastCommand.startsWith("ptzControl " + JNI.PTZACTION.PTZ_MOVE_LEFT.ordinal() + " "));
		// the picture is copied from the frame only while it is drawn, and the host gives the surface no canvas
		assertSnapshot(view, JNI.FRAME_WIDTH, JNI.FRAME_HEIGHT, null);
		live.pause().stop().destroy();
	}

	@Test
	public void liveViewOfDvrChannels() throws Exception {
		HCCamHelper.addCamera("hc-live.dvr", "pw");
		ActivityController<MonitorHCActivity> live = watch(MonitorHCActivity.class, "8", "", "hc-live.dvr", "pw");
		// Opening a DVR starts channel 1 before any channel button is pressed.
		assertEquals("startPlay 1", HCCamHelper.lastCommand);
		View view = live.get().findViewById(R.id.ctrl_group);
		assertEquals("CH1\nCH2\nCH3\nCH4\nCH5\nCH6\nCH7\nCH8\n", text(view));
		click(view, "CH6");
		// The wait also needs the connecting dialog closed before the snapshot is taken.
		waitFor("channel 6", () -> "startPlay 6".equals(HCCamHelper.lastCommand) && !connecting());
		// The snapshot is taken from the set_group bar, and here the frame colour is checked as
		// well.
		assertSnapshot(live.get().findViewById(R.id.set_group), HCCamHelper.FRAME_WIDTH, HCCamHelper.FRAME_HEIGHT, HCCamHelper.FRAME_COLOR);
		live.pause().stop().destroy();
	}

	@Test
	public void liveViewOfCloudCamera1() throws Exception {
		Camera.addCamera("TK-LIVE-1", "pw");
		ActivityController<MonitorTKActivity> live = watch(MonitorTKActivity.class, "11", "TK-LIVE-1", "", "pw");
		View view = live.get().findViewById(R.id.ctrl_group);
		assertEquals("Listen\nTalk\nCruise\nMirror\nFlip\nSnapshot\n", text(view));
		click(view, "Listen");
		// Listen turns on listening; Talk then turns on speaking and turns listening off.
		assertTrue(Camera.isListening("TK-LIVE-1"));
		click(view, "Talk");
		assertTrue(Camera.isSpeaking("TK-LIVE-1") && !Camera.isListening("TK-LIVE-1"));
		click(view, "Cruise");
		assertEquals(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, Camera.lastIOCtrlType);
		// Cruise is sent as a PTZ command whose first data byte is the auto value.
		assertEquals(AVIOCTRLDEFs.AVIOCTRL_PTZ_AUTO, Camera.lastIOCtrlData[0]);
		click(view, "Mirror");
		assertEquals(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ, Camera.lastIOCtrlType);
		// Mirror and Flip both use the video-mode request, with 1 and 2 in data byte 4.
		assertEquals(1, Camera.lastIOCtrlData[4]);
		click(view, "Flip");
		assertEquals(2, Camera.lastIOCtrlData[4]);
		assertSnapshot(view, Camera.FRAME_WIDTH, Camera.FRAME_HEIGHT, Camera.FRAME_COLOR);
		live.pause().stop().destroy();
	}

	@Test
	public void liveViewOfCloudCamera2() throws Exception {
		NativeCaller.addCamera("VS-LIVE-1", "pw");
		ActivityController<MonitorVSActivity> live = watch(MonitorVSActivity.class, "12", "VS-LIVE-1", "", "pw");
		View view = live.get().findViewById(R.id.ctrl_group);
		click(view, "Cruise");
		assertEquals("PTZControl " + NativeCaller.PTZ_CRUISE_START, NativeCaller.lastCommand);
		click(view, "Mirror");
		assertEquals("SetRotation 1", NativeCaller.lastCommand);
		click(view, "Flip");
		assertEquals("SetRotation 2", NativeCaller.lastCommand);
		View surface = live.get().findViewById(R.id.surfaceview);
		drag(surface, 300);
		// By the end of the drag, with the finger lifted, the last command is a PTZ stop.
		assertEquals("PTZControl " + NativeCaller.PTZ_STOP, NativeCaller.lastCommand);
		assertSnapshot(view, NativeCaller.FRAME_WIDTH, NativeCaller.FRAME_HEIGHT, NativeCaller.FRAME_COLOR);
		live.pause().stop().destroy();
	}

	@Test
	public void liveViewSaysWhenThePasswordIsWrongOrTheCameraUnreachable() throws Exception {
		JNI.addCamera("tt-wrong.cam", "pw");
		HCCamHelper.addCamera("hc-wrong.dvr", "pw");
		Camera.addCamera("TK-WRONG-1", "pw");
		NativeCaller.addCamera("VS-WRONG-1", "pw");
		MainHomeActivity home = loginToHome();
		// Each camera kind gets a pair of rows: one for a registered camera, and one for an
		// address or UID that no SDK class has registered.
		String[][] rows = { { "1", "", "tt-wrong.cam" }, { "1", "", "tt-gone.cam" }, { "4", "", "hc-wrong.dvr" }, { "4", "", "hc-gone.dvr" },
				{ "11", "TK-WRONG-1", "" }, { "11", "TK-GONE-1", "" }, { "12", "VS-WRONG-1", "" }, { "12", "VS-GONE-1", "" } };
		for (int i = 0; i < rows.length; i++) {
			// Even rows, the registered cameras, get the wrong password "nope"; odd rows get the
			// right one, so each error has a single cause.
			String pwd = i % 2 == 0 ? "nope" : "pw";
			app.dbHelper.insertMonitor(i + 1, "1", "Hall", "Cam " + i, rows[i][0], rows[i][1], rows[i][2], "80", "admin", pwd, app.gwID);
		}
		String wrong = string(R.string.monitor_result_error_userinfo);
		// Rows keep insertion order within a page: page 0 holds rows 0 and 1, page 1 the type 4
		// pair, and page 2 both cloud pairs at rows 0 to 3.
		assertEquals(wrong, errorOf(home, 0, 0, MonitorTTActivity.class));
		assertEquals(string(R.string.monitor_result_unknow_host), errorOf(home, 0, 1, MonitorTTActivity.class));
		assertEquals(wrong, errorOf(home, 1, 0, MonitorHCActivity.class));
		// An unreachable DVR reports the general service error rather than an unknown host.
		assertEquals(string(R.string.hint_serviceerror), errorOf(home, 1, 1, MonitorHCActivity.class));
		assertEquals(wrong, errorOf(home, 2, 0, MonitorTKActivity.class));
		assertEquals(string(R.string.monitor_result_unknow_id), errorOf(home, 2, 1, MonitorTKActivity.class));
		assertEquals(wrong, errorOf(home, 2, 2, MonitorVSActivity.class));
		assertEquals(string(R.string.monitor_result_unknow_id), errorOf(home, 2, 3, MonitorVSActivity.class));
	}

	@Test
	public void gatewayCameraOpensTheCloudView() throws Exception {
		MainHomeActivity home = loginToHome();
		waitFor("the devices", () -> app.devInfoMapByDevId.size() >= 21);
		// The UID is the gateway's endpoint data for this device without its first two characters,
		// turned from hex into text.
		String uid = unhex(GatewayServer.epData("0001001400000019", "14").substring(2));
		// The password "888888" is the one the settings test later finds in its password field.
		Camera.addCamera(uid, "888888");
		GridView grid = (GridView) home.findViewById(R.id.gridView_main);
		// Grid tile 2 opens the device list.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		ActivityController<DevicesActivity> devices = open((ActivityController<?>) null, DevicesActivity.class);
		((CustomGallery) devices.get().findViewById(R.id.gallery1)).setSelection(5);
		idleFor(500);
		tapRow((ListView) devices.get().findViewById(R.id.listView_device), "Camera\n");
		ActivityController<MonitorTKActivity> live = open(devices, MonitorTKActivity.class);
		waitFor("the picture", () -> !connecting());
		click(live.get().findViewById(R.id.ctrl_group), "Listen");
		assertTrue(Camera.isListening(uid));
		live.pause().stop().destroy();
	}

	@Test
	public void cameraSettingsReachTheGatewayCamera() throws Exception {
		ConfigCameraActivity config = cameraSettings();
		String cameraUid = unhex(GatewayServer.epData("0001001400000019", "14").substring(2));
		EditText uid = (EditText) config.findViewById(R.id.cc_edit_search_uid);
		// The settings screen opens filled with the camera's UID, its password and the phone's
		// current Wi-Fi name.
		assertEquals(cameraUid, uid.getText().toString());
		assertEquals("888888\n", text(config.findViewById(R.id.cc_edit_monitor_pass)));
		assertEquals(GatewayServer.CAMERA_WIFI_SSID + "\n", text(config.findViewById(R.id.cc_edit_wifi_ssid)));
		uid.setText("");
		// With the field cleared, the search refills the UID after the gateway answers.
		press(config, R.id.cc_button_search_uid);
		assertEquals(cameraUid, uid.getText().toString());

		// Toasts are cleared so that the check below sees only the reset's answer.
		ShadowToast.reset();
		config.findViewById(R.id.cc_button_reset).performClick();
		clickInSheet(string(R.string.config_cam_reset));
		waitForReply();
		assertEquals(string(R.string.hint_send_ok), ShadowToast.getTextOfLatestToast());

		type(config, R.id.cc_edit_wifi_pass, "guess");
		press(config, R.id.cc_button_check_wifi);
		// The wrong Wi-Fi password gets its own toast, yet the check is still sent to the gateway,
		// as the list at the end shows.
		assertEquals(string(R.string.config_cam_wifi_wrong_pass), ShadowToast.getTextOfLatestToast());
		type(config, R.id.cc_edit_wifi_pass, GatewayServer.CAMERA_WIFI_PASSWORD);
		press(config, R.id.cc_button_check_wifi);
		press(config, R.id.cc_button_upload_wifi);

		choose(config, R.id.cc_button_text_style, "Time only");
		choose(config, R.id.cc_button_text_location, "Bottom right");
		type(config, R.id.cc_button_text_content, "Front door");
		press(config, R.id.cc_button_upload_text);
		choose(config, R.id.cc_button_record_switch, "Always");
		press(config, R.id.cc_button_upload_record);
		choose(config, R.id.cc_button_video_type, "MJPEG");
		choose(config, R.id.cc_button_video_dpi, "640x480");
		type(config, R.id.cc_button_video_stream, "512");
		press(config, R.id.cc_button_upload_video);
		choose(config, R.id.cc_button_preview_preview, "High");
		press(config, R.id.cc_button_upload_preview);

		ShadowToast.reset();
		type(config, R.id.cc_edit_camera_old_pass, "888888");
		type(config, R.id.cc_edit_camera_new_pass, "246810");
		type(config, R.id.cc_edit_camera_confirm_pass, "246810");
		press(config, R.id.cc_button_upload_camera_pass);
		assertEquals(string(R.string.hint_send_ok), ShadowToast.getTextOfLatestToast());
		press(config, R.id.cc_button_upload_camera_pass);
		// The same change sent a second time gets the failure toast, and it appears twice in the
		// sent list.
		assertEquals(string(R.string.hint_send_fail), ShadowToast.getTextOfLatestToast());

		// Every press that reaches the camera adds one control command, so the list holds all
		// eleven in the order they were sent.
		assertEquals(Arrays.asList("90;", "7" + cameraUid + ";", "8HomeWiFi,guess;", "8HomeWiFi,wifi-pass;", "1HomeWiFi,wifi-pass;",
				"21,3,Front door;", "32;", "41,5,0512,0020;", "52;", "6246810,888888;", "6246810,888888;"), sentTo("0001001400000019"));
	}

	@Test
	public void cameraSettingsRefuseWhatIsIncomplete() throws Exception {
		ConfigCameraActivity config = cameraSettings();
		type(config, R.id.cc_edit_camera_old_pass, "888888");
		type(config, R.id.cc_edit_camera_new_pass, "246810");
		type(config, R.id.cc_edit_camera_confirm_pass, "246801");
		config.findViewById(R.id.cc_button_upload_camera_pass).performClick();
		// A confirmation that differs from the new password puts the error on the confirm field.
		assertEquals(string(R.string.hint_old_new_error), String.valueOf(((EditText) config.findViewById(R.id.cc_edit_camera_confirm_pass)).getError()));

		config.findViewById(R.id.cc_button_check_wifi).performClick();
		// Checking Wi-Fi with no password typed only shows a toast.
		assertEquals(string(R.string.hint_again), ShadowToast.getTextOfLatestToast());
		type(config, R.id.cc_button_video_stream, "8");
		config.findViewById(R.id.cc_button_upload_video).performClick();
		// A stream value of 8 is refused with the limit toast.
		assertEquals(string(R.string.config_cam_video_stream_limit), ShadowToast.getTextOfLatestToast());
		// A second of looper time gives any late send the chance to show up before the empty list
		// is asserted.
		idleFor(1000);
		assertEquals(Arrays.asList(), sentTo("0001001400000019"));
	}

	// ---- helpers

	/** From the home screen: devices' settings (long press on tile 2), the camera, Set key. */
	private ConfigCameraActivity cameraSettings() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The phone's Wi-Fi is set before login, so the settings screen can show its SSID.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(GatewayServer.CAMERA_WIFI_SSID);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		MainHomeActivity home = loginToHome();
		waitFor("the devices", () -> app.devInfoMapByDevId.size() >= 21);
		GridView grid = (GridView) home.findViewById(R.id.gridView_main);
		// The long press on tile 2 opens the device settings rather than the device list.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
		ActivityController<DeviceSettingActivity> devices = open((ActivityController<?>) null, DeviceSettingActivity.class);
		((CustomGallery) devices.get().findViewById(R.id.gallery1)).setSelection(5);
		idleFor(500);
		ListView list = (ListView) devices.get().findViewById(R.id.listView_device);
		tapRow(list, "Camera\n");
		// The row's sheet offers the Set key, which opens ConfigCameraActivity.
		clickInSheet(string(R.string.operation_set_key));
		return open(devices, ConfigCameraActivity.class).get();
	}

	/** Taps the row of the list whose text starts so. */
	private static void tapRow(ListView list, String start) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter builds a fresh row view to read its text, even for rows that are not
			// laid out.
			if (text(list.getAdapter().getView(i, null, list)).startsWith(start)) {
				// Uses the child at index i, which is the same row only while the list is scrolled
				// to the top.
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + start);
	}

	/** Presses a button of the settings and waits for the gateway's answer. */
	private static void press(Activity screen, int button) throws InterruptedException {
		screen.findViewById(button).performClick();
		waitForReply();
	}

	private static void waitForReply() throws InterruptedException {
		// The key is the device id followed by "14"; its removal from StaticContent is taken as
		// the camera's answer, within waitFor's 15 s.
		waitFor("the camera's answer", () -> !StaticContent.getInstance().contains("0001001400000019" + "14"));
		idle();
	}

	/** Picks an entry of the sheet that a button of the settings opens. */
	private static void choose(Activity screen, int button, String entry) {
		screen.findViewById(button).performClick();
		clickInSheet(entry);
		// The button then shows the chosen entry as its only text.
		assertEquals(entry + "\n", text(screen.findViewById(button)));
	}

	/** The data of the control commands (12) the gateway received for a device. */
	private static List<String> sentTo(String devID) throws Exception {
		List<String> sent = new ArrayList<>();
		for (String line : GatewayServer.received()) {
			// Lines that are not JSON are skipped.
			if (line.startsWith("{")) {
				JSONObject m = new JSONObject(line);
				if ("12".equals(m.optString("cmd")) && devID.equals(m.optString("devID"))) {
					sent.add(m.optString("epData"));
				}
			}
		}
		return sent;
	}

	/** Lists a camera of this type and opens its live view from the camera tile, as a user does. */
	private <T extends Activity> ActivityController<T> watch(Class<T> screen, String type, String uid, String host, String pwd)
			throws Exception {
		// External storage is reported as mounted so that the snapshot can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainHomeActivity home = loginToHome();
		app.dbHelper.insertMonitor(1, "1", "Living room", "Cam", type, uid, host, "8000", "admin", pwd, app.gwID);
		ActivityController<MonitorActivity> monitors = open(home, MonitorActivity.class, false);
		// Type "1" is on page 0, any other one-character type such as "8" is on page 1, and
		// two-character types such as "11" are on page 2.
		page(monitors.get(), "1".equals(type) ? 0 : type.length() == 1 ? 1 : 2);
		ListView list = (ListView) monitors.get().findViewById(R.id.listView_device);
		ShadowToast.reset();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<T> live = open(monitors, screen);
		waitFor("the picture", () -> !connecting());
		// A toast, if any, must be the connecting notice; any other toast would be an error from
		// the camera.
		if (ShadowToast.getLatestToast() != null) {
			assertEquals(string(R.string.monitor_result_connecting), ShadowToast.getTextOfLatestToast());
		}
		return live;
	}

	/** The message a camera of the list page shows when its live view opens, and the view closed again. */
	private String errorOf(MainHomeActivity home, int page, int row, Class<? extends Activity> screen) throws Exception {
		ShadowToast.reset();
		ActivityController<MonitorActivity> monitors = open(home, MonitorActivity.class, false);
		page(monitors.get(), page);
		ListView list = (ListView) monitors.get().findViewById(R.id.listView_device);
		list.performItemClick(list.getChildAt(row), row, row);
		ActivityController<? extends Activity> live = open(monitors, screen);
		String connectingToast = string(R.string.monitor_result_connecting);
		// Waits for the connecting dialog to close and for a toast other than the connecting
		// notice, which is the result.
		waitFor("the message", () -> !connecting() && ShadowToast.getLatestToast() != null
				&& !connectingToast.equals(ShadowToast.getTextOfLatestToast()));
		// The live view is closed before returning, so the next call starts again from the list.
		live.pause().stop().destroy();
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean connecting() {
		// The connecting notice is a dialog, so while it shows the connection is still under way.
		return isDialogWith(string(R.string.monitor_result_connecting));
	}

	/** A drag to the right across the picture, then the finger lifts. */
	private static void drag(View surface, float dx) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at (100, 100), moves dx to the right 10 ms later and lifts 10 ms
		// after that; with dx of 300 it ends at (400, 100).
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
		idle();
	}

	/** Snapshot saves the picture on show as a JPEG and says where. */
	private static void assertSnapshot(View bar, int width, int height, Integer color) {
		ShadowToast.reset();
		click(bar, "Snapshot");
		idle();
		String dir = FileUtil.getSnapshotPath();
		// The toast names the snapshot directory.
		assertEquals(String.format(string(R.string.hint_snapshot_success), dir), ShadowToast.getTextOfLatestToast());
		// The app must have asked the media scanner to index the new file.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
		File[] files = new File(dir).listFiles();
		// After sorting by path, the last file is taken as the new snapshot.
		Arrays.sort(files);
		Bitmap saved = BitmapFactory.decodeFile(files[files.length - 1].getPath());
		assertEquals(width + "x" + height, saved.getWidth() + "x" + saved.getHeight());
		if (color != null) {
			// Only the centre pixel is checked, channel by channel. Shifts 0, 8 and 16 compare
			// blue, green and red within 4, since JPEG is lossy, and alpha is not compared.
			int pixel = saved.getPixel(width / 2, height / 2);
			for (int shift = 0; shift < 24; shift += 8) {
				assertTrue(Integer.toHexString(pixel), Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) <= 4);
			}
		}
	}

	private static String unhex(String hex) {
		// Two hex characters make one byte, so "4142" gives bytes 0x41 and 0x42, which is "AB" in
		// the default charset; an odd last character is ignored.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes);
	}

	/** Presses the add button of the camera list; returns the form. */
	private static ActivityController<MonitorSettingActivity> add(ActivityController<MonitorActivity> monitors) {
		click(monitors.get().getWindow().getDecorView(), string(R.string.monitor_add));
		return open(monitors, MonitorSettingActivity.class);
	}

	/** Taps (or long-presses) the camera tile of the home screen. */
	private static ActivityController<MonitorActivity> open(MainHomeActivity home, Class<MonitorActivity> type, boolean longPress) {
		GridView grid = (GridView) home.findViewById(R.id.gridView_main);
		if (longPress) {
			// Grid child 3 is the camera tile; the tests that add cameras open it with the long
			// press.
			grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 3);
		} else {
			grid.performItemClick(grid.getChildAt(3), 3, 3);
		}
		return open((ActivityController<?>) null, type);
	}

	/** The screen that was started last, created and in front; the one that started it is paused. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		// Started intents are taken from the application's queue, so this also works when the
		// caller passes null for a starter that has no controller.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("no " + type.getSimpleName() + " started", intent != null);
		if (from != null) {
			// The starting screen is paused before the new one is created, as in a real start.
			from.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Swipes the kind gallery of the camera list to a page. */
	private static void page(MonitorActivity monitors, int position) {
		((CustomGallery) monitors.findViewById(R.id.gallery1)).setSelection(position);
		// The idle lets the page change update the list before it is read.
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void clickInSheet(String label) {
		// The sheet is the application's latest popup window.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
	}

	private static boolean isDialogWith(String text) {
		try {
			dialogWith(text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	private static void waitForDialog(String text) throws InterruptedException {
		waitFor("a dialog with " + text, () -> isDialogWith(text));
	}

	/** Picks a row of the list in the dialog on screen that shows it. */
	private static void choose(String row) {
		ListView list = listIn(dialogWith(row).getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared by their string form with the row text.
			if (row.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	private static ListView listIn(View view) {
		// Returns the first ListView in depth-first order, whether visible or not.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The finished screen goes, its result goes back to the screen below, which comes to the front. */
	private static void back(ActivityController<?> to, ActivityController<?> finished) {
		Activity done = finished.get();
		assertTrue(done.isFinishing());
		// The finished screen pauses, its result reaches the screen below before that one resumes,
		// and only then is the finished screen stopped and destroyed, the order Android uses.
		finished.pause();
		// The finished screen's own intent serves as the request, so the result matches the
		// startActivityForResult call that opened it.
		shadowOf(to.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		to.resume();
		finished.stop().destroy();
		idle();
	}

	/** A test is a new process: the SDK's socket thread and the database of the last one end with it. */
	@After
	public void endProcess() throws Exception {
		// Has the same signature as AppTestBase.endProcess and so replaces it for these tests;
		// besides the SDK and the database, it also resets CameraUtil.isCameraRunning.
		cc.talletro.ihome.wan.NetSDK.disconnect();
		cc.talletro.ihome.wan.NetSDK.uninit();
		java.lang.reflect.Field db = com.ixlerio.ihome.database.CustomDataBaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		CameraUtil.isCameraRunning = false;
	}

	/** A barcode scanner app on the phone, which the scan intent resolves to. */
	private void installScanner() {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		// The DEFAULT category is needed for an implicit activity intent to resolve to the
		// scanner.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(scanner, filter);
	}
}
