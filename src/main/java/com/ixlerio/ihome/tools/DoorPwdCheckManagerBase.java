/*
 * Checks a door-lock PIN typed into an InputAreaView. Digit and delete presses from the parent's
 * keypad go to the input area. When the input area reports that entry has ended, the joined digits
 * are hashed with MD5Util and compared with the hash saved in the app's preferences, which falls
 * back to a built-in default hash. The result goes to the check listener, and the dialog closes
 * whether the check passed or failed.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;

import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.InputAreaView;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;

import java.util.List;
import java.util.Vector;

public class DoorPwdCheckManagerBase extends AbstractPassCheck implements
	InputAreaView.OnInputAreaActionListener {

    private static final String WINDOWS_PWD = "1111";
    
    public static final String WINDOWS_PWD_MD5 = MD5Util.encrypt(WINDOWS_PWD);
    
    public static String CurrentDoorLockPwd = WINDOWS_PWD_MD5;

    private MainApplication app;

    public DoorPwdCheckManagerBase(Context context) {
	super(context);

	// The application context must be a MainApplication, because checkPass reads its preferences.
	app = (MainApplication) context.getApplicationContext();
    }

    protected int getContentViewID() {
	return R.layout.door_pwd_check;
    }

    protected void onCreateView() {
	mInputAreaView = (InputAreaView) findViewById(R.id.inputView);
	mInputAreaView.setOnInputAreaActionListener(DoorPwdCheckManagerBase.this);
    }

    private InputAreaView mInputAreaView;

    @Override
    protected void checkPass() {
	// Empty input always fails, whatever hash is saved.
	String input = getFormatedPass();
	String input2MD5 = MD5Util.encrypt(input);
	// Reads the hash saved under P_KEY_DEVICE_DOOR_LOCK_PWD and falls back to WINDOWS_PWD_MD5 when
	// none is saved.
	String savedMD5Pwd = app.mPreference.getString("P_KEY_DEVICE_DOOR_LOCK_PWD",WINDOWS_PWD_MD5);
	invokeCheckListener(!StringUtil.isNullOrEmpty(input) && input2MD5.equals(savedMD5Pwd));
	dismiss();
    }

    public String getFormatedPass() {
	List<CharSequence> allData = mInputAreaView.getAllInputValues();
	StringBuilder sb = new StringBuilder();
	for (CharSequence charSequence : allData) {
	    sb.append(charSequence);
	}
	return sb.toString();
    }

    @Override
    protected void onPressDelete() {
	// Delete sends null and each digit sends its value; the input area decides which cell each
	// value changes.
	mInputAreaView.setInputAreaValue(null);
    }

    @Override
    protected void onPressDigit(CharSequence inputValue) {
	mInputAreaView.setInputAreaValue(inputValue);
    }

    /**
     * End of input triggers the check, which closes the dialog.
     */
    public void onActionEnd(Vector<CharSequence> allData) {
	    checkPass();
    }
}
