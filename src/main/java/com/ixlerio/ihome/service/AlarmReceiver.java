/*
 * Schedules a repeating wakeup alarm that broadcasts back to this receiver, and on each delivery
 * forwards one fixed message code through IMessageAction. keepAwaker arms the alarm and stopAwaker
 * disarms it. Both build the same PendingIntent, so they always refer to one alarm.
 */
package com.ixlerio.ihome.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.callback.IMessageAction;

public class AlarmReceiver extends BroadcastReceiver 
{
	/**
	 * Repeat period in milliseconds: 1 * 60 * 1000 = 60000, one minute.
	 */
	private static final long INTERVAL_SINGLE_MINUTES = (1 * 60 * 1000);
	private MainApplication app;
	private IMessageAction mIMessageAction;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Both fields start null and are filled on the first delivery, so later deliveries to the
		// same instance reuse them.
		if(app==null) app = (MainApplication) context.getApplicationContext();
		if(mIMessageAction==null) mIMessageAction = IMessageAction.getInstance(app);	
		mIMessageAction.sendMessage(117);//定时触发的工作消息
	}

	public static void keepAwaker(Context context) 
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an explicit Intent to this class make this PendingIntent match the
        // one built in stopAwaker, which is what lets cancel find the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        // On the boot-relative clock the first alarm fires 180000 ms from now, then every 60000
        // ms.
        long firstime = SystemClock.elapsedRealtime();
        firstime += 3 * 60 * 1000;//前三分钟不需要触发
        //SystemClock.elapsedRealtime():表示自开机启动起计时，包括休眠时间。
        //AlarmManager.ELAPSED_REALTIME_WAKEUP：以开机时间计时，休眠期间到时也会唤醒设备。
        /**如果以前用同一个PendingIntent注册过，旧的闹钟会被新的替换。*/
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, INTERVAL_SINGLE_MINUTES, sender);
	}
	
	
	 
	public static void  stopAwaker(Context context) 
	{
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent senderr = PendingIntent.getBroadcast(context, 0, intent, 0);
		// The alarm is removed from AlarmManager, and the PendingIntent itself is cancelled too,
		// so a later getBroadcast creates a fresh one.
		if (senderr != null) 
		{
			alarmManager.cancel(senderr);
			senderr.cancel();
		}
	}
	
}
