/*
 * Lets the user bind a scene to each of up to six endpoints of one device and save the bindings
 * through JsonTool. Intent extras give the device, its endpoint type and count, and whether
 * editing is allowed. Saved bindings live in a shared app map keyed by gateway id plus device id,
 * while edits go to the working copy in tempMap. Each endpoint slot gets an icon, a label and a
 * popup list of scenes; picking a scene changes tempMap and marks the screen changed, and only a
 * successful send copies tempMap back. The SetBindScene strategy supplies default icons and hint
 * text for each endpoint, with a separate variant chosen for epType "69" or "70".
 */
package com.ixlerio.ihome.activity.childActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowBindSceneList;
import com.ixlerio.ihome.tools.BuildDialog;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.IconTool;
import com.ixlerio.ihome.tools.JsonTool;
import com.ixlerio.ihome.tools.MapListTool;

import java.util.Map;
import java.util.TreeMap;

public class SetBindSceneActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout linearLayoutBindMain;
	private View 		 inflateView;
	/**
	 * Strategy chosen in initUi from epType; it supplies the default image and hint text for each
	 * endpoint key.
	 */
	private SetBindScene mBindScene;

	private String devId;
	private String devName;
	private String epType;
	private int epCount;
	/**
	 * Shared binding map for this device, from endpoint key to scene id; it is overwritten only
	 * after a successful upload.
	 */
	private Map<String,String> bindMap;
	
	/**
	 * Set by any popup choice and cleared after a successful save; it decides whether back asks to
	 * save and whether saving uploads anything.
	 */
	private boolean isChanged=false;
	private boolean isSetMode=false;
	/**
	 * Working copy of bindMap that the popups edit; being a TreeMap, its entries stay sorted by
	 * endpoint key.
	 */
	protected Map<String, String> tempMap=new TreeMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
    public void initContentView() {
		setContentView(R.layout.bindscene);
	}
	@Override
	public void initUi() {
		getIntentData();
		// Endpoint types "69" and "70" get the variant with per-endpoint icons and hints; any
		// other type, including null, gets the base defaults.
		if("69".equals(epType)||"70".equals(epType)){
			mBindScene = new DoorLock3SetBindScene();
		}else{
			mBindScene = new BaseSetBindScene();
		}
		linearLayoutBindMain=(LinearLayout) findViewById(R.id.linear_bind_main);
		addView();
		// Slot n, from 1 to 6, is wired only when epCount is at least n, with endpoint keys "14"
		// through "19"; for example, epCount 3 wires "14", "15" and "16" on the three-slot layout,
		// and initPopupWindow then replaces the default image if a scene is bound.
		if(epCount>0){
			ImageView bindView = (ImageView) inflateView.findViewById(R.id.imageView_list);
			TextView bindTextView = (TextView) inflateView.findViewById(R.id.textView_ep_1);
			bindView.setImageResource(mBindScene.defaultHintImage("14"));// 设置默认图片
			initPopupWindow(bindView,bindTextView,"14");
		}
		if(epCount>1){
			ImageView bindView = (ImageView) inflateView.findViewById(R.id.imageView_control_2);
			TextView bindTextView = (TextView) inflateView.findViewById(R.id.textView_ep_2);
			bindView.setImageResource(mBindScene.defaultHintImage("15"));
			initPopupWindow(bindView,bindTextView,"15");
		}
		if(epCount>2){
			ImageView bindView = (ImageView) inflateView.findViewById(R.id.imageView_control_3);
			TextView bindTextView = (TextView) inflateView.findViewById(R.id.textView_ep_3);
			bindView.setImageResource(mBindScene.defaultHintImage("16"));
			initPopupWindow(bindView,bindTextView,"16");
		}
		if(epCount>3){
			ImageView bindView = (ImageView) inflateView.findViewById(R.id.imageView_control_4);
			TextView bindTextView = (TextView) inflateView.findViewById(R.id.textView_ep_4);
			bindView.setImageResource(mBindScene.defaultHintImage("17"));
			initPopupWindow(bindView,bindTextView,"17");
		}
		
		if(epCount>4){
			ImageView bindView = (ImageView) inflateView.findViewById(R.id.imageView_control_5);
			TextView bindTextView = (TextView) inflateView.findViewById(R.id.textView_ep_5);
			bindView.setImageResource(mBindScene.defaultHintImage("18"));
			initPopupWindow(bindView,bindTextView,"18");
		}
		if(epCount>5){
			ImageView bindView = (ImageView) inflateView.findViewById(R.id.imageView_control_6);
			TextView bindTextView = (TextView) inflateView.findViewById(R.id.textView_ep_6);
			bindView.setImageResource(mBindScene.defaultHintImage("19"));
			initPopupWindow(bindView,bindTextView,"19");
		}
		
		Button addButton = (Button) findViewById(R.id.button_add_device);
		// Only in set mode does the button save; otherwise it is made INVISIBLE, which keeps its
		// space in the layout.
		if(isSetMode){
			addButton.setText(getString(R.string.operation_save));
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog();
				}
			});
		}else{
			addButton.setVisibility(View.INVISIBLE);
		}
		
		getActionBarView().setTitleSequence(devName);

	}
	
	
	@Override
	public boolean isHomeIconBack() {
		return true;
	}
	@Override
	public void doBaseKeyBack() {
		// Unsaved edits bring up a confirm dialog tied to the child handler; with no edits the
		// screen finishes with RESULT_OK.
		if(isChanged){
			CustomDialogShow.showCustomTextDialog(this, 0, R.string.operation_title, R.string.hint_set_not_save, app.childHandler, "Save", true, true, false);
		}else{
			setResult(Activity.RESULT_OK);
			finish(this,false);
		}
		
	}
	/**
	 * 处理接收到的Intent数据
	 */
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		// The extras keyed "boolean" and "integer" carry the set-mode flag and the endpoint count;
		// getInt yields 0 when the count is absent, in which case no slot is wired.
		isSetMode=bundle.getBoolean("boolean");
		devId = bundle.getString("T_DEVICE_ID");
		devName = bundle.getString("T_DEVICE_NAME");
		epType=bundle.getString("T_DEVICE_EP_TYPE");
		epCount= bundle.getInt("integer");
		bindMap = app.bindSceneInfoMap.get(app.gwID+devId);
		// The new map is stored in the shared map at once, so a later successful save, which
		// writes into bindMap, lands in the shared map.
		if(bindMap==null){
			bindMap=new TreeMap<String, String>();
			app.bindSceneInfoMap.put(app.gwID+devId, bindMap);
		}
		// tempMap starts as a copy, so edits can be thrown away without touching bindMap.
		tempMap.putAll(bindMap);
	}
	
	private void addView() {
		int contentViewRes;
		// Counts 2, 3, 4 and 6 have their own layouts; every other count, including 1 and 5, uses
		// the single-slot layout.
		if (epCount == 2) {
			contentViewRes = R.layout.device_control_2;
		} else if (epCount == 3) {
			contentViewRes = R.layout.device_control_3;
		} else if (epCount == 4) {
			contentViewRes = R.layout.device_control_4;
		} else if (epCount == 6) {
			contentViewRes = R.layout.device_control_6;
		} else {
			contentViewRes = R.layout.device_control;
		}
		inflateView = View.inflate(this, contentViewRes, null);// 从xml布局中加载一个View
		// Clearing first keeps a repeated call from stacking layouts.
		linearLayoutBindMain.removeAllViews();
		linearLayoutBindMain.addView(inflateView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	private void initPopupWindow(ImageView imageView,TextView textView,final String ep) {
		// When tempMap has no entry for ep, sceneID is null and the lookup key ends in "null"; if
		// no scene is stored under the key, the slot shows its defaults through sceneIcon -1.
		String sceneID = tempMap.get(ep);
		Map<String, String> sceneMap = app.sceneInfoMap.get(app.gwID+sceneID);
		if (sceneMap != null) {
			int sceneIcon = StringUtil.toInteger(sceneMap.get("T_SCENE_ICON"));
			String sceneName = String.valueOf(sceneMap.get("T_SCENE_NAME"));
			setImageViewTextView(imageView,textView,ep,sceneIcon,sceneName);
		}else{
			setImageViewTextView(imageView,textView,ep,-1, null);
		}
		// Slots open their popup only in set mode; in view mode the popup is still built but
		// nothing shows it.
		if(isSetMode){
			imageView.setOnClickListener(this);
		}
		//初始化弹出窗口
		View view = View.inflate(this, R.layout.general_content_listview, null);
		final ListView 		   mListView=(ListView) view.findViewById(R.id.listView_for_show_device);
		// The popup lists every scene in app.sceneInfoMap, flattened by MapListTool, and each slot
		// builds its own list and popup.
		ListViewAdapterForShowBindSceneList adapterForSceneList=new ListViewAdapterForShowBindSceneList(this,MapListTool.map2List(app.sceneInfoMap));
		mListView.setAdapter(adapterForSceneList);
		final PopupWindow mPopupWindow = new PopupWindow(view);
		mPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.popwindow_bg));
		mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		// With a background drawable set, touches outside the popup dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
				mPopupWindow.dismiss();
				isChanged=true;
				Map<String, String> scene_map = (Map<String, String>) parent.getItemAtPosition(listPosition);
				int sceneIcon = StringUtil.toInteger(scene_map.get("T_SCENE_ICON"));
				String sceneName = String.valueOf(scene_map.get("T_SCENE_NAME"));
				setImageViewTextView(imageView,textView,ep,sceneIcon,sceneName);
		
				// Row 0 removes the binding for ep, and any other row binds its T_SCENE_ID; the
				// chosen row's icon and name are shown either way.
				if(listPosition==0){
					tempMap.remove(ep);
				}else{
					String sceneID = String.valueOf(scene_map.get("T_SCENE_ID"));
					tempMap.put(ep, sceneID);
				}
			}
		});
		// The popup is stored in the image view's tag, so the shared onClick can find the right
		// one for each slot.
		imageView.setTag(mPopupWindow);
		
	}
	private void setImageViewTextView(ImageView imageView,TextView textView,String ep,int sceneIcon,String sceneName){
		// A sceneIcon of -1 means no scene, and the slot keeps the strategy's default icon.
		int defaultIcon = mBindScene.defaultHintImage(ep);
		
		int icon = (sceneIcon==-1)? defaultIcon : IconTool.getSceneIconWithData(sceneIcon);
		imageView.setImageResource(icon);
		
		String defaultHintText = mBindScene.defaultHintText(ep);
		boolean nullHintText =  StringUtil.isNullOrEmpty(defaultHintText);
		
		// A single line with a marquee that never stops repeating lets long names scroll.
		textView.setSingleLine(); 
		textView.setMarqueeRepeatLimit(-1); // 循环次数 
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// A scene icon that differs from the default shows the scene name, prefixed by "[hint]"
		// when the strategy has hint text; otherwise only the hint is shown, which the base
		// strategy leaves null. Example: hint "H" and scene "Night" give "[H]Night".
		if (icon!= defaultIcon) {
			sceneName = nullHintText ? sceneName : "["+defaultHintText+"]"+sceneName;
		} else {
			sceneName = defaultHintText;
		}
		textView.setText(sceneName);
	}
	@Override
	public void onClick(View v) {
		PopupWindow mPopupWindow = (PopupWindow) v.getTag();
		if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}
	private void showProgressDialog(){
		// Nothing is uploaded unless a popup choice was made; the dismiss listener then reads the
		// send result.
		if(isChanged){
	        JsonTool.uploadBindSceneList(app, tempMap, app.gwID, devId, epType);
	        app.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
				@Override
				public void onDismiss(CustomProgressDialog progressDialog,int sendResult) {
					// Result 0 commits tempMap into the shared bindMap and clears isChanged, -1
					// reports a send failure, -2 reports a network error, and any other result
					// changes nothing.
					if(sendResult==0){
						isChanged=false;
						bindMap.clear();
						bindMap.putAll(tempMap);
						showSavedSuccessDialog();
					}else if(sendResult==-1){
						CustomDialogShow.showCustomOneButtonDialog(SetBindSceneActivity.this, 0, R.string.operation_title, R.string.hint_send_fail, true, true, false);
					}else if(sendResult==-2){
						CustomDialogShow.showCustomOneButtonDialog(SetBindSceneActivity.this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
					}
				}
			});
		}
	}
	private void showSavedSuccessDialog(){
		BuildDialog dit = BuildDialog.getInstance(null);
		// Confirming this dialog calls doBaseKeyBack; because isChanged was just cleared, that
		// finishes with RESULT_OK instead of asking to save again.
		CustomDialog.Builder builder=dit.makeBuilder(this, 0, R.string.operation_title, R.string.hint_send_ok, new CustomDialog.MessageListener() {
			@Override
			public void onClickPositive(int requestCode, android.content.DialogInterface dialog) {
				doBaseKeyBack();
			}
			@Override
			public void onClickNeutral(int requestCode, android.content.DialogInterface dialog) {
				
			}
			@Override
			public void onClickNegative(int requestCode, android.content.DialogInterface dialog) {
				
			}
		},true);
		builder.create(false,true).show();
	}

	@Override
	public void handleChildMessage(Message msg) {
		// Message 102 saves when the network is usable, and message 106 drops the edits in tempMap
		// and closes without saving.
		if(msg.what==102){
			if(app.isNetWorkCanUse){
				showProgressDialog();
			}else{
				CustomDialogShow.showCustomOneButtonDialog(this, 0, R.string.hint_neterror, R.string.hint_neterror, true, true, false);
			}
		}else if(msg.what==106){
			tempMap.clear();
			finish(this,false);
		}
	}
	
	/*
	 * BaseSetBindScene意为基本的设置默认绑定的接口，子类可以进行重写接口；
	 * 
	 */
	interface SetBindScene{
		/**
		 * Returns a drawable resource id for endpoint key ep; setImageViewTextView compares
		 * against it to tell a bound scene from the default.
		 */
		public int defaultHintImage(String ep);
		/**
		 * Returns the hint text for ep, or null when there is none.
		 */
		public String defaultHintText(String ep);
	}
	
	/**
	 * Default strategy: the same gallery image for every endpoint and no hint text.
	 */
	class BaseSetBindScene implements SetBindScene{

		@Override
		public int defaultHintImage(String ep) {
			return R.drawable.scene_gallery_00;
		}

		@Override
		public String defaultHintText(String ep) {
			return null;
		}
		
	}
	
	/**
	 * Gives endpoints "14" to "17" their own image and hint string; "18", "19" and any other key
	 * fall back to the gallery image and a null hint.
	 */
	class DoorLock3SetBindScene implements SetBindScene{

		@Override
		public int defaultHintImage(String ep) {
			int icon=R.drawable.scene_gallery_00;
			if ("14".equals(ep)) {
				icon = R.drawable.scene_bind_pass;
			} else if ("15".equals(ep)) {
				icon = R.drawable.scene_bind_button;
			} else if ("16".equals(ep)) {
				icon = R.drawable.scene_bind_finger_mark;
			} else if ("17".equals(ep)) {
				icon = R.drawable.scene_bind_card;
			}
			return icon;
		}

		@Override
		public String defaultHintText(String ep) {
			String hint=null;
			if ("14".equals(ep)) {
				hint = getString(R.string.device_mimajiesuo);
			} else if ("15".equals(ep)) {
				hint = getString(R.string.device_niukou);
			} else if ("16".equals(ep)) {
				hint = getString(R.string.device_zhiwen);
			} else if ("17".equals(ep)) {
				hint = getString(R.string.device_kapian);
			}
			return hint;
		}
		
	}
}
