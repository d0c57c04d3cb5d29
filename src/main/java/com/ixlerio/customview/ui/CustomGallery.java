/*
 * A Gallery with no behaviour of its own: both constructors hand their arguments unchanged to the
 * platform Gallery, so it acts exactly like one.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The picture strip of areas, scenes and device kinds at the top of the screens.
 */
public class CustomGallery extends Gallery {

	public CustomGallery(Context context) {
		super(context);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
