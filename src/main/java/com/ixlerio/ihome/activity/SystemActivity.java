/*
 * Shows the system menu as a grid built from GridViewDataTool's system data and acts on taps by
 * position. Cell 0 does not navigate; it asks for logout confirmation in a text dialog. Cells 1 to
 * 3 open the preference settings, the gateway password screen and the about screen.
 */
package com.ixlerio.ihome.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.childActivity.AboutUsActivity;
import com.ixlerio.ihome.activity.childActivity.SetGWPwdActivity;
import com.ixlerio.ihome.activity.preferenceActivity.SystemSettingActivity;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.GridViewDataTool;

/**
 *设置GridView中的
 *退出
 *偏好设置
 *安全键设置
 *关于我们
 * */


public class SystemActivity extends BaseActivity {

    private GridView gridView; // 网格视图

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

        gridView = (GridView) findViewById(R.id.gridView_main);

        // The click switch relies on this data's order, so reordering the cells here changes what
        // each tap does.
        gridView.setAdapter(new GridViewAdapter(GridViewDataTool.getGridViewDataForSystem(), this, false, gridView));
        doGridViewClick();
    }

    @Override
    public void handleChildMessage(Message msg) {
        // 处理子类接受到的消息
    }

    private void doGridViewClick() {
        // 网格视图Item点击响应
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Positions past 3 match no case and do nothing.
                switch (position) {
                    case 0:
                        // The dialog gets no handler, only the tag "Logout", and this activity
                        // takes no further logout step itself.
                        CustomDialogShow.showCustomTextDialog(SystemActivity.this, 0, R.string.operation_title, R.string.operation_surelogout, null, "Logout", true,false, false);
                        break;
                    case 1:
                        JumpTo(SystemSettingActivity.class);
                        break;
                    case 2:
                        JumpTo(SetGWPwdActivity.class);// 接着跳转到设置网关的安全键
                        break;
                    case 3:
                        JumpTo(AboutUsActivity.class);
                        break;
                }
            }
        });

    }
}
