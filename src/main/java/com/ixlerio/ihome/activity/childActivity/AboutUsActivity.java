/*
 * Shows the app's version name, prefixed with "V ", on the about layout, and makes the top-left
 * home icon act as back.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.util.VersionUtil;

/**
 *关于我们 版本号显示
 * */

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.about);//单一布局
	}

	@Override
	public void initUi() {
		TextView versionTextView=(TextView)findViewById(R.id.versionTextView);
		versionTextView.setText("V "+VersionUtil.getVersionName(this));//获取 版本号
	}

	@Override
	public boolean isHomeIconBack() {
		// 按左上角图标 是否回退
		return true;
	}

	@Override
	public void handleChildMessage(Message msg) {
		// 处理子类接受到的消息
	}
}
