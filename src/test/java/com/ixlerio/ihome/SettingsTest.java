/*
 * Covers System > Settings: its switches are saved and steer the offline notice, per-event tones
 * are chosen from a media provider, a new skin restarts the open screens, feedback hands over a
 * mail, the traffic screen shows byte counters, the gateway's web page opens only on Wi-Fi, and
 * local data is cleared only after a password check. openSettings logs in, opens System and starts
 * Settings from the started intent, keeping home and system in fields so that a later check can
 * see them finish. Two nested classes feed the code under test: MediaStoreHost answers media
 * queries with three tones, and HostTraffic replaces the TrafficStats byte counts. The static
 * helpers row, askToClearLocalData and pickTone are also called from other test classes.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import com.ixlerio.customview.ui.CustomCornerView;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.SystemActivity;
import com.ixlerio.ihome.activity.preferenceActivity.FeedBackActivity;
import com.ixlerio.ihome.activity.preferenceActivity.IPreferenceKey;
import com.ixlerio.ihome.activity.preferenceActivity.RingtonSettingActivity;
import com.ixlerio.ihome.activity.preferenceActivity.SkinSettingActivity;
import com.ixlerio.ihome.activity.preferenceActivity.SystemSettingActivity;
import com.ixlerio.ihome.activity.preferenceActivity.TrafficStatusActivity;
import com.ixlerio.ihome.util.SkinUtil;

import stubs.gateway.GatewayServer;

public class SettingsTest extends AppTestBase {

	/**
	 * Set by openSettings; skinRethemesTheOpenScreens checks that both are finishing.
	 */
	private MainHomeActivity home;
	private SystemActivity system;

	/** Logs in as a user of the given test does, opens System and then Settings, whose controller is returned. */
	ActivityController<SystemSettingActivity> openSettings(AppTestBase test) throws Exception {
		home = test.loginToHome();
		system = new SystemTest().openSystemFrom(home);
		SystemTest.tap(system, R.id.gridView_main, string(R.string.sys_setting));
		// Built from the started intent rather than taken through next(...) so that the caller
		// gets the controller and can pause and stop the screen.
		return Robolectric.buildActivity(SystemSettingActivity.class, shadowOf(system).getNextStartedActivity()).setup();
	}

	ActivityController<SystemSettingActivity> openSettings() throws Exception {
		return openSettings(this);
	}

	/** The settings row with this title. */
	static CustomCornerView row(Activity screen, int title) {
		// Searches the whole window, so the first row with this title in depth-first order wins.
		CustomCornerView row = find(screen.getWindow().getDecorView(), string(title));
		assertTrue("no row " + string(title), row != null);
		return row;
	}

	private static CustomCornerView find(View view, String title) {
		if (view instanceof CustomCornerView && title.equals(((CustomCornerView) view).getCornerTitle())) {
			return (CustomCornerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CustomCornerView found = find(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The switch of a settings row. */
	static CompoundButton switchOf(CustomCornerView row) {
		// Relies on the switch being the row's last child.
		return (CompoundButton) row.getChildAt(row.getChildCount() - 1);
	}

	@Test
	public void switchesAreSavedAndReadByTheNotifications() throws Exception {
		ActivityController<SystemSettingActivity> settings = openSettings();
		int[] switches = { R.string.label_push_activity, R.string.label_push_service, R.string.label_alarm_sound, R.string.label_alarm_vibrate };
		for (int title : switches) {
			// Every switch starts on, and one click each turns it off.
			assertTrue(switchOf(row(settings.get(), title)).isChecked());
			switchOf(row(settings.get(), title)).performClick();
		}
		// A fresh Settings screen reads the saved values back, so all four must show off.
		SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		for (int title : switches) {
			assertTrue(!switchOf(row(again, title)).isChecked());
		}

		// Home: the app goes to the background, with no status bar icon; then a device drops out
		settings.pause().stop();
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(R.string.app_name));
		// Taking a device offline on the gateway must post the notice under the app_icon_on id.
		GatewayServer.setDeviceOnline("0001001400000021", false);
		waitFor("the notice", () -> shadowOf(notifications).getNotification(R.drawable.app_icon_on) != null);
		Notification notice = shadowOf(notifications).getNotification(R.drawable.app_icon_on);
		// With sound and vibration switched off, only the lights default remains and no sound is
		// set.
		assertEquals(Notification.DEFAULT_LIGHTS, notice.defaults);
		assertNull(notice.sound);
	}

	/** The host's media store: its notification tones, files on the device. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Gong has no file extension, which toneWithoutExtensionIsSavedAndShownAgain relies on.
		 */
		static final String[][] TONES = { { "Bell", "Bell.ogg" }, { "Chime", "Chime.ogg" }, { "Gong", "Gong" } };

		static File tone(String file) {
			return new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), file);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Columns follow the projection: title and _data are filled and any other column is
			// null; selection and sort order are ignored, so every query returns all three tones.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] tone : TONES) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = "title".equals(projection[i]) ? tone[0] : "_data".equals(projection[i]) ? tone(tone[1]).getPath() : null;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Only query serves data; every other operation returns null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void ringtonePerEventIsSavedAndPlayedByItsNotice() throws Exception {
		for (String[] tone : MediaStoreHost.TONES) {
			// A small file is written for each of the three tones so that every _data path exists.
			try (FileOutputStream out = new FileOutputStream(MediaStoreHost.tone(tone[1]))) {
				out.write(new byte[] { 'O', 'g', 'g', 'S' });
			}
		}
		// Registers the provider under the authority media, where the tone list looks for it.
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		ActivityController<SystemSettingActivity> settings = openSettings();
		row(settings.get(), R.string.label_alarm_sound).performClick();
		ActivityController<RingtonSettingActivity> rington = Robolectric.buildActivity(RingtonSettingActivity.class,
				shadowOf(settings.get()).getNextStartedActivity()).setup();
		assertEquals(string(R.string.preference_rington_not_set), summary(row(rington.get(), R.string.label_offline_sound)));
		pickTone(rington.get(), R.string.label_offline_sound, "Bell");
		assertEquals("Bell", summary(row(rington.get(), R.string.label_offline_sound)));
		pickTone(rington.get(), R.string.label_alarm_sound, "Bell");
		// Choosing not set after Bell clears the alarm tone, so its preference then reads back
		// null.
		pickTone(rington.get(), R.string.label_alarm_sound, string(R.string.preference_rington_not_set));
		assertEquals(string(R.string.preference_rington_not_set), summary(row(rington.get(), R.string.label_alarm_sound)));
		assertNull(app.mPreference.getString(IPreferenceKey.P_KEY_DEVICE_ALARM_AUDIO, null));

		rington.pause().stop();
		idle();
		GatewayServer.setDeviceOnline("0001001400000021", false);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notice", () -> shadowOf(notifications).getNotification(R.drawable.app_icon_on) != null);
		// The offline notice plays the tone picked for offline, as a Uri parsed from that tone's
		// file path.
		assertEquals(Uri.parse(MediaStoreHost.tone("Bell.ogg").getPath()), shadowOf(notifications).getNotification(R.drawable.app_icon_on).sound);
	}

	@Test
	public void toneWithoutExtensionIsSavedAndShownAgain() throws Exception {
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		ActivityController<SystemSettingActivity> settings = openSettings();
		row(settings.get(), R.string.label_alarm_sound).performClick();
		Intent open = shadowOf(settings.get()).getNextStartedActivity();
		RingtonSettingActivity rington = Robolectric.buildActivity(RingtonSettingActivity.class, open).setup().get();
		pickTone(rington, R.string.label_offline_sound, "Gong");
		assertEquals("Gong", summary(row(rington, R.string.label_offline_sound)));
		// A second screen built from the same intent reads the saved choice and still shows Gong.
		RingtonSettingActivity again = Robolectric.buildActivity(RingtonSettingActivity.class, open).setup().get();
		assertEquals("Gong", summary(row(again, R.string.label_offline_sound)));
	}

	/** Taps Clear local data and gives the password it asks for. */
	static void askToClearLocalData(SystemSettingActivity settings, String password) {
		row(settings, R.string.label_clear_local_data).performClick();
		// The password dialog is found by its prompt text.
		View asked = dialogWith(string(R.string.hint_input_pwd)).getWindow().getDecorView();
		((EditText) asked.findViewById(R.id.editText_phonenum)).setText(password);
		click(asked, string(R.string.operation_sure));
	}

	/** Opens a row's tone list, picks the tone and confirms it. */
	static void pickTone(RingtonSettingActivity rington, int label, String tone) throws Exception {
		row(rington, label).performClick();
		// The tone list counts as ready once a dialog shows the Chime entry.
		waitFor("the tones", () -> UpdateTest.shows("Chime"));
		View list = dialogWith("Chime").getWindow().getDecorView();
		SystemTest.tap(list, R.id.listView_for_show_device, tone);
		// The short idle lets the picked row take effect before the choice is confirmed.
		idleFor(500);
		click(list, string(R.string.operation_sure));
	}

	/** The summary line of a settings row. */
	static String summary(CustomCornerView row) {
		// Takes the second line of the row's text and throws when the row has only one line.
		return text(row).split("\n")[1];
	}

	@Test
	public void skinRethemesTheOpenScreens() throws Exception {
		SystemSettingActivity settings = openSettings().get();
		row(settings, R.string.label_skin).performClick();
		SkinSettingActivity skin = next(settings, SkinSettingActivity.class);
		// The page index is taken from the order of CACHE_ITEM_MAP's keys.
		List<String> skins = new ArrayList<>(SkinUtil.CACHE_ITEM_MAP.keySet());
		((ViewPager) skin.findViewById(R.id.viewPager)).setCurrentItem(skins.indexOf(SkinUtil.THEME_DEFAULT_SKIN_2));
		click(skin.getWindow().getDecorView(), string(R.string.preference_use_skin));

		List<String> restarted = new ArrayList<>();
		// Drains every activity the skin screen started.
		for (Intent i = shadowOf(skin).getNextStartedActivity(); i != null; i = shadowOf(skin).getNextStartedActivity()) {
			restarted.add(i.getComponent().getShortClassName());
		}
		for (Activity open : new Activity[] { home, system, settings, skin }) {
			// Every screen that was open must finish and be started again under the new skin.
			assertTrue(open.isFinishing());
			assertTrue(restarted.toString(), restarted.contains(open.getComponentName().getShortClassName()));
		}
		MainHomeActivity rethemed = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		// A newly built home screen paints the new skin's background colour.
		assertEquals(0xFF33B5E5, ((ColorDrawable) rethemed.getWindow().getDecorView().getBackground()).getColor());
	}

	@Test
	public void feedbackHandsAMailWithTheText() throws Exception {
		SystemSettingActivity settings = openSettings().get();
		row(settings, R.string.label_feedback).performClick();
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.feedback.input)).setText("The scene keys are great");
		click(feedback.getWindow().getDecorView(), string(R.string.preference_help_feedback_input_submit));
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		// Submitting hands over a sendto mailto intent with the typed text as EXTRA_TEXT.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("The scene keys are great", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The host's byte counters for this app. */
	@Implements(TrafficStats.class)
	public static class HostTraffic extends ShadowTrafficStats {
		/**
		 * Static because the shadow's methods are static; a test that sets them must reset them,
		 * as trafficShowsTheCounters does in its finally block.
		 */
		static long sent;
		static long received;

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return sent;
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return received;
		}
	}

	@Test
	@Config(shadows = HostTraffic.class)
	public void trafficShowsTheCounters() throws Exception {
		SystemSettingActivity settings = openSettings().get();
		HostTraffic.sent = 3 * 1024; // counted from 0 when the app started
		HostTraffic.received = 5 * 1024 * 1024;
		try {
			row(settings, R.string.label_traffic).performClick();
			TrafficStatusActivity traffic = next(settings, TrafficStatusActivity.class);
			idle();
			// 3 * 1024 bytes shows as 3.0 KB and 5 * 1024 * 1024 as 5.0 MB, so each unit steps by
			// 1024.
			assertEquals("3.0 KB", text(traffic.findViewById(R.traffic.today_send)).trim());
			assertEquals("5.0 MB", text(traffic.findViewById(R.traffic.today_rece)).trim());
			assertEquals("3.0 KB", text(traffic.findViewById(R.traffic.total_send)).trim());
			HostTraffic.sent += 1024;
			// After 40 seconds of queued work the screen has refreshed and shows the extra 1024
			// bytes as 4.0 KB.
			idleFor(40000);
			assertEquals("4.0 KB", text(traffic.findViewById(R.traffic.today_send)).trim());
		} finally {
			// Reset so that later tests start from zero counters.
			HostTraffic.sent = 0;
			HostTraffic.received = 0;
		}
	}

	@Test
	public void webConfigOpensTheGatewayPageOnWifiOnly() throws Exception {
		SystemSettingActivity settings = openSettings().get();
		row(settings, R.string.label_gw_web_config).performClick();
		// Without a Wi-Fi network the row only shows a toast.
		assertEquals(string(R.string.hint_network_not_lan), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The connectivity broadcast is sent so that the app notices the new active Wi-Fi network.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		row(settings, R.string.label_gw_web_config).performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page opened is the gateway's address over http.
		assertEquals("http://127.0.0.1", page.getDataString());
	}

	@Test
	public void clearLocalDataAfterThePasswordCheck() throws Exception {
		SystemSettingActivity settings = openSettings().get();
		// Waiting for at least 21 devices makes the later emptiness check show that they were
		// removed.
		waitFor("the devices", () -> app.devInfoMapByDevId.size() >= 21);
		askToClearLocalData(settings, "654321");
		// A wrong password brings the error dialog and leaves the login history in place.
		SystemTest.answer(R.string.hint_old_new_error, R.string.operation_sure);
		assertTrue(!app.dbHelper.selectLoginHisGwInfo(-1).isEmpty());

		askToClearLocalData(settings, GatewayServer.GW_PASSWORD);
		// The right password leads to a second confirmation before anything is deleted.
		SystemTest.answer(R.string.hint_sure_del_all, R.string.operation_sure);
		idle();
		dialogWith(string(R.string.hint_delete_ok));
		// Both the login history in the database and the devices held in memory are cleared.
		assertTrue(app.dbHelper.selectLoginHisGwInfo(-1).isEmpty());
		assertTrue(app.devInfoMapByDevId.isEmpty());
	}
}
