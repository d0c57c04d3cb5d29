/*
 * Looks up the monitors stored for one gateway and area and opens the chosen one in the camera
 * viewer. onSearching queries the database helper with the gwID and areaID given at construction.
 * An empty result still opens the viewer, and several results are listed as text lines in a
 * dialog. When a line is picked, its row is copied into a new CameraInfo together with
 * mDefaultHost before the viewer starts.
 */
package com.ixlerio.ihome.loader;

import android.content.DialogInterface;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.camera.CameraUtil;
import com.ixlerio.ihome.database.CustomDataBaseHelper;

import java.util.List;
import java.util.Map;

public class MonitorByAreaSearchCallBack extends AbstractSearchCallBack<List<Map>> {

	private BaseActivity mActivity;

	private String mDefaultHost;

	private CustomDataBaseHelper dbHelper;

	private String gwID, areaID;

	public MonitorByAreaSearchCallBack(BaseActivity activity, String defaultHost, CustomDataBaseHelper dbHelper, String gwID, String areaID) {
		super(activity);
		mActivity = activity;
		mDefaultHost = defaultHost;
		this.dbHelper = dbHelper;
		this.gwID = gwID;
		this.areaID = areaID;
	}

	@Override
	public List<Map> onSearching() {
		return dbHelper.selectMonitorInfoByAreaId(gwID, areaID);
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		return true;
	}

	@Override
	public void onSearchNoResult() {
		// With no matching monitor, the viewer is still opened, but with a null CameraInfo.
		CameraUtil.viewMonitor(mActivity, null, false, 0);
	}

	@Override
	public String getResultDialogTilte() {
		return mActivity.getString(R.string.hint_search_monito_result_title);
	}

	@Override
	public CharSequence[] setResultDialogContent(List<Map> results) {
		int N = results.size();
		CharSequence[] charSequences = new CharSequence[N];
		for (int i = 0; i < N; i++) {
			Map monitorInfo = results.get(i);
			String name = String.valueOf(monitorInfo.get("T_MONITOR_NAME"));
			int type = StringUtil.toInteger(monitorInfo.get("T_MONITOR_TYPE"));
			String areaName = String.valueOf(monitorInfo.get("T_MONITOR_AREA_NAME"));
			StringBuilder sb = new StringBuilder();
			String typeStr = CameraUtil.type2String(type);
			// typeStr is taken from the original type, but types 11 and 12 show as 1 in the angle
			// brackets: type 12, name Door and area Hall give typeStr followed by
			// ":Door<1>---Hall".
			if(11 == type || 12 == type){
				type = 1;
			}
			sb
				.append(typeStr)
				.append(":")
				.append(name)
				.append("<")
				.append(type)
				.append(">")
				.append("---")
				.append(areaName)
			;
			charSequences[i] = sb.toString();
		}
		return charSequences;
	}

	@Override
	public void onResultDialogSelected(DialogInterface dialog, List<Map> results, int which) {
		super.onResultDialogSelected(dialog, results, which);
		// which indexes the same list the dialog lines were built from, so line i opens row i.
		Map monitorMap = results.get(which);

		CameraInfo camInfo = new CameraInfo();
		CameraUtil.initViewMonitorData(monitorMap, camInfo, mDefaultHost);

		CameraUtil.viewMonitor(mActivity, camInfo, false, 0);
	}

	@Override
	public boolean isCustomResultView() {
		return false;
	}

	@Override
	public boolean isSingleResultAutoChoose() {
		return true;
	}
}
