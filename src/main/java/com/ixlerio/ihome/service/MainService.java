/*
 * Long-running service that, on each start, re-arms the one-minute AlarmReceiver wakeup,
 * initialises NetSDK with a ServiceMessageCallback, and re-registers a connectivity receiver and a
 * foreground/background receiver. The second receiver shows or clears an ongoing notification
 * whose icon depends on app.isConnectedGW. onDestroy undoes each of these steps and resets
 * app.isConnectedServer.
 */
package com.ixlerio.ihome.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.callback.ServiceMessageCallback;
import com.ixlerio.ihome.view.CustomBackNotification;

public class MainService extends Service {
	private static final String TAG = "MainService";
	private MainApplication app;
	private CustomBackNotification backNotification;
	private NetReceiver netReceiver;
	/**
	 * Set true in onCreate, so onStartCommand returns START_REDELIVER_INTENT: if the process is
	 * killed, the system restarts the service and delivers the last intent again.
	 */
	private boolean mRedelivery;
	public NotificationReceiver notificationReceiver;



	public void setIntentRedelivery(boolean enabled) 
	{
		mRedelivery = enabled;
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onDestroy() 
	{
		AlarmReceiver.stopAwaker(app);
		NetSDK.disconnect();
		NetSDK.uninit();
		app.isConnectedServer = false; // 恢复
		// Pairs the registerReceiver calls made in initAllReceiver.
		unregisterReceiver(netReceiver);
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
		System.err.println(TAG+"\t onDestroy()");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		setIntentRedelivery(true); //如果服务被意外操作，一开始就让系统保存意图
		System.out.println(TAG+"\t onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app = (MainApplication) getApplication();
		// Cancelling first keeps a single schedule across repeated starts; keepAwaker then fires
		// first 3 minutes from now.
		AlarmReceiver.stopAwaker(app);  //停止重复唤醒,如果有的话
		AlarmReceiver.keepAwaker(app); //重复唤醒
		NetSDK.init(new ServiceMessageCallback(app));  //netSDK初始化
		initAllReceiver();
		System.out.println(TAG+"\t onStartCommand");
		return mRedelivery?Service.START_REDELIVER_INTENT:Service.START_NOT_STICKY;  
	}
	
	private void initAllReceiver() {
		
		// onStartCommand can run many times, so the previous receivers are unregistered before new
		// ones are created, leaving exactly one of each registered.
		if (netReceiver != null) unregisterReceiver(netReceiver);
		if (notificationReceiver != null) unregisterReceiver(notificationReceiver);
		netReceiver = new NetReceiver();
		IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态监听
		registerReceiver(netReceiver, netFilter);

		backNotification = new CustomBackNotification(this);
		notificationReceiver = new NotificationReceiver();
		IntentFilter notificationFilter = new IntentFilter();
		notificationFilter.addAction(NotificationReceiver.ACTION_FOREGROUND);
		notificationFilter.addAction(NotificationReceiver.ACTION_BACKGROUND);
		registerReceiver(notificationReceiver,notificationFilter);
		
	}
	public class NotificationReceiver extends BroadcastReceiver 
	{
		public static final String ACTION_FOREGROUND 	= "com.ixlerio.ihome.ACTION_FOREGROUND";
		public static final String ACTION_BACKGROUND	= "com.ixlerio.ihome.ACTION_BACKGROUND";
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The preference defaults to true when unset; when it is false, both actions are
			// ignored.
			boolean isBackground = app.mPreference.getBoolean("P_KEY_PUSH_TYPE_ACTIVITY", true);
			if(isBackground)
			{
				String action = intent.getAction();
				if (ACTION_FOREGROUND.equals(action)) 
				{
					// Entering the foreground removes the notifications with ids app_name and
					// app_icon_on.
					app.mBackNotification.cancelNotification(R.string.app_name); // 用户从前台进来，应该去掉两个notification
					app.mBackNotification.cancelNotification(R.drawable.app_icon_on);
					
				} else if (ACTION_BACKGROUND.equals(action)) 
				{
					// Shows the ongoing notification with the on icon while the gateway flag is
					// set, and the off icon otherwise.
					if (app.isConnectedGW) 
					{
						backNotification.showOnGoingNotification(R.drawable.app_icon_on);
					} else 
					{
						backNotification.showOnGoingNotification(R.drawable.app_icon_off);
					}
				}
			}
			
			
			
		}
		
	}
}
