/*
 * Tests the message center reached through the More tile of the home grid. It covers the records
 * caught up after login plus one offline message, the sorting of the first tab, the alarm, offline
 * and sensor tabs, and deleting everything in one tab. The helpers read tabs from the pager's
 * fragments and adapters rather than from what is on screen.
 */
package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.MoreActivity;
import com.ixlerio.ihome.activity.childActivity.MessageActivity;

import stubs.gateway.GatewayServer;

public class MessageCenterTest extends AppTestBase {

	@Test
	public void tabsSortAndDeleteAllOfATab() throws Exception {
		MainHomeActivity home = loginToHome();
		// the caught-up alarm of the door sensor (hall) and the three weighings of the scale (bedroom)
		waitFor("the caught-up records", () -> app.dbHelper.selectMsgInfo(GatewayServer.GW_ID, "T_MSG_TIME", "DESC", "").size() == 4);
		// Taking this device offline adds a fifth record. The query with "1" as its last argument
		// must then return exactly one record.
		GatewayServer.setDeviceOnline("0001001400000001", false);
		waitFor("the offline message", () -> app.dbHelper.selectMsgInfo(GatewayServer.GW_ID, "T_MSG_TIME", "DESC", "1").size() == 1);

		MoreActivity more = tile(home, 5, MoreActivity.class);
		MessageActivity messages = tile(more, 0, MessageActivity.class);
		ViewPager pager = (ViewPager) messages.findViewById(R.id.viewPager);
		// Five rows: the four caught-up records, plus the offline one as the newest.
		waitFor("all messages, newest first", () -> rows(messages, 0).equals("Ceiling light|Scale|Door sensor|Scale|Scale"));

		// sort by room (Living room 1, Bedroom 2, Hall 4), then the other way round, then by type
		sortBy(messages, R.string.more_message_order_by_area);
		waitFor("by room", () -> rows(messages, 0).equals("Door sensor|Scale|Scale|Scale|Ceiling light"));
		((CheckBox) page(messages, 0).findViewById(R.id.checkBox_sort)).performClick();
		waitFor("by room, reversed", () -> rows(messages, 0).equals("Ceiling light|Scale|Scale|Scale|Door sensor"));
		sortBy(messages, R.string.more_message_order_by_type);
		// The reversed direction stays in force when the sort key changes to type.
		waitFor("by type (03, 45, 61), reversed", () -> rows(messages, 0).equals("Door sensor|Scale|Scale|Scale|Ceiling light"));

		// the alarm, offline and sensor tabs
		pager.setCurrentItem(1);
		waitFor("the alarm tab", () -> rows(messages, 1).equals("Door sensor"));
		pager.setCurrentItem(2);
		waitFor("the offline tab", () -> rows(messages, 2).equals("Ceiling light"));
		pager.setCurrentItem(3);
		waitFor("the sensor tab", () -> rows(messages, 3).equals("Scale(64.8KG)|Scale(65.4KG)|Scale(66.0KG)"));

		// delete all of the offline tab after confirming
		pager.setCurrentItem(2);
		idle();
		// The delete-all label is clicked wherever it sits in the activity's window, then the OK
		// button of the confirm dialog.
		click(messages.getWindow().getDecorView(), string(R.string.operation_delete_all));
		click(dialogWith(string(R.string.operation_suredel)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the offline tab emptied", () -> rows(messages, 2).isEmpty());
		pager.setCurrentItem(0);
		// Only the offline record goes, so four rows stay on the first tab.
		waitFor("the other messages kept", () -> rows(messages, 0).split("\\|").length == 4 && !rows(messages, 0).contains("Ceiling light"));
	}

	private static void sortBy(MessageActivity messages, int label) {
		// Opens the column popup on the page now shown and clicks every menu row whose text equals
		// the label. If no row matches, nothing is clicked.
		page(messages, messages.<ViewPager>findViewById(R.id.viewPager).getCurrentItem()).findViewById(R.id.textView_column).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (string(label).equals(menu.getAdapter().getItem(i).toString())) {
				menu.performItemClick(null, i, i);
			}
		}
		idle();
	}

	private static <T extends Activity> T tile(Activity from, int position, Class<T> type) {
		GridView grid = (GridView) from.findViewById(R.id.gridView_main);
		// The child view at the position goes with the click, as a real tap would pass it. idle()
		// then lets the next activity start before next() asks for it.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
		return next(from, type);
	}

	private static View page(MessageActivity messages, int position) {
		ViewPager pager = (ViewPager) messages.findViewById(R.id.viewPager);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page the
		// pager has not created yet has no fragment, so getView() would be called on null; the
		// test selects a tab before reading it.
		return messages.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
	}

	/** The device names of a page's rows, top down (as its list builds them, also below the screen's end). */
	private static String rows(MessageActivity messages, int position) {
		ListView list = (ListView) page(messages, position).findViewById(R.id.listView_for_show_device);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null recycled view makes the adapter build a fresh row for every position. An
			// empty list returns "", which the emptied-tab check relies on.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i > 0 ? "|" : "").append(text(row.findViewById(R.id.textView_msg_name)).trim());
		}
		return sb.toString();
	}
}
