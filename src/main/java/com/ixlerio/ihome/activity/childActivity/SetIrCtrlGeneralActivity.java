/*
 * Shows an infrared device's keys as a grid of buttons in one of two modes, chosen by isControl.
 * In study mode it loads every stored key and shows an add button that appends default-named keys,
 * and a tap opens a rename dialog. In control mode it loads only studied keys, and a tap sends the
 * key's stored code. irList is the one list shared by the activity, the adapter and the dialog
 * setup. clickPosition carries a study-mode tap forward to message 119, which marks that key
 * studied in memory and in the database.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.CustomDialogShow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetIrCtrlGeneralActivity extends BaseSetIrCtrlActivity {
    /** grid view */
    private GridView gridView;
    /** grid view adapter */
    public GridViewAdapterForDeviceIr adapterForIr;
    /** the position of current action button */
    public int clickPosition = -1;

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
        // isControl, devID, devEp and devName are read below, so the intent data must be loaded
        // first.
        getIntentData();
        if (isControl) {/* control */
            /* only the studied keys */
            irList = app.dbHelper.selectDevIRInfoWhichStudyed(devID, devEp, app.gwID, "1");
        }
        else {/* study */
            findViewById(R.id.ir_add_button).setVisibility(View.VISIBLE);
            Button addKeyCodeButton = (Button) findViewById(R.id.button_add_device);
            addKeyCodeButton.setText(getString(R.string.operation_add_key));
            addKeyCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addIrButton();
                }
            });
            /* query the device's key code information from db */
            irList = app.dbHelper.selectAllDevIRInfo(devID, devEp, app.gwID);
            /* check the current status */
            isNewAddKey = irList.isEmpty();
        }
        /* set up the list view adapter */
        gridView = (GridView) findViewById(R.id.gridView_main);
        // The adapter keeps the same list object as irList, so entries added to irList appear once
        // changeData triggers a redraw.
        adapterForIr = new GridViewAdapterForDeviceIr(irList);
        gridView.setAdapter(adapterForIr);
        /* set the title to device name */
        getActionBarView().setTitleSequence(devName);
    }

    /**
     * Adds a key to irList only; it is not written anywhere until message 102 saves the list. The
     * key starts with status "0", meaning unstudied, so its text is drawn white. Its key set and
     * code are both the list size plus 511, so with 3 keys present the new one gets "514".
     */
    private void addIrButton() {
        /* add a new key */
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("T_DEVICE_IR_ID", devID);
        tempMap.put("T_DEVICE_IR_EP", devEp);
        tempMap.put("T_DEVICE_IR_GW_ID", app.gwID);
        tempMap.put("T_DEVICE_IR_STATUS", "0");
        int size = irList.size();
        //通用，键名也使用默认名
        tempMap.put("T_DEVICE_IR_NAME", getString(R.string.operation_key));
        tempMap.put("T_DEVICE_IR_KEYSET", String.valueOf(size + 511));
        tempMap.put("T_DEVICE_IR_CODE", String.valueOf(size + 511));
        irList.add(tempMap);
        // Besides redrawing the grid, this marks the data as changed.
        adapterForIr.changeData(irList);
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
        // Message 102 saves all of irList in one call, but only when the network is usable;
        // otherwise a dialog is shown and nothing is saved.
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
        else if (msg.what == 119) {
            // Guards against a 119 message when no key has been tapped in study mode.
            if (clickPosition == -1) {
                return;
            }
            String status = "1";
            // Status "1" marks the key as studied. From then on control mode lists it, lets it
            // send its code, and colors its text.
            Map map = irList.get(clickPosition);
            map.put("T_DEVICE_IR_STATUS", status);
            adapterForIr.changeData(irList);
            /* update database for this keyset */
            String keySet = String.valueOf(map.get("T_DEVICE_IR_KEYSET"));
            // The database row is matched by this key set string together with the device id and
            // gateway id; the endpoint is not passed.
            app.dbHelper.updateDevIrStatus(devID, keySet, status, app.gwID);
            /* show toast */
            CustomToast.showToast(SetIrCtrlGeneralActivity.this, getString(R.string.hint_send_ok), Toast.LENGTH_LONG, false);
        }
    }

    /** Grid view adapter for device button setting */
    public class GridViewAdapterForDeviceIr extends BaseAdapter {
        /**
         * row data
         */
        private List<Map> listData;

        public GridViewAdapterForDeviceIr(List<Map> listData) {
            this.listData = listData;
        }

        @Override
        public int getCount() {
            // A null or empty list yields no cells, so getView is never asked for a position.
            if (listData == null || listData.isEmpty()) {
                return 0;
            }
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh Button is built on every call and convertView is ignored, so every redraw
            // rebuilds all cells.
            Button button = new Button(SetIrCtrlGeneralActivity.this);
            button.setBackgroundResource(R.drawable.button_device_ir_selector);
            button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            final Map map = listData.get(position);
            button.setText(String.valueOf(map.get("T_DEVICE_IR_NAME")));
            /* check the button status */
            if (isControl) {
                // Studied keys use blue text in control mode and red-orange in study mode;
                // unstudied keys stay white in both.
                checkButtonStatus(button, map, R.color.holo_blue_light);
            }
            else {
                checkButtonStatus(button, map, R.color.red_orange);
            }
            /* set up the button click listener */
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isControl) {
                        /* study */
                        clickPosition = position;
                        // Only the last cell passes true to the dialog. With 4 keys, a tap at
                        // position 3 passes true, and positions 0 to 2 pass false.
                        if (clickPosition == getCount() - 1) {
                            /* show three button dialog for the last key */
                            CustomDialogShow.showCustomThreeButtonDialogForDeviceIr(SetIrCtrlGeneralActivity.this, setUpEditext(position), true, true, false, false);
                        }
                        else {
                            /* show three button dialog */
                            CustomDialogShow.showCustomThreeButtonDialogForDeviceIr(SetIrCtrlGeneralActivity.this, setUpEditext(position), false, true, false, false);
                        }
                    }
                    else {
                        /* control */
                        if ("1".equals(map.get("T_DEVICE_IR_STATUS"))) {
                            // Only keys whose status is "1" send their code; any other status
                            // shows the not-studied toast instead.
                            String irCode = String.valueOf(map.get("T_DEVICE_IR_CODE"));
                            controlOrStudyKeyCode("2", irCode, false, null);
                        }
                        else {
                            /* show a toast which indicate this key hasn't been studied */
                            CustomToast.showToast(SetIrCtrlGeneralActivity.this, getString(R.string.hint_study_error), Toast.LENGTH_SHORT, false);
                        }
                    }
                }
            });
            return button;
        }

        /**
         * set up the button color with button status
         *
         * @param button
         * @param map
         * @param color
         */
        public void checkButtonStatus(Button button, Map map, int color) {
            // String.valueOf turns a missing status into "null". That value falls to the last
            // branch and is drawn white, the same as "0".
            String stus = String.valueOf(map.get("T_DEVICE_IR_STATUS"));
            if ("0".equals(stus)) {/* unused button */
                button.setTextColor(getResources().getColor(R.color.white));
            }
            else if ("1".equals(stus)) {/* used button */
                button.setTextColor(getResources().getColor(color));
            }
            else {
                button.setTextColor(getResources().getColor(R.color.white));
            }
        }

        /**
         * change the changed map to the adapter, and then update the grid view
         * at the same time
         *
         * @param listData
         */
        public void changeData(List<Map> listData) {
            // Replaces the adapter's list reference; callers here always pass irList, which keeps
            // it in step with setUpEditext.
            this.listData = listData;
            if (!isChanged) {
                isChanged = true;
            }
            notifyDataSetChanged();
        }

        /**
         * set up the edittext view with the map in the dialog
         *
         * @param position
         * @return
         */
        private View setUpEditext(int position) {
            /* set up the content view of the change name dialog */
            View contentView = View.inflate(SetIrCtrlGeneralActivity.this, R.layout.share_content_phone, null);
            /* set up the hint text */
            TextView textView = (TextView) contentView.findViewById(R.id.textView_hint);
            textView.setText(getString(R.string.hint_name));
            /* set up the info */
            EditText info = (EditText) contentView.findViewById(R.id.editText_phonenum);
            /* the key name */
            Map tempDevicesMap = irList.get(position);
            // The name comes from irList, not from the adapter's listData. The two agree because
            // changeData is only ever given irList.
            info.setText(String.valueOf(tempDevicesMap.get("T_DEVICE_IR_NAME")));
            // The tag is the same map object held in irList, so editing the map through the tag
            // edits that key's entry directly.
            info.setTag(tempDevicesMap);
            // Selecting all on focus lets typing replace the default key name in one step.
            info.setSelectAllOnFocus(true);
            return contentView;
        }
    }
}
