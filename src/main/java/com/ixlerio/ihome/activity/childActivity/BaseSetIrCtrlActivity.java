/*
 * Shared base for infrared remote screens. It reads the device from the intent and keeps the
 * learned keys in irMap by key set. It sends control or learning commands for a key and uploads
 * edited keys to the gateway. Subclasses supply the per-device code and name formatting through
 * the abstract methods. isChanged marks unsaved edits: doBaseKeyBack checks it together with
 * isControl, and a successful upload clears it.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.view.Window;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 红外的方向盘的布局显示的 类的基类 主要 处理 接收的红外控制 学习 等指令的数据
 * */

public abstract class BaseSetIrCtrlActivity extends BaseActivity {

	protected String areaID;
	protected String devID;
	protected String devName;
	protected String devEp;
	protected String devEpType;
	protected String devEpData;
	protected boolean isControl = false;
	protected boolean isChanged = false;
	protected boolean isNewAddKey = false;
	/**
	 * An upload with more keys than this is split into packets of this size.
	 */
	private static final int MAX_SEGMENT_LENGTH = 10;
	public List<Map> irList = new ArrayList<Map>(); // 红外的原始数据
	/**
	 * Maps a key set string to its row, which holds the T_DEVICE_IR_* columns. getIrInfoWithColumn
	 * reads this map and adds to it.
	 */
	protected Map<String, Map> irMap = new HashMap<String, Map>(); // 格式化的Map=>keySet:map

	// abstract defined below 抽象函数 空调 电视 等格式化提示
	protected abstract String getFormatedCode(int group, String code) ;

	protected abstract String getCurrentKeySetFooter() ;

	protected abstract String getFormatedName(String key) ;

	@Override
	public void doBaseKeyBack() {
		// Only outside demo mode, in edit mode and with unsaved edits, does the save prompt
		// replace closing. The screen stays open in that case, and every other case closes it at
		// once.
		if (!app.isDemo()) {
			if (!isControl && isChanged) {
				CustomDialogShow.showCustomTextDialog(this, 0,
						R.string.operation_title,
						R.string.hint_set_not_save, app.childHandler, "Save",
						true, true, false);
				return;
			}
		}
		finish(this, false);
	}

	protected void getIntentData() {
		// 获取传过来的设备基本信息
		Bundle bundle = getIntent().getExtras();
		devID = bundle.getString("T_DEVICE_ID");
		devName = bundle.getString("T_DEVICE_NAME");
		devEp = bundle.getString("T_DEVICE_EP");
		devEpType = bundle.getString("T_DEVICE_EP_TYPE");
		devEpData = bundle.getString("T_DEVICE_EP_DATA");
		areaID = bundle.getString("T_DEVICE_AREA_ID");
		isControl = bundle.getBoolean("boolean");
		Window window = getWindow();
		if (isControl) {
		}

		// 设置背景
		 window.setBackgroundDrawableResource(R.drawable.device_ir_normal_bg);

	}

	protected String getIrInfoWithColumn(String key, String column,
			boolean neesAdd) {

		// Returns null when the key has no entry and neesAdd is false. An entry that lacks the
		// column gives the string "null" from String.valueOf. With neesAdd true, an absent or
		// empty entry is replaced by a stored default row with status "0", so later reads find it.
		String result = null;
		Map temp = irMap.get(key);
		// 需要时为未保存的按键生成默认信息
		if (neesAdd && (temp == null || temp.isEmpty())) {
			temp = new HashMap();
			temp.put("T_DEVICE_IR_KEYSET", key);
			temp.put("T_DEVICE_IR_CODE", getFormatedCode(key));
			temp.put("T_DEVICE_IR_NAME", getFormatedName(key));
			temp.put("T_DEVICE_IR_STATUS", "0");
			irMap.put(key, temp);
		}
		if (temp != null) {
			result = String.valueOf(temp.get(column));
		}
		return result;
	}

	protected String getFormatedCode(String key) {
		// The first character of the key is the group and the rest is the code, so key "312" calls
		// getFormatedCode(3, "12"). The key must not be empty.
		return getFormatedCode(StringUtil.toInteger(key.substring(0, 1)), key.substring(1));
	}

	protected void controlOrStudyKeyCode(String operation, String keyCode,
			boolean wantSaveStus, String key) {
		// Operation and key code are joined, so "1" and "08" give "108". Only operation "1" adds
		// the remote hint text and sets wantShow.
		String orderCode = operation + keyCode;
		String text = null;
		boolean wantShow = "1".equals(operation);
		if (wantShow) {
			text = getString(R.string.hint_please_ctrl_irRemote);
		}
		SendMessage
				.sendControlDevMsg(app, app.gwID, devID, devEp, "22", orderCode, wantShow, text);
		if (wantSaveStus) {
			app.mPreference.saveLastControlKey(key, app.gwID);
		}
	}

	protected void saveIrInfoBath(List<Map> modifyList) {

		int listSize = modifyList.size();
		int controlModel = 4; // 写入多包
		Iterator<Map> iterator = modifyList.iterator();
		JSONObject json;
		List<JSONObject> jsonArray = new ArrayList<JSONObject>();
		while (iterator != null && iterator.hasNext()) {
			Map temp = iterator.next();
			try {
				json = new JSONObject();
				json.put("keyset", String.valueOf(temp.get("T_DEVICE_IR_KEYSET")));
				json.put("code", String.valueOf(temp.get("T_DEVICE_IR_CODE")));
				json.put("name", String.valueOf(temp.get("T_DEVICE_IR_NAME")));
				json.put("status", String.valueOf(temp.get("T_DEVICE_IR_STATUS")));
				jsonArray.add(json);
			} catch (JSONException e) {
			}
		}
		// A mode "3" message with no data is sent first, and the keys follow in mode 4 packets.
		SendMessage.sendSetDevIRMsg(app, app.gwID, "3", devID, devEp, null);
		if (listSize > MAX_SEGMENT_LENGTH) { // 超过十个 分片发送
			int startIndex = 0;
			int endIndex = 0;
			List<List<JSONObject>> subList = new ArrayList<List<JSONObject>>();
			// 分片上传 每10个一组分次上传
			while (endIndex != listSize) {
				startIndex = endIndex;
				if ((listSize - endIndex) < MAX_SEGMENT_LENGTH) {
					endIndex = listSize;
				} else {
					endIndex = endIndex + MAX_SEGMENT_LENGTH;
				}
				subList.add(jsonArray.subList(startIndex, endIndex));
			}
			Iterator<List<JSONObject>> jsIterator = subList.iterator();
			JSONArray jsonAry;
			while (jsIterator != null && jsIterator.hasNext()) {
				jsonAry = new JSONArray(jsIterator.next());
				SendMessage.sendSetDevIRMsg(app, app.gwID, controlModel + "",
						devID, devEp, jsonAry);
				try {
					// This blocks the calling thread for 200 ms between packets.
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		} else { // 一包发送
			SendMessage.sendSetDevIRMsg(app, app.gwID, controlModel + "", devID,
					devEp, new JSONArray(jsonArray));
		}
		// The dismiss result decides the outcome. 0 clears isChanged and reports success, -1
		// reports failure and -2 reports a network error. Any other value shows nothing.
		app.mProgressDialog
				.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {

					@Override
					public void onDismiss(CustomProgressDialog dialog,
							int whetherSuccess) {
						if (whetherSuccess == 0) {
							isChanged = false;

							CustomDialogShow.showCustomOneButtonDialog(
									BaseSetIrCtrlActivity.this, 0,
									R.string.operation_title,
									R.string.hint_send_ok, true, true, false);
						} else if (whetherSuccess == -1) {
							CustomDialogShow
									.showCustomOneButtonDialog(
											BaseSetIrCtrlActivity.this, 0,
											R.string.operation_title,
											R.string.hint_send_fail, true,
											true, false);
						} else if (whetherSuccess == -2) {
							CustomDialogShow.showCustomOneButtonDialog(
									BaseSetIrCtrlActivity.this, 0,
									R.string.hint_neterror,
									R.string.hint_neterror, true, true, false);
						}
					}
				});
	}

	/**
	 * As a non-static inner class, each instance needs an enclosing activity.
	 */
	public class NoStudyException extends Exception {

		private static final long serialVersionUID = 1L;

		public NoStudyException() {
		}

		public NoStudyException(String detailMessage) {
			super(detailMessage);
		}
	}
}
