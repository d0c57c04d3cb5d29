/*
 * Searches the local network for gateways through NetSDK.search and fills in the gateway login
 * form. Each result's "gwIP" becomes a dialog item, and a single result is chosen automatically.
 * Choosing a result writes its "gwID" into the ID field when it differs, moves focus to the
 * password field and writes the IP into the internal-IP field. A failed search unchecks the
 * network checkbox.
 */
package com.ixlerio.ihome.loader;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.talletro.ihome.wan.NetSDK;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;
import com.ixlerio.ihome.R;

import java.util.List;

/**
 * 用于向网关GW发起局域网的搜索调用回调接口
 */
public class LANSearchCallBack extends AbstractSearchCallBack<List<JSONObject>> {

	private EditText mGwIDEditText;
	private EditText mGwPwdEditText;
	private EditText mInternalIP;
	private CheckBox mNetWorkCheckBox;

	public LANSearchCallBack(CheckBox netWorkBox, EditText gwIdEditText, EditText gwPwdEditText, EditText internalIP) {
		// The checkbox provides the context that the base class uses for resources.
		super(netWorkBox.getContext());
		mNetWorkCheckBox = netWorkBox;
		mGwIDEditText = gwIdEditText;
		mGwPwdEditText = gwPwdEditText;
		mInternalIP = internalIP;
	}

	@Override
	public String getSearchHint() {
		return mResources.getString(R.string.version_please_wait);
	}

	@Override
	public String getSearchNoResultContent() {
		return mResources.getString(R.string.hint_no_devices);
	}

	@Override
	public List<JSONObject> onSearching() {
		return NetSDK.search();
	}
	
	@Override
	public void onSearchFail() {
		mNetWorkCheckBox.setChecked(false);
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		return false;
	}

	@Override
	public boolean isCustomResultView() {
		return false;
	}

	@Override
	public String getResultDialogTilte() {
		return mResources.getString(R.string.monitor_search_title);
	}

	@Override
	public CharSequence[] setResultDialogContent(List<JSONObject> results) {
		CharSequence[] charSequences = new CharSequence[results.size()];
		int N = results.size();
		for (int i = 0; i < N; i++)
			try {
				// A result without "gwIP" leaves a null entry, so the array still has one slot per
				// result and dialog indices stay aligned.
				charSequences[i] = results.get(i).getString("gwIP");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		return charSequences;
	}

	@Override
	public boolean isSingleResultAutoChoose() {
		return true;
	}

	@Override
	public void onResultDialogSelected(DialogInterface dialog, List<JSONObject> results, int which) {
		super.onResultDialogSelected(dialog, results, which);
		try {
			JSONObject jsonObject = results.get(which);
			String id = mGwIDEditText.getText().toString().trim();
			String lanGwID = jsonObject.getString("gwID");
			// The comparison uses the trimmed text, so surrounding spaces alone do not count as a
			// change. Focus moves to the password field only when the ID was replaced.
			if (!TextUtils.equals(id, lanGwID)) {
				mGwIDEditText.setText(lanGwID);
				mGwPwdEditText.requestFocus();
			}
			// get together with String.valueOf accepts a non-string "gwIP" value. A missing key
			// still throws a JSONException, which skips this line.
			mInternalIP.setText(String.valueOf(jsonObject.get("gwIP")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
