/*
 * Builds the role-selection screen. It loads the role layout, finds the gallery and button inside
 * their included sub-layouts, and fills the gallery with GalleryAdapterTool's user-info adapter.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.GalleryAdapterTool;

/**
 * 角色选择 功能模块
 * */


public class CharacterActivity extends BaseActivity {

	private LinearLayout include_gallery;
	private CustomGallery galleryFlow;
	private LinearLayout include_button;
	/**
	 * It is protected so subclasses can reach the button, and this class sets no listener on it.
	 */
	protected Button mButton;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.role_setting_pwd);
	}

	@Override
	public void initUi() {
	
		include_gallery=(LinearLayout) findViewById(R.id.include_edit_user);
		include_button=(LinearLayout) findViewById(R.id.include_sure);
		// These lookups search only inside each include container, so the ids need to be unique
		// only within that include.
		galleryFlow=(CustomGallery ) include_gallery.findViewById(R.id.gallery1);
		galleryFlow.setAdapter(GalleryAdapterTool.setGalleryAdapterForUserInfo(this));
		mButton=(Button)include_button.findViewById(R.id.button_add_device);
	
	
	}


	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void handleChildMessage(Message msg) {

	}


}
