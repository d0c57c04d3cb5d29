/*
 * Shows how much data the app has sent and received since the app started and in total, and
 * refreshes itself on a message loop keyed by the process uid. onResume sends message uid,
 * handleChildMessage answers it by calling initTrafficStus, and initTrafficStus redraws the counts
 * and schedules the next refresh 40 seconds later. onDestroy removes any pending refresh.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.util.FileUtil;

public class TrafficStatusActivity extends BaseActivity {

    private TextView todaySend;
    private TextView todayRece;
    private TextView totalRece;
    private TextView totalSend;

    /**
     * The process uid serves as the message code for the refresh loop.
     */
    private int uid = Process.myUid();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.traffic_stus);
    }

    @Override
    public void initUi() {
        todaySend = (TextView) findViewById(R.traffic.today_send);
        todayRece = (TextView) findViewById(R.traffic.today_rece);
        totalSend = (TextView) findViewById(R.traffic.total_send);
        totalRece = (TextView) findViewById(R.traffic.total_rece);
    }

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    /**
     * "Today" is the current counter minus its value at app start, so a send counter of 5000 with
     * a start value of 2000 shows 3000 bytes. "Total" adds the current counter to the value stored
     * at shutdown.
     */
    public void initTrafficStus() {
        String sendTodayDataString = FileUtil.byteCountToDisplaySize(app.getSendData()
                - app.appStartedSendData);
        String reslt = FileUtil.byteCountToDisplaySize(app.getReceData()
                - app.appStartedReceData);
        todaySend.setText(sendTodayDataString);
        todayRece.setText(reslt);

        String totalSendString = FileUtil.byteCountToDisplaySize(app.getSendData()
                + app.mPreference.getShutDownTrafficSendData());

        String totalRecevString = FileUtil.byteCountToDisplaySize(app.getReceData()
                + app.mPreference.getShutDownTrafficReceData());
        totalRece.setText(totalRecevString);
        totalSend.setText(totalSendString);

        // Removing the pending message before scheduling keeps only one refresh queued, even when
        // onResume has sent another.
        getMessageAction().removeMessage(uid);
        getMessageAction().sendMessageDelay(uid, 40000L);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessageAction().sendMessage(uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMessageAction().removeMessage(uid);
    }

    @Override
    public void handleChildMessage(Message msg) {
        if (msg.what == uid) {
            initTrafficStus();
        }

    }
}
