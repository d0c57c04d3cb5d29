/*
 * Serves as the main grid screen of the app. It starts the native camera SDKs and the bridge
 * service on a worker thread, then builds a six-entry grid whose taps and long presses open other
 * screens, plus an options-menu action sheet and an account popup. Every login goes through
 * loginDelay, then showProDialog, then LoginTask: the task sets app.gwID/gwPwd, initialises NetSDK
 * if needed and sends connect and login messages, while the dismiss listener it installs on the
 * shared progress dialog reacts to the resulting state code. mHistorys and mLoginTask are shared
 * between the account menu, history loading and the task.
 */
package com.ixlerio.ihome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.AbstractPopWindow;
import com.ixlerio.customview.action.menu.AccountMenu;
import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.callback.ServiceMessageCallback;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.GridViewDataTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.util.GatewayUtil;
import com.ixlerio.netsdk.HCCamHelper;
import com.ixlerio.netsdk.JNI;
import com.ixlerio.netsdk.TKCamHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import object.p2pipcam.BridgeService;

public class MainHomeActivity extends BaseActivity {
    private GridView gridView;
    private ActionSheet mActionSheet;

    /**
     * Ids given to the action sheet buttons in doActionSheetClick and matched again in
     * onClickActionButton; they only need to differ from each other.
     */
    private final int MENU_ACCOUNT = 1;
    private final int MENU_QUIT = 2;

    private AccountMenu mAccountMenu;
    /**
     * Kept so LoginTask's success branch can call onNewIntent only when the activity was freshly
     * created (null bundle), not after a recreation.
     */
    private Bundle savedInstanceState;
    /**
     * Non-null while a login task exists; showProDialog ignores new requests until onPostExecute
     * clears it, so overlapping logins are dropped rather than queued.
     */
    private LoginTask mLoginTask;
    /**
     * Login history shown in the account menu; menu positions index into it and LoginTask reads
     * gateway IPs from it. It starts empty and is only filled by getHistoryLoginData, so an
     * automatic login before the menu has been opened finds no stored IP here.
     */
    private List<GatewayInfo> mHistorys = new ArrayList<GatewayInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set for anything that call
        // triggers.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // The SDK start runs on its own thread, so it may still be running when initUi schedules
        // the delayed auto login.
        initSDK();
    }

    private void initSDK() {
		// The three native SDKs are initialised in this fixed order off the main thread, and only
		// then is BridgeService started.
		new Thread() {
			@Override
			public void run() {
				HCCamHelper.initSdk();
				JNI.init();
				TKCamHelper.init();
				Intent it = new Intent();
				it.setClass(MainHomeActivity.this, BridgeService.class);
				startService(it);
			}
		}.start();
    }

    /**
     * Releases the same SDKs in the same order as initSDK and stops BridgeService, also on a new
     * thread.
     */
    private void uninitSDK() {
		new Thread() {
			@Override
			public void run() {
				HCCamHelper.cleanSdk();
				JNI.uninit();
				TKCamHelper.uninit();
				Intent it = new Intent();
				it.setClass(MainHomeActivity.this, BridgeService.class);
				stopService(it);
			}
		}.start();
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.main);
    }

	@Override
    public void initUi() {
        getActionBarView().setHomeDisplayOption(2);

        gridView = (GridView) findViewById(R.id.gridView_main);
        // The click handlers below rely on the grid order: 0 scene, 1 area, 2 devices, 3 monitor,
        // 4 system, 5 more.
        gridView.setAdapter(new GridViewAdapter(
                GridViewDataTool.getGridViewDataForMain(), this, false,
                gridView));
        doGridViewClick();
        mAccountMenu = new AccountMenu(this);

        doAccountMenuClick();
        mActionSheet = new ActionSheet(this);
        doActionSheetClick();
        // Runs last, after the grid, the account menu and the action sheet exist.
        autoLoginGw();
    }

    @Override
    public void doBaseKeyBack() {
        // when in Demo mode
        if (app.isDemo()) {
            // In demo mode only a confirmation dialog tagged "Quit" is shown, with no handler
            // passed; the push preferences are not consulted.
            CustomDialogShow
                    .showCustomTextDialog(
                            this,
                            0,
                            R.string.operation_title,
                            R.string.operation_surequit,
                            null,
                            "Quit",
                            true, false, false);
            // not in Demo mode
        } else {
            setBackgroundAction();
        }
    }

    /**
     * Both preferences default to true when unset, so a fresh install just moves the task to the
     * background. Service off: the application is stopped and the process exits, whatever the
     * activity flag says. Service on with activity on: the task moves back and this activity
     * survives. Service on with activity off: this activity finishes and app.isTaskRunBack is set.
     */
    private void setBackgroundAction() {
        boolean haveActivity = app.mPreference.getBoolean(
                "P_KEY_PUSH_TYPE_ACTIVITY", true);
        boolean haveService = app.mPreference.getBoolean(
                "P_KEY_PUSH_TYPE_SERVICE", true);
        // not have service push, then only quit
        if (!haveService) {
            app.stopApplication();
            System.exit(0);
        } else {
            // have activity push, then stay in task
            // in the background
            if (haveActivity) {
                moveTaskToBack(true);
                // only service push, then finish
                // and keep running in service
            } else {
                finish(this, false);
                app.isTaskRunBack = true;
            }
        }
    }

    private void autoLoginGw() {
    	// Demo mode never logs in automatically.
    	if(app.isDemo()){
    		return;
    	}
        // Example: with isNormalStartup false and isConnectedGW false, a login runs even when
        // isSystemAutoLogin is false.
        if ((app.isNetWorkCanUse && app.isSystemAutoLogin)
                || (!app.isNormalStartup && !app.isConnectedGW)) {
            // auto login with the last signed-in gateway
            String gwID = app.mPreference.getLastSigninID();
            // A separate history query is used here, so this path does not touch mHistorys.
            List<GatewayInfo> list = app.dbHelper.selectLoginHisGwInfo(-1);
            GatewayInfo recodePosInfo = GatewayUtil.findExistGatewayInfo(
                    gwID, list);
            String gwPwd = null;
            // If the last ID has no history row, the empty string is sent as the password instead
            // of null.
            if (recodePosInfo == null) {
                gwPwd = "";
            } else {
                gwPwd = recodePosInfo.getGwPwd();
            }
            // A null toast value gives the progress dialog no message text.
            loginDelay(gwID, gwPwd, null);
        }
    }

    private void loginDelay(final String gwID, final String pwd,
            final String toastValue) {
        // Runs one second later; whether a login really starts is decided in showProDialog, so a
        // call that arrives while a task exists is silently lost there.
        getMessageAction().postRunnableDelay(new Runnable() {
            @Override
            public void run() {
                showProDialog(gwID, pwd, toastValue);
            }
        }, 1000L);
    }

    private void showProDialog(final String gwID, String publicPwd,
            String dialogToastValue) {
        // Only one LoginTask at a time; the field is cleared in onPostExecute.
        if (mLoginTask == null) {
            mLoginTask = new LoginTask(dialogToastValue, gwID, publicPwd);
            mLoginTask.execute();
        }
    }

    private void doGridViewClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Monitor (3) opens only while connected and passes mode=false for viewing. System
                // and more are blocked in demo mode, and any other position does nothing.
                switch (position) {
                case 0:
                    JumpTo(SceneActivity.class);
                    break;
                case 1:
                    JumpTo(AreaActivity.class);
                    break;
                case 2:
                    JumpTo(DevicesActivity.class);
                    break;
                case 3:
                    if (app.isConnectedGW) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("mode", false);
                        JumpTo(MonitorActivity.class, bundle);
                    }
                    break;
                case 4:
                    if (!app.isDemo()) {
                        JumpTo(SystemActivity.class);
                    }
                    break;
                case 5:
                    if (!app.isDemo()) {
                        JumpTo(MoreActivity.class);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        // can't support for Demo mode
        if (!app.isDemo()) {
            // Not registered at all in demo mode. Positions 0 to 3 open the setting screens, with
            // mode=true for the monitor, and return true to consume the press even when position 3
            // is skipped for lack of a connection. Other positions return false.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    switch (position) {
                    case 0:
                        JumpTo(SceneSettingActivity.class);
                        break;
                    case 1:
                        JumpTo(AreaSettingActivity.class);
                        break;
                    case 2:
                        JumpTo(DeviceSettingActivity.class);
                        break;
                    case 3:
                        if (app.isConnectedGW) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("mode", true);
                            JumpTo(MonitorActivity.class, bundle);
                        }
                        break;
                    default:
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    public void doAccountMenuClick() {
        mAccountMenu.setOnActionPopMenuItemSelectListener(new AbstractPopWindow.OnActionPopMenuItemSelectListener() {
            @Override
            public void onActionPopMenuItemSelect(int position) {
                mAccountMenu.dismiss();
                // A position equal to the item count is treated as logout of the current gateway.
                // Any other position indexes mHistorys, which must still hold the list that
                // showAccountSheet loaded.
                if (position == mAccountMenu.getItemCount()) {
                    logoutGateway(app.gwID, app.gwPwd);
                } else {
                    GatewayInfo map = mHistorys.get(position);
                    final String changedGwID = map
                            .getGwID();
                    final String changedGwPwd = map
                            .getGwPwd();
                    // no record password, the same as
                    // logout
                    if (StringUtil.isNullOrEmpty(changedGwID)
                            || StringUtil.isNullOrEmpty(changedGwPwd)) {
                        logoutGateway(changedGwID, changedGwPwd);
                        // password not remembered, go back
                        // to the login page
                    } else if (!app.mPreference
                            .isRememberChecked(changedGwID)) {
                        // A null password makes the login page ask for it again.
                        logoutGateway(changedGwID, null);
                        // switch to another gateway
                    } else if (!app.gwID.equals(changedGwID)) {
                        // Switching gateways disconnects the current one and clears the connection
                        // flag and caches before the delayed login, so nothing from the old
                        // gateway remains.
                        SendMessage
                                .sendDisConnectGwMsg(
                                        MainHomeActivity.this,
                                        app.gwID);
                        app.isConnectedGW = false;
                        app.resetAllCache();
                        loginDelay(changedGwID,
                                changedGwPwd,
                                getString(R.string.hint_now_change_account));
                        // same gateway, refresh the
                        // device list
                    } else {
                        // Choosing the gateway already in use only refreshes its device list.
                        SendMessage
                                .sendRefreshDevListMsg(changedGwID);
                    }
                }
            }
        });
    }

    private void doActionSheetClick() {
        // The three arrays are parallel: entry i of ids, names and styles forms one button.
        int[] ids = new int[] { MENU_ACCOUNT, MENU_QUIT };
        int[] names = new int[] { R.string.menu_account, R.string.menu_quit };
        ActionButton.ActionStyle[] styles = new ActionButton.ActionStyle[] { ActionButton.ActionStyle.Normal,
                ActionButton.ActionStyle.Cancel };
        mActionSheet.addItem(ActionButton.addActionButtons(this, ids, names,
                styles, onClickActionButton));
    }

    private final ActionButton.OnClickActionButton onClickActionButton = new ActionButton.OnClickActionButton() {
        @Override
        public void onClickActionButton(Context item, int actionViewID) {
            switch (actionViewID) {
            case MENU_ACCOUNT:
                showAccountSheet();
                break;
            case MENU_QUIT:
                // Quit stops the application and ends the process directly, skipping the
                // push-preference handling of the back key.
                app.stopApplication();
                System.exit(0);
                break;
            default:
                break;
            }
        }
    };

    public void showAccountSheet() {
        // History is reloaded every time, so the menu items and mHistorys stay in the same order.
        String[] items = getHistoryLoginData();
        mAccountMenu.removeAll();
        mAccountMenu.addItem(items);
        // location current gateway hostid
        for (int i = 0; i < items.length; i++) {
            // Entries come from String.valueOf, so a null ID shows as the text "null" and cannot
            // throw here. Only the first match is preselected, and nothing is preselected if the
            // current ID is absent.
            if (items[i].equals(app.gwID)) {
                mAccountMenu.setPopMenuSelection(i);
                break;
            }
        }
        mAccountMenu.showAtBottom(gridView);
    }

    private String[] getHistoryLoginData() {
        // Replaces mHistorys, so the menu listener's indices refer to this list.
        mHistorys = app.dbHelper
                .selectLoginHisGwInfo(4);
        int length = mHistorys.size();
        String[] gwIDs = new String[length];
        for (int i = 0; i < length; i++) {
            gwIDs[i] = String.valueOf(mHistorys.get(i).getGwID());
        }
        return gwIDs;
    }

    private void logoutGateway(final String changedGwID,
            final String changedGwPwd) {
        // Shows a progress dialog with a 5000 ms limit. The dismiss listener is installed before
        // the disconnect message is sent, so it is in place for any dismissal that message causes.
        // The dialog is shared on app, and LoginTask also sets a listener on it.
        app.mProgressDialog.showDialog("Logout",
                getString(R.string.hint_now_change_account), null,
                5000);
        app.mProgressDialog
                .setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void onDismiss(
                            CustomProgressDialog proDialog, int state) {
                        app.isConnectedGW = false;
                        app.resetAllCache();
                        // back to login page, and set
                        // show hint information
                        Bundle bundle = new Bundle();
                        // LoginActivity receives the target ID and password, which may be null, as
                        // extras, and this screen finishes.
                        bundle.putString(
                                "CHANGE_ACCOUNT_ID",
                                changedGwID);
                        bundle.putString(
                                "CHANGE_ACCOUNT_PWD",
                                changedGwPwd);
                        JumpTo(LoginActivity.class, bundle);
                        finish(MainHomeActivity.this, false);
                    }
                });
        SendMessage.sendDisConnectGwMsg(this, app.gwID);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String tabLabel = "menu";
        // A single item labelled "menu" is enough for the menu key to open; onMenuOpened then
        // toggles the action sheet instead.
        menu.add(tabLabel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mActionSheet.isShown()) {
            mActionSheet.dismiss();
        } else {
            mActionSheet.showAtBottom(getActionBarView());
        }
        // Returning false stops the system menu from opening, so only the action sheet is shown.
        return false;
    }

    @Override
    public void handleChildMessage(Message msg) {
        // All three codes lead back to the login page and close this screen.
        switch (msg.what) {
        case 85:
        case 87:
        case 86:
            JumpTo(LoginActivity.class);
            finish(MainHomeActivity.this, false);
            break;
        default:
            break;
        }
    }

    /**
     * Handles one login attempt. onPreExecute shows the dialog and installs the result handler,
     * doInBackground connects, and onPostExecute clears mLoginTask so a later login can start.
     * ipArray is a set, so an IP stored in several history rows for the same ID is sent once.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {
        private final String gwID;
        private final String gwPwd;
        private final Set<String> ipArray;
        private final String message;

        public LoginTask(String toastValue, final String tempGwId,
                final String tempGwPwd) {
            message = toastValue;
            gwID = tempGwId;
            gwPwd = tempGwPwd;
            ipArray = new HashSet<String>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            app.mProgressDialog.showDialog(gwID, message);
            // 设置关闭时的处理
            app.mProgressDialog
                    .setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
                        @Override
                        public void onDismiss(
                                CustomProgressDialog proDialog,
                                int state) {
                            // set current gwID
                            app.gwID = gwID;
                            // State 0 is success: the last ID is saved, and so is a history row
                            // with the current time as text. The password in that row is null
                            // unless remember is checked, while app.gwPwd keeps the real password
                            // for the session in both cases.
                            if (state == 0) {
                                // remember
                                // password
                                String tempGwPwd = gwPwd;
                                if (!app.mPreference
                                        .isRememberChecked(gwID)) {
                                    tempGwPwd = null;
                                }

                                // history
                                // hostids
                                app.mPreference.saveLastSigninID(gwID);
                                // save in DB
                                app.dbHelper
                                        .insertOrUpdateGwHistory(
                                                gwID,
                                                tempGwPwd,
                                                String.valueOf(System
                                                        .currentTimeMillis()),
                                                null);
                                // save now global gwPwd for local
                                // interact in the same login session
                                app.gwPwd = gwPwd;
                                if (savedInstanceState == null) {
                                    // Re-delivers the launch intent only on a fresh creation, not
                                    // after a restore.
                                    onNewIntent(getIntent());
                                }
                            } else if (state == 11) {
                                // Each failure branch calls checkNetWork and then shows a dialog.
                                // States 11, 12 and 13 show text dialogs routed to
                                // app.childHandler with the tags shown, -1 shows a one-button
                                // network-error dialog, and any other state shows the generic
                                // connect-failure text.
                                checkNetWork();
                                CustomDialogShow
                                        .showCustomTextDialog(
                                                MainHomeActivity.this,
                                                0,
                                                R.string.operation_title,
                                                R.string.hint_gateway_offline,
                                                app.childHandler,
                                                "AutoLoginErrorOffLine",
                                                true,
                                                false, false);
                            } else if (state == 12) {
                                checkNetWork();
                                CustomDialogShow
                                        .showCustomTextDialog(
                                                MainHomeActivity.this,
                                                0,
                                                R.string.operation_title,
                                                R.string.hint_name_error,
                                                app.childHandler,
                                                "AutoLoginError", true,
                                                false, false);
                            } else if (state == 13) {
                                checkNetWork();
                                CustomDialogShow
                                        .showCustomTextDialog(
                                                MainHomeActivity.this,
                                                0,
                                                R.string.operation_title,
                                                R.string.hint_pwd_error,
                                                app.childHandler,
                                                "AutoLoginError", true,
                                                false, false);
                            } else if (state == -1) {
                                checkNetWork();
                                CustomDialogShow
                                        .showCustomOneButtonDialog(
                                                MainHomeActivity.this,
                                                0,
                                                R.string.hint_neterror,
                                                R.string.hint_neterror,
                                                true, true, false);
                            } else {
                                checkNetWork();
                                CustomDialogShow
                                        .showCustomTextDialog(
                                                MainHomeActivity.this,
                                                0,
                                                R.string.operation_title,
                                                R.string.hint_connect_fail,
                                                app.childHandler,
                                                "AutoLoginErrorOther", true,
                                                false, false);
                            }
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // get gatewayinfo ip
            final List<GatewayInfo> tempGwInfos = mHistorys;
            // Collects the non-empty IPs of history entries whose ID matches; if nothing matches,
            // the set stays empty.
            for (GatewayInfo gwInfo : tempGwInfos) {
                if (TextUtils.equals(gwID, gwInfo.getGwID())) {
                    if (!StringUtil.isNullOrEmpty(gwInfo.getGwIP())) {
                        ipArray.add(gwInfo.getGwIP());
                    }
                }
            }
            // app.gwID and gwPwd are set before the map caches are built and the messages sent.
            app.gwID = gwID;
            app.gwPwd = gwPwd;
            MapListTool.initAllMapCache(app);
            // init SDK
            if (!NetSDK.isValid()) {
                NetSDK.init(new ServiceMessageCallback(app));
            }
				// Connect SDK
				SendMessage.connect(app.getRegisterInfo(), ipArray.toArray());
				// sdk login
				SendMessage.sendConnectGwMsg(app, gwID, gwPwd);

			return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared here, not in the dismiss listener, so a new login may start while the dialog
            // is still waiting for a result.
            mLoginTask = null;
            if (!NetSDK.isValid()) {
                // Passes -1, the state the dismiss listener answers with the network-error dialog.
                app.mProgressDialog.dismissProgressDialog(-1);
            }
        }

    }
}
