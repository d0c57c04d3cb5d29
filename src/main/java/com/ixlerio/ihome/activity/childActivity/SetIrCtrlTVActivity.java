/*
 * Handles TV infrared keys, but initUi only loads the intent data and builds no grid. Three
 * overridden hooks, the two formatting methods and getCurrentKeySetFooter, return null. Message
 * 102 saves irList when the network is usable and otherwise shows an error dialog. Message 106
 * closes the activity.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.CustomDialogShow;

public class SetIrCtrlTVActivity extends BaseSetIrCtrlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.main);
    }

    @Override
    public void initUi() {
        getIntentData();
    }

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    @Override
    protected String getFormatedCode(int keySetHeader, String keySetFooter) {
        return null;
    }

    @Override
    protected String getFormatedName(String keySet) {
        return null;
    }

    @Override
    protected String getCurrentKeySetFooter() {
        return null;
    }

    @Override
    public void handleChildMessage(Message msg) {
        // As in the general activity, a failed network check shows a dialog and leaves irList
        // unsaved.
        if (msg.what == 102) {
            /* save the device button name changes */
            if (app.isNetWorkCanUse) {
                saveIrInfoBath(irList);
            }
            else {
                CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
            }
        }
        else if (msg.what == 106) {
            /* back button */
            finish(this, false);
        }
    }
}
