/*
 * Shows timed scene groups in one of two modes, picked by the boolean intent extra "mode". In
 * setting mode it builds a tab pager with one TimingSceneFragment per group (1 and 2). Its save
 * and add buttons and its rename dialog forward actions to fragments that registered through
 * setOnGetMsgFromActivity, looked up by tab position. Otherwise it shows a grid of scenes read
 * from app.dbHelper: tapping a scene sends a request to flip its availability, and message 118
 * reloads the grid and highlights the first available scene.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import org.json.JSONArray;

import com.ixlerio.customview.tabs.TabPagerFragment;
import com.ixlerio.customview.tabs.TabPagerSpace;
import com.ixlerio.customview.tabs.TabView;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.adapter.GridViewAdapterForTimingScene;
import com.ixlerio.ihome.fragment.TimingSceneFragment;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.view.InputDialog;
import com.ixlerio.ihome.view.TimingSceneView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimingSceneActivity extends BaseActivity {

	private TabPagerFragment tabPagerFragment;

	private GridView gridView;
	private GridViewAdapterForTimingScene mAdapterForTimingScene;

	/**
	 * Scene rows from selectTimingScene, each a Map holding T_TIMING_SCENE_GROUP_ID and
	 * T_TIMING_SCENE_AVAILABLE; loaded only in grid mode.
	 */
	private List scenes;

	private boolean isSettingMode;

	/**
	 * Action codes passed to fragments through onGetMsgFromActivity.
	 */
	public static final int ACTION_ADD_SCENE = 0;

	public static final int ACTION_EDIT_GROUP_NAME = 1;

	public static final int ACTION_SAVE_DATA = 2;

	/**
	 * Fragments registered to receive actions. The list index is treated as the tab position, so
	 * registration order has to match tab order.
	 */
	private List<MessageActivity.OnGetMsgFromActivity> mGetMsgFromActivity = new ArrayList<MessageActivity.OnGetMsgFromActivity>();

	private InputDialog mInputDialog;

	private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Picks the fragment at the current tab's index; List.get throws
			// IndexOutOfBoundsException if no fragment is registered there.
			MessageActivity.OnGetMsgFromActivity onGetMsgFromActivity = getMsgFromActivity(tabPagerFragment.getCurrentTabPager());
			switch (v.getId()) {
			case R.id.button_save:
				sendMsg2Fragment(onGetMsgFromActivity, ACTION_SAVE_DATA, null);
				break;
			case R.id.button_add:
				sendMsg2Fragment(onGetMsgFromActivity, ACTION_ADD_SCENE, null);
				break;
			default:
				break;
			}
		}
	};

	private InputDialog.OnInputDialogSubmitListener mInputDialogSubmitListener = new InputDialog.OnInputDialogSubmitListener() {

		@Override
		public void onInputSubmit(DialogInterface dialogInterface, String input, int actionID) {
			// actionID both selects the fragment by index and travels in arg1, with the entered
			// text in obj.
			Message msg = new Message();
			msg.arg1 = actionID;
			msg.obj = input;
			sendMsg2Fragment(getMsgFromActivity(actionID), ACTION_EDIT_GROUP_NAME, msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		// initUi reads isSettingMode to choose which views to look up, so it is set here together
		// with the layout.
		isSettingMode = getIntent().getBooleanExtra("mode", false);
		if (isSettingMode) {
			setContentView(R.layout.timing_scene);
		} else {
			setContentView(R.layout.main);
		}
	}

	@Override
	public void initUi() {
		// Grid mode: scenes must be loaded before the adapter is built from them, and
		// setGridSelected needs that adapter.
		if (!isSettingMode) {
			gridView = (GridView) findViewById(R.id.gridView_main);
			selectTimingSceneDataFromDB();
			mAdapterForTimingScene = new GridViewAdapterForTimingScene(scenes, this, true, gridView);
			gridView.setAdapter(mAdapterForTimingScene);
			doGalleryClick();
			setGridSelected();
		} else {
			Button button_save = (Button) findViewById(R.id.button_save);
			button_save.setText(R.string.operation_save);
			button_save.setOnClickListener(mOnButtonClickListener);
			Button button_add = (Button) findViewById(R.id.button_add);
			button_add.setText(R.string.operation_add_scene);
			button_add.setOnClickListener(mOnButtonClickListener);

			mInputDialog = new InputDialog(this);
			mInputDialog.setOnInputDialogSubmitListener(mInputDialogSubmitListener);

			tabPagerFragment = (TabPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_timing_scene);

			// Tabs are added for group 1 and then group 2, so group 1 is tab position 0.
			createTab(1);
			createTab(2);
			tabPagerFragment.setOnTabChangedListener(mOnTabChangedListener);

		}
	}

	private void createTab(int groupID) {
		TabPagerSpace tabPagerSpace = new TabPagerSpace(this);
		// The tab label is hint_timing_scene_group formatted with the group id, and it is also
		// passed to the fragment as its group name.
		String tabName = getString(R.string.hint_timing_scene_group, groupID);
		tabPagerSpace.setIndicator(tabName);
		Bundle bundle = new Bundle();
		bundle.putInt("T_TIMING_SCENE_GROUP_ID", groupID);
		bundle.putString("T_TIMING_SCENE_GROUP_NAME", tabName);
		TimingSceneFragment tFragment = new TimingSceneFragment();
		tFragment.setArguments(bundle);
		tabPagerSpace.setFragment(tFragment);
		tabPagerFragment.addTabPager(tabPagerSpace);
	}

	private void selectTimingSceneDataFromDB() {
		scenes = app.dbHelper.selectTimingScene();
	}

	public void setOnGetMsgFromActivity(MessageActivity.OnGetMsgFromActivity mFragmentGetMsg) {
		mGetMsgFromActivity.add(mFragmentGetMsg);
	}

	private void sendMsg2Fragment(MessageActivity.OnGetMsgFromActivity whichFragment, int actionId, Message msg) {
		whichFragment.onGetMsgFromActivity(actionId, msg);
	}

	private MessageActivity.OnGetMsgFromActivity getMsgFromActivity(int pos) {
		return mGetMsgFromActivity.get(pos);
	}

	private TabView.OnTabChangedListener mOnTabChangedListener = new TabView.OnTabChangedListener() {
		@Override
		public boolean onPreTabChange(int tabPagerPosition) {
			return false;
		}

		@Override
		public void onTabChanged(int tabPagerPosition) {
		}

		@Override
		public void onTabLongClicked(int tabPagerPosition) {
			// A long press opens the rename dialog, passing the tab position.
			mInputDialog.showInputDialog(tabPagerPosition, null);
		}
	};

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void doGalleryClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Scene rows are read by grid position, so the grid order must match scenes.
				Map tempMap = (Map) scenes.get(position);
				String groupID = String.valueOf(tempMap.get("T_TIMING_SCENE_GROUP_ID"));
				String groupState = String.valueOf(tempMap.get("T_TIMING_SCENE_AVAILABLE"));
				if (app.isNetWorkCanUse) {
					// Requests the opposite state: a stored "2" asks for "1", and any other value
					// asks for "2". The grid is not changed here; it reloads when message 118
					// reaches handleChildMessage.
					SendMessage.sendSetTimingSceneMsg(app, app.gwID, "0", groupID, null, "2".equals(groupState) ? "1" : "2", new JSONArray());
				} else
					CustomDialogShow.showCustomOneButtonDialog(TimingSceneActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
			}

		});
	}

	/**
	 * Highlights the first scene that TimingSceneGroup.isAvailable accepts. It first selects -1,
	 * so nothing stays highlighted when no scene matches or scenes is empty. Because i starts at
	 * -1 and is incremented before each test, it equals the current index; for example, a first
	 * match at the third scene selects 2.
	 */
	private void setGridSelected() {
		int i = -1;
		setCurrentPosition(i);
		Map itemMap;
		for (Object object : scenes) {
			i++;
			itemMap = (Map) object;
			String item = String.valueOf(itemMap.get("T_TIMING_SCENE_AVAILABLE"));
			if (TimingSceneView.TimingSceneGroup.isAvailable(item)) {
				setCurrentPosition(i);
				break;
			}
		}
	}

	private void setCurrentPosition(int position) {
		// The adapter highlight and the grid selection are set together, so both point at the same
		// item.
		mAdapterForTimingScene.setSelectPostion(position);
		gridView.setSelection(position);
	}

	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
		// Grid mode only, because in setting mode the grid and its adapter were never created.
		if (118 == msg.what && !isSettingMode) {
			selectTimingSceneDataFromDB();
			mAdapterForTimingScene.changeData(scenes);
			setGridSelected();
		}
	}

}
