/*
 * Shows one pager tab listing the timed scenes of a single group, loaded from the database by the
 * group ID passed in the arguments. The host activity must be a TimingSceneActivity, which sends
 * this fragment messages: 0 opens the settings screen for a new scene, 1 renames a tab, and 2
 * uploads the list. Tapping a row opens the settings screen with that scene, and the returned
 * scene either replaces that row or is appended. A long press opens an action sheet that deletes
 * one row or all rows, in memory only.
 */
package com.ixlerio.ihome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.tabs.PagerFragment;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.childActivity.MessageActivity;
import com.ixlerio.ihome.activity.childActivity.TimingSceneActivity;
import com.ixlerio.ihome.activity.childActivity.TimingSceneSettingActivity;
import com.ixlerio.ihome.adapter.ListViewAdapterForTimingScene;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.JsonTool;
import com.ixlerio.ihome.view.TimingSceneView;

import java.util.List;

public class TimingSceneFragment extends PagerFragment implements MessageActivity.OnGetMsgFromActivity {

	public static final String EXTRA_TIMING_SCENE = "timingScene";

	private MainApplication app;
	private List<TimingSceneView.TimingScene> timingSceneData;
	private ListView mListView;
	private ListViewAdapterForTimingScene mAdapterForTimingScene;
	private ActionSheet mActionSheet;
	/**
	 * The index of the row being edited. The value -1 marks a new scene that should be appended
	 * when the settings screen returns.
	 */
	private int mCurrentListPos;
	/**
	 * The row that was long-pressed, which the single-item delete removes.
	 */
	private int mSaveListViewPosition;
	private TimingSceneView.TimingSceneGroup mSceneGroup;

	public static final int TIMING_SCENE_SET_REQUEST_CODE = 1001;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (MainApplication) activity.getApplication();
		// Any other host activity makes this cast throw a ClassCastException. The registration is
		// what lets onGetMsgFromActivity receive the add, rename and upload messages.
		TimingSceneActivity activity2 = (TimingSceneActivity) activity;
		activity2.setOnGetMsgFromActivity(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_content_listview, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initUi(view);
	}

	private void initUi(View view) {
		mListView = (ListView) view.findViewById(R.id.listView_for_show_device);

		// Falls back to group 1 when no ID was passed. getArguments() must not be null here.
		int groupID = getArguments().getInt("T_TIMING_SCENE_GROUP_ID", 1);
		mSceneGroup = app.dbHelper.selectTimingSceneGroupByGroupID(groupID);
		// An empty name in the database is replaced by the name passed in the arguments before the
		// tab title is set.
		if(StringUtil.isNullOrEmpty(mSceneGroup.groupName)){
			mSceneGroup.groupName = getArguments().getString("T_TIMING_SCENE_GROUP_NAME");
		}
		onSetGroupName(mSceneGroup.groupName);
		timingSceneData = app.dbHelper.selectTimingSceneByGroupID(groupID);

		mAdapterForTimingScene = new ListViewAdapterForTimingScene(getActivity(), timingSceneData);

		mListView.setAdapter(mAdapterForTimingScene);

		doListViewClick();

		mActionSheet = new ActionSheet(getActivity());
		mActionSheet.addItem(initListViewActionButtons());
	}

	// 设置mActionSheet中的ActionButton
	// 设置默认状态下Context对话框中的按钮
	private ActionButton[] initListViewActionButtons() {
		// Ids 0 and 1 match the switch cases in onClickActionButton. Cancel (-1) matches no case,
		// so it changes nothing.
		int actionIds[] = new int[] { 0, 1, -1 };
		int actionTextIds[] = new int[] { R.string.operation_delete, R.string.operation_delete_all, R.string.operation_cancle };
		ActionButton.ActionStyle[] actionStyles = new ActionButton.ActionStyle[] { ActionButton.ActionStyle.Warn,
				ActionButton.ActionStyle.Warn, ActionButton.ActionStyle.Cancel };
		return ActionButton.addActionButtons(getActivity(), actionIds, actionTextIds, actionStyles, onClickActionButton);
	}

	private ActionButton.OnClickActionButton onClickActionButton = new ActionButton.OnClickActionButton() {

		@Override
		public void onClickActionButton(Context context, int buttonId) {
			switch (buttonId) {
				case 0:// 删除一个item
					// Changes the in-memory list only. The database and the gateway see the change
					// only when message 2 uploads the list.
					timingSceneData.remove(mSaveListViewPosition);
					mAdapterForTimingScene.notifyDataSetChanged();
					break;
				case 1:// 全部删除
					timingSceneData.clear();
					mAdapterForTimingScene.notifyDataSetChanged();
					break;
			}
		}
	};

	private void doListViewClick() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The settings result arrives asynchronously, so mCurrentListPos is already set to
				// this row when onActivityResult uses it.
				setTimingSceneValues(timingSceneData.get(position));
				mCurrentListPos = position;
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				mSaveListViewPosition = position;
				mActionSheet.showAtBottom(view);
				return true;
			}
		});
	}

	/**
	 * 设置新建的或修改过的定时场景对象的值
	 * 
	 * @param ts
	 */

	private void setTimingSceneValues(TimingSceneView.TimingScene ts) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_TIMING_SCENE, ts);
		app.currActivity.JumpForFragmentResult(this, TimingSceneSettingActivity.class, TIMING_SCENE_SET_REQUEST_CODE,
				bundle);
	}

	// 从设置定时场景的界面返回后的回调函数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and results that were cancelled, are ignored.
		if (TIMING_SCENE_SET_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			TimingSceneView.TimingScene scene = (TimingSceneView.TimingScene) data.getParcelableExtra(EXTRA_TIMING_SCENE);
			if(scene != null){
				// After message 0, mCurrentListPos is -1, so the scene is appended. After tapping
				// row 2, row 2 is replaced by the returned scene.
				if (mCurrentListPos == -1)
					timingSceneData.add(scene);
				else
					timingSceneData.set(mCurrentListPos, scene);
				mAdapterForTimingScene.notifyDataSetChanged();
			}
		}
	}

	private void onSetGroupName(String groupName) {
		// Tabs are numbered from zero while group IDs start at 1, so group 3 maps to tab 2.
		onSetGroupName(mSceneGroup.groupID - 1, groupName);
	}

	/**
	 * 从Activity重命名组名后回调过来的结果
	 * 
	 * @param inputName
	 */
	private void onSetGroupName(int whichTab, String inputName) {
		if (!StringUtil.isNullOrEmpty(inputName)) {
			TextView title = (TextView) getParent().getCurrentIndicatorView(whichTab);
			// The tab title and mSceneGroup.groupName are written only when the new name differs
			// from the current title. Empty or null names are skipped.
			if (title != null && !title.getText().equals(inputName)) {
				title.setText(inputName);
				mSceneGroup.groupName = inputName;
			}
		}
	}

	/**
	 * 显示进度框，一旦设置好进度框监听数据返回后，自动显示对话框
	 */
	private void showProgressDialog() {
		// The upload starts before the dismiss listener is attached. The listener maps result code
		// 0 to a success notice, -1 to a failure notice and -2 to a network error; any other code
		// shows nothing.
		JsonTool.uploadTimingSceneList(app, mSceneGroup, timingSceneData);
		app.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
			@Override
			public void onDismiss(CustomProgressDialog dialog, int resultConde) {
				if (resultConde == 0) {
					CustomDialogShow.showCustomOneButtonDialog(getActivity(), 0, R.string.operation_title,
							R.string.hint_send_ok, true, true, false);
				} else if (resultConde == -1) {
					CustomDialogShow.showCustomOneButtonDialog(getActivity(), 0, R.string.operation_title,
							R.string.hint_send_fail, true, true, false);
				} else if (resultConde == -2) {
					CustomDialogShow.showCustomOneButtonDialog(getActivity(), 0, R.string.hint_neterror,
							R.string.hint_neterror, true, true, false);
				}
			}
		});
	}

	@Override
	public void onGetMsgFromActivity(int MsgID, Message msg) {
		if (MsgID == 0) {// 添加新定时场景
			setTimingSceneValues(new TimingSceneView.TimingScene());
			mCurrentListPos = -1;
		} else if (1 == MsgID) {// 重新设置定时场景组名称
			// arg1 carries the tab index and obj carries the new name.
			String inputName = String.valueOf(msg.obj);
			onSetGroupName(msg.arg1, inputName);
		} else if (2 == MsgID) {
			showProgressDialog();
		}
	}
}
