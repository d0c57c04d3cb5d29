/*
 * Shows the live picture of one camera reached through NativeCaller by its UID, and sends it pan,
 * cruise and flip commands. startPlaySurfaceView registers the activity as BridgeService's play
 * interface and then asks NativeCaller to connect, so the connection state reaches
 * callBackConnectState and the frames reach callBackVideoData. stopPlaySurfaceView unregisters the
 * activity and stops the camera. A connected state starts the stream, and any other state shows an
 * error toast. Each frame is kept in mFrame for the snapshot and scaled onto the SurfaceView,
 * while portrait and landscape each have a button row routed to the same onClick.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.camera.CameraInfo;

import object.p2pipcam.BridgeService;
import object.p2pipcam.nativecaller.NativeCaller;

/**
 * Live view of a camType 12 camera through NativeCaller, identified by its UID. The connection
 * state and the frames come back through BridgeService.PlayInterface; frames are drawn on the
 * SurfaceView. Dragging on the picture turns the camera until the finger is lifted.
 */
public class MonitorVSActivity extends MonitorAbstractActivity implements BridgeService.PlayInterface,
		View.OnClickListener {

	private LinearLayout ctrlGroup;
	private Button cruiseButton;
	private Button flipHorButton;
	private Button flipVerButton;
	private Button snapshotButton;

	private LinearLayout ctrlGroupLand;
	private Button cruiseButtonLand;
	private Button flipHorButtonLand;
	private Button flipVerButtonLand;
	private Button snapshotButtonLand;

	private SurfaceHolder mHolder;
	/** The last frame received; the snapshot saves it. */
	private Bitmap mFrame;
	/**
	 * Follows the cruise state from this screen's taps alone; it starts false, so the first tap
	 * sends the start command.
	 */
	private boolean mIsCruise = false;

	/** Drag distance, in pixels, before a PTZ move is sent: one centimetre, as on the TT screen. */
	private float minimumDelta;
	/**
	 * Where the current touch went down; moves are measured from this point, not from the previous
	 * event.
	 */
	private float mX0;
	private float mY0;
	/**
	 * True once a PTZ move was sent for the current drag, so one drag sends one move command and
	 * the lift sends one stop.
	 */
	private boolean mIsMoving;

	@Override
	public void initContentView() {
		setContentView(R.layout.monitor_sv);
	}

	@Override
	public void initUi() {
		// Every NativeCaller call in this class addresses the camera by this object's uid.
		mCamInfo = (CameraInfo) getIntent().getSerializableExtra("camera");
		// xdpi counts pixels per inch and an inch is 2.54 cm, so at 320 xdpi the threshold is
		// about 126 pixels.
		minimumDelta = (float) (getResources().getDisplayMetrics().xdpi / 2.54);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mHolder = surfaceView.getHolder();
		surfaceView.setOnTouchListener(surfaceListener);

		// Both rows are found and wired first, because initRotationUI needs ctrlGroup and
		// ctrlGroupLand to exist.
		initPortCtrlUI();
		initLandCtrlUI();
		initRotationUI(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity stays alive across the rotation, so the matching button row has to be
		// picked again here.
		initRotationUI(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Portrait and landscape buttons of the same kind run the same action, so either row can
		// drive the camera.
		if (v == cruiseButton || v == cruiseButtonLand) {
			cruise();
		} else if (v == flipHorButton || v == flipHorButtonLand) {
			horizontalRotation();
		} else if (v == flipVerButton || v == flipVerButtonLand) {
			verticalRotation();
		} else if (v == snapshotButton || v == snapshotButtonLand) {
			snapshot();
		}
	}

	@Override
	public void initPortCtrlUI() {
		ctrlGroup = (LinearLayout) findViewById(R.id.ctrl_group);
		cruiseButton = (Button) findViewById(R.id.cruise);
		flipHorButton = (Button) findViewById(R.id.flip_hor);
		flipVerButton = (Button) findViewById(R.id.flip_ver);
		snapshotButton = (Button) findViewById(R.id.snapshot);

		cruiseButton.setOnClickListener(this);
		flipHorButton.setOnClickListener(this);
		flipVerButton.setOnClickListener(this);
		snapshotButton.setOnClickListener(this);
	}

	@Override
	public void initLandCtrlUI() {
		ctrlGroupLand = (LinearLayout) findViewById(R.id.ctrl_group_land);
		cruiseButtonLand = (Button) findViewById(R.id.cruise_land);
		flipHorButtonLand = (Button) findViewById(R.id.flip_hor_land);
		flipVerButtonLand = (Button) findViewById(R.id.flip_ver_land);
		snapshotButtonLand = (Button) findViewById(R.id.snapshot_land);

		cruiseButtonLand.setOnClickListener(this);
		flipHorButtonLand.setOnClickListener(this);
		flipVerButtonLand.setOnClickListener(this);
		snapshotButtonLand.setOnClickListener(this);
	}

	@Override
	public void initRotationUI(Configuration newConfig) {
		// Landscape hides the action bar and shows the overlay row; every other orientation,
		// undefined included, takes the portrait branch.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActionBarView().setActionBarShow(false);
			ctrlGroup.setVisibility(View.GONE);
			ctrlGroupLand.setVisibility(View.VISIBLE);
		} else {
			getActionBarView().setActionBarShow(true);
			ctrlGroupLand.setVisibility(View.GONE);
			ctrlGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Nothing is set up or torn down for this camera type, and the audio hooks below do nothing
	 * either.
	 */
	@Override
	public void initSDK() {
	}

	@Override
	public void uninitSDK() {
	}

	@Override
	protected void listenin() {
	}

	@Override
	protected void speakout() {
	}

	@Override
	protected void cruise() {
		// Sends stop while mIsCruise is true and start otherwise, then flips the flag for the next
		// tap.
		NativeCaller.PTZControl(mCamInfo.uid, mIsCruise ? NativeCaller.PTZ_CRUISE_STOP : NativeCaller.PTZ_CRUISE_START);
		mIsCruise = !mIsCruise;
	}

	@Override
	protected void horizontalRotation() {
		// As on the other monitor screens: the horizontal flip toggles bit 0, the vertical flip bits 0 and 1.
		rotation ^= 1;
		NativeCaller.SetRotation(mCamInfo.uid, rotation);
	}

	@Override
	protected void verticalRotation() {
		// Starting from 0, a vertical flip gives 3, a following horizontal flip gives 2, and
		// another vertical flip gives 1.
		rotation ^= 3;
		NativeCaller.SetRotation(mCamInfo.uid, rotation);
	}

	@Override
	protected void snapshot() {
		// mFrame is null until callBackVideoData has run once.
		saveSnapshot(mFrame);
	}

	@Override
	protected void showErrToast(int errCode) {
		// Any state other than the two named ones falls back to the general connection-failed
		// text.
		String errMsg = getString(R.string.hint_connect_fail);
		switch (errCode) {
			case NativeCaller.STATE_WRONG_PASSWORD:
				errMsg = getString(R.string.monitor_result_error_userinfo);
				break;
			case NativeCaller.STATE_UNREACHABLE:
				errMsg = getString(R.string.monitor_result_unknow_id);
				break;
		}
		CustomToast.showToast(this, errMsg, Toast.LENGTH_LONG, true);
	}

	@Override
	public void startPlaySurfaceView() {
		// The progress dialog is closed when the connection state comes back.
		getMessageAction().sendMessage(101);
		// Set before StartCamera so the state callback for this connection already has a receiver.
		BridgeService.setPlayInterface(this);
		NativeCaller.StartCamera(mCamInfo.uid, mCamInfo.username, mCamInfo.password);
	}

	@Override
	public void stopPlaySurfaceView() {
		// Cleared before StopCamera so later callbacks no longer reach this activity.
		BridgeService.setPlayInterface(null);
		NativeCaller.StopCamera(mCamInfo.uid);
	}

	@Override
	public void callBackConnectState(String did, int state) {
		// Events whose did is not this camera's UID are ignored.
		if (did.equals(mCamInfo.uid)) {
			// Sent for every state of this camera, whether or not it connected.
			getMessageAction().sendMessage(100);
			if (state == NativeCaller.STATE_CONNECTED) {
				NativeCaller.StartStream(did);
			} else {
				showErrToast(state);
			}
		}
	}

	@Override
	public void callBackVideoData(String did, Bitmap frame) {
		if (did.equals(mCamInfo.uid)) {
			mFrame = frame;
			// lockCanvas returns null while the surface is not available. That frame is then not
			// drawn, but it is still kept for the snapshot.
			Canvas canvas = mHolder.lockCanvas();
			if (canvas != null) {
				// A null source rect takes the whole bitmap, and it is stretched to the full
				// canvas without keeping its aspect ratio.
				canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private final View.OnTouchListener surfaceListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mX0 = event.getX();
				mY0 = event.getY();
				mIsMoving = false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float dx = event.getX() - mX0;
				float dy = event.getY() - mY0;
				// Only the first move past the threshold sends a command, and later moves in the
				// same drag are ignored until the lift. With a 126 px threshold, dx = 140 and dy =
				// -30 sends PTZ_LEFT.
				if (!mIsMoving && (Math.abs(dx) >= minimumDelta || Math.abs(dy) >= minimumDelta)) {
					// As on the TT screen the camera turns against the drag, so the picture follows
					// the finger: dragging right turns left, dragging down turns up.
					int command;
					// The larger axis wins, and on a tie (|dx| equal to |dy|) the vertical command
					// is sent.
					if (Math.abs(dx) > Math.abs(dy)) {
						command = dx > 0 ? NativeCaller.PTZ_LEFT : NativeCaller.PTZ_RIGHT;
					} else {
						command = dy > 0 ? NativeCaller.PTZ_UP : NativeCaller.PTZ_DOWN;
					}
					NativeCaller.PTZControl(mCamInfo.uid, command);
					mIsMoving = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A tap that never passed the threshold sends no stop.
				if (mIsMoving) {
					NativeCaller.PTZControl(mCamInfo.uid, NativeCaller.PTZ_STOP);
					mIsMoving = false;
				}
			}
			// Consumes every event so the surface keeps receiving the MOVE and UP events of the
			// drag.
			return true;
		}
	};
}
