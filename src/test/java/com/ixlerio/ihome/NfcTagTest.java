/*
 * Drives the NFC tag screen and the home screen under Robolectric, with the package manager
 * reporting NFC and NfcTagStandIn registered as a shadow. The tests write a scene and devices to a
 * MIFARE Classic or Ultralight card and read one back. They also tap filled cards so the app sends
 * their commands to GatewayServer. Every card reaches the app through touch, which only works on
 * the screen that enabled foreground dispatch. Written blocks are checked through the two fields
 * helpers, whose 0-5, 6-9 and 10-15 byte split matches how the app lays out a block.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.MoreActivity;
import com.ixlerio.ihome.activity.SceneSettingActivity;
import com.ixlerio.ihome.activity.childActivity.NFCMifareClassicActivity;

import stubs.gateway.GatewayServer;

/**
 * Registers NfcTagStandIn as a shadow for every test here; its Card objects supply the Tag that
 * touch puts in the intent.
 */
@Config(shadows = NfcTagStandIn.class)
public class NfcTagTest extends AppTestBase {

	/**
	 * Set by openTagScreen; aDeviceSearchLeavesTheSceneDeviceListWhole long-presses its grid
	 * afterwards, so openTagScreen must run before that use.
	 */
	private MainHomeActivity home;

	@Before
	public void phoneWithNfc() {
		// Runs before each test, so each screen under test finds the NFC feature on the package
		// manager.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	/**
	 * Builds a tag list of one scene and three devices, changes two device values, writes it to a
	 * Classic card and checks each written block.
	 */
	@Test
	public void writeATag() throws Exception {
		NFCMifareClassicActivity nfc = openTagScreen();
		ListView rows = nfc.findViewById(R.id.listView_nfc);
		// Each add opens a search dialog, and the second pick chooses the entry in it, so the tag
		// list gains one row per pair of picks.
		pick(rows, string(R.string.operation_add_scene));
		pick(resultList(), "Away");
		pick(rows, string(R.string.operation_add_device));
		pick(resultList(), "Ceiling light");
		pick(rows, string(R.string.operation_add_device));
		pick(resultList(), "Dimmer");
		pick(rows, string(R.string.operation_add_device));
		pick(resultList(), "Front door lock");
		assertTrue(text(row(rows, "Front door lock")).contains(string(R.string.device_jiesuoyanshi)));
		// Tapping the light's on label turns it to off; the dimmer's 100% label opens a popup
		// whose seek bar drag moves to 40 percent, and these row values are what reach the card.
		click(row(rows, "Ceiling light"), string(R.string.switch_on));
		click(row(rows, "Dimmer"), "100%");
		drag(shadowOf(app).getLatestPopupWindow(), 0.4f);
		assertTrue(text(row(rows, "Ceiling light")).contains(string(R.string.switch_off)));
		assertTrue(text(row(rows, "Dimmer")).contains("40%"));

		// The write dialog must be showing before touch, so that the tap is taken as a write
		// rather than a read.
		NfcTagStandIn.Card card = NfcTagStandIn.classic();
		click(nfc.getWindow().getDecorView(), string(R.string.tag_click_set));
		Dialog writeDialog = dialogWith(string(R.string.tag_touch_to_write));
		touch(nfc, card);

		assertEquals(string(R.string.tag_write_success), ShadowToast.getTextOfLatestToast());
		// A good write closes the dialog; after a failed one it stays open, as the next test
		// shows.
		assertFalse(writeDialog.isShowing());
		// sector 1 the scene, then a sector a device: id (16 digits, the whole block); type, ep, epType; data
		assertEquals("2|| 00||", fields(card, 4) + " " + fields(card, 5));
		assertEquals("000100|1400|000001 61|14|61 0||", fields(card, 8) + " " + fields(card, 9) + " " + fields(card, 10));
		assertEquals("000100|1400|000005 12|14|12 40||", fields(card, 12) + " " + fields(card, 13) + " " + fields(card, 14));
		assertEquals("000100|1400|000014 70|0|70 11||", fields(card, 16) + " " + fields(card, 17) + " " + fields(card, 18));
		assertEquals("||", fields(card, 20));
		// The write also stores a key for sector 1, and the test pins its six bytes.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, card.key(1));
	}

	@Test
	public void writeAnUltralightTagAfterAFailedTry() throws Exception {
		NFCMifareClassicActivity nfc = openTagScreen();
		ListView rows = nfc.findViewById(R.id.listView_nfc);
		pick(rows, string(R.string.operation_add_scene));
		pick(resultList(), "Night");
		click(nfc.getWindow().getDecorView(), string(R.string.tag_click_set));
		Dialog writeDialog = dialogWith(string(R.string.tag_touch_to_write));

		NfcTagStandIn.Card lost = NfcTagStandIn.classic();
		// After remove() the write fails, but the dialog stays up, so the next touch is still a
		// write.
		lost.remove();
		touch(nfc, lost);
		assertEquals(string(R.string.tag_write_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(writeDialog.isShowing());

		// The Ultralight card is written through the same open dialog that the failed Classic try
		// left showing.
		NfcTagStandIn.Card card = NfcTagStandIn.ultralight(16);
		touch(nfc, card);
		assertEquals(string(R.string.tag_write_success), ShadowToast.getTextOfLatestToast());
		assertFalse(writeDialog.isShowing());
		// page 4 the scene id as 8 hex digits, page 6 its type
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 0, 0, 0, 0, ' ', ' ', '0', '0', 0, 0, 0, 0 }, card.block(4));

		// read back: the screen lists what the tag holds
		pick(rows, "Night");
		// Choosing Home replaces the scene row, so a Night row after the next touch can only come
		// from the tag.
		pick(resultList(), "Home");
		assertEquals("Tag\nHome\nAdd device\n", shown(rows));
		// No write dialog is open now, so this touch reads the card into the list.
		touch(nfc, card);
		assertEquals(string(R.string.tag_read_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Tag\nNight\nAdd device\n", shown(rows));
	}

	@Test
	public void tapATagToRunItsSceneAndDevices() throws Exception {
		// Sector 1 (blocks 4-6) holds the scene, and sectors 2 and 3 hold one device each in their
		// first three blocks. Blocks 7 and 11, the sector trailers, are not written here.
		NfcTagStandIn.Card card = NfcTagStandIn.classic();
		card.put(4, fields("2", "", ""));
		card.put(5, fields("00", "", ""));
		card.put(8, fields("0001001400000001", "", ""));
		card.put(9, fields("61", "14", "61"));
		card.put(10, fields("0", "", ""));
		card.put(12, fields("0001001400000005", "", ""));
		card.put(13, fields("12", "14", "12"));
		card.put(14, fields("40", "", ""));
		MainHomeActivity home = loginToHome();
		// The card is tapped only after the app has loaded the scenes and the dimmer.
		waitFor("scenes and devices", () -> !app.sceneInfoMap.isEmpty() && app.devInfoMapByDevId.containsKey("0001001400000005"));
		// The message count taken now lets sentSince see only what the tap sends.
		int before = GatewayServer.received().size();

		touch(home, card);
		assertEquals(string(R.string.tag_read_success), ShadowToast.getTextOfLatestToast());
		waitFor("the device commands", () -> "40".equals(GatewayServer.epData("0001001400000005", "14")));
		// The scene command comes first, then one command per device in block order, with the data
		// from each device's third block.
		assertEquals("[23 2 , 12 0001001400000001 0, 12 0001001400000005 40]", sentSince(before));
		assertEquals("0", GatewayServer.epData("0001001400000001", "14"));
		waitFor("the scene running", () -> GatewayServer.scenes().optJSONObject(1).optString("status").equals("2"));

		// an Ultralight tag: entry 1 the scene id and type, entry 2 a device's 8-byte id, ep and epType, data
		NfcTagStandIn.Card ultralight = NfcTagStandIn.ultralight(16);
		ultralight.put(1, new byte[] { 0, 0, 0, 3, 0, 0, 0, 0, ' ', ' ', '0', '0', 0, 0, 0, 0 });
		ultralight.put(2, new byte[] { 0, 1, 0, 0x14, 0, 0, 0, 5, '1', '4', '1', '2', ' ', ' ', '7', '0' });
		// The count is taken again so that the Classic tap's messages are left out.
		int sent = GatewayServer.received().size();
		touch(home, ultralight);
		assertEquals(string(R.string.tag_read_success), ShadowToast.getTextOfLatestToast());
		waitFor("the Ultralight tag's device command", () -> "70".equals(GatewayServer.epData("0001001400000005", "14")));
		// Entry 1's bytes 0,0,0,3 yield scene 3, and entry 2's eight id bytes 0,1,0,0x14,0,0,0,5
		// yield device 0001001400000005 with data 70.
		assertEquals("[23 3 , 12 0001001400000005 70]", sentSince(sent));
	}

	@Test
	public void tapATagWithASectorUnderAnotherKey() throws Exception {
		NfcTagStandIn.Card card = NfcTagStandIn.classic();
		// sector 2 opens with none of the app's keys; sector 3 after it holds a device
		card.put(11, new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, (byte) 0xFF, 0x07, (byte) 0x80, 0x69, 0, 0, 0, 0, 0, 0 });
		card.put(12, fields("0001001400000005", "", ""));
		card.put(13, fields("12", "14", "12"));
		card.put(14, fields("40", "", ""));
		MainHomeActivity home = loginToHome();
		waitFor("the devices", () -> app.devInfoMapByDevId.containsKey("0001001400000005"));

		// The sector that none of the app's keys opens does not end the read: the toast reports
		// success and the device in sector 3 is still driven.
		touch(home, card);
		assertEquals(string(R.string.tag_read_success), ShadowToast.getTextOfLatestToast());
		waitFor("the device command", () -> "40".equals(GatewayServer.epData("0001001400000005", "14")));
	}

	@Test
	public void aDeviceSearchLeavesTheSceneDeviceListWhole() throws Exception {
		NFCMifareClassicActivity nfc = openTagScreen();
		pick(nfc.findViewById(R.id.listView_nfc), string(R.string.operation_add_device));
		pick(resultList(), "Ceiling light");
		// home was stored by openTagScreen; a long press on its first tile opens the scene
		// settings.
		longPress(home.findViewById(R.id.gridView_main), 0);
		SceneSettingActivity settings = next(home, SceneSettingActivity.class);
		click(settings.getWindow().getDecorView(), string(R.string.operation_add_device));
		row(resultList(), "Siren"); // type 01 still takes scene tasks
	}

	/** The scene and device commands the gateway got after the first n messages. */
	private static String sentSince(int n) throws Exception {
		// Keeps only cmd 23 and 12 messages. optString gives an empty string for a missing key, so
		// a scene line reads "23 2 " and a device line "12 0001001400000001 0". n must not exceed
		// the message count, or subList throws.
		List<String> sent = new ArrayList<>();
		for (String line : GatewayServer.received().subList(n, GatewayServer.received().size())) {
			JSONObject m = new JSONObject(line);
			if ("23".equals(m.optString("cmd")) || "12".equals(m.optString("cmd"))) {
				sent.add(m.optString("cmd") + " " + m.optString("sceneID") + m.optString("devID") + " " + m.optString("epData"));
			}
		}
		return sent.toString();
	}

	/** 16 bytes with the fields at 0, 6 and 10, as the app lays out a block. */
	private static byte[] fields(String a, String b, String c) {
		// a, b and c must fit in 16, 10 and 6 bytes, or arraycopy throws; a 16-character id fills
		// the whole block. Example: fields("61", "14", "61") puts '6','1' at 0, '1','4' at 6 and
		// '6','1' at 10, with zeros in between.
		byte[] data = new byte[16];
		System.arraycopy(a.getBytes(), 0, data, 0, a.length());
		System.arraycopy(b.getBytes(), 0, data, 6, b.length());
		System.arraycopy(c.getBytes(), 0, data, 10, c.length());
		return data;
	}

	/** The fields of a block as the app lays them out: bytes 0-5, 6-9 and 10-15. */
	private static String fields(NfcTagStandIn.Card card, int block) {
		// NULs become spaces and each field is trimmed, so an all-zero block reads "||". A block
		// written from 0001001400000001 splits as 000100|1400|000001.
		String s = new String(card.block(block), StandardCharsets.US_ASCII).replace('\0', ' ');
		return s.substring(0, 6).trim() + "|" + s.substring(6, 10).trim() + "|" + s.substring(10).trim();
	}

	/**
	 * Waits until the scenes and the dimmer are loaded, then goes from the More tile to the NFC
	 * item. The home screen is kept in home for later steps.
	 */
	private NFCMifareClassicActivity openTagScreen() throws Exception {
		home = loginToHome();
		waitFor("scenes and devices", () -> !app.sceneInfoMap.isEmpty() && app.devInfoMapByDevId.containsKey("0001001400000005"));
		pick(home.findViewById(R.id.gridView_main), string(R.string.main_home_more));
		MoreActivity more = next(home, MoreActivity.class);
		pick(more.findViewById(R.id.gridView_main), string(R.string.more_nfc));
		return next(more, NFCMifareClassicActivity.class);
	}

	/**
	 * Holds the tag to the phone: Android fills the intent that the screen gave for foreground
	 * dispatch with the tag and hands it to the screen.
	 */
	private void touch(Activity screen, NfcTagStandIn.Card card) {
		// Asserts that this screen enabled foreground dispatch. The saved intent is copied out of
		// the pending intent, given the tech-discovered action, the tag and its id, and delivered
		// as onNewIntent through the activity's own Instrumentation field. idle then runs the work
		// the screen posts.
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
		assertSame(screen, nfc.getEnabledActivity());
		Tag tag = card.tag();
		Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent()).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		((Instrumentation) ReflectionHelpers.getField(screen, "mInstrumentation")).callActivityOnNewIntent(screen, intent);
		idle();
	}

	/** The list in the search result dialog on screen. */
	private static ListView resultList() throws Exception {
		// Polls the shown dialogs until one of them holds the result list; when several match, the
		// first one found is returned.
		List<ListView> found = new ArrayList<>();
		waitFor("the result list", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(R.id.listView_for_show_device) != null) {
					found.add(d.findViewById(R.id.listView_for_show_device));
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** The text of a list or grid, laid out anew. */
	private static String shown(AbsListView list) {
		// Measuring and laying out at 480 by 2000 pixels makes the list build child views for its
		// rows, which text then reads. Rows below 2000 pixels stay unbuilt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return text(list);
	}

	/** The row of a list or grid whose first text is this. */
	private static View row(AbsListView list, String label) {
		// Only laid-out children are searched. The label must be the whole first line: "Dimmer"
		// matches "Dimmer\n40%" but not a row starting "Dimmer relay". Throws with the list's text
		// when nothing matches.
		shown(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).startsWith(label + "\n")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no \"" + label + "\" in:\n" + text(list));
	}

	/** Taps the row of a list or grid whose first text is this. */
	private static void pick(AbsListView list, String label) {
		// A row with its own click listener is clicked directly; otherwise the list fires its item
		// click with the row's adapter position.
		View row = row(list, label);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		idle();
	}

	/** Drags the thumb of the seek bar in the popup to this part of its length and lets go. */
	private static void drag(PopupWindow popup, float part) {
		// The seek bar is the second child of the content view's second child. x maps part onto
		// the track inside the padding: width 500 with 20 padding each side and part 0.4 gives 20
		// + 0.4 × 460 = 204. A down and an up at that x, 50 ms apart, set the value.
		SeekBar bar = (SeekBar) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1)).getChildAt(1);
		float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		idle();
	}
}
