/*
 * Builds a camera settings screen with seven sections, and each section turns its widget input
 * into a text command sent to one device endpoint. initUi reads the intent extras first. It then
 * calls findView and then initView on each section, and onDestroy calls destoryView on each.
 * handleChildMessage passes every incoming Message to all seven sections, and each section acts
 * only on the what codes it handles. Sections that send a command call sendSetMessage, which puts
 * a one-digit code in front of a payload built by formatCameraParamsContent. Choice buttons keep
 * the chosen array index in their view tag, which is written by updateButtonText and read back by
 * getButtonSetTag on upload.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionButton.ActionStyle;
import com.ixlerio.customview.action.sheet.ActionButton.OnClickActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.util.WifiUtil;
import com.ixlerio.ihome.util.WifiUtil.OnWifiChangeListener;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The inner section classes share the device identity and camera data held here through the outer
 * instance.
 */
public class ConfigCameraActivity extends BaseActivity {
	/**
	 * devID, ep and epType address every command. devID is also the prefix of the preference keys
	 * for the stored UID and password.
	 */
	private String devID;
	private String devName;
	private String ep;
	private String epType;
	/**
	 * Deserialized from the "camera" extra. MonitorSet.initView reads and writes this object, so
	 * the extra must be present.
	 */
	private CameraInfo mCameraInfo;

	/**
	 * All seven are assigned in initUi, and onDestroy and handleChildMessage call into each one.
	 */
	private CameraParamsInterface mMonitorSet;
	private CameraParamsInterface mWifiSet;
	private CameraParamsInterface mScreenSet;
	private CameraParamsInterface mRecordSet;
	private CameraParamsInterface mVideoSet;
	private CameraParamsInterface mPreviewSet;
	private CameraParamsInterface mCameraPassSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.config_camera_cloud);
	}

	@Override
	public void initUi() {
		// Must run before any initView, because MonitorSet.initView uses devID and mCameraInfo.
		getIntentData();

		// The field is assigned inside the argument, so it is set before findView and initView run
		// on the new section.
		initCamInterface(mMonitorSet = new MonitorSet());
		initCamInterface(mWifiSet = new WifiSet());
		initCamInterface(mScreenSet = new ScreenSet());
		initCamInterface(mRecordSet = new RecordSet());
		initCamInterface(mVideoSet = new VideoSet());
		initCamInterface(mPreviewSet = new PreviewSet());
		initCamInterface(mCameraPassSet = new CameraPassSet());

		getActionBarView().setTitleSequence(devName);
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	/**
	 * findView must come first, because initView writes text and tags into the widgets that
	 * findView looks up.
	 */
	private void initCamInterface(CameraParamsInterface cameraParams) {
		cameraParams.findView();
		cameraParams.initView();
	}

	private void unInitCamInterface(CameraParamsInterface cameraParams) {
		cameraParams.destoryView();
	}

	private void handleMsg(CameraParamsInterface cameraParams, Message msg) {
		cameraParams.handleMsg(msg);
	}

	/**
	 * Without extras, every field stays null.
	 */
	protected void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			devID = bundle.getString("T_DEVICE_ID");
			devName = bundle.getString("T_DEVICE_NAME");
			ep = bundle.getString("T_DEVICE_EP");
			epType = bundle.getString("T_DEVICE_EP_TYPE");
			mCameraInfo = (CameraInfo) bundle.getSerializable("camera");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only WifiSet does work here: it unregisters its wifi state listener.
		unInitCamInterface(mMonitorSet);
		unInitCamInterface(mWifiSet);
		unInitCamInterface(mScreenSet);
		unInitCamInterface(mRecordSet);
		unInitCamInterface(mVideoSet);
		unInitCamInterface(mPreviewSet);
		unInitCamInterface(mCameraPassSet);
	}

	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
		// Every message goes to all sections. MonitorSet reacts to what 120 and 124, CameraPassSet
		// to 125 and WifiSet to 126.
		handleMsg(mMonitorSet, msg);
		handleMsg(mWifiSet, msg);
		handleMsg(mScreenSet, msg);
		handleMsg(mRecordSet, msg);
		handleMsg(mVideoSet, msg);
		handleMsg(mPreviewSet, msg);
		handleMsg(mCameraPassSet, msg);
	}

	/**
	 * The command is the code followed by the payload, so code "3" with payload "2;" is sent as
	 * "32;". It goes through the application's gateway id.
	 */
	private void sendSetMessage(String whichSet, String epData) {
		SendMessage.sendControlDevMsg(app, app.gwID, devID, ep, epType,
				whichSet + epData, true, null);
	}

	/**
	 * Joins the values with commas and ends with a semicolon: ("home", "pw") gives "home,pw;", and
	 * no values give ";". append(Object) turns null into "null". Values that contain commas or
	 * semicolons are appended as they are.
	 */
	private String formatCameraParamsContent(Object... params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, length = params.length; i < length; i++) {
			sb.append(params[i]);
			if (i != (length - 1)) {
				sb.append(",");
			}
		}
		sb.append(";");
		return sb.toString();
	}

	/**
	 * tag must be an Integer within the array's bounds. The index is kept in the tag so upload can
	 * read the choice without parsing the label.
	 */
	private void updateButtonText(Button button, Object tag, String[] array) {
		button.setTag(tag);
		button.setText(array[(Integer) tag]);
	}

	/**
	 * The tag must already hold an Integer. Each section's initView sets it on every choice button
	 * before any click can arrive.
	 */
	private int getButtonSetTag(View v) {
		return (Integer) v.getTag();
	}

	/**
	 * Joins the section lifecycle with click handling. The sections below send codes 1 through 8:
	 * wifi save 1, screen text 2, record 3, video 4, preview 5, camera password 6, reset 7 and
	 * wifi check 8.
	 */
	private interface CameraParamsInterface extends View.OnClickListener {
		static final String CAMERA_STATE_1 = "1";

		static final String CAMERA_STATE_2 = "2";

		static final String CAMERA_STATE_3 = "3";

		static final String CAMERA_STATE_4 = "4";

		static final String CAMERA_STATE_5 = "5";

		static final String CAMERA_STATE_6 = "6";

		static final String CAMERA_STATE_7 = "7";

		static final String CAMERA_STATE_8 = "8";

		static final String CAMERA_STATE_9 = "9";

		/**
		 * findView looks up widgets and builds the action sheets, initView fills in defaults,
		 * destoryView releases resources, and handleMsg receives every message.
		 */
		void findView();

		void initView();

		void destoryView();

		void handleMsg(Message msg);

	}

	/**
	 * Shows the stored UID and password, asks the device to search for a UID, stores a password
	 * and sends the reset command.
	 */
	public class MonitorSet implements CameraParamsInterface,
			OnClickActionButton {
		public static final String DEFAULT_USER = "admin";
		public static final String DEFAULT_PASS = "888888";

		private EditText uidEdit;
		private Button searchButton;
		private EditText passEdit;
		private Button uploadButton;
		private Button resetButton;

		private ActionSheet resetSetSheet;

		@Override
		public void findView() {
			uidEdit = (EditText) findViewById(R.id.cc_edit_search_uid);
			searchButton = (Button) findViewById(R.id.cc_button_search_uid);
			searchButton.setOnClickListener(this);

			passEdit = (EditText) findViewById(R.id.cc_edit_monitor_pass);
			uploadButton = (Button) findViewById(R.id.cc_button_upload_monitor);
			uploadButton.setOnClickListener(this);

			resetButton = (Button) findViewById(R.id.cc_button_reset);
			resetButton.setOnClickListener(this);

			// In this sheet, action id 0 is reset and -1 is cancel. onClickActionButton acts only
			// on 0.
			resetSetSheet = new ActionSheet(ConfigCameraActivity.this);
			resetSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 0, -1 },
					new String[] {
							getString(R.string.config_cam_reset),
							getString(R.string.operation_cancle) },
					new ActionStyle[] { ActionStyle.Warn, ActionStyle.Cancel },
					this));
		}

		@Override
		public void initView() {
			final CameraInfo camera = mCameraInfo;
			// The UID comes from preferences under devID + "_UID", not from the extra. It
			// overwrites camera.uid, and the reset command later sends that value. It is null when
			// nothing has been stored.
			String uid = app.mPreference.getString(devID + "_UID", null);
			camera.uid = uid;
			String pass = mCameraInfo.password;

			uidEdit.setText(uid);
			passEdit.setText(pass);
			// Runs after findView's setOnClickListener, which makes the button clickable. This
			// call therefore decides whether reset is possible: only when a UID is known.
			resetButton.setClickable(!StringUtil.isNullOrEmpty(uid));
		}

		@Override
		public void destoryView() {
		}

		@Override
		public void onClick(View v) {
			if (v == searchButton) {
				// Search sends the fixed "90;" directly, without a set code in front.
				String epData = "90;";
				SendMessage.sendControlDevMsg(app, app.gwID, devID, ep, epType,
						epData, true, null);
			} else if (v == uploadButton) {
				// Upload only saves the password in preferences under devID + "_PASS" and sends
				// nothing to the device. mCameraInfo.password is not updated, so uploading the
				// same new value again saves it again.
				String pass = passEdit.getText().toString().trim();

				if (StringUtil.isNullOrEmpty(pass)
						|| StringUtil.isNullOrEmpty(pass)) {
					CustomToast.showToast(v.getContext(),
							getString(R.string.hint_again), 0, false);
				} else {
					if (!TextUtils.equals(pass, mCameraInfo.password)) {
						app.mPreference.putString(devID + "_PASS", pass);
						CustomToast.showToast(v.getContext(),
								getString(R.string.hint_send_ok), 0, false);
					} else {
						CustomToast
								.showToast(v.getContext(),
										getString(R.string.hint_pwd_no_need_change),
										0, false);
					}
				}
			} else if (v == resetButton) {
				resetSetSheet.showAtBottom(v);
			}
		}

		@Override
		public void handleMsg(Message msg) {
			// 120 rereads the UID from preferences through initView. 124 carries an Integer
			// result, where 0 shows success and any other value shows failure.
			if (120 == msg.what) {
				initView();
			} else if (124 == msg.what) {
				int result = (Integer) msg.obj;
				CustomToast.showToast(ConfigCameraActivity.this,
						getString(0 == result ? R.string.hint_send_ok
								: R.string.hint_send_fail), 0, false);
			}
		}

		@Override
		public void onClickActionButton(Context context, int actionId) {
			if (actionId == 0) {
				// Sends the UID with code 7, so UID "ABC" becomes "7ABC;". A null UID would be
				// sent as "null;", but the reset button is not clickable in that case.
				String epData = formatCameraParamsContent(mCameraInfo.uid);
				sendSetMessage(CAMERA_STATE_7, epData);
			}
		}
	}

	private class WifiSet implements CameraParamsInterface,
			OnWifiChangeListener {
		private EditText SSID;
		private EditText passEdit;
		private Button checkButton;
		private Button uploadButton;

		private WifiUtil mWifiUtil;

		@Override
		public void findView() {
			SSID = (EditText) findViewById(R.id.cc_edit_wifi_ssid);
			passEdit = (EditText) findViewById(R.id.cc_edit_wifi_pass);

			checkButton = (Button) findViewById(R.id.cc_button_check_wifi);
			checkButton.setOnClickListener(this);

			uploadButton = (Button) findViewById(R.id.cc_button_upload_wifi);
			uploadButton.setOnClickListener(this);

			// WifiUtil reports wifi state changes to this section until destoryView calls uninit.
			mWifiUtil = new WifiUtil(ConfigCameraActivity.this);
			mWifiUtil.setOnWifiStateChangeListener(this);
		}

		/**
		 * When disabled, both buttons show the "none" text and cannot be pressed.
		 */
		public void enable(boolean enable) {
			SSID.setEnabled(enable);
			passEdit.setEnabled(enable);
			checkButton.setEnabled(enable);
			uploadButton.setEnabled(enable);

			if (!enable) {
				checkButton.setText(R.string.config_cam_wifi_none);
				uploadButton.setText(R.string.config_cam_wifi_none);
			} else {
				checkButton.setText(R.string.config_cam_wifi_status);
				uploadButton.setText(R.string.operation_save);
			}
		}

		@Override
		public void onClick(View v) {
			// Both buttons need a non-empty SSID and password and send the same payload. Check
			// uses code 8 and save uses code 1, so "home" and "pw" give "8home,pw;" or
			// "1home,pw;".
			String ssid = SSID.getText().toString().trim();
			String pass = passEdit.getText().toString().trim();
			if (!StringUtil.isNullOrEmpty(ssid)
					&& !StringUtil.isNullOrEmpty(pass)) {
				// Only checkButton and uploadButton register this listener, so whichSet is always
				// set when a command is sent.
				String whichSet = null;
				if (v == checkButton) {
					whichSet = CAMERA_STATE_8;
				} else if (v == uploadButton) {
					whichSet = CAMERA_STATE_1;
				}
				String epData = formatCameraParamsContent(ssid, pass);
				sendSetMessage(whichSet, epData);
			} else {
				CustomToast.showToast(v.getContext(),
						getString(R.string.hint_again), 0, false);
			}
		}

		@Override
		public void initView() {
		}

		@Override
		public void destoryView() {
			mWifiUtil.uninit();
		}

		@Override
		public void onWifiStateChanged(int state) {
			// Any state other than WIFI_STATE_ENABLED, including enabling, disables the section.
			boolean enable = WifiManager.WIFI_STATE_ENABLED == state;
			enable(enable);
			if (enable) {
				WifiInfo wifiInfo = mWifiUtil.getWifiInfo();
				// getSSID can return the name wrapped in double quotes, so the quotes are
				// stripped: "\"home\"" becomes home.
				if (wifiInfo != null && wifiInfo.getSSID() != null)
					SSID.setText(wifiInfo.getSSID().replaceAll("\"", ""));
			}
		}

		@Override
		public void onWifiScanCompleted(List<ScanResult> list) {

		}

		@Override
		public void handleMsg(Message msg) {
			// 126 carries a result code. Codes 1 to 5 each show their own message, and any other
			// value, 0 included, shows nothing.
			if (126 == msg.what) {
				int result = StringUtil.toInteger(msg.obj);
				String errorMsg = null;
				switch (result) {
				case 1:
					errorMsg = getString(R.string.config_cam_wifi_not_connect);
					break;
				case 2:
					errorMsg = getString(R.string.config_cam_wifi_weak_signal);
					break;
				case 3:
					errorMsg = getString(R.string.config_cam_wifi_find_failed);
					break;
				case 4:
					errorMsg = getString(R.string.config_cam_wifi_search_failed);
					break;
				case 5:
					errorMsg = getString(R.string.config_cam_wifi_wrong_pass);
					break;
				}
				if (errorMsg != null) {
					CustomToast.showToast(ConfigCameraActivity.this, errorMsg,
							0, false);
				}
			}
		}

	}

	private class ScreenSet implements CameraParamsInterface,
			OnClickActionButton {
		/**
		 * The action sheets give style ids 0–3 and location ids 4–7, so one onClickActionButton
		 * can tell the two sheets apart.
		 */
		private final String[] STYLE = getResources().getStringArray(
				R.array.config_cam_screen_styles);
		/**
		 * Must be a valid index into STYLE, because initView shows STYLE[3].
		 */
		private static final int INDEX_STYLE_DEFAULT = 3;
		private final String[] LOCATION = getResources().getStringArray(
				R.array.config_cam_screen_locations);
		private static final int INDEX_LOCATION_DEFAULT = 0;

		private Button styleButton, locationButton;
		private EditText contentEdit;
		private Button uploadButton;

		private ActionSheet styleSetSheet, locationSetSheet;

		@Override
		public void findView() {
			styleButton = (Button) findViewById(R.id.cc_button_text_style);
			locationButton = (Button) findViewById(R.id.cc_button_text_location);
			contentEdit = (EditText) findViewById(R.id.cc_button_text_content);
			uploadButton = (Button) findViewById(R.id.cc_button_upload_text);

			styleButton.setOnClickListener(this);
			locationButton.setOnClickListener(this);
			uploadButton.setOnClickListener(this);

			styleSetSheet = new ActionSheet(ConfigCameraActivity.this);
			styleSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 0, 1, 2, 3, -1 }, STYLE,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Cancel }, this));

			locationSetSheet = new ActionSheet(ConfigCameraActivity.this);
			locationSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 4, 5, 6, 7, -1 }, LOCATION,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Cancel }, this));
		}

		@Override
		public void initView() {
			updateButtonText(styleButton, INDEX_STYLE_DEFAULT, STYLE);
			updateButtonText(locationButton, INDEX_LOCATION_DEFAULT, LOCATION);
		}

		@Override
		public void destoryView() {
		}

		@Override
		public void onClick(View v) {
			if (v == styleButton) {
				styleSetSheet.showAtBottom(v);
			} else if (v == locationButton) {
				locationSetSheet.showAtBottom(v);
			} else if (v == uploadButton) {
				int style = getButtonSetTag(styleButton);
				int location = getButtonSetTag(locationButton);
				String content = contentEdit.getText().toString().trim();

				// Empty content becomes a single space so the payload keeps three fields: style 3,
				// location 0 and no text send "23,0, ;".
				String epData = formatCameraParamsContent(style, location,
						StringUtil.isNullOrEmpty(content) ? " " : content);
				sendSetMessage(CAMERA_STATE_2, epData);
			}
		}

		@Override
		public void handleMsg(Message msg) {
		}

		@Override
		public void onClickActionButton(Context context, int actionId) {
			switch (actionId) {
			case 0:
			case 1:
			case 2:
			case 3:
				updateButtonText(styleButton, actionId, STYLE);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				// Location ids are shifted down by 4 to give the array index, so id 6 selects
				// LOCATION[2].
				updateButtonText(locationButton, actionId - 4, LOCATION);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sends the chosen index with code 3, so index 0 is sent as "30;".
	 */
	private class RecordSet implements CameraParamsInterface,
			OnClickActionButton {
		private final String[] RECORD = getResources().getStringArray(
				R.array.config_cam_record_records);
		private static final int INDEX_RECORD_DEFAULT = 0;

		private Button recordButton;
		private Button uploadButton;
		private ActionSheet videoRecordSetSheet;

		@Override
		public void findView() {
			recordButton = (Button) findViewById(R.id.cc_button_record_switch);
			uploadButton = (Button) findViewById(R.id.cc_button_upload_record);

			recordButton.setOnClickListener(this);
			uploadButton.setOnClickListener(this);

			videoRecordSetSheet = new ActionSheet(ConfigCameraActivity.this);
			// Ids 0–2 pair with the RECORD entries by position, and -1 is cancel.
			videoRecordSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 0, 1, 2, -1 }, RECORD,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Cancel }, this));
		}

		@Override
		public void initView() {
			updateButtonText(recordButton, INDEX_RECORD_DEFAULT, RECORD);
		}

		@Override
		public void destoryView() {
		}

		@Override
		public void onClick(View v) {
			if (v == recordButton) {
				videoRecordSetSheet.showAtBottom(v);
			} else if (v == uploadButton) {
				int record = getButtonSetTag(recordButton);
				String epData = formatCameraParamsContent(record);
				sendSetMessage(CAMERA_STATE_3, epData);
			}
		}

		@Override
		public void handleMsg(Message msg) {
		}

		@Override
		public void onClickActionButton(Context context, int actionId) {
			switch (actionId) {
			case 0:
			case 1:
			case 2:
				updateButtonText(recordButton, actionId, RECORD);
				break;

			default:
				break;
			}
		}

	}

	private class VideoSet implements CameraParamsInterface,
			OnClickActionButton {
		/**
		 * Matches every non-digit character. It is used to pull the number out of a frame-rate
		 * label.
		 */
		private final Pattern PATTERN = Pattern.compile("[^0-9]");
		private final String[] TYPE = getResources().getStringArray(
				R.array.config_cam_video_types);
		private static final int INDEX_TYPE_DEFAULT = 0;

		private final String[] DPI = getResources().getStringArray(
				R.array.config_cam_video_dpis);
		private static final int INDEX_DPI_DEFAULT = 0;

		private final String[] FPS = getResources().getStringArray(
				R.array.config_cam_video_fpss);
		private static final int INDEX_FPS_DEFAULT = 4;

		private EditText streamEdit;
		private Button fpsButton;
		private Button typeButton;
		private Button dpiButton;
		private Button uploadButton;

		/**
		 * Inclusive bounds for the stream value typed by the user. Values outside them are
		 * rejected before sending.
		 */
		private static final int STREAM_MIN = 16;
		private static final int STREAM_MAX = 4096;

		private ActionSheet typeSetSheet, dpiSetSheet, fpsSetSheet;

		@Override
		public void findView() {
			typeButton = (Button) findViewById(R.id.cc_button_video_type);
			dpiButton = (Button) findViewById(R.id.cc_button_video_dpi);
			streamEdit = (EditText) findViewById(R.id.cc_button_video_stream);
			fpsButton = (Button) findViewById(R.id.cc_button_video_fps);
			uploadButton = (Button) findViewById(R.id.cc_button_upload_video);

			typeButton.setOnClickListener(this);
			dpiButton.setOnClickListener(this);
			fpsButton.setOnClickListener(this);
			uploadButton.setOnClickListener(this);

			typeSetSheet = new ActionSheet(ConfigCameraActivity.this);
			typeSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 0, 1, 2, 3, -1 }, TYPE,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Cancel }, this));

			dpiSetSheet = new ActionSheet(ConfigCameraActivity.this);
			dpiSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 4, 5, 6, 7, -1 }, DPI,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Cancel }, this));

			fpsSetSheet = new ActionSheet(ConfigCameraActivity.this);
			// Eight frame-rate ids, 8–15. onClickActionButton subtracts 8 to get the FPS index.
			fpsSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 8, 9, 10, 11, 12, 13, 14, 15, -1 }, FPS,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Normal, ActionStyle.Normal, ActionStyle.Normal, ActionStyle.Normal, ActionStyle.Normal, ActionStyle.Cancel }, this));
		}

		@Override
		public void initView() {
			updateButtonText(typeButton, INDEX_TYPE_DEFAULT, TYPE);
			updateButtonText(dpiButton, INDEX_DPI_DEFAULT, DPI);
			updateButtonText(fpsButton, INDEX_FPS_DEFAULT, FPS);
		}

		@Override
		public void destoryView() {
		}

		@Override
		public void onClick(View v) {
			if (v == typeButton) {
				typeSetSheet.showAtBottom(v);
			} else if (v == dpiButton) {
				dpiSetSheet.showAtBottom(v);
			} else if (v == fpsButton) {
				fpsSetSheet.showAtBottom(v);
			} else if (v == uploadButton) {
				String stream = streamEdit.getText().toString().trim();
				if (StringUtil.isNullOrEmpty(stream)) {
					CustomToast.showToast(v.getContext(),
							getString(R.string.hint_again), 0, false);
					streamEdit.requestFocus();
				} else {
					// Only values from 16 to 4096 reach the send branch, so the four-digit padding
					// below always fits.
					int streamInt = StringUtil.toInteger(stream, 10);
					if (streamInt >= STREAM_MIN && streamInt <= STREAM_MAX) {
						int type = getButtonSetTag(typeButton);
						// The DPI index is sent plus 4, so the first DPI entry goes as 4. Type is
						// sent as its index.
						int dpi = getButtonSetTag(dpiButton) + 4;
						int fps = getButtonSetTag(fpsButton);
						// The frame rate is sent as the number in its label, not its index. A
						// label holding 25 yields "25". A label with no digits would make
						// Integer.valueOf throw.
						String fpsParam = PATTERN.matcher(FPS[fps])
								.replaceAll("").trim();

						// Type 0, first DPI, stream 512 and a 25 label give "40,4,0512,0025;"
						// after code 4.
						String epData = formatCameraParamsContent(type, dpi,
								String.format("%04d", streamInt),
								String.format("%04d", Integer.valueOf(fpsParam)));
						sendSetMessage(CAMERA_STATE_4, epData);
					} else {
						CustomToast
								.showToast(
										v.getContext(),
										getString(R.string.config_cam_video_stream_limit),
										0, false);
					}
				}
			}
		}

		@Override
		public void handleMsg(Message msg) {
		}

		@Override
		public void onClickActionButton(Context context, int actionId) {
			switch (actionId) {
			case 0:
			case 1:
			case 2:
			case 3:
				updateButtonText(typeButton, actionId, TYPE);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				updateButtonText(dpiButton, actionId - 4, DPI);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				updateButtonText(fpsButton, actionId - 8, FPS);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Sends the chosen preview index with code 5. The default index is 1.
	 */
	private class PreviewSet implements CameraParamsInterface,
			OnClickActionButton {
		private final String[] PREVIEW = getResources().getStringArray(
				R.array.config_cam_preview_previews);
		private static final int INDEX_PREVIEW_DEFAULT = 1;

		private Button previewButton;
		private Button uploadButton;
		private ActionSheet previewSetSheet;

		@Override
		public void findView() {
			previewButton = (Button) findViewById(R.id.cc_button_preview_preview);
			uploadButton = (Button) findViewById(R.id.cc_button_upload_preview);

			previewButton.setOnClickListener(this);
			uploadButton.setOnClickListener(this);

			previewSetSheet = new ActionSheet(ConfigCameraActivity.this);
			previewSetSheet.addItem(ActionButton.addActionButtons(
					ConfigCameraActivity.this,
					new int[] { 0, 1, 2, -1 }, PREVIEW,
					new ActionStyle[] { ActionStyle.Normal, ActionStyle.Normal,
							ActionStyle.Normal, ActionStyle.Cancel }, this));
		}

		@Override
		public void initView() {
			// Sets the tag to 1 so upload works even before a choice is made.
			updateButtonText(previewButton, INDEX_PREVIEW_DEFAULT, PREVIEW);
		}

		@Override
		public void destoryView() {
		}

		@Override
		public void onClick(View v) {
			if (v == previewButton) {
				previewSetSheet.showAtBottom(v);
			} else if (v == uploadButton) {
				int preview = getButtonSetTag(previewButton);
				String epData = formatCameraParamsContent(preview);
				sendSetMessage(CAMERA_STATE_5, epData);
			}
		}

		@Override
		public void handleMsg(Message msg) {
		}

		@Override
		public void onClickActionButton(Context context, int actionId) {
			switch (actionId) {
			case 0:
			case 1:
			case 2:
				updateButtonText(previewButton, actionId, PREVIEW);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Checks the old, new and confirm password fields, then sends the new and old passwords with
	 * code 6.
	 */
	private class CameraPassSet implements CameraParamsInterface {
		private EditText mOldPass;
		private EditText mNewPassEdit;
		private EditText mConfirmPassEdit;
		private Button uploadButton;

		@Override
		public void findView() {
			mOldPass = (EditText) findViewById(R.id.cc_edit_camera_old_pass);
			mNewPassEdit = (EditText) findViewById(R.id.cc_edit_camera_new_pass);
			mConfirmPassEdit = (EditText) findViewById(R.id.cc_edit_camera_confirm_pass);

			uploadButton = (Button) findViewById(R.id.cc_button_upload_camera_pass);
			uploadButton.setOnClickListener(this);
		}

		@Override
		public void initView() {
		}

		@Override
		public void destoryView() {
		}

		@Override
		public void onClick(View v) {
			String old = mOldPass.getText().toString().trim();
			String password = mNewPassEdit.getText().toString().trim();
			String confirm = mConfirmPassEdit.getText().toString().trim();
			String errorText = null;
			EditText et = null;
			// Checks run in order, and only the first failure is reported. They reject an empty
			// old, new or confirm field, a confirm that differs from new, and a new password equal
			// to the old.
			if (StringUtil.isNullOrEmpty(old)) {
				errorText = getString(R.string.hint_input_pwd);
				et = mOldPass;
			} else if (StringUtil.isNullOrEmpty(password)) {
				errorText = getString(R.string.hint_new_pwd_error);
				et = mNewPassEdit;
			} else if (StringUtil.isNullOrEmpty(confirm)) {
				errorText = getString(R.string.hint_again);
				et = mConfirmPassEdit;
			} else if (!StringUtil.equals(confirm, password)) {
				errorText = getString(R.string.hint_old_new_error);
				et = mConfirmPassEdit;
			} else if (StringUtil.equals(password, old)) {
				errorText = getString(R.string.hint_pwd_no_need_change);
				et = mNewPassEdit;
			}
			// errorText and et are always set together in the chain above, so this branch has a
			// field to mark.
			if (errorText != null || et != null) {
				et.setError(errorText);
				et.requestFocus();
			} else {
				// The new password comes first, then the old one: "6newpw,oldpw;".
				String epData = formatCameraParamsContent(password, old);
				sendSetMessage(CAMERA_STATE_6, epData);
			}
		}

		@Override
		public void handleMsg(Message msg) {
			// 125 carries an Integer result, where 0 shows success and any other value shows
			// failure.
			if (125 == msg.what) {
				int result = (Integer) msg.obj;
				CustomToast.showToast(ConfigCameraActivity.this,
						getString(0 == result ? R.string.hint_send_ok
								: R.string.hint_send_fail), 0, false);
			}
		}

	}

}
