/*
 * Searches the local network for cameras and writes the chosen camera's UID into an EditText. For
 * camType 11 the search runs synchronously through Camera.SearchLAN, and the returned array goes
 * through the base class's result handling. For camType 12, onSearching starts the native search
 * and returns null. Devices then arrive through callBackSearchResultData, which BridgeService
 * reaches because the constructor registers this object, and they collect in mSearchResp keyed by
 * MAC. When the no-result path runs, CloudStopSearchRunnable is posted; it closes the progress
 * dialog and shows what was collected: an empty notice, the single UID filled in directly, or a
 * list to pick from.
 */
package com.ixlerio.ihome.loader;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.EditText;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.St_LanSearchResp;
import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;
import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.callback.IMessageAction;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.BridgeService;
import object.p2pipcam.nativecaller.NativeCaller;

public class MonitorSearchCallBack extends AbstractSearchCallBack<St_LanSearchResp[]> implements BridgeService.AddCameraInterface {

	private IMessageAction mMessageAction;

	private MainApplication mApp;

	private CameraInfo mCamInfo;

	private EditText mUidEditText;

	private Resources mResources;

	private Runnable mCloudStartSearchRunnable;

	private Runnable mCloudStopSearchRunnable;
	
	/**
	 * Filled only by callBackSearchResultData and read only by showSearchResultDialog; this class
	 * adds and updates entries but never removes them.
	 */
	private Map<String, St_LanSearchResp> mSearchResp;

	public MonitorSearchCallBack(MainApplication mApp, EditText mUidEditText, CameraInfo mCamInfo) {
		super(mUidEditText.getContext());

		this.mApp = mApp;
		this.mUidEditText = mUidEditText;
		this.mResources = mUidEditText.getResources();
		this.mCamInfo = mCamInfo;

		this.mMessageAction = IMessageAction.getInstance(mContext);

		this.mSearchResp = new HashMap<String, St_LanSearchResp>();

		// Without this registration BridgeService would not deliver native search results to
		// callBackSearchResultData.
		BridgeService.setAddCameraInterface(this);

		this.mCloudStartSearchRunnable = new CloudStartSearchRunnable();
		this.mCloudStopSearchRunnable = new CloudStopSearchRunnable();
	}

	@Override
	public String getSearchHint() {
		return mResources.getString(R.string.monitor_search_hint);
	}

	@Override
	public String getSearchNoResultContent() {
		return mResources.getString(R.string.monitor_search_no_result);
	}

	@Override
	public St_LanSearchResp[] onSearching() {
		// Stays null for camType 12, whose results arrive later through callbacks, and for any
		// type other than 11 or 12.
		St_LanSearchResp[] searchResults = null;

		if (12 == mCamInfo.camType) {
			LogUtil.log("MonitorVSActivity", "NativeCaller.StartSearch");
			NativeCaller.StartSearch();
			mMessageAction.postRunnable(mCloudStartSearchRunnable);
		} else if (11 == mCamInfo.camType) {
			searchResults = Camera.SearchLAN();
		}

		return searchResults;
	}

	@Override
	public void onSearchNoResult() {
		super.onSearchNoResult();
		// CloudStopSearchRunnable reads mSearchResp 200 ms later, so devices reported within that
		// window are still included.
		mMessageAction.postRunnableDelay(mCloudStopSearchRunnable, 200L);
	}

	@Override
	public boolean setProgressDialogShown() {
		// False for camType 12, which shows mApp's progress dialog through
		// CloudStartSearchRunnable instead; true for every other type.
		return !wantHandleSearchNoResult();
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		boolean result = false;
		if (12 == mCamInfo.camType) {
			result = true;
		} else if (11 == mCamInfo.camType) {

		}
		return result;
	}

	@Override
	public String getResultDialogTilte() {
		return mResources.getString(R.string.monitor_search_title);
	}

	@Override
	public CharSequence[] setResultDialogContent(St_LanSearchResp[] results) {
		int N = results.length;
		CharSequence[] charSequences = new CharSequence[N];
		for (int i = 0; i < N; i++) {
			// UID bytes become text with the platform default charset.
			charSequences[i] = new String(results[i].UID);
		}
		return charSequences;
	}

	@Override
	public void onResultDialogSelected(DialogInterface dialog, St_LanSearchResp[] results, int which) {
		super.onResultDialogSelected(dialog, results, which);
		St_LanSearchResp searchResp = results[which];
		setView(new String(searchResp.UID));
	}

	@Override
	public boolean isCustomResultView() {
		return false;
	}

	@Override
	public boolean isSingleResultAutoChoose() {
		return true;
	}

	public void setView(String content) {
		mUidEditText.setText(content);
	}
	
	private void showSearchResultDialog() {
		int size = mSearchResp.size();
		if(0 == size){
			showSearchResultEmptyDialog();
		}else{
			// HashMap iteration order is unspecified, so the list need not follow the order in
			// which devices were reported.
			final St_LanSearchResp results[] = new St_LanSearchResp[size];
			int i = 0;
			for (St_LanSearchResp value : mSearchResp.values()) {
				results[i++] = value;
			}
			if (size == 1) {
				// A single device is selected directly, with no list shown.
				onResultDialogSelected(getDialogInterface(), results, 0);
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setIcon(getResultDialogIcon());
				builder.setTitle(getResultDialogTilte());
				builder.setPositiveButton(getResultDialogButton(), null);
				builder.setAutoDismiss(true);
				CharSequence[] charSequences = setResultDialogContent(results);
				builder.setItems(charSequences, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onResultDialogSelected(dialog, results, which);
					}
				});
				CustomDialog mCustomDialog = builder.create(false, false);
				mCustomDialog.show();
			}
		}
	}

	private void showSearchResultEmptyDialog() {
		// Built on mApp.currActivity, whereas the list dialog above uses mContext.
		new CustomDialog.Builder(this.mApp.currActivity)
		.setIcon(getResultDialogIcon())
		.setTitle(getResultDialogTilte())
		.setMessage(getSearchNoResultContent())
		.setPositiveButton(getResultDialogButton(), null)
		.setAutoDismiss(true)
		.setSingleton(false)
		.create(true, false).show();
	}

	private class CloudStartSearchRunnable implements Runnable {
		@Override
		public void run() {
			mApp.mProgressDialog.showDialog(null, getSearchHint(), null, getSearchShowTime());
		}
	}

	private class CloudStopSearchRunnable implements Runnable {
		@Override
		public void run() {
			mApp.mProgressDialog.dismissProgressDialog();
			showSearchResultDialog();
		}
	}

	@Override
	public void callBackSearchResultData(int nDevice, String strMac, String strName, String strDeviceID, String strIpAddr, int nPort) {
		// A repeated report for the same MAC overwrites the UID, IP and port of the existing
		// entry; strDeviceID and strIpAddr must be non-null or getBytes throws.
		St_LanSearchResp searchResp = mSearchResp.get(strMac);
		if(searchResp == null){
			searchResp = new St_LanSearchResp();
			mSearchResp.put(strMac, searchResp);
		}
		searchResp.UID = strDeviceID.getBytes();
		searchResp.IP = strIpAddr.getBytes();
		searchResp.port = nPort;
	}
}
