/*
 * Sets up a DVD remote pairing screen that loads the intent data and a generic layout. It supplies
 * no key footers, codes or names, and acts only on the save (102) and close (106) messages passed
 * down from the base activity.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.CustomDialogShow;

/**
 * DVD遥控器对码
 * 
 */
public class SetIrCtrlDVDActivity extends BaseSetIrCtrlActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 页面初始化
	 */
	@Override
	public void initContentView() {
		setContentView(R.layout.main);
	}

	/**
	 * UI初始化
	 */
	@Override
	public void initUi() {
		// 初始化界面数据
		getIntentData();
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	protected String getCurrentKeySetFooter() {
		// Returns null, like getFormatedCode and getFormatedName below, because this screen
		// defines no keys.
		return null;
	}

	@Override
	protected String getFormatedCode(int keySetheader, String keySetFooter) {
		return null;
	}

	@Override
	protected String getFormatedName(String keySet) {
		return null;
	}

	@Override
	public void handleChildMessage(Message msg) {
		// Send results (119) and device reports (91) are received but do nothing here. Save writes
		// the inherited irList in one batch when the network is usable; otherwise the network
		// error dialog is shown.
		if (msg.what == 102) {
			if (app.isNetWorkCanUse) {
				saveIrInfoBath(irList);
			} else {
				CustomDialogShow.showCustomOneButtonDialog(this, 0,
						R.string.hint_neterror, R.string.hint_neterror, true,
						true, false);
			}
		} else if (msg.what == 106) {
			finish(this, false);
		} else if (msg.what == 119) {
			
		} else if (msg.what == 91) {
			
		}
	}
}
