/*
 * A ListView with no behaviour of its own; both constructors pass their arguments straight to the
 * platform ListView.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The device list of the area, device and setting screens.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
