/*
 * Mirrors connectivity changes into app.isNetWorkCanUse and app.isNetWorkWiFi and sends 115 to
 * app.childHandler every time. After the first broadcast, it schedules 104 three seconds later
 * when a network is available, or sends 103 at once when none is.
 */
package com.ixlerio.ihome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixlerio.ihome.activity.MainApplication;

public class NetReceiver extends BroadcastReceiver 
{
	private MainApplication app;
	/**
	 * Cleared in finally after the first delivery. Registering for CONNECTIVITY_ACTION delivers a
	 * sticky broadcast immediately, and that first one is skipped for reconnect handling.
	 */
	private boolean isFirst = true;	
	
	@Override	
	
	public void onReceive(Context context, Intent intent) 
	{
		try 
		{
			String action = intent.getAction();
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) return;
			if(app==null) app = (MainApplication) context.getApplicationContext();
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = cManager.getActiveNetworkInfo();
			// A null result means no active network, so both flags go false.
			if(activeNetInfo!=null)
			{
				app.isNetWorkCanUse = true; 
	 			int type = activeNetInfo.getType();
	 			// Only TYPE_WIFI sets the Wi-Fi flag; every other type leaves it false.
	 			switch (type) {
				case ConnectivityManager.TYPE_MOBILE://移动网络
				case 6:
    				app.isNetWorkWiFi = false;
					break;
				case ConnectivityManager.TYPE_WIFI://WiFi
    				app.isNetWorkWiFi = true;
					break;
				default:
					app.isNetWorkWiFi = false;
				}
			}
			else
			{
    			app.isNetWorkCanUse = false;
 				app.isNetWorkWiFi = false;
			}
			app.childHandler.sendEmptyMessage(115);
			if(!isFirst) {//注册时收到的首次广播不处理，避免重复消息
				if(app.isNetWorkCanUse) 
				{
					// Removing any pending 104 first means a burst of change broadcasts within 3
					// seconds yields one delayed message, timed from the last broadcast.
					app.childHandler.removeMessages(104); //确保不重复发送重连消息
					//3秒后再重连
					app.childHandler.sendEmptyMessageDelayed(104,3000);
				}
				else 
					app.childHandler.sendEmptyMessage(103);
			}
			else System.out.println("NetReceiver.onReceive():isFirst.return");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}finally
		{
			// Runs even when handling throws, so the first-broadcast flag always clears after one
			// delivery.
			isFirst = false;
		}
		
	}
}
