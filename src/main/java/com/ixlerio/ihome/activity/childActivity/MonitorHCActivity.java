/*
 * Plays a multi-channel camera stream into a SurfaceView through HCCamHelper, with one set of
 * snapshot and channel controls for portrait and a second set for landscape. initUi reads the
 * CameraInfo extra, builds both control sets and then applies the current orientation. Channel
 * buttons go through switchPlaySurfaceView, which stores the channel in mCamInfo and restarts
 * playback. Starting runs on a worker thread that logs in once and reuses that session until the
 * port changes. The camera calls, m_iLogID and currPort are guarded by connLock, which uninitSDK
 * also takes to log out.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.util.FileUtil;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.netsdk.HCCamHelper;

public class MonitorHCActivity extends MonitorAbstractActivity implements View.OnClickListener {

    private final String TAG = MonitorTKActivity.class.getSimpleName();

    /**
     * Created in getIntentData; every login, play, stop, capture and logout in this class goes
     * through this one helper.
     */
    private HCCamHelper mCamera;

    private SurfaceView surfaceView;
    /**
     * Set only from startPlay's result and cleared only by a successful stopPlay.
     */
    private boolean playFlag = false;

    private LinearLayout ctrlGroup;
    private LinearLayout ctrlGroupLand;
    private LinearLayout setGroup;
    private LinearLayout setGroupLand;
    
    private RadioGroup ctrlGroup4;
    private RadioGroup ctrlGroup4Land;
    private RadioGroup ctrlGroup8;
    private RadioGroup ctrlGroup8Land;

    private RadioButton channel1Button;
    private RadioButton channel2Button;
    private RadioButton channel3Button;
    private RadioButton channel4Button;
    private RadioButton channel5Button;
    private RadioButton channel6Button;
    private RadioButton channel7Button;
    private RadioButton channel8Button;
    
    private RadioButton channel1ButtonLand;
    private RadioButton channel2ButtonLand;
    private RadioButton channel3ButtonLand;
    private RadioButton channel4ButtonLand;
    private RadioButton channel5ButtonLand;
    private RadioButton channel6ButtonLand;
    private RadioButton channel7ButtonLand;
    private RadioButton channel8ButtonLand;
    
    private Button snapshotButton;
    private Button snapshotButtonLand;
    /**
     * Session id from login; a value below zero means no session, which makes the next start log
     * in.
     */
    private int m_iLogID = -1;
    private final Object connLock = new Object();
    /**
     * Port of the last successful start; compared with mCamInfo.port to decide whether the session
     * must be replaced.
     */
    private int currPort = -1;
    private int currChannel;

    private boolean isLandscape = false;
    private boolean isGroupLandShowing = true;
    
    @Override
    public void initContentView() {
        setContentView(R.layout.monitor_sv_multi);
    }

    @Override
    public void initUi() {
        // Must run before the control setup, because both control-setup methods read
        // mCamInfo.camType.
        getIntentData();

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceView.setOnClickListener(this);

        initPortCtrlUI();
        initLandCtrlUI();
        // Comes after both control setups, because it changes the visibility of the groups they
        // looked up.
        initRotationUI(getResources().getConfiguration());
    }

    private void getIntentData() {
        mCamInfo = (CameraInfo) getIntent().getSerializableExtra("camera");
        mCamera = new HCCamHelper();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initRotationUI(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v == surfaceView) {
            // In portrait a tap on the video does nothing; in landscape it hides or shows both
            // landscape overlay groups together.
            if (isLandscape) {
                if (isGroupLandShowing) {
                    setGroupLand.setVisibility(View.GONE);
                    ctrlGroupLand.setVisibility(View.GONE);
                } else {
                    setGroupLand.setVisibility(View.VISIBLE);
                    ctrlGroupLand.setVisibility(View.VISIBLE);
                }
                
                // This is a plain negation of the flag, which keeps it in step with the visibility
                // just applied.
                isGroupLandShowing = !isGroupLandShowing ? true : false;
            }
        } else if (v == snapshotButton || v == snapshotButtonLand) {
            snapshot();
        } else if (v == channel1Button) {
            // Portrait buttons pass false, so the portrait radio groups are adjusted; the
            // landscape branches below pass true.
            switchPlaySurfaceView(1, false);
        } else if (v == channel2Button) {
            switchPlaySurfaceView(2, false);
        } else if (v == channel3Button) {
            switchPlaySurfaceView(3, false);
        } else if (v == channel4Button) {
            switchPlaySurfaceView(4, false);
        } else if (v == channel5Button) {
            switchPlaySurfaceView(5, false);
        } else if (v == channel6Button) {
            switchPlaySurfaceView(6, false);
        } else if (v == channel7Button) {
            switchPlaySurfaceView(7, false);
        } else if (v == channel8Button) {
            switchPlaySurfaceView(8, false);
        } else if (v == channel1ButtonLand) {
            switchPlaySurfaceView(1, true);
        } else if (v == channel2ButtonLand) {
            switchPlaySurfaceView(2, true);
        } else if (v == channel3ButtonLand) {
            switchPlaySurfaceView(3, true);
        } else if (v == channel4ButtonLand) {
            switchPlaySurfaceView(4, true);
        } else if (v == channel5ButtonLand) {
            switchPlaySurfaceView(5, true);
        } else if (v == channel6ButtonLand) {
            switchPlaySurfaceView(6, true);
        } else if (v == channel7ButtonLand) {
            switchPlaySurfaceView(7, true);
        } else if (v == channel8ButtonLand) {
            switchPlaySurfaceView(8, true);
        }
    }

    @Override
    protected void listenin() {

    }

    @Override
    protected void speakout() {

    }

    @Override
    protected void cruise() {

    }

    @Override
    protected void snapshot() {
        // capture returns raw bytes, which FileUtil turns into a Bitmap before the inherited
        // saveSnapshot handles it. This runs on the UI thread and does not take connLock.
        Bitmap bitmap = FileUtil.Bytes2Bitmap(mCamera.capture());
        saveSnapshot(bitmap);
    }

    @Override
    public void initPortCtrlUI() {
        setGroup = (LinearLayout) findViewById(R.id.set_group);
        snapshotButton = (Button) findViewById(R.id.snapshot);
        snapshotButton.setOnClickListener(this);
        
        ctrlGroup = (LinearLayout) findViewById(R.id.ctrl_group);
        ctrlGroup4 = (RadioGroup) findViewById(R.id.ctrl_group4);
        ctrlGroup8 = (RadioGroup) findViewById(R.id.ctrl_group8);
        channel1Button = (RadioButton) findViewById(R.id.channel1);
        channel2Button = (RadioButton) findViewById(R.id.channel2);
        channel3Button = (RadioButton) findViewById(R.id.channel3);
        channel4Button = (RadioButton) findViewById(R.id.channel4);
        channel5Button = (RadioButton) findViewById(R.id.channel5);
        channel6Button = (RadioButton) findViewById(R.id.channel6);
        channel7Button = (RadioButton) findViewById(R.id.channel7);
        channel8Button = (RadioButton) findViewById(R.id.channel8);
        
        channel1Button.setOnClickListener(this);
        channel2Button.setOnClickListener(this);
        channel3Button.setOnClickListener(this);
        channel4Button.setOnClickListener(this);
        channel5Button.setOnClickListener(this);
        channel6Button.setOnClickListener(this);
        channel7Button.setOnClickListener(this);
        channel8Button.setOnClickListener(this);
        
        // The second row of channel buttons shows only for camType 8; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (8 == mCamInfo.camType) {
            ctrlGroup8.setVisibility(View.VISIBLE);
        } else {
            ctrlGroup8.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initLandCtrlUI() {
        setGroupLand = (LinearLayout) findViewById(R.id.set_group_land);
        snapshotButtonLand = (Button) findViewById(R.id.snapshot_land);
        snapshotButtonLand.setOnClickListener(this);
        
        ctrlGroupLand = (LinearLayout) findViewById(R.id.ctrl_group_land);
        ctrlGroup4Land = (RadioGroup) findViewById(R.id.ctrl_group4_land);
        ctrlGroup8Land = (RadioGroup) findViewById(R.id.ctrl_group8_land);
        channel1ButtonLand = (RadioButton) findViewById(R.id.channel1_land);
        channel2ButtonLand = (RadioButton) findViewById(R.id.channel2_land);
        channel3ButtonLand = (RadioButton) findViewById(R.id.channel3_land);
        channel4ButtonLand = (RadioButton) findViewById(R.id.channel4_land);
        channel5ButtonLand = (RadioButton) findViewById(R.id.channel5_land);
        channel6ButtonLand = (RadioButton) findViewById(R.id.channel6_land);
        channel7ButtonLand = (RadioButton) findViewById(R.id.channel7_land);
        channel8ButtonLand = (RadioButton) findViewById(R.id.channel8_land);
        
        channel1ButtonLand.setOnClickListener(this);
        channel2ButtonLand.setOnClickListener(this);
        channel3ButtonLand.setOnClickListener(this);
        channel4ButtonLand.setOnClickListener(this);
        channel5ButtonLand.setOnClickListener(this);
        channel6ButtonLand.setOnClickListener(this);
        channel7ButtonLand.setOnClickListener(this);
        channel8ButtonLand.setOnClickListener(this);
        
        if (8 == mCamInfo.camType) {
            ctrlGroup8Land.setVisibility(View.VISIBLE);
        } else {
            ctrlGroup8Land.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initRotationUI(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            
            // Landscape hides the action bar and swaps the portrait groups for the landscape ones;
            // the else branch reverses both.
            getActionBarView().setActionBarShow(false);

            setGroup.setVisibility(View.GONE);
            ctrlGroup.setVisibility(View.GONE);
            setGroupLand.setVisibility(View.VISIBLE);
            ctrlGroupLand.setVisibility(View.VISIBLE);

            // Re-checks the stored channel in the set just shown, since each set keeps its own
            // checked state.
            checkRadioGroup(mCamInfo.channel, true);
        } else {
            isLandscape = false;
            
            getActionBarView().setActionBarShow(true);

            setGroup.setVisibility(View.VISIBLE);
            ctrlGroup.setVisibility(View.VISIBLE);
            setGroupLand.setVisibility(View.GONE);
            ctrlGroupLand.setVisibility(View.GONE);

            checkRadioGroup(mCamInfo.channel, false);
        }
    }

    /**
     * The group to clear depends on whether the channel is above 4. Since a RadioGroup only
     * unchecks buttons inside itself, the other group is cleared explicitly before checking.
     */
    private void checkRadioGroup(int channel, boolean isLandScape) {
        if (isLandScape) {
            // Channel 6 clears ctrlGroup4Land and then checks channel6ButtonLand, while channel 3
            // clears ctrlGroup8Land and checks channel3ButtonLand. A channel outside 1 to 8 still
            // clears a group but checks nothing.
            if (channel > 4) {
                ctrlGroup4Land.clearCheck();
            } else {
                ctrlGroup8Land.clearCheck();
            }
            
            if (channel == 1) {
                channel1ButtonLand.setChecked(true);
            } else if (channel == 2) {
                channel2ButtonLand.setChecked(true);
            } else if (channel == 3) {
                channel3ButtonLand.setChecked(true);
            } else if (channel == 4) {
                channel4ButtonLand.setChecked(true);
            } else if (channel == 5) {
                channel5ButtonLand.setChecked(true);
            } else if (channel == 6) {
                channel6ButtonLand.setChecked(true);
            } else if (channel == 7) {
                channel7ButtonLand.setChecked(true);
            } else if (channel == 8) {
                channel8ButtonLand.setChecked(true);
            }
        } else {
            if (channel > 4) {
                ctrlGroup4.clearCheck();
            } else {
                ctrlGroup8.clearCheck();
            }
            
            if (channel == 1) {
                channel1Button.setChecked(true);
            } else if (channel == 2) {
                channel2Button.setChecked(true);
            } else if (channel == 3) {
                channel3Button.setChecked(true);
            } else if (channel == 4) {
                channel4Button.setChecked(true);
            } else if (channel == 5) {
                channel5Button.setChecked(true);
            } else if (channel == 6) {
                channel6Button.setChecked(true);
            } else if (channel == 7) {
                channel7Button.setChecked(true);
            } else if (channel == 8) {
                channel8Button.setChecked(true);
            }
        }
    }

    @Override
    public void initSDK() {

    }

    @Override
    public void uninitSDK() {
        synchronized (connLock) {
        // Stores logout's return value in m_iLogID, so the next start logs in again only if that
        // value is negative.
        m_iLogID = mCamera.logout();
        }
    }

    private void switchPlaySurfaceView(int channel, boolean isLandScape) {
        // Nothing happens when the requested channel is already playing: while playing 2, tapping
        // 2 does nothing, but tapping 5 clears the four-channel group, stores 5, stops and
        // restarts.
        if (!playFlag || channel != mCamInfo.channel) {
            if (isLandScape) {
                if (channel > 4) {
                    ctrlGroup4Land.clearCheck();
                } else {
                    ctrlGroup8Land.clearCheck();
                }
            } else {
                if (channel > 4) {
                    ctrlGroup4.clearCheck();
                } else {
                    ctrlGroup8.clearCheck();
                }
            }

            // Written before the restart because the worker thread passes mCamInfo.channel to
            // startPlay.
            mCamInfo.channel = channel;
            // The stop must come first, because startPlaySurfaceView returns at once while
            // playFlag is still true.
            stopPlaySurfaceView();
            startPlaySurfaceView();
        }
    }

    @Override
    public void startPlaySurfaceView() {
        LogUtil.log(TAG, "startPlaySurfaceView:playFlag=" + playFlag);
        // While playFlag is true, a call neither sends 101 nor starts a thread.
        if (!playFlag) {
            // 显示进度对话框
            getMessageAction().sendMessage(101);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Missing camera details end the thread at once, but the finally block
                        // still sends 100 after the 101 sent above.
                        if (mCamInfo.port == 0 || mCamInfo.camType == 0 || mCamInfo.channel == 0
                                || StringUtil.isNullOrEmpty(mCamInfo.host)
                                || StringUtil.isNullOrEmpty(mCamInfo.username)
                                || StringUtil.isNullOrEmpty(mCamInfo.password)) {
                            return;
                        }

                        sleep(500);

                        synchronized (connLock) {
                        LogUtil.log(TAG, "startPlaySurfaceView:m_iLogID=" + m_iLogID);

                        // The first start logs in, and later starts reuse the session unless the
                        // port differs from currPort. For example, currPort 8000 and a new port
                        // 8001 force a logout and a fresh login.
                        if (m_iLogID < 0) {
                            m_iLogID = mCamera.login(mCamInfo.host, mCamInfo.port, mCamInfo.username,
                                    mCamInfo.password);
                        } else if (currPort != mCamInfo.port) {
                            m_iLogID = mCamera.logout();
                            m_iLogID = mCamera.login(mCamInfo.host, mCamInfo.port, mCamInfo.username,
                                    mCamInfo.password);
                        }

                        // On a failed login, showErrToast maps the helper's lastError. playFlag
                        // and currPort stay as they were, and because m_iLogID is still negative
                        // the next start tries the login again.
                        if (m_iLogID < 0) {
                            showErrToast(mCamera.lastError);
                        } else {
                            // playFlag takes startPlay's result, so a refused stream leaves it
                            // false and a later start tries to play again over the same session.
                            playFlag = mCamera.startPlay(surfaceView, mCamInfo.channel);
                            currChannel = mCamInfo.channel;
                            currPort = mCamInfo.port;
                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // 关闭进度对话框
                        getMessageAction().sendMessage(100);
                    }
                }
            }.start();
        }
    }

    @Override
    public void stopPlaySurfaceView() {
        LogUtil.log(TAG, "stopPlaySurfaceView:playFlag=" + playFlag);
        synchronized (connLock) {
        if (playFlag) {
            // playFlag becomes false only when stopPlay returns true; otherwise it stays true, and
            // the start that follows in switchPlaySurfaceView returns without playing.
            playFlag = !mCamera.stopPlay();
        }
        }
    }

    @Override
    protected void horizontalRotation() {

    }

    @Override
    protected void verticalRotation() {

    }

    @Override
    protected void showErrToast(int errCode) {
        // This default message stays for any code not listed below, including 2, 6 and negative
        // values.
        String errMsg = getString(R.string.hint_connect_fail);
        switch (errCode) {
            case 1:// 用户信息错误
                errMsg = getString(R.string.monitor_result_error_userinfo);
                break;
            case 3:// 未初始化SDK
                errMsg = getString(R.string.monitor_result_no_init);
                break;
            case 4:// 通道号错误
                errMsg = getString(R.string.monitor_result_error_channel);
                break;
            case 5:// 超过限制
                errMsg = getString(R.string.monitor_result_over_limits);
                break;
            case 7:// 服务连接异常
                errMsg = getString(R.string.hint_serviceerror);
                break;
        }
        CustomToast.showToast(this, errMsg, Toast.LENGTH_LONG, true);
    }
}
