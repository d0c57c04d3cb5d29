/*
 * Lists the gateway's scenes in a grid, highlights the active one and activates a scene when its
 * cell is tapped. The list is converted from app.sceneInfoMap, and it is rebuilt and pushed into
 * the adapter whenever message 97 or 98 arrives. The restore path posts 98 itself. Taps index into
 * the same scenes field, so the field and the adapter's data are always replaced together.
 */
package com.ixlerio.ihome.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.GridViewAdapterForScene;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.List;
import java.util.Map;

/**
 * 情景的相关操作
 * */

public class SceneActivity extends BaseActivity {
	private List<Map<String, Object>> scenes;
	private GridView gridView;
	private TextView emptyTextView;
	private GridViewAdapterForScene adapterForScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.main);
	}

	@Override
	public void initUi() {
		scenes = MapListTool.map2List(app.sceneInfoMap);
		gridView = (GridView) findViewById(R.id.gridView_main);
		emptyTextView = (TextView) findViewById(R.id.empty_scene);
		emptyTextView.setText(R.string.hint_no_data);
		// With no scenes the grid is hidden and the empty hint text is shown in its place.
		gridView.setEmptyView(emptyTextView);
		adapterForScreen = new GridViewAdapterForScene(scenes, this,true,gridView);
		gridView.setAdapter(adapterForScreen);
		doGridViewClick();
		setGridSelected();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Posting 98 goes through handleChildMessage, which reloads the scenes after the activity
		// is restored.
		getMessageAction().sendMessage(98);
	}

	@Override
	public void handleChildMessage(Message msg) {
		// 处理子类接受到的消息
		if (msg.what == 98 || msg.what == 97) {

			scenes = MapListTool.map2List(app.sceneInfoMap);
			adapterForScreen.changeData(scenes);
			setGridSelected();
		}

	}

	private void doGridViewClick() {
		// 网格视图Item点击响应
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map tempMap = scenes.get(position);
				String gwId = String.valueOf(tempMap.get("T_SCENE_GW_ID"));
				String sceneID = String.valueOf(tempMap.get("T_SCENE_ID"));
				String name = String.valueOf(tempMap.get("T_SCENE_NAME"));
				String icon = String.valueOf(tempMap.get("T_SCENE_ICON"));
				// Without a usable network nothing is sent and an error dialog appears instead.
				if (app.isNetWorkCanUse) {
					SendMessage.sendSetSceneMsg(app, gwId, "0", sceneID, name,
							icon, "2", true);
				} else {
					CustomDialogShow.showCustomOneButtonDialog(
							SceneActivity.this, 0, R.string.hint_neterror,
							R.string.hint_neterror, true, true, false);
				}
			}
		});
	}

	private void setGridSelected() {
		// The index starts at -1 because it is incremented before the test, so the first scene is
		// 0. Only the first scene whose T_SCENE_STATUS is "2" is selected. For statuses
		// "0","2","2" the loop stops at index 1, and if nothing matches, neither the adapter nor
		// the grid is touched.
		int index = -1;
		for (Map temp : scenes) {
			index++;
			if ("2".equals(String.valueOf(temp.get("T_SCENE_STATUS")))) {
				adapterForScreen.setSelectPostion(index);
				gridView.setSelection(index);
				break;
			}
		}
	}

}
