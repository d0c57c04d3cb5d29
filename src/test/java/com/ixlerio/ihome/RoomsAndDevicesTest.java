package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ixlerio.ihome.activity.AreaActivity;
import com.ixlerio.ihome.activity.DevicesActivity;
import com.ixlerio.ihome.activity.MainHomeActivity;

import stubs.gateway.GatewayServer;

public class RoomsAndDevicesTest extends AppTestBase {

	private MainHomeActivity home;

	@Test
	public void browseDevicesByRoomAndByCategory() throws Exception {
		home = loginWithDevices();
		AreaActivity area = next(tile(1), AreaActivity.class);
		pick(area, 2);
		assertEquals("[Air sensor|Kitchen|CO2:|VOC:, Gas valve|Kitchen|Standby On, Kitchen switch|Kitchen|On Off Off]", rows(area).toString());

		GatewayServer.setDeviceOnline("D10", false);
		waitFor("the gas valve offline", () -> rows(area).toString().contains("Gas valve|Kitchen|Offline"));

		DevicesActivity devices = next(tile(2), DevicesActivity.class);
		pick(devices, 2);
		assertEquals("[Back door lock|Hall|Locked Deadbolt off Alarm cleared, Door sensor|Hall|Standby Armed, Front door lock|Hall|Deadbolt on, Siren|Hall|Standby]", rows(devices).toString());
	}

	private MainHomeActivity loginWithDevices() throws Exception {
		MainHomeActivity home = loginToHome();
		waitFor("the devices", () -> app.devInfoMapByDevId.size() >= 21);
		return home;
	}

	/** Taps a tile of the home screen; returns the home screen, which started the tile's screen. */
	private MainHomeActivity tile(int position) {
		GridView grid = home.findViewById(R.id.gridView_main);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return home;
	}

	/** Moves the screen's gallery to this item. */
	private static void pick(View screen, int position) {
		((Gallery) screen.findViewById(R.id.gallery1)).setSelection(position);
		idleFor(500);
	}

	private static void pick(android.app.Activity screen, int position) {
		pick(screen.getWindow().getDecorView(), position);
	}

	/** Each row of the screen's device list, its lines joined with |. */
	private static List<String> rows(android.app.Activity screen) {
		ListView list = screen.findViewById(R.id.listView_device);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			String row = text(adapter.getView(i, null, list));
			rows.add(row.trim().replaceAll("\\s*\n", "|").replaceAll("\\s+", " "));
		}
		Collections.sort(rows);
		return rows;
	}
}
