/*
 * Shows a live video feed from a network camera and lets the user toggle audio listening, talking,
 * auto cruise, image flips and snapshots. initUi reads the camera record from the launching
 * intent, builds the helper, binds the Monitor view and both the portrait and landscape control
 * bars. startPlaySurfaceView attaches the view, registers this activity as listener, connects and
 * sends setup queries when no session is open, then starts the stream; stopPlaySurfaceView undoes
 * those steps. Listener callbacks wrap their results into Messages posted to the handler, which
 * shows toasts for session codes and updates the shared rotation value from video-mode replies.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.netsdk.TKCamHelper;

/**
 * Overrides the parent's abstract hooks and serves as the click listener for both control bars and
 * as the camera event listener.
 */
public class MonitorTKActivity extends MonitorAbstractActivity implements
		View.OnClickListener,
		IRegisterIOTCListener {
	/**
	 * Speed byte placed in the cruise PTZ command each time cruise is toggled.
	 */
	private static final int PTZ_SPEED = 8;
	private String mDevUID;
	private String mDevUUID;
	/**
	 * Size of the last frame seen on channel 0; rewritten only when a frame arrives with a
	 * different width or height.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Stream statistics copied verbatim from receiveFrameInfo.
	 */
	private int mVideoFPS;
	private long mVideoBPS;
	private int mOnlineNm;
	private int mFrameCount;
	private int mIncompleteFrameCount;

	// Define the monitor
	private Monitor monitor = null;
	/**
	 * Created in getIntentData; every action method checks it for null, so a call before initUi
	 * does nothing.
	 */
	private TKCamHelper mCamera = null;

	private LinearLayout ctrlGroup;
	private LinearLayout ctrlGroupLand;

	private Button listeninButton;
	private Button listeninButtonLand;
	private Button speakoutButton;
	private Button speakoutButtonLand;
	private Button cruiseButton;
	private Button cruiseButtonLand;
	private Button flipHorButton;
	private Button flipHorButtonLand;
	private Button flipVerButton;
	private Button flipVerButtonLand;
	private Button snapshotButton;
	private Button snapshotButtonLand;

	/**
	 * Flipped after the PTZ byte is chosen, so it records the state the camera was just told to
	 * enter.
	 */
	private boolean mIsCruise = false;
	private final String mConnStatus = "";
	/**
	 * Listening and speaking are kept mutually exclusive: starting either one stops the other
	 * first.
	 */
	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;

	/**
	 * Channel is fixed at 0, and the callbacks filter on a literal 0 to match it.
	 */
	private final int mSelectedChannel = 0;
	/**
	 * No case in the handler matches this code, so such messages only reach the base
	 * handleMessage.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	@Override
	public void initContentView() {
		setContentView(R.layout.monitor_sv_tutk);
	}

	@Override
	public void initUi() {
		getIntentData();

		// If initUi runs again, the old view is detached from the camera before the field is
		// rebound.
		if (monitor != null) {
			monitor.deattachCamera();
			monitor = null;
		}
		monitor = (Monitor) findViewById(R.id.monitor);
		monitor.setMaxZoom(3.f);

		initPortCtrlUI();
		initLandCtrlUI();
		// Applies the current orientation now, because onConfigurationChanged only reports later
		// changes.
		initRotationUI(getResources().getConfiguration());
	}

	private void getIntentData() {
		// A missing "camera" extra yields null here, and the next line then throws a
		// NullPointerException.
		mCamInfo = (CameraInfo) getIntent().getSerializableExtra("camera");

		mCamera = new TKCamHelper(mCamInfo.camName, mCamInfo.uid,
				mCamInfo.username, mCamInfo.password);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initRotationUI(newConfig);
	}

	@Override
	public void onClick(View view) {
		// Each portrait button and its landscape twin trigger the same action.
		if (view == listeninButton || view == listeninButtonLand) {
			listenin();
		} else if (view == speakoutButton || view == speakoutButtonLand) {
			speakout();
		} else if (view == cruiseButton || view == cruiseButtonLand) {
			cruise();
		} else if (view == flipHorButton || view == flipHorButtonLand) {
			horizontalRotation();
		} else if (view == flipVerButton || view == flipVerButtonLand) {
			verticalRotation();
		} else if (view == snapshotButton || view == snapshotButtonLand) {
			snapshot();
		}
	}

	@Override
	public void initPortCtrlUI() {
		// ---------------------camera option-----------------------------
		ctrlGroup = (LinearLayout) findViewById(R.id.ctrl_group);
		listeninButton = (Button) findViewById(R.id.listenin);
		speakoutButton = (Button) findViewById(R.id.speakout);
		cruiseButton = (Button) findViewById(R.id.cruise);
		flipHorButton = (Button) findViewById(R.id.flip_hor);
		flipVerButton = (Button) findViewById(R.id.flip_ver);
		snapshotButton = (Button) findViewById(R.id.snapshot);

		listeninButton.setOnClickListener(this);
		speakoutButton.setOnClickListener(this);
		cruiseButton.setOnClickListener(this);
		flipHorButton.setOnClickListener(this);
		flipVerButton.setOnClickListener(this);
		snapshotButton.setOnClickListener(this);

		// add some status tag
		cruiseButton.setTag(Boolean.valueOf(false));
	}

	@Override
	public void initLandCtrlUI() {
		// ---------------------camera option-----------------------------
		ctrlGroupLand = (LinearLayout) findViewById(R.id.ctrl_group_land);
		listeninButtonLand = (Button) findViewById(R.id.listenin_land);
		speakoutButtonLand = (Button) findViewById(R.id.speakout_land);
		cruiseButtonLand = (Button) findViewById(R.id.cruise_land);
		flipHorButtonLand = (Button) findViewById(R.id.flip_hor_land);
		flipVerButtonLand = (Button) findViewById(R.id.flip_ver_land);
		snapshotButtonLand = (Button) findViewById(R.id.snapshot_land);

		listeninButtonLand.setOnClickListener(this);
		speakoutButtonLand.setOnClickListener(this);
		cruiseButtonLand.setOnClickListener(this);
		flipHorButtonLand.setOnClickListener(this);
		flipVerButtonLand.setOnClickListener(this);
		snapshotButtonLand.setOnClickListener(this);

		// add some status tag
		cruiseButtonLand.setTag(Boolean.valueOf(false));
	}

	@Override
	public void initRotationUI(Configuration config) {
		// Landscape hides the action bar and the portrait bar; any other orientation shows the
		// portrait bar instead.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBarView().setActionBarShow(false);
			ctrlGroup.setVisibility(View.GONE);
			ctrlGroupLand.setVisibility(View.VISIBLE);
		} else {
			getActionBarView().setActionBarShow(true);
			ctrlGroupLand.setVisibility(View.GONE);
			ctrlGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initSDK() {
	}

	@Override
	public void uninitSDK() {
	}

	@Override
	public void startPlaySurfaceView() {
		if (mCamera != null) {
			if (monitor != null) {
				monitor.attachCamera(mCamera, 0);
			}

			// Registered before connecting so that callbacks raised during setup can reach this
			// activity.
			mCamera.registerIOTCListener(this);
			// if disconnected, connect to it and start monitoring
			if (!mCamera.isSessionConnected()) {
				// Code 101 goes to the parent's message action before connecting;
				// receiveSessionInfo sends 100 on a non-1 result.
				getMessageAction().sendMessage(101);
				mCamera.connect(mCamInfo.uid);
				mCamera.start(0, mCamInfo.username,
						mCamInfo.password);
				// Replies to these four queries come back through receiveIOCtrlData, but the
				// handler acts only on the video-mode reply.
				mCamera.sendIOCtrl(0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				mCamera.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
								.parseContent());
				mCamera.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
								.parseContent());
				mCamera.sendIOCtrl(0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq
								.parseContent(mSelectedChannel));
				mCamera.LastAudioMode = 0;
			}

			// The stream is started whether a session was just opened or was already connected.
			mCamera.startShow(mSelectedChannel);
		}
	}

	@Override
	public void stopPlaySurfaceView() {
		if (mCamera != null) {
			if (monitor != null) {
				monitor.deattachCamera();
			}

			// Unregistering first stops callbacks from posting handler messages while the session
			// is torn down.
			mCamera.unregisterIOTCListener(this);
			mCamera.stopSpeaking(0);
			mCamera.stopListening(0);

			// Both button pairs are shown as off, but the two flags keep their values.
			refreshListeninSpeakoutView(false, false);
			// Teardown runs in reverse of startup: stop the stream, stop the channel, then
			// disconnect.
			mCamera.stopShow(mSelectedChannel);
			mCamera.stop(0);
			mCamera.disconnect();
		}
	}

	/**
	 * Both twins are always set together, so switching orientation shows the same state.
	 */
	private void refreshListeninSpeakoutView(boolean isListening,
			boolean isSpeaking) {
		if (isListening) {
			listeninButton
					.setBackgroundResource(R.drawable.button_speaker_on_selector);
			listeninButtonLand
					.setBackgroundResource(R.drawable.button_speaker_on_selector);
		} else {
			listeninButton
					.setBackgroundResource(R.drawable.button_speaker_off_selector);
			listeninButtonLand
					.setBackgroundResource(R.drawable.button_speaker_off_selector);
		}

		if (isSpeaking) {
			speakoutButton
					.setBackgroundResource(R.drawable.button_mic_on_selector);
			speakoutButtonLand
					.setBackgroundResource(R.drawable.button_mic_on_selector);
		} else {
			speakoutButton
					.setBackgroundResource(R.drawable.button_mic_off_selector);
			speakoutButtonLand
					.setBackgroundResource(R.drawable.button_mic_off_selector);
		}
	}

	@Override
	public void listenin() {
		if (mCamera != null) {
			// Example: listening false and speaking true stops speaking, clears its flag and
			// starts listening; after the toggle the speaker shows on and the mic off.
			if (!mIsListening) {
				mCamera.stopSpeaking(mSelectedChannel);
				mIsSpeaking = false;
				mCamera.startListening(mSelectedChannel);
			} else {
				mCamera.stopListening(mSelectedChannel);
			}
			mIsListening = !mIsListening;
			refreshListeninSpeakoutView(mIsListening, mIsSpeaking);
		}
	}

	@Override
	public void speakout() {
		if (mCamera != null) {
			if (!mIsSpeaking) {
				mCamera.stopListening(mSelectedChannel);
				mIsListening = false;
				mCamera.startSpeaking(mSelectedChannel);
			} else {
				mCamera.stopSpeaking(mSelectedChannel);
			}
			mIsSpeaking = !mIsSpeaking;
			refreshListeninSpeakoutView(mIsListening, mIsSpeaking);
		}
	}

	@Override
	public void cruise() {
		if (mCamera != null) {
			// Stopping sends 0 and starting sends the auto command; the choice is made from the
			// flag before it is flipped.
			byte bCmd = 0;
			if (mIsCruise) {
				bCmd = 0;
			} else {
				bCmd = AVIOCTRLDEFs.AVIOCTRL_PTZ_AUTO;
			}

			mIsCruise = !mIsCruise;
			mCamera.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(bCmd,
							(byte) PTZ_SPEED, (byte) 0, (byte) 0, (byte) 0,
							(byte) 0));
		}
	}

	@Override
	public void horizontalRotation() {
		if (mCamera != null) {
			// The compound XOR updates the shared rotation field before the byte is sent, flipping
			// bit 0: 0 becomes 1, and 2 becomes 3.
			mCamera.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
							mSelectedChannel, (byte) (rotation ^= 1)));
		}
	}

	@Override
	public void verticalRotation() {
		if (mCamera != null) {
			// XOR with 3 flips both low bits: 0 becomes 3, and 1 becomes 2. Combined with the
			// horizontal flip, the value stays within 0 to 3.
			mCamera.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
							mSelectedChannel, (byte) (rotation ^= 3)));
		}
	}

	@Override
	public void snapshot() {
		if (mCamera != null) {
			// A null bitmap means nothing was captured, so nothing is saved.
			Bitmap mBmp = mCamera.Snapshot(mSelectedChannel);
			if (mBmp != null) {
				saveSnapshot(mBmp);
			}
		}
	}

	@Override
	public void showErrToast(int errCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Frames from any other camera object or channel are ignored.
		if (mCamera != null && mCamera == camera
				&& 0 == avChannel) {
			if (bmp.getWidth() != mVideoWidth
					|| bmp.getHeight() != mVideoHeight) {
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
			}
		}

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		if (mCamera != null && mCamera == camera
				&& 0 == avChannel) {
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			mFrameCount = frameCount;
			mIncompleteFrameCount = incompleteFrameCount;

			// After the statistics are stored, the handler is notified with the private code 99.
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bd);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (mCamera != null) {
			// The result code itself becomes the message code, so the handler's switch maps
			// session states to toasts.
			if (mCamera == camera) {
				Bundle bd = new Bundle();

				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bd);
				handler.sendMessage(msg);
			}

			// This check sits outside the identity test, so any result other than 1 sends 100,
			// even from another camera object. Example: code 8 from this camera posts a
			// connect-fail toast and also sends 100.
			if (1 != resultCode) {
				getMessageAction().sendMessage(100);
			}
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (mCamera != null && mCamera == camera
				&& 0 == avChannel) {
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);

			Message msg = handler.obtainMessage();
			// Channel results reuse the same switch as session results.
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (mCamera != null && mCamera == camera) {
			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			bd.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			// The IO control type becomes the message code, so the video-mode reply is matched by
			// its type constant.
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Built with no Looper argument, the handler uses the looper of the thread that creates the
	 * activity, so toasts and rotation updates run there rather than in the callback.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int avChannel = bd.getInt("avChannel");
			byte[] data = bd.getByteArray("data");

			// The connect-fail text is the default and is the one case 8 shows.
			String toastMsg = getString(R.string.hint_connect_fail);

			switch (msg.what) {
			// connecting
			case 1:
				toastMsg = getString(R.string.monitor_result_connecting);

				CustomToast.showToast(MonitorTKActivity.this, toastMsg,
						Toast.LENGTH_LONG, false);
				break;

			// unknown device
			case 4:
				toastMsg = getString(R.string.monitor_result_unknow_id);

				CustomToast.showToast(MonitorTKActivity.this, toastMsg,
						Toast.LENGTH_LONG, false);
				break;

			// wrong user info
			case 5:
				toastMsg = getString(R.string.monitor_result_error_userinfo);

				CustomToast.showToast(MonitorTKActivity.this, toastMsg,
						Toast.LENGTH_LONG, false);
				break;

			// connection failed
			case 8:
				CustomToast.showToast(MonitorTKActivity.this, toastMsg,
						Toast.LENGTH_LONG, false);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_RESP: {
				// The mode byte sits at offset 4 of the reply. data is read only here, since
				// session and channel messages carry no "data" entry. Values outside 0 to 3 leave
				// rotation unchanged.
				int mode = data[4];
				if (mode >= 0 && mode <= 3) {
					rotation = mode;
				}
			}
				break;
			}

			// Every message, matched or not, is also passed to the base Handler.
			super.handleMessage(msg);
		}
	};

}
