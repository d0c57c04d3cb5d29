/*
 * Shows Mifare Classic sector data in a list and lets the user write that list back to a tag. The
 * list starts with two empty sector entries plus a footer row, and all of them are handed to the
 * adapter. Pressing the button opens a dialog whose show and dismiss hooks switch the shared
 * mifareSectorParse into and out of write mode, handing it the entry list or clearing it. Parser
 * callbacks drive the rest: onParseStart raises a progress dialog under the key "-1", onParseStop
 * pushes the parsed list into the adapter, and both stop and failure close the progress dialog.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.adapter.ListViewAdapterForNFCMClassic;
import com.ixlerio.ihome.nfc.MifareSectorInfo;
import com.ixlerio.ihome.nfc.MifareSectorParse;

import java.util.ArrayList;
import java.util.List;

public class NFCMifareClassicActivity extends BaseActivity implements View.OnClickListener, MifareSectorParse.OnMifareSectorParseListener {
	private Dialog  		mWriteDialog;
	private Button 			mWritebutton;
	
	private ListViewAdapterForNFCMClassic mAdapterForNFC;
	private ListView				      mListView;
	private LinearLayout 			      mListFooterLayout;
	
	/**
	 * Entry list given to the adapter and, while the write dialog is open, to the parser; it is
	 * final, so the reference handed out here is never replaced.
	 */
	private final List<MifareSectorInfo> listDataInfos=new ArrayList<MifareSectorInfo>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
    public void initContentView() {
		setContentView(R.layout.nfc_mifare_classic);
		
	}
	@Override
	public void initUi() {
		 // Must run first: the footer is added to the list and passed to the adapter just below,
		 // and both would otherwise receive null.
		 initListFooterView();  //初始化列表底部；
		 
		 mListView = (ListView) findViewById(R.id.listView_nfc);
		 mListView.addFooterView(mListFooterLayout);  //增加footView；
		 listDataInfos.add(new MifareSectorInfo());                //增加的两页数据
		 listDataInfos.add(new MifareSectorInfo());
		 mAdapterForNFC=new ListViewAdapterForNFCMClassic(this,app,mListView,mListFooterLayout,listDataInfos);
		 mListView.setAdapter(mAdapterForNFC);
		 
		 getActionBarView().setTitleSequence((getText(R.string.tag_touch_to_read)));
		 mWritebutton = (Button) findViewById(R.id.button_add_device);
		 mWritebutton.setText(R.string.tag_click_set);
		 mWritebutton.setOnClickListener(this);
		
		initWriteDialog();

	}
    @SuppressWarnings("deprecation")
	private void initListFooterView(){
		 // Reuses the list item layout as the footer, hiding the location label and making the
		 // switch and button INVISIBLE, which keeps their space, so only the icon and a grey add
		 // label show.
		 mListFooterLayout = (LinearLayout) View.inflate(this, R.layout.nfc_listitem,null);
		 
		 //对应nfc－listitem里面：
         mListFooterLayout.findViewById(R.id.textView_where).setVisibility(View.GONE);
         mListFooterLayout.findViewById(R.id.switch_on_off).setVisibility(View.INVISIBLE);
         mListFooterLayout.findViewById(R.id.button_ir_choose).setVisibility(View.INVISIBLE);
         ImageView imgView = (ImageView) mListFooterLayout.findViewById(R.id.imageView_list);
         imgView.setImageDrawable(getDrawable(R.drawable.scene_gallery_00));
         TextView txtView = (TextView) mListFooterLayout.findViewById(R.id.textView_list);
         txtView.setTextColor(Color.GRAY);
         txtView.setText(R.string.operation_add_device);
	}
	
	private void initWriteDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(R.string.tag_touch_to_write);
		builder.setPositiveButton(R.string.operation_cancle, null);
		builder.setAutoDismiss(true);
		mWriteDialog = builder.create(false, false);
		// Write mode is on only while the dialog is showing: showing hands the parser the current
		// entry list and enables writing, and any dismissal, by the cancel button or by
		// onParseStop after a write, turns writing off and clears the parser's list.
		mWriteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mifareSectorParse.setSecInfoList(listDataInfos);  //传入对象
				mifareSectorParse.setWriteMode(true);
			}
		});
		mWriteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mifareSectorParse.setWriteMode(false);
				mifareSectorParse.setSecInfoList(null);            //将对象设置为空；
			}
		});
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}
	   @Override
	   public void handleChildMessage(Message msg) {
	   }
	@Override
	public void onClick(View v) {
		// The dialog is built in initUi, so a click before it exists does nothing.
		if(mWriteDialog!=null){
			mWriteDialog.show();
		}
	}

	@Override
	public void onParseStart() {
		// The key "-1" tags this progress dialog; dimissProDialog closes it only when that key can
		// be removed.
		app.mProgressDialog.showDialog("-1");
	}

	@Override
	public void onParseStop(List<MifareSectorInfo> miList,boolean isWriteMode) {
         // After a write, the write dialog is dismissed first, which through its dismiss listener
         // ends write mode, and then the adapter shows the returned sectors; a read only refreshes
         // the adapter.
         if(isWriteMode){
        	 if(mWriteDialog!=null){
        		 mWriteDialog.dismiss();
        	 }
        	 mAdapterForNFC.changeData(miList);
         }else{
        	 mAdapterForNFC.changeData(miList);
         }
         dimissProDialog();
	}

	@Override
	public void onParseFailed() {
		dimissProDialog();
	}
	private void dimissProDialog() {
		// The progress dialog is dismissed only when removing the "-1" key reports success, so the
		// dismissal is tied to that key rather than to every stop or failure callback.
		if(StaticContent.getInstance().remove("-1")){
			app.mProgressDialog.dismissProgressDialog();
		}
	}

}
