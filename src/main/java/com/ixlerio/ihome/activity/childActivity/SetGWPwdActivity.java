/*
 * Lets the user change one of two passwords, picked in a gallery: position 0 is the gateway
 * password and position 1 is the door lock password. Selecting an item stores the inherited
 * mSaveGalleryPosition and calls clearEditTextAndInitTitle, which resets the three fields and sets
 * their limits, keyboards and character filters for that mode. On submit, the fields are checked
 * against the stored MD5 of the current password. A gateway change is sent as a message and saved
 * only when the progress dialog reports success. A door lock change is saved at once to a static
 * field and to preferences.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.MD5Util;

import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.DoorPwdCheckManagerBase;
import com.ixlerio.ihome.tools.GalleryAdapterTool;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.util.StringMatchUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetGWPwdActivity extends BaseActivity implements View.OnClickListener {

	private Button submitButton;
	private EditText oldPwdEditText;
	private EditText newPwdEditText;
	private EditText againPwdEditText;
	private TextView mTitleView; // 标题
	private CustomGallery mCustomGallery;
	
	private PwdTextWatch mGatewayOldWatch;
	private PwdTextWatch mGatewayNewWatch;
	private PwdTextWatch mGatewayAgainWatch;
	
	
	private PwdTextWatch mDoorOldWatch;
	private PwdTextWatch mDoorNewWatch;
	private PwdTextWatch mDoorAgainWatch;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.password);
	}

	@Override
	public void initUi() {
		getWindow().setSoftInputMode(240);
		// Reloads the saved door lock hash into the shared static, falling back to WINDOWS_PWD_MD5
		// when none is stored, so onClick always has a value to compare against.
		DoorPwdCheckManagerBase.CurrentDoorLockPwd = app.mPreference.getString("P_KEY_DEVICE_DOOR_LOCK_PWD", DoorPwdCheckManagerBase.WINDOWS_PWD_MD5);
		
		mTitleView = (TextView)findViewById(R.id.textview_title);
		
		oldPwdEditText = (EditText)findViewById(R.id.editText_oldPwd);
		newPwdEditText = (EditText)findViewById(R.id.editText_newPwd);
		againPwdEditText = (EditText)findViewById(R.id.editText_again);
		
		submitButton = (Button)findViewById(R.id.button_add_device);		
		submitButton.setText(R.string.operation_sure);
		submitButton.setOnClickListener(this);
		
		mCustomGallery = (CustomGallery)findViewById(R.id.gallery1);
		mCustomGallery.setAdapter(GalleryAdapterTool.setGalleryAdapterForModifyPwd(this));
		
		// The selection listener installed here is what later attaches one of the two watcher sets
		// below; until an item is selected, no watcher is on the fields.
		doGalleryClick();
		
		// type 0: gateway password (letters and digits), type 1: door lock password (digits only)
		mGatewayOldWatch = new PwdTextWatch(oldPwdEditText, 0);
		// Two watcher sets share the same three fields; clearEditTextAndInitTitle keeps at most
		// one set attached, matching the selected mode.
		mGatewayNewWatch = new PwdTextWatch(newPwdEditText, 0);
		mGatewayAgainWatch = new PwdTextWatch(againPwdEditText, 0);
		
		mDoorOldWatch = new PwdTextWatch(oldPwdEditText, 1);
		mDoorNewWatch = new PwdTextWatch(newPwdEditText, 1);
		mDoorAgainWatch = new PwdTextWatch(againPwdEditText, 1);
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}
	
	@Override
	public void doGalleryClick() {
		mCustomGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// onClick reads this position to pick both the stored hash to check and the update
				// path.
				mSaveGalleryPosition = position;
				clearEditTextAndInitTitle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Runs on every gallery selection and after a successful change, so the fields always restart
	 * empty in the current mode.
	 */
	private void clearEditTextAndInitTitle(){
		oldPwdEditText.setText(null);
		newPwdEditText.setText(null);
		againPwdEditText.setText(null);
		
		InputFilter[] ft;
		// An empty filter array drops the 4-character limit left over from door lock mode; door
		// lock entries are capped at 4 characters.
		if(mSaveGalleryPosition == 0)
			ft = new InputFilter[]{};
		else
			ft = new InputFilter[]{new InputFilter.LengthFilter(4)};
		oldPwdEditText.setFilters(ft);
		newPwdEditText.setFilters(ft);
		againPwdEditText.setFilters(ft);
		
		int type = (mSaveGalleryPosition == 0) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE;
		oldPwdEditText.setInputType(type);
		newPwdEditText.setInputType(type);
		againPwdEditText.setInputType(type);
		// Masking is applied after the input type so the entries stay hidden in both modes.
		oldPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		againPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		// Both kinds are removed because the previous mode is not tracked; this also stops the
		// same watcher being added twice when the same item is selected again.
		oldPwdEditText.removeTextChangedListener(mGatewayOldWatch);
		oldPwdEditText.removeTextChangedListener(mDoorOldWatch);
		
		newPwdEditText.removeTextChangedListener(mGatewayNewWatch);
		newPwdEditText.removeTextChangedListener(mDoorNewWatch);
		
		againPwdEditText.removeTextChangedListener(mGatewayAgainWatch);
		againPwdEditText.removeTextChangedListener(mDoorAgainWatch);
		
		if(mSaveGalleryPosition == 0){
			oldPwdEditText.addTextChangedListener(mGatewayOldWatch);
			newPwdEditText.addTextChangedListener(mGatewayNewWatch);
			againPwdEditText.addTextChangedListener(mGatewayAgainWatch);
		}else{
			oldPwdEditText.addTextChangedListener(mDoorOldWatch);
			newPwdEditText.addTextChangedListener(mDoorNewWatch);
			againPwdEditText.addTextChangedListener(mDoorAgainWatch);
		}
		mTitleView.setText(mSaveGalleryPosition == 0 ? R.string.hint_title_gateway_pwd : R.string.hint_title_window_pwd);
		oldPwdEditText.requestFocus();
	}

	class PwdTextWatch implements TextWatcher{

		private final int type;
		private final EditText editText;
		
		public PwdTextWatch(EditText editText, int type){
			this.type = type;
			this.editText = editText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Calling setText below fires this watcher again; on that pass, input already equals
			// output, so it stops. Example: "ab#1" becomes "ab1" for type 0 and "1" for type 1.
			String input = editText.getText().toString();
			String output = filter(input, type);
			if(!(input.equals(output))){
				editText.setText(output);
				// Moves the caret to the end, since replacing the text would otherwise leave it
				// misplaced.
				editText.setSelection(output.length());
			}
		}
	}
	
	/**
	 * Type 0 keeps only ASCII letters and digits; any other type keeps digits only, by deleting
	 * every character the class does not match.
	 */
	String filter(String info, int type) {
		String regEx;
		if(type == 0){
			regEx = "[^a-zA-Z0-9]";
		} else {
			regEx = "[^0-9]";
		}
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(info);
		return m.replaceAll("").trim();
	}

	@Override
	public void onClick(View v) {
		String newPwd = newPwdEditText.getText().toString().trim();

		// The hash stays null if the position is neither 0 nor 1.
		String rightPwdMD5 = null;
		if(mSaveGalleryPosition == 0){
			rightPwdMD5 = app.gwPwd;
		} else if(mSaveGalleryPosition == 1){
			rightPwdMD5 = DoorPwdCheckManagerBase.CurrentDoorLockPwd;
		}
		// The network check comes first for both modes, even though a door lock change is only
		// stored locally.
		if (app.isNetWorkCanUse) {
		    // On failure, the reason shown comes from StringMatchUtil.checkResult, which this call
		    // is expected to fill.
		    boolean result = StringMatchUtil
					.passwordCheck(
							this,
							rightPwdMD5,
							oldPwdEditText,
							newPwdEditText,
							againPwdEditText
					);
		    if(result == true){
		    	if(mSaveGalleryPosition == 0){
		    		// The stored gateway value, which updateGatewayInfo keeps as an MD5 hash, is
		    		// sent as the old password rather than the typed text.
		    		showPDialog(app.gwPwd, newPwd);
		    	} else if(mSaveGalleryPosition == 1){
		    		updateWindowsInfo(newPwd);
		    	}
                
            }
            else{
                CustomDialogShow.showCustomOneButtonDialog(this,null,
                        getString(R.string.operation_title),
                        StringMatchUtil.checkResult, true, true, false);
            }
		}
		else{
            CustomDialogShow.showCustomOneButtonDialog(this,0,R.string.operation_title,
                    R.string.hint_neterror, true, true, false);
        }
	}

	/**
	 * The dismiss listener decides the outcome. A result of 0 saves the new password, -2 reports a
	 * password error and -1 a network error. Any other value does nothing, and the fields keep
	 * their text.
	 */
	private void showPDialog(final String oldPwd,final String newPwd) {
		SendMessage.sendChangeGwPwdMsg(app, app.gwID, oldPwd, newPwd);
		app.mProgressDialog.setOnDialogDismissListener(new CustomProgressDialog.OnDialogDismissListener() {
			
			@Override
			public void onDismiss(CustomProgressDialog customDialog, int setResult) {
				if(setResult == 0){
					updateGatewayInfo(newPwd);
				}
				else if(setResult == -2){
				    CustomDialogShow.showCustomOneButtonDialog(SetGWPwdActivity.this,0,R.string.operation_title,
		                    R.string.hint_set_pwd_error, true, true, false);
				}
				else if(setResult == -1){
				    CustomDialogShow.showCustomOneButtonDialog(SetGWPwdActivity.this,0,R.string.operation_title,
		                    R.string.hint_neterror, true, true, false);
				}
			}
		});
	}

	private void updateGatewayInfo(String newPwd) {
		// The hash, not the plain text, is kept in app.gwPwd and written to history with the
		// current time in milliseconds; later checks compare against this value.
		app.gwPwd = MD5Util.encrypt(newPwd);
		app.dbHelper.insertOrUpdateGwHistory(app.gwID,
				app.gwPwd, String.valueOf(System.currentTimeMillis()), null);
		clearEditTextAndInitTitle();
	}
	
	private void updateWindowsInfo(String newPwd) {
		String md5NewPwd = MD5Util.encrypt(newPwd);
		
		// The static and the preference are updated together so the next initUi reload matches
		// what is in memory now.
		DoorPwdCheckManagerBase.CurrentDoorLockPwd = md5NewPwd;
		app.mPreference.putString("P_KEY_DEVICE_DOOR_LOCK_PWD", md5NewPwd);
		clearEditTextAndInitTitle();
		CustomToast.showToast(this, getString(R.string.hint_set_pwd_ok), 1, false);
	}

	/**
	 * This screen has no child messages to handle; the gateway result arrives through the progress
	 * dialog listener instead.
	 */
	@Override
	public void handleChildMessage(Message msg) {

	}

}
