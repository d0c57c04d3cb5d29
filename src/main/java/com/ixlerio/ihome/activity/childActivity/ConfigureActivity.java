/*
 * Lists the gateway's online devices and queries their signal strength (RSSI). The device id list
 * is read from the database in initUi and is read again when message 90 reports an online-status
 * change. Message 108 only redraws the adapter with the current list. A tap queries one device, a
 * long press makes it blink, and the button queries every device on a background thread.
 * isRefreshing stops a second sweep from starting while one is running.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.NetSDK;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.adapter.ListViewAdapterForConfigure;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.Iterator;

/**
 * 配置设备的RSSI功能
 */

public class ConfigureActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;//显示已经在线设备的 RSSI
    private ListViewAdapterForConfigure adapterForConfigure; // 显示已经在线设备的 RSSIAdapter
    /**
     * The refresh thread writes this flag and onClick reads it on the UI thread.
     */
    private boolean isRefreshing; // 刷新标识

    private Button mRefreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.general_content_setting);//显示 配置 设备RSSI布局页显示
    }

    @Override
    public void initUi() {
        findViewById(R.id.include_gallery).setVisibility(View.GONE); // 隐藏头部

        mListView = (ListView) findViewById(R.id.listView_device); //显示设备
        TextView emptyTextView = (TextView) findViewById(R.id.emptyView);//如果没有设备需要显示的空布局

        emptyTextView.setText(R.string.hint_no_data);//显示暂无数据
        mListView.setEmptyView(emptyTextView);//把空布局放到ListView上去

//获取在线的设备列表
        mDevIdList = app.dbHelper.selectOnLineDevIDInfo(app.gwID);
        
        adapterForConfigure = new ListViewAdapterForConfigure(this,    mDevIdList);
        mListView.setAdapter(adapterForConfigure);
        doListViewClick();

        mRefreshButton = (Button) findViewById(R.id.button_add_device);//刷新 按钮
        mRefreshButton.setText(R.string.operation_get_all_rssi);//显示全部RSSI
        mRefreshButton.setOnClickListener(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRefreshButton.getLayoutParams();
        // LayoutParams margins are in pixels, so this is 15 px, not 15 dp.
        params.bottomMargin = 15;
        mRefreshButton.setLayoutParams(params);
    }

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    @Override
    public void doListViewClick() {
//点击查询设备RSSI，长按使设备闪烁
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The handlers read mDevIdList when the event arrives, so after a message-90
                // reload they index into the new list.
                String   devId = (String) mDevIdList.get(position);
                SendMessage.sendQueryDevRssiMsg(app.gwID, devId, true);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				 String devId = mDevIdList.get(position);
				NetSDK.sendMakeDevBlinkMsg(app.gwID, devId, "10");
				 // Returning true consumes the long press.
				 return true;
			}
		});
    }

    @Override
    public void onClick(View v) {
        // There are three outcomes. With the network up and no sweep running, a sweep starts. With
        // the network down and no sweep running, an error dialog appears. While a sweep is
        // running, the tap does nothing.
        if (app.isNetWorkCanUse && !isRefreshing) { // 于服务器连接正常
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = true;
                    // The iterator is bound to the list present when the sweep starts, so a reload
                    // during the sweep does not change which devices are queried.
                    Iterator<String> iterator = mDevIdList.iterator();
                    while (iterator != null && iterator.hasNext()) {
                        SendMessage.sendQueryDevRssiMsg(app.gwID, iterator.next(), true);
                    }
                    isRefreshing = false;
                }
            }).start();
        } else if (!isRefreshing) {
            CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
        }
    }

    @Override
    public void handleChildMessage(Message msg) {
        if (msg.what == 108) {
            adapterForConfigure.changeData(mDevIdList);
        } else if (msg.what == 90) { // 设备在线状态 改变的消息传递过来
            mDevIdList = app.dbHelper.selectOnLineDevIDInfo(app.gwID);//只查询 数据库在线的设备信息
            adapterForConfigure.changeData(mDevIdList);
        }
    }
}
