/*
 * Builds a mail intent but does not start it; the caller passes it to startActivity.
 */
package com.ixlerio.ihome.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailUtil {

	/**
	 * An intent that opens the user's mail app with the subject and body filled in; the user
	 * picks the recipient. Outside an activity (the crash report is started from a notification)
	 * it opens a new task.
	 */
	public static Intent mailTo(Context context, String subject, String body) {
		// ACTION_SENDTO with a bare mailto: URI resolves only to apps that handle mailto, and it
		// leaves the recipient blank.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
