/*
 * Lists the monitors stored for the current gateway, filtered by a three-entry gallery of
 * categories, in view mode or setting mode as chosen by the "mode" extra. Gallery selection and
 * state restore post message 116, which handleChildMessage turns into resetView re-querying the
 * database; a RESULT_OK for request 1001 reloads too. In view mode a tap opens the monitor, while
 * in setting mode an action sheet offers delete, modify or cancel, and an add button creates a new
 * entry. The inherited mSaveGalleryPosition and mSaveListViewPosition carry selections from the
 * listeners to performClickActionButton.
 */
package com.ixlerio.ihome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.ListViewAdapterForMonitor;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.camera.CameraUtil;
import com.ixlerio.ihome.tools.GalleryAdapterTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MonitorActivity extends BaseActivity {
    private CustomGallery galleryFlow;
    private ListView monitorListView;
    private ListViewAdapterForMonitor adapterForMonitor;
    private boolean settingMode;
    /**
     * Replaced by resetView, which also hands it to the adapter; list positions index this field,
     * so the two must stay in step.
     */
    private List<Map> orgListData = new ArrayList<Map>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    @Override
    public void initContentView() {
        // The intent must carry extras; MainHomeActivity passes "mode" false for viewing and true
        // for setting.
        settingMode = getIntent().getExtras().getBoolean(
                "mode");
        if (settingMode) {
            setContentView(R.layout.general_content_setting);
        } else {
            setContentView(R.layout.general_content_control);
        }
    }

	@Override
    public void initUi() {
        monitorListView = (ListView) findViewById(R.id.listView_device);
        TextView emptyTextView = (TextView) findViewById(R.id.emptyView);
        emptyTextView.setText(R.string.hint_no_data);
        monitorListView.setEmptyView(emptyTextView);
        adapterForMonitor = new ListViewAdapterForMonitor(
                orgListData, this, settingMode);
        monitorListView.setAdapter(adapterForMonitor);
        doListViewClick();
        // init gallery
        galleryFlow = (CustomGallery) findViewById(R.id.gallery1);
        galleryFlow.setAdapter(GalleryAdapterTool
                .setGalleryAdapterForMonitor(this));
        // Starts on the second category. The list itself is filled through the 116 message once
        // the gallery reports a selection.
        galleryFlow.setSelection(1);
        doGalleryClick();
        // init add item button
        Button monitorAddButton = (Button) findViewById(R.id.button_add_device);
        if (monitorAddButton != null) {
            monitorAddButton.setText(R.string.monitor_add);
            if (settingMode) {
                monitorAddButton.setVisibility(View.VISIBLE);
            } else {
                monitorAddButton.setVisibility(View.GONE);
            }
            monitorAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 means "add a new monitor" in performClickActionButton.
                    performClickActionButton(-1);
                }
            });
        }
    }

    @Override
    public void doGalleryClick() {
        galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Stored before 116 is sent, so resetView queries the types of the newly selected
                // category.
                mSaveGalleryPosition = position;
                getMessageAction()
                        .sendMessage(116);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void doListViewClick() {
        final ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addItem(initListViewActionButtons());
        monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                mSaveListViewPosition = position;
                if (settingMode) {
                    actionSheet.showAtBottom(view);
                } else {
                    // View mode goes straight to id 1, the same path as modify.
                    performClickActionButton(1);
                }
            }
        });
    }

    private ActionButton[] initListViewActionButtons() {
        // Parallel to names and styles: 0 delete, 1 modify, -1 cancel; the listener ignores -1.
        int[] ids = new int[] { 0, 1, -1 };
        int[] names = new int[] { R.string.operation_delete, R.string.operation_modify,
         R.string.operation_cancle };
        ActionButton.ActionStyle[] styles = new ActionButton.ActionStyle[] { ActionButton.ActionStyle.Warn,
                ActionButton.ActionStyle.Normal, ActionButton.ActionStyle.Cancel };
        return addActionButtons(ids, names, styles);
    }

    private final ActionButton[] addActionButtons(int[] ids, int[] names,
            ActionButton.ActionStyle[] styles) {
        int num = ids.length;
        ActionButton[] actionButtons = new ActionButton[num];
        for (int i = 0; i < num; i++) {
            actionButtons[i] = new ActionButton.Builder(this).setID(ids[i])
                    .setName(names[i]).setStyle(styles[i])
                    .setListener(onClickActionButton).create();
        }
        return actionButtons;
    }

    private final ActionButton.OnClickActionButton onClickActionButton = new ActionButton.OnClickActionButton() {
        @Override
        public void onClickActionButton(Context context, int actionViewID) {
            if (actionViewID == -1) {
                // don't process
            } else {
                performClickActionButton(actionViewID);
            }
        }
    };

    void performClickActionButton(int actionViewID) {
        CameraInfo camInfo = new CameraInfo();
        // Add: the camera type comes from the gallery position (0 to 1, 1 to 4, 2 to 11). Any
        // other id loads the tapped row together with app.gwIP.
        if (actionViewID == -1) {
            if (mSaveGalleryPosition == 0) {
                camInfo.camType = 1;
            } else if (mSaveGalleryPosition == 1) {
                camInfo.camType = 4;
            } else if (mSaveGalleryPosition == 2) {
                camInfo.camType = 11;
            }
        } else {
            Map monitorInfo = orgListData.get(mSaveListViewPosition);
            CameraUtil.initViewMonitorData(monitorInfo, camInfo,
                    app.gwIP);
        }
        // 0 deletes; 1 and -1 open viewMonitor with the mode and the id.
        if (actionViewID == 0) {
            deleteMonitor(camInfo);
        } else if (actionViewID == 1
                || actionViewID == -1) {
            CameraUtil.viewMonitor(this, camInfo, settingMode,
                    actionViewID);
        }
    }

    void deleteMonitor(CameraInfo camInfo) {
        // Deletes by camera id and gateway, then requests a reload through message 116.
        app.dbHelper.deleteFromMonitor(camInfo.camId, app.gwID);
        // refresh the list after deleting
        app.childHandler.sendEmptyMessage(116);
    }

    /*
     * When the screen restoring after rotation, always need re-init view
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getMessageAction().sendMessage(116);
    }

    private void resetView() {
        orgListData = app.dbHelper.selectMonitorInfo(app.gwID, getMonitorTypeByPos());
        adapterForMonitor.changeData(orgListData);
    }

	/**
	 * Builds a comma-separated type list: position 0 gives "1", position 1 gives "4,8", anything
	 * else gives "11,12". Each type used when adding is the first entry of its category's list.
	 */
	String getMonitorTypeByPos() {
		String type = "";
		if(mSaveGalleryPosition == 0) {
			type = String.valueOf(1);
		}else if(mSaveGalleryPosition == 1) {
			type += String.valueOf(4);
			type += "," + String.valueOf(8);
		}else {
			type += String.valueOf(11);
			type += "," + String.valueOf(12);
		}
		
		return type;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1001:
            // Only request 1001 with RESULT_OK reloads the list; other request codes go to super.
            if (resultCode == Activity.RESULT_OK) {
                resetView();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void handleChildMessage(Message msg) {
        switch (msg.what) {
        case 116:
            resetView();
            break;
        default:
            break;
        }
    }
}
