/*
 * Validates dialog and form input and reports each failure on the field itself. The dialog checks
 * end by writing the Dialog's private showing flag through reflection, on success as well as
 * failure, so the flag always matches the latest check. passwordCheck does not touch a dialog; it
 * leaves its message in the shared static checkResult for the caller to show. Compare scores how
 * alike two strings are by edit distance.
 */
package com.ixlerio.ihome.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.widget.EditText;

import cc.talletro.ihome.wan.util.MD5Util;

import com.ixlerio.ihome.R;

import java.lang.reflect.Field;

/**
 * Checks of typed input. A failed check shows its message on the field and moves the focus
 * there. The dialog checks also keep their dialog open after a failure, in the way
 * HandleDialogCmd.letDialogDismiss releases it: through the dialog's showing flag.
 */
public class StringMatchUtil {

	/**
	 * The message of the last failed passwordCheck.
	 */
	public static String checkResult;

	/**
	 * Surrounding whitespace is trimmed, so a field holding only spaces counts as empty in every
	 * check.
	 */
	private static String textOf(EditText editText) {
		return editText.getText().toString().trim();
	}

	private static void showError(EditText editText, CharSequence message) {
		editText.setError(message);
		// Focusing the field brings it into view and shows its error popup.
		editText.requestFocus();
	}

	/**
	 * With keepOpen a following dismiss() of the dialog does nothing; without it the dialog can
	 * close again.
	 */
	private static void keepDialogOpen(DialogInterface dialog, boolean keepOpen) {
		// A DialogInterface that is not a Dialog has no such flag, so the check still passes or
		// fails without touching it.
		if (!(dialog instanceof Dialog)) {
			return;
		}
		// The private field is looked up by name on Dialog itself. If it is missing or
		// inaccessible, the exception is only printed, and the dialog closes or stays as it
		// otherwise would.
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, !keepOpen);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the field holds text. Otherwise the message is shown on the field and the dialog
	 * stays open.
	 */
	public static boolean checkInputNameIsEmpty(DialogInterface dialog, EditText editText, String message) {
		boolean notEmpty = textOf(editText).length() > 0;
		if (!notEmpty) {
			showError(editText, message);
		}
		// Runs on success too, so a dialog held open by an earlier failure is released once the
		// text is valid.
		keepDialogOpen(dialog, !notEmpty);
		return notEmpty;
	}

	/**
	 * True when the field holds an e-mail address. Otherwise the error is shown on the field and
	 * the dialog stays open.
	 */
	public static boolean emailCheck(EditText editText, DialogInterface dialog, String error) {
		boolean valid = Patterns.EMAIL_ADDRESS.matcher(textOf(editText)).matches();
		if (!valid) {
			showError(editText, error);
		}
		// Same release on success as in checkInputNameIsEmpty.
		keepDialogOpen(dialog, !valid);
		return valid;
	}

	/**
	 * The login form: both gateway ID and password must be filled in.
	 */
	public static boolean inputIsNotEmpty(Context context, EditText idEditText, EditText pwdEditText) {
		// The ID is checked first, so when both fields are empty only the ID field shows its error
		// and takes focus.
		if (textOf(idEditText).length() == 0) {
			showError(idEditText, context.getString(R.string.hint_again));
			return false;
		}
		if (textOf(pwdEditText).length() == 0) {
			showError(pwdEditText, context.getString(R.string.hint_input_pwd));
			return false;
		}
		return true;
	}

	/**
	 * The change-password form. The old password must match rightPwdMD5 (an MD5 hash), the new one
	 * must be typed twice alike and differ from the old one. On failure the message is left in
	 * checkResult.
	 */
	public static boolean passwordCheck(Context context, String rightPwdMD5, EditText oldPwdEditText,
			EditText newPwdEditText, EditText againPwdEditText) {
		String oldPwd = textOf(oldPwdEditText);
		String newPwd = textOf(newPwdEditText);
		String againPwd = textOf(againPwdEditText);
		// 0 means no failure; resource IDs are nonzero, so 0 cannot clash with a message.
		int error = 0;
		// The first failing check wins, in this order: each field's emptiness, the old password's
		// hash, the repeat, then whether the password changed. Example: old "a" with the stored
		// hash of "a", new "b" and again "c" fails at the repeat check.
		if (oldPwd.length() == 0) {
			error = R.string.hint_input_pwd;
		} else if (newPwd.length() == 0) {
			error = R.string.hint_pwd_null;
		} else if (againPwd.length() == 0) {
			error = R.string.hint_again;
		} else if (!MD5Util.encrypt(oldPwd).equals(rightPwdMD5)) {
			error = R.string.hint_old_new_error;
		} else if (!newPwd.equals(againPwd)) {
			error = R.string.hint_new_pwd_error;
		} else if (newPwd.equals(oldPwd)) {
			error = R.string.hint_pwd_no_need_change;
		}
		if (error != 0) {
			// Only failures write checkResult, so read it only after a false return.
			checkResult = context.getString(error);
			return false;
		}
		return true;
	}

	/**
	 * 10 to 15 as the single letters "A" to "F" (the value minus 10 is passed), like a hex digit.
	 */
	public static String convertTextLetter(int value) {
		// 0 gives "A" and 5 gives "F", so convertTextLetter(12 - 10) is "C".
		return String.valueOf((char) ('A' + value));
	}

	public static class Compare {

		/**
		 * How alike two strings are, from 0 (nothing in common) to 1 (equal): one minus the edit
		 * distance over the longer length.
		 */
		public static float getSimilarityRatio(String str, String target) {
			// Example: "kitten" and "sitting" have edit distance 3 and a longer length of 7,
			// giving 1 - 3/7 ≈ 0.571. Two empty strings count as equal.
			int maxLength = Math.max(str.length(), target.length());
			if (maxLength == 0) {
				return 1f;
			}
			return 1f - (float) levenshtein(str, target) / maxLength;
		}

		private static int levenshtein(String a, String b) {
			// Keeps two rows of the edit-distance table, each b.length() + 1 long, so memory grows
			// with b alone. previous[j] is the distance from the first i - 1 characters of a to
			// the first j characters of b.
			int[] previous = new int[b.length() + 1];
			int[] current = new int[b.length() + 1];
			for (int j = 0; j <= b.length(); j++) {
				previous[j] = j;
			}
			for (int i = 1; i <= a.length(); i++) {
				current[0] = i;
				for (int j = 1; j <= b.length(); j++) {
					int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
					// The three choices are insert (left cell), delete (cell above), and keep or
					// substitute (diagonal cell plus cost).
					current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
				}
				// Swapping reuses the old row, because the next pass rewrites all of it. After the
				// last pass, previous holds the final row.
				int[] swap = previous;
				previous = current;
				current = swap;
			}
			return previous[b.length()];
		}
	}
}
