/*
 * Base class of the app tests under Robolectric. Before each test it starts GatewayServer and
 * UpdateServer, runs the MainService the application asked for and sends the connectivity
 * broadcast; after each test it stops both servers and ends the SDK connection and the database
 * singleton. The helpers drive screens only through their views. waitFor polls the main looper
 * against real time while the app's threads work, next and dialogWith find the started activity or
 * the shown dialog, and find and text walk the visible view tree. newProcess rebuilds the
 * application's state on the same storage, as after a restart of the app.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.customview.util.StaticContent;

import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.LogoActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.database.CustomDataBaseHelper;
import com.ixlerio.ihome.service.MainService;

import stubs.gateway.GatewayServer;
import stubs.update.UpdateServer;

/**
 * Runs the app as the host would: the stand-in gateway is up, the services the app starts are
 * started, the network broadcast arrives, and screens are driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The port of the update host that surefire's ihome.update.host names. */
	protected static final int UPDATE_PORT = 18080;

	/**
	 * Set in startHost from the Robolectric application, and reset field by field by newProcess
	 * rather than replaced.
	 */
	protected MainApplication app;

	@Before
	public void startHost() throws Exception {
		// The servers start before the app's service and the network broadcast below, so the app's
		// first connection attempts find them listening.
		GatewayServer.start();
		UpdateServer.start(UPDATE_PORT);
		app = (MainApplication) RuntimeEnvironment.getApplication();
		// Robolectric records started services without running them, so the MainService that the
		// application started in onCreate is created and started here by hand; any other service
		// is left alone.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null && MainService.class.getName().equals(service.getComponent().getClassName())) {
			Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
		}
		// The connectivity broadcast is what the system would send when the network comes up.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@After
	public void stopHost() {
		GatewayServer.stop();
		UpdateServer.stop();
	}

	/** Starts the app at its launcher screen and waits for the splash to open the login screen. */
	protected LoginActivity startToLogin() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// the splash's time passes at about the real pace, so that its LAN search ends before it does
		waitFor("the splash to move on", () -> {
			// Each poll moves the looper clock 25 ms while waitFor sleeps 20 ms of real time;
			// waitFor's limit of 15 real seconds still applies.
			idleFor(25);
			return shadowOf(logo).peekNextStartedActivity() != null;
		});
		return next(logo, LoginActivity.class);
	}

	/** From the start: agrees to the disclaimer, logs in to the stand-in gateway and returns the home screen once its devices are in. */
	protected MainHomeActivity loginToHome() throws Exception {
		LoginActivity login = startToLogin();
		idleFor(1000);
		clickInDialog(R.string.login_btn_agree);
		MainHomeActivity home = logIn(login);
		// The home screen is returned only once at least 21 devices are in devInfoMapByDevId.
		waitFor("the gateway's devices", () -> app.devInfoMapByDevId.size() >= 21);
		return home;
	}

	/** Types the stand-in gateway's id and password on the login screen, logs in and returns the home screen. */
	protected static MainHomeActivity logIn(LoginActivity login) throws Exception {
		((EditText) login.findViewById(R.id.editText_gw_name)).setText(GatewayServer.GW_ID);
		((EditText) login.findViewById(R.id.editText_gw_pwd)).setText(GatewayServer.GW_PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainHomeActivity.class);
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper. */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger held on the item at this position past the long-press time, then lifted. */
	protected static void longPress(AdapterView<?> list, int position) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A held finger becomes a long press after the tap timeout plus the long-press timeout;
		// 200 ms more makes sure it has fired before the finger lifts.
		idleFor(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200);
		// The up event keeps the down time t, so both events belong to the same gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Idles the main looper until the condition holds, while the app's threads and the stand-in work. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// A fixed limit of 15 s of real time; the looper is idled before every check, so work
		// posted by other threads runs first.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so one that holds at the last poll
			// still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Sleeping gives the app's background threads and the servers real time to answer.
			Thread.sleep(20);
		}
	}

	/** The activity that was started last from the given one, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Intents for other screens started before the wanted one are taken off the queue and
		// dropped.
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertTrue("no " + type.getSimpleName() + " started", intent != null);
		// setup() creates, starts and resumes the activity and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The dialog on screen that shows this text. */
	protected static Dialog dialogWith(String shown) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The isShowing check skips dialogs in the list that are no longer on screen.
			if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), shown) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shows \"" + shown + "\"");
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clicks the visible view under root that shows exactly this text. */
	protected static void click(View root, String label) {
		View view = find(root, label);
		assertTrue("no \"" + label + "\" in:\n" + text(root), view != null);
		view.performClick();
		idle();
	}

	/** Clicks the button with this label in the dialog that shows it. */
	protected static void clickInDialog(int label) {
		click(dialogWith(string(label)).getWindow().getDecorView(), string(label));
	}

	private static View find(View view, String label) {
		// A hidden or gone view hides its whole subtree, even children marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matching is exact and case-sensitive, and the first match in depth-first child order
		// wins.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All the visible text under a view, one piece a line. */
	protected static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are skipped, so a list reads like "Garage\nBedroom\n8\n" with no blank
		// lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Runs the action with System.exit blocked, and asserts that it tried to end the process. */
	@SuppressWarnings("removal")
	protected static void assertExits(Runnable action) {
		// A type of its own, so the catch below can tell the blocked exit from any other
		// SecurityException.
		class Exit extends SecurityException {
		}
		SecurityManager previous = System.getSecurityManager();
		// The replacement allows every permission check, and only vetoes exits.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			action.run();
			// Reached only when the action returned normally; this AssertionError is not an Exit
			// and so fails the test.
			throw new AssertionError("the app did not exit");
		} catch (Exit e) {
			// the process would end here
		} finally {
			// The previous manager is restored in every case, so later tests run without the veto.
			System.setSecurityManager(previous);
		}
		// The looper is idled so that work posted before the exit still runs.
		idle();
	}

	/** A test is a new process: the SDK's socket thread and the database of the last one end with it. */
	@After
	public void endProcess() throws Exception {
		// Disconnect runs before uninit, so the connection closes before the SDK is torn down.
		NetSDK.disconnect();
		NetSDK.uninit();
		StaticContent.getInstance().clear();
		// Clearing the private static instance by reflection makes the next test open a new
		// CustomDataBaseHelper instead of reusing this one.
		Field db = CustomDataBaseHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Whether a dialog on screen shows this text. */
	protected static boolean shows(String text) {
		try {
			dialogWith(text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/**
	 * The process ends (its activities, receivers, SDK thread and memory go) and the app starts again
	 * on the same storage, with the stand-ins still up: a fresh MainApplication state, its onCreate,
	 * and the host's start of MainService and the network broadcast.
	 */
	protected void newProcess() throws Exception {
		// the background searches of the ending process finish first, as they would before it is killed
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			idle();
		}
		// Iterates over a copy, so changes to the activity list while activities finish cannot
		// disturb the loop.
		for (Activity activity : new java.util.ArrayList<Activity>(app.getActivityList())) {
			activity.finish();
		}
		// Receivers registered by the ending process are dropped, so they cannot receive the new
		// process's broadcasts.
		shadowOf(app).clearRegisteredReceivers();
		endProcess();
		// childHandler is the one instance field kept below, so its pending callbacks and messages
		// are removed instead.
		app.childHandler.removeCallbacksAndMessages(null);
		MainApplication fresh = new MainApplication();
		// Every non-static field declared by MainApplication takes the value a newly constructed
		// instance holds; static fields and fields of superclasses keep theirs.
		for (java.lang.reflect.Field field : MainApplication.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !"childHandler".equals(field.getName())) {
				field.setAccessible(true);
				field.set(app, field.get(fresh));
			}
		}
		app.onCreate();
		// Unlike startHost, this expects onCreate to have started a service, and builds it as
		// MainService.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** How many messages with this cmd the stand-in gateway has received. */
	protected static long received(String cmd) {
		// A plain text match on "cmd":"<cmd>" with no spaces, so received("11") counts the lines
		// that contain "cmd":"11".
		return GatewayServer.received().stream().filter(m -> m.contains("\"cmd\":\"" + cmd + "\"")).count();
	}
}
