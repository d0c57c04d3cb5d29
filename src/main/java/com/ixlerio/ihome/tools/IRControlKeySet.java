/*
 * Shows a dialog with a grid of a device's stored IR keys and passes the chosen key to a caller,
 * and looks up a key's stored name from a key code. The constructor builds the dialog and adapter
 * once. chooseDevIrKeyToSet then reloads the adapter for one device and shows the dialog, so one
 * instance can be reused for many devices.
 */
package com.ixlerio.ihome.tools;

import android.view.View;
import android.widget.GridView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.adapter.GridViewAdapterForSetIRTask;

import java.util.List;
import java.util.Map;

public class IRControlKeySet {
	
	private GridView mGridView;
	private CustomDialog mCustomDialog;
	private GridViewAdapterForSetIRTask gridViewAdapterForSetIRTask;
	private MainApplication mApp;
	
	public IRControlKeySet(BaseActivity context){
		mApp=context.app;
		View view=View.inflate(context, R.layout.scene_task_ir_gridview, null);
		mGridView=(GridView) view.findViewById(R.id.gridView_main);
		 CustomDialog.Builder mBuilder=new CustomDialog.Builder(context);
		 mBuilder.setTitle(R.string.hint_device_ir_title);
		 mBuilder.setContentView(view);
		 mBuilder. setAutoDismiss(true);
		 mBuilder.setMiddleButton(R.string.operation_cancle, null);
		 mCustomDialog = mBuilder.create(false, false);
		 
		// The adapter holds the same dialog instance that chooseDevIrKeyToSet shows.
		gridViewAdapterForSetIRTask=new GridViewAdapterForSetIRTask(mApp,mCustomDialog);
		mGridView.setAdapter(gridViewAdapterForSetIRTask);
	}
	public void chooseDevIrKeyToSet(String devId,OnChooseKeyListener listener){

		// Rows are read for the current gateway. The list and the listener are handed to the
		// adapter before the dialog is shown.
		List<Map> irList = mApp.dbHelper.selectDevIRInfoWhichStudyed(
				devId, "14", mApp.gwID, "1");
		gridViewAdapterForSetIRTask.changeData(irList,listener);
		mCustomDialog.show();
	}
	
	public interface OnChooseKeyListener{
		public void onChooseKey(String irName,String irCode);
	}
	/**
	 * Drops the first character of keyCode before the lookup, so "A12" is looked up as "12". An
	 * empty stored name falls back to defaultVaule, and a null or empty keyCode returns
	 * defaultVaule unchanged.
	 */
	public String getIRControlNameByKeyCode(String devID, String keyCode,String defaultVaule){
		if (!StringUtil.isNullOrEmpty(keyCode)) {
			String realKeyCode=keyCode;
			if (keyCode.length()>=1) {
				realKeyCode=keyCode.substring(1);
			}
			Map irMap = mApp.dbHelper.selectDevIRInfoWithCode(devID,
					"14", mApp.gwID, realKeyCode);
			String name = String.valueOf(irMap.get("T_DEVICE_IR_NAME"));
			if (StringUtil.isNullOrEmpty(name)) {
				name = defaultVaule;
			}
			defaultVaule = name;
		}
		return defaultVaule;
	}
}
