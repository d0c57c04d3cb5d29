/*
 * Full-width account list whose extra last row is logout.
 */
package com.ixlerio.customview.action.menu;

import android.content.Context;
import android.view.ViewGroup;

import com.ixlerio.ihome.R;

/**
 * Menu of account names shown at the bottom of the screen. One more row follows the accounts:
 * logout, reported with the position getItemCount().
 */
public class AccountMenu extends AbstractPopMenu<String> {

	public AccountMenu(Context context) {
		super(context);
		setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected CharSequence getItemText(String item) {
		return item;
	}

	@Override
	public boolean commit() {
		super.commit();
		// Added after super.commit(), so the row is not in mItems: its position equals
		// getItemCount() and it is never checked.
		mAdapter.add(mContext.getText(R.string.sys_logout));
		return true;
	}
}
