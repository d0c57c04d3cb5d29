/*
 * Fixes the order of the lifecycle work so that subclasses implement only the SDK hooks, the
 * playback hooks and the controls. The running flag and the camera are set and initSDK runs, all
 * before the base onCreate. Playback starts after the base onResume and stops before the base
 * onPause, and uninitSDK runs before the flag is cleared in onDestroy.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.camera.CameraUtil;

/**
 * Base of the camera live views. The camera comes in the "camera" extra (CameraUtil.viewMonitor).
 * The SDK is set up once per screen, playback runs while the screen is in front, and the SDK is
 * released when the screen goes. While one of these screens exists, CameraUtil opens no other.
 * <p>
 * Subclasses send message 101 before they connect and 100 when the attempt is over; the base
 * shows and closes the progress dialog for them.
 */
public abstract class MonitorAbstractActivity extends BaseActivity {

	protected CameraInfo mCamInfo;
	/**
	 * Picture mode of the camera, 0 to 3: Mirror toggles it with 1 and Flip with 3.
	 */
	protected int rotation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so the flag is already true while initSDK and the base
		// onCreate run.
		CameraUtil.isCameraRunning = true;
		mCamInfo = (CameraInfo) getIntent().getSerializableExtra(CameraUtil.EXTRA_CAMERA_INFO);
		// mCamInfo is filled just above, so a subclass can use it in initSDK; this also runs ahead
		// of the base onCreate.
		initSDK();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPlaySurfaceView();
	}

	@Override
	protected void onPause() {
		stopPlaySurfaceView();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The SDK is released before the flag goes false, so the flag stays true until this screen
		// has let go of it.
		uninitSDK();
		CameraUtil.isCameraRunning = false;
		super.onDestroy();
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
		// Message codes other than 101 and 100 are ignored here.
		if (101 == msg.what) {
			// The camera name is used as the StaticContent key, and this overload uses the default
			// 20 s timeout if 100 never arrives.
			app.mProgressDialog.showDialog(mCamInfo.camName, getString(R.string.monitor_result_connecting));
		} else if (100 == msg.what) {
			// Closes with result 0 and also cancels the pending timeout.
			app.mProgressDialog.dismissProgressDialog();
		}
	}

	/** 声音播放 **/
	protected abstract void listenin();

	/** 声音采集 **/
	protected abstract void speakout();

	/** 巡航开关 **/
	protected abstract void cruise();

	/** 截屏 **/
	protected abstract void snapshot();

	protected abstract void horizontalRotation();

	protected abstract void verticalRotation();

	protected abstract void showErrToast(int errCode);

	/** 竖屏控制栏 **/
	public abstract void initPortCtrlUI();

	/** 横屏控制栏 **/
	public abstract void initLandCtrlUI();

	/** 按屏幕方向显示控制栏 **/
	public abstract void initRotationUI(Configuration newConfig);

	public abstract void initSDK();

	public abstract void uninitSDK();

	public abstract void startPlaySurfaceView();

	public abstract void stopPlaySurfaceView();
}
