/*
 * Connects an Android activity's NFC lifecycle to reading and writing sector entries on Mifare
 * Classic and Mifare Ultralight tags, and turns those entries into gateway scene and device
 * commands. Call init first, then dispatchActivityOnResume, dispatchActivityOnNewIntent and
 * dispatchActivityOnPause from the matching activity callbacks. A discovered tag goes through
 * resolveIntent to the Classic or Ultralight handler. Each handler connects, passes the shared
 * secInfoList and the current mWriteMode to its provider, shows a toast, reports to the listener
 * and closes the tag. Before a write-mode tap, setSecInfoList must fill the list, while a read
 * fills it from the tag; the static parse method then sends one message per entry.
 */
package com.ixlerio.ihome.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.widget.Toast;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.SendMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Title: MifareSectorParse.java
 * Description: IC扇区解析类
 */
public class MifareSectorParse {

	/**
	 * 扇区解析监听
	 */
	public interface OnMifareSectorParseListener {
		/**
		 * 解析开始
		 */
		public void onParseStart();

		/**
		 * 解析停止
		 * 
		 * @param secInfoList
		 * @param writeMode
		 */
		public void onParseStop(List<MifareSectorInfo> secInfoList,
				boolean writeMode);

		/**
		 * 解析失败
		 */
		public void onParseFailed();
	}

	/**
	 * Holds the context given to init. toast reads its strings, so init must run before any tag is
	 * handled.
	 */
	private Context mContext;
	/**
	 * Stays null on devices without NFC, and ensureAdapter then turns every lifecycle call into a
	 * no-op.
	 */
	private NfcAdapter mNfcAdapter;
	private PendingIntent mNfcPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	/**
	 * This single instance is never replaced; only its contents change. The list passed to
	 * onParseStop is this live list, so it holds the written entries after a write and the tag's
	 * entries after a read.
	 */
	private final List<MifareSectorInfo> secInfoList = new ArrayList<MifareSectorInfo>();
	private OnMifareSectorParseListener mOnMifareSectorParseListener;
	/**
	 * Read when a tag arrives, so the value set before the tap decides both the operation and the
	 * toast texts.
	 */
	private boolean mWriteMode = false; // 是否为写入模式

	/**
	 * 初始化解析器
	 * 
	 * @param context
	 *            当前窗口
	 */
	public void init(Context context) {
		mContext = context;
		try {
			mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
			// Relaunches the same activity class with SINGLE_TOP, so a tag reaches the running
			// instance through onNewIntent.
			mNfcPendingIntent = PendingIntent.getActivity(context, 0,
					new Intent(context, context.getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			IntentFilter ndef = new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED);
			// addDataType is what can throw MalformedMimeTypeException; the adapter and pending
			// intent are already assigned by then, but the filters and tech lists are not.
			ndef.addDataType("text/plain");
			mFilters = new IntentFilter[] { ndef, };
			// Android ANDs the techs inside each inner array and ORs the outer entries, so a tag
			// with either Classic or Ultralight support is dispatched.
			mTechLists = new String[][] {
					new String[] { MifareClassic.class.getName() },
					new String[] { MifareUltralight.class.getName() } };
			// The setter is private, so callbacks fire only when the context itself implements the
			// listener.
			if (context instanceof OnMifareSectorParseListener) {
				OnMifareSectorParseListener listener = (OnMifareSectorParseListener) context;
				setOnMifareSectorParseListener(listener);
			}
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认设备NFC模块是否可用
	 * 
	 * @return
	 */
	private boolean ensureAdapter() {
		return mNfcAdapter != null;
	}

	/**
	 * Activity操作NFC相关功能的回调，方法dispatchActivityOnPause,在窗口的onPause方法中调用
	 */
	public void dispatchActivityOnPause(Activity activity) {
		if (ensureAdapter()) {
			// Foreground dispatch has to be disabled before the activity pauses, so this pairs
			// with the enable call in onResume.
			mNfcAdapter.disableForegroundDispatch(activity);
		}
	}

	/**
	 * Activity操作NFC相关功能的回调，方法dispatchActivityOnNewIntent,在窗口的onNewIntent方法中调用
	 */
	public void dispatchActivityOnNewIntent(Intent intent) {
		if (ensureAdapter()) {
			resolveIntent(intent);
		}
	}

	/**
	 * Activity操作NFC相关功能的回调，方法dispatchActivityOnResume,在窗口的onResume方法中调用
	 */
	public void dispatchActivityOnResume(Activity activity) {
		if (ensureAdapter()) {
			mNfcAdapter.enableForegroundDispatch(activity, mNfcPendingIntent,
					mFilters, mTechLists);
		}
	}

	/**
	 * 设置扇区解析监听器
	 * 
	 * @param listener
	 *            解析监听实例
	 */
	private void setOnMifareSectorParseListener(
			OnMifareSectorParseListener listener) {
		this.mOnMifareSectorParseListener = listener;
	}

	private void invokeOnParseStartListener() {
		if (mOnMifareSectorParseListener != null) {
			mOnMifareSectorParseListener.onParseStart();
		}
	}

	private void invokeOnParseStopListener(boolean writeMode) {
		if (mOnMifareSectorParseListener != null) {
			mOnMifareSectorParseListener.onParseStop(secInfoList, writeMode);
		}
	}

	private void invokeOnParseFailedListener() {
		if (mOnMifareSectorParseListener != null) {
			mOnMifareSectorParseListener.onParseFailed();
		}
	}

	/**
	 * 开启写入模式
	 * 
	 * @param writeMode
	 */
	public void setWriteMode(boolean writeMode) {
		this.mWriteMode = writeMode;
	}

	/**
	 * Copies the given entries into the held list, and null just empties it. Call this before a
	 * write-mode tap so the provider has data to write.
	 */
	public void setSecInfoList(List<MifareSectorInfo> newSecInfoList) {
		secInfoList.clear();
		if (newSecInfoList != null) {
			secInfoList.addAll(newSecInfoList);
		}
	}

	/**
	 * 解析Intent
	 * 
	 * @param intent
	 */
	private void resolveIntent(Intent intent) {

		String action = intent.getAction();
		// Any other action is ignored and fires no callback.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

			// onParseStart fires before the tech check, so a tag with neither Mifare tech gets a
			// start callback with no stop or failed callback.
			invokeOnParseStartListener();

			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String[] techList = tagFromIntent.getTechList();
			// Every matching tech in the tag's list is handled in order, so a tag listing both
			// techs goes through both handlers.
			for (String tech : techList) {
				if (MifareClassic.class.getName().equals(tech)) {
					doMifareClassicTag(tagFromIntent);

				} else if (MifareUltralight.class.getName().equals(tech)) {
					doMifareUltralightTag(tagFromIntent);
				}

			}

		}
	}

	/**
	 * 处理MifareClassic类型Tag
	 * 
	 * @param tagFromIntent
	 */
	private void doMifareClassicTag(Tag tagFromIntent) {
		MifareClassic mfc = MifareClassic.get(tagFromIntent);
		try {
			// An exception from connect or from the provider skips onParseStop and goes to the
			// failed toast and onParseFailed. close still runs in finally.
			mfc.connect();
			MifareClassicProvider.handleInfo(mfc, secInfoList, mWriteMode);
			toast(mWriteMode ? R.string.tag_write_success
					: R.string.tag_read_success);
			invokeOnParseStopListener(mWriteMode);
		} catch (Exception e) {
			e.printStackTrace();
			toast(mWriteMode ? R.string.tag_write_failed
					: R.string.tag_read_failed);
			invokeOnParseFailedListener();
		} finally {
			try {
				mfc.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理MifareUltralight类型Tag
	 * 
	 * @param tagFromIntent
	 */
	private void doMifareUltralightTag(Tag tagFromIntent) {

		MifareUltralight ultralight = MifareUltralight.get(tagFromIntent);
		// Set to the provider's count of four-page groups processed; only the write path uses it.
		int num = 0;
		try {

			ultralight.connect();
			num = MifareUltralightProvider.handleInfo(ultralight, secInfoList,
					mWriteMode);
			// After a partial write the list is cut to match the tag. For example, with 10 entries
			// where group 6 fails, num is 6, entries 9 down to 6 are removed, and the listener
			// receives the first 6. Removing from the end keeps the lower indices stable.
			if (mWriteMode && num < secInfoList.size()) {
				// 去掉未能写入的部分
				for (int i = secInfoList.size() - 1; i >= num; i--) {
					secInfoList.remove(i);
				}
				toast(mWriteMode ? R.string.tag_write_part_success
						: R.string.tag_read_success);
			} else
				toast(mWriteMode ? R.string.tag_write_success
						: R.string.tag_read_success);
			invokeOnParseStopListener(mWriteMode);
		} catch (Exception e) {
			e.printStackTrace();
			toast(mWriteMode ? R.string.tag_write_failed
					: R.string.tag_read_failed);
			invokeOnParseFailedListener();
		} finally {
			try {
				ultralight.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 执行解析信息
	public static void parse(MainApplication app,
			List<MifareSectorInfo> listData) {

		// Entries with an empty type are skipped. Type "00" goes to scene and any other type goes
		// to device.
		for (MifareSectorInfo mifareSectorInfo : listData) {
			String type = mifareSectorInfo.getType();
			if (StringUtil.isNullOrEmpty(type))
				continue;
			String id = mifareSectorInfo.getID();
			if ("00".equals(type)) {

				scene(app, id, mifareSectorInfo);
			} else {

				device(app, id, mifareSectorInfo);
			}
			try {
				// Sleeps 200 ms after each handled entry on the calling thread, so n entries block
				// the caller for about n × 200 ms.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static void scene(MainApplication app, String id,
			MifareSectorInfo mifareSectorInfo) {
		// Scenes are keyed by the gateway id joined with the scene id, and an unknown key sends
		// nothing.
		Map sceneMap = app.sceneInfoMap.get(app.gwID + id);
		if (sceneMap != null) {

			// String.valueOf turns a missing map value into the text "null" rather than failing.
			String name = String.valueOf(sceneMap.get("T_SCENE_NAME"));
			String icon = String.valueOf(sceneMap.get("T_SCENE_ICON"));
			SendMessage.sendSetSceneMsg(app, app.gwID, "0", id, name, icon,
					"2", !app.isTaskRunBack);
		}
	}

	private static void device(MainApplication app, String id,
			MifareSectorInfo mifareSectorInfo) {
		// Devices are looked up by id alone, and an unknown id sends nothing.
		Map<String, Object> devMap = app.devInfoMapByDevId.get(id);
		if (devMap != null) {

			String ep = mifareSectorInfo.getEp();
			String epType = mifareSectorInfo.getEpType();
			String epData = mifareSectorInfo.getBeginData();
			// Alarm-type endpoints get a set-device message carrying the endpoint type and begin
			// data; all other endpoints get a control message.
			if (DeviceTool.isAlarmDevByType(epType))
				SendMessage.sendSetDevMsg(app, app.gwID, "0", id, ep, epType,
						null, null, null, null, epType, epData, false, false);
			else
				SendMessage.sendControlDevMsg(app, app.gwID, id, ep, epType,
						epData, false, null);
		}
	}

	/**
	 * Needs mContext from init. The static parse path never reaches this.
	 */
	private void toast(int res) {
		CustomToast.showToast(mContext, mContext.getString(res),
				Toast.LENGTH_LONG, false);
	}
}
