/*
 * Lets the user pick an area from the application's roomInfoMap. The search turns each stored map
 * into a RoomInfo, the result dialog lists their names in the same order, and choosing one writes
 * the name into the edit text and keeps the room ID as its tag.
 */
package com.ixlerio.ihome.loader;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cc.talletro.ihome.wan.entity.RoomInfo;

import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AreaSearchCallBack extends AbstractSearchCallBack<List<RoomInfo>> {

	private MainApplication mApp;
	private EditText mAreaEditText;

	public AreaSearchCallBack(MainApplication app, EditText areaEditText) {
		super(app);
		mApp = app;
		mAreaEditText = areaEditText;
	}

	@Override
	public List<RoomInfo> onSearching() {
		// The order of the map's values decides the order of the dialog items. The same list
		// reaches setResultDialogContent and onResultDialogSelected, so the index which points to
		// the matching room.
		Map<String, Map> temp = mApp.roomInfoMap;
		List<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
		for (Map map : temp.values()) {
			RoomInfo roomInfo = new RoomInfo();
			// String.valueOf turns a missing "T_AREA_ID" or "T_AREA_NAME" into the text "null"
			// instead of throwing.
			roomInfo.setRoomID(String.valueOf(map.get("T_AREA_ID")));
			roomInfo.setName(String.valueOf(map.get("T_AREA_NAME")));
			roomInfos.add(roomInfo);
		}
		return roomInfos;
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		return false;
	}

	@Override
	public String getResultDialogTilte() {
		return mResources.getString(R.string.operation_modify_area);
	}

	@Override
	public CharSequence[] setResultDialogContent(List<RoomInfo> results) {
		int N = results.size();
		CharSequence[] charSequences = new CharSequence[N];
		for (int i = 0; i < N; i++) {
			RoomInfo roomInfo = results.get(i);
			charSequences[i] = roomInfo.getName();
		}
		return charSequences;
	}

	@Override
	public View setResultDialogViewContent(List<RoomInfo> results) {
		return null;
	}

	@Override
	public boolean isCustomResultView() {
		// Returning false selects the plain item dialog filled from setResultDialogContent, so the
		// null custom view is never used.
		return false;
	}

	@Override
	public void onResultDialogSelected(DialogInterface dialog, List<RoomInfo> results, int which) {
		super.onResultDialogSelected(dialog, results, which);
		RoomInfo roomInfo = results.get(which);
		mAreaEditText.setText(roomInfo.getName());
		// The tag holds the room ID, because the text field shows only the name.
		mAreaEditText.setTag(roomInfo.getRoomID());
	}
}
