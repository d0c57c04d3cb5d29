/*
 * Describes one sheet button that ActionSheet turns into a real Button; it is built only through
 * Builder, which fills a single instance and hands it out on create(). The static helpers build a
 * batch from parallel arrays with one shared listener, and performClick() forwards to that
 * listener with the button's own id.
 */
package com.ixlerio.customview.action.sheet;

import android.content.Context;

/**
 * One button of an ActionSheet: an id, the text, a style and the listener told of the click.
 */
public class ActionButton {

	private final Context mContext;
	private int mID;
	private CharSequence mName;
	private ActionStyle mStyle = ActionStyle.Normal;
	private OnClickActionButton mListener;

	private ActionButton(Context context) {
		mContext = context;
	}

	public int getID() {
		return mID;
	}

	public CharSequence getName() {
		return mName;
	}

	public ActionStyle getStyle() {
		return mStyle;
	}

	/**
	 * Tells the listener, with the context the button was built with and the button id.
	 */
	public void performClick() {
		if (mListener != null) {
			// No listener means a click does nothing; several buttons may share one listener and
			// tell themselves apart by mID.
			mListener.onClickActionButton(mContext, mID);
		}
	}

	/**
	 * Builds one button for each index of the parallel arrays ids, names (string resource ids) and
	 * styles, all with the same listener.
	 */
	public static ActionButton[] addActionButtons(Context context, int[] ids, int[] names, ActionStyle[] styles,
			OnClickActionButton listener) {
		// Length comes from ids; a shorter names or styles array throws
		// ArrayIndexOutOfBoundsException, a longer one has its extras ignored.
		ActionButton[] buttons = new ActionButton[ids.length];
		for (int i = 0; i < ids.length; i++) {
			buttons[i] = new Builder(context).setID(ids[i]).setName(names[i]).setStyle(styles[i]).setListener(listener)
					.create();
		}
		return buttons;
	}

	/**
	 * As above, with the names given as text.
	 */
	public static ActionButton[] addActionButtons(Context context, int[] ids, String[] names, ActionStyle[] styles,
			OnClickActionButton listener) {
		ActionButton[] buttons = new ActionButton[ids.length];
		for (int i = 0; i < ids.length; i++) {
			buttons[i] = new Builder(context).setID(ids[i]).setName(names[i]).setStyle(styles[i]).setListener(listener)
					.create();
		}
		return buttons;
	}

	public enum ActionStyle {
		Normal, Warn, Cancel
	}

	public interface OnClickActionButton {
		void onClickActionButton(Context context, int actionID);
	}

	public static class Builder {
		private final ActionButton mButton;

		public Builder(Context context) {
			mButton = new ActionButton(context);
		}

		public Builder setID(int id) {
			mButton.mID = id;
			return this;
		}

		public Builder setName(int nameResID) {
			// The text is resolved once, when set, using the context the Builder was made with.
			mButton.mName = mButton.mContext.getText(nameResID);
			return this;
		}

		public Builder setName(String name) {
			mButton.mName = name;
			return this;
		}

		public Builder setStyle(ActionStyle style) {
			mButton.mStyle = style;
			return this;
		}

		public Builder setListener(OnClickActionButton listener) {
			mButton.mListener = listener;
			return this;
		}

		public ActionButton create() {
			// Returns the same instance each time, so setter calls after create() still change
			// that button.
			return mButton;
		}
	}
}
