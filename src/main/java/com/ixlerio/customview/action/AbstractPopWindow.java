/*
 * Wraps one PopupWindow for subclasses that keep their own item list. A subclass calls
 * setContentView, stores added and removed items, and builds the view in commit(); every show
 * method runs onMenuPrepareShow() before the window appears, so list changes made while hidden
 * take effect on the next show. The listener is held here but fired by subclasses.
 */
package com.ixlerio.customview.action;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window holding a list of items of type T. The content is kept in mRootView; the items
 * are applied to it by commit(), and onMenuPrepareShow() runs right before every show.
 */
public abstract class AbstractPopWindow<T> {

	protected final Context mContext;

	protected View mRootView;

	/**
	 * May be null; AbstractPopMenu checks it before reporting a click.
	 */
	protected OnActionPopMenuItemSelectListener mOnActionPopMenuItemSelectListener;

	private final PopupWindow mPopupWindow;

	public AbstractPopWindow(Context context) {
		mContext = context;
		mPopupWindow = new PopupWindow(context);
		// Wrap-content size by default; setLayoutParams can change it later.
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so a touch outside or the back key closes the window.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setContentView(int layoutResID) {
		// Inflated with no parent, so layout attributes on the XML root are not applied.
		setContentView(LayoutInflater.from(mContext).inflate(layoutResID, null));
	}

	protected void setContentView(View view) {
		mRootView = view;
		mPopupWindow.setContentView(view);
	}

	public View findViewById(int id) {
		// Throws NullPointerException if no content view was set yet.
		return mRootView.findViewById(id);
	}

	/**
	 * Size of the window, in pixels or as ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
	 */
	public void setLayoutParams(int width, int height) {
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
	}

	protected void setAnimationStyle(int animationStyle) {
		mPopupWindow.setAnimationStyle(animationStyle);
	}

	public void setOnActionPopMenuItemSelectListener(OnActionPopMenuItemSelectListener listener) {
		mOnActionPopMenuItemSelectListener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Preparing first lets the subclass fill the view before it is measured for display.
		onMenuPrepareShow();
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void showAsDropDown(View anchor) {
		onMenuPrepareShow();
		mPopupWindow.showAsDropDown(anchor);
	}

	/**
	 * Shows the window in the middle of the window that holds the given view.
	 */
	public void showAtCenter(View parent) {
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the window at the bottom edge of the window that holds the given view.
	 */
	public void showAtBottom(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public boolean isShown() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Called before each show, so the content reflects the items and their state.
	 */
	protected abstract void onMenuPrepareShow();

	/**
	 * Item changes here are kept only in the subclass's list until commit() or the next show.
	 */
	public abstract void addItem(T item);

	public abstract void addItem(T[] items);

	public abstract T removeItem(int idx);

	public abstract boolean removeItem(T item);

	/**
	 * Returns whether anything was there to remove.
	 */
	public abstract boolean removeAll();

	/**
	 * Applies the added and removed items to the content view.
	 */
	public abstract boolean commit();

	public interface OnActionPopMenuItemSelectListener {
		/**
		 * @param position row of the chosen item
		 */
		void onActionPopMenuItemSelect(int position);
	}
}
