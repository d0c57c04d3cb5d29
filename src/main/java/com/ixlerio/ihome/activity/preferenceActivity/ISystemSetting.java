/*
 * Declares a settings screen that handles clicks and switch toggles, reads and writes string and
 * boolean values by key, and fills itself from stored values in initDefaultValues.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.view.View;

import com.ixlerio.customview.ui.CustomCornerView;

public interface ISystemSetting extends View.OnClickListener, CustomCornerView.OnCheckedSwitchChangeListener {

	public void initDefaultValues();
	
	public String getString(String key, String defaultValue);
	
	public boolean getBoolean(String key, boolean defaultValue);
	
	public void putString(String key , String value);
	
	public void putBoolean(String key, boolean value);
}
