/*
 * Shows and drives the control screen for one smart-home device, and switches the screen between
 * the device list and that control view. A list or gallery tap looks up the device's cached map in
 * app.devInfoMapByDevId. Door locks first pass a password dialog. checkDeviceTypeToDo then calls
 * loadViewByType, which inflates a type-specific layout into childView and binds the shared view
 * fields, and initViewStatusByData, which either opens a child activity or fills those views
 * through initDevControl. Incoming device reports re-enter initDevControl through handleBackData,
 * but only for the device at mSaveListViewPosition. Touch handlers send commands with SendMessage
 * unless the app is in demo mode. A 3D rotation (applyRotation, DisplayNextView, SwapViews) swaps
 * the list and the control view halfway through the turn.
 */
package com.ixlerio.ihome.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.anim.Rotate3dAnimation;
import com.ixlerio.customview.ui.CustomBlind;
import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.ui.CustomListView;
import com.ixlerio.customview.ui.CustomSeekBar;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.customview.ui.VerticalSeekBar;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.childActivity.AudioSoundActivity;
import com.ixlerio.ihome.activity.childActivity.ScaleDataActivity;
import com.ixlerio.ihome.activity.childActivity.SetBindSceneActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlAirCondActivity;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlGeneralActivity;
import com.ixlerio.ihome.adapter.ListViewAdapter;
import com.ixlerio.ihome.adapter.ListViewAdapterForSet;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.camera.CameraUtil;
import com.ixlerio.ihome.tools.AbstractPassCheck;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.DoorPwdCheckManagerBase;
import com.ixlerio.ihome.tools.DoorPwdCheckManagerV4;
import com.ixlerio.ihome.tools.IconTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.util.StringMatchUtil;
import com.ixlerio.ihome.view.CurtainBlind;
import com.ixlerio.ihome.view.MyAnimationUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Abstract base for the screens that host the device list. Subclasses must assign listView and/or
 * expandableListView, galleryFlow, animViewGroup and parentLayout before the click handlers or
 * rotations here run, because those methods dereference them.
 */
public abstract class BaseControlActivity extends BaseActivity {

	/**
	 * Sensor read-out labels. setDeviceTextView binds them, and deviceIsAirQuality,
	 * deviceIsMotionLightSensor and deviceIsEms write to them, so they only point at live views
	 * after a layout that contains them has been loaded.
	 */
	protected TextView devDataTemTextView;
	protected TextView devDataCo2TextView;
	protected TextView devDataVocTextView;
	/**
	 * Demo-mode toggle shared by every image click handler: each demo click flips it and shows the
	 * open or the close image. Switching devices does not reset it, so the first demo click on a
	 * new device may show either image.
	 */
	protected boolean isClickedControl;
	/**
	 * Main device image. Each set*View method rebinds it to the newly inflated layout.
	 * initAlarmFrame always animates its background, and its tag carries a device id
	 * (doImageViewOnClick) or a PopupWindow (bind-scene devices), which deviceIsDoorLock reads and
	 * clears.
	 */
	private ImageView mImageView;
	private ImageView coverImageView;
	private ImageView control2ImageView;
	private ImageView control3ImageView;
	private ImageView control4ImageView;
	private ImageView control5ImageView;
	private TextView mTextView;
	private TextView control3TextView;
	private TextView control4TextView;
	private TextView control5TextView;
	/**
	 * Shared slider: the dimmer (0-100), the water valve timer (max 7200) and the thermostat (max
	 * 14) each rebind and reconfigure it, and doSeekBarChange picks what to send from the epType
	 * passed at bind time.
	 */
	protected CustomSeekBar ajustSeekBar;
	protected CustomSeekBar ajustSeekBar2;

	protected LinearLayout btn_shade_blind;

	private TextView currTempTextView;
	private TextView homeTempSetTextView;
	protected RadioButton heatRadioButton;
	protected RadioButton coldRadioButton;
	protected RadioButton sleepRadioButton;
	protected RadioButton outRadioButton;
	protected CurtainBlind mCurtainBlind;
	protected VerticalSeekBar ajustVerticalSeekBar;
	protected CustomBlind customBlind;

	protected ExpandableListView expandableListView;
	protected CustomListView listView;
	protected CustomGallery galleryFlow;
	protected Button addDevice;
	/**
	 * Container that the 3D flip rotates; it must already be laid out, because applyRotation and
	 * SwapViews take its centre from getWidth and getHeight.
	 */
	protected ViewGroup animViewGroup;
	/**
	 * Holder for the control view. letDevCtrlViewVisible empties it and adds childView;
	 * letDevListVisible hides it.
	 */
	protected RelativeLayout parentLayout;
	protected ListViewAdapterForSet listViewAdapterForSet;
	protected ListViewAdapter listViewAdapter;
	protected LinearLayout galleryLayout;

	/**
	 * Layout inflated by the latest set*View call. It is only attached to the screen when
	 * letDevCtrlViewVisible runs at the halfway point of the flip.
	 */
	protected View childView;
	/**
	 * Thermostat mode index: 0 off, 1 heat, 2 cold, 3 sleep, 4 out, following the radio buttons
	 * checked in deviceIsThermostat. Device data and button clicks both set it, and the slider's
	 * stop handler reads it to choose the command prefix.
	 */
	private int keySetHead;
	/**
	 * Password dialog for the door lock being opened. Its tag holds that lock's devID so that
	 * handleChildMessage only forwards reports from the same lock.
	 */
	private AbstractPassCheck mPwdCheckManager;

	/**
	 * Entry point for a device data report. With no devices listed, or no cached map for the
	 * devID, it returns without doing anything; otherwise it passes the report on to
	 * handleBackData with the category taken from the cached map.
	 */
	protected void onMessageIsDeviceDatas(DeviceInfo devInfo, DeviceEPInfo devEPInfo) {
		if (mDevIdList == null || mDevIdList.isEmpty()) {
			return;
		}
		String gwID = devInfo.getGwID();
		String devID = devInfo.getDevID();
		String devType = devInfo.getType();
		String ep = devEPInfo.getEp();
		String epName = devEPInfo.getEpName();
		String epType = devEPInfo.getEpType();
		String epData = devEPInfo.getEpData();
		// Data reports carry no endpoint status, so a constant "1" is passed down to
		// initDevControl.
		String epStatus = "1";
		Map<String, Object> devMap = app.devInfoMapByDevId.get(devID);
		if (devMap != null) {
			String category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
			// If the report has no device type, the endpoint type is used in its place, so the
			// type comparisons in initDevControl run against the endpoint type.
			if (devType == null) {
				devType = epType;
			}
			handleBackData(gwID, devID, devType, ep, epType, epName, epData, epStatus, category);
		}
	}

	/**
	 * Entry point for a status change. Only the endpoint status comes from the message; the device
	 * type, the endpoint data and the endpoint type are read from the first endpoint of the cached
	 * device map.
	 */
	protected void onMessageIsSetStatus(DeviceInfo devInfo, DeviceEPInfo devEPInfo) {
		String gwID = devInfo.getGwID();
		String devID = devInfo.getDevID();
		String ep = devEPInfo.getEp();
		String epStatus = devEPInfo.getEpStatus();
		Map<String, Object> devMap = app.devInfoMapByDevId.get(devID);
		if (devMap != null) {
			String category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
			String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
			Map epInfoMap = MapListTool.getFirstElementFromDevInfo(devMap);
			String epData = String.valueOf(epInfoMap.get("T_DEVICE_EP_DATA"));
			// An empty cached value becomes "0", so that later startsWith and toInteger calls in
			// initDevControl get a value they can parse.
			if (StringUtil.isNullOrEmpty(epData)) {
				epData = "0";
			}
			String epType = String.valueOf(epInfoMap.get("T_DEVICE_EP_TYPE"));
			handleBackData(gwID, devID, devType, ep, epType, null, epData, epStatus, category);
		}
	}

	/**
	 * Refreshes the open control view from network data. It only acts while a device is selected
	 * (mSaveListViewPosition != -1) and only when the reported devID is the one listed at that
	 * position, so reports for other devices leave the screen untouched.
	 */
	private void handleBackData(String gwID, String devID, String devType, String ep, String epType, String epName, String epData, String epStatus, String category) {
		// 如果没有打开设备而受到网络返回数据则不处理
		if (mSaveListViewPosition != -1) {
			String now_device_id;
			try {
				// If the saved position is outside the current list (for example after the list
				// shrank), the index lookup fails and the update is dropped.
				now_device_id = mDevIdList.get(mSaveListViewPosition);
			} catch (Exception e) {
				return;
			}
			// 判断是否与当前selectdevice匹配,是否为当前界面
			if (devID.equals(now_device_id)) {
				// isBackData = true lets deviceIsDoorLock know the data came from the device and
				// not from opening the view.
				initDevControl(gwID, devID, devType, ep, epType, epName, epData, epStatus, category, true, true);
			}
		}
	}

	/**
	 * Registers a handler that sends the slider value when the user lets go of it. Only epTypes
	 * "12", "28" and "78" send anything, and nothing is sent in demo mode or while
	 * app.isNetWorkCanUse is false. The style argument is passed to CustomSeekBar together with
	 * the listener.
	 */
	private void doSeekBarChange(CustomSeekBar ajustSeekBar, final ImageView mImageView, TextView mTextView, final String devID, final String eP, final String epType, CustomSeekBar.CompanyStyle style) {
		ajustSeekBar.setOnChangedListener(new CustomSeekBar.OnChangeListener() {
			@Override
			public void onStop(CustomSeekBar seekBar) {
				int progress = seekBar.getProgress();
				if ("12".equals(epType)) {
					// Dimmer brightness maps to image opacity: progress 40 gives 40 / 100 * 255 =
					// 102 alpha.
					float alpha = (progress / 100f) * 255;
					mImageView.setAlpha((int) (alpha));
					// 如果是demo不进行发送
					if (!app.isDemo() && app.isNetWorkCanUse) {
						SendMessage.sendControlDevMsg(app, app.gwID, devID, eP, epType, String.valueOf(progress), true, null);
					}
				} else if ("28".equals(epType)) {
					if (!app.isDemo() && app.isNetWorkCanUse) {
						// The water valve timer is sent as "2" plus four zero-padded digits. For
						// example, progress 90 gives "20090", and initDevControl reads the same
						// shape back by parsing everything after the leading "2".
						SendMessage.sendControlDevMsg(app, app.gwID, devID, eP, epType, "2" + String.format("%04d", progress), true, null);
					}
				} else if ("78".equals(epType)) {
					if (!app.isDemo() && app.isNetWorkCanUse) {
						StringBuilder dataSb = new StringBuilder();
						// The thermostat setpoint is sent as a mode prefix followed by the
						// temperature. Progress runs 0-14 (setThermostatView), so adding 16 yields
						// 16-30. With keySetHead 1 and progress 4 the data is "420"; any other
						// mode uses the prefix "5".
						if (keySetHead == 1) {
							dataSb.append("4");
						} else if (keySetHead == 2) {
							dataSb.append("5");
						} else {
							dataSb.append("5");
						}
						dataSb.append(progress + 16);
						SendMessage.sendControlDevMsg(app, app.gwID, devID, eP, epType, dataSb.toString(), true, null);
					}
				}
			}

			@Override
			public void onStart(CustomSeekBar seekBar) {
			}

			@Override
			public void onChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {

			}
		}, style);
	}

	/**
	 * Wires the curtain's angle slider and the curtain drag view. The slider updates the blind
	 * angle and its label live and sends only when released; a drag updates the percentage label
	 * live and sends only when it ends. epData is the value captured when the view was set up.
	 */
	private void doCurtainBlindSeekBarChange(VerticalSeekBar seekBar, final CurtainBlind blind, final TextView percentTextView, final TextView angleTextView, final String devID, final String eP,
			final String epType, final String epData) {
		seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) {
				// 如果是demo不进行发送
				if (!app.isDemo() && app.isNetWorkCanUse) {
					// The angle command copies epData characters 0-3 and character 5, then appends
					// the angle as three digits. For example, epData "01320245" with angle 45
					// gives "0132" + "2" + "045". epData must have at least six characters here or
					// substring throws.
					String sendData = epData.substring(0, 4);
					sendData += epData.substring(5, 6);
					sendData += String.format("%03d", blind.getAngle());
					SendMessage.sendControlDevMsg(app, app.gwID, devID, eP, epType, sendData, true, null);
				}
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) {
			}

			@Override
			public void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser) {
				// Only finger-driven changes move the blind and relabel it, so setProgress calls
				// from changeCurtainBlindStatus do not echo back into the view.
				if (fromUser) {
					blind.setAngle(progress);
					angleTextView.setText(String.format("%s'", progress + ""));
				}
			}
		});
		blind.setOnCurtainScrollListener(new CurtainBlind.SimpleCurtainScrollListener() {
			@Override
			public void onScroll(int percent, boolean scrollUp) {
				percentTextView.setText(String.format("%s%%", percent + ""));
			}

			@Override
			public void onScrollOver(int percent, boolean scrollUp, boolean fromUser) {
				// fromUser stops programmatic scrolls, such as setCurrentPercent during
				// initialisation, from sending a command.
				if (!app.isDemo() && app.isNetWorkCanUse && fromUser) {
					String sendData;
					if ("80".equals(epType)) {
						String ctrlState;
						// For type "80" the state flag is the second character of epData, and "1"
						// is assumed when no data is known.
						if (StringUtil.isNullOrEmpty(epData)) {
							ctrlState = "1";
						} else {
							ctrlState = epData.substring(1, 2);
						}
						// 如果是关闭状态则只取0或100
						if ("0".equals(ctrlState)) {
							// When the state flag is "0" the curtain may only be fully open or
							// fully closed, so the drag result is snapped to the nearer end: 40
							// becomes 0 and 50 becomes 100.
							if (percent >= 50) {
								percent = 100;
							} else {
								percent = 0;
							}
						}
						// Values close to either end are snapped as well: above 90 becomes 100 and
						// below 10 becomes 0, so 95 is sent as 100.
						if (percent > 90) {
							percent = 100;
						} else if (percent < 10) {
							percent = 0;
						}
						// Type "80" sends the state flag plus a three-digit percentage. For
						// example, flag "1" and percent 73 give "1073".
						sendData = ctrlState + String.format("%03d", percent);
					} else {
						// Other curtain types keep the first four characters of epData and take
						// the state flag from character 6, so epData must have at least seven
						// characters here.
						sendData = epData.substring(0, 4);
						String ctrlState = epData.substring(6, 7);
						// 如果是关闭状态则只取0或100
						if ("0".equals(ctrlState)) {
							if (percent >= 50) {
								percent = 100;
							} else {
								percent = 0;
							}
						}
						if (percent > 90) {
							percent = 100;
						} else if (percent < 10) {
							percent = 0;
						}
						sendData += ctrlState + String.format("%03d", percent);
					}
					SendMessage.sendControlDevMsg(app, app.gwID, devID, eP, epType, sendData, true, null);
				}
			}
		});
	}

	/* 1.DevList */

	@Override
	public void doListViewClick() {
		// A list tap stores the tapped position first, because handleBackData later compares
		// incoming reports against the device at mSaveListViewPosition.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择位置
				mSaveListViewPosition = position;
				// 取到设备的devID
				String devID = mDevIdList.get(position);
				// A null map (a device missing from the cache) is accepted here;
				// checkDeviceTypeToDo then does nothing.
				Map<String, Object> devMap = app.devInfoMapByDevId.get(devID);
				checkDeviceTypeToDo(devMap, position);
			}
		});
	}

	@Override
	public void doGalleryClick() {
		// With fly-through callbacks turned off, the Gallery reports a selection only once a fling
		// settles, so the list is not refreshed for every item swept past.
		galleryFlow.setCallbackDuringFling(false);
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 控制界面显示时,直接让其转到devlist
				if (((listView != null && !listView.isShown()) || (expandableListView != null && !expandableListView.isShown()))) {
					letDevListVisible();

					if (BaseControlActivity.this instanceof SceneSettingActivity) {
						// The hasMessage check keeps at most one refresh request queued when taps
						// or selections arrive quickly.
						if (!getMessageAction().hasMessage(96)) {
							getMessageAction().sendMessage(96);
						}
					} else {
						// 刷新数据ListView
						if (!getMessageAction().hasMessage(90)) {
							getMessageAction().sendMessage(90);
						}
					}
				}

			}
		});
		/* gallery滑动划动监听 */
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected gallery index is saved before the refresh; DoorPwdChecked later
				// passes it as the position.
				mSaveGalleryPosition = position;
				letDevListVisible();
				if (BaseControlActivity.this instanceof SceneSettingActivity) {
					if (!getMessageAction().hasMessage(96)) {
						getMessageAction().sendMessage(96);
					}
				} else {
					if (!getMessageAction().hasMessage(90)) {
						getMessageAction().sendMessage(90);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Starts opening the control screen for one device. Door locks are sent through a password
	 * dialog, and the view is only built after DoorPwdChecked reports a correct password. Every
	 * other type loads its layout and fills it straight away.
	 */
	protected void checkDeviceTypeToDo(Map devMap, final int position) {
		if (devMap != null) {
			final String devID = String.valueOf(devMap.get("T_DEVICE_ID"));
			final String gwID = String.valueOf(devMap.get("T_DEVICE_GW_ID"));
			final String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
			final String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
			final String category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
			final String areaID = String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
			final String onLine = String.valueOf(devMap.get("T_DEVICE_ONLINE"));

			if (DeviceTool.isDoorLockByType(devType)) {
				// Type "70" gets the V4 checker, whose checkPass sends the entered password to the
				// lock; the other lock types use the base checker.
				boolean v4 = "70".equals(devType);
				mPwdCheckManager = v4 ? new DoorPwdCheckManagerV4(this) {
					@Override
					protected void checkPass() {
						// Builds the password command as "9", then a length marker, then the
						// password. The result is sent on endpoint "0" with the lock's devType as
						// the endpoint type.
						CharSequence pass = BaseControlActivity.this.mPwdCheckManager.getFormatedPass();
						int length = pass.length();
						// Passwords shorter than 4 or longer than 12 characters are ignored
						// without sending anything.
						if (length < 4 || length > 12) {
							return;
						}
						StringBuilder sb = new StringBuilder();
						sb.append("9");
						// Lengths 4-9 are written as one digit, so "123456" is sent as "96123456".
						// Lengths 10-12 are written as StringMatchUtil.convertTextLetter(length -
						// 10), which keeps the marker to a single character.
						if (length > 9) {
							int sum = length - 10;
							String n = StringMatchUtil.convertTextLetter(sum);
							sb.append(n);
						} else {
							sb.append(length);
						}
						sb.append(pass);
						SendMessage.sendControlDevMsg(BaseControlActivity.this.app, gwID, devID, "0", devType, sb.toString(), true, null);
					}
				} : new DoorPwdCheckManagerBase(this);
				// The devID tag is what handleChildMessage compares against before forwarding a
				// lock report to this dialog.
				mPwdCheckManager.setTag(devID);
				mPwdCheckManager.showAtCenter(getActionBarView());
				mPwdCheckManager.setOnDoorPwdChecked(new DoorPwdChecked(devMap, devID, gwID, devType, devName, category, areaID, onLine));
			} else {
				// The layout must be inflated and the fields bound before initViewStatusByData,
				// because the fill methods write into the views that loadViewByType just bound.
				loadViewByType(devType, category);
				initViewStatusByData(devMap, position, devID, gwID, devType, devName, category, areaID, "1".equals(onLine));
			}
		}
	}

	/**
	 * Inflates the layout for the device type and binds the matching fields. The first matching
	 * branch wins, so the explicit type checks placed before a DeviceTool predicate take
	 * precedence over it. Fields that the chosen layout does not bind keep pointing at views from
	 * an earlier device.
	 */
	private void loadViewByType(String devType, String category) {
		if ("01".equals(devType)) {
			setDeviceWarningView();
		} else if (DeviceTool.isAlarmDevByType(devType) || "10".equals(devType)) {
			setDeviceImageView();
		} else if ("12".equals(devType)) {
			setDimmerLightView();
		} else if ("13".equals(devType)) {
			setDimmerLight2View();
		} else if ("15".equals(devType)) {
			setDeviceTextView();
		} else if ("16".equals(devType)) {
			setDeviceImageView();
		} else if (DeviceTool.isSensorDevByType(devType)) {
			setDeviceTextView();
		} else if ("26".equals(devType)) {
			setDeviceImageView();
		} else if ("27".equals(devType)) {
			setShadeView();
		} else if ("28".equals(devType)) {
			setWaterWaveView();
		} else if ("40".equals(devType)) {
			setDeviceTextView();
		} else if ("46".equals(devType)) {
			setDeviceImageView();
		} else if ("50".equals(devType) || "57".equals(devType) || "61".equals(devType) || "11".equals(devType)) {
			setFourControlView(R.layout.device_control, 1);
		} else if ("51".equals(devType) || "58".equals(devType) || "62".equals(devType)) {
			setFourControlView(R.layout.device_control_2, 2);
		} else if ("53".equals(devType) || "59".equals(devType) || "63".equals(devType)) {
			setFourControlView(R.layout.device_control_3, 3);
		} else if ("64".equals(devType)) {
			setFourControlView(R.layout.device_control_4, 4);
		} else if ("65".equals(devType)) {
			setShadeView();
		} else if ("66".equals(devType)) {
			setBlindView(R.drawable.device_blind_bg, R.drawable.device_blind_cover);
		} else if (DeviceTool.isDoorLockByType(devType)) {
			setDoorLockView();
		} else if ("78".equals(devType)) {
			setThermostatView();
		} else if ("80".equals(devType)) {
			setCurtainBlindView(false);
		} else if ("81".equals(devType)) {
			setCurtainBlindView(true);
		} else {
			setDeviceImageView();
			// Unknown types get the generic control layout with a placeholder image.
			mImageView.setImageResource(R.drawable.device_default_unknow);
		}
	}

	/**
	 * Walks each endpoint map under T_DEVICE_DATA. Types "22", "29", bind-scene types, "45" and
	 * "75" open another screen using the first endpoint and then stop. Every other type flips to
	 * the control view and fills it once per endpoint, so multi-endpoint switches configure one
	 * control view per endpoint.
	 */
	private void initViewStatusByData(Map devMap, int position, String devID, String gwID, String devType, String devName, String category, String areaID, boolean isOnLine) {
		Map epInfosMap = (Map) devMap.get("T_DEVICE_DATA");
		Iterator i = epInfosMap.values().iterator();
		while (i.hasNext()) {
			Map epInfoMap = (Map) i.next();
			String ep = String.valueOf(epInfoMap.get("T_DEVICE_EP"));
			String epType = String.valueOf(epInfoMap.get("T_DEVICE_EP_TYPE"));
			String epName = String.valueOf(epInfoMap.get("T_DEVICE_EP_NAME"));
			String epData = String.valueOf(epInfoMap.get("T_DEVICE_EP_DATA"));

			String epStatus = String.valueOf(epInfoMap.get("T_DEVICE_EP_STATUS"));

			// Type "22" devices are handed to an IR activity chosen by category: "0104" opens the
			// air-conditioner screen and every other category opens the general screen. The
			// boolean extra is true here and false for bind-scene devices.
			if ("22".equals(devType)) {
				Bundle bundle = new Bundle();
				bundle.putString("T_DEVICE_ID", devID);
				bundle.putString("T_DEVICE_NAME", devName);
				bundle.putString("T_DEVICE_EP", ep);
				bundle.putString("T_DEVICE_EP_TYPE", epType);
				bundle.putString("T_DEVICE_EP_DATA", epData);
				bundle.putString("T_DEVICE_AREA_ID", areaID);
				bundle.putBoolean("boolean", true);
				if ("0101".equals(category) || "0102".equals(category)) {
					JumpTo(SetIrCtrlGeneralActivity.class, bundle);
				} else if ("0103".equals(category)) {
					JumpTo(SetIrCtrlGeneralActivity.class, bundle);
				} else if ("0104".equals(category)) {
					JumpTo(SetIrCtrlAirCondActivity.class, bundle);
				} else {
					JumpTo(SetIrCtrlGeneralActivity.class, bundle);
				}
				break;
			} else if ("29".equals(devType)) {
				Bundle bundle = new Bundle();
				bundle.putString("T_DEVICE_ID", devID);
				bundle.putString("T_DEVICE_NAME", devName);
				bundle.putString("T_DEVICE_EP", ep);
				bundle.putString("T_DEVICE_EP_TYPE", epType);
				bundle.putString("T_DEVICE_EP_DATA", epData);
				JumpTo(AudioSoundActivity.class, bundle);
				break;
			} else if (DeviceTool.isBindSceneByType(devType)) {
				Bundle bundle = new Bundle();
				bundle.putString("T_DEVICE_ID", devID);
				bundle.putString("T_DEVICE_NAME", devName);
				bundle.putString("T_DEVICE_EP", ep);
				bundle.putString("T_DEVICE_EP_TYPE", epType);
				bundle.putString("T_DEVICE_EP_DATA", epData);
				bundle.putBoolean("boolean", false);
				if ("32".equals(devType)) {
					bundle.putInt("integer", 2);
				} else if ("33".equals(devType) || "35".equals(devType)) {
					bundle.putInt("integer", 3);
				} else if ("34".equals(devType)) {
					bundle.putInt("integer", 4);
				} else if ("36".equals(devType)) {
					bundle.putInt("integer", 6);
				}
				JumpTo(SetBindSceneActivity.class, bundle);
				break;
			} else if ("45".equals(devType)) {
				Bundle bundle = new Bundle();
				bundle.putString("T_DEVICE_NAME", devName);
				bundle.putString("T_DEVICE_ID", devID);
				bundle.putString("T_DEVICE_EP_DATA", epData);
				bundle.putString("T_DEVICE_EP", ep);
				bundle.putString("T_DEVICE_EP_TYPE", epType);
				JumpTo(ScaleDataActivity.class, bundle);
				break;
			} else if ("75".equals(devType)) {
				// An offline camera is not opened.
				if (!isOnLine) {
					break;
				}
				CameraInfo cameraInfo = new CameraInfo();
				cameraInfo.camType = 11;
				// The camera UID and password are read from preferences stored under keys derived
				// from the devID.
				cameraInfo.uid = app.mPreference.getString(devID + "_UID", null);
				cameraInfo.username = "admin";
				cameraInfo.password = app.mPreference.getString(devID + "_PASS", "888888");
				CameraUtil.viewMonitor(BaseControlActivity.this, cameraInfo, false, -1);
				break;
			} else {
				// Types that DeviceTool marks as having no second view are left as they are. For
				// the rest, the flip starts before initDevControl fills the views; the views are
				// attached only when the flip reaches its midpoint.
				if (!DeviceTool.isNoSecondViewByType(devType)) {
					// Rotate
					applyRotation(position, 0, 90);
					getActionBarView().setTitleSequence(devName);
					initDevControl(gwID, devID, devType, ep, epType, epName, epData, epStatus, category, isOnLine, false);
				}
			}
		}
	}

	/**
	 * Fills the views bound by loadViewByType from one endpoint's data and attaches the control
	 * handlers. It runs when a device is opened (isBackData false) and for each matching network
	 * report (isBackData true). Types with no branch here leave the views untouched.
	 */
	private void initDevControl(String gwID, String devID, String devType, String ep, String epType, String epName, String epData, String epStatus, String category, boolean isOnLine, boolean isBackData) {
		// 初始化设备控制界面
		if ("01".equals(devType)) {
			// Type "01" uses a five-entry resource array because deviceIsWarning picks the cover
			// image by indexing it with epData; other alarm devices use three entries (normal,
			// alarm frame 1, alarm frame 2).
			int[] resources = new int[5];
			DeviceTool.getAlaramDeviceResource(resources, devType);
			deviceIsWarning(gwID, devID, ep, epType, epData, resources);
		} else if (DeviceTool.isAlarmDevByType(devType)) {// 安防设备控制
			int[] resources = new int[3];
			DeviceTool.getAlaramDeviceResource(resources, devType);
			changeDeviceAlarmStatus(epStatus);
			deviceIsAlarm(epData, epStatus, resources[0], resources[1], resources[2]);
			// The endpoint type is passed in the devType slot, so the click handler's type checks
			// run against the epType. Passing 0 for both demo images means a demo click sets no
			// image resource.
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, 0, 0, isOnLine);
		} else if ("10".equals(devType)) {
			deviceIsGasVlave(epData);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_alarm_gas_valve_open_1, R.drawable.device_alarm_gas_valve_close_1, isOnLine);
		} else if ("12".equals(devType) || "13".equals(devType)) {
			changeLightControlStatus(devID, devType, gwID, ep, epType, epData, isOnLine);
		} else if ("15".equals(devType)) {
			setDeviceHasTwoStatusView(epData, "0101", mImageView, R.drawable.device_jake_on, R.drawable.device_jake_off);
			deviceIsEms(epData);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_jake_on, R.drawable.device_jake_off, isOnLine);
		} else if ("16".equals(devType)) {
			changeControlStatus(devID, devType, category, gwID, ep, epType, epName, epData, R.drawable.device_jake_on, R.drawable.device_jake_off, isOnLine);
		} else if (DeviceTool.isSensorDevByType(devType)) {
			deviceIsAirQuality(epType, epData, epStatus, ep);
		} else if ("26".equals(devType)) {
			setDeviceHasTwoStatusView(epData, "2", mImageView, R.drawable.device_control_dc_open, R.drawable.device_control_dc_close);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_control_dc_open, R.drawable.device_control_dc_close, isOnLine);
		} else if ("27".equals(devType)) {
			deviceIsBarrier(epData);
			doShadeButtonClick(gwID, devID, ep, epType, epData, true, getString(R.string.device_open), getString(R.string.device_stop), getString(R.string.device_close));
		} else if ("46".equals(devType)) {
			String splitData_1 = epData;
			// Type "46" data may hold several comma-separated fields, in which case the second
			// field decides the icon: "0" shows the no-obstacle image.
			if (epData.contains(",")) {
				splitData_1 = epData.split(",")[1];
			}
			setDeviceHasTwoStatusView(splitData_1, "0", mImageView, R.drawable.device_carpark_no_obstacle, R.drawable.device_carpark_has_obstacle);
		} else if ("28".equals(devType)) {
			// The water valve shows as open when epData is exactly "11" or when a timer is running
			// (data starting with "2").
			boolean normal = epData.equals("11");// 开闭状态
			boolean timer = epData.startsWith("2");// 计时器
			mImageView.setImageResource((normal || timer) ? R.drawable.device_control_water_valve_open : R.drawable.device_control_water_valve_close);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_control_water_valve_open, R.drawable.device_control_water_valve_close, isOnLine);
			doSeekBarChange(ajustSeekBar, mImageView, null, devID, ep, epType, CustomSeekBar.CompanyStyle.MILLSTON);
			if (timer) {
				// Timer data such as "20090" gives progress 90, which matches the format
				// doSeekBarChange sends.
				int progress = StringUtil.toInteger(epData.substring(1));
				ajustSeekBar.setProgress(progress);
				ajustSeekBar.setText(progress);
			}
		} else if ("40".equals(devType)) {
			deviceIsMotionLightSensor(gwID, devID, devType, ep, epType, epData, epStatus, isOnLine);
		} else if ("50".equals(devType) || "51".equals(devType) || "53".equals(devType)) {// 控制类
			changeControlStatus(devID, devType, category, gwID, ep, epType, epName, epData, R.drawable.device_jake_on, R.drawable.device_jake_off, isOnLine);
		} else if ("57".equals(devType) || "61".equals(devType) || "11".equals(devType) || "58".equals(devType)
				|| "62".equals(devType) || "59".equals(devType) || "63".equals(devType) || "64".equals(devType)) {
			changeControlStatus(devID, devType, category, gwID, ep, epType, epName, epData, R.drawable.device_default_light_open, R.drawable.device_default_light_close, isOnLine);
		} else if ("65".equals(devType)) {
			// Type "65" looks up five images by category. Categories "0101" and "0103" drive the
			// draggable blind and hide the buttons, and "0101" reverses the fling direction; other
			// categories use resources[3] and resources[4] for a static image plus buttons.
			int[] resources = new int[5];
			DeviceTool.getDevCtrlBigResWithCategory(resources, devType, category);
			String btn1Name = getString(R.string.device_open);
			String btn2Name = getString(R.string.device_stop);
			String btn3Name = getString(R.string.device_close);

			boolean needBtn;
			View view;
			if ("0101".equals(category) || "0103".equals(category)) {
				blindListenerHandle(gwID, devID, ep, epType, resources, "0101".equals(category));
				view = customBlind;
				needBtn = false;
			} else {
				mImageView.setBackgroundResource(resources[3]);
				coverImageView.setImageResource(resources[4]);
				view = mImageView;
				needBtn = true;
				// Category "0104" passes no stop label, which hides the stop button.
				if ("0104".equals(category)) {
					btn2Name = null;
				}
			}
			deviceIsShade(epData, resources, view);
			doShadeButtonClick(gwID, devID, ep, epType, epData, needBtn, btn1Name, btn2Name, btn3Name);
		} else if ("66".equals(devType)) {
			int[] res = new int[3];
			res[0] = R.drawable.device_control_blind_on;
			res[1] = R.drawable.device_control_blind_off;
			res[2] = R.drawable.device_control_blind_mid;
			deviceIsBlind(epData, res);
			String btn1Name = String.format(getString(R.string.device_blind_ctrl), getString(R.string.device_open));
			String btn3Name = String.format(getString(R.string.device_blind_ctrl), getString(R.string.device_close));
			doShadeButtonClick(gwID, devID, ep, epType, epData, true, btn1Name, null, btn3Name);
			blindListenerHandle(gwID, devID, ep, epType, res, false);
		} else if ("67".equals(devType)) {// 旧门锁
			deviceIsDoorLock(epData, isBackData, false);
			deviceIsDoorLockOldLeftViewClick(control4ImageView, control5ImageView, gwID, devID, ep, epType);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_control_door_open, R.drawable.device_control_door_close, isOnLine);
		} else if ("68".equals(devType)) {// 新门锁
			deviceIsDoorLock(epData, isBackData, true);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_control_door_open, R.drawable.device_control_door_close, isOnLine);
		} else if ("69".equals(devType) || "70".equals(devType)) {
			deviceIsDoorLock_3(epData);
			deviceIsDoorLockOldLeftViewClick(control4ImageView, control5ImageView, gwID, devID, ep, epType);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, R.drawable.device_control_door_open, R.drawable.device_control_door_close, isOnLine);
		} else if ("78".equals(devType)) {
			deviceIsThermostat(gwID, devID, devType, category, epType, ep, epData, isOnLine);
			doSeekBarChange(ajustSeekBar, mImageView, null, devID, ep, epType, CustomSeekBar.CompanyStyle.EMPTY);
		} else if ("80".equals(devType)) {
			changeCurtainBlindStatus(gwID, devID, devType, category, epType, ep, epData);
		} else if ("81".equals(devType)) {
		}
	}

	/**
	 * Decodes thermostat data into keySetHead and temperatures, updates the labels and radio
	 * buttons, and installs the mode click handler. Example: "0601000000FA1814" has control type
	 * "06" and mode "01", so keySetHead is 2; "00FA" gives 25.0'C current; heat is 0x18 = 24 and
	 * cold is 0x14 = 20; mode "01" selects cold, so setTemp is 20.
	 */
	private void deviceIsThermostat(String gwID, final String devID, String devType, String category, final String epType, final String ep, String epData, final boolean isOnline) {
		double currTemp = 0;// 室内当前温度
		int setTemp = 0;// 设定温度
		// Data shorter than four characters skips decoding, so the screen is redrawn with the
		// keySetHead left from earlier.
		if (epData != null && epData.length() >= 4) {
			String epDataType = epData.substring(0, 2);// 控制类型
			String epDataMode = epData.substring(2, 4);// 模式选择
			// For type "00" data, mode "00" sets keySetHead to 0 and any other mode sets it to 4.
			if ("00".equals(epDataType)) {
				if ("00".equals(epDataMode)) {
					keySetHead = 0;
				} else {
					keySetHead = 4;
				}
			} else if ("06".equals(epDataType)) {
				int mode = StringUtil.toInteger(epDataMode);
				// Mode 9 maps to 0 and any other mode maps to mode + 1, so "00" becomes 1 (heat)
				// and "01" becomes 2 (cold).
				keySetHead = (mode == 9) ? 0 : mode + 1;
				if (epData.length() >= 16) {
					currTemp = StringUtil.toInteger(epData.substring(8, 12), 16) / 10D;
					int heatTemp = StringUtil.toInteger(epData.substring(12, 14), 16);
					int coldTemp = StringUtil.toInteger(epData.substring(14, 16), 16);
					if ("00".equals(epDataMode)) {
						setTemp = heatTemp;
					} else if ("01".equals(epDataMode)) {
						setTemp = coldTemp;
					}
				}
			} else {
				// Control types other than "00" and "06" return before any view or listener
				// changes.
				return;// 不处理字段处理
			}
		}
		// A current temperature of 0 (including undecoded data) leaves the current-temperature
		// label as it was.
		if (currTemp != 0) {
			currTempTextView.setText(currTemp + "'C");
		}
		// keySetHead 0 disables heat, cold and sleep and clears both labels; the out button stays
		// enabled so that it can switch the device back on.
		if (keySetHead == 0) {
			ajustSeekBar.setVisibility(View.INVISIBLE);
			heatRadioButton.setEnabled(false);
			coldRadioButton.setEnabled(false);
			sleepRadioButton.setEnabled(false);
			currTempTextView.setText("");
			homeTempSetTextView.setText("");
		} else {
			heatRadioButton.setEnabled(true);
			coldRadioButton.setEnabled(true);
			sleepRadioButton.setEnabled(true);
			if (1 == keySetHead || 2 == keySetHead) {
				ajustSeekBar.setVisibility(View.VISIBLE);
				if (1 == keySetHead) {
					heatRadioButton.setChecked(true);
				} else {
					coldRadioButton.setChecked(true);
				}
				if (setTemp != 0) {
					// The slider shows setpoint minus 16, so 20'C appears as progress 4, matching
					// the +16 in doSeekBarChange.
					ajustSeekBar.setProgress(setTemp - 16);
					homeTempSetTextView.setText(setTemp + "'C");
				}
			} else if (3 == keySetHead || 4 == keySetHead) {
				ajustSeekBar.setVisibility(View.INVISIBLE);
				if (3 == keySetHead) {
					sleepRadioButton.setChecked(true);
				} else {
					outRadioButton.setChecked(true);
				}
				homeTempSetTextView.setText("");
			}
		}

		// Each radio button sends a two-digit mode code and sets keySetHead at once, so the next
		// slider release uses the new prefix. Offline devices only get a dialog.
		final View.OnClickListener myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOnline) {
					StringBuilder dataSb = new StringBuilder();
					if (v == heatRadioButton) {
						dataSb.append("30");
						keySetHead = 1;
					} else if (v == coldRadioButton) {
						dataSb.append("31");
						keySetHead = 2;
					} else if (v == sleepRadioButton) {
						dataSb.append("32");
						keySetHead = 3;
					} else if (v == outRadioButton) {
						// The out button toggles: from keySetHead 0 it sends "01" and moves to 4
						// (out); from any other mode it sends "00" and moves to 0.
						if (keySetHead == 0) {// 开机 01
							dataSb.append("01");
							keySetHead = 4;
						} else {
							dataSb.append("00");
							keySetHead = 0;
						}
					}
					SendMessage.sendControlDevMsg(app, app.gwID, devID, ep, epType, dataSb.toString(), true, null);
				} else {
					String msg = getString(R.string.more_permission_device) + "\t" + getString(R.string.hint_dev_offline);
					CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, null, getString(R.string.operation_title), msg, true, false, false);
				}
			}
		};

		heatRadioButton.setOnClickListener(myOnClickListener);
		coldRadioButton.setOnClickListener(myOnClickListener);
		sleepRadioButton.setOnClickListener(myOnClickListener);
		outRadioButton.setOnClickListener(myOnClickListener);
	}

	/**
	 * Binds the clear, alarm and fire buttons of the warning layout to one WarningClickListener.
	 * The status icon shows as disabled when epData starts with "4".
	 */
	private void deviceIsWarning(final String gwID, final String devID, final String ep, final String epType, final String epData, int[] resources) {
		WarningClickListener btnClickListener = new WarningClickListener(gwID, devID, ep, epType);
		Button btn = (Button) childView.findViewById(R.id.button_clear);
		btn.setOnClickListener(btnClickListener);
		btn = (Button) childView.findViewById(R.id.button_alarm);
		btn.setOnClickListener(btnClickListener);
		btn = (Button) childView.findViewById(R.id.button_alarm_fire);
		btn.setOnClickListener(btnClickListener);

		changeDeviceAlarmStatus(epData, "4");
		// epData must parse to 0-4, the size of the resource array built in initDevControl.
		coverImageView.setImageResource(resources[StringUtil.toInteger(epData, 10)]);
	}

	/**
	 * Makes the custom blind send commands on fling up, fling down and click (control values 0, 1
	 * and 2 from DeviceTool). isReversal swaps the values sent for up and down. In demo mode no
	 * command is sent and res[0], res[1] or res[2] is shown instead.
	 */
	private void blindListenerHandle(final String gwID, final String devID, final String ep, final String epType, final int[] res, final boolean isReversal) {
		customBlind.setOnBlindMovement(new CustomBlind.BlindMovementListener() {

			@Override
			public void onFlingUp(CustomBlind blind, float moveImageY) {
				if (!app.isDemo()) {
					if (app.isNetWorkCanUse) {
						SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, DeviceTool.getDevCtrlDataByType(epType, isReversal ? 1 : 0), true, null);
					} else {
						CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
					}
				} else {
					blind.setImageResource(res[0]);
				}
			}

			@Override
			public void onFlingDown(CustomBlind blind, float moveImageY) {
				if (!app.isDemo()) {
					if (app.isNetWorkCanUse) {
						SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, DeviceTool.getDevCtrlDataByType(epType, isReversal ? 0 : 1), true, null);
					} else {
						CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
					}
				} else {
					blind.setImageResource(res[1]);
				}
			}

			@Override
			public void onClick(CustomBlind blind) {
				if (!app.isDemo()) {
					if (app.isNetWorkCanUse) {
						SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, DeviceTool.getDevCtrlDataByType(epType, 2), true, null);
					} else {
						CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
					}
				} else {
					blind.setImageResource(res[2]);
				}
			}
		});
	}

	/**
	 * Gives the two left-side lock buttons their commands: control4ImageView sends control value 0
	 * and control5ImageView sends 1. In demo mode these clicks do nothing.
	 */
	private void deviceIsDoorLockOldLeftViewClick(final ImageView control4ImageView, final ImageView control5ImageView, final String gwID, final String devID, final String ep, final String epType) {
		View.OnClickListener leftViewClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == control4ImageView) {
					if (!app.isDemo()) {
						if (app.isNetWorkCanUse) {
							SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, DeviceTool.getDevCtrlDataByType(epType, 0), true, null);
						} else {
							CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
						}
					}
				} else if (v == control5ImageView) {
					if (!app.isDemo()) {
						if (app.isNetWorkCanUse) {
							SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, DeviceTool.getDevCtrlDataByType(epType, 1), true, null);
						} else {
							CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
						}
					}
				}
			}
		};
		control4ImageView.setOnClickListener(leftViewClick);
		control5ImageView.setOnClickListener(leftViewClick);
	}

	/**
	 * Shows or hides the shade buttons and wires open, stop and close. A null label makes that
	 * button invisible while its space stays in the layout; needBtn false hides the whole button
	 * bar when the layout has one.
	 */
	private void doShadeButtonClick(final String gwID, final String devID, final String ep, final String epType, final String epData, boolean needBtn, String btn1Name, String btn2Name, String btn3Name) {
		if (!needBtn) {
			if (btn_shade_blind != null) {
				btn_shade_blind.setVisibility(View.GONE);
			}
		} else {
			final Button open = (Button) childView.findViewById(R.id.button_open);
			final Button stop = (Button) childView.findViewById(R.id.button_stop);
			final Button close = (Button) childView.findViewById(R.id.button_close);

			View.OnClickListener blindButtonClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!app.isDemo()) {
						if (app.isNetWorkCanUse) {
							if (v == open) {
								String data;
								// Type "66" uses literal commands for open ("4") and close ("5");
								// all other types ask DeviceTool.getDevCtrlDataByType for control
								// values 0 and 1.
								if ("66".equals(epType)) {
									data = "4";
								} else {
									data = DeviceTool.getDevCtrlDataByType(epType, 0);
								}
								SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, data, true, null);
							} else if (v == stop) {
								String data;
								// For curtain types "80" and "81", stop prefixes the state flag
								// (the second character of epData) to DeviceTool's stop value.
								if ("80".equals(epType) || "81".equals(epType)) {
									data = epData.substring(1, 2) + DeviceTool.getDevCtrlDataByType(epType, 2);
								} else {
									data = DeviceTool.getDevCtrlDataByType(epType, 2);
								}
								SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, data, true, null);
							} else if (v == close) {
								String data;
								if ("66".equals(epType)) {
									data = "5";
								} else {
									data = DeviceTool.getDevCtrlDataByType(epType, 1);
								}
								SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, data, true, null);
							}
						} else {
							CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
						}
					}
				}
			};

			if (btn1Name != null) {
				open.setText(btn1Name);
				open.setOnClickListener(blindButtonClickListener);
			} else {
				open.setVisibility(View.INVISIBLE);
			}
			if (btn2Name != null) {
				stop.setText(btn2Name);
				stop.setOnClickListener(blindButtonClickListener);
			} else {
				stop.setVisibility(View.INVISIBLE);
			}
			if (btn3Name != null) {
				close.setText(btn3Name);
				close.setOnClickListener(blindButtonClickListener);
			} else {
				close.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sends the command for one of the warning buttons. It is only registered on the three buttons
	 * in deviceIsWarning, so each click matches one branch: clear sends "0", alarm "1", fire "2".
	 */
	private class WarningClickListener implements View.OnClickListener {
		String gwID;
		String devID;
		String ep;
		String epType;

		public WarningClickListener(String gwID, String devID, String ep, String epType) {
			super();
			this.gwID = gwID;
			this.devID = devID;
			this.ep = ep;
			this.epType = epType;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			String sendData = null;
			if (R.id.button_clear == id) {
				sendData = "0";
			} else if (R.id.button_alarm == id) {
				sendData = "1";
			} else if (R.id.button_alarm_fire == id) {
				sendData = "2";
			}
			SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, sendData, true, null);
		}
	}

	/**
	 * Routes a switch endpoint to its control: "14" uses the main image, and "15", "16" and "17"
	 * use control views 3, 4 and 5. Those extra views are only bound by setFourControlView for
	 * devices with enough endpoints, so the layout must match the endpoint count.
	 */
	private void changeControlStatus(String devID, String devType, String category, String gwID, String ep, String epType, String epName, String epData, int onResource, int offResource,
			boolean isOnLine) {
		// onResource, offResource单控的图片
		if ("14".equals(ep)) {
			int[] res = new int[2];
			// Category-specific images for endpoint "14". If DeviceTool leaves either entry at 0,
			// the caller's onResource and offResource are used instead.
			DeviceTool.getDevCtrlBigResWithCategory(res, devType, category);
			// Category "0101" shows a fan that spins while the data is anything other than "0" and
			// stops on "0".
			if ("0101".equals(category)) {
				mImageView.setImageResource(R.drawable.device_control_extractor_fan_bg);
				coverImageView.setImageResource(R.drawable.device_control_extractor_fan_cover);
				if ("0".equals(epData)) {
					control2ImageView.clearAnimation();
					control2ImageView.setImageResource(R.drawable.device_control_extractor_fan_close);
				} else {
					RotateAnimation animation = MyAnimationUtils.getRotateAnimation(1200);
					control2ImageView.setImageResource(R.drawable.device_control_extractor_fan_open);
					control2ImageView.startAnimation(animation);
				}
			} else {
				if (res[0] == 0 || res[1] == 0) {
					res[0] = onResource;
					res[1] = offResource;
				}
				setDeviceHasTwoStatusView(epData, "1", mImageView, res[0], res[1]);
			}
			// The endpoint "14" click handler uses res[0] and res[1] as its demo images, so the
			// fan category gets whatever DeviceTool put there.
			changeViewControlStatus(mImageView, mTextView, devID, devType, gwID, ep, epType, epName, epData, res[0], res[1], isOnLine);
		} else if ("15".equals(ep)) {
			changeViewControlStatus(control3ImageView, control3TextView, devID, devType, gwID, ep, epType, epName, epData, onResource, offResource, isOnLine);
		} else if ("16".equals(ep)) {
			changeViewControlStatus(control4ImageView, control4TextView, devID, devType, gwID, ep, epType, epName, epData, onResource, offResource, isOnLine);
		} else if ("17".equals(ep)) {
			changeViewControlStatus(control5ImageView, control5TextView, devID, devType, gwID, ep, epType, epName, epData, onResource, offResource, isOnLine);
		}
	}

	/**
	 * Wires one switch endpoint: the click handler, the on/off image (data starting with "1" means
	 * on) and the endpoint name when one is given. A fixed status "1" is passed to the click
	 * handler.
	 */
	private void changeViewControlStatus(ImageView imageView, TextView textView, String devID, String devType, String gwID, String ep, String epType, String epName, String epData, int onResource,
			int offResource, boolean isOnLine) {
		doImageViewOnClick(imageView, gwID, devID, devType, ep, epType, epData, "1", onResource, offResource, isOnLine);
		setDeviceHasTwoStatusView(epData, "1", imageView, onResource, offResource);
		if (textView != null && !StringUtil.isNullOrEmpty(epName)) {
			textView.setText(epName);
		}
	}

	/**
	 * A two-channel dimmer has one image, cover and slider set per endpoint: "14" uses the upper
	 * set and "15" the lower set bound in setDimmerLight2View.
	 */
	private void changeLightControlStatus(String devID, String devType, String gwID, String ep, String epType, String epData, boolean isOnLine) {
		if ("14".equals(ep)) {
			changeLightViewControlStatus(mImageView, coverImageView, ajustSeekBar, devID, devType, gwID, ep, epType, epData, isOnLine);
		} else if ("15".equals(ep)) {
			changeLightViewControlStatus(control2ImageView, control3ImageView, ajustSeekBar2, devID, devType, gwID, ep, epType, epData, isOnLine);
		}
	}

	/**
	 * Installs the slider handler before deviceIsDimmerLight sets the position. Demo images are 0,
	 * so a demo tap on a dimmer sets no image.
	 */
	private void changeLightViewControlStatus(ImageView mImageView, ImageView coverImageView, CustomSeekBar ajustSeekBar, String devID, String devType, String gwID, String ep, String epType,
			String epData, boolean isOnLine) {
		doSeekBarChange(ajustSeekBar, mImageView, null, devID, ep, epType, CustomSeekBar.CompanyStyle.PERCENT);
		deviceIsDimmerLight(ep, epData, mImageView, ajustSeekBar);
		doImageViewOnClick(mImageView, gwID, devID, devType, ep, epType, epData, null, 0, 0, isOnLine);
	}

	/**
	 * Reads curtain data of four or eight characters. Characters 2-3 carry the open percentage in
	 * hex and characters 6-7 the blind angle in hex; a value of 255 leaves the view unchanged. Any
	 * other length leaves both parts empty.
	 */
	private void changeCurtainBlindStatus(String gwID, String devID, String devType, String category, String epType, String ep, String epData) {
		String open;
		String stop = getString(R.string.device_stop);
		String close;
		// Only the stop button is shown for curtains; open and close are hidden by passing null
		// labels.
		open = null;
		close = null;

		String data_1_4 = "";
		String data_5_8 = "";
		if (epData.length() == 4) {
			data_1_4 = epData;
		} else if (epData.length() == 8) {
			data_1_4 = epData.substring(0, 4);
			data_5_8 = epData.substring(4);
		}

		// 事件
		doCurtainBlindSeekBarChange(ajustVerticalSeekBar, mCurtainBlind, mTextView, control3TextView, devID, ep, epType, epData);

		// 开合进度
		if (!StringUtil.isNullOrEmpty(data_1_4)) {
			// For example, "0132" gives 0x32 = 50, so the curtain is drawn at 0.5 open.
			int hex2Dec = StringUtil.toInteger(data_1_4.substring(2), 16);
			// 如果是255表示未用状态 不做处理
			if (hex2Dec != 255) {
				mCurtainBlind.setCurrentPercent(hex2Dec / 100F);
			}
		}

		// 角度进度
		if (!StringUtil.isNullOrEmpty(data_5_8)) {
			int hex2Dec = StringUtil.toInteger(data_5_8.substring(2), 16);
			// 如果是255表示未用状态 不做处理
			if (hex2Dec != 255) {
				ajustVerticalSeekBar.setProgress(hex2Dec);
			}
		}
		// An angle part starting with "00" disables the angle slider; an empty angle part leaves
		// it enabled.
		ajustVerticalSeekBar.setEnabled(!data_5_8.startsWith("00"));

		doShadeButtonClick(gwID, devID, ep, epType, epData, true, open, stop, close);
	}

	/**
	 * Replaces childView with a freshly inflated layout without attaching it. The set*View methods
	 * below bind fields to it, and the view only reaches the screen through letDevCtrlViewVisible.
	 */
	protected void changeLayoutViewFromInflater(int layoutId) {
		childView = View.inflate(this, layoutId, null);
	}

	private void setDeviceWarningView() {
		changeLayoutViewFromInflater(R.layout.device_warning);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
	}

	private void setDeviceImageView() {
		changeLayoutViewFromInflater(R.layout.device_control);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		control2ImageView = (ImageView) childView.findViewById(R.id.imageView_mid);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
	}

	private void setDeviceTextView() {
		changeLayoutViewFromInflater(R.layout.device_co2);
		devDataCo2TextView = (TextView) childView.findViewById(R.id.textView_co2);
		devDataTemTextView = (TextView) childView.findViewById(R.id.textView_tem);
		devDataVocTextView = (TextView) childView.findViewById(R.id.textView_voc);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		control2ImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
	}

	private void setDimmerLightView() {
		changeLayoutViewFromInflater(R.layout.device_light);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
		ajustSeekBar = (CustomSeekBar) childView.findViewById(R.id.seekbar_ajust);
		ajustSeekBar.setImageResource(R.drawable.device_light_low, R.drawable.device_light_high);
		ajustSeekBar.setLinearLayoutBackgroundResource(R.drawable.seekbar_linear_bg);
		mImageView.setImageResource(R.drawable.device_dimen_bg);
		coverImageView.setImageResource(R.drawable.device_dimen_normal);
	}

	private void setDimmerLight2View() {
		changeLayoutViewFromInflater(R.layout.device_light_2);
		LinearLayout linearLayoutUp = (LinearLayout) childView.findViewById(R.id.include_light_up);
		mImageView = (ImageView) linearLayoutUp.findViewById(R.id.imageView_list);
		coverImageView = (ImageView) linearLayoutUp.findViewById(R.id.imageView_cover);
		ajustSeekBar = (CustomSeekBar) linearLayoutUp.findViewById(R.id.seekbar_ajust);
		ajustSeekBar.setImageResource(R.drawable.device_light_low, R.drawable.device_light_high);
		ajustSeekBar.setLinearLayoutBackgroundResource(R.drawable.seekbar_linear_bg);
		mImageView.setImageResource(R.drawable.device_dimen_bg);
		coverImageView.setImageResource(R.drawable.device_dimen_normal);

		LinearLayout linearLayoutDown = (LinearLayout) childView.findViewById(R.id.include_light_down);
		control2ImageView = (ImageView) linearLayoutDown.findViewById(R.id.imageView_list);
		control3ImageView = (ImageView) linearLayoutDown.findViewById(R.id.imageView_cover);
		ajustSeekBar2 = (CustomSeekBar) linearLayoutDown.findViewById(R.id.seekbar_ajust);
		ajustSeekBar2.setImageResource(R.drawable.device_light_low, R.drawable.device_light_high);
		ajustSeekBar2.setLinearLayoutBackgroundResource(R.drawable.seekbar_linear_bg);
		control2ImageView.setImageResource(R.drawable.device_dimen_bg);
		control3ImageView.setImageResource(R.drawable.device_dimen_normal);
	}

	private void setWaterWaveView() {
		changeLayoutViewFromInflater(R.layout.device_light);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
		ajustSeekBar = (CustomSeekBar) childView.findViewById(R.id.seekbar_ajust);
		ajustSeekBar.setLinearLayoutBackgroundResource(R.drawable.seekbar_linear_bg);
		// A maximum of 7200 fits the four-digit zero padding used when the timer value is sent.
		ajustSeekBar.setMax(7200);
	}

	/**
	 * how is the number of endpoints: from 2 upwards control 3 is bound, from 3 control 4, from 4
	 * control 5, each with its label.
	 */
	private void setFourControlView(int layout, int how) {
		changeLayoutViewFromInflater(layout);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		mTextView = (TextView) childView.findViewById(R.id.textView_ep_1);
		control2ImageView = (ImageView) childView.findViewById(R.id.imageView_mid);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
		if (how >= 2) {
			control3ImageView = (ImageView) childView.findViewById(R.id.imageView_control_2);
			control3TextView = (TextView) childView.findViewById(R.id.textView_ep_2);
		}
		if (how >= 3) {
			control4ImageView = (ImageView) childView.findViewById(R.id.imageView_control_3);
			control4TextView = (TextView) childView.findViewById(R.id.textView_ep_3);
		}
		if (how >= 4) {
			control5ImageView = (ImageView) childView.findViewById(R.id.imageView_control_4);
			control5TextView = (TextView) childView.findViewById(R.id.textView_ep_4);
		}
	}

	private void setShadeView() {
		changeLayoutViewFromInflater(R.layout.device_shade);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
		customBlind = (CustomBlind) childView.findViewById(R.id.customBlind);
		btn_shade_blind = (LinearLayout) childView.findViewById(R.id.btn_shade_blind);
	}

	private void setBlindView(int mImageViewRes, int coverImageViewRes) {
		changeLayoutViewFromInflater(R.layout.device_blind);
		customBlind = (CustomBlind) childView.findViewById(R.id.customBlind);
		coverImageView = (ImageView) childView.findViewById(R.id.imageView_cover);
		// A resource of 0 skips that call, so the layout's own image stays.
		if (mImageViewRes != 0) {
			customBlind.setBackgroundResource(mImageViewRes);
		}
		if (coverImageViewRes != 0) {
			coverImageView.setImageResource(coverImageViewRes);
		}
	}

	private void setDoorLockView() {
		changeLayoutViewFromInflater(R.layout.device_door_lock);
		mImageView = (ImageView) childView.findViewById(R.id.imageView_list);
		control2ImageView = (ImageView) childView.findViewById(R.id.imageView_up);
		control3ImageView = (ImageView) childView.findViewById(R.id.imageView_mid);
		control4ImageView = (ImageView) childView.findViewById(R.id.imageView_left_up);
		control5ImageView = (ImageView) childView.findViewById(R.id.imageView_left_mid);
		control4TextView = (TextView) childView.findViewById(R.id.textView_down);
	}

	private void setThermostatView() {
		changeLayoutViewFromInflater(R.layout.device_thermostat);
		homeTempSetTextView = (TextView) childView.findViewById(R.id.textView_set_temp);
		currTempTextView = (TextView) childView.findViewById(R.id.textView_current_temp);
		heatRadioButton = (RadioButton) childView.findViewById(R.id.radioButton_heat);
		coldRadioButton = (RadioButton) childView.findViewById(R.id.radioButton_cold);
		sleepRadioButton = (RadioButton) childView.findViewById(R.id.radioButton_sleep);
		outRadioButton = (RadioButton) childView.findViewById(R.id.radioButton_out);
		ajustSeekBar = (CustomSeekBar) childView.findViewById(R.id.seekbar_ajust);
		ajustSeekBar.setImageResource(R.drawable.device_ac_temp_low, R.drawable.device_ac_temp_high);
		ajustSeekBar.setLinearLayoutBackgroundResource(R.drawable.seekbar_linear_bg);
		// Fourteen steps plus the offset of 16 cover setpoints from 16 to 30 degrees.
		ajustSeekBar.setMax(14);
	}

	private void setCurtainBlindView(boolean hasBlind) {
		changeLayoutViewFromInflater(R.layout.device_curtain);
		mCurtainBlind = (CurtainBlind) childView.findViewById(R.id.curtain_view);
		mTextView = (TextView) childView.findViewById(R.id.curtain_view_percent);
		btn_shade_blind = (LinearLayout) childView.findViewById(R.id.btn_shade_blind);

		View view = childView.findViewById(R.id.curtain_angle_layout);
		// Only type "81" shows the angle section.
		view.setVisibility(hasBlind ? View.VISIBLE : View.GONE);
		ajustVerticalSeekBar = (VerticalSeekBar) childView.findViewById(R.id.curtain_angle_view);
		control3TextView = (TextView) childView.findViewById(R.id.curtain_view_angle);
	}

	/**
	 * The on image is chosen when the data starts with reg, the off image otherwise. For example,
	 * data "0101xx" with reg "0101" shows the on image.
	 */
	private void setDeviceHasTwoStatusView(String devEpData, String reg, ImageView imageView, int onResource, int offResource) {
		imageView.setImageResource(devEpData.startsWith(reg) ? onResource : offResource);
	}

	/**
	 * Splits lock data into a one-character state, a two-character event and the rest. For
	 * example, "21023" gives first "2", second "10", third "23". Data shorter than five characters
	 * is ignored. New locks read the main icon from the state and event; old locks read it from
	 * the trailing part.
	 */
	private void deviceIsDoorLock(String devEpData, boolean isBackDevData, boolean isNewLock) {
		if (devEpData.length() >= 5) {
			String first = devEpData.substring(0, 1);
			String second = devEpData.substring(1, 3);
			String third = devEpData.substring(3);
			// A tag left on the main image (the click handler stores the devID before sending)
			// sends the update through the first branch, which plays the close animation for state
			// "3" or takes the icon from IconTool.
			boolean tagNull = StringUtil.isNullOrEmpty(String.valueOf(mImageView.getTag()));
			if (isNewLock) {
				if (!tagNull) {
					if ("3".equals(first)) {
						// A one-shot animation of four frames, each shown for 1000 ms, set as the
						// main image's background by initAlarmFrame.
						AnimationDrawable animationDrawable = initAlarmFrame(new int[] { R.drawable.device_control_door_close_3, R.drawable.device_control_door_close_2,
								R.drawable.device_control_door_close_1, R.drawable.device_control_door_close }, 1000, true);
						animationDrawable.start();
					} else {
						mImageView.setBackgroundResource(IconTool.getDoorlockIconWithData(first));
					}
				} else {
					// Without a tag the icon is chosen by event: state "1" and the listed events
					// show the open door, state "2" and events "10", "25" and "26" show it closed,
					// and anything else falls back to IconTool.
					if ("1".equals(first) || "11".equals(second) || "30".equals(second) || "31".equals(second) || "32".equals(second) || "33".equals(second) || "34".equals(second)
							|| "51".equals(second) || "52".equals(second) || "53".equals(second) || "54".equals(second) || "55".equals(second) || "56".equals(second) || "57".equals(second)
							|| "58".equals(second) || "59".equals(second)) {
						mImageView.setBackgroundResource(R.drawable.device_control_door_open);
					} else if ("2".equals(first) || "10".equals(second) || "25".equals(second) || "26".equals(second)) {
						mImageView.setBackgroundResource(R.drawable.device_control_door_close);
					} else {
						mImageView.setBackgroundResource(IconTool.getDoorlockIconWithData(first));
					}
				}
				if ("10".equals(second)) {// 反锁
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_ins_on);
				} else if ("11".equals(second)) {// 解反锁
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_ins_off);
				} else if ("25".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_force_lock);
				} else if ("26".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_auto_lock);
				} else if ("30".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_pwd_open);
				} else if ("31".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_btn_1_open);
				} else if ("32".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_btn_2_open);
				} else if ("33".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_btn_3_open);
				} else if ("34".equals(second)) {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_btn_4_open);
				} else {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_unknow);
				}

				if ("23".equals(third)) { // 非法
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_pir_alarm);
				} else if ("24".equals(third)) { // 解除
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_clear_alarm);
				} else if ("29".equals(third)) { // 破坏
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_des_alarm);
				} else {
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_unknow);
				}
			} else {
				if (!tagNull) {
					if ("3".equals(first)) {
						AnimationDrawable animationDrawable = initAlarmFrame(new int[] { R.drawable.device_control_door_close_3, R.drawable.device_control_door_close_2,
								R.drawable.device_control_door_close_1, R.drawable.device_control_door_close }, 1000, true);
						animationDrawable.start();
					} else {
						mImageView.setBackgroundResource(IconTool.getDoorlockIconWithData(first));
					}
				} else {
					if ("21".equals(third)) {
						mImageView.setBackgroundResource(R.drawable.device_control_door_open);
					} else if ("22".equals(third)) {
						mImageView.setBackgroundResource(R.drawable.device_control_door_close);
					} else {
						mImageView.setBackgroundResource(IconTool.getDoorlockIconWithData(first));
					}
				}
				control4ImageView.setImageResource(R.drawable.device_dlock_open_selector);
				control5ImageView.setImageResource(R.drawable.device_dlock_close_selector);

				if ("10".equals(second)) {// 反锁
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_ins_on);
				} else if ("11".equals(second)) {// 解反锁
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_ins_off);
				} else {
					control2ImageView.setImageResource(R.drawable.device_control_door_stus_unknow);
				}

				if ("23".equals(third)) { // 非法
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_pir_alarm);
				} else if ("21".equals(third) || "22".equals(third)) { // 开 关
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_clear_alarm);
				} else {
					control3ImageView.setImageResource(R.drawable.device_control_door_stus_unknow);
				}
			}
			// The tag is cleared after each update, so only the update that follows a click takes
			// the tagged branch.
			mImageView.setTag(null);
		}
	}

	/** 检测门锁 */
	private void deviceIsDoorLock_3(String epData) {
		// Decodes a single integer code into the door icon, the status icon and an optional index
		// label. The label is cleared first so that it only shows for codes that carry an index.
		control4ImageView.setImageResource(R.drawable.device_dlock_open_selector);
		control5ImageView.setImageResource(R.drawable.device_dlock_close_selector);
		if (control3ImageView.isShown()) {
			control3ImageView.setVisibility(View.INVISIBLE);
		}
		control4TextView.setText(null);
		// For example, code 10 shows a closed door and code 11 an open one; other codes change
		// only the status icon.
		int dataInt = StringUtil.toInteger(epData);
		if (10 == dataInt) {// 反锁
			mImageView.setBackgroundResource(R.drawable.device_control_door_close);
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_ins_on);
		} else if (11 == dataInt) {// 解反锁
			mImageView.setBackgroundResource(R.drawable.device_control_door_open);
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_ins_off);
		} else if (23 == dataInt) { // 非法操作
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_pir_alarm);
		} else if (24 == dataInt) { // 客户锁
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_clear_alarm);
		} else if (25 == dataInt) { // 机械锁
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_force_lock);
		} else if (28 == dataInt) { // 低电压
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_low_power);
		} else if (29 == dataInt) { // 破坏
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_des_alarm);
		} else if (30 == dataInt) { // 密码开锁
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_pwd_open);
		} else if (33 <= dataInt && dataInt <= 52) { // 按钮开锁
			dataInt -= 32;
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_button);
			control4TextView.setText(dataInt + "");
		} else if (65 <= dataInt && dataInt <= 84) { // 指纹开锁
			dataInt -= 64;
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_finger_mark);
			control4TextView.setText(dataInt + "");
		} else if (97 <= dataInt && dataInt <= 136) { // 刷卡开锁
			dataInt -= 96;
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_card);
			control4TextView.setText(dataInt + "");
		} else if (144 == dataInt || 145 == dataInt) { // 异常上电,不改变图标
		} else {
			control2ImageView.setImageResource(R.drawable.device_control_door_stus_unknow);
		}
	}

	/** 检测气阀 */
	private void deviceIsGasVlave(String epData) {
		// Data starting with "1" plays a looping two-frame animation after 500 ms, with open
		// frames when the data ends in "1" and closed frames otherwise; other data takes a static
		// icon from IconTool. Data shorter than two characters changes nothing.
		if (epData.length() >= 2) {
			if (epData.startsWith("1")) {
				Runnable runnable;
				if (epData.endsWith("1")) {
					runnable = new Runnable() {
						@Override
						public void run() {
							initAlarmFrame(new int[] { R.drawable.device_alarm_gas_valve_open_1, R.drawable.device_alarm_gas_valve_open_2 }, 300, false).start();
						}
					};
				} else {
					runnable = new Runnable() {
						@Override
						public void run() {
							initAlarmFrame(new int[] { R.drawable.device_alarm_gas_valve_close_1, R.drawable.device_alarm_gas_valve_close_2 }, 300, false).start();
						}
					};
				}
				getMessageAction().postRunnableDelay(runnable, 500);
			} else {
				int icon = IconTool.getGasVlaveIconWithData(epData);
				mImageView.setBackgroundResource(icon);
			}
		}
	}

	/**
	 * Shows a brightness value from 0-100 as image alpha and slider position. For example, "40"
	 * gives alpha 102 and progress 40; 0 hides the image. Values above 100 are clamped to alpha
	 * 255, but the raw value is still given to setProgress and setText.
	 */
	protected void deviceIsDimmerLight(String ep, String epData, ImageView mImageView, CustomSeekBar ajustSeekBar) {
		int epDataInt = StringUtil.toInteger(epData);
		if (epDataInt == 0) {
			mImageView.setAlpha(0);
			ajustSeekBar.setProgress(0);
		} else {
			if (100 == epDataInt) {
				mImageView.setAlpha(255);
				ajustSeekBar.setProgress(100);
			} else {
				float alpha = (epDataInt / 100f) * 255;
				if (alpha > 255) {
					alpha = 255;
				}
				mImageView.setAlpha((int) alpha);
				ajustSeekBar.setProgress(epDataInt);
			}
		}
		ajustSeekBar.setText(epDataInt);
	}

	/** 安防设备动画效果 */
	private void deviceIsAlarm(String data, String epStatus, final int normal, final int alarm1, final int alarm2) {
		// Data starting with "0" shows the normal background; anything else starts a looping
		// two-frame alarm animation after 200 ms. The image in front shows disabled or normal
		// status from epStatus.
		if (data.startsWith("0")) {
			mImageView.setBackgroundResource(normal);
		} else {
			getMessageAction().postRunnableDelay(new Runnable() {

				@Override
				public void run() {
					initAlarmFrame(new int[] { alarm1, alarm2 }, 500, false).start();
				}
			}, 200);
		}
		if (epStatus.startsWith("0")) {
			mImageView.setImageResource(R.drawable.device_status_disable);
		} else {
			mImageView.setImageResource(R.drawable.device_status_normal);
		}
	}

	/**
	 * Chooses the shade image from data: "2" picks resArr[0], "3" resArr[1], anything else
	 * resArr[2]. It works on either the custom blind or the plain image.
	 */
	private void deviceIsShade(String epData, int[] resArr, View view) {
		int imageRes;
		if ("2".equals(epData)) {
			imageRes = resArr[0];
		} else if ("3".equals(epData)) {
			imageRes = resArr[1];
		} else {
			imageRes = resArr[2];
		}
		if (view instanceof CustomBlind) {
			((CustomBlind) view).setImageResource(imageRes);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageResource(imageRes);
		}
	}

	private void deviceIsBlind(String data, int[] resArr) {
		// Same mapping as deviceIsShade, always applied to the custom blind.
		int i = ("2".equals(data) ? resArr[0] : ("3".equals(data) ? resArr[1] : resArr[2]));
		customBlind.setImageResource(i);
	}

	private void deviceIsBarrier(String data) {
		int i = "2".equals(data) ? R.drawable.device_control_barrier_up : R.drawable.device_control_barrier_down;
		mImageView.setImageResource(i);
	}

	private void changeDeviceAlarmStatus(String epStatus) {
		changeDeviceAlarmStatus(epStatus, "0");
	}

	private void changeDeviceAlarmStatus(String data, String protocl) {
		// The disabled icon is shown when the data starts with the given prefix: "0" for endpoint
		// status, "4" for warning devices.
		int i = data.startsWith(protocl) ? R.drawable.device_status_disable : R.drawable.device_status_normal;
		mImageView.setImageResource(i);
	}

	/**
	 * Motion-light devices are handled per endpoint type: "02" uses the alarm display and click
	 * handling, and "19" writes the DeviceTool text into the CO2 label.
	 */
	private void deviceIsMotionLightSensor(String gwID, String devID, String devType, String ep, String epType, String epData, String epStatus, boolean isOnLine) {
		// 安防
		if ("02".equals(epType)) {
			int[] resources = new int[3];
			DeviceTool.getAlaramDeviceResource(resources, epType);
			changeDeviceAlarmStatus(epStatus);
			deviceIsAlarm(epData, epStatus, resources[0], resources[1], resources[2]);
			doImageViewOnClick(mImageView, gwID, devID, epType, ep, epType, epData, epStatus, 0, 0, isOnLine);
		}
		// This is a separate check, not an else, so an endpoint matching neither type changes
		// nothing.
		if ("19".equals(epType)) {
			String dataPase = DeviceTool.getDevDataText(this, ep, epType, epData, epStatus, null);
			devDataCo2TextView.setText(dataPase);
		}
	}

	/**
	 * Starts the spinning air icon and fills one label per endpoint type: "18", "17" or "20". An
	 * empty DeviceTool text shows "N/A". For "18", readings below 1000 show the normal image and
	 * any other reading shows the alarm image.
	 */
	private void deviceIsAirQuality(String epType, String epData, String epStatus, String ep) {
		RotateAnimation animation = MyAnimationUtils.getRotateAnimation(1800);

		control2ImageView.setImageResource(R.drawable.device_air_repeate);
		control2ImageView.startAnimation(animation);

		if ("18".equals(epType)) {
			if (StringUtil.toInteger(epData) < 1000) {
				mImageView.setImageResource(R.drawable.device_normal_air);
			} else {
				mImageView.setImageResource(R.drawable.device_alarm_air);
			}
		}
		String dataPase = DeviceTool.getDevDataText(this, ep, epType, epData, epStatus, null);

		if ("18".equals(epType)) {// 18二氧化碳
			if (StringUtil.isNullOrEmpty(dataPase)) {
				devDataCo2TextView.setText("N/A");
			} else {
				devDataCo2TextView.setText(getString(R.string.device_co2) + ":" + dataPase);
			}
		} else if ("17".equals(epType)) {// 17温湿度
			if (StringUtil.isNullOrEmpty(dataPase)) {
				devDataTemTextView.setText("N/A");
			} else {
				devDataTemTextView.setText(getString(R.string.device_temphum) + ":" + dataPase);
			}
		} else if ("20".equals(epType)) {// 20VOC
			if (StringUtil.isNullOrEmpty(dataPase)) {
				devDataVocTextView.setText("N/A");
			} else {
				devDataVocTextView.setText(getString(R.string.device_voc) + ":" + dataPase);
			}
		}
	}

	/** 判定智能插座 */
	private void deviceIsEms(String epData) {
		// Parses the plug data after the first four characters. Subtype "02" then "01" with
		// exactly six hex characters gives energy divided by 10. For example, "0201" + "0003E8"
		// gives 1000 / 10 = 100.0 KW·H.
		if (epData.length() > 4) {
			String emsAllData = epData.substring(4);
			String ems5_6 = emsAllData.substring(0, 2);
			if ("02".equals(ems5_6)) {
				String ems7_8 = emsAllData.substring(2, 4);
				String ems9_34 = emsAllData.substring(4);
				if ("01".equals(ems7_8) && ems9_34.length() == 6) {
					double ems9_14 = StringUtil.toInteger(emsAllData.substring(4), 16) / 10D;
					devDataTemTextView.setText(ems9_14 + "KW·H");
				}
			} else if ("05".equals(ems5_6)) {
				String ems7_8 = emsAllData.substring(2, 4);
				String ems9_34 = emsAllData.substring(4);
				if ("00".equals(ems7_8) && ems9_34.length() == 26) {
					// Subtype "05" then "00" needs 26 more characters. Current is hex / 1000, so
					// "0DAC" gives 3.5 A; voltage, frequency and power are hex / 10; energy is hex
					// / 1000.
					double ems9_12 = StringUtil.toInteger(emsAllData.substring(4, 8), 16) / 1000D;
					double ems13_16 = StringUtil.toInteger(emsAllData.substring(8, 12), 16) / 10D;
					StringBuilder ems9_14 = new StringBuilder();
					ems9_14.append(ems9_12).append("A").append("\t ").append(ems13_16).append("V");
					devDataCo2TextView.setText(ems9_14);

					double ems17_20 = StringUtil.toInteger(emsAllData.substring(12, 16), 16) / 10D;
					double ems21_26 = StringUtil.toInteger(emsAllData.substring(16, 22), 16) / 10D;
					double ems27_34 = StringUtil.toInteger(emsAllData.substring(22, 30), 16) / 1000D;
					StringBuilder ems15_28 = new StringBuilder();
					ems15_28.append(ems17_20).append("HZ").append("\t ").append(ems21_26).append("W").append("\t ").append(ems27_34).append("KW·H");
					devDataVocTextView.setText(ems15_28);
				}
			}
		}
	}

	/**
	 * Makes a tap on the image send the opposite of the current state, as worked out by DeviceTool
	 * from the captured data and status. Alarm types and type "40" use a set-device message;
	 * bind-scene types only show the PopupWindow stored in the main image's tag; all other types
	 * send a control message.
	 */
	private void doImageViewOnClick(final ImageView imageView, final String gwID, final String devID, final String devType, final String ep, final String epType, final String epData,
			final String epStatus, final int demoCtlOpen, final int demoCtlClose, final boolean isOnLine) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCtrlMessage(gwID, devID, devType, ep, epType, demoCtlOpen, demoCtlClose);
			}

			private void sendCtrlMessage(String gwID, String devID, String devType, String ep, String epType, int open, int close) {
				if (!app.isDemo()) {
					if (app.isNetWorkCanUse) {
						if (isOnLine) {
							// The open/closed state comes from the data captured when the view was
							// filled, so taps between two device reports always send the same
							// command.
							boolean isOpened = DeviceTool.getDeviceIsOpenStatusByTypeAndData(epData, devType, epStatus, true);
							int ctrlType = isOpened ? 1 : 0;
							if (DeviceTool.isAlarmDevByType(devType)) {
								SendMessage.sendSetDevMsg(app, gwID, "0", devID, ep, devType, null, null, null, epType, null, DeviceTool.getDevCtrlDataByType(devType, ctrlType), true, false);
							} else if (DeviceTool.isBindSceneByType(devType)) {
								PopupWindow mPopupWindow = (PopupWindow) mImageView.getTag();
								if (mPopupWindow != null) {
									mPopupWindow.showAtLocation(imageView, Gravity.CENTER, 0, 0);
								}
							} else if ("40".equals(devType)) {
								SendMessage.sendSetDevMsg(app, gwID, "0", devID, ep, devType, null, null, null, epType, null, DeviceTool.getDevCtrlDataByType(devType, ctrlType), true, false);
							} else {
								// The devID tag is what deviceIsDoorLock later sees as a pending
								// click.
								imageView.setTag(devID);
								SendMessage.sendControlDevMsg(app, gwID, devID, ep, epType, DeviceTool.getDevCtrlDataByType(devType, ctrlType), true, null);
							}
						} else {
							String msg = getString(R.string.more_permission_device) + "\t" + getString(R.string.hint_dev_offline);
							CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, null, getString(R.string.operation_title), msg, true, false, false);
						}
					} else {
						CustomDialogShow.showCustomOneButtonDialog(BaseControlActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
					}
				} else {
					// In demo mode alarm types ignore taps, and other types alternate between the
					// open and close images through the shared isClickedControl flag.
					if (!DeviceTool.isAlarmDevByType(devType)) {
						if (!isClickedControl) {
							imageView.setImageResource(open);
							isClickedControl = true;
						} else {
							imageView.setImageResource(close);
							isClickedControl = false;
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a frame animation with equal frame time and always sets it as the main image's
	 * background, whatever view the caller is working with. The caller must call start().
	 */
	private AnimationDrawable initAlarmFrame(int[] frames, int speed, boolean onShort) {
		int length = frames.length;
		AnimationDrawable ad = new AnimationDrawable();
		ad.setOneShot(onShort);
		for (int i = 0; i < length; i++) {
			ad.addFrame(getDrawable(frames[i]), speed);
		}
		mImageView.setBackgroundDrawable(ad);
		return ad;
	}

	/**
	 * Holds the device fields captured when the lock dialog opened. After a correct password it
	 * runs the same load-then-fill sequence as checkDeviceTypeToDo; after a wrong one it shows a
	 * toast.
	 */
	private class DoorPwdChecked implements AbstractPassCheck.OnDoorPwdChecked {

		final Map devMap;
		final String devID;
		final String gwID;
		final String devType;
		final String devName;
		final String category;
		final String areaID;
		final String onLine;

		public DoorPwdChecked(Map devMap, String devID, String gwID, String devType, String devName, String category, String areaID, String onLine) {
			super();
			this.devMap = devMap;
			this.devID = devID;
			this.gwID = gwID;
			this.devType = devType;
			this.devName = devName;
			this.category = category;
			this.areaID = areaID;
			this.onLine = onLine;
		}

		@Override
		public void onDoorPwdChecked(boolean isPwdRight) {
			if (isPwdRight) {
				loadViewByType(devType, category);
				// The saved gallery position is passed as the position; initViewStatusByData only
				// forwards it to applyRotation, where any value above -1 means "show the control
				// view".
				initViewStatusByData(devMap, mSaveGalleryPosition, devID, gwID, devType, devName, category, areaID, "1".equals(onLine));
			} else {
				CustomToast.showToast(BaseControlActivity.this, getString(R.string.hint_pwd_error), 1, false);
			}
		}
	}

	/**
	 * Message 121 is forwarded to the V4 password dialog only while it is showing and only for the
	 * lock whose devID matches its tag. Message 123 makes the reported endpoint receive the data
	 * "6".
	 */
	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
		int what = msg.what;
		if (121 == what) {
			if (mPwdCheckManager instanceof DoorPwdCheckManagerV4) {
				if (mPwdCheckManager.isShown()) {
					DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
					String devID = deviceInfo.getDevID();
					if (TextUtils.equals(devID, (String) mPwdCheckManager.getTag())) {
						Message newMsg = new Message();
						newMsg.what = what;
						// The forwarded message carries only a boolean: whether the report's
						// endpoint data equals "144".
						newMsg.obj = TextUtils.equals(deviceInfo.getDevEPInfo().getEpData(), "144");
						mPwdCheckManager.handleMessage(newMsg);
					}
				}
			}
		} else if (what == 123) {
			DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
			String devID = deviceInfo.getDevID();
			DeviceEPInfo epInfo = deviceInfo.getDevEPInfo();
			String eP = epInfo.getEp();
			String epType = epInfo.getEpType();
			String epData = "6";
			SendMessage.sendControlDevMsg(app, app.gwID, devID, eP, epType, epData, true, null);
		}
	}

	/**
	 * Back from a visible control view returns to the list instead of leaving. Area and device
	 * screens flip back and request refresh 90 after 500 ms; the scene screen switches at once and
	 * requests 96. In all other cases the base handling runs.
	 */
	@Override
	public void doBaseKeyBack() {
		if (this instanceof AreaActivity || this instanceof DevicesActivity) {
			if (((parentLayout != null) && parentLayout.isShown())) {
				// Position -1 makes SwapViews show the list when the first half of the turn ends.
				applyRotation(-1, 0, -90);// 执行动画
				getMessageAction().postRunnableDelay(new Runnable() {
					@Override
					public void run() {
						getMessageAction().sendMessage(90);
					}
				}, 500);
			} else {
				super.doBaseKeyBack();
			}
		} else if (this instanceof SceneSettingActivity) {
			if (((parentLayout != null) && parentLayout.isShown())) {
				letDevListVisible();
				getMessageAction().sendMessage(96);
			} else {
				super.doBaseKeyBack();
			}
		} else {
			super.doBaseKeyBack();
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position
	 *            the clicked item position, or -1 to show the list
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	protected void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = animViewGroup.getWidth() / 2.0f;
		final float centerY = animViewGroup.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, false, 1);
		// The first half-turn lasts 100 ms and accelerates. fillAfter keeps the container at the
		// end angle, so it stays edge-on until SwapViews starts the second half.
		rotation.setDuration(100);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		animViewGroup.startAnimation(rotation);
	}

	/**
	 * Only acts while the lists are still showing (or absent), so repeated calls do not attach
	 * childView twice. It hides the lists and puts childView in parentLayout, filling it.
	 */
	protected void letDevCtrlViewVisible() {
		if ((listView == null || listView.isShown()) && (expandableListView == null || expandableListView.isShown())) {
			getActionBarView().setHomeDisplayOption(4);
			if (listView != null) {
				listView.setVisibility(View.INVISIBLE);
			}
			if (expandableListView != null) {
				expandableListView.setVisibility(View.INVISIBLE);
			}
			parentLayout.setVisibility(View.VISIBLE);
			parentLayout.removeAllViews();
			parentLayout.addView(childView, new ViewGroup.LayoutParams(-1, -1));
		}
	}

	/**
	 * Restores the list state: home option 1, no title, lists and the add-device button visible,
	 * control holder hidden. Null fields are skipped, so screens without some of these views can
	 * call it.
	 */
	protected void letDevListVisible() {
		getActionBarView().setHomeDisplayOption(1);
		getActionBarView().setTitleSequence(null);
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		if (expandableListView != null) {
			expandableListView.setVisibility(View.VISIBLE);
		}
		if (parentLayout != null) {
			parentLayout.setVisibility(View.INVISIBLE);
		}
		if (addDevice != null) {
			addDevice.setVisibility(View.VISIBLE);
			addDevice.setText(R.string.operation_add_device);
		}
	}

	/**
	 * Swaps the device list and the control view when the container has been
	 * rotated 90 degrees, then finishes the rotation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		@Override
		public void run() {
			final float centerX = animViewGroup.getWidth() / 2.0f;
			final float centerY = animViewGroup.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// A position above -1 attaches the control view; -1 returns to the list. Either way
			// the container then turns from ±90 back to 0 over 500 ms, decelerating.
			if (mPosition > -1) {
				letDevCtrlViewVisible();
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false, 1);
			} else {
				letDevListVisible();
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false, 1);
			}
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			animViewGroup.startAnimation(rotation);
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	protected final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		protected DisplayNextView(int position) {
			mPosition = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The swap is posted to the container instead of being run here, so it happens after
			// the animation callback has finished.
			animViewGroup.post(new SwapViews(mPosition));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
