/*
 * Signs in to reach the home screen, waits a second, then prints that screen's class name and
 * visible text; it asserts nothing and serves as a runnable walkthrough.
 */
package com.ixlerio.ihome;

import android.app.Activity;

import org.junit.Test;

/**
 * The start, with Robolectric as the host: the application and the launcher screen come from the
 * manifest, the splash moves on to the login screen, the stand-in gateway's id and password are
 * typed and login is pressed. Prints the screen reached and its visible text. Run it with
 * mvn -B -q test -Dtest=StartExample (the stand-in gateway and update server start in-process).
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = loginToHome();
		// A second of app time passes before the text is read.
		idleFor(1000);
		System.out.println("\n=== Screen: " + screen.getClass().getSimpleName() + " ===\n"
				+ text(screen.getWindow().getDecorView()) + "===");
	}
}
