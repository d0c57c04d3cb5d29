/*
 * Exercises the IR remote learning screens, the speaker panel and the scale chart end to end in
 * Robolectric against the gateway server, checking both what the screens show and the JSON lines
 * the server received. Tests reach a device through setKeys, a long press on home's devices tile
 * into the settings screen, or through control, the rooms tile into the area screen. Both end in
 * tapDevice, which picks the gallery page and then the device row. Every input is followed by idle
 * so queued main-thread work runs before the next check, and sent filters the server's log by
 * substring.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import com.ixlerio.ihome.activity.AreaActivity;
import com.ixlerio.ihome.activity.DeviceSettingActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.childActivity.AudioSoundActivity;
import com.ixlerio.ihome.activity.childActivity.BaseSetIrCtrlActivity;
import com.ixlerio.ihome.activity.childActivity.ScaleDataActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlAirCondActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlDVDActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlTVActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlGeneralActivity;

import stubs.gateway.GatewayServer;

public class IrAudioScaleTest extends AppTestBase {

	/** Taps the item at this position of an adapter view, as a finger would. */
	private static void tapItem(AdapterView<?> view, int position) {
		// Passes a row view built by the adapter plus the real position and id, so a listener may
		// read any of the three.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
		idle();
	}

	/** Swipes the screen's gallery to the page of this label and taps the device of that name in its list. */
	private static void tapDevice(Activity screen, String page, String name) throws Exception {
		Gallery gallery = screen.findViewById(R.id.gallery1);
		// Matches labels by substring and does not stop at the first hit, so when several page
		// labels contain the text the last one stays selected.
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (text(gallery.getAdapter().getView(i, null, gallery)).contains(page)) {
				gallery.setSelection(i);
			}
		}
		ListView list = screen.findViewById(R.id.listView_device);
		// The list refills after the page changes, so the row is polled for rather than read at
		// once.
		waitFor(name + " in the list", () -> position(list, name) >= 0);
		tapItem(list, position(list, name));
	}

	/** From home: a long press on the devices tile, the device on its category page, then "set key". */
	private <T extends Activity> T setKeys(MainHomeActivity home, String name, Class<T> type) throws Exception {
		GridView tiles = home.findViewById(R.id.gridView_main);
		// Calls the long-click listener directly with tile 2's view, position and id, which opens
		// the device settings screen that next then expects.
		tiles.getOnItemLongClickListener().onItemLongClick(tiles, tiles.getAdapter().getView(2, null, tiles), 2, 2);
		idle();
		DeviceSettingActivity settings = next(home, DeviceSettingActivity.class);
		tapDevice(settings, string(R.string.device_type_control), name);
		clickInPopup(R.string.operation_set_key);
		return next(settings, type);
	}

	/** From home: the rooms tile, the device in its room. */
	private static <T extends Activity> T control(MainHomeActivity home, String room, String name, Class<T> type) throws Exception {
		GridView tiles = home.findViewById(R.id.gridView_main);
		tiles.performItemClick(null, 1, 1);
		AreaActivity area = next(home, AreaActivity.class);
		tapDevice(area, room, name);
		return next(area, type);
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Requiring a newline after the name means the name must end a line, so it does not
			// match a row where it only begins a longer line; -1 means no row matches, which
			// tapDevice waits on.
			if (text(list.getAdapter().getView(i, null, list)).contains(name + "\n")) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks this label in the pop-up window shown last (action sheets, pop-up menus). */
	private void clickInPopup(int label) {
		// Reads the most recent pop-up window the app showed, so it must run right after the
		// action that opened it.
		click(shadowOf(app).getLatestPopupWindow().getContentView(), string(label));
	}

	/** Drags the slider to this position and lets go, with the finger. */
	private static void slide(SeekBar bar, int progress) {
		// Maps progress to a point on the track between the paddings: with 10 px padding each
		// side, a 100 px width and max 16, progress 8 gives 10 + 80 * 8 / 16 = 50. The float
		// divisor keeps the fraction that integer division would drop.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point with no move in between, so the bar jumps straight to that
		// point without a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle();
	}

	/** Presses the back key on the screen. */
	private static void back(Activity screen) {
		// Calls the screen's onKeyDown directly rather than dispatching the key through the
		// window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Taps the key of this name on the remote, then, in the dialog that opens, types a name and
	 * presses a button. Returns what the dialog showed.
	 */
	private static String editKey(Activity remote, String key, String newName, int button) {
		click(remote.getWindow().getDecorView(), key);
		Dialog dialog = dialogWith(string(R.string.operation_study));
		// Captured before typing and clicking, as the button may close the dialog.
		String shown = text(dialog.getWindow().getDecorView());
		((EditText) dialog.findViewById(R.id.editText_phonenum)).setText(newName);
		click(dialog.getWindow().getDecorView(), string(button));
		return shown;
	}

	/** The text colour of the remote's key of this name. */
	private static int keyColor(Activity remote, String name) {
		GridView keys = remote.findViewById(R.id.gridView_main);
		for (int i = 0; i < keys.getChildCount(); i++) {
			// Only the grid's current children are searched, so a key that is not one of them ends
			// in the AssertionError.
			if (name.equals(((TextView) keys.getChildAt(i)).getText().toString())) {
				return ((TextView) keys.getChildAt(i)).getCurrentTextColor();
			}
		}
		throw new AssertionError("no key " + name);
	}

	private static List<String> sent(String part) {
		List<String> found = new ArrayList<>();
		for (String line : GatewayServer.received()) {
			// Keeps whole lines in arrival order, so index 0 is the earliest match.
			if (line.contains(part)) {
				found.add(line);
			}
		}
		return found;
	}

	@Test
	public void genericRemoteLearnsKeysSavesThemAndSendsTheLearnedOnes() throws Exception {
		MainHomeActivity home = loginToHome();
		SetIrCtrlGeneralActivity remote = setKeys(home, "IR blaster", SetIrCtrlGeneralActivity.class);
		View screen = remote.getWindow().getDecorView();
		// Three keys named Key are added; the editKey calls rename one to Power, rename one to
		// Mute while learning it, and delete the last.
		for (int i = 0; i < 3; i++) {
			click(screen, string(R.string.operation_add_key));
		}
		assertFalse(editKey(remote, "Key", "Power", R.string.operation_modify).contains(string(R.string.operation_delete)));
		editKey(remote, "Key", "Mute", R.string.operation_study);
		// Learning writes 1 followed by the key's number to the endpoint, and sending writes 2
		// followed by it, as the later wait for 2512 shows; Mute is key 512.
		waitFor("the learned report", () -> GatewayServer.epData("0001001400000015", "14").equals("1512"));
		// A learned key turns red-orange while the unlearned Power stays white.
		waitFor("the key shown learned", () -> keyColor(remote, "Mute") == remote.getResources().getColor(R.color.red_orange));
		assertEquals(remote.getResources().getColor(R.color.white), keyColor(remote, "Power"));
		editKey(remote, "Key", "Key", R.string.operation_delete);
		assertEquals("IR blaster\nPower\nMute\n" + string(R.string.operation_add_key) + "\n", text(screen));
		back(remote);
		// Back with unsaved changes asks to save, and confirming starts the save.
		click(dialogWith(string(R.string.hint_set_not_save)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the saved message", () -> shows(string(R.string.hint_send_ok)));
		List<String> saves = sent("\"cmd\":\"20\"");
		// A save is two cmd 20 messages: mode 3 first, then mode 4 carrying the keys, with status
		// 1 for the learned Mute and 0 for Power; the deleted third key, 513, is left out.
		assertEquals(2, saves.size());
		assertTrue(saves.get(0).contains("\"mode\":\"3\""));
		assertTrue(saves.get(1).contains("\"mode\":\"4\""));
		assertTrue(saves.get(1).contains("{\"keyset\":\"511\",\"code\":\"511\",\"name\":\"Power\",\"status\":\"0\"}"));
		assertTrue(saves.get(1).contains("{\"keyset\":\"512\",\"code\":\"512\",\"name\":\"Mute\",\"status\":\"1\"}"));
		assertFalse(saves.get(1).contains("513"));

		SetIrCtrlGeneralActivity control = control(home, "Living room", "IR blaster", SetIrCtrlGeneralActivity.class);
		// The control screen lists only learned keys, so Power is absent.
		assertEquals("IR blaster\nMute\n", text(control.getWindow().getDecorView()));
		click(control.getWindow().getDecorView(), "Mute");
		waitFor("the key sent", () -> GatewayServer.epData("0001001400000015", "14").equals("2512"));
	}

	@Test
	public void airConditionerRemoteLearnsModesAndTemperaturesAndSendsThem() throws Exception {
		MainHomeActivity home = loginToHome();
		// Waits for the login's device list so the joined device is added after it.
		waitFor("the login", () -> app.devInfoMapByDevId.containsKey("0001001400000021"));
		GatewayServer.joinDevice("0001001400000022", "22", "Air conditioner", "0104", "2", "0");
		waitFor("the new device", () -> app.devInfoMapByDevId.containsKey("0001001400000022"));
		SetIrCtrlAirCondActivity learn = setKeys(home, "Air conditioner", SetIrCtrlAirCondActivity.class);
		View screen = learn.getWindow().getDecorView();
		TextView room = learn.findViewById(R.id.textView_current_temp);
		TextView set = learn.findViewById(R.id.textView_set_temp);
		// The slider is the second child of the second child of the seekbar_ajust layout.
		SeekBar slider = (SeekBar) ((ViewGroup) ((ViewGroup) learn.findViewById(R.id.seekbar_ajust)).getChildAt(1)).getChildAt(1);
		assertEquals("25'C", room.getText().toString());
		click(screen, string(R.string.device_ir_cool));
		// Position 8 shows 24'C, so positions count up from 16'C, the lowest temperature saved
		// below.
		slide(slider, 8);
		assertEquals("24'C", set.getText().toString());
		// Learning shows as 1 then the code, 20 for cool 24, and the set temperature turns black
		// once learned.
		waitFor("cool 24 learned (code 20)", () -> "120".equals(GatewayServer.epData("0001001400000022", "14")) && set.getCurrentTextColor() == Color.BLACK);
		// Counted before the tap, so any later toast proves the sleep learning finished.
		int toasts = ShadowToast.shownToastCount();
		click(screen, string(R.string.device_ir_sleep));
		waitFor("sleep learned (code 24)", () -> "124".equals(GatewayServer.epData("0001001400000022", "14")) && ShadowToast.shownToastCount() > toasts);
		click(screen, string(R.string.operation_save));
		waitFor("the saved message", () -> shows(string(R.string.hint_send_ok)));
		// Index 1 is the mode 4 message carrying the keys, the second cmd 20 line since login.
		String saved = sent("\"cmd\":\"20\"").get(1);
		assertTrue(saved, saved.contains("{\"keyset\":\"224\",\"code\":\"20\",\"name\":\"Cool24'C\",\"status\":\"1\"}"));
		assertTrue(saved, saved.contains("{\"keyset\":\"300\",\"code\":\"24\",\"name\":\"Sleep\",\"status\":\"1\"}"));
		// Cool16'C was never learned, so it is saved with status 0.
		assertTrue(saved, saved.contains("{\"keyset\":\"216\",\"code\":\"12\",\"name\":\"Cool16'C\",\"status\":\"0\"}"));

		SetIrCtrlAirCondActivity remote = control(home, "Bedroom", "Air conditioner", SetIrCtrlAirCondActivity.class);
		View panel = remote.getWindow().getDecorView();
		// The control screen starts with the learned Sleep mode checked.
		assertTrue(((RadioButton) remote.findViewById(R.id.radioButton_sleep)).isChecked());
		// A reading pushed on another device, 0001001400000012, sets the room temperature this
		// screen shows.
		GatewayServer.pushDeviceData("0001001400000012", "14", "27,50");
		waitFor("the room temperature", () -> "27'C".equals(((TextView) remote.findViewById(R.id.textView_current_temp)).getText().toString()));
		click(panel, string(R.string.device_ir_cool));
		SeekBar bar = (SeekBar) ((ViewGroup) ((ViewGroup) remote.findViewById(R.id.seekbar_ajust)).getChildAt(1)).getChildAt(1);
		int shown = ShadowToast.shownToastCount();
		slide(bar, 8);
		// Sending writes 2 then the code, and a toast confirms it.
		waitFor("cool 24 sent", () -> "220".equals(GatewayServer.epData("0001001400000022", "14")) && ShadowToast.shownToastCount() > shown);
		// Position 4 picks a temperature that was never learned: only the study error toast
		// follows, and the endpoint still holds 220.
		slide(bar, 4);
		assertEquals(string(R.string.hint_study_error), ShadowToast.getTextOfLatestToast());
		assertEquals("220", GatewayServer.epData("0001001400000022", "14"));
	}

	/**
	 * No screen of the app opens these two, so they are started with the extras the IR device's
	 * panel gives; and as nothing they do sets a change, back never shows the Save prompt, so the
	 * save is handed the command that prompt sends.
	 */
	@Test
	public void tvAndDvdRemotesOpenAndSaveWhatTheyHold() throws Exception {
		loginToHome();
		for (Class<? extends BaseSetIrCtrlActivity> type : Arrays.asList(SetIrCtrlTVActivity.class, SetIrCtrlDVDActivity.class)) {
			// The extras an IR device's panel passes, with area 1 and the boolean extra false.
			Intent intent = new Intent(app, type).putExtra("T_DEVICE_ID", "0001001400000015").putExtra("T_DEVICE_NAME", "IR blaster")
					.putExtra("T_DEVICE_EP", "14").putExtra("T_DEVICE_EP_TYPE", "22").putExtra("T_DEVICE_EP_DATA", "0")
					.putExtra("T_DEVICE_AREA_ID", "1").putExtra("boolean", false);
			// setup runs the activity through create, start and resume before the test drives it.
			BaseSetIrCtrlActivity remote = Robolectric.buildActivity(type, intent).setup().get();
			// Re-read on each pass, as the server's log keeps the previous remote's saves.
			int before = sent("\"cmd\":\"20\"").size();
			app.childHandler.sendEmptyMessage(102);
			waitFor("the saved message", () -> shows(string(R.string.hint_send_ok)) && sent("\"cmd\":\"20\"").size() >= before + 2);
			List<String> saves = sent("\"cmd\":\"20\"");
			assertEquals(before + 2, saves.size());
			// they hold no keys: both messages clear the remote (an empty batch goes as mode 3)
			assertTrue(saves.get(before).contains("\"mode\":\"3\"") && saves.get(before + 1).contains("\"mode\":\"3\""));
			// Answers the dialog left after saving so the back press reaches the remote, which
			// must then be finishing.
			clickInDialog(R.string.operation_sure);
			back(remote);
			assertTrue(remote.isFinishing());
		}
	}

	/** Opens the pop-up menu under this view and picks the row of this label. */
	private void choose(Activity screen, int viewId, int label) {
		screen.findViewById(viewId).performClick();
		idle();
		// The pop-up's content is the menu list itself; rows match the label by exact text, and an
		// absent label taps nothing.
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (string(label).equals(menu.getAdapter().getItem(i).toString())) {
				tapItem(menu, i);
			}
		}
	}

	/** The song the list shows as playing (its row in white). */
	private static String playing(ListView songs) {
		for (int i = 0; i < songs.getAdapter().getCount(); i++) {
			// Builds a fresh row for each position and reads the colour its adapter set; returns
			// null when no row is white.
			TextView row = songs.getAdapter().getView(i, null, songs).findViewById(R.id.textView_name);
			if (row.getCurrentTextColor() == Color.WHITE) {
				return row.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void musicPanelPlaysSongsByNameAndSetsVolumeEqRepeatMemoryAndSource() throws Exception {
		MainHomeActivity home = loginToHome();
		AudioSoundActivity panel = control(home, "Living room", "Speaker", AudioSoundActivity.class);
		View screen = panel.getWindow().getDecorView();
		ListView songs = panel.findViewById(R.id.sound_song_list);
		// The list starts with one song, and shown names carry an index prefix such as 00.
		waitFor("the first song", () -> text(songs).equals("00.Morning\n"));
		waitFor("playing", () -> panel.findViewById(R.id.sound_play_ctrl).isSelected());
		click(screen, string(R.string.audio_sound_play_start));
		waitFor("paused", () -> !panel.findViewById(R.id.sound_play_ctrl).isSelected());
		click(screen, string(R.string.audio_sound_play_start));
		waitFor("playing again", () -> panel.findViewById(R.id.sound_play_ctrl).isSelected());
		click(screen, string(R.string.device_stop));
		waitFor("stopped", () -> !panel.findViewById(R.id.sound_play_ctrl).isSelected());
		click(screen, string(R.string.audio_sound_next));
		waitFor("the next song, named in UTF-16", () -> "01.Evening walk in the park".equals(playing(songs)));
		click(screen, string(R.string.audio_sound_previous));
		waitFor("back to the first song", () -> "00.Morning".equals(playing(songs)));
		tapItem(songs, 1);
		waitFor("the picked song", () -> "01.Evening walk in the park".equals(playing(songs)));
		slide(panel.findViewById(R.id.sound_ajust_volume_seekbar), 20);
		click(screen, string(R.string.audio_sound_mute));
		waitFor("muted", () -> panel.findViewById(R.id.sound_mute_view).isSelected());
		choose(panel, R.id.sound_eq_mode, R.string.audio_sound_eq_rock);
		choose(panel, R.id.sound_repeat_mode, R.string.audio_sound_repeat_random);
		choose(panel, R.id.sound_memory_mode, R.string.audio_sound_memory_sd);
		choose(panel, R.id.sound_effect_mode, R.string.audio_sound_mode_aux);
		waitFor("the source", () -> text(screen).startsWith("Speaker\n" + string(R.string.audio_sound_mode_aux) + "\n"
				+ string(R.string.audio_sound_memory_sd) + "\n" + string(R.string.audio_sound_eq_rock) + "\n"));
		// All lines sent to the speaker are joined into one string, so each command is checked by
		// presence, not by order or count.
		String commands = sent("\"0001001400000017\"").toString();
		for (String command : new String[] { "21", "20", "22", "31", "30", "10002", "420", "51", "72", "81", "C0", "92" }) {
			assertTrue(command, commands.contains("\"epData\":\"" + command + "\""));
		}
		List<String> kept = new ArrayList<>();
		for (AudioSoundActivity.SpeakerRecords record : app.dbHelper.selectSpeakerRecords("0001001400000017", "14")) {
			kept.add(record.songID + " " + record.songName);
		}
		// The database keeps the songs seen, with four-digit IDs from 0001 and names without the
		// list's index prefix.
		assertEquals(Arrays.asList("0001 Morning", "0002 Evening walk in the park"), kept);
	}

	@Test
	public void musicPanelOpensWhileTheSpeakerIsOffAndSendsTheLastRepeatModeAsFour() throws Exception {
		// Pushed before login, so the speaker's data at login is 0B04 and the panel opens with the
		// MP3 source.
		GatewayServer.pushDeviceData("0001001400000017", "14", "0B04");
		MainHomeActivity home = loginToHome();
		AudioSoundActivity panel = control(home, "Living room", "Speaker", AudioSoundActivity.class);
		assertEquals(string(R.string.audio_sound_mode_mp3), ((TextView) panel.findViewById(R.id.sound_effect_mode)).getText().toString());
		choose(panel, R.id.sound_repeat_mode, R.string.audio_sound_repeat_folder);
		waitFor("the last repeat mode sent as 84", () -> sent("\"0001001400000017\"").toString().contains("\"epData\":\"84\""));
	}

	@Test
	public void scaleChartDrawsTheReportedWeights() throws Exception {
		MainHomeActivity home = loginToHome();
		// Three weighings are already stored at login, and the pushed 64.2 must add a fourth row.
		waitFor("the scale's stored weighings", () -> app.dbHelper.selectMsgInfoWhenDeviceIsScale("0001001400000018").size() == 3);
		GatewayServer.pushDeviceData("0001001400000018", "14", "64.2");
		waitFor("the new weighing", () -> app.dbHelper.selectMsgInfoWhenDeviceIsScale("0001001400000018").size() == 4);
		ScaleDataActivity scale = control(home, "Bedroom", "Scale", ScaleDataActivity.class);
		// The chart is the first child of chartViewLayout; drawing it into a bitmap of its size
		// lets the shadow canvas record each circle and text.
		View chart = ((ViewGroup) scale.findViewById(R.id.chartViewLayout)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
		// 66.0, 65.4 and 64.8 kg from the stand-in's records, then 64.2: later ones right, lighter ones lower
		assertEquals(4, drawn.getCirclePaintHistoryCount());
		for (int i = 1; i < 4; i++) {
			assertTrue(drawn.getDrawnCircle(i).centerX > drawn.getDrawnCircle(i - 1).centerX);
			// Screen y grows downward, so a larger centerY means a lower point.
			assertTrue(drawn.getDrawnCircle(i).centerY > drawn.getDrawnCircle(i - 1).centerY);
		}
		assertEquals(Color.BLUE, drawn.getDrawnCircle(0).paint.getColor());
		assertEquals("Time", drawn.getDrawnTextEvent(0).text);
		assertEquals("KG", drawn.getDrawnTextEvent(1).text);
	}
}
