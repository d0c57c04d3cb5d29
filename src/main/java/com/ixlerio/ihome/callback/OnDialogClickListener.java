/*
 * Adapts CustomDialog button callbacks to a HandleDialogCmd. The context, handler, content view
 * and command string captured at construction are passed along with the clicked dialog: the
 * positive button goes to doSprintThingsBaseCmdType and the negative button to letDialogDismiss,
 * while the neutral button does nothing.
 */
package com.ixlerio.ihome.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.tools.HandleDialogCmd;

public class OnDialogClickListener implements CustomDialog.MessageListener {
    private Context context;
    private Handler mHandler;
    private String cmd;
    private HandleDialogCmd handleDialogCmd;
    private View contentView;
    
    public OnDialogClickListener(Context context, Handler mHandler, View contentView, String cmd, HandleDialogCmd handleDialogCmd) {
        this.context = context;
        this.mHandler = mHandler;
        this.contentView = contentView;
        this.cmd = cmd;
        this.handleDialogCmd = handleDialogCmd;
    }

    @Override
    public void onClickPositive(int which, DialogInterface dialog) {
        // With a null HandleDialogCmd, clicks on either button call nothing here.
        if (handleDialogCmd != null) {
            handleDialogCmd.doSprintThingsBaseCmdType(context, dialog , mHandler, contentView, cmd);
        }
    }

    @Override
    public void onClickNeutral(int which, DialogInterface dialog) {
        
    }

    @Override
    public void onClickNegative(int which, DialogInterface dialog) {
        if (handleDialogCmd != null) {
            handleDialogCmd.letDialogDismiss(dialog, cmd, mHandler);
        }
    }

}
