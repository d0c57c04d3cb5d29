/*
 * Turns network callback results into app state: flags and maps on MainApplication, rows through
 * its database helper, preference values, broadcasts, toasts, notifications and numbered messages
 * sent through IMessageAction. A successful gateway connect sets the gateway IP, time zone and
 * server time, then sends requests for rooms, scenes, the device list, timing scenes and alarm
 * counts; room, scene, device, task, IR and record handlers further down store the results.
 * StaticContent works as a shared set of pending-request keys (gateway ID, device ID, device ID
 * plus endpoint, and so on). A handler removes its key and, if the key was present, dismisses the
 * shared progress dialog. Most device, room, scene and task handlers are synchronized on this
 * instance, so those updates are applied one at a time.
 */
package com.ixlerio.ihome.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.loader.MonitorByAreaSearchCallBack;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.util.DateUtil;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.ihome.view.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public class HandleReceiveData {
	
	Context mContext;
	Resources mResources;
	MainApplication mApp;
	IMessageAction mMessage;
	/**
	 * A single runnable is reused for every delayed device-list refresh; setGwID overwrites its
	 * target before each post, and onDeviceUp cancels it by identity through removeCallbacks.
	 */
	RefreshDevListRunnable refreshDevListRunnable=new RefreshDevListRunnable();
	/**
	 * Used only by the action bar alarm listener at the bottom to start the monitor search loader.
	 */
	SearchLoaderManager mSearchLoaderManager;

	/**
	 * The application context must be a MainApplication, otherwise the cast throws
	 * ClassCastException during construction.
	 */
	public HandleReceiveData(Context context) {
		mContext = context;
		mResources = context.getResources();
		mApp = (MainApplication) context.getApplicationContext();
		mMessage = IMessageAction.getInstance(context);
		mSearchLoaderManager = SearchLoaderManager.getInstance();
	}
	
	/** 
	* @Title: isBackround
	* @Description: 判断APP是否在后台运行
	* @return boolean
	*/ 
	boolean isBackround() {
		// True selects the background paths (system notifications, background broadcasts) instead
		// of toasts and action bar content.
		return mApp.isTaskRunBack;
	}
	
	/** 
	* @Title: onConnectServer
	* @Description: 处理与服务器的连接结果
	* @param result
	*/ 
	public void onConnectServer(int result) {

		// Only -1 counts as a lost server connection; any other value, positive codes included,
		// marks the server as connected. The null gateway ID reaches onGatewayDown, which acts
		// only if a gateway is currently marked connected.
		if (-1 == result) {			
			mApp.isConnectedServer = false;
			// 服务器连接断开，网关也自动断开
			onGatewayDown(null, R.string.hint_serviceerror);
		} else {
			mApp.isConnectedServer = true;
		}
	}
	/** 
	* @Title: onConnectGateWay
	* @Description: 处理网关的连接结果
	* @param result
	* @param gwID
	* @param gatewayInfo
	*/ 
	public void onConnectGateWay(int result, String gwID,GatewayInfo gatewayInfo) {	
		// gatewayInfo is read before result is checked, so it must be non-null even for a failed
		// connect.
		String gwIP=gatewayInfo.getGwIP();
		String zoneId=gatewayInfo.getZoneID();
		String time=gatewayInfo.getTime();
		
		// When the connect was started with the gateway ID registered as pending, that dialog is
		// closed with the raw result code and the info is forwarded as message 88, whatever the
		// result.
		if (StaticContent.getInstance().remove(gwID)) {
			mApp.mProgressDialog.dismissProgressDialog(result);			
			mMessage.sendMessage(88, result, result, gatewayInfo);
		}
		
		if (result == 0) {
			
			mApp.isConnectedGW = true;
			mApp.isCertifiedGW = true;
			mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_CHECK_NETWORK"));
			mApp.gwIP=gwIP;
			mApp.timeZone = TimeZone.getTimeZone(zoneId);
			// The server time must be a decimal long string; a parse failure throws here, before
			// any of the requests below are sent.
			mApp.serverTime = Long.parseLong(time);
			long nowTime = System.currentTimeMillis();
			// nowTime is taken before the requests are sent and is reused below as the end of the
			// alarm query window.
			DateUtil.setDiffTime(zoneId, mApp.serverTime);
			SendMessage.sendGetRoomMsg(gwID);
			SendMessage.sendGetSceneMsg(gwID);
			SendMessage.sendRefreshDevListMsg(gwID);
			SendMessage.sendGetTimingSceneMsg(gwID);
			
			
			// The "11"+gwID marker and the 30000 ms delayed refresh form a retry: the first
			// onDeviceUp for this gateway removes the marker and cancels the runnable, so the
			// device list is requested again only if no device reports within 30 seconds.
			StaticContent.getInstance().add("11"+gwID);
			refreshDevListRunnable.setGwID(gwID);
			mApp.childHandler.postDelayed(refreshDevListRunnable, 30000);
			
			// The alarm count query is throttled to once per minute using the stored last-query
			// time. Example: stored 1,000,000 and now 1,030,000 gives a difference of 30,000, so
			// nothing is sent; the default "0" makes the first query always go out. Math.abs also
			// lets the query go out when the stored time is more than a minute in the future.
			String lastQueryDate = mApp.mPreference.getString("P_KEY_QUERY_ALARM_LAST_DATE", "0");
			long lastQueryDateLong = Long.parseLong(lastQueryDate);
			if (Math.abs(nowTime-lastQueryDateLong) > 60000L) {
				NetSDK.sendGetDevAlarmNumMsg(gwID, null, null, lastQueryDate, String.valueOf(nowTime));
			}
			
			// Closes the reconnect dialog that showProgressDialog opened under the "GatewayDown"
			// tag.
			if(StaticContent.getInstance().remove("GatewayDown")){
				mApp.mProgressDialog.dismissProgressDialog();
			}
			
			// In the background only a broadcast is sent; the success toast is shown only in the
			// foreground.
			if (isBackround()) {
				mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_BACKGROUND"));
			} else {
				CustomToast.showToast(mContext, mContext.getString(R.string.hint_connect_success), 0, true);
			}
		} else {
			mApp.isConnectedGW = false;
			// On failure, the full logout runs only in the foreground and off the login screen:
			// all activities are closed, the login screen is opened with the gateway ID and result
			// code, and the SDK connection is dropped. In the background or on the login screen
			// only the gateway flag is cleared.
			if (!isBackround() && !(mApp.currActivity instanceof LoginActivity)) {
				// The dismiss listener is cleared before dismissing so the reconnect dialog's
				// listener does not run whenConnectFailed during this logout.
				mApp.mProgressDialog.setOnDialogDismissListener(null);
				mApp.mProgressDialog.dismissProgressDialog();

				mApp.removeAllActivity();
				Bundle bundle = new Bundle();
				bundle.putString("CHANGE_ACCOUNT_ID", gwID);
				bundle.putInt("SIGIN_RESULT", result);
				mApp.currActivity.JumpTo(LoginActivity.class, bundle);
				NetSDK.disconnect();
				mApp.isConnectedServer = false;
			}
		}
	}
	/** 
	* @Title: onDisConnectGateway
	* @Description: 处理取消网关的绑定结果
	* @param result
	* @param gwID
	*/ 
	public void onDisConnectGateway(int result, String gwID) {
		
		// On a successful unbind, devices are marked offline without the error broadcast and
		// message (wantShowErr false).
		if (result == 0) {
			mApp.isConnectedGW = false;
			whenConnectFailed(mContext,false);
			mApp.mProgressDialog.dismissProgressDialog();
			
			CustomToast.showToast(mContext, mContext.getString(R.string.operation_logout_ok), 0, true);
		} else {
			CustomToast.showToast(mContext, mContext.getString(R.string.operation_logout_fail), 0, true);
		}
	}
	/** 
	* @Title: onGatewayDown
	* @Description: 处理网关与IHOME的连接断开事件
	* @param gwID
	* @param hint
	*/ 
	public void onGatewayDown(String gwID, final int hint) {
		
		// The isConnectedGW guard turns repeated down events into no-ops until the next successful
		// connect sets the flag again; demo mode never drops the gateway here.
		if (mApp.isConnectedGW && !mApp.isDemo()) {
			mApp.isConnectedGW = false;
			if (isBackround()) {
				mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_BACKGROUND"));
				whenConnectFailed(mContext,true);
			} else {
				// In the foreground the reconnect dialog is shown through mMessage.postRunnable
				// rather than being shown from the calling thread.
				mMessage.postRunnable(new Runnable() {
					@Override
					public void run() {
						showProgressDialog(mContext, hint);
					}
				});
			}
		}
	}
	/** 
	* @Title: showProgressDialog
	* @Description: 展示网关断开后的等待对话框
	* @param mContext
	* @param hint
	*/ 
	private void showProgressDialog(final Context mContext, final int hint) {

		// The dialog is tagged "GatewayDown" with a 40 second limit; a successful onConnectGateWay
		// removes that tag and dismisses it first.
		mApp.mProgressDialog.showDialog("GatewayDown", mContext.getString(R.string.hint_reconnect), null, 40*1000);
		mApp.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
			@Override
			public void onDismiss(CustomProgressDialog progressDialog, int result) {
				// Only a dismissal reported with result -1 runs the offline handling with the
				// error broadcast; dismissals with other results do nothing here.
				if (result != 0 && result == -1) {
					whenConnectFailed(mContext,true);
				}
			}
		});
	}
	/** 
	* @Title: whenConnectFailed
	* @Description: 连接断开后的处理
	* @param mContext
	* @param wantShowErr
	*/ 
	private void whenConnectFailed(Context mContext,boolean wantShowErr) {
		// Clearing every pending-request key means replies to requests sent before the drop no
		// longer find their key and do not dismiss the dialog.
		StaticContent.getInstance().clear();
		mApp.dbHelper.updateDevOffLine();
		// The in-memory device maps are set offline to match the database update just above.
		Iterator<Map<String,Object>> it = mApp.devInfoMapByDevId.values().iterator();
		while(it.hasNext()){
			Map<String,Object> tempMap = it.next();
			tempMap.put("T_DEVICE_ONLINE", "0");
		}
		if (wantShowErr) {
			netErrorOperation(mContext);
		}
	}
	
	/**
	 * Broadcasts the network check and sends message 90, the same message the device handlers send
	 * after the device list changes.
	 */
	private void netErrorOperation(Context mContext) {
		mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_CHECK_NETWORK"));
		mMessage.sendMessage(90);		
	}
	/** 
	* @Title: onGatewayData
	* @Description: 处理修改网关的凭证信息结果
	* @param result
	* @param gwID
	*/ 
	public void onGatewayData(int result, String gwID) {		
		// The success flag becomes the dialog dismiss result: 0 on success, -2 on failure.
		boolean success;
		if (result == 0){
			success = true;
		}else{
			success = false;
		}
		
		// The pending key checked is the app's current gateway ID, not the gwID argument.
		if(StaticContent.getInstance().remove(mApp.gwID)){
			mApp.mProgressDialog.dismissProgressDialog(success?0:-2);			
		}
		
		if (!isBackround()) {			
			CustomToast.showToast(mContext, mResources.getString(R.string.hint_changed_gw_pwd), 0, true);
		}
	}	
	/**
	 * @Title: onDeviceUp
	 * @Description: 处理设备上线事件
	 * @param devInfo
	 * @param devEPInfoSet
	 */
	public synchronized void onDeviceUp(DeviceInfo devInfo,Set<DeviceEPInfo> devEPInfoSet) {
		// Merges one device and its endpoints into the database and the device cache, normalising
		// the type, name, room and category first and then sending follow-up requests for some
		// device types.
		String gwID = devInfo.getGwID();
		
		// Only the first device report after a connect finds the "11"+gwID marker, so only it
		// cancels the delayed refresh retry.
		if(StaticContent.getInstance().remove("11"+gwID)){
			mApp.childHandler.removeCallbacks(refreshDevListRunnable);
		}
		String devID = devInfo.getDevID();
		String devType = devInfo.getType();
		String devName = devInfo.getName();
		String category = devInfo.getCategory();
		String roomId = devInfo.getRoomID();
		
		// Type codes are normalised before every comparison below, so the type lists and literal
		// codes are matched against the converted form.
		devType = DeviceTool.createDeviceTypeCompat(devType);
				
		if (StringUtil.isNullOrEmpty(devName)) {
			devName = DeviceTool.getDevDefaultNameByType(mContext, devType);
		}
		
		// A missing room becomes "-1", the same value used when a device's area is reset on
		// deletion.
		if (StringUtil.isNullOrEmpty(roomId)) {
			roomId = "-1";
		}
		
		// A category shorter than four characters is rebuilt as two group digits plus two digits
		// from the old value. The first matching type list wins, and types in no list get group 00
		// like lights. Example: a type in CONTROL_TYPE_LIST with category "3" gives "01" + "03" =
		// "0103". A second part of 100 or more gives more than two digits.
		if (StringUtil.isNullOrEmpty(category) || category.length() < 4) {
			int typeInt = 0;
			if (DeviceTool.LIGHT_TYPE_LIST.contains(devType)) {
				typeInt = 0;
			} else if (DeviceTool.CONTROL_TYPE_LIST.contains(devType)) {
				typeInt = 1;
			} else if (DeviceTool.SAFE_TYPE_LIST.contains(devType)) {
				typeInt = 2;
			} else if (DeviceTool.ENVIR_TYPE_LIST.contains(devType)) {
				typeInt = 3;
			} else if (DeviceTool.HEALTH_TYPE_LIST.contains(devType)) {
				typeInt = 4;
			} else if (DeviceTool.RESPOND_TYPE_LIST.contains(devType)) {
				typeInt = 5;
			}
			category = String.format("%02d", typeInt) +
					String.format("%02d", StringUtil.toInteger(category, 10));
		}
		
		
		// Each endpoint is written to the database and the cache separately, with the device-level
		// name, room and category repeated for each one.
		for(DeviceEPInfo deviceEPInfo:devEPInfoSet){
			String eP=deviceEPInfo.getEp();
			String epType=deviceEPInfo.getEpType();
			String epStatus=deviceEPInfo.getEpStatus();
			String epData=deviceEPInfo.getEpData();
			String epName=deviceEPInfo.getEpName();
			
			epType = DeviceTool.createDeviceTypeCompat(epType);
			// For device types "69" and "70" every endpoint is stored under endpoint "0".
			if ("69".equals(devType)
					|| "70".equals(devType)) {
				eP="0";
			}
			
			// For endpoint type "75", data starting with "09" carries a hex-encoded value after
			// the two-character prefix; it is decoded, saved under devID + "_UID" and announced
			// with message 120. onDeviceData handles the same prefix the same way.
			if ("75".equals(epType)
					&& epData.startsWith("09")) {
				String uid = StringUtil.hexStringToString(epData.substring(2));
				mApp.mPreference.putString(devID + "_UID", uid);
				mMessage.sendMessage(120);	
			}
			mApp.dbHelper.replaceDevice(devID, eP, devName, epName, epType, epData, epStatus, gwID,roomId,devType,epData,category);
			// Follow-up requests are sent only when StaticContent.add reports the key as new, so
			// several endpoints of one device trigger one request. The keys match the ones
			// onSetDeviceIRInfo (gwID+devID+ep) and onSetBindSceneInfo (gwID+devID) remove when
			// their replies arrive.
			if("22".equals(devType)){
				if (StaticContent.getInstance().add(gwID + devID + eP)) {
					SendMessage.sendGetDevIRMsg(gwID, devID, eP, "4");
				}
			}else if(DeviceTool.isBindSceneByType(devType)
					||"69".equals(devType)
					||"70".equals(devType)){
				if (StaticContent.getInstance().add(gwID + devID)) {
					SendMessage.sendGetBindSceneMsg(gwID, devID);
				}
			}else if("45".equals(devType)){
				if(StaticContent.getInstance().add(gwID + devID)){
					// The offline-record query is throttled to once a minute like the alarm query,
					// but uses its own preference key, which checkOverFlowerDeviceData updates
					// when records arrive.
					long nowTime = System.currentTimeMillis();
					String lastQueryDeviceOfflineDate = mApp.mPreference.getString("P_KEY_QUERY_DEVICE_OFFLINE_LAST_DATE", "0");
					long lastQueryDateLong = Long.parseLong(lastQueryDeviceOfflineDate);
					if (Math.abs(nowTime-lastQueryDateLong) > 60000L) {
						NetSDK.sendGetDevRecordMsg(gwID, "2", null, devID, lastQueryDeviceOfflineDate, String.valueOf(nowTime));
					}
				}
			}
			// The cache is updated last, with the online flag "1".
			MapListTool.initDevCache(mApp, gwID, devID, devType, devName, category,roomId,eP,epType,epStatus,epData,epName,"1");
		}
		// Message 90 is skipped if one is already queued, so a burst of device reports produces
		// one pending refresh.
		if(!mMessage.hasMessage(90)){
			mMessage.sendMessage(90);
		}
	}
	/**
	 * @Title: onDeviceDown
	 * @Description: 处理设备下线事件
	 * @param gwID
	 * @param devID
	 */
	public synchronized void onDeviceDown(String gwID, String devID) {	
		
		// Expects the device to be in the cache; its type is read before the map is updated.
		Map<String,Object> devMap = mApp.devInfoMapByDevId.get(devID);
		String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
		devMap.put("T_DEVICE_ONLINE", "0");
		mApp.dbHelper.updateDevOffLine(gwID, devID);
		
		if(!mMessage.hasMessage(90)){
			mMessage.sendMessage(90);
		}
		// The offline event then goes through the same alarm message path as alarms, with
		// monitoring disabled and notify type 1.
		mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_CHECK_ALARM"));
				
		String title = mContext.getString(R.string.hint_dev_offline);
		showAlarmMessage(devMap, gwID, devID, title, false,1);
	}
	
	/**
	 * Builds the "name<TAB>title" text in red. In the background it becomes a system notification;
	 * in the foreground it goes to the front notifier and to action bar slot 8 with a listener for
	 * opening the area monitor. Either way a message row is then stored. Notify types used by
	 * callers: 1 for offline, 2 or 3 for alarm data "0101" or "0201", 0 for other alarms.
	 */
	private void showAlarmMessage(final Map devMap, String gwID, String devID, String title, final boolean wantMonitor,int notifyType) {
		
		final String areaId = String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
		String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
						
		final SpannableStringBuilder sb = new SpannableStringBuilder();
		Spannable spannable = new SpannableString(devName + "\t" + title);
		spannable.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.holo_red_light)), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sb.append(spannable);
		
		// toString drops the color span, so the notification and the stored row get plain text
		// while the action bar receives the styled builder.
		String message = sb.toString();
						
		if (isBackround()) {
			final String device = mResources.getString(R.string.more_permission_device);
			mApp.mBackNotification.showMessageNotification(R.drawable.notification_alarm, device + title, device + title, message,notifyType);
		} else {
			mApp.mFrontNotification.notify(-1,notifyType);
			
			mMessage.postRunnable(new Runnable() {
				@Override
				public void run() {
					ActionBarView actionBarView = mApp.currActivity.getActionBarView();
					actionBarView.setMessageContent(8, null, sb);
					actionBarView.registerMessageActionEvent(8, new ActionBarViewAlarmEvenet(mApp, wantMonitor, areaId));
				}
			});
		}
		// The new message ID is the current maximum plus one. Example: a maximum of 41 stores this
		// row as "42".
		int maxId=mApp.dbHelper.selectMaxIDFromMsg();
		mApp.dbHelper.insertMsg(String.valueOf(maxId + 1), gwID, devID, message, System.currentTimeMillis(), "1",notifyType+"");
	}

	/**
	 * Holds the gateway ID from the last setGwID call and resends the device-list request for it
	 * when the delayed post runs.
	 */
	private class RefreshDevListRunnable implements Runnable{
		private String gwID;
		
		public void setGwID(String gwID){
			this.gwID=gwID;
		}

		@Override
		public void run() {
			SendMessage.sendRefreshDevListMsg(gwID);
		}
		
	}
	
	/**
	 * @Title: onDeviceData
	 * @Description: 处理设备数据事件
	 * @param gwID
	 * @param devID
	 * @param type
	 * @param devEPInfo
	 */
	public synchronized void onDeviceData(final String gwID, final String devID, String type,
			DeviceEPInfo devEPInfo) {
		
		// Reads the endpoint fields first because the finally block needs devID + ep to clear the
		// pending key.
		String ep = devEPInfo.getEp();
		String epType=devEPInfo.getEpType();
		final String epData=devEPInfo.getEpData();
		
		epType = DeviceTool.createDeviceTypeCompat(epType);
		// Here the endpoint type, not the device type, decides whether the endpoint is stored as
		// "0".
		if ("69".equals(epType) 
				|| "70".equals(epType)) {
			ep="0";
		}
		
		// Exceptions anywhere below are logged and swallowed. The finally block runs on every
		// path, including the early return, so the pending devID+ep key is always cleared and its
		// dialog dismissed.
		try {
			final DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setGwID(gwID);
			deviceInfo.setDevID(devID);
			deviceInfo.setType(type);
			deviceInfo.setDevEPInfo(devEPInfo);
			
			// The type-specific messages below are sent before the cache is updated, so their
			// receivers get deviceInfo and not the cached state.
			if("22".equals(epType)){
				mMessage.sendMessage(119);
			}
			if("29".equals(epType)){
				mMessage.sendMessage(122, deviceInfo);
			}
			// For endpoint type "70", data 144 or 145 while a request for this endpoint is pending
			// sends message 121 and returns at once. The cache, database, message 91 and alarm
			// check are then skipped.
			if("70".equals(epType)){
				int integerData = StringUtil.toInteger(epData);
				if (StaticContent.getInstance().contains(devID + ep)
						&& (144 == integerData || 145 == integerData)) {
					mMessage.sendMessage(121, deviceInfo);
					return;
				}	
			}
			if("78".equals(epType) 
					&& epData != null && epData.startsWith("02")){
				mMessage.sendMessage(123, deviceInfo);
			}
			// For endpoint type "75" the first two characters select the message: "06" gives 125,
			// "07" gives 124 and "08" gives 126, each carrying the rest converted by
			// StringUtil.toInteger; "09" saves a decoded UID as in onDeviceUp.
			if("75".equals(epType)){
				if(!StringUtil.isNullOrEmpty(epData)){
					if(epData.startsWith("06")){
						int temp = StringUtil.toInteger(epData.substring(2));
						mMessage.sendMessage(125, Integer.valueOf(temp));	
					}else if(epData.startsWith("07")){
						int temp = StringUtil.toInteger(epData.substring(2));
						mMessage.sendMessage(124, Integer.valueOf(temp));	
					}else if(epData.startsWith("08")){
						int temp = StringUtil.toInteger(epData.substring(2));
						mMessage.sendMessage(126, Integer.valueOf(temp));	
					}else if(epData.startsWith("09")){
						String uid = StringUtil.hexStringToString(epData.substring(2));
						mApp.mPreference.putString(devID + "_UID", uid);
						mMessage.sendMessage(120);	
					}
				}
			}
			
			// A device missing from the cache throws here; the catch logs it and every later step
			// except the finally block is skipped.
			Map<String,Object> devMap = mApp.devInfoMapByDevId.get(devID);
			Map<String,Map> epInfosMap = (Map<String, Map>) devMap.get("T_DEVICE_DATA");
			Map epInfoMap = epInfosMap.get(ep);
			// An endpoint not seen before gets a new map, so data for new endpoints is cached
			// without a full device-list refresh.
			if(epInfoMap == null){
				epInfoMap = new HashMap<String, Object>();
				epInfosMap.put(ep, epInfoMap);
			}
			MapListTool.setEpMap(epInfoMap, ep, epType, null, epData, null);
			
			// The database row is matched with the app's current gateway ID rather than the gwID
			// argument.
			mApp.dbHelper.updateDevDataByDevId(epData, devID, ep, mApp.gwID);
			
			mMessage.sendMessage(91, deviceInfo);
			
			// Sensor readings are shown as text in action bar slot 16, only in the foreground; the
			// finals let the posted runnable capture the values.
			if (!isBackround() && DeviceTool.isSensorDevByType(epType)) {
				final Map devMapFinal = devMap;
				final String epString = ep;
				final String epTypeString = epType;
				final String epDataString = epData;
				mMessage.postRunnable(new Runnable() {

					@Override
					public void run() {
						
						String devName = String.valueOf(devMapFinal.get("T_DEVICE_NAME"));
						
						mApp.currActivity.getActionBarView().setMessageContent(16, null, 
								devName + " \t " +
								DeviceTool.getDevDataText(
										mContext, 
										epString,
										epTypeString,
										epDataString, null, null));
					}
				});
			}
			
			// The alarm check runs after the cache update, so the alarm message reads the device
			// name and area already stored.
			boolean result = onDeviceAlarm(gwID, devID, devEPInfo);
			if(result){
				mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_CHECK_ALARM"));
			}
			// Type "45" data is also stored as a message row with type "-1", the same type
			// onGetDevRecordInfo uses for mode "2" records.
			if("45".equals(epType)){
				int maxId = mApp.dbHelper.selectMaxIDFromMsg();
				mApp.dbHelper.insertMsg(String.valueOf(maxId + 1), gwID, devID, epData, System.currentTimeMillis(), "1", "-1");
			}
		} catch (Exception e) {
			LogUtil.logWarn("update device data Failed \t " + e.getCause() + " \t " + e.getMessage());
		}finally{
			if(StaticContent.getInstance().remove(devID + ep)){
				mApp.mProgressDialog.dismissProgressDialog();
			}
		}
	}
	/**
	 * DeviceTool.checkAlarmStatus decides whether the data is an alarm. Alarms are shown with
	 * monitoring enabled, so tapping the action bar entry opens the area monitor. The boolean
	 * return lets onDeviceData send the alarm-check broadcast.
	 */
	boolean onDeviceAlarm(String gwID, String devID, DeviceEPInfo devEPInfo) {

		String epType = devEPInfo.getEpType();
		String epData = devEPInfo.getEpData();
		String epStatus = devEPInfo.getEpStatus();

		epType = DeviceTool.createDeviceTypeCompat(epType);
		boolean isAlarm = DeviceTool.checkAlarmStatus(epData, epStatus, epType);

		if (isAlarm) {

			Map<String,Object> devMap = mApp.devInfoMapByDevId.get(devID);
			String title = mContext.getString(R.string.hint_dev_alarm);
			
			int notifyType = 0 ;
			if(epData.equals("0101")) {
				notifyType = 2;
			}else if(epData.equals("0201")) {
				notifyType = 3;
			}

			showAlarmMessage(devMap, gwID, devID, title, true,notifyType);
		}
		return isAlarm;
	}
	/**
	 * @Title: onGetRoomInfoWithSet
	 * @Description: 处理清除缓存，全部新增区域事件
	 * @param gwID
	 * @param roomInfos
	 */
	public synchronized void onGetRoomInfoWithSet(String gwID, Set<RoomInfo> roomInfos) {
		// A full reload: every area row and cached room is cleared, not only this gateway's. Each
		// room is then written with a null mode, which takes the plain "get" branch and sends no
		// 93 or 94 message. An empty set leaves no rooms.
		mApp.dbHelper.deleteFromArea();
		mApp.roomInfoMap.clear();

		for(RoomInfo roomInfo:roomInfos){
			onSetRoomInfo(gwID, null, roomInfo);
		}
	}
	/**
	 * @Title: onSetRoomInfo
	 * @Description: 处理区域新增、删除、修改事件，以及获取区域单条记录
	 * @param gwID
	 * @param mode 1--New,		2--Update,		3--Delete,		其他--GET
	 * @param roomInfo 区域信息
	 */
	public void onSetRoomInfo(String gwID, String mode, RoomInfo roomInfo) {				
		// Mode "3" deletes; any other mode upserts, and only "2" and "1" also send messages (94
		// and 93).
		String roomId=roomInfo.getRoomID();
		String name=roomInfo.getName();
		String icon	=roomInfo.getIcon();
		
		int id = StringUtil.toInteger(roomId);
		try {
			if ("3".equals(mode)) {

				// Devices are moved out of the area before the area row is deleted, so none keep
				// the deleted area ID.
				mApp.dbHelper.resetDevAreaIDByAreaID(id, gwID);
				mApp.dbHelper.deleteFromArea(id, gwID);
				
				mApp.roomInfoMap.remove(gwID+roomId);
				mMessage.sendMessage(94);

			} else {
				// Cache keys are gateway ID plus room ID, so equal room IDs on different gateways
				// stay separate.
				Map roomMap = mApp.roomInfoMap.get(gwID+roomId);
				if(roomMap == null){
					roomMap = new HashMap<String, Object>();
					mApp.roomInfoMap.put(gwID+roomId, roomMap);
				}
				MapListTool.setRoomCache(roomMap, gwID, roomId, name, icon);
				mApp.dbHelper.updateArea(StringUtil.toInteger(roomId), name, icon,gwID);

				if ("2".equals(mode)) {
					mMessage.sendMessage(94);
				} else if ("1".equals(mode)) {
					mMessage.sendMessage(93);
				}
			}
		} catch (Exception e) {
			LogUtil.logWarn("update area info Failed " + e.getCause() + "\t" + e.getMessage());
		} finally {

			// Runs after the catch as well, so the pending gateway key is cleared even when the
			// update throws.
			if (StaticContent.getInstance().remove(gwID)) {
				mApp.mProgressDialog.dismissProgressDialog();
			}

			if ("3".equals(mode)) {
				LogUtil.logWarn("delete Area info Successful");
			} else if ("2".equals(mode)) {
				LogUtil.logWarn("update Area info Successful");
			} else if ("1".equals(mode)) {
				LogUtil.logWarn("insert Area info Successful");
			} else {
				LogUtil.logWarn("get Area info Successful");
			}
		}
	}
	/**
	 * @Title: onGetSceneInfoWithSet
	 * @Description: 处理清除缓存，全部新增场景事件
	 * @param gwID
	 * @param sceneInfos
	 */
	public synchronized void onGetSceneInfoWithSet(String gwID, Set<SceneInfo> sceneInfos) {
		
		// A full reload like onGetRoomInfoWithSet: all scene rows and cached scenes are dropped,
		// and each scene is written with a null mode, which upserts without sending 97 or 98.
		mApp.dbHelper.deleteFromScene();
		mApp.sceneInfoMap.clear();

		for(SceneInfo sceneInfo:sceneInfos){
			onSetSceneInfo(gwID,null,sceneInfo);
		}
	}
	/**
	 * @Title: onSetSceneInfo
	 * @Description: 处理场景新增、删除、修改事件，以及获取场景单条记录
	 * @param gwID
	 * @param mode 0--SWITCH,	1--New,		2--Update,		3--Delete
	 * @param sceneInfo 场景信息
	 */
	public void onSetSceneInfo(String gwID, String mode, SceneInfo sceneInfo) {
		String sceneId=sceneInfo.getSceneID();
		String name=sceneInfo.getName();
		String icon=sceneInfo.getIcon();
		String status=sceneInfo.getStatus();
		
		int id = StringUtil.toInteger(sceneId);
		int delayedMis = 0;
		try {
			// Deleting a scene also removes its timer and auto tasks and the preference data
			// stored under its ID, including the task version onGetTaskInfoWithSet compares.
			if ("3".equals(mode)) {

				mApp.sceneInfoMap.remove(gwID+sceneId);
				mApp.dbHelper.deleteFromTaskTimerAndAuto(id, gwID);
				mApp.dbHelper.deleteFromScene(id, gwID);
				mApp.mPreference.clearCustomKeyData(sceneId);
				mMessage.sendMessage(98);

			} else {
				// 从收到消息到控制场景执行成功时的时间请求更新自动场景列表，界面需显示进度条
				if ("0".equals(mode)) {
					String sceneName = null;
					
					// Every cached scene is first set to status "1", then the matching one gets
					// the reported status, so only the switched scene keeps a different status.
					// The database gets the same two steps in the same order.
					Iterator<Map> iterator = mApp.sceneInfoMap.values().iterator();
					while(iterator.hasNext()) {
						Map tempMap = iterator.next();
						tempMap.put("T_SCENE_STATUS", "1");
						
						String tempSceneID = String.valueOf(tempMap.get("T_SCENE_ID"));
						if (sceneId.equals(tempSceneID)) {
							tempMap.put("T_SCENE_STATUS", status);
							sceneName = String.valueOf(tempMap.get("T_SCENE_NAME"));
						}
					}

					mApp.dbHelper.updateSceneByGwID(gwID, "1");
					mApp.dbHelper.updateSceneBySceneID(gwID, sceneId, status);

					mMessage.sendMessage(98);
					// If the scene is not cached, sceneName stays null and the action bar text is
					// built with "null".
					if (!isBackround()) {
						final String sceneNameString = sceneName;

						mMessage.postRunnable(new Runnable() {
							@Override
							public void run() {
								mApp.currActivity.getActionBarView().setMessageContent(
										16, 
										null,
										mResources.getString(R.string.notification_timing_scene_exe_content, sceneNameString));
							}
						});
					}
					// The delay is set before returning because the finally block still runs after
					// the return and uses it: the pending dialog is dismissed 5000 ms later
					// instead of at once.
					delayedMis = 5000;
					return;
				}
				
				Map sceneMap = mApp.sceneInfoMap.get(gwID+sceneId);
				if(sceneMap == null) {
					sceneMap = new HashMap<String, Object>();
					mApp.sceneInfoMap.put(gwID+sceneId, sceneMap);
				}
				MapListTool.setSceneCache(sceneMap, gwID, sceneId, name, icon, status);
				mApp.dbHelper.replaceScene(id, name, icon, gwID, status);

				if ("2".equals(mode)) {
					mMessage.sendMessage(98);
				} else if ("1".equals(mode)) {
					mMessage.sendMessage(97);
				}
			}
		} catch (Exception e) {
			LogUtil.logWarn("update scene info Failed" + "\t" + e.getCause() + "\t" + e.getMessage());
		} finally {

			// Every mode except "0" leaves the delay at 0, so the dialog closes immediately.
			if (StaticContent.getInstance().remove(gwID)) {
				mApp.mProgressDialog.dismissProgressDialogDelay(0, delayedMis);
			}

			if ("3".equals(mode)) {
				LogUtil.logWarn("delete Scene info Successful");
			} else if ("2".equals(mode)) {
				LogUtil.logWarn("update Scene info Successful");
			} else if ("1".equals(mode)) {
				LogUtil.logWarn("insert Scene info Successful");
			} else if ("0".equals(mode)) {
				LogUtil.logWarn("switch Scene status Successful");
			} else {
				LogUtil.logWarn("get Scene info Successful");
			}
		}
	}
	/**
	 * @Title: onGetTaskInfoWithSet
	 * @Description: 处理获取全部任务事件
	 * @param gwID
	 * @param version
	 * @param sceneID
	 * @param taskInfos
	 */	
	public synchronized void onGetTaskInfoWithSet(String gwID, String version, String sceneID, Set<TaskInfo> taskInfos) {
		// Task versions are stored in preferences under the scene ID. When the incoming version
		// differs from the stored one, the scene's tasks are cleared before saving. Example:
		// stored "3" and incoming "4" clear the scene first; equal versions keep existing rows and
		// write over them.
		String storedVersion = mApp.mPreference.getString(sceneID, "0");
		int sceneInt = StringUtil.toInteger(sceneID);
		if (!storedVersion.equals(version) && sceneInt != -1) {
			mApp.dbHelper.deleteFromTaskTimerAndAuto(sceneInt, gwID);
			LogUtil.logWarn("clear local database's taskInfo cache successful");
		}
		// The tasks are written inside one transaction. saveTaskInfo catches its own exceptions,
		// so one failing task does not prevent setTransactionSuccessful.
		if (taskInfos.size() > 0) {
			SQLiteDatabase db = mApp.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for(TaskInfo taskInfo:taskInfos){
					
					saveTaskInfo(gwID, sceneID, taskInfo);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			LogUtil.logWarn("get taskInfo saved to database successful");
		} else {
			LogUtil.logWarn("No TaskInfo");
		}
		// For scene ID -1 the version is not stored and message 96 is not sent, but received tasks
		// are still saved.
		if (sceneInt != -1) {
			mApp.mPreference.putString(sceneID, version);
			mMessage.sendMessage(96, sceneID);
		}

	}
	/**
	 * @Title: onSetTaskInfoWithSet
	 * @Description: 处理修改、删除、新增任务事件
	 */
	public synchronized void onSetTaskInfoWithSet(String gwID, String version, String sceneID, String devID,
			String type,String ep,String epType, Set<TaskInfo> taskInfos) {
		
		// A non-empty set is saved. An empty set deletes the tasks of devID in this scene, which
		// also sends message 98 and may show a toast.
		if(!taskInfos.isEmpty()){
			for (TaskInfo taskInfo : taskInfos) {
				saveTaskInfo(gwID, sceneID, taskInfo);
			}
			LogUtil.logWarn("update TaskInfo Successful");
		}else{
			deleteTask(mContext, gwID, sceneID, devID);
			LogUtil.logWarn("delete TaskInfo Successful");
		}
		
		mApp.mPreference.putString(sceneID, version);
		mMessage.sendMessage(96);
		// The pending key combines gateway, scene, device and endpoint, so only the request for
		// this endpoint's task is cleared.
		if(StaticContent.getInstance().remove(gwID + sceneID + devID+ep)){
			mApp.mProgressDialog.dismissProgressDialog();
		}
	}
	/**
	 * @Title: saveTaskInfo
	 * @Description: 保存自动层场景列表，定时层场景列表数据到数据库表
	 * @param gwID 网关ID
	 * @param sceneID 场景ID号
	 * @param taskInfo 任务信息实体类
	 */
	private void saveTaskInfo(String gwID, String sceneID, TaskInfo taskInfo) {
		
		String devID=taskInfo.getDevID();
		String type=taskInfo.getType();
		String ep=taskInfo.getEp();
		String epType=taskInfo.getEpType();
		String epData=taskInfo.getEpData();
		String taskMode=taskInfo.getTaskMode();
		String contentID=taskInfo.getContentID();
		String available=taskInfo.getAvailable();
		String addTime = String.valueOf(System.currentTimeMillis());
		
		type = DeviceTool.createDeviceTypeCompat(type);
		epType = DeviceTool.createDeviceTypeCompat(epType);
		
		// Task mode "2" is stored as a timer task and "1" as an auto task; any other mode is
		// ignored. Timer time and weekday are converted to local values with the time zone set on
		// gateway connect.
		if ("2".equals(taskMode)) {
					
			String time=taskInfo.getTime();
			String weekday=taskInfo.getWeekday();

			try {
				time = DateUtil.convert2LocalTime(time, mApp.timeZone);
				weekday = DateUtil.convert2LocalWeekday(weekday);
				mApp.dbHelper.insertOrUpdateTaskTimer(gwID, devID, ep,epData,sceneID,
						type, epType, time, weekday, contentID, available, addTime);
			} catch (Exception e) {
				LogUtil.logWarn("update Timer TaskInfo Failed " + e.getCause() + "\t" + e.getMessage());
			}
		}else if("1".equals(taskMode)){
			String sensorID=taskInfo.getSensorID();
			String sensorEp=taskInfo.getSensorEp();
			String sensorType=taskInfo.getSensorType();
			String sensorName=taskInfo.getSensorName();
			String sensorCond=taskInfo.getSensorCond();
			String sensorData=taskInfo.getSensorData();
			String delay=taskInfo.getDelay();
			String forward=taskInfo.getForward();
			sensorType = DeviceTool.createDeviceTypeCompat(sensorType);
			try {
						
				mApp.dbHelper.insertOrUpdateTaskAuto(gwID, devID, ep,epData,sceneID, type,epType, sensorID, 
						sensorEp, sensorName, sensorType, sensorData, sensorCond, contentID,delay,forward,available,addTime);
			} catch (Exception e) {
				LogUtil.logWarn("update Auto TaskInfo Failed " + e.getCause() + "\t" + e.getMessage());
			}
		}
	}
	/** 
	* @Title: deleteTask
	* @Description: 处理删除任务事件
	* @param context
	* @param gwID
	* @param sceneID
	* @param devID
	*/ 
	private void deleteTask(Context context, String gwID, String sceneID, String devID) {
		
		// sceneID goes through StringUtil.toInteger before the delete.
		mApp.dbHelper.deleteFromTaskTimerAndAuto(StringUtil.toInteger(sceneID), gwID, devID);			
		mMessage.sendMessage(98);

		if (!isBackround()) {
			String strHint = context.getString(R.string.hint_delete_ok);
			CustomToast.showToast(context, strHint, 0, true);
		}
	}
	/**
	 * @Title: onSetDeviceInfo
	 * @Description: 处理设备信息的修改、新增、删除
	 * @param mode 2--Update,	3--Delete
	 * @param deviceInfo 设备信息
	 * @param devEPInfo 设备端点信息
	 */
	public synchronized void onSetDeviceInfo(String mode, DeviceInfo deviceInfo, DeviceEPInfo devEPInfo) {
		String gwId = deviceInfo.getGwID();
		String devId = deviceInfo.getDevID();
		String devName = deviceInfo.getName();
		String category = deviceInfo.getCategory();
		String roomId = deviceInfo.getRoomID();
		
		final String ep = devEPInfo.getEp();
		String epName = devEPInfo.getEpName();
		String epStatus = devEPInfo.getEpStatus();
		try {
			Map<String, Object> devMap = mApp.devInfoMapByDevId.get(devId);						
			Map<String,Map> epInfosMap = (Map<String, Map>) devMap.get("T_DEVICE_DATA");
			
			// An empty endpoint is replaced with "14" before the endpoint map is looked up.
			String epFinal = ep;
			if(StringUtil.isNullOrEmpty(epFinal)){
				epFinal = "14";
			}
			
			Map epInfoMap = epInfosMap.get(epFinal);
			
			// Mode "0" updates only the status: the endpoint name is nulled before setEpMap, and
			// deviceInfo gets the endpoint attached before message 92.
			if ("0".equals(mode)) {
				epName = null;
				MapListTool.setEpMap(epInfoMap, epFinal, null, epStatus, null, epName);
				mApp.dbHelper.updateDevStatus(gwId, devId, epStatus);
				deviceInfo.setDevEPInfo(devEPInfo);
				mMessage.sendMessage(92, deviceInfo);
								
			} else if("1".equals(mode)) {
				// nothing to update
			} else if ("2".equals(mode)) {
				// A name update also writes the category when one is given and the endpoint name.
				// A room change is written independently of the name and sends message 95. Message
				// 90 is sent for any mode "2" event.
				if (devName != null) {
					devMap.put("T_DEVICE_NAME", devName);
					if(category != null) {
						devMap.put("T_DEVICE_CATEGORY", category);
					}
					MapListTool.setEpMap(epInfoMap, epFinal, null, epStatus, null, epName);
					mApp.dbHelper.updateDevNameByDevId(devName, category, devId, gwId);
					mApp.dbHelper.updateDevEpNameByDevId(epFinal, epName, devId, gwId);
				}
				if (roomId != null) {
					mApp.dbHelper.updateDevAreaIDByDevID(StringUtil.toInteger(roomId), devId, gwId);
					devMap.put("T_DEVICE_AREA_ID", roomId);
					mMessage.sendMessage(95, deviceInfo);
				}
				mMessage.sendMessage(90);

			} else if ("3".equals(mode)) {

				// Deleting resets the device's area to -1, removes its database row and drops its
				// bind-scene cache entry.
				mApp.devInfoMapByDevId.remove(devId);
				mApp.dbHelper.updateDevAreaIDByDevID(-1, devId, gwId);
				mApp.dbHelper.deleteFromDevice(devId,gwId);
				mApp.devInfoMapByDevId.remove(devId);				
				mApp.bindSceneInfoMap.remove(gwId+devId);
				mMessage.sendMessage(90);
				if (!isBackround()) {
					String strHint = mContext.getString(R.string.hint_delete_ok);
					CustomToast.showToast(mContext, strHint, 0, true);
				}
			}
		} catch (Exception e) {
			LogUtil.logWarn("update device info Failed " + e.getCause() + "\t" + e.getMessage());
		} finally {
			// The pending key here is the device ID alone.
			if (StaticContent.getInstance().remove(devId)) {
				mApp.mProgressDialog.dismissProgressDialog();
			}
		}
	}
	/**
	 * @Title: onSetDeviceIRInfo
	 * @Description: 处理控制红外的删除、新增、修改事件
	 * @param gwID
	 * @param mode
	 * @param devID 设备ID
	 * @param ep
	 * @param devIRInfoSet 红外控制信息
	 */
	public synchronized void onSetDeviceIRInfo(String gwID, String mode, String devID ,String ep, Set<DeviceIRInfo> devIRInfoSet) {
		
		// All IR changes for one event run in one transaction; only the four known modes mark it
		// successful, so an unknown mode or an exception rolls back.
		SQLiteDatabase db = mApp.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			// Modes: "1" replaces every stored IR entry for the device, "2" updates entries in
			// place, "3" deletes them all, and "4" inserts without deleting first.
			if(StringUtil.equals("1", mode)){
				//上传红外数据
				mApp.dbHelper.deleteFromDeviceIR(devID, gwID);
				saveDeviceIRInfo(true, gwID, devID, ep, devIRInfoSet);
				db.setTransactionSuccessful();
			}else if(StringUtil.equals("2", mode)){
				//通过主动上报更新红外数据
				saveDeviceIRInfo(false, gwID, devID, ep, devIRInfoSet);
				db.setTransactionSuccessful();
			}else if(StringUtil.equals("3", mode)){
				///清空数据库中对应红外设备的红外信息
				mApp.dbHelper.deleteFromDeviceIR(devID, gwID);
				db.setTransactionSuccessful();
			}else if(StringUtil.equals("4", mode)){
				//获取服务器上的Application/JSON更新本地数据库中的红外数据
				saveDeviceIRInfo(true, gwID, devID, ep, devIRInfoSet);
				db.setTransactionSuccessful();
			}
		}catch (Exception e) {
			LogUtil.logWarn("update deviceIRInfo info Failed " + e.getCause() + "\t" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		// The pending key matches the one onDeviceUp adds for type "22" devices before asking for
		// IR data.
		if(StaticContent.getInstance().remove(gwID + devID+ep)){
			mApp.mProgressDialog.dismissProgressDialog();
		}
	}
	/** 
	* @Title: onGetDeviceIRInfo
	* @Description: 处理获取红外信息的事件
	* @param mode
	* @param gwID
	* @param devID
	* @param ep
	* @param devIRInfoSet
	*/ 
	public synchronized void onGetDeviceIRInfo(String mode, String gwID, String devID ,String ep, Set<DeviceIRInfo> devIRInfoSet) {
		
		// Empty sets are ignored for modes "2" and "4", and in that case the pending dialog is not
		// dismissed. For mode "1" an empty set still deletes every stored IR entry for the device.
		boolean isEmpty = devIRInfoSet.isEmpty();
		if (("2".equals(mode)&&isEmpty) 
				|| ("4".equals(mode)&&isEmpty)) {
			return ;
		}
		onSetDeviceIRInfo(gwID, mode, devID, ep, devIRInfoSet);
	}
	/** 
	* @Title: saveDeviceIRInfo
	* @Description: 保存红外控制信息到数据库
	* @param insert 是否插入数据
	* @param gwID
	* @param devID
	* @param ep
	* @param devIRInfoSet
	*/ 
	private void saveDeviceIRInfo(boolean insert, String gwID, String devID ,String ep, Set<DeviceIRInfo> devIRInfoSet){
		
		// The insert flag is passed to insertOrUpdateDeviceIRInfo for each entry unchanged.
		Iterator<DeviceIRInfo> iterator = devIRInfoSet.iterator();
		while(iterator.hasNext()){
			DeviceIRInfo irInfo = iterator.next();
			String keyset = irInfo.getKeyset();
			String irType = irInfo.getIRType();
			String code = irInfo.getCode();
			String name = irInfo.getName();
			String status = irInfo.getStatus();
					
			mApp.dbHelper.insertOrUpdateDeviceIRInfo(gwID,devID,ep,keyset,irType,code,name,status, insert);		
		}
	}
	/** 
	* @Title: onSetBindSceneInfo
	* @Description: 设置并保存传感器绑定场景的信息
	* @param gwID
	* @param mode
	* @param devID
	* @param data
	*/ 
	public synchronized void onSetBindSceneInfo(String gwID, String mode, String devID, JSONArray data) {
		
		// Each device's bindings live in a TreeMap keyed by gateway plus device ID. An existing
		// map is cleared first, so each call replaces the bindings rather than merging them.
		Map bindInfoMap = mApp.bindSceneInfoMap.get(gwID+devID);
		if(bindInfoMap == null){
			bindInfoMap = new TreeMap<String, Object>();
			mApp.bindSceneInfoMap.put(gwID+devID, bindInfoMap);			
		}else if(!bindInfoMap.isEmpty()){
			bindInfoMap.clear();
		}
		// Mode "1" or an empty mode fills the map from the JSON entries; a malformed entry is
		// skipped and the rest are still read. Mode "3" and any other mode leave the cleared map
		// empty.
		if ("1".equals(mode) || StringUtil.isNullOrEmpty(mode)) {
			int length = data.length();
			for(int i=0;i<length;i++){
				try {
					JSONObject jObj = data.getJSONObject(i);
					String ep = jObj.getString("ep");
					String sceneID = jObj.getString("sceneID");
					MapListTool.setBindSceneCache(bindInfoMap, ep, sceneID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mApp.bindSceneInfoMap.put(gwID+devID, bindInfoMap);
		}else if ("3".equals(mode)){
			if(!bindInfoMap.isEmpty()){
				bindInfoMap.clear();
			}
		}
		// The pending key matches the one onDeviceUp adds before requesting bind scenes.
		if(StaticContent.getInstance().remove(gwID + devID)){
			mApp.mProgressDialog.dismissProgressDialog();
		}
	}
	
	public synchronized void onQueryDevRssiInfo(String gwID, String devID, String devData) {
		
		// Stores the raw signal data under "T_DEVICE_DATA" for this gateway and device, replacing
		// any earlier value, and then sends message 108.
		Map rssiInfoMap = mApp.queryRssiInfoMap.get(gwID + devID);
		if(rssiInfoMap == null) {
			rssiInfoMap = new HashMap<String, Object>();
			mApp.queryRssiInfoMap.put(gwID+devID, rssiInfoMap);
		}
		rssiInfoMap.put("T_DEVICE_DATA", devData);
		mMessage.sendMessage(108);
	}	
	/** 
	* @Title: onGetDevAlarmNum
	* @Description: 网关上线后，获取设备报警信息的条数
	* @param gwID
	* @param userID
	* @param devID
	* @param data
	*/ 
	public void onGetDevAlarmNum(String gwID, String userID, String devID, String data){
		
		
		// Only a positive count triggers the record request (mode "1"), from the last alarm query
		// time to now. The stored time is not updated here; checkOverFlowerDeviceData updates it
		// once the records arrive.
		int alarmNum = StringUtil.toInteger(data);
		
		if (alarmNum>0) {
			String nowTime = String.valueOf(System.currentTimeMillis());
			String lastQueryAlarmDate = mApp.mPreference.getString("P_KEY_QUERY_ALARM_LAST_DATE", "0");		
			NetSDK.sendGetDevRecordMsg(gwID, "1", null, null, lastQueryAlarmDate, nowTime);
		}
	}
	/** 
	* @Title: onGetDevRecordInfo
	* @Description: 网关上线后，获取设备状态后的处理
	* @param gwID
	* @param mode
	* @param count
	* @param data
	*/ 
	public void onGetDevRecordInfo(String gwID, String mode, String count, JSONArray data) {
		
		// Mode "1" holds alarm records (message type "0") and mode "2" offline records (type
		// "-1"); each mode has its own preference key for the last query time.
		boolean alarmMode = "1".equals(mode);
		
		String msgType = null;
		if(alarmMode){
			msgType = "0";
		}else if("2".equals(mode)){
			msgType = "-1";
		} 

		String prefKey = null;
		if(alarmMode){
			prefKey = "P_KEY_QUERY_ALARM_LAST_DATE";
		}else if("2".equals(mode)){
			prefKey = "P_KEY_QUERY_DEVICE_OFFLINE_LAST_DATE";
		} 
		
		String theLastDataTime = null;
		List<Map> batchList = new ArrayList<Map>();
		
		// msgCount counts every entry received, including ones skipped below, and is used for the
		// broadcast at the end.
		int msgCount = data.length();
		int maxMsgID = mApp.dbHelper.selectMaxIDFromMsg();
		for(int i = 0;i<data.length();i++) {				
			try {
				JSONObject jObj = data.getJSONObject(i);
				// The ID is incremented before the alarm filter, so a skipped entry leaves a gap
				// in the IDs. Example: with a maximum of 10 and a skipped first entry, the first
				// stored row gets 12.
				maxMsgID ++;
				String devID = jObj.getString("devID");
				String ep = jObj.getString("ep");
				String epData = jObj.getString("epData");
				String epType = jObj.getString("epType");
				
				epType = DeviceTool.createDeviceTypeCompat(epType);
				
				if (alarmMode) {
					boolean isAlarm = DeviceTool.checkAlarmStatus(epData, null, epType);
					if(!isAlarm){
						continue;
					}
				}
				
				// theLastDataTime keeps the raw server time of the last entry kept; it becomes the
				// start of any follow-up query. The stored row gets the time converted to the
				// local zone.
				theLastDataTime = jObj.getString("time");
				String time = String.valueOf(DateUtil.convert2LocalTimeLong(theLastDataTime, mApp.timeZone));				

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("T_MSG_ID", maxMsgID);
				map.put("T_MSG_DEV_GW_ID", gwID);
				map.put("T_MSG_DEV_ID", devID);
				map.put("T_MSG_DEV_EP", ep);
				map.put("T_MSG_DEV_EP_DATA", epData);
				map.put("T_MSG_DEV_EP_TYPE", epType);
				map.put("T_MSG_TIME", time);
				map.put("T_MSG_TYPE", msgType);

				batchList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// All kept rows are written in one batch call, after the loop.
		mApp.dbHelper.replaceBatch("T_MSG", batchList);
		
		checkOverFlowerDeviceData(gwID, count, mode, theLastDataTime, prefKey);
		
		// The alarm-check broadcast is sent for mode "1" when any entries arrived, even if none
		// passed the alarm filter.
		if (msgCount > 0 && "1".equals(mode)) {
			mContext.sendBroadcast(new Intent("com.ixlerio.ihome.ACTION_CHECK_ALARM"));
		}
	}
	/** 
	* @Title: checkOverFlowerDeviceData
	* @Description: 检查是否需要再次查询未获取的设备报警数据
	* @param gwID
	* @param count
	* @param mode
	* @param theLastDataTime
	* @param prefKey
	*/ 
	private void checkOverFlowerDeviceData(String gwID, String count, String mode, String theLastDataTime, String prefKey){
		// 一次查询设备报警记录最多返回 200条
		if(StringUtil.toInteger(count) == 200){
			String nowTime = String.valueOf(System.currentTimeMillis());
			NetSDK.sendGetDevRecordMsg(gwID, mode, null, null, theLastDataTime, nowTime);
		}
		// The last-query time is set to now for every response, so the throttles in
		// onConnectGateWay and onDeviceUp measure from here.
		String nowTime = String.valueOf(System.currentTimeMillis());
		mApp.mPreference.putString(prefKey, nowTime);
	}
	/**
	 * @Title: onSetTimingScene
	 * @Description: 处理定时场景的更改、删除、设置状态事件
	 * @param gwID
	 * @param mode
	 * @param groupID
	 * @param groupName
	 * @param status
	 * @param data
	 */
	public void onSetTimingScene(String gwID, String mode, String groupID, String groupName, String status, JSONArray data) {
		// Mode "0" sets every timing group to status "1" (groupID null), then sets the reported
		// group to its status and sends message 118. Mode "1" or an empty mode replaces the
		// group's entries; mode "3" deletes the group.
		if("0".equals(mode)) {
			mApp.dbHelper.updateTimingSceneByGroupID(null, "1");
			mApp.dbHelper.updateTimingSceneByGroupID(groupID, status);
			mMessage.sendMessage(118);
		}else if("1".equals(mode) || StringUtil.isNullOrEmpty(mode)) {
			saveTimingScene(gwID, groupID, groupName, status, data);
		}else if ("3".equals(mode)) {
			mApp.dbHelper.deleteFromTimingScene(groupID);
		} 
		if(StaticContent.getInstance().remove(gwID)){
			mApp.mProgressDialog.dismissProgressDialog();
		}
	}
	/** 
	* @Title: onGetTimingScene
	* @Description: 获取定时场景列表
	* @param gwID
	* @param data
	*/ 
	public void onGetTimingScene(String gwID, JSONArray data) {
		// With all group arguments null, saveTimingScene reads the group ID, name and status from
		// each entry.
		saveTimingScene(gwID, null, null, null, data);
	}
	/** 
	* @Title: saveTimingScene
	* @Description: 保存定时场景列表
	* @param gwID
	* @param groupIDString
	* @param groupNameString
	* @param statusString
	* @param data
	*/ 
	private void saveTimingScene(String gwID, String groupIDString, String groupNameString, String statusString, JSONArray data) {
		// The old rows are deleted before the transaction starts, so a failure in the loop rolls
		// back only the inserts.
		mApp.dbHelper.deleteFromTimingScene(groupIDString);
		
		int length = data.length();
		SQLiteDatabase db = mApp.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for(int i =0;i<length;i++){
				// Time and weekday are converted from the gateway's zone to local values before
				// storing, using the time zone set on connect.
				JSONObject jsonObject = data.optJSONObject(i);
				String sceneIDString = jsonObject.optString("sceneID");
				String timeString = jsonObject.optString("time");
				timeString = DateUtil.convert2LocalTime(timeString, mApp.timeZone);
				String weekDayString = jsonObject.optString("weekday");
				weekDayString = DateUtil.convert2LocalWeekday(weekDayString);
				
				// values missing from the arguments are read from each entry
				String groupID = groupIDString;
				if(groupID == null){
					groupID = jsonObject.optString("groupID");
				}
				String groupName = groupNameString;
				if(groupName == null){
					groupName = jsonObject.optString("groupName");
				}
				String status = statusString;
				if(status == null){
					status = jsonObject.optString("status");
				}
				mApp.dbHelper.insertTimingScene(gwID, sceneIDString, timeString, weekDayString, groupID, groupName, status);				
			}
			
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}				
	}
	
	@SuppressLint("StringFormatMatches")
	public void onReportTimingScene(String gwID, JSONArray data) {		
		
		// Only the first entry is read; a notification is shown only when that scene is in the
		// scene cache.
		JSONObject jsonObject = data.optJSONObject(0);
		String sceneIDString = jsonObject.optString("sceneID");
		Map sceneMap = mApp.sceneInfoMap.get(gwID+sceneIDString);
		if(sceneMap != null){
			String sceneNameString = String.valueOf(sceneMap.get("T_SCENE_NAME"));
			mApp.mBackNotification.showNormalNotification(R.timing_scene.timingSceneView, 0, mResources.getString(R.string.notification_timing_scene_exe_ticker),
					mResources.getString(R.string.more_timing_scene), 
					mResources.getString(R.string.notification_timing_scene_exe_content, sceneNameString));
		}
	}

	/**
	 * Action bar listener attached to each alarm message. For action 8, and only when the message
	 * was created with monitoring enabled, it starts search loader 10002 for the device's area
	 * with the app's current activity, gateway IP and gateway ID.
	 */
	private class ActionBarViewAlarmEvenet implements ActionBarView.ActionBarEventListener {

		/**
		 * This field shadows the outer mApp; both refer to the same application object passed in
		 * by showAlarmMessage.
		 */
		private final MainApplication mApp;
		private final boolean mWantPickMonitor;
		private final String mMonitorAreaID;

		public ActionBarViewAlarmEvenet(MainApplication app, boolean wantMonitor, String monitorAreaID) {
			mApp = app;
			mWantPickMonitor = wantMonitor;
			mMonitorAreaID = monitorAreaID;
		}

		@Override
		public void dispatchActionBarEvent(int action) {
			
			if(8 == action && mWantPickMonitor) {			
				MonitorByAreaSearchCallBack monitorByAreaSearchCallBack = new MonitorByAreaSearchCallBack(mApp.currActivity, mApp.gwIP, mApp.dbHelper, mApp.gwID, mMonitorAreaID);
				// Uses the outer class's search loader manager, so the listener must stay an inner
				// (non-static) class.
				mSearchLoaderManager.startLoader(mApp.currActivity, 10002, monitorByAreaSearchCallBack);
			}
		}
	}
}
