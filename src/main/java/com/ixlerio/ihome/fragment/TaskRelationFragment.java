/*
 * Wraps a custom dialog in a fragment that has no view of its own; the dialog shows an expandable
 * list of groups and their children. setData must run before the fragment is added, because
 * onActivityCreated builds the adapter from those two lists. show adds the fragment through a
 * transaction, onStart shows the dialog, and closing the dialog removes the fragment again.
 * Clicking a group rebuilds childListData from that group's "T_DEVICE_DATA" map. Expanding a group
 * collapses every other group and passes both lists to the adapter.
 */
package com.ixlerio.ihome.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowTaskRelation;
import com.ixlerio.ihome.tools.BuildDialog;
import com.ixlerio.ihome.tools.MapListTool;

import java.util.List;
import java.util.Map;

public class TaskRelationFragment extends Fragment implements DialogInterface.OnDismissListener {

	List<Map> groupListData; // 父列表List
	List<Map> childListData; // 子列表List
	ListViewAdapterForShowTaskRelation mAdapterForShowTaskRelation;

	Dialog mDialog;

	public TaskRelationFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 显示基本Dialog样式
		CustomDialog.Builder builder = BuildDialog.getInstance().makeBuilder(getActivity(), null, "Task RelationShip",
				"Back", null, setUpContentView(), null, null, false);
		mDialog = builder.create(false, false);
		// Makes closing the dialog also remove the fragment through onDismiss, so a closed dialog
		// does not leave its fragment attached.
		mDialog.setOnDismissListener(this);
	}

	// 将contentview返回给构造的Builder
	private View setUpContentView() {
		View contentView = View.inflate(getActivity(), R.layout.general_content_expanable_listview, null);

		mAdapterForShowTaskRelation = new ListViewAdapterForShowTaskRelation(groupListData, childListData,
				getActivity());// 获得适配器
		final ExpandableListView mListView = (ExpandableListView) contentView.findViewById(R.id.listView_for_show_device);
		mListView.setAdapter(mAdapterForShowTaskRelation);
		// 展开ExpandableListView。给ExpandableListView设置OnGroupClickListener监听器。
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressWarnings("unchecked")
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The click listener runs before the list's default handling. Returning false lets
				// the group expand, and then onGroupExpand hands this freshly built childListData
				// to the adapter. Clicking an already open group also rebuilds the list, even
				// though it only collapses.
				Map taskMapByEp = (Map) groupListData.get(groupPosition).get(
						"T_DEVICE_DATA");
				childListData = MapListTool.map2List(taskMapByEp);
				return false;
			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// 关闭其他分组
				int N = groupListData.size();
				// Every group except groupPosition is collapsed, so at most this one stays open,
				// which matches the single childListData the adapter is given.
				for (int i = 0; i < N; i++) {
					if (groupPosition != i) {
						mListView.collapseGroup(i);
					}
				}
				mAdapterForShowTaskRelation.changeData(groupListData,
						childListData);
			}
		});
		return contentView;
	}

	/**
	 * Only stores the lists. It has to be called before the fragment reaches onActivityCreated, or
	 * the adapter and the group listeners see null.
	 */
	public void setData(List<Map> groupList, List<Map> childList) {
		groupListData = groupList;
		childListData = childList;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again each time the fragment becomes visible, so the dialog is shown again
		// after the app comes back to the foreground.
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void show(FragmentManager fm, String tag) {
		fm.beginTransaction().add(this, tag).commit();
	}

	private void dismissInternal() {
		// Needs the fragment to still be attached, because getActivity() supplies the fragment
		// manager.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismissInternal();
	}
}
