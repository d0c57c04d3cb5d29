/*
 * Shows the "more" menu as a grid and opens a child screen for the tapped cell. initUi fills the
 * grid from GridViewDataTool's "more" data before wiring the handlers, so the positions used in
 * the handlers must match that data's order. A tap and a long press on cell 2 open the same
 * timing-scene screen and differ only in the "mode" flag put in the bundle.
 */
package com.ixlerio.ihome.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.childActivity.ConfigureActivity;
import com.ixlerio.ihome.activity.childActivity.MessageActivity;
import com.ixlerio.ihome.activity.childActivity.NFCMifareClassicActivity;
import com.ixlerio.ihome.activity.childActivity.TimingSceneActivity;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.tools.GridViewDataTool;

/**
 *更多中类 相关的操作
 * 消息
 * NFC
 * 定时场景
 * 等功能的集合列表界面
 * */


public class MoreActivity extends  BaseActivity{



	private GridView gridView;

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
		gridView = (GridView) findViewById(R.id.gridView_main);
		gridView.setAdapter(new GridViewAdapter(GridViewDataTool.getGridViewDataForMore(), this,false,gridView));
		doGridViewClick();
	}

	@Override
	public void handleChildMessage(Message msg) {
		
	}



	private void doGridViewClick(){
		//网格视图Item点击响应
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions 0 to 3 open the message, configure, timing scene and NFC screens, and
				// any other position does nothing.
				switch (position){
				case 0:
					JumpTo(MessageActivity.class);
					break;
				case 1:
					JumpTo(ConfigureActivity.class);
					break;
				case 2:
					Bundle bundle = new Bundle();
					// A tap passes false here and a long press passes true.
					bundle.putBoolean("mode", false);
					JumpTo(TimingSceneActivity.class,bundle);
					break;
				case 3:
					JumpTo(NFCMifareClassicActivity.class);
					break;


			
			
				}
			
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 2:
					Bundle bundle = new Bundle();
					bundle.putBoolean("mode", true);
					JumpTo(TimingSceneActivity.class,bundle);
					return true;
				default:
					break;
				}
				// A long press on any cell other than 2 returns false, so the event is left
				// unconsumed.
				return false;
			}
		});
	}

	
}
