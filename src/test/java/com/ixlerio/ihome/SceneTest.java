package com.ixlerio.ihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixlerio.ihome.activity.MainHomeActivity;
import com.ixlerio.ihome.activity.SceneActivity;
import com.ixlerio.ihome.activity.SceneSettingActivity;

import stubs.gateway.GatewayServer;

public class SceneTest extends AppTestBase {

	/** Home, once the gateway's scenes have come in. */
	private MainHomeActivity home() throws Exception {
		MainHomeActivity home = loginToHome();
		waitFor("the scenes", () -> app.sceneInfoMap.size() == 3);
		return home;
	}

	private static void clickItem(GridView grid, int position) {
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
		idle();
	}

	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && has(dialog.getWindow().getDecorView(), ProgressBar.class)) {
				return true;
			}
		}
		return false;
	}

	private static boolean has(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), type)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The grid cell whose icon has the pressed background, or -1. */
	private static int highlighted(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Drawable bg = grid.getChildAt(i).findViewById(R.id.imageView_grid).getBackground();
			if (bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.grid_bg_pressed) {
				return grid.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	@Test
	public void runScene() throws Exception {
		MainHomeActivity home = home();
		clickItem((GridView) home.findViewById(R.id.gridView_main), 0);
		SceneActivity scenes = next(home, SceneActivity.class);
		GridView grid = (GridView) scenes.findViewById(R.id.gridView_main);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Home\nAway\nNight\n", text(grid));

		clickItem(grid, 1);
		assertTrue(progressShowing());
		waitFor("the scene to run", () -> "2".equals(GatewayServer.scenes().optJSONObject(1).optString("status")));
		waitFor("the reply", () -> "2".equals(app.sceneInfoMap.get(GatewayServer.GW_ID + "2").get("T_SCENE_STATUS")));
		assertTrue(text(scenes.getWindow().getDecorView()).contains("Away ran"));
		idleFor(5000);
		assertTrue(!progressShowing());
		assertEquals(1, highlighted(grid));
		assertEquals("1", GatewayServer.scenes().optJSONObject(0).optString("status"));
	}

	private static void longClickItem(AdapterView<?> list, int position) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Clicks the button with this label in the pop-up (action sheet, list) shown last. */
	private static void clickInPopup(String label) {
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
	}

	private SceneSettingActivity sceneSettings(MainHomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.gridView_main);
		longClickItem(grid, 0);
		return next(home, SceneSettingActivity.class);
	}

	@Test
	public void manageScenes() throws Exception {
		SceneSettingActivity settings = sceneSettings(home());
		Gallery gallery = (Gallery) settings.findViewById(R.id.gallery1);
		assertEquals("Home\nAway\nNight\n", text(gallery));

		longClickItem(gallery, 0);
		clickInPopup(string(R.string.operation_add_scene));
		Dialog add = dialogWith(string(R.string.operation_modify_scene));
		EditText name = (EditText) add.findViewById(R.id.editText_input_scene_name);
		click(add.getWindow().getDecorView(), string(R.string.operation_sure));
		assertEquals(string(R.string.hint_input_name), String.valueOf(name.getError()));
		name.setText("Party");
		clickItem((GridView) add.findViewById(R.id.gridView_choose_icon), 5);
		click(add.getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the new scene", () -> text(gallery).contains("Party"));
		assertEquals(3, gallery.getSelectedItemPosition());
		assertEquals("{\"sceneID\":\"4\",\"name\":\"Party\",\"icon\":\"5\",\"status\":\"1\"}",
				GatewayServer.scenes().optJSONObject(3).toString());

		longClickItem(gallery, 3);
		clickInPopup(string(R.string.operation_modify_scene));
		Dialog edit = dialogWith("Party");
		((EditText) edit.findViewById(R.id.editText_input_scene_name)).setText("Dinner");
		click(edit.getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the rename", () -> text(gallery).contains("Dinner"));
		assertEquals("{\"sceneID\":\"4\",\"name\":\"Dinner\",\"icon\":\"5\",\"status\":\"1\"}",
				GatewayServer.scenes().optJSONObject(3).toString());

		longClickItem(gallery, 3);
		clickInPopup(string(R.string.operation_del_scene));
		click(dialogWith(string(R.string.operation_suredel)).getWindow().getDecorView(), string(R.string.operation_sure));
		waitFor("the deletion", () -> !text(gallery).contains("Dinner"));
		assertEquals(3, GatewayServer.scenes().length());
		assertEquals("Home\nAway\nNight\n", text(gallery));
	}
}
