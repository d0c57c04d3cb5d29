/*
 * Checks for and installs the home-screen shortcut through the launcher's own interfaces.
 * hasShortcut queries each known launcher provider in turn and stops at the first one that lists
 * the app name. createShortcut broadcasts the install action with the name, icon and launch
 * intent.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.LogoActivity;

/**
 * The launcher shortcut that starts LogoActivity.
 */
public class ShortcutTool {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/** Settings providers of the stock launchers; their favorites table lists the shortcuts. */
	private static final String[] LAUNCHER_AUTHORITIES = {
			"com.android.launcher.settings",
			"com.android.launcher2.settings",
			"com.android.launcher3.settings" };

	/**
	 * Asks the launcher whether a shortcut titled with the app name exists. A launcher that does
	 * not answer counts as having none.
	 */
	public static boolean hasShortcut(Context context) {
		String title = context.getString(R.string.app_name);
		for (String authority : LAUNCHER_AUTHORITIES) {
			// Each authority is tried in order; a query that throws or finds nothing moves on to
			// the next.
			Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { "title" },
						"title=?", new String[] { title }, null);
				// Matched by title only, so any shortcut with the same label counts.
				if (cursor != null && cursor.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// No such provider here, or no permission to read it.
			} finally {
				// Runs on every path, the early return included, so no cursor stays open.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Asks the launcher to add a shortcut to the start screen, LogoActivity.
	 */
	public static void createShortcut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// MAIN with LAUNCHER makes the shortcut start LogoActivity the way the app icon would.
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, LogoActivity.class);

		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon_on);
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}
}
