/*
 * Builds a permission screen from its layout: an add button found inside an included button
 * layout, a gallery filled by the user-info gallery adapter, and a list whose empty view shows a
 * no-data hint; no list adapter or click handler is attached here.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.GalleryAdapterTool;

public class PermissionActivity extends BaseActivity{
	public Button mButton;
	private ListView mListView;
	private CustomGallery gallery;
	
	private LinearLayout buttonLayout,include_galleryLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
    public void initContentView() {
		setContentView(R.layout.permission);
		
	}
	@Override
	public void initUi() {
		buttonLayout=(LinearLayout) findViewById(R.id.include_permission_button);
		include_galleryLayout=(LinearLayout) findViewById(R.id.include_permission_gallery);
		
		// The button and gallery are looked up inside their included layouts rather than the whole
		// window, so each id is resolved within its own include.
		mButton = (Button) buttonLayout.findViewById(R.id.button_add_device);
		gallery = (CustomGallery) include_galleryLayout.findViewById(R.id.gallery1);
		gallery.setAdapter(GalleryAdapterTool.setGalleryAdapterForUserInfo(this));
		mListView = (ListView) findViewById(R.id.listView_permission_set);
		TextView emptyTextView = (TextView) findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_data);
		mListView.setEmptyView(emptyTextView);
		
	}
	
	@Override
	public boolean isHomeIconBack() {
		return true;
	}
	@Override
	public void handleChildMessage(Message msg) {
	}
}
