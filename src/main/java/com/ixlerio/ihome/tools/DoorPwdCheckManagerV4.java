/*
 * Keypad variant that collects the PIN in a plain EditText instead of an InputAreaView. Digits are
 * appended to the text, and delete is sent as a back key, which the key listener turns into
 * removing the last character. checkPass does nothing here; the result arrives as message 121 in
 * handleMessage, whose Boolean obj goes to the check listener before the dialog closes.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixlerio.ihome.R;

public class DoorPwdCheckManagerV4 extends AbstractPassCheck {

    public DoorPwdCheckManagerV4(Context context) {
	super(context);
    }

    protected int getContentViewID() {
	return R.layout.door_pwd_check_for_v4;
    }

    protected void onCreateView() {
	mInputEditText = (EditText) findViewById(R.id.inputView);
	mInputEditText.setOnKeyListener(new View.OnKeyListener() {

	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    Editable editable = mInputEditText.getText();
		    int length = editable.length();
		    // The back key is consumed only when there is a character to delete; on empty text the
		    // listener returns false, so back keeps its normal effect.
		    if (length != 0) {
			editable.delete(length - 1, length);
			returnValue = true;
		    }
		    break;
		}
		return returnValue;
	    }
	});
    }

    private EditText mInputEditText;

    protected void checkPass() {
    }

    public CharSequence getFormatedPass() {
	return mInputEditText.getText().toString();
    }

    @Override
    protected void onPressDelete() {
	// Only an ACTION_DOWN event is sent; the key listener does not check the action, so one event
	// deletes one character.
	KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
		KeyEvent.KEYCODE_BACK);
	mInputEditText.dispatchKeyEvent(event);
    }

    @Override
    protected void onPressDigit(CharSequence inputValue) {
	// Rebuilds the whole text from the current text plus the new digit; for example, "12" plus "3"
	// gives "123".
	mInputEditText.setText(new StringBuilder(mInputEditText.getText()
		.toString()).append(inputValue).toString());
    }

    @Override
    public void handleMessage(Message msg) {
	if (121 == msg.what) {
	    // msg.obj must be a Boolean, because unboxing null throws NullPointerException.
	    boolean isPassRight = (Boolean) msg.obj;
	    invokeCheckListener(isPassRight);
	    dismiss();
	}
    }
}
