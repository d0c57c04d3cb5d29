/*
 * A settings screen that stores four notification switches in the preference store, using the tag
 * set on each switch view as its key. Taps on the other rows open sub-screens, open the current
 * gateway's web page, start a manual update check, or ask for confirmation before deleting local
 * gateway data. The base class's initUi runs bindView, initDefaultValues and then registeListener,
 * so tags exist before stored values are read. The update check reports back through
 * app.mProgressDialog: onUpdateListener dismisses it with a result code, and the dismiss listener
 * turns that code into a message dialog. Switch positions are also kept across instance-state
 * saves.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomCornerView;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.UpdateManger;

import java.util.List;

public class SystemSettingActivity extends SystemSettingImpl {


    /**
     * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState, separate from the
     * preference keys held in the view tags.
     */
    static final String KEY_ACTIVITY_VIEW = "KEY_ACTIVITY_VIEW";
    static final String KEY_SERVICE_VIEW = "KEY_SERVICE_VIEW";
    static final String KEY_NOTE_AUDIO_VIEW = "KEY_NOTE_AUDIO_VIEW";
    static final String KEY_NOTE_VIBRATE_VIEW = "KEY_NOTE_VIBRATE_VIEW";

    private CustomCornerView pushTypeActivityView;
    private CustomCornerView pushTypeServiceView;
    private CustomCornerView msgNoteAudioView;
    private CustomCornerView msgNoteVibView;
    private CustomCornerView auxGWWebConfigView;
    private CustomCornerView auxSetThemeView;
    private CustomCornerView auxFeedbackView;
    private CustomCornerView auxDataUsageView;
    private CustomCornerView auxUpdateView;
    private CustomCornerView auxClearLocalCacheView;

    private UpdateManger mUpdateManger;
    /**
     * Each outcome closes the shared progress dialog, and the code it passes is what
     * setProgressDialogListener reads: -1 means the check failed and -2 means there is no update.
     */
    private final UpdateManger.OnUpdateListener onUpdateListener = new UpdateManger.OnUpdateListener() {
        @Override
        public void onUpdateStart(int callWhere) {
        }

        @Override
        public void onUpdateFail(int callWhere) {
            // -1 is shown as version_check_fail by the dismiss listener.
            app.mProgressDialog.dismissProgressDialog(-1);
        }

        @Override
        public void onUpdateComplete(int callWhere) {
            app.mProgressDialog.dismissProgressDialog();
        }

        @Override
        public void onNoUpdate(int callWhere) {
            // -2 is shown as version_no_update by the dismiss listener.
            app.mProgressDialog.dismissProgressDialog(-2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.preference_system_setting);
    }

    @Override
    protected void bindView() {

        // The tag is the preference key read by getBoolean(View, ...) and written by
        // putBoolean(View, ...). Changing it makes the switch use a different key, so a value
        // already stored under the old key is no longer seen.
        pushTypeActivityView = (CustomCornerView) findViewById(R.push.push_note_type_activity);
        pushTypeActivityView.setTag("P_KEY_PUSH_TYPE_ACTIVITY");

        pushTypeServiceView = (CustomCornerView) findViewById(R.push.push_note_type_service);
        pushTypeServiceView.setTag("P_KEY_PUSH_TYPE_SERVICE");

        msgNoteAudioView = (CustomCornerView) findViewById(R.push.msg_note_audio);
        msgNoteAudioView.setTag("P_KEY_ALARM_NOTE_TYPE_AUDIO");

        msgNoteVibView = (CustomCornerView) findViewById(R.push.msg_note_vib);
        msgNoteVibView.setTag("P_KEY_ALARM_NOTE_TYPE_VIBRATE");

        // The aux rows get no tag because they store no value and only respond to clicks.
        auxGWWebConfigView = (CustomCornerView) findViewById(R.aux.aux_web_gw_config);
        auxSetThemeView = (CustomCornerView) findViewById(R.aux.aux_set_skin);
        auxFeedbackView = (CustomCornerView) findViewById(R.aux.aux_feedback);
        auxDataUsageView = (CustomCornerView) findViewById(R.aux.aux_traffic);
        auxUpdateView = (CustomCornerView) findViewById(R.aux.aux_update);
        auxClearLocalCacheView = (CustomCornerView) findViewById(R.aux.aux_clear_local_cache);
    }

    @Override
    protected void registeListener() {
        pushTypeActivityView.setOnCheckedSwitchChangeListener(this);
        pushTypeServiceView.setOnCheckedSwitchChangeListener(this);
        // This row takes both a click, which opens the ringtone screen, and a switch change, which
        // stores the flag.
        msgNoteAudioView.setOnClickListener(this);
        msgNoteAudioView.setOnCheckedSwitchChangeListener(this);
        msgNoteVibView.setOnCheckedSwitchChangeListener(this);
        auxGWWebConfigView.setOnClickListener(this);
        auxSetThemeView.setOnClickListener(this);
        auxFeedbackView.setOnClickListener(this);
        auxDataUsageView.setOnClickListener(this);
        auxUpdateView.setOnClickListener(this);
        auxClearLocalCacheView.setOnClickListener(this);
        // The update manager is created here, before any click can reach updateSoftManual, which
        // calls mUpdateManger.checkUpdate.
        initCheckManger();
    }

    @Override
    public void initDefaultValues() {
        // Each switch starts on (true) when no value has been stored under its tag yet.
        pushTypeActivityView.setSwicthCheckStat(getBoolean(pushTypeActivityView, true));
        pushTypeServiceView.setSwicthCheckStat(getBoolean(pushTypeServiceView, true));
        msgNoteAudioView.setSwicthCheckStat(getBoolean(msgNoteAudioView, true));
        msgNoteVibView.setSwicthCheckStat(getBoolean(msgNoteVibView, true));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference to the bound fields, so only these rows react to a click.
        if (v == msgNoteAudioView) {
            JumpTo(RingtonSettingActivity.class);
        } else if (v == auxGWWebConfigView) {
            startWebConfig();
        } else if (v == auxSetThemeView) {
            JumpTo(SkinSettingActivity.class);
        } else if (v == auxFeedbackView) {
            JumpTo(FeedBackActivity.class);
        } else if (v == auxDataUsageView) {
            JumpTo(TrafficStatusActivity.class);
        } else if (v == auxUpdateView) {
            updateSoftManual();
        } else if (v == auxClearLocalCacheView) {
            // Opens a confirm dialog built around the password field from setupEditTextView,
            // passing app.childHandler and the tag "DelAllData". The delete itself happens in
            // handleChildMessage on message 107.
            CustomDialogShow.showCustomViewDialog(this, 0,
                    R.string.operation_title, R.string.operation_sure, R.string.operation_cancle,
                    app.childHandler, setupEditTextView(),
                    "DelAllData", true, false, false);
        }
    }

    private void startWebConfig() {
        if (app.isNetWorkWiFi) {
            List<GatewayInfo> listGateway = app.dbHelper.selectLoginHisGwInfo(-1);
            String gwID = app.gwID;
            GatewayInfo cGatewayInfo = null;
            for (GatewayInfo gatewayInfo : listGateway) {
                if (StringUtil.equals(gatewayInfo.getGwID(), gwID)) {
                    cGatewayInfo = gatewayInfo;
                    break;
                }
            }
            // Reached when gwID is not in the history list, or the matching entry has no IP.
            if (null == cGatewayInfo || StringUtil.isNullOrEmpty(cGatewayInfo.getGwIP())) {
                CustomToast.showToast(this, getString(R.string.hint_not_lan_gw),
                        Toast.LENGTH_SHORT, false);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://" + cGatewayInfo.getGwIP()));
            startActivity(intent);
            return;
        }
        // Reached only when the network is not Wi-Fi.
        CustomToast.showToast(this, getString(R.string.hint_network_not_lan),
                Toast.LENGTH_SHORT, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four switch states are saved so that they survive recreation. onRestoreInstanceState
        // reads them back under the same keys.
        outState.putBoolean(KEY_ACTIVITY_VIEW, pushTypeActivityView.getSwitchCheckState());
        outState.putBoolean(KEY_SERVICE_VIEW, pushTypeServiceView.getSwitchCheckState());
        outState.putBoolean(KEY_NOTE_AUDIO_VIEW, msgNoteAudioView.getSwitchCheckState());
        outState.putBoolean(KEY_NOTE_VIBRATE_VIEW, msgNoteVibView.getSwitchCheckState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These values overwrite the current switch positions. Bundle.getBoolean returns false for
        // any key that is absent.
        pushTypeActivityView.setSwicthCheckStat(savedInstanceState.getBoolean(KEY_ACTIVITY_VIEW));
        pushTypeServiceView.setSwicthCheckStat(savedInstanceState.getBoolean(KEY_SERVICE_VIEW));
        msgNoteAudioView.setSwicthCheckStat(savedInstanceState.getBoolean(KEY_NOTE_AUDIO_VIEW));
        msgNoteVibView.setSwicthCheckStat(savedInstanceState.getBoolean(KEY_NOTE_VIBRATE_VIEW));
    }

    /**
     * Saves the new switch state to the preferences.
     */
    @Override
    public void onCheckedSwitchChanged(View view, boolean isChecked) {
        // putBoolean(View, ...) also sets the switch to isChecked before storing it. A view that
        // is not one of the four switches is ignored.
        if (view == pushTypeActivityView) {
            putBoolean(pushTypeActivityView, isChecked);
        } else if (view == pushTypeServiceView) {
            putBoolean(pushTypeServiceView, isChecked);
        } else if (view == msgNoteAudioView) {
            putBoolean(msgNoteAudioView, isChecked);
        } else if (view == msgNoteVibView) {
            putBoolean(msgNoteVibView, isChecked);
        }
    }

    private void initCheckManger() {
        mUpdateManger = new UpdateManger(this, onUpdateListener);
    }

    /**
     * A non-zero result code shows a one-button dialog, and result 0 shows nothing. A code other
     * than -1 or -2 leaves the content resource at 0.
     */
    private void setProgressDialogListener() {
        app.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss(CustomProgressDialog pd, int result) {
                if (0 != result) {
                    int customTitle = R.string.version_check_update;
                    int customContent = 0;
                    if (-1 == result) {
                        customContent = R.string.version_check_fail;
                    } else if (-2 == result) {
                        customContent = R.string.version_no_update;
                    }
                    CustomDialogShow.showCustomOneButtonDialog(SystemSettingActivity.this,
                            0, customTitle, customContent, false, false, false);
                }
            }
        });
    }

    /**
     * 手动检查更新
     */
    private void updateSoftManual() {
        // While a download is in progress, a toast is shown and no new check starts.
        if (app.isDownloading) {
            CustomToast.showToast(this, 0, getString(R.string.version_update_ing),
                    Toast.LENGTH_LONG, false);
        } else {
            // The check starts before the wait dialog is shown and before the dismiss listener is
            // attached. The listener later maps the code from onUpdateListener to the result
            // dialog.
            mUpdateManger.checkUpdate(513);
            app.mProgressDialog.showDialog("Update", getString(R.string.version_please_wait),
                    null, 15000);
            setProgressDialogListener();
        }
    }

    /**
     * set up layout setupEditTextView()
     *
     * @return View for Custom Dialog Show
     */
    private View setupEditTextView() {
        // Builds the body of the delete confirm dialog: one text field that masks its input as a
        // password, with a hint asking for one.
        View layout = View.inflate(this, R.layout.general_content_edittext, null);
        EditText edit = (EditText) layout.findViewById(R.id.editText_phonenum);

        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextView hint_text = ((TextView) layout.findViewById(R.id.textView_hint));
        hint_text.setText(getString(R.string.hint_input_pwd));
        return layout;
    }

    @Override
    public void handleChildMessage(Message msg) {
        // Only message 107 is handled. It clears the custom gateway preferences and deletes the
        // database rows for the current app.gwID, and a delete result of 0 counts as success.
        if (107 == msg.what) {
            app.mProgressDialog.showDialog("DelAllData");
            app.mPreference.clearAllCustomGwData();
            SQLiteDatabase db = app.dbHelper.getWritableDatabase();
            final int result = app.dbHelper.onDelete(db, app.gwID);

            // The progress dialog is dismissed and the result listener is attached only when
            // StaticContent removes its "DelAllData" entry.
            if (StaticContent.getInstance().remove("DelAllData")) {
                app.mProgressDialog.dismissProgressDialog();
                app.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void onDismiss(CustomProgressDialog pd, int which) {
                        // Result 0 resets all caches and shows hint_delete_ok. Any other value
                        // shows hint_delete_fail.
                        if (result == 0) {
                            app.resetAllCache();
                            CustomDialogShow.showCustomOneButtonDialog(SystemSettingActivity.this,
                                    0, R.string.operation_title,
                                    R.string.hint_delete_ok,
                                    true, true, false);

                        } else {
                            CustomDialogShow.showCustomOneButtonDialog(SystemSettingActivity.this,
                                    0, R.string.operation_title,
                                    R.string.hint_delete_fail,
                                    true, true, false);
                        }

                    }
                });
            }
        }
    }

}
