/*
 * Resolves each item through the context's getText at commit, so an unknown resource id throws
 * Resources.NotFoundException when the menu is shown.
 */
package com.ixlerio.customview.action.menu;

import android.content.Context;

/**
 * Pop menu whose items are string resource ids.
 */
public class ActionPopMenuInteger extends AbstractPopMenu<Integer> {

	public ActionPopMenuInteger(Context context) {
		super(context);
	}

	@Override
	protected CharSequence getItemText(Integer item) {
		return mContext.getText(item);
	}
}
