/*
 * Base activity that the app's screens extend. It wires them to the shared MainApplication: it
 * applies the saved theme, registers the activity with the app, listens for network and alarm
 * broadcasts, and builds a custom title bar. It then drives the shake, speech and NFC helpers
 * through the lifecycle. Navigation through JumpTo or finish clears moveTaskToBack, so onStop
 * broadcasts ACTION_BACKGROUND only when the task really leaves the screen. After a state restore
 * it reconnects to the gateway, either in one attempt or by repeated tries on the shared static
 * Timer, until the app reports the gateway as certified.
 */
package com.ixlerio.ihome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.customview.ui.ScreenSize;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowAlarm;
import com.ixlerio.ihome.callback.IActivityAction;
import com.ixlerio.ihome.callback.IMessageAction;
import com.ixlerio.ihome.callback.ServiceMessageCallback;
import com.ixlerio.ihome.nfc.MifareSectorInfo;
import com.ixlerio.ihome.nfc.MifareSectorParse;
import com.ixlerio.ihome.speech.ISpeechCtrlManager;
import com.ixlerio.ihome.speech.SpeechCtrlManagerImpl;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.SavedState;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.util.FileUtil;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.ihome.view.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网关基类获取网关信息等操作
 * 
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements IActivityAction,
		MifareSectorParse.OnMifareSectorParseListener, ActionBarView.ActionBarEventListener {
	/**
	 * Assigned first in onCreate. Every later method reads app fields, so none of them may run
	 * before onCreate.
	 */
	public MainApplication app;
	public int mSaveListViewPosition = -1, mSaveGalleryPosition = -1;
	public ArrayList<String> mDevIdList = new ArrayList<String>();
	public ArrayList<Map> mGalleryList = new ArrayList<Map>();
	/**
	 * Alarm messages stored for the current gateway during this login. It is refilled in
	 * alarmMessageAnimation and replaced after a long-click delete.
	 */
	public ArrayList<Map> mAlarmListData = new ArrayList<Map>();
	public ListViewAdapterForShowAlarm mAlarmAdapter;
	/**
	 * Static, so one instance is shared by every activity. onRestoreInstanceState overwrites it
	 * with whatever the bundle held under "saveState".
	 */
	public static SavedState mSavedState = new SavedState();
	/**
	 * Broadcast from onResume and onStop of every activity except LogoActivity, announcing that
	 * the app moved to the foreground or background.
	 */
	public static final Intent mForegroundIntent = new Intent("com.ixlerio.ihome.ACTION_FOREGROUND");
	public static final Intent mBackgroundIntent = new Intent("com.ixlerio.ihome.ACTION_BACKGROUND");

	/**
	 * A single Timer thread shared by all activities. try2Connect tasks run on it, off the UI
	 * thread.
	 */
	public static Timer timer = new Timer();

	private ISpeechCtrlManager mSpeechCtrlManager;
	private ActionBarView mActionBarView;
	private IntentFilter checkWorkFilter;
	private CheckWorkReceive checkWorkReceive;

	private ListView mAlarmListView;
	/**
	 * True by default and reset in onResume. The JumpTo variants set it false and finish sets it
	 * from its argument, so an activity stopped by in-app navigation skips the background
	 * broadcast in onStop.
	 */
	private boolean moveTaskToBack = true;

	protected MifareSectorParse mifareSectorParse = new MifareSectorParse();

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only reacts while the activity
	 * exists.
	 */
	public class CheckWorkReceive extends BroadcastReceiver {
		public static final String ACTION_CHECK_NETWORK = "com.ixlerio.ihome.ACTION_CHECK_NETWORK";
		public static final String ACTION_CHECK_ALARM = "com.ixlerio.ihome.ACTION_CHECK_ALARM";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/**
			 * 检测网络
			 */
			if (ACTION_CHECK_NETWORK.equals(action)) {
				checkNetWork();
			}
			/**
			 * 接收推送消息
			 */
			else if (ACTION_CHECK_ALARM.equals(action)) {
				// The flag must be set first: alarmMessageAnimation blinks only when isAlarming is
				// true and stored alarms exist.
				app.isAlarming = true;
				alarmMessageAnimation();
			}
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		app = (MainApplication) this.getApplication();
		// 设置主题Id
		String theme = app.mPreference.getThemeID();
		// The theme has to be set before super.onCreate so that the views built later pick it up.
		this.setTheme(app.mSkinUtil.convertPref2ThemeId(theme));
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Paired with app.removeActivity in onDestroy.
		app.pushActivity(this);

		// Screen Test
		ScreenSize.getScreenSize(this);

		// 注册检测网络的广播
		checkWorkReceive = new CheckWorkReceive();
		checkWorkFilter = new IntentFilter();
		checkWorkFilter.addAction(CheckWorkReceive.ACTION_CHECK_NETWORK);
		checkWorkFilter.addAction(CheckWorkReceive.ACTION_CHECK_ALARM);
		registerReceiver(checkWorkReceive, checkWorkFilter);

		// 初始化界面数据
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature must come before any content is set, and setFeatureInt after it.
		// Only then does findViewById find the action bar, so the getActionBarView calls have to
		// follow these lines.
		initContentView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.action_bar_view_view);
		getActionBarView().setOnHomeActionEventListener(this);
		// Message slot 4 is the one checkNetWork fills with the network error text.
		getActionBarView().registerMessageActionEvent(4, this);
		initUi();

		// 初始化MifareSectorParse
		mifareSectorParse.init(this);
	}

	/**
	 * 是否显示ActionBarView，默认显示<br>
	 * 如果设定该方法.需要在initContentView之前.关掉actionBarView
	 * <p>
	 * {@link #getActionBarView()#setActionBarShow(boolean)}
	 */
	@Override
	public boolean hasActionBarView() {
		return true;
	}

	/**
	 * HomeView图标设置是否为返回,默认为false
	 * 
	 * @return
	 */
	@Override
	public boolean isHomeIconBack() {
		return false;
	}

	@Override
	public final boolean hasSpeechCtrl() {
		// Final and always true, so the shake and speech conditions in onResume, onPause and
		// onDestroy reduce to !app.isDemo().
		return true;
	}

	/**
	 * 防止Activity意外停止(如旋转手机),重要参数存储，以及相关恢复操作
	 * <p>
	 * {@link SavedState}
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Parcelable parcelable = mSavedState.onSaveInstanceState(app, this);
		// Stored under the key "saveState", which onRestoreInstanceState reads back.
		outState.putParcelable("saveState", parcelable);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mSavedState = (SavedState) savedInstanceState.getParcelable("saveState");
		if (mSavedState != null) {
			mSavedState.onRestoreInstanceState(app, this);
		}
		// Runs after every restore. reconnetGw decides on its own whether any reconnect is needed.
		reconnetGw();
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 重新链接至网关
	 */
	private void reconnetGw() {
		// Proceeds only when the app is marked connected but not yet certified; either other state
		// returns at once.
		if (!app.isConnectedGW || app.isCertifiedGW) {
			return;
		}
		// With a valid SDK, one connect is sent immediately. Otherwise the timer retries and
		// initialises the SDK on each try that still finds it invalid.
		if (NetSDK.isValid()) {
			initAndConnect();
		} else {
			try2Connect();
		}
	}

	private void initAndConnect() {
		// The transport connection to gwIP is opened first, then the gateway login is sent with
		// gwID and gwPwd.
		SendMessage.connect(app.getRegisterInfo(), new Object[] { app.gwIP });
		SendMessage.sendConnectGwMsg(app, app.gwID, app.gwPwd);
	}

	private void try2Connect() {
		// Uses the static timer shared by every activity. The first attempt runs after 1 s and
		// later ones every 10 s. With the count check this allows 7 attempts, the last at about 61
		// s. A task cancels only itself: a cancelled java.util.Timer would throw
		// IllegalStateException on any later schedule.
		timer.schedule(new TimerTask() {
			private int repeateCount = 0;

			public void run() {
				// Each tick rechecks certification, so the task stops on the first tick after the
				// gateway is certified, whatever the count.
				if (!app.isCertifiedGW) {
					if (!NetSDK.isValid()) {
						NetSDK.init(new ServiceMessageCallback(app));
					}
					initAndConnect();
					if (++repeateCount > 6) {
						cancel();
						// purge drops the cancelled task from the shared timer's queue.
						timer.purge();
					}
				} else {
					cancel();
					timer.purge();
				}
			}
		}, 1000, 10 * 1000);
	}

	protected void onResume() {
		app.initNotification(getIntent());
		app.initProgressDialog(this);
		// Marks this activity as the current one for app-wide code, and clears the background flag
		// that onStop may have set.
		app.currActivity = this;
		app.isTaskRunBack = false;
		moveTaskToBack = true;
		LogUtil.logWarn("BaseActivity#onResume.init" + this.toString() + "---moveTaskToBack::" + moveTaskToBack
				+ "--app.isTaskRunBack::" + app.isTaskRunBack);
		// LogoActivity is excluded here and in onStop, so it never sends foreground or background
		// broadcasts.
		if (!(this instanceof LogoActivity)) {
			sendBroadcast(mForegroundIntent);
			checkNetWork();
			alarmMessageAnimation();
		}
		// 摇一摇功能
		if (hasSpeechCtrl() && !app.isDemo()) {
			app.mShakeUtil.beginListenShake();
			// The lazily created speech manager receives the shake events.
			app.mShakeUtil.setOnShakeListener(getSpeechCtrlManager());
		}
		super.onResume();
		mifareSectorParse.dispatchActivityOnResume(this);
	}

	/**
	 * 系统网络变化
	 */
	public void checkNetWork() {
		if (!app.isConnectedGW) {
			// Connected or not, slot 4 is only written when the gateway is down; the connected
			// branch just shows the home view.
			getActionBarView().setMessageContent(4, null, getText(R.string.hint_neterror_content));
		} else {
			getActionBarView().setHomeViewShow(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭摇一摇功能
		if (hasSpeechCtrl() && !app.isDemo()) {
			// Undoes the shake listening that onResume started, so a paused activity gets no shake
			// callbacks.
			app.mShakeUtil.cancelListenShake();
			app.mShakeUtil.setOnShakeListener(null);
		}
		mifareSectorParse.dispatchActivityOnPause(this);
	}

	@Override
	protected void onStop() {
		if (!(this instanceof LogoActivity)) {
			// Pressing Home leaves the flag true, so the background broadcast goes out. Opening
			// another screen through JumpTo sets it false, so the stop of the covered activity is
			// not treated as leaving the app.
			if (moveTaskToBack) {
				sendBroadcast(mBackgroundIntent);
				app.isTaskRunBack = true;
			}
			LogUtil.logWarn("BaseActivity#onStop.init" + this.toString() + "---moveTaskToBack::" + moveTaskToBack
					+ "--app.isTaskRunBack::" + app.isTaskRunBack);
		}
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		app.removeActivity(this);
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(checkWorkReceive);
		if (hasSpeechCtrl() && !app.isDemo()) {
			getSpeechCtrlManager().dispatchAttachContextDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// The back key is always consumed and routed to doBaseKeyBack. Every other key falls
		// through to the default handling.
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK: {
			isKeyDown = true;
			doBaseKeyBack();
		}
			break;
		}
		if (!isKeyDown) {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// NFC tag intents reach an already running activity here, so they are forwarded to the
		// parser.
		mifareSectorParse.dispatchActivityOnNewIntent(intent);
	}

	/**
	 * 返回(点击ActionBar需要重写)
	 */
	@Override
	public void doBaseKeyBack() {
		// Passing false keeps this finish from sending the background broadcast in onStop.
		finish(this, false);
	}

	@Override
	public void doListViewClick() {
	}

	@Override
	public void doGalleryClick() {
	}

	/***
	 * 报警信息显示的图标上.点击显示已报警信息列表
	 */
	private void doAlarmImageClick() {
		// Viewing the list acknowledges the alarm. With no stored alarms a one-button dialog shows
		// the empty view. Otherwise a delete-all/cancel dialog tagged "Alarm" is shown, and option
		// 16, the non-blinking state used in alarmMessageAnimation, is set.
		app.isAlarming = false;
		int message = R.string.device_baojing;
		if (mAlarmListData.isEmpty()) {
			CustomDialogShow.showCustomOneButtonDialog(this, 0, message, null, initAlarmListView(), null, true, false, false);
		} else {
			getActionBarView().setHomeDisplayOption(16);
			CustomDialogShow.showCustomViewDialog(this, 0, message, R.string.operation_delete_all, R.string.operation_cancle, null,
					initAlarmListView(), "Alarm", true, false, false);
		}
	}

	private void alarmMessageAnimation() {
		// The list is refilled in place, so the same list object stays in the field.
		mAlarmListData.clear();
		mAlarmListData.addAll(app.dbHelper.selectMsgInfoWhenThisTimeLogin(app.gwID));
		// 闪烁
		if (app.isAlarming && (mAlarmListData != null && mAlarmListData.size() > 0)) {
			// Option 8 is the blinking state. It requires both the alarm flag and at least one
			// stored message; otherwise option 16 is used.
			getActionBarView().setHomeDisplayOption(8);
		} else {
			getActionBarView().setHomeDisplayOption(16);
		}
	}

	/**
	 * A new view and adapter are built on each call, over the current mAlarmListData.
	 */
	private View initAlarmListView() {
		View view = View.inflate(this, R.layout.general_content_listview, null);
		mAlarmListView = (ListView) view.findViewById(R.id.listView_for_show_device);
		TextView tv = (TextView) view.findViewById(R.id.emptyView);
		tv.setText(R.string.hint_no_data);
		mAlarmListView.setEmptyView(tv);
		mAlarmAdapter = new ListViewAdapterForShowAlarm(this, mAlarmListData);
		mAlarmListView.setAdapter(mAlarmAdapter);
		mAlarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Deletes the message by its T_MSG_ID, reloads the rows for the gateway and hands
				// the new list to the adapter. Returning false leaves the long-click unconsumed.
				Map data = (Map) mAlarmAdapter.getItem(position);
				String msgId = String.valueOf(data.get("T_MSG_ID"));
				app.dbHelper.deleteFromMsgByMsgID(msgId);
				mAlarmListData = app.dbHelper.selectMsgInfoWhenThisTimeLogin(app.gwID);
				mAlarmAdapter.changeData(mAlarmListData);
				CustomToast.showToast(BaseActivity.this, getString(R.string.hint_delete_ok), 0, false);
				return false;
			}
		});
		return view;
	}

	/**
	 * 取得MessageAction
	 * 
	 * @return MessageAction
	 */
	@Override
	public final IMessageAction getMessageAction() {
		return IMessageAction.getInstance(this);
	}

	/**
	 * @param cl
	 *            目标IAtivity
	 */
	@Override
	public final void JumpTo(final Class<? extends Activity> cl) {
		JumpTo(cl, null);
	}

	/**
	 * 跳转时发送数据
	 * 
	 * @param cl
	 *            目标IAtivity
	 * @param bundle
	 *            发送的数据
	 */
	@Override
	public final void JumpTo(final Class<? extends Activity> cl, final Bundle bundle) {
		// Clearing the flag means the onStop this navigation causes will not broadcast
		// ACTION_BACKGROUND.
		moveTaskToBack = false;
		Intent intent = new Intent(this, cl);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	@Override
	public final void JumpForResult(final Class<? extends Activity> cl, final int requestCode, final Bundle bundle) {
		moveTaskToBack = false;
		Intent intent = new Intent(this, cl);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	public final void JumpForFragmentResult(final Fragment fragment, final Class<? extends Activity> cl, final int requestCode,
			final Bundle bundle) {
		moveTaskToBack = false;
		Intent intent = new Intent(this, cl);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Routes the result to the given fragment's onActivityResult rather than to the activity.
		startActivityFromFragment(fragment, intent, requestCode);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	/**
	 * 换皮肤了,重新显示该界面
	 */
	@Override
	public void onChangeTheme(final int themeID) {
		this.setTheme(themeID);
		// The current activity is finished and a fresh instance of the same class is started. Its
		// onCreate reads the theme from app.mPreference.
		finish(this, false);
		JumpTo(this.getClass());
	}

	@Override
	public ActionBarView getActionBarView() {
		this.initActionBarView();
		return mActionBarView;
	}

	private void initActionBarView() {
		// Looked up once, on first use. The home option starts at 4 when isHomeIconBack is true
		// and 1 otherwise, and the bar is hidden when hasActionBarView returns false.
		if (null == mActionBarView) {
			mActionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
			mActionBarView.setHomeDisplayOption(isHomeIconBack() ? 4 : 1);
			if (!hasActionBarView()) {
				mActionBarView.setActionBarShow(false);
			}
		}
	}

	/**
	 * 销毁自身,带动画
	 */
	public void finish(final Activity context, boolean move) {
		// The flag is set before finishing so that this activity's onStop sees the caller's
		// choice. The reverse slide animation follows.
		this.moveTaskToBack = move;
		context.finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	@Override
	public ISpeechCtrlManager getSpeechCtrlManager() {
		// One manager is created lazily per activity and reused by onResume and onDestroy.
		if (null != mSpeechCtrlManager) {
			return mSpeechCtrlManager;
		}
		mSpeechCtrlManager = new SpeechCtrlManagerImpl(this);
		return mSpeechCtrlManager;
	}

	@Override
	public void onParseStart() {
	}

	@Override
	public void onParseStop(List<MifareSectorInfo> mifare, boolean isWriteMode) {
		// Only data read from a tag is parsed; completed writes are ignored.
		if (!isWriteMode) {
			MifareSectorParse.parse(app, mifare); // 解析处理该mifare
		}
	}

	@Override
	public void onParseFailed() {
	}

	@Override
	public void dispatchActionBarEvent(int action) {
		LogUtil.logWarn("dispatchActionBarEvent");
		// Action 1 acts as back and action 2 opens the alarm list. Action 4, the same number as
		// the message slot registered in onCreate, asks NetSDK to reconnect.
		if (1 == action) {
			LogUtil.logWarn("EVENT_BACK");
			doBaseKeyBack();
		} else if (2 == action) {
			LogUtil.logWarn("EVENT_MENU");
			doAlarmImageClick();
		} else if (4 == action) {
			NetSDK.reconnect();
		}
	}

	/**
	 * 截屏; 需要写权限
	 */
	protected void saveSnapshot(Bitmap bitmap) {
		// No mounted external storage means no snapshot; a toast is shown instead.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			CustomToast.showToast(this, getString(R.string.hint_no_sdcard), 1, true);
			return;
		}
		// save Snapshot
		String fullSnapshotPath = FileUtil.getSnapshotPath();
		boolean isSaveok = FileUtil.saveBitmapToJpeg(bitmap, fullSnapshotPath);
		if (isSaveok) {
			String msgTip = String.format(getString(R.string.hint_snapshot_success), fullSnapshotPath);
			CustomToast.showToast(this, msgTip, 0, true);

			// notify to mediascanner scan that file
			String action = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE;
			// The media scanner broadcast makes the saved JPEG visible to gallery apps.
			Uri data = Uri.parse("file://" + fullSnapshotPath);
			Intent intent = new Intent(action, data);
			sendBroadcast(intent);
		} else {
			CustomToast.showToast(this, getString(R.string.hint_snapshot_fail), 0, true);
		}
	}
}
