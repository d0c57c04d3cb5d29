/*
 * Single-choice pop menu whose rows show each string item as it is, at the default wrap-content
 * size.
 */
package com.ixlerio.customview.action.menu;

import android.content.Context;

/**
 * Pop menu of plain strings.
 */
public class ActionPopMenu extends AbstractPopMenu<String> {

	public ActionPopMenu(Context context) {
		super(context);
	}

	@Override
	protected CharSequence getItemText(String item) {
		return item;
	}
}
