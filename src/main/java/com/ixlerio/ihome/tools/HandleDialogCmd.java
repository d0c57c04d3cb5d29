/*
 * Turns the command string attached to a custom dialog's button into an app action: validating
 * dialog input, updating the local database and caches, sending requests to the gateway through
 * SendMessage, or posting numbered messages to the caller's Handler. Each handler first resolves
 * the MainApplication and current BaseActivity from the supplied Context, which must be one of
 * those two kinds. In demo mode several handlers change the local database and roomInfoMap
 * directly and then post a Handler message. Outside demo mode they only send a gateway request.
 * letDialogDismiss is keyed by the same command strings and either writes the dialog's mShowing
 * flag by reflection or posts its own follow-up Handler codes.
 */
package com.ixlerio.ihome.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONArray;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.LoginActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.SceneSettingActivity;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.adapter.RingtonSetAdapter;
import com.ixlerio.ihome.callback.IMessageAction;
import com.ixlerio.ihome.util.StringMatchUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve any number of dialogs; all state comes from the
 * arguments and from the MainApplication and BaseActivity fields reached through them.
 */
public class HandleDialogCmd
{
    /**
     * Dispatches by exact string match, so a null or unknown cmd matches no branch and does
     * nothing. Commands fall into three kinds: those handled here in full, those that only post a
     * fixed message code to mHandler for the owning screen to act on, and
     * MARK_RINGTON_SUBMIT_REQUEST, which also forwards an object. dialog and contentView are read
     * only by the handlers that take user input.
     */
    public void doSprintThingsBaseCmdType(Context context, DialogInterface dialog, Handler mHandler, View contentView, String cmd)
    {
        if ("Edit".equals(cmd))
        {// 编辑
            doCmdEdit(context, mHandler, dialog, contentView);
        }
        else if ("AddDevice".equals(cmd))
        {// 添加设备
            doCmdAddDevice(context, mHandler, dialog, contentView);
        }
        else if ("DelDevice".equals(cmd))
        {// 删除设备
            doCmdDelDevice(mHandler, dialog, contentView);
        }
        else if ("AddArea".equals(cmd))
        {// 添加区域
            doCmdAddArea(context, mHandler, dialog, contentView);
        }
        else if ("EditArea".equals(cmd))
        {// 编辑区域
            doCmdEditArea(context, mHandler, dialog, contentView);
        }
        else if ("AddScene".equals(cmd))
        {// 添加场景
            doCmdAddScene(context, mHandler, dialog, contentView);
        }
        else if ("EditScene".equals(cmd))
        {// 编辑场景
            doCmdEditScene(context, mHandler, dialog, contentView);
        }
        else if ("Alarm".equals(cmd))
        {// 清空报警
            doCmdAlarm(context, mHandler, dialog, contentView);
        }
        else if ("Quit".equals(cmd))
        {// 退出
            doCmdQuit(context);
        }
        else if ("DelArea".equals(cmd))
        {// 删除区域
            doCmdDelArea(context, mHandler);
        }
        else if ("DelAreaDevice".equals(cmd))
        {// 将当前选中的设备移出区域
            doCmdDelAreaDev(context);
        }
        else if ("DelScene".equals(cmd))
        {// 删除场景
            doCmdDelScene(context);
        }
        else if ("DelSceneDevice".equals(cmd))
        {// 删除当前场景中选中的任务
            doCmdDelSceneTask(context);
        }
        else if ("DelAllMessage".equals(cmd))
        {// 提示是否确认删除全部消息
            // Posts the same code 107 as DelAllDataSure, so clearing all messages and the
            // confirmed clearing of all data reach the Handler identically.
            mHandler.sendEmptyMessage(107);
        }
        else if ("DelAllData".equals(cmd))
        {// 提示是否确认删除全部数据
            doCmdDelAllData(context, mHandler, dialog, contentView);
        }
        else if ("DelAllDataSure".equals(cmd))
        {// 确认删除全部数据
            // Reached only through the confirmation dialog that doCmdDelAllData opens with this
            // command string after the password check passes.
            mHandler.sendEmptyMessage(107);
        }
        else if ("Logout".equals(cmd))
        {// 注销
            doCmdLogout(context);
        }
        else if ("Save".equals(cmd))
        {// 是否保存修改
            mHandler.sendEmptyMessage(102);
        }
        else if ("AddShortcut".equals(cmd))
        {// 桌面创建快捷方式提示
            doCmdAddShortcut(context);
        }
        else if ("AutoLoginError".equals(cmd))
        {// 自动登录失败的错误
            // The three auto-login failure variants post 85, 86 and 87 here, while
            // letDialogDismiss posts 85 for all three.
            mHandler.sendEmptyMessage(85);
        }
        else if ("AutoLoginErrorOffLine".equals(cmd))
        {// 自动登录失败的错误
            mHandler.sendEmptyMessage(86);
        }
        else if ("AutoLoginErrorOther".equals(cmd))
        {// 自动登录失败的错误
            mHandler.sendEmptyMessage(87);
        }
        else if ("Update".equals(cmd))
        {// 更新提示
            mHandler.sendEmptyMessage(81);
        }
        else if ("MARK_RINGTON_SUBMIT_REQUEST".equals(cmd))
        {// 设置警笛铃声提示
            // contentView's tag must hold a RingtonSetAdapter or the cast throws
            // ClassCastException; the adapter travels as the message obj with code 112.
            RingtonSetAdapter adapter = (RingtonSetAdapter) contentView.getTag();
            mHandler.obtainMessage(112, adapter).sendToTarget();
        }
    }

    /**
     * Stops the application and then ends the process with System.exit(0); nothing after that call
     * runs, so any dialog or Handler work still pending is dropped.
     */
    private void doCmdQuit(final Context context)
    {
        MainApplication app = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            BaseActivity currActivity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            app = ((BaseActivity) context).app;
        }
        app.stopApplication();
        System.exit(0);
    }

    private void doCmdAddShortcut(Context context)
    {
        ShortcutTool.createShortcut(context);
    }

    /**
     * Two-step clearing of all data: verifies the typed password here, then opens a second
     * confirmation dialog whose button comes back into doSprintThingsBaseCmdType as
     * DelAllDataSure.
     */
    private void doCmdDelAllData(Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // 获得用户输入的密码
        EditText editText = (EditText) contentView.findViewById(R.id.editText_phonenum);
        // Continues only when checkInputNameIsEmpty returns true; it is handed the dialog, the
        // input field and the empty-password hint.
        if (StringMatchUtil.checkInputNameIsEmpty(dialog, editText, activity.getString(R.string.hint_pwd_null)))
        {
            // The typed password is hashed with MD5Util.encrypt and compared with equals against
            // app.gwPwd, so the stored value must be in exactly the form encrypt returns, letter
            // case included; the plain text is never compared.
            String gwPwdMD5 = MD5Util.encrypt(editText.getText().toString());
            if (gwPwdMD5.equals(app.gwPwd))
            { // 密码验证通过

                // 弹出确认对话框
                CustomDialogShow.showCustomTextDialog(activity, R.drawable.ic_menu_alarm, R.string.operation_title, R.string.hint_sure_del_all, mHandler, "DelAllDataSure", true, true, false);
            }
            else
            {
                // A mismatch shows a single-button notice with the hint_old_new_error string and
                // leaves the data untouched.
                CustomDialogShow.showCustomOneButtonDialog(activity, 0, R.string.operation_title, R.string.hint_old_new_error, true, true, false);
            }
        }
    }

    /**
     * 注销
     * 
     * @param context
     */
    private void doCmdLogout(Context context)
    {
        // Tells the gateway to disconnect (skipped in demo mode), shows a progress dialog, and
        // once that dialog is dismissed resets state and jumps to LoginActivity.
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // These final copies exist only so the anonymous dismiss listener below can capture them.
        final MainApplication application = app;
        final BaseActivity baseActivity = activity;
        if (!app.isDemo())
        {
            // 向网关发送注销消息执行注销操作
            SendMessage.sendDisConnectGwMsg(activity, app.gwID);
        }
        // The listener is registered right after showDialog and ignores its result argument, so
        // every dismissal of the progress dialog leads to the login screen.
        app.mProgressDialog.showDialog("Logout", 5000); // 注销
        app.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener()
        {
            @Override
            public void onDismiss(CustomProgressDialog progressDialog, int result)
            {
                // isConnectedGW is cleared before resetAllCache and the jump, so the flag is
                // already false when LoginActivity starts.
                application.isConnectedGW = false; // 返回登录界面前设标记
                application.resetAllCache();
                baseActivity.JumpTo(LoginActivity.class);
            }
        });
    }

    /**
     * 删除场景
     * 
     * @param context
     */
    private void doCmdDelScene(Context context)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // 获得所删场景的id
        int pos = activity.mSaveGalleryPosition;
        // The gallery position selects the scene, and CurrInfoTool maps it to the id and name sent
        // with action "3". The same call is used with "1" in doCmdAddScene and "2" in
        // doCmdEditScene. There is no demo branch here, so no local data changes.
        int currSceneId = CurrInfoTool.getCurrentSceneId(pos, activity);
        String currSceneName = CurrInfoTool.getCurrentSceneName(pos, activity);
        SendMessage.sendSetSceneMsg(app, app.gwID, "3", String.valueOf(currSceneId), currSceneName, "", "", true);
    }

    /**
     * 删除场景中选中的任务
     * 
     * @param context
     */
    private void doCmdDelSceneTask(Context context)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // Assumes the current activity is a SceneSettingActivity; the cast throws
        // ClassCastException for any other BaseActivity.
        SceneSettingActivity activityScene = (SceneSettingActivity) activity;
        if (activityScene.sceneTaskList != null && !activityScene.sceneTaskList.isEmpty())
        {
            int pos = activityScene.mSaveListViewPosition;
            // Does nothing when mSaveListViewPosition is outside the task list, e.g. -1 with no
            // row selected, or 5 when there are five tasks.
            if (pos >= 0 && pos < activityScene.sceneTaskList.size())
            {
                // Row values are turned into text with String.valueOf, so a missing key yields the
                // string "null", not null.
                Map tempMap = activityScene.sceneTaskList.get(pos);
                String gwId = String.valueOf(tempMap.get("T_DEVICE_GW_ID"));
                String devId = String.valueOf(tempMap.get("T_DEVICE_ID"));
                String devType = String.valueOf(tempMap.get("T_DEVICE_TYPE"));
                // The scene id comes from the gallery position, while gateway, device id and type
                // come from the selected task row. Device types are grouped by how many task
                // requests they send: 58, 62 and 54 send two ("14", "15"), 59, 63 and 55 send
                // three, and 64 sends four. Only the last call in each group passes false; for
                // type 59 the flags run true, true, false.
                int sceneId = CurrInfoTool.getCurrentSceneId(activityScene.mSaveGalleryPosition, activityScene);
                // 不同设备类型需要删除的任务条数不同，最后一条不再追加
                if ("58".equals(devType) || "62".equals(devType) || "54".equals(devType))
                {
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "14", devType, new JSONArray(), true);
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "15", devType, new JSONArray(), false);
                }
                else if ("59".equals(devType) || "63".equals(devType) || "55".equals(devType))
                {
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "14", devType, new JSONArray(), true);
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "15", devType, new JSONArray(), true);
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "16", devType, new JSONArray(), false);
                }
                else if ("64".equals(devType))
                {
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "14", devType, new JSONArray(), true);
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "15", devType, new JSONArray(), true);
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "16", devType, new JSONArray(), true);
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "17", devType, new JSONArray(), false);
                }
                else
                {
                    // Any type not listed above, including the text "null", sends a single request
                    // with "14" and false.
                    SendMessage.sendSetTaskMsg(app, gwId, String.valueOf(sceneId), devId, devType, "14", devType, new JSONArray(), false);
                }
            }
        }
    }

    /**
     * 将当前选中的设备移出所属区域
     * 
     * @param context
     */
    private void doCmdDelAreaDev(Context context)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // devID is read from mDevIdList at mSaveListViewPosition before the demo check, so the
        // position must index that list in both modes.
        int pos = activity.mSaveListViewPosition;
        String devID = activity.mDevIdList.get(pos);
        if (app.isDemo())
        { // 演示模式直接更新缓存
            // In demo mode the device's area id is set to -1 in the local database, the same area
            // value the gateway request below sends. Code 90 then goes out through the
            // IMessageAction singleton rather than a Handler, and a toast confirms.
            app.dbHelper.updateDevAreaIDByDevID(StringUtil.toInteger("-1"), devID, app.gwID);
            IMessageAction action = IMessageAction.getInstance(context);
            action.sendMessage(90);
            CustomToast.showToast(activity, activity.getString(R.string.hint_delete_ok), 0, false);
        }
        else
        {
            if (activity.mDevIdList != null || !activity.mDevIdList.isEmpty())
            {
                // Action "2" with area "-1" is the gateway counterpart of the demo update; every
                // other device attribute is passed as null.
                SendMessage.sendSetDevMsg(app, app.gwID, "2", devID, null, null, null, null, "-1", null, null, null, true, false);
            }
        }
    }

    private void doCmdDelArea(Context context, final Handler mHandler)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // 获得当前gallery控件的位置，以拿到区域id和区域名字
        int pos = activity.mSaveGalleryPosition;
        // The area's id and name are looked up before branching, so both modes act on the same
        // area.
        int currAreaId = CurrInfoTool.getCurrentAreaId(pos, activity);
        String currAreaName = CurrInfoTool.getCurrentAreaName(pos, activity);
        if (app.isDemo())
        { // 演示模式直接更新缓存
            // 删除该区域ID对应的设备区域归属
            app.dbHelper.updateAreaNameByAreaId(currAreaId, currAreaName, app.gwID);
            // The demo steps run in order: the area name row is written, devices in the area get
            // their area reset, the area row is deleted, and the cached room entry is dropped.
            app.dbHelper.resetDevAreaIDByAreaID(currAreaId, app.gwID);
            app.dbHelper.deleteFromArea(currAreaId, app.gwID);
            // roomInfoMap keys are gwID concatenated with the area id as text, e.g. gateway "GW1"
            // and area 3 give "GW13"; adding and editing areas use the same key form.
            app.roomInfoMap.remove(app.gwID + String.valueOf(currAreaId));
            // Posts 94, the same code doCmdEditArea posts after a demo edit.
            mHandler.sendEmptyMessage(94);
        }
        else
        {
            // Action "3" with the area id and name; the icon argument is null.
            SendMessage.sendSetRoomMsg(app, app.gwID, "3", String.valueOf(currAreaId), currAreaName, null);
        }
    }

    /**
     * 编辑命令
     * 
     * @param context
     * @param mHandler
     * @param dialog
     * @param contentView
     */
    private void doCmdEdit(final Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        EditText info = (EditText) contentView.findViewById(R.id.editText_phonenum);
        // Adds a share contact. mSaveGalleryPosition 0 means an email entry and 1 a phone entry;
        // any other position does nothing.
        if (StringMatchUtil.checkInputNameIsEmpty(dialog, info, context.getString(R.string.hint_input_content)))
        {
            if (activity.mSaveGalleryPosition == 0)
            {
                String email = info.getText().toString();
                String error = context.getString(R.string.hint_emailcheck);
                // The email is stored untrimmed, and only if emailCheck passes; the phone entry
                // below has no format check and is trimmed.
                if (StringMatchUtil.emailCheck(info, dialog, error))
                {
                    // The new id is the current maximum share id plus one, e.g. 4 gives 5. The
                    // insert is local, and code 90 is posted afterwards.
                    int id = app.dbHelper.selectMaxIDFromShare() + 1;
                    app.dbHelper.insertShare(id, email, "email", app.gwID);
                    mHandler.sendEmptyMessage(90);
                }
            }
            else if (activity.mSaveGalleryPosition == 1)
            {
                String phone = info.getText().toString().trim();
                int id = app.dbHelper.selectMaxIDFromShare() + 1;
                app.dbHelper.insertShare(id, phone, "phone", app.gwID);
                mHandler.sendEmptyMessage(90);
            }
        }
    }

    /**
     * 添加设备命令
     * 
     * @param context
     * @param mHandler
     * @param dialog
     * @param contentView
     */
    private void doCmdAddDevice(Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // Does no work itself: a scene-settings screen gets code 96, and every other screen gets
        // code 90.
        if (activity instanceof SceneSettingActivity)
            mHandler.sendMessage(mHandler.obtainMessage(96));
        else
            mHandler.sendMessage(mHandler.obtainMessage(90));
    }

    /**
     * 删除设备命令
     * 
     * @param mHandler
     * @param dialog
     * @param contentView
     */
    private void doCmdDelDevice(Handler mHandler, DialogInterface dialog, View contentView)
    {
        // Only posts code 111 to mHandler.
        mHandler.sendMessage(mHandler.obtainMessage(111));
    }

    /**
     * 添加区域命令
     * 
     * @param context
     * @param mHandler
     * @param dialog
     * @param contentView
     */
    private void doCmdAddArea(Context context, final Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.editText_input_scene_name);
        if (StringMatchUtil.checkInputNameIsEmpty(dialog, editText, activity.getString(R.string.hint_input_name)))
        {
            String areaName = editText.getText().toString();
            GridView gridView = (GridView) contentView.findViewById(R.id.gridView_choose_icon);
            final GridViewAdapter adapterForChooseIcon = (GridViewAdapter) gridView.getAdapter();
            // The icon is the grid adapter's selected position converted to text; that index is
            // what gets stored and sent.
            String icon = String.valueOf(adapterForChooseIcon.getSelectPostion());
            if (app.isDemo())
            { // 演示模式直接更新缓存
                List<Map> areas = app.dbHelper.selectAreaInfo(app.gwID);
                int i;
                // The new area id is 1 when this gateway has no areas; otherwise it is
                // selectMaxIDFromArea plus one, e.g. 7 gives 8. The emptiness check is per
                // gateway, while the maximum comes from a call with no gateway argument.
                if (areas.isEmpty())
                {
                    i = 1; // 如果区域为空，则从1开始
                }
                else
                {
                    i = app.dbHelper.selectMaxIDFromArea() + 1;
                }
                app.dbHelper.updateArea(i, areaName, icon, app.gwID);
                // Gets or creates the cache map under the gwID+id key and then fills it, so an
                // existing entry with that key is overwritten in place.
                Map roomMap = app.roomInfoMap.get(app.gwID + String.valueOf(i));
                if (roomMap == null)
                {
                    roomMap = new HashMap<String, Object>();
                    app.roomInfoMap.put(app.gwID + String.valueOf(i), roomMap);
                }
                MapListTool.setRoomCache(roomMap, app.gwID, String.valueOf(i), areaName, icon);
                // Code 93 follows a demo add, while demo edits and deletes post 94.
                mHandler.sendMessage(mHandler.obtainMessage(93));
            }
            else
            {
                // Action "1" passes null for the id, since no area id exists yet on this path,
                // together with the same icon index.
                SendMessage.sendSetRoomMsg(app, app.gwID, "1", null, areaName, String.valueOf(adapterForChooseIcon.getSelectPostion()));
            }
        }
    }

    /**
     * 编辑区域命令
     * 
     * @param context
     * @param mHandler
     * @param dialog
     * @param contentView
     */
    private void doCmdEditArea(Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.editText_input_scene_name);
        if (StringMatchUtil.checkInputNameIsEmpty(dialog, editText, activity.getString(R.string.hint_input_name)))
        {
            String areaName = editText.getText().toString();
            GridView gridView = (GridView) contentView.findViewById(R.id.gridView_choose_icon);
            GridViewAdapter adapterForChooseIcon = (GridViewAdapter) gridView.getAdapter();
            // The area being edited is the one at the gallery position; the icon stays an int
            // until it is passed on.
            int pos = activity.mSaveGalleryPosition;
            int currAreaId = CurrInfoTool.getCurrentAreaId(pos, activity);
            int icon = adapterForChooseIcon.getSelectPostion();
            if (app.isDemo())
            { // 演示模式直接更新缓存
                // In demo mode this writes the row for the existing id, refreshes or creates its
                // roomInfoMap entry, and then posts 94.
                app.dbHelper.updateArea(currAreaId, areaName, String.valueOf(icon), app.gwID);
                Map roomMap = app.roomInfoMap.get(app.gwID + String.valueOf(currAreaId));
                if (roomMap == null)
                {
                    roomMap = new HashMap<String, Object>();
                    app.roomInfoMap.put(app.gwID + String.valueOf(currAreaId), roomMap);
                }
                MapListTool.setRoomCache(roomMap, app.gwID, String.valueOf(currAreaId), areaName, String.valueOf(icon));
                mHandler.sendMessage(mHandler.obtainMessage(94));
            }
            else
            {
                // Action "2" carries the existing id, the new name and the icon.
                SendMessage.sendSetRoomMsg(app, app.gwID, "2", String.valueOf(currAreaId), areaName, String.valueOf(icon));
            }
        }
    }

    private void doCmdAddScene(Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.editText_input_scene_name);
        if (StringMatchUtil.checkInputNameIsEmpty(dialog, editText, activity.getString(R.string.hint_input_name)))
        {
            String scene_name = editText.getText().toString();
            GridView gridView = (GridView) contentView.findViewById(R.id.gridView_choose_icon);
            GridViewAdapter adapterForChooseIcon = (GridViewAdapter) gridView.getAdapter();
            // Scenes have no demo branch: even in demo mode the request goes through SendMessage
            // with action "1", a null id and the selected icon index.
            SendMessage.sendSetSceneMsg(app, app.gwID, "1", null, scene_name, String.valueOf(adapterForChooseIcon.getSelectPostion()), "1", true);
        }
    }

    private void doCmdEditScene(Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        EditText editText = (EditText) contentView.findViewById(R.id.editText_input_scene_name);
        if (StringMatchUtil.checkInputNameIsEmpty(dialog, editText, activity.getString(R.string.hint_input_name)))
        {
            // The scene id is taken from the gallery position before the name is read; the request
            // uses action "2".
            int sceneId = CurrInfoTool.getCurrentSceneId(activity.mSaveGalleryPosition, activity);
            String scene_name = editText.getText().toString();
            GridView gridView = (GridView) contentView.findViewById(R.id.gridView_choose_icon);
            GridViewAdapter adapterForChooseIcon = (GridViewAdapter) gridView.getAdapter();
            SendMessage.sendSetSceneMsg(app, app.gwID, "2", String.valueOf(sceneId), scene_name, String.valueOf(adapterForChooseIcon.getSelectPostion()), "1", true);
        }
    }

    /**
     * 清空报警信息
     * 
     * @param context
     * @param mHandler
     * @param dialog
     * @param contentView
     */
    private void doCmdAlarm(Context context, Handler mHandler, DialogInterface dialog, View contentView)
    {
        MainApplication app = null;
        BaseActivity activity = null;
        if (context instanceof Application)
        {
            app = (MainApplication) context;
            activity = app.currActivity;
        }
        else if (context instanceof Activity)
        {
            activity = (BaseActivity) context;
            app = activity.app;
        }
        // Deletes this gateway's messages recorded for the current login, then empties the
        // in-memory list in place before handing it to the adapter. The list therefore shows empty
        // without rebuilding the adapter.
        app.dbHelper.deleteFromMsgWhenThisTimeLoginByGwID(app.gwID);
        activity.mAlarmListData.clear();
        activity.mAlarmAdapter.changeData(activity.mAlarmListData);
        // Afterwards sets display option 16 on the activity's action bar view.
        activity.getActionBarView().setHomeDisplayOption(16);
    }

    /**
     * Companion to doSprintThingsBaseCmdType, keyed by the same strings. Input dialogs get their
     * mShowing flag rewritten. Other commands post codes that differ from the dispatcher's: Save
     * gets 106 instead of 102, Update 83 instead of 81, the ringtone request 113 instead of 112,
     * and all three auto-login failures 85. Unlisted or null commands do nothing.
     */
    public void letDialogDismiss(android.content.DialogInterface dialog, String cmd, Handler mHandler)
    {
        if ("AddArea".equals(cmd) || "AddScene".equals(cmd) || "EditArea".equals(cmd) || "EditScene".equals(cmd) || "Edit".equals(cmd) || "DelAllData".equals(cmd) || "boolean".equals(cmd))
        {
            // 通过反射将对话框标记为仍在显示，阻止其关闭
            try
            {
                // mShowing is looked up on the direct superclass of the dialog's runtime class, so
                // this works only when that class declares the field. Otherwise
                // NoSuchFieldException is caught and printed, and the dialog is left unchanged.
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                // setAccessible is needed because the field is not public in the framework class;
                // a SecurityException raised here is caught and printed.
                field.setAccessible(true);
                // Writes true, so the framework dialog's own dismiss path, which reads this flag,
                // treats the dialog as showing.
                field.set(dialog, true);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        else if ("AutoLoginError".equals(cmd) || "AutoLoginErrorOffLine".equals(cmd) || "AutoLoginErrorOther".equals(cmd))
        {
            // 自动登录失败的错误
            mHandler.sendEmptyMessage(85);
        }
        else if ("Save".equals(cmd))
        {// 设置中退出需保存
            mHandler.sendEmptyMessage(106);
        }
        else if ("Update".equals(cmd))
        {// 更新提示
            mHandler.sendEmptyMessage(83);
        }
        else if ("MARK_RINGTON_SUBMIT_REQUEST".equals(cmd))
        {// 设置警笛铃声提示
            mHandler.sendEmptyMessage(113);
        }
    }
}
