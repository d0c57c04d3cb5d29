/*
 * Base class for a password-entry pop-up. The constructor loads the subclass layout, connects its
 * keyboardView to this listener, and then calls onCreateView. Each key press reaches onPressed,
 * which routes it to a subclass hook. A subclass reports the check result through
 * invokeCheckListener to the registered OnDoorPwdChecked.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.ixlerio.customview.action.AbstractPopWindow;
import com.ixlerio.customview.ui.KeyboardView;
import com.ixlerio.ihome.R;

/**
 * 密码校验抽象类
 */
public abstract class AbstractPassCheck extends AbstractPopWindow<Object> implements
		KeyboardView.OnKeyboardActionListener {
	private Object mTag;
	private KeyboardView mKeyboardView;
	private OnDoorPwdChecked mDoorPwdChecked;

	public AbstractPassCheck(Context context) {
		super(context);
		// getContentViewID and onCreateView run here, inside this constructor, before any subclass
		// field initializers have run.
		setContentView(getContentViewID());
		initUi();
		onCreateView();
	}

	private void initUi() {
		// The layout from getContentViewID must contain R.id.keyboardView; otherwise findViewById
		// returns null and the next line throws.
		mKeyboardView = (KeyboardView) findViewById(R.id.keyboardView);
		mKeyboardView.setOnKeyboardActionListener(this);
	}

	public void setOnDoorPwdChecked(OnDoorPwdChecked onDoorPwdChecked) {
		mDoorPwdChecked = onDoorPwdChecked;
	}
	
	protected void invokeCheckListener(boolean isChecked) {
		// If no listener is registered, the check result is dropped.
		if (null != mDoorPwdChecked) {
			mDoorPwdChecked.onDoorPwdChecked(isChecked);
		}
	}
	
	@Override
	protected void onMenuPrepareShow() {
		// -1 is MATCH_PARENT, so both the root view and the window fill the available width and
		// height.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		setLayoutParams(-1, -1);
	}
	
	@Override
	public void onPressed(int action, CharSequence input) {
		// Action codes are 1 to submit, 2 to delete and 0 to append the digit in input; any other
		// code is ignored.
		if (1 == action) {// 提交
			checkPass();
		} else if (2 == action) {// 删除
			onPressDelete();
		} else if (0 == action) {
			onPressDigit(input);
		}
	}
	
	abstract protected void checkPass();
	abstract protected void onPressDigit(CharSequence input);
	abstract protected void onPressDelete();
	abstract protected void onCreateView();
	abstract protected int getContentViewID();
	abstract public CharSequence getFormatedPass();

	public void handleMessage(Message msg) {

	}

	@Override
	public void addItem(Object item) {

	}

	@Override
	public void addItem(Object[] items) {

	}

	@Override
	public Object removeItem(int idx) {
		return null;
	}

	@Override
	public boolean removeItem(Object item) {
		return false;
	}

	@Override
	public boolean removeAll() {
		return false;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
	}
	
	
	@Override
	public boolean commit() {
		return true;
	}
	
	public interface OnDoorPwdChecked {
		void onDoorPwdChecked(boolean isChecked);
	}

}
