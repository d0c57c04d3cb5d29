/*
 * Pairs and drives an air-conditioner infrared remote. In study mode, each choice of mode and
 * temperature sends a learn request; in control mode (isControl), only keys already marked as
 * studied are sent. Every key is addressed by a keySet string: a mode digit (1 heat, 2 cold, 3
 * sleep, 4 out) followed by a footer, which is the temperature 16 to 27 for heat and cold or "00"
 * otherwise. The keySetHead field holds the current mode and is shared by the radio-button,
 * seek-bar and message handlers. handleChildMessage marks a key as studied after a successful
 * send, and the save button or message 102 writes irMap back in one batch.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomSeekBar;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.MapListTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 空调遥控器对码
 * 
 */
public class SetIrCtrlAirCondActivity extends BaseSetIrCtrlActivity {

	/**
	 * 档位加减滑动条
	 */
	private CustomSeekBar ctrlTempSeekBar;
	/**
	 * 加热、制冷、睡眠、离家按钮
	 */
	protected RadioButton heatRadioButton, coldRadioButton,
			sleepRadioButton, outRadioButton;

	/**
	 * 加热、制冷按钮下方的线性布局
	 */
	protected LinearLayout aircondSetLayout;
	/**
	 * 底层学码或控制按钮父布局
	 */
	private LinearLayout btnLayout;
	/**
	 * 学码保存按钮
	 */
	private Button button;
	/**
	 * 当前设置温度
	 */
	private TextView homeTempSetTextView;
	/**
	 * 当前室温
	 */
	private TextView currTempTextView;

	/**
	 * 档位滑动条点击后的各个子键码头
	 */
	private int keySetHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 页面初始化
	 */
	@Override
	public void initContentView() {
		setContentView(R.layout.device_thermostat);
	}

	/**
	 * UI初始化
	 */
	@Override
	public void initUi() {
		// 初始化界面数据
		getIntentData();
		// irMap is keyed by keySet strings, as the lookup in handleChildMessage shows, and
		// isNewAddKey below is set from whether it came back empty.
		irMap = app.dbHelper.selectDevIRInfo(devID, devEp, app.gwID);
		setThermostatView();
		setButton();
		getActionBarView().setTitleSequence(devName);
		// 空气质量监测仪设备列表
		queryDevLinkOnCurrentArea();
		isNewAddKey = irMap.isEmpty();
	}

	/**
	 * 底层按钮初始化
	 */
	private void setButton() {
		// 底层按钮
		btnLayout = (LinearLayout) findViewById(R.id.linearlayout_btn);
		// In control mode the save button is hidden with INVISIBLE, so it still takes its layout
		// space; only study mode attaches the save listener.
		if (isControl) {
			btnLayout.setVisibility(View.INVISIBLE);
		} else {
			btnLayout.setVisibility(View.VISIBLE);
			button = (Button) btnLayout.findViewById(R.id.button_add_device);
			button.setText(getString(R.string.operation_save));
			button.setOnClickListener(onBtnClickListener);
		}
	}

	/**
	 * 空调遥控器控制界面设置
	 */
	private void setThermostatView() {
		/** 加热、制冷线性布局 */
		aircondSetLayout = (LinearLayout) findViewById(R.id.linearlayout_temperature_set);
		// 单选按钮
		heatRadioButton = (RadioButton) findViewById(R.id.radioButton_heat);
		coldRadioButton = (RadioButton) findViewById(R.id.radioButton_cold);
		sleepRadioButton = (RadioButton) findViewById(R.id.radioButton_sleep);
		outRadioButton = (RadioButton) findViewById(R.id.radioButton_out);
		// 档位选择滑动条
		ctrlTempSeekBar = (CustomSeekBar) findViewById(R.id.seekbar_ajust);
		ctrlTempSeekBar.setImageResource(R.drawable.device_ac_temp_low,// 温度低时底层图标背景
				R.drawable.device_ac_temp_high// 温度高时表层图标背景
		);
		ctrlTempSeekBar
				.setLinearLayoutBackgroundResource(R.drawable.seekbar_linear_bg);// 滑动条背景
		// Progress 0..11 stands for 16..27 'C, because every place that reads the progress adds
		// 16.
		ctrlTempSeekBar.setMax(11); // 档位最后一档的位置
		// 监听
		ctrlTempSeekBar.setOnChangedListener(onSeekBarChangeListener,
				CustomSeekBar.CompanyStyle.EMPTY);
		homeTempSetTextView = (TextView) findViewById(R.id.textView_set_temp);
		currTempTextView = (TextView) findViewById(R.id.textView_current_temp);
		// The last state is restored before the radio listeners are attached below, so the
		// setChecked calls in it do not run checkStus or send any code.
		initLastControl();
		// 单选按钮监听
		heatRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
		coldRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
		sleepRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
		outRadioButton.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	/**
	 * 界面初始数据
	 */
	private void initLastControl() {
		// The stored value is a keySet such as "224": head 2 (cold) and footer "24", which gives
		// slider progress 24 - 16 = 8.
		String keySet = app.mPreference.getLastControlKey(app.gwID);
		if (!StringUtil.isNullOrEmpty(keySet)) {
			keySetHead = StringUtil.toInteger(keySet.substring(0, 1));
			String keySetFooter = keySet.substring(1);
			// Only heat and cold carry a temperature footer; sleep and out restore just their
			// radio button.
			if (1 == keySetHead || 2 == keySetHead) {
				aircondSetLayout.setVisibility(View.VISIBLE);
				ctrlTempSeekBar.setVisibility(View.VISIBLE);
				homeTempSetTextView.setText(keySetFooter + "'C");// 显示温度
				// 设置滑块位置
				ctrlTempSeekBar.setProgress((StringUtil
						.toInteger(keySetFooter) - 16));
			}
			if (1 == keySetHead) {
				heatRadioButton.setChecked(true);
			} else if (2 == keySetHead) {
				coldRadioButton.setChecked(true);
			} else if (3 == keySetHead) {
				sleepRadioButton.setChecked(true);
			} else if (4 == keySetHead) {
				outRadioButton.setChecked(true);
			}
		} else {
			// With no stored key, the set temperature shows N/A and the slider sits at the 16 'C
			// position.
			homeTempSetTextView.setText("N/A");
			ctrlTempSeekBar.setProgress(0);
		}
	}

	/**
	 * 空气质量监测仪
	 */
	private void queryDevLinkOnCurrentArea() {
		// The room temperature source is the first device of type "17" that the query returns for
		// this gateway and area.
		ArrayList<String> devIDs = app.dbHelper
				.selectDevInfoWhenTypeIsAirQuality(app.gwID, areaID, "17");
		String airQualityID = String
				.valueOf(MapListTool.getFirstElementFromList(devIDs));
		if (StringUtil.isNullOrEmpty(airQualityID)) {
			currTempTextView.setText("N/A");
		} else {
			Map<String, Object> devMap = app.devInfoMapByDevId
					.get(airQualityID);
			if (devMap != null) {
				Map epInfosMap = (Map) devMap.get("T_DEVICE_DATA");
				Iterator i = epInfosMap.values().iterator();
				while (i.hasNext()) {
					Map epInfoMap = (Map) i.next();
					String epType = String.valueOf(epInfoMap
							.get("T_DEVICE_EP_TYPE"));
					// Only endpoints of type "17" are read; their data is comma separated, and the
					// part before the first comma is shown as the temperature.
					if ("17".equals(epType)) {
						String epData = String.valueOf(epInfoMap
								.get("T_DEVICE_EP_DATA"));
						if (epData.contains(",")) {
							String[] temp = epData.split(",");
							currTempTextView.setText(temp[0] + "'C");
							// The tag records the source device, so message 91 updates this view
							// only for reports from that device.
							currTempTextView.setTag(airQualityID);
						}
					}
				}
			}
		}
	}

	/**
	 * 判断某个状态是否已经录制完成
	 * 
	 * @param mode
	 *            加热（1）、制冷（2）、睡眠（3）、离家（4）
	 */
	private void checkStus(int mode) throws NoStudyException {
		// keySetHead is set first so that getCurrentKeySetFooter picks the footer for this mode.
		keySetHead = mode;
		String currentKeySetFooter = getCurrentKeySetFooter();
		// 键码子
		String keySet = keySetHead + currentKeySetFooter;
		String stus = getIrInfoWithColumn(keySet, "T_DEVICE_IR_STATUS", true);
		// For heat and cold nothing is sent here; those keys are sent from the seek bar's onStop
		// once a temperature is chosen.
		if (isControl) {
			boolean isStudyed = ("1").equals(stus) ? true : false;
			if (3 == keySetHead | 4 == keySetHead) {
				if (!isStudyed) {
					// Caught in onCheckedChanged, which shows the not-studied hint instead of
					// sending.
					throw new NoStudyException();
				}
				controlOrStudyKeyCode("2",// 考虑是否已录制完成
						getIrInfoWithColumn(keySet, "T_DEVICE_IR_CODE", true),
						true, keySet);// 控制
			}
		} else {
			if (3 == keySetHead | 4 == keySetHead) {
				controlOrStudyKeyCode("1",// 学习
						getIrInfoWithColumn(keySet, "T_DEVICE_IR_CODE", true),
						true, keySet);
			}
		}
	}

	@Override
	protected String getCurrentKeySetFooter() {
		String keySetFooter;
		// For example, progress 4 gives footer "20"; sleep and out use the fixed footer "00".
		if (keySetHead == 1 || keySetHead == 2) {
			keySetFooter = String.valueOf(ctrlTempSeekBar.getProgress() + 16);
		} else {
			keySetFooter = "00";
		}
		return keySetFooter;
	}

	@Override
	protected String getFormatedCode(int keySetHeader, String keySetFooter) {
		String formatCode = null;
		// 空调温度开始学习温度
		final int DEFAULT_MODE = 16;
		// Maps a key to a code index. Heat at 16..27 'C gives 0..11 and cold gives 12..23; for
		// example, cold "20" matches at i = 4 and returns "16". Sleep and out footers never equal
		// a temperature, so the first pass returns "24" or "36". A heat or cold footer outside
		// 16..27 leaves null.
		for (int i = 0; i < 12; i++) {
			if (String.valueOf(DEFAULT_MODE + i).equals(keySetFooter)) {
				if (1 == keySetHeader) {
					formatCode = String.valueOf(i + 0);
					break;
				} else if (2 == keySetHeader) {
					formatCode = String.valueOf(i + 0 + 12);
					break;
				}
			} else if (3 == keySetHeader) {
				formatCode = String.valueOf(i + 0 + 24);
				break;
			} else if (4 == keySetHeader) {
				formatCode = String.valueOf(i + 0 + 36);
				break;
			}
		}
		return formatCode;
	}

	@Override
	protected String getFormatedName(String keySet) {
		String formatedName = null;
		String keySetFooter = keySet.substring(1);
		// The mode label comes from the keySetHead field, not from the first digit of keySet; only
		// the footer is taken from the argument.
		if (1 == keySetHead) {
			formatedName = getString(R.string.device_ir_hot) + keySetFooter
					+ "'C";
		} else if (2 == keySetHead) {
			formatedName = getString(R.string.device_ir_cool) + keySetFooter
					+ "'C";
		} else if (3 == keySetHead) {
			formatedName = getString(R.string.device_ir_sleep);
		} else if (4 == keySetHead) {
			formatedName = getString(R.string.device_ir_out);
		}
		return formatedName;
	}

	/**
	 * 档位滑动条监听
	 */
	private final CustomSeekBar.OnChangeListener onSeekBarChangeListener = new CustomSeekBar.OnChangeListener() {

		@Override
		public void onStart(CustomSeekBar seekBar) {
		}

		@Override
		public void onChanged(CustomSeekBar seekBar, int progress,
				boolean fromUser) {
			// Calls to setProgress from code pass fromUser as false and skip the status colouring.
			if (fromUser) {
				int i = progress + 16;
				String keySet = keySetHead + "" + i;
				String stus = getIrInfoWithColumn(keySet, "T_DEVICE_IR_STATUS",
						true);
				// Black means the key at this temperature is already studied; red means it is not
				// yet.
				if ("1".equals(stus)) {
					homeTempSetTextView.setTextColor(Color.BLACK);
				} else {
					homeTempSetTextView.setTextColor(Color.RED);
				}
				homeTempSetTextView.setText(i + "'C");
			}
		}

		@Override
		public void onStop(CustomSeekBar seekBar) {
			// Codes are sent only when the thumb is released, so dragging through values sends
			// nothing.
			if (app.isNetWorkCanUse) {
				String seekBarkeySet = String.valueOf(seekBar.getProgress() + 16);
				String keySet = keySetHead + seekBarkeySet;
				if (isControl) {
					// 控制页面考虑是否已录制完成
					String stus = getIrInfoWithColumn(keySet,
							"T_DEVICE_IR_STATUS", true);
					// In control mode the code is sent with "2" only when the key's status is "1";
					// otherwise the not-studied hint is shown.
					boolean isStudyed = ("1").equals(stus) ? true : false;
					if (isStudyed) {
						controlOrStudyKeyCode("2",// 控制
								getIrInfoWithColumn(keySet, "T_DEVICE_IR_CODE",
										true), true, keySet);
					} else {
						CustomToast.showToast(
								SetIrCtrlAirCondActivity.this,
								getString(R.string.hint_study_error),
								Toast.LENGTH_SHORT, false);
					}
				} else {
					// Study mode sends a learn request ("1") even for a key that was studied
					// before.
					controlOrStudyKeyCode("1",// 学习
							getIrInfoWithColumn(keySet, "T_DEVICE_IR_CODE", true),
							true, keySet);
				}
			} else {
				CustomDialogShow.showCustomOneButtonDialog(
						SetIrCtrlAirCondActivity.this, 0, R.string.hint_neterror,
						R.string.hint_neterror, true, true, false);
			}
		}
	};
	/**
	 * 单选按钮监听
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				// 档位复位
				ctrlTempSeekBar.setProgress(0);
				homeTempSetTextView.setText(16 + "'C");
				if (isChecked) {
					if (buttonView == heatRadioButton) {// 加热
						aircondSetLayout.setVisibility(View.VISIBLE);
						ctrlTempSeekBar.setVisibility(View.VISIBLE);
						checkStus(1);// 学码或控制
					} else if (buttonView == coldRadioButton) {// 制冷
						aircondSetLayout.setVisibility(View.VISIBLE);
						ctrlTempSeekBar.setVisibility(View.VISIBLE);
						checkStus(2);
					} else if (buttonView == sleepRadioButton) {// 睡眠
						aircondSetLayout.setVisibility(View.INVISIBLE);
						ctrlTempSeekBar.setVisibility(View.INVISIBLE);
						checkStus(3);
					} else if (buttonView == outRadioButton) {// 离家
						aircondSetLayout.setVisibility(View.INVISIBLE);
						ctrlTempSeekBar.setVisibility(View.INVISIBLE);
						checkStus(4);
					}
				}
			} catch (NoStudyException e) {
				CustomToast.showToast(SetIrCtrlAirCondActivity.this,
						getString(R.string.hint_study_error),
						Toast.LENGTH_SHORT, false);
			}
		}
	};
	/**
	 * 底层按钮监听
	 */
	private final View.OnClickListener onBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isChanged is set only by message 119, so this click saves nothing until at least one
			// key has been sent successfully.
			if (isChanged) {// 学码
				saveIrInfoBath(MapListTool.map2List(irMap));
			}
		}

	};

	@Override
	public void handleChildMessage(Message msg) {
		if (msg.what == 102) {// 保存
			if (app.isNetWorkCanUse) {
				saveIrInfoBath(MapListTool.map2List(irMap));
			} else {
				CustomDialogShow.showCustomOneButtonDialog(this, 0,
						R.string.hint_neterror, R.string.hint_neterror, true,
						true, false);
			}
		} else if (msg.what == 106) {// 关闭页面
			finish(this, false);
		} else if (msg.what == 119) {// 发送成功，标记当前键码已学习
			// keySetHead is 0 until a mode has been chosen, so a send result that arrives with no
			// mode selected is ignored.
			if (keySetHead - 1 != -1) {
				isChanged = true;
				String status = "1";
				// The entry marked is the one for the current mode and slider position.
				String keySetFooter = getCurrentKeySetFooter();
				Map itemInfo = irMap.get(keySetHead
						+ keySetFooter);
				if (itemInfo != null) {
					itemInfo.put("T_DEVICE_IR_STATUS", status);
					homeTempSetTextView.setTextColor(Color.BLACK);
				}
				CustomToast.showToast(SetIrCtrlAirCondActivity.this,
						getString(R.string.hint_send_ok), Toast.LENGTH_LONG, false);
			}
		} else if (msg.what == 91) {// 设备数据上报，更新室温
			DeviceInfo devInfo = (DeviceInfo) msg.obj;
			String devID = devInfo.getDevID();
			// Reports from other devices are ignored; the tag is set only when
			// queryDevLinkOnCurrentArea found a temperature.
			if (devID.equals(currTempTextView.getTag())) {
				String epData = devInfo.getDevEPInfo().getEpData();
				if (epData.contains(",")) {
					String[] temp = epData.split(",");
					currTempTextView.setText(temp[0] + "'C");
					currTempTextView.setTag(devID);
				}
			}
		}
	}
}
