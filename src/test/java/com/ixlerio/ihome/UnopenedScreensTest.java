/*
 * Checks the share list's add, delete and select-all across its email and phone pages, and that
 * the role and permission screens show their content. Helpers drive the share screen: add fills
 * the Add dialog, tick and shown work on row views built straight from the adapter, and page
 * switches the gallery page.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.ixlerio.ihome.activity.childActivity.CharacterActivity;
import com.ixlerio.ihome.activity.childActivity.PermissionActivity;
import com.ixlerio.ihome.activity.childActivity.ShareActivity;

/** The screens that nothing in the app opens, started from their manifest entries. */
public class UnopenedScreensTest extends AppTestBase {

	/** Adds an entry through the Add button's dialog; returns the dialog's field. */
	static EditText add(ShareActivity share, String entry) {
		click(share.getWindow().getDecorView(), string(R.string.operation_add));
		View dialog = dialogWith(string(R.string.operation_modify_share)).getWindow().getDecorView();
		EditText field = dialog.findViewById(R.id.editText_phonenum);
		field.setText(entry);
		click(dialog, string(R.string.operation_sure));
		// The field is returned so a caller can read its error while a refused dialog is still
		// open.
		return field;
	}

	static List<String> shown(ShareActivity share) {
		ListView list = share.findViewById(R.id.listView_share);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from the adapter, not the ListView's children, so rows not laid out count
			// too.
			rows.add(text(list.getAdapter().getView(i, null, list)).trim());
		}
		return rows;
	}

	static void tick(ShareActivity share, int row) {
		ListView list = share.findViewById(R.id.listView_share);
		// The row view is never attached, so the tick counts only if the check box writes through
		// to the adapter's data, which the following delete relies on.
		list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox_msg).performClick();
	}

	static void page(ShareActivity share, int position) {
		((Gallery) share.findViewById(R.id.gallery1)).setSelection(position);
		// Half a second lets the page change reach the list.
		idleFor(500);
	}

	@Test
	public void shareListAddsRefusesDeletesAndSelectsAll() throws Exception {
		// The login comes first; the entries below are stored under app.gwID.
		loginToHome();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		idle();
		EditText field = add(share, "not-an-address");
		// A malformed address leaves the dialog open with hint_emailcheck on the field, so the
		// same dialog is confirmed again after the fix.
		assertEquals(string(R.string.hint_emailcheck), String.valueOf(field.getError()));
		field.setText("anna@example.com");
		click(dialogWith(string(R.string.operation_modify_share)).getWindow().getDecorView(), string(R.string.operation_sure));
		add(share, "ben@example.com");
		assertEquals("[anna@example.com, ben@example.com]", shown(share).toString());
		tick(share, 1);
		click(share.getWindow().getDecorView(), string(R.string.operation_delete));
		assertEquals("[anna@example.com]", shown(share).toString());

		// Page 1 is the phone list, which takes numbers.
		page(share, 1);
		add(share, "5551234");
		add(share, "5559876");
		tick(share, 0);
		click(share.getWindow().getDecorView(), string(R.string.operation_delete));
		assertEquals("[5559876]", shown(share).toString());

		page(share, 0);
		add(share, "carl@example.com");
		// Select all and delete empties only the email page; the phone number stays in the
		// database.
		click(share.getWindow().getDecorView(), string(R.string.operation_checkall));
		click(share.getWindow().getDecorView(), string(R.string.operation_delete));
		assertEquals("[]", shown(share).toString());
		List<Map> left = app.dbHelper.selectShareInfo("phone", app.gwID);
		assertEquals(1, left.size());
		assertTrue(app.dbHelper.selectShareInfo("email", app.gwID).isEmpty());

		page(share, 2);
		// The third page shows five rows, none of them added here.
		assertEquals(5, shown(share).size());
	}

	@Test
	public void roleAndPermissionScreensShowTheirContent() throws Exception {
		loginToHome();
		CharacterActivity roles = Robolectric.buildActivity(CharacterActivity.class).setup().get();
		String shown = text(roles.getWindow().getDecorView());
		for (int role : new int[] { R.string.more_role_guest, R.string.more_role_master, R.string.more_role_family }) {
			assertTrue(shown, shown.contains(string(role)));
		}
		PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		// With nothing to list, the permission screen shows its empty view with hint_no_data.
		assertEquals(View.VISIBLE, permissions.findViewById(R.id.emptyView).getVisibility());
		assertEquals(string(R.string.hint_no_data), text(permissions.findViewById(R.id.emptyView)).trim());
	}
}
