/*
 * Hosts a MonitorSetFragment and turns the title-bar button into a save button. Saving sends
 * ACTION_ID_OTHERS to the listener the fragment registered through setOnFragmentGetMsg, marks the
 * data as changed and leaves the screen. Leaving reports RESULT_OK after a save and
 * RESULT_CANCELED otherwise.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.childActivity.MessageActivity.OnGetMsgFromActivity;
import com.ixlerio.ihome.fragment.MonitorSetFragment;

public class MonitorSettingActivity extends BaseActivity {

    private Button addButton;
    private OnGetMsgFromActivity mOnFragmentGetMsg;
    private boolean isChangeData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.bindscene);
    }

    @Override
    public void initUi() {
        // The fragment is added only when the container is empty, so after recreation the fragment
        // the manager restored is kept and no second one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.linear_bind_main) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.linear_bind_main, new MonitorSetFragment()).commit();
        }

        addButton = (Button) findViewById(R.id.button_add_device);
        addButton.setText(getString(R.string.operation_save));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnFragmentGetMsg must have run before the button is pressed; only one
                // listener is held, and a later call replaces it.
                mOnFragmentGetMsg.onGetMsgFromActivity(OnGetMsgFromActivity.ACTION_ID_OTHERS, null);
                isChangeData = true;
                doBaseKeyBack();
            }
        });
    }

    public void setOnFragmentGetMsg(OnGetMsgFromActivity mOnFragmentGetMsg) {
        this.mOnFragmentGetMsg = mOnFragmentGetMsg;
    }

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    @Override
    public void doBaseKeyBack() {
        // Setting the result before calling super means the caller receives RESULT_OK only after
        // the save button was pressed.
        setResult(isChangeData ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.doBaseKeyBack();
    }

    @Override
    public void handleChildMessage(Message msg) {

    }
}
