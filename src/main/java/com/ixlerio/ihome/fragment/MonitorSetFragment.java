/*
 * Form for adding or editing a camera entry, prefilled from the CameraInfo passed in the "camera"
 * intent extra. The camera type decides which of the five type tabs stay visible, which of the
 * UID, port and user rows show, and whether the native camera SDK is started. Switching tabs
 * writes the matching type back into the shared mCamInfo. A QR scan or a search fills the UID
 * field, and the area field opens an area search. When the host activity sends its message, the
 * field values are inserted as a new row or update the existing row, depending on the "mode"
 * extra.
 */
package com.ixlerio.ihome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cc.talletro.ihome.wan.util.StringUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.library.integration.IntentIntegratorSupportV4;
import com.google.zxing.integration.android.IntentResult;
import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.customview.loader.interfaces.Searcher;
import com.ixlerio.customview.tabs.TabPagerSpace;
import com.ixlerio.customview.tabs.TabView;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.childActivity.MessageActivity;
import com.ixlerio.ihome.activity.childActivity.MonitorSettingActivity;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.loader.AreaSearchCallBack;
import com.ixlerio.ihome.loader.MonitorSearchCallBack;
import com.ixlerio.ihome.util.LogUtil;

import object.p2pipcam.nativecaller.NativeCaller;

public class MonitorSetFragment extends Fragment implements MessageActivity.OnGetMsgFromActivity {

    /**
     * Tab indices in the order initView adds them; tabPos2CameraType maps the last four to camera
     * types 4, 8, 11 and 12.
     */
    private static final int TAB_0_IP = 0;
    private static final int TAB_1_DVR_4 = 1;
    private static final int TAB_2_DVR_8 = 2;
    private static final int TAB_3_CLOUD_1 = 3;
    private static final int TAB_4_CLOUD_2 = 4;
    /**
     * From the "mode" extra, defaulting to 0. Mode 0 inserts a new row on save and any other mode
     * updates row camId; mode 1 also preloads the host from the database.
     */
    private int mSettingMode;
    private EditText nameEditText, pwdEditText, hostEditText, areaEditText;
    private EditText userEditText, portEditText, uidEditText;
    private LinearLayout hostLinearLayout;
    private LinearLayout uidLinearLayout;
    private LinearLayout portLinearLayout;
    private LinearLayout userLinearLayout;
    private TabView mTabView;
    private Button mScanQRCode;
    private Button mSearchQRCode;
    private BaseActivity mActivity;
    private CameraInfo mCamInfo;
    private SearchLoaderManager mSearchLoaderManager;
    private AreaSearchCallBack mAreaSearchCallBack;
    private MonitorSearchCallBack mMonitorSearchCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host is a MonitorSettingActivity that
        // also extends BaseActivity.
        mActivity = (BaseActivity) activity;
        MonitorSettingActivity monitorSettingActivity = (MonitorSettingActivity) activity;
        monitorSettingActivity.setOnFragmentGetMsg(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monitor_fragment, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View view) {
        mTabView = (TabView) view.findViewById(R.id.monitor_tab);
        mTabView.addTab(new TabPagerSpace(this.getActivity())
                .setIndicator(this.getString(R.string.monitor_default_type)));
        mTabView.addTab(new TabPagerSpace(this.getActivity())
                .setIndicator(this.getString(R.string.monitor_default_type4)));
        mTabView.addTab(new TabPagerSpace(this.getActivity())
                .setIndicator(this.getString(R.string.monitor_default_type8)));
        mTabView.addTab(new TabPagerSpace(this.getActivity())
                .setIndicator(this.getString(R.string.monitor_default_cloud_1)));
        mTabView.addTab(new TabPagerSpace(this.getActivity())
                .setIndicator(this.getString(R.string.monitor_default_cloud_2)));
        uidLinearLayout = (LinearLayout) view.findViewById(R.id.monitor_uid_LinearLayout);
        uidEditText = (EditText) view.findViewById(R.id.monitor_uid_EditText);
        mScanQRCode = (Button) view.findViewById(R.id.monitor_scan_qrcode);
        mSearchQRCode = (Button) view.findViewById(R.id.monitor_search_qrcode);
        nameEditText = (EditText) view.findViewById(R.id.monitor_name_EditText);
        hostLinearLayout = (LinearLayout) view.findViewById(R.id.monitor_host_LinearLayout);
        hostEditText = (EditText) view.findViewById(R.id.monitor_host_EditText);
        portLinearLayout = (LinearLayout) view.findViewById(R.id.monitor_port_LinearLayout);
        portEditText = (EditText) view.findViewById(R.id.monitor_port_EditText);
        userLinearLayout = (LinearLayout) view.findViewById(R.id.monitor_user_LinearLayout);
        userEditText = (EditText) view.findViewById(R.id.monitor_user_EditText);
        pwdEditText = (EditText) view.findViewById(R.id.monitor_pwd_EditText);
        areaEditText = (EditText) view.findViewById(R.id.monitor_area_EditText);

        // All setup below needs a camera extra; without one, no listeners, prefills or search
        // callbacks are set.
        mCamInfo = (CameraInfo) mActivity.getIntent().getSerializableExtra("camera");
        mSettingMode = getActivity().getIntent().getIntExtra("mode", 0);

        if (mCamInfo != null) {
            // Type 1 keeps only the IP tab and shows the port and user rows while hiding the UID
            // row.
            if (1 == mCamInfo.camType) {
                mTabView.setTabGone(MonitorSetFragment.TAB_1_DVR_4);
                mTabView.setTabGone(MonitorSetFragment.TAB_2_DVR_8);
                mTabView.setTabGone(MonitorSetFragment.TAB_3_CLOUD_1);
                mTabView.setTabGone(MonitorSetFragment.TAB_4_CLOUD_2);
                mTabView.setCurrentTab(MonitorSetFragment.TAB_0_IP);
                uidLinearLayout.setVisibility(View.GONE);
                portLinearLayout.setVisibility(View.VISIBLE);
                userLinearLayout.setVisibility(View.VISIBLE);
            } else if (11 != mCamInfo.camType
                    && 12 != mCamInfo.camType) {
                mTabView.setTabGone(MonitorSetFragment.TAB_0_IP);
                mTabView.setTabGone(MonitorSetFragment.TAB_3_CLOUD_1);
                mTabView.setTabGone(MonitorSetFragment.TAB_4_CLOUD_2);
                if (8 == mCamInfo.camType) {
                    mTabView.setCurrentTab(MonitorSetFragment.TAB_2_DVR_8);
                } else {
                    mTabView.setCurrentTab(MonitorSetFragment.TAB_1_DVR_4);
                }
                uidLinearLayout.setVisibility(View.GONE);
                portLinearLayout.setVisibility(View.VISIBLE);
                userLinearLayout.setVisibility(View.VISIBLE);
            } else {
                mTabView.setTabGone(MonitorSetFragment.TAB_0_IP);
                mTabView.setTabGone(MonitorSetFragment.TAB_1_DVR_4);
                mTabView.setTabGone(MonitorSetFragment.TAB_2_DVR_8);
                if (12 == mCamInfo.camType)
                    mTabView.setCurrentTab(MonitorSetFragment.TAB_4_CLOUD_2);
                else
                    mTabView.setCurrentTab(MonitorSetFragment.TAB_3_CLOUD_1);
                uidLinearLayout.setVisibility(View.VISIBLE);
                portLinearLayout.setVisibility(View.GONE);
                userLinearLayout.setVisibility(View.GONE);
                initCloudSDK();
            }

            mTabView.setOnTabChangedListener(mOnTabChangedListener);
            mScanQRCode.setOnClickListener(mScanOnClickListener);
            mSearchQRCode.setOnClickListener(mSearchOnClickListener);
            // The area field opens the area search both when clicked and when it gains focus.
            areaEditText.setOnClickListener(mSearchOnClickListener);
            areaEditText.setOnFocusChangeListener(mFocusChangeListener);
            if (!StringUtil.isNullOrEmpty(mCamInfo.camName))
                nameEditText.setText(mCamInfo.camName);
            if (!StringUtil.isNullOrEmpty(mCamInfo.uid))
                uidEditText.setText(mCamInfo.uid);
            if (1 == mSettingMode) {
                // In edit mode the host is read from the stored monitor row by camId, because it
                // is not taken from CameraInfo.
                String host = (String) mActivity.app.dbHelper.selectMonitorInfoByID(mCamInfo.camId).get("T_MONITOR_HOST");
                hostEditText.setText(host);
            }
            // A port of 0 is treated as unset and leaves the field empty.
            if (mCamInfo.port != 0)
                portEditText.setText(String.valueOf(mCamInfo.port));
            if (!StringUtil.isNullOrEmpty(mCamInfo.username))
                userEditText.setText(mCamInfo.username);
            if (!StringUtil.isNullOrEmpty(mCamInfo.password))
                pwdEditText.setText(mCamInfo.password);
            if (!StringUtil.isNullOrEmpty(mCamInfo.password))
                pwdEditText.setText(mCamInfo.password);
            if (!StringUtil.isNullOrEmpty(mCamInfo.areaID)) {
                // The area ID is kept in the view tag and the name in the text; the save step
                // reads both.
                areaEditText.setTag(mCamInfo.areaID);
                areaEditText.setText(mCamInfo.areaName);
            }

            mSearchLoaderManager = SearchLoaderManager.getInstance();
            // The callbacks are bound to uidEditText and areaEditText, so search results are
            // written straight into those fields.
            mMonitorSearchCallBack = new MonitorSearchCallBack(mActivity.app, uidEditText, mCamInfo);
            mAreaSearchCallBack = new AreaSearchCallBack(mActivity.app, areaEditText);
        }
    }

    private View.OnClickListener mScanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starting the scan through this fragment sends its result to this fragment's
            // onActivityResult.
            IntentIntegratorSupportV4 iisv4 = new IntentIntegratorSupportV4(MonitorSetFragment.this);
            iisv4.initiateScan();
        }
    };

    private View.OnClickListener mSearchOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The searcher is chosen by which view was clicked; both searches use loader ID 10002.
            Searcher searcher = null;
            if (v == mSearchQRCode) {
                searcher = mMonitorSearchCallBack;
            } else if (v == areaEditText) {
                searcher = mAreaSearchCallBack;
            }

            mSearchLoaderManager.startLoader(getActivity(), 10002, searcher);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request is not a scan, and that case is passed
        // to super.
        IntentResult result = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);

        if (result != null) {
            String content = result.getContents();
            // A cancelled scan has no contents, so the UID field is left unchanged.
            if (content != null) {
                mMonitorSearchCallBack.setView(content);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private TabView.OnTabChangedListener mOnTabChangedListener = new TabView.OnTabChangedListener() {
        @Override
        public void onTabChanged(int index) {
            tabPos2CameraType();
        }

        @Override
        public boolean onPreTabChange(int index) {
            return false;
        }

        @Override
        public void onTabLongClicked(int index) {
            // A long press on any tab toggles the host row; isShown is also false while an
            // ancestor is hidden, so in that case the row is made visible.
            boolean isShown = hostLinearLayout.isShown();
            if (!isShown) {
                hostLinearLayout.setVisibility(View.VISIBLE);
            } else {
                hostLinearLayout.setVisibility(View.GONE);
            }
        }
    };
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus runs the same search as a click; losing focus does nothing.
            if (hasFocus)
                mSearchOnClickListener.onClick(areaEditText);
        }
    };

    private void tabPos2CameraType() {
        int currentTab = mTabView.getCurrentTab();
        // The IP tab leaves camType unchanged, so a type-1 camera keeps type 1.
        switch (currentTab) {
            case MonitorSetFragment.TAB_0_IP:
                break;
            case MonitorSetFragment.TAB_1_DVR_4:
                mCamInfo.camType = 4;
                break;
            case MonitorSetFragment.TAB_2_DVR_8:
                mCamInfo.camType = 8;
                break;
            case MonitorSetFragment.TAB_3_CLOUD_1:
                mCamInfo.camType = 11;
                break;
            case MonitorSetFragment.TAB_4_CLOUD_2:
                mCamInfo.camType = 12;
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uninitCloudSDK();
    }

    private void initCloudSDK() {
        // Init Camera SDK
        LogUtil.log("MonitorVSActivity", "NativeCaller.Init");
        NativeCaller.Init();
    }

    private void uninitCloudSDK() {
        LogUtil.log("MonitorVSActivity", "NativeCaller.StopSearch");
        // The search is stopped before Free releases the SDK.
        NativeCaller.StopSearch();

        LogUtil.log("MonitorVSActivity", "NativeCaller.Free");
        NativeCaller.Free();
    }

    @Override
    public void onGetMsgFromActivity(int actionId, Message msg) {
        // The type comes from mCamInfo, which tab changes keep in step; every other value is read
        // from the form when the host asks to save.
        String type = String.valueOf(mCamInfo.camType);
        String name = String.valueOf(nameEditText.getText());
        String uid = String.valueOf(uidEditText.getText());
        String host = String.valueOf(hostEditText.getText());
        String port = String.valueOf(portEditText.getText());
        String user = String.valueOf(userEditText.getText());
        String pwd = String.valueOf(pwdEditText.getText());
        String areaID = String.valueOf(areaEditText.getTag());
        String areaName = String.valueOf(areaEditText.getText());
        if (mSettingMode == 0) {
            // A new row takes the current maximum ID plus one, so a maximum of 7 gives 8.
            int id = mActivity.app.dbHelper.selectMaxIDFromMonitor() + 1;
            mActivity.app.dbHelper.insertMonitor(id, areaID, areaName, name, type, uid, host, port, user, pwd, mActivity.app.gwID);
        } else {
            // An edit rewrites the row with the same camId, using the same field order as the
            // insert.
            mActivity.app.dbHelper.updateMonitor(mCamInfo.camId, areaID, areaName, name, type, uid, host, port, user, pwd, mActivity.app.gwID);
        }
    }

}
