/*
 * Drives the gateway sign-in screen: it fills the ID and password fields from preferences, the
 * login history database and intent extras, and keeps the remember-password and auto-login boxes
 * consistent. Pressing login starts at most one ActionLoginGwWan task at a time. That task gathers
 * known gateway IPs, hashes the password unless it is the restored one, prepares caches and
 * NetSDK, and sends the connect message. The outcome arrives later through handleChildMessage,
 * where loginGatewayResult either saves the credentials and opens MainHomeActivity or shows a
 * dialog through whenSigninFailed. The history popup and LAN searches refresh the shared
 * gwHistorys list read by the adapter, initLastGwInfo and the login task.
 */
package com.ixlerio.ihome.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import org.json.JSONObject;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.customview.ui.ScreenSize;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.ListViewAdapterForLoginHistory;
import com.ixlerio.ihome.callback.ServiceMessageCallback;
import com.ixlerio.ihome.loader.LANSearchCallBack;
import com.ixlerio.ihome.loader.LANSearchCallBackBackground;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.Disclaimer;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.tools.ShortcutTool;
import com.ixlerio.ihome.util.GatewayUtil;
import com.ixlerio.ihome.util.StringMatchUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 登录网关页面
 * 
 */
public class LoginActivity extends BaseActivity implements Disclaimer.OnDisclaimerChooseListener {

	private ImageButton gwHistoryButton, clearInputButton;
	private Button demoButton, loginButton;
	private EditText gwIdEditText, gwPwdEditText,mInternalIP;
	private CheckBox autoLoginBox, rememberBox,netWorkBox;

	private PopupWindow mPopupWindow;
	private ListView mListView;
	/**
	 * Reassigned from the database in initUi and after each background LAN search; the adapter
	 * gets each new list through changeData, and the login task reads whichever list is current.
	 */
	private List<GatewayInfo> gwHistorys = new ArrayList<GatewayInfo>();

	private ListViewAdapterForLoginHistory mGwHistoryAdapter;

	private ImageView mImageView;
	private AnimationDrawable animationDrawable;
	
	/**
	 * Integer login result passed in by intent; handleIntentFromBackground turns it into a failure
	 * dialog.
	 */
	public static final String EXTRA_SIGIN_RESULT_STRING = "SIGIN_RESULT";
	/**
	 * When present and non-empty, this ID overrides the last signed-in ID in initLastGwInfo.
	 */
	public static final String EXTRA_CHANGE_ACCOUNT_ID_STRING = "CHANGE_ACCOUNT_ID";
	public static final String EXTRA_CHANGE_ACCOUNT_PWD_STRING = "CHANGE_ACCOUNT_PWD";

	/**
	 * Non-null while a login task is running; attempLogin starts a task only when this is null,
	 * and onPostExecute clears it, so repeated taps during a login are ignored.
	 */
	private ActionLoginGwWan mActionLoginGwWan;
	
	private ViewGroup mInternalGroup;

	private LANSearchCallBack mSearchCallBack;
	private LANSearchCallBackBackground mSearchCallBackBackground;
	
	private SearchLoaderManager mSearchLoaderManager;
	
	@Override
	protected void onCreate(Bundle in) {
		super.onCreate(in);
	}

	@Override
	public boolean hasActionBarView() {
		return false;
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.login);
	}

	/**
	 * Order matters: history is loaded before initLastGwInfo and initPopWin, which both read it,
	 * and mInternalIP is found in initInternalLogin before initLanSearchUtil passes it to
	 * LANSearchCallBack.
	 */
	@Override
	public void initUi() {
		gwHistoryButton = (ImageButton) findViewById(R.id.imageButton_gw_history);
		doHisButtonClick();

		clearInputButton = (ImageButton) findViewById(R.id.imageButton_clear_pwd_input);
		doClearButtonClick();

		demoButton = (Button) findViewById(R.id.button_demo);
		doDemoButtonClick();

		loginButton = (Button) findViewById(R.id.button_login);
		doLoginButtonClick();

		autoLoginBox = (CheckBox) findViewById(R.id.checkBox_autologin);

		rememberBox = (CheckBox) findViewById(R.id.checkBox_rempwd);

		netWorkBox = (CheckBox) findViewById(R.id.checkBox_internet);
		 
		gwIdEditText = (EditText) findViewById(R.id.editText_gw_name);
		gwPwdEditText = (EditText) findViewById(R.id.editText_gw_pwd);
		
		gwIdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit of the gateway ID wipes the password, so a restored password is never
				// submitted with a different ID.
				gwPwdEditText.setText(null);
			}
		});
		 
		 
		gwPwdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the password field has text.
				if (s.toString().length() == 0) {
					clearInputButton.setVisibility(View.GONE);
				} else {
					clearInputButton.setVisibility(View.VISIBLE);
				}
			}
		});

		mImageView = (ImageView) findViewById(R.id.imageView_home_title);
		// The animation is only attached here; onWindowFocusChanged starts it.
		animationDrawable = ((AnimationDrawable) this.getDrawable(R.drawable.anim_home));
		mImageView.setImageDrawable(animationDrawable);

		// Loaded before initLastGwInfo and initPopWin so both see the stored history.
		gwHistorys = app.dbHelper.selectLoginHisGwInfo(-1);

		initLastGwInfo();

		// Listeners are attached after initLastGwInfo restored the saved box states, so that
		// restoring does not trigger the cross-box rules.
		rememberBox.setOnCheckedChangeListener(onCheckedChangeListener);
		autoLoginBox.setOnCheckedChangeListener(onCheckedChangeListener);
		netWorkBox.setOnCheckedChangeListener(onCheckedChangeListener);
		// The LAN search box is usable only on Wi-Fi; message 115 re-evaluates this.
		netWorkBox.setEnabled(app.isNetWorkWiFi);

		// 将网关ID加入到静态类里面
		StaticContent.getInstance().add(app.gwID);

		initPopWin();

		initShortcutCheck();

		// 初始化透明按钮
		boolean isEmpty = StringUtil.isNullOrEmpty(gwPwdEditText.getText().toString());
		// Sets the initial state when no password was restored, since the watcher fires only on
		// text changes.
		clearInputButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

		initInternalLogin();

		initDisclamerShow();
		
		initLanSearchUtil();
		
		handleIntentFromBackground();
		
	}
	/**
	 * 处理从后台传来的登录结果
	 */
	private void handleIntentFromBackground() {
		// Demo mode ignores background login results.
		if (!app.isDemo()) {
			Intent intent = getIntent();
			// 从后台过来的同步登录消息，密码输入错误，网关不在线等等
			if (intent.hasExtra(EXTRA_SIGIN_RESULT_STRING)) {
				// The default -2 matches no branch in whenSigninFailed, so a missing value shows
				// no dialog.
				int loginGwResult = intent.getIntExtra(
						EXTRA_SIGIN_RESULT_STRING, -2);
				whenSigninFailed(loginGwResult);
			}
		}
	}
	/**
	 * 初始化 搜索网关
	 */
	private void initLanSearchUtil() {
		mSearchLoaderManager = SearchLoaderManager.getInstance();
		// Used when the network box is checked; it receives the box and input fields so search
		// results can fill them.
		mSearchCallBack = new LANSearchCallBack(netWorkBox, gwIdEditText, gwPwdEditText, mInternalIP);
		// After a background search, with or without results, the history is re-read from the
		// database and pushed to the adapter; initPopWin has already created the adapter by the
		// time this runs.
		mSearchCallBackBackground = new LANSearchCallBackBackground(this){
			@Override
			public void onSearchSuccess(List<JSONObject> results) {
				super.onSearchSuccess(results);
				swapData();
			}
			@Override
			public void onSearchNoResult() {
				super.onSearchNoResult();
				swapData();
			}
			private void swapData(){
				gwHistorys = app.dbHelper.selectLoginHisGwInfo(-1);
				mGwHistoryAdapter.changeData(gwHistorys);
			}
		};
	}
	/**
	 * 选择是否同意免责声明
	 */
	private void initDisclamerShow() {
		boolean hasRead = app.mPreference.isAgreeDiclaimer();
		// The dialog reappears on every start until the user agrees.
		if (!hasRead) {
			Disclaimer mDisclaimer = new Disclaimer(this);
			mDisclaimer.showDisclaimerDialog();
			mDisclaimer.setOnDisclaimerChooseListener(this);
		}
	}

	@Override
	public void onAgreeDisclaimer() {
		boolean hasRead = app.mPreference.isAgreeDiclaimer();
		if (!hasRead) {
			// Agreement is persisted so the disclaimer is not shown again.
			app.mPreference.saveIsAgreeDiclaimer(true);
		}
	}

	@Override
	public void onDisagreeDisclaimer() {
		// Disagreeing exits through the same path as the back key.
		doBaseKeyBack();
	}

	/**
	 * 初始化最后一次登录信息
	 */
	private void initLastGwInfo() {
		String lastUserName = app.mPreference.getLastSigninID();
		// 如果最后登录的ID为空且历史记录中只有一条，就使用这一条
		if (StringUtil.isNullOrEmpty(lastUserName) && gwHistorys.size() == 1) {
			lastUserName = gwHistorys.get(0).getGwID();
		}
		// 利用传递过来的账号更新界面字段
		String extraID ;
		extraID = getIntent().getStringExtra(EXTRA_CHANGE_ACCOUNT_ID_STRING);
		// An account ID passed in by intent wins over both the saved ID and the single-entry
		// fallback.
		if(!StringUtil.isNullOrEmpty(extraID)){
			lastUserName = extraID;
		}

		// The ID is set before the password because the ID watcher clears the password field.
		gwIdEditText.setText(lastUserName);
		// 判断是否需要显示记住密码
		boolean keepPass = app.mPreference.isRememberChecked(lastUserName);
		if (keepPass) {
			GatewayInfo info = GatewayUtil.findExistGatewayInfo(lastUserName, gwHistorys);
			// 查找出对应的密码
			if (info != null) {
				String pwd = info.getGwPwd();
				gwPwdEditText.setText(pwd);
				gwPwdEditText.setTag(pwd);
			}
		}
		rememberBox.setChecked(keepPass);
		autoLoginBox.setChecked(app.mPreference.isAutoLoginChecked(lastUserName));
		// With an ID already filled, focus goes straight to the password.
		if (!StringUtil.isNullOrEmpty(gwIdEditText.getText().toString())) {
			gwPwdEditText.requestFocus();
		}
	}

	@Override
	public void doBaseKeyBack() {

		// The application is stopped and the process terminated rather than just closing this
		// screen.
		app.stopApplication();
		System.exit(0);
	}

	/**
	 * 点击箭头弹出历史登录信息
	 * 
	 */
	private void doHisButtonClick() {
		gwHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each opening of the popup starts a background LAN search (loader id 10002, the
				// same id the network box uses with its other callback) whose completion refreshes
				// the list.
				mSearchLoaderManager.startLoader(LoginActivity.this, 10002,mSearchCallBackBackground);
				mPopupWindow.setWidth(gwIdEditText.getWidth());
				mPopupWindow.showAsDropDown(gwIdEditText);
				// Five or more entries cap the height at a third of the screen, e.g. 1920 px
				// screen gives 640 px; fewer entries wrap their content.
				if (gwHistorys.size() >= 5) {
					mPopupWindow.update(gwIdEditText.getWidth(), ScreenSize.screenHeight / 3);
				} else {
					mPopupWindow.update(gwIdEditText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		});
	}

	/**
	 * 点击透明按钮 清除用户密码框
	 */
	private void doClearButtonClick() {
		clearInputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gwPwdEditText.setText(null);
			}
		});
	}

	/**
	 * 点击示例按钮 进入程序体验模式
	 */
	private void doDemoButtonClick() {
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Demo login sets a fixed ID, turns off auto-login for it, marks the app as demo
				// and connected, fills the caches, then opens the home screen and finishes this
				// one.
				app.gwID = "000000000000";
				app.mPreference.saveAutoLoginChecked(false, app.gwID);
				app.setIsDemo(true);
				app.isNormalStartup = true;
				app.isConnectedGW = true;
				MapListTool.initAllMapCache(app);
				JumpTo(MainHomeActivity.class);

				finish(LoginActivity.this, false);
			}
		});
	}

	/**
	 * 点击正常登录
	 */
	private void doLoginButtonClick() {
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attempLogin(v);

			}
		});
	}

	/**
	 * Both fields must be non-empty and the network usable; the values are trimmed before being
	 * handed to the task.
	 */
	private void attempLogin(View v) {
		if (StringMatchUtil.inputIsNotEmpty(this, gwIdEditText, gwPwdEditText)) {
			if (app.isNetWorkCanUse) {
				String name = gwIdEditText.getText().toString().trim();
				String pwd = gwPwdEditText.getText().toString().trim();
				if (mActionLoginGwWan == null) {
					mActionLoginGwWan = new ActionLoginGwWan(name, pwd);
					mActionLoginGwWan.execute();
				}
			} else {
				CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
			}
		}
	}

	/**
	 * 创建一个登陆历史PopupWindow
	 */
	private void initPopWin() {
		View view = View.inflate(this, R.layout.general_content_listview, null);
		mListView = (ListView) view.findViewById(R.id.listView_for_show_device);
		mListView.setPadding(4, 2, 4, 2);

		// The adapter gets the input fields, both boxes and the popup so that choosing a history
		// entry can update them.
		mGwHistoryAdapter = new ListViewAdapterForLoginHistory(gwHistorys, app, gwIdEditText, gwPwdEditText, rememberBox, autoLoginBox);
		mListView.setAdapter(mGwHistoryAdapter);

		mPopupWindow = new PopupWindow(view);
		mGwHistoryAdapter.setPopupWindow(mPopupWindow);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(this.getDrawable(R.drawable.popwindow_bg));
		// Focusable and outside-touchable, with the background set above, let a touch outside the
		// popup close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void initShortcutCheck() {
		// The prompt appears at most once: the flag is saved right after showing it, whatever the
		// answer, which is handled by app.childHandler under "AddShortcut".
		if (!app.mPreference.isHasShortcut() && !ShortcutTool.hasShortcut(this)) {
			CustomDialogShow.showCustomTextDialog(this, 0, R.string.operation_title, R.string.hint_want_create_shortcut, app.childHandler, "AddShortcut", false, false, false);
			app.mPreference.saveShortcutStus(true);
		}
	}

	

	private void initInternalLogin() {
		mInternalGroup = (ViewGroup) findViewById(R.id.internal_layout);
		mInternalIP = (EditText) findViewById(R.id.internal_ip);
	}
	@Override
	public void onWindowFocusChanged(boolean focus) {
		// The isRunning check keeps each regain of focus from restarting the animation.
		if (focus && !animationDrawable.isRunning())
			animationDrawable.start();
	}

	
	private final android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Rule kept here: auto-login implies remember password, so unchecking remember clears
			// auto-login.
			if (buttonView == rememberBox) {
				if (!isChecked) {
					autoLoginBox.setChecked(false);
				}
			} else if (buttonView == autoLoginBox) {
				// Checking auto-login turns remember on, keeping the same rule from the other
				// side.
				if ((!rememberBox.isChecked()) && isChecked) {
					rememberBox.setChecked(true);
				}
			}else if(buttonView == netWorkBox){
				// Checking starts a LAN search whose callback can fill the fields; unchecking
				// clears the internal IP so it is not used in the next login.
				if(isChecked){
					mSearchLoaderManager.startLoader(LoginActivity.this, 10002,mSearchCallBack);
				}else{
					mInternalIP.setText(null);
				}
			}
		}
	};

	/**
	 * 跟新登录信息 autoLogin ， remeberPWD ，初始化
	 * @param loginGwResult
	 *            : 网关返回的登录结果
	 * @param gwID
	 *            : 登录的用户名
	 * @param gwPwd
	 *            ：登录的密码
	 */
	private void loginGatewayResult(int loginGwResult, String gwID, String gwPwd) {
		// Result 0 means success; any other value goes to whenSigninFailed.
		if (loginGwResult == 0) {// 登录成功
			// 登录成功 把用户的登陆信息保存起来
			app.mPreference.saveRememberChecked(rememberBox.isChecked(), gwID);
			app.mPreference.saveAutoLoginChecked(autoLoginBox.isChecked(), gwID);

			String tempPwd = gwPwd;
			// 没有勾选记住密码的情况下，数据库中不保存密码
			if (!rememberBox.isChecked()) {
				tempPwd = null;
			}

			app.mPreference.saveLastSigninID(gwID);// 保存登录ID

			// The current time in milliseconds is stored as a decimal string.
			app.dbHelper.insertOrUpdateGwHistory(gwID, tempPwd, "" + System.currentTimeMillis(), null);// 添加数据库到用户列表

			app.gwID = gwID;
			app.gwPwd = gwPwd;
			app.setIsDemo(false);

			app.isSystemAutoLogin = false;
			app.isNormalStartup = true;

			JumpTo(MainHomeActivity.class);
			finish(this, false);
		} else {
			whenSigninFailed(loginGwResult);
		}
	}

	/**
	 * 登录失败时候弹定对话窗，提示用户
	 * @param loginGwResult
	 *            网关反馈的登录结果
	 */
	private void whenSigninFailed(int loginGwResult) {
		// Codes 11, 12 and 13 show the offline, name error and password error messages, and -1
		// shows the network error; any other code, such as -2, shows nothing.
		if (loginGwResult == 11) {
			CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.operation_title, R.string.hint_gateway_offline, true, true, false);
		} else if (loginGwResult == 12) {
			CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.operation_title, R.string.hint_name_error, true, true, false);
		} else if (loginGwResult == 13) {
			// A wrong password is cleared and focused so it can be retyped at once.
			gwPwdEditText.setText(null);
			gwPwdEditText.requestFocus();
			CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.operation_title, R.string.hint_pwd_error, true, true, false);
		} else if (loginGwResult == -1) {// 网关ID不在线或者超时的时候也显示无法连接网络
			CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
		}
	}

	@Override
	public void handleChildMessage(Message msg) {
		// Message 88 carries the login result in arg1 and a GatewayInfo in obj; message 115 only
		// refreshes whether the network box is enabled.
		if (88 == msg.what) {
			int loginGwResult = msg.arg1;
			GatewayInfo gatewayInfo= (GatewayInfo) msg.obj;
			String gwID =gatewayInfo.getGwID();
			String gwPwd=gatewayInfo.getGwPwd();
			loginGatewayResult(loginGwResult, gwID, gwPwd);
		} else if (115 == msg.what) {
			netWorkBox.setEnabled(app.isNetWorkWiFi);
		}
	}

	/**
	 * 网络耗时操作，app状态的改变
	 */
	private class ActionLoginGwWan extends AsyncTask<Void, Void, Void> {
		private final String name;
		private String pwd;
		/**
		 * A set, so an IP found both in history and in the internal IP field is sent only once.
		 */
		private final Set<String> ipArray;

		public ActionLoginGwWan(String name, String pwd) {
			this.name = name;
			this.pwd = pwd;
			ipArray = new HashSet<String>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is opened with the gateway ID being logged into.
			app.mProgressDialog.showDialog(name);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Collects the non-empty IP of each history entry whose ID exactly equals the typed
			// name.
			List<GatewayInfo> tempGwInfos = gwHistorys;
			for (GatewayInfo gwInfo : tempGwInfos) {
				if (TextUtils.equals(name, gwInfo.getGwID())) {
					if (!StringUtil.isNullOrEmpty(gwInfo.getGwIP()))
						ipArray.add(gwInfo.getGwIP());

				}
			}
			// With no tag the string is "null"; any password differing from the tag, e.g. a typed
			// "abc", is passed through MD5Util.encrypt, while the restored password is sent
			// unchanged.
			String pwdTag = gwPwdEditText.getTag() + "";
			if (!pwdTag.equals(pwd))
				pwd = MD5Util.encrypt(pwd);
				
			app.gwID = name;
			app.gwPwd = pwd;

			/**
			 * 需要在这里先初始化一下内存区 : 需要在这之前更新app的gwID
			 */
			MapListTool.initAllMapCache(app);

			/*
			 * 初始化WanSDK wanSdk中的AutoLogin的Handler通道内容 更新handler的回调，接收消息的时候和之前的一样
			 */
			if (!NetSDK.isValid())
				NetSDK.init(new ServiceMessageCallback(app));

			// A typed internal IP is added to the addresses tried, alongside those from history.
			String internalIP = mInternalIP.getText().toString().trim();
			if(!StringUtil.isNullOrEmpty(internalIP)){
				ipArray.add(internalIP);
			}
			/**
			 * 用APP注册信息和已知的网关IP建立连接，这样便可以实现后面的登录
			 */
			SendMessage.connect(app.getRegisterInfo(),ipArray.toArray());
			/*
			 * 发信息给网管sdk,通知网管要连接的登陆信息 连接对应的网关
			 */
			SendMessage.sendConnectGwMsg(app, name, pwd);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the reference lets the next tap start a new task; the login result itself
			// arrives later through handleChildMessage, not here.
			mActionLoginGwWan = null;
		}
	}

}
