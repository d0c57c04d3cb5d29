package com.ixlerio.ihome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.LogoActivity;
import com.ixlerio.ihome.activity.preferenceActivity.SystemSettingActivity;
import com.ixlerio.ihome.service.DownLoadService;
import com.ixlerio.ihome.util.CmdUtil;
import com.ixlerio.ihome.util.FileUtil;

import stubs.update.UpdateServer;

public class UpdateTest extends AppTestBase {

	@After
	public void offerNothingNew() {
		UpdateServer.versionCode = 1;
		UpdateServer.versionName = "1.0";
		UpdateServer.imgVersion = -1;
	}

	/** Waits for the dialog showing this text, letting the app's clock run slowly (the offer comes 0.5 s after the answer). */
	static void waitForDialog(String text) throws InterruptedException {
		waitFor(text, () -> {
			// Each poll advances the app's clock 10 ms, so delayed dialog work can run while real
			// time passes.
			idleFor(10);
			return shows(text);
		});
	}


	/** Starts the download service as the host does, with each intent the app gave it. */
	void runDownloads() {
		List<Intent> intents = new ArrayList<>();
		// Every started service is drained; only the download service's intents are kept.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (DownLoadService.class.getName().equals(i.getComponent().getClassName())) {
				intents.add(i);
			}
		}
		assertTrue("no download asked for", !intents.isEmpty());
		// One service instance is created from the first intent and given every intent in order,
		// with start ids from 1.
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, intents.get(0)).create();
		for (int id = 0; id < intents.size(); id++) {
			service.get().onStartCommand(intents.get(id), 0, id + 1);
		}
	}

	@Test
	public void newVersionAtStartIsDownloadedAndOfferedForInstallAndTheSplashShownNextStart() throws Exception {
		UpdateServer.versionCode = 2;
		UpdateServer.versionName = "2.0";
		UpdateServer.imgVersion = 1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitForDialog(string(R.string.version_has_update));
		View offer = dialogWith(string(R.string.version_has_update)).getWindow().getDecorView();
		// The offer lists the new version name and its notes from the server.
		assertTrue(text(offer), text(offer).contains("(2.0)\nFaster start\nNew camera screens"));
		click(offer, string(R.string.operation_sure));

		runDownloads();
		File apk = new File(FileUtil.getUpdatePath(), "ehome_mobi_nfc.apk");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two downloads finish: the apk, signalled by the notice, and the splash image, once the
		// saved image version reaches 1.
		waitFor("the download", () -> shadowOf(notifications).getNotification(R.drawable.app_icon_off) != null
				&& app.mPreference.getLastSaveImageVersion() == 1);
		assertArrayEquals(UpdateServer.APK, Files.readAllBytes(apk.toPath()));
		Notification done = shadowOf(notifications).getNotification(R.drawable.app_icon_off);
		// The notice's tap intent asks to view the saved apk as an Android package archive.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		idleFor(3000);
		// Three seconds on, the splash has moved on despite the update.
		assertTrue(shadowOf(logo).getNextStartedActivity() != null);

		LogoActivity next = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ViewGroup special = next.findViewById(R.id.linearLayout_special);
		// The next start shows the downloaded 48 by 80 image in linearLayout_special.
		assertEquals(View.VISIBLE, special.getVisibility());
		Bitmap splash = ((BitmapDrawable) ((ImageView) special.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(48, splash.getWidth());
		assertEquals(80, splash.getHeight());
		// The skin version file at CmdUtil.NEW_SKIN_VERSION_PATH has been written.
		assertTrue(new File(CmdUtil.NEW_SKIN_VERSION_PATH).isFile());
	}

	@Test
	public void checkFromSettingsSaysNoUpdateOffersANewOneOrFails() throws Exception {
		SystemSettingActivity settings = new SettingsTest().openSettings(this).get();
		SettingsTest.row(settings, R.string.version_check_update).performClick();
		// With the server still at version code 1, the check finds nothing newer.
		waitForDialog(string(R.string.version_no_update));
		clickInDialog(R.string.operation_sure);

		// Only the version code is raised, and that alone brings the offer.
		UpdateServer.versionCode = 2;
		SettingsTest.row(settings, R.string.version_check_update).performClick();
		waitForDialog(string(R.string.version_has_update));
		SystemTest.answer(R.string.version_has_update, R.string.operation_cancle);

		// With the server stopped, the same check ends in the failure dialog.
		UpdateServer.stop();
		SettingsTest.row(settings, R.string.version_check_update).performClick();
		waitForDialog(string(R.string.version_check_fail));
	}

	@Test
	public void splashMovesOnOnceWhenTheUpdateHostIsDown() throws Exception {
		// The host is down from the start, so the splash's check can only fail.
		UpdateServer.stop();
		startToLogin();
		idleFor(5000); // past the 3 s check timer and another 2.5 s of splash
		// Any login screen start still queued counts as the splash moving on a second time.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			assertFalse("the splash moved on again", LoginActivity.class.getName().equals(i.getComponent().getClassName()));
		}
	}
}
