/*
 * Holds state shared across the process: connection flags, gateway credentials, cached device,
 * room and scene maps, the list of open activities, and a main-thread Handler. onCreate relaxes
 * the thread policy, installs the uncaught-exception handler, starts MainService, opens
 * preferences and the database, builds the device registration info and records baseline traffic
 * counters. childHandler handles a few message codes itself (reconnect, server down, heartbeat,
 * theme change) and passes every other one to the current activity. Activities join with
 * pushActivity and leave with removeActivity. stopApplication shuts down the network SDK, services
 * and database and finishes each registered activity.
 */
package com.ixlerio.ihome.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.callback.HandleReceiveData;
import com.ixlerio.ihome.callback.IActivityAction;
import com.ixlerio.ihome.database.CustomDataBaseHelper;
import com.ixlerio.ihome.service.AlarmReceiver;
import com.ixlerio.ihome.service.DownLoadService;
import com.ixlerio.ihome.service.MainService;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.Preference;
import com.ixlerio.ihome.tools.UEHandler;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.ihome.util.ShakeUtil;
import com.ixlerio.ihome.util.SkinUtil;
import com.ixlerio.ihome.util.VersionUtil;
import com.ixlerio.ihome.view.CustomBackNotification;
import com.ixlerio.ihome.view.CustomFrontNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TreeMap;

import object.p2pipcam.BridgeService;

public class MainApplication extends Application {

	private final String TAG = MainApplication.class.getSimpleName(); 
	
	public boolean isTaskRunBack; //app程序是否在后台
	public Preference mPreference;
	public CustomDataBaseHelper dbHelper;

	public CustomFrontNotification mFrontNotification;
	public CustomBackNotification mBackNotification;

	public int mCurrentThemeChooseID;
	/**
	 * Set by getSatrtTrafficStus from the cumulative per-UID counters; a later reading minus this
	 * baseline gives bytes since that call, for example 12000 − 5000 = 7000.
	 */
	public long appStartedReceData; // app启动收到的数据
	public long appStartedSendData; // app启动发送的数据

	public boolean isSystemAutoLogin;// 是否是系统判断自动登录的
	public boolean isNormalStartup; // 是否是正常启动的

	public String gwIP; // 网关IP
	public String gwID; // 网关ID--(当前登陆的网关ID)
	public String gwPwd; // 网关密码--(当前登陆的网关密码)
	public boolean isNetWorkCanUse;// 判断网络连接可用
	public boolean isNetWorkWiFi;
	public boolean isConnectedServer;
	public boolean isConnectedGW;
	public boolean isCertifiedGW;
	public boolean isAlarming;
	public boolean isDownloading;
	
	public TimeZone timeZone;
	public long serverTime; //当前服务器时间

	public HashMap<String, Map<String, Object>> devInfoMapByDevId;// 设备信息
	/**
	 * Ordered by MapListTool.ComparaGwID, which a TreeMap also uses to decide key equality on
	 * lookups, instead of String.equals.
	 */
	public TreeMap<String, Map> roomInfoMap;// 房间信息
	public TreeMap<String, Map> sceneInfoMap;// 场景信息
	public HashMap<String, Map> bindSceneInfoMap;// 组合情景信息
	public HashMap<String, Map> queryRssiInfoMap;//设备的信号强度信息
	
	public Handler childHandler;

	public CustomProgressDialog mProgressDialog;

	/**
	 * Kept in step with mActivityActions by pushActivity and removeActivity, although a theme
	 * change clears only mActivityActions.
	 */
	private final List<BaseActivity> activitiyList;
	private final List<IActivityAction> mActivityActions = new ArrayList<IActivityAction>();
	public ShakeUtil mShakeUtil;
	public SkinUtil mSkinUtil;
	private boolean isDemo;

	/**
	 * childHandler drops every message while this is null.
	 */
	public BaseActivity currActivity;

	public MainApplication() {
		activitiyList = new ArrayList<BaseActivity>();
		isDemo = false;
		isDownloading = false;
		isSystemAutoLogin = false; // 第一次时,不是自动登录
		isNormalStartup = false;
		isNetWorkCanUse = false;
		isConnectedServer = false;
		isConnectedGW = false;
		isCertifiedGW = false;
		isTaskRunBack = false;
		isNetWorkWiFi = false;
		isAlarming = false;
		devInfoMapByDevId = new HashMap<String, Map<String, Object>>();
		roomInfoMap = new TreeMap<String, Map>(
				new MapListTool.ComparaGwID());
		sceneInfoMap = new TreeMap<String, Map>(
				new MapListTool.ComparaGwID());
		bindSceneInfoMap = new HashMap<String, Map>();
		queryRssiInfoMap = new HashMap<String, Map>();

		// Created in the constructor with no Looper given, so it binds to the thread that builds
		// the application and all branches below run on that thread.
		childHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (null == currActivity) {
					return;
				}
				if (msg.what == 104) {

					NetSDK.reconnect();

				} else if (msg.what == 103) { 
					// The flag guard means repeated 103 messages report the gateway down and
					// broadcast the network-check action only once, until isConnectedServer is
					// true again.
					if (isConnectedServer) {
						isConnectedServer = false;
						new HandleReceiveData(MainApplication.this)
								.onGatewayDown(null,
								R.string.hint_serviceerror);
						sendBroadcast(new Intent(
								"com.ixlerio.ihome.ACTION_CHECK_NETWORK"));
					}
				} else if (msg.what == 117) {
					// The heartbeat runs in an AsyncTask, so NetSDK.sendHeartMsg is kept off the
					// handler's thread.
					new HeartTask().execute();

				} else if (msg.what == 114) {// 换肤作为一种类型

					// Each registered activity gets the new theme from arg1, then the list is
					// cleared, so an activity is told of later theme changes only after being
					// pushed again.
					for (IActivityAction listener : mActivityActions) {
						listener.onChangeTheme(msg.arg1);
					}
					mActivityActions.clear();
				} else {
					// Exceptions from the current activity are caught and printed, once as they
					// are and once wrapped, so the handler keeps processing later messages.
					try {
						currActivity.handleChildMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							throw new HandleMessageException(e);
						} catch (HandleMessageException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		};
	}

	/**
	 * Wraps the cause of a failure in handleChildMessage; it is thrown and caught only inside
	 * childHandler.
	 */
	public static final class HandleMessageException extends Exception {

		private static final long serialVersionUID = 1L;

		public HandleMessageException(Throwable throwable) {
			super(throwable);
		}
	}

	@Override
	public void onCreate() {
		// The strict-mode and uncaught-exception handler setup run before the service, database
		// and data steps, and traffic baselines are taken last.
		LogUtil.logWarn(TAG + "\t onCreate");
		initStrictMode();
		initUeHandler(); // 初始化异常处理
		initService();
		initDB();
		initData();
		getSatrtTrafficStus();
		super.onCreate();
	}

	public void initNotification(Intent intent) {

		mFrontNotification = new CustomFrontNotification(this);
		mBackNotification = new CustomBackNotification(this, intent);

	}

	/**
	 * The dialog is reused while it belongs to the same activity and rebuilt when the activity
	 * differs or none exists yet.
	 */
	void initProgressDialog(Activity activity) {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(activity);
		} else {
			if (activity != mProgressDialog.getActivity()) {
				mProgressDialog = new CustomProgressDialog(activity);
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		LogUtil.logWarn(TAG + "\t onLowMemory");
		System.gc();
		LogUtil.logWarn(TAG + "\t Call:gc");
	}

	private void initUeHandler() {
		UEHandler ueHandler = new UEHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(ueHandler);
	}

	private void initService() {
		Intent intent = new Intent(this, MainService.class);
		startService(intent);
	}

	private void initStrictMode() {
		// The thread policy is relaxed only when VersionUtil reports an SDK above 8; the VM policy
		// is left as it is.
		if (VersionUtil.getSystemSdkInt() > 8) {
			// 线程策略允许所有操作,包括在主线程联网
			StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(threadPolicy);
		}
	}

	private void initDB() {
		mPreference = new Preference(this);
		dbHelper = CustomDataBaseHelper.getInstance(this);
		dbHelper.updateDevOffLine();
		mSkinUtil = new SkinUtil(this);
		mShakeUtil = new ShakeUtil(this);
	}

	public void getSatrtTrafficStus() {
		// 记录app启动时本应用已收发的数据量
		appStartedReceData = getReceData();
		appStartedSendData = getSendData();
	}

	/**
	 * 从开机到现在本应用收到的数据总和
	 * 
	 * @return long 数据量
	 */
	public long getReceData() {
		// TrafficStats returns UNSUPPORTED (-1) when per-UID statistics are unavailable, so both
		// the baseline and later readings can be -1.
		int uid = android.os.Process.myUid();
		return TrafficStats.getUidRxBytes(uid);
	}

	/**
	 * 从开机到现在本应用发送的数据总和
	 * 
	 * @return long 数据量
	 */
	public long getSendData() {
		int uid = android.os.Process.myUid();
		return TrafficStats.getUidTxBytes(uid);
	}

	public List<BaseActivity> getActivityList() {
		return activitiyList;
	}

	/**
	 * No duplicate check is made, so pushing the same activity twice adds it twice to both lists.
	 */
	public void pushActivity(BaseActivity activity) {

		activitiyList.add(activity);
		mActivityActions.add(activity);
	}

	public void removeActivity(BaseActivity activity) {

		if (activity != null) {
			// Removal from mActivityActions happens only when the activity is in activitiyList;
			// List.remove drops just the first matching entry.
			if (activitiyList.contains(activity)) {
				activitiyList.remove(activity);
				mActivityActions.remove(activity);
			}

		}
	}

	public void removeAllActivity() {

		// Each activity is finished before both lists are cleared and the caches are emptied.
		for (BaseActivity activity : activitiyList) {
			if (activity != null) {
				activity.finish(activity, false);
			}

		}
		activitiyList.clear();


		mActivityActions.clear();
		resetAllCache();
	}

	public void resetAllCache() { 
		devInfoMapByDevId.clear();
		roomInfoMap.clear();
		sceneInfoMap.clear();
		bindSceneInfoMap.clear();
		queryRssiInfoMap.clear();

		// Besides the five maps, the shared StaticContent instance is cleared too.
		StaticContent.getInstance().clear();
	}

	public void stopApplication() {

		// The SDK is disconnected before it is uninitialised, and the database is closed before
		// the registered activities are finished.
		NetSDK.disconnect();
		NetSDK.uninit();
		
		AlarmReceiver.stopAwaker(this);
		
		Intent intent = new Intent(this, MainService.class);
		stopService(intent);

		intent = new Intent(this, DownLoadService.class);
		stopService(intent);
		
		intent = new Intent(this, BridgeService.class);
		stopService(intent);
		
		dbHelper.close();

		removeAllActivity();

		// A cancelled java.util.Timer cannot schedule new tasks, so the shared timer is replaced
		// to keep it usable.
		BaseActivity.timer.cancel();
		BaseActivity.timer = new Timer();

		// The current epoch time in milliseconds is stored as a string.
		String nowTime = String.valueOf(System.currentTimeMillis());
		mPreference.putString("P_KEY_QUERY_ALARM_LAST_DATE", nowTime);
	}

	private RegisterInfo registerInfo;

	private void initData() {
		setRegisterInfo();
	}

	public RegisterInfo getRegisterInfo() {
		return registerInfo;
	}

	private void setRegisterInfo() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		String simId = tm.getSubscriberId();
		int netType = tm.getNetworkType();
		String netCountryIso = tm.getNetworkCountryIso();
		String netOperator = tm.getNetworkOperator();
		String netOperatorName = tm.getNetworkOperatorName();
		String simSerialNo = tm.getSimSerialNumber();
		String simCountryIso = tm.getSimCountryIso();
		String simOperator = tm.getSimOperator();
		String simOperatorName = tm.getSimOperatorName();

		// 无法取得设备ID时使用ANDROID_ID
		if (StringUtil.isNullOrEmpty(IMEI) || "Unknow".equals(IMEI)) {
			IMEI = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		registerInfo = new RegisterInfo(IMEI);
		registerInfo.setSimId(simId);
		registerInfo.setNetType(netType);
		registerInfo.setNetCountryIso(netCountryIso);
		registerInfo.setNetOperator(netOperator);
		registerInfo.setNetOperatorName(netOperatorName);
		registerInfo.setSimSerialNo(simSerialNo);
		registerInfo.setSimCountryIso(simCountryIso);
		registerInfo.setSimOperator(simOperator);
		registerInfo.setSimOperatorName(simOperatorName);
	}

	private class HeartTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The connection flag is read when the background task runs, not when message 117
			// arrived.
			if (isConnectedServer) {
				NetSDK.sendHeartMsg();
			}
			return null;
		}
	}

	public boolean isDemo() {
		return isDemo;
	}

	public void setIsDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}

}
