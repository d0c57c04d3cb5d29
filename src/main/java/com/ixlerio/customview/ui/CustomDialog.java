/*
 * Assembles a Dialog from plain views instead of a layout. Builder collects the parts, and create
 * stacks the title row, message, content view, item list and button row from top to bottom,
 * skipping any part not set. A button or item click calls its listener with the dialog and a which
 * code, then closes the dialog when auto-dismiss was set. Dialogs built as singletons share static
 * state: showing one dismisses the last one still shown, and dismissing it clears the record.
 */
package com.ixlerio.customview.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app-wide dialog: icon, title, message or content view, an item list and up to three
 * buttons (positive, middle, negative). Built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	/**
	 * The singleton dialog now on screen; showing another singleton dialog closes it first.
	 */
	private static CustomDialog sSingletonDialog;

	/**
	 * Copied from the Builder in create; decides whether show takes part in the singleton rule.
	 */
	private boolean mSingleton;

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		if (mSingleton) {
			// A singleton shown again is not dismissed by itself, and a previous one already
			// closed is simply replaced.
			if (sSingletonDialog != null && sSingletonDialog != this && sSingletonDialog.isShowing()) {
				sSingletonDialog.dismiss();
			}
			sSingletonDialog = this;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cleared only when this dialog is really gone and is still the one recorded, so
		// dismissing an older, already replaced singleton leaves the newer one recorded.
		if (sSingletonDialog == this && !isShowing()) {
			sSingletonDialog = null;
		}
	}

	/**
	 * Button callbacks, each with the request code of its {@link onDialogClickListener}.
	 */
	public interface MessageListener {
		void onClickPositive(int requestCode, DialogInterface dialog);

		void onClickNeutral(int requestCode, DialogInterface dialog);

		void onClickNegative(int requestCode, DialogInterface dialog);
	}

	/**
	 * Button listener that passes the click on to a MessageListener: the positive button to
	 * onClickPositive, the middle one to onClickNeutral and the negative one to onClickNegative.
	 */
	public static class onDialogClickListener implements DialogInterface.OnClickListener {
		private final int mRequestCode;
		private final MessageListener mListener;

		public onDialogClickListener(int requestCode, MessageListener listener) {
			this.mRequestCode = requestCode;
			this.mListener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With no MessageListener, clicks are ignored. A which code other than the three
			// buttons, such as an item position, falls through the switch unhandled.
			if (mListener == null) {
				return;
			}
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				mListener.onClickPositive(mRequestCode, dialog);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				mListener.onClickNeutral(mRequestCode, dialog);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mListener.onClickNegative(mRequestCode, dialog);
				break;
			}
		}
	}

	/**
	 * A mutable collector: each setter returns this for chaining, and create reads its state once,
	 * so later setter calls do not change a dialog already built.
	 */
	public static class Builder {
		private final Context mContext;
		private Drawable mIcon;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mContentView;
		private CharSequence mPositiveText;
		private CharSequence mMiddleText;
		private CharSequence mNegativeText;
		private onDialogClickListener mPositiveListener;
		private onDialogClickListener mMiddleListener;
		private onDialogClickListener mNegativeListener;
		private CharSequence[] mItems;
		private DialogInterface.OnClickListener mItemsListener;
		private boolean mAutoDismiss;
		private boolean mSingleton;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setIcon(int iconId) {
			// 0 means no icon.
			mIcon = iconId != 0 ? mContext.getDrawable(iconId) : null;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			mIcon = icon;
			return this;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setContentView(View contentView) {
			mContentView = contentView;
			return this;
		}

		public Builder setPositiveButton(int textId, onDialogClickListener listener) {
			// Resolves the text now. The which code the listener later receives comes from the
			// button's slot, not from the listener.
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, onDialogClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setMiddleButton(int textId, onDialogClickListener listener) {
			return setMiddleButton(mContext.getString(textId), listener);
		}

		public Builder setMiddleButton(String text, onDialogClickListener listener) {
			mMiddleText = text;
			mMiddleListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, onDialogClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, onDialogClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * A list of items; a click tells the listener the item's position.
		 */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		/**
		 * When true, a click on any button or item closes the dialog after its listener ran.
		 */
		public Builder setAutoDismiss(boolean autoDismiss) {
			mAutoDismiss = autoDismiss;
			return this;
		}

		/**
		 * When true, showing this dialog closes the singleton dialog shown before it.
		 */
		public Builder setSingleton(boolean singleton) {
			mSingleton = singleton;
			return this;
		}

		/**
		 * @param cancelOutSide	a touch outside the dialog cancels it
		 * @param hasFramework	the dialog is drawn with a rounded border
		 */
		public CustomDialog create(boolean cancelOutSide, boolean hasFramework) {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.mSingleton = mSingleton;
			// Must be requested before setContentView below, since window features cannot be
			// changed once content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 16dp, used both for the border padding and for the message's top and bottom spacing.
			int padding = dip(16);
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding);

			// The title row exists only when there is an icon or a title; the icon sits on the
			// left, 32dp square.
			if (mIcon != null || mTitle != null) {
				LinearLayout titleLayout = new LinearLayout(mContext);
				titleLayout.setOrientation(LinearLayout.HORIZONTAL);
				titleLayout.setGravity(Gravity.CENTER_VERTICAL);
				if (mIcon != null) {
					ImageView iconView = new ImageView(mContext);
					iconView.setImageDrawable(mIcon);
					iconView.setPadding(0, 0, dip(8), 0);
					titleLayout.addView(iconView, new LinearLayout.LayoutParams(dip(32), dip(32)));
				}
				if (mTitle != null) {
					TextView titleView = new TextView(mContext);
					titleView.setText(mTitle);
					titleView.setTextColor(Color.BLACK);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					titleLayout.addView(titleView);
				}
				root.addView(titleLayout, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			if (mMessage != null) {
				TextView messageView = new TextView(mContext);
				messageView.setText(mMessage);
				messageView.setTextColor(Color.DKGRAY);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				messageView.setPadding(0, padding, 0, padding);
				root.addView(messageView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			if (mContentView != null) {
				root.addView(mContentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Copied into finals so the click handlers keep the values of this create call.
			final boolean autoDismiss = mAutoDismiss;
			if (mItems != null) {
				ListView listView = new ListView(mContext);
				listView.setAdapter(new ArrayAdapter<CharSequence>(mContext,
						android.R.layout.simple_list_item_1, mItems));
				final DialogInterface.OnClickListener itemsListener = mItemsListener;
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (itemsListener != null) {
							// The row position is passed as which, so a listener sees 0 for the
							// first item.
							itemsListener.onClick(dialog, position);
						}
						if (autoDismiss) {
							dialog.dismiss();
						}
					}
				});
				root.addView(listView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Buttons share the row equally in the fixed order positive, middle, negative, and
			// only those with text appear; e.g. positive and negative alone each take half.
			if (mPositiveText != null || mMiddleText != null || mNegativeText != null) {
				LinearLayout buttonLayout = new LinearLayout(mContext);
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				addButton(buttonLayout, dialog, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE, autoDismiss);
				addButton(buttonLayout, dialog, mMiddleText, mMiddleListener, DialogInterface.BUTTON_NEUTRAL, autoDismiss);
				addButton(buttonLayout, dialog, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE, autoDismiss);
				root.addView(buttonLayout, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			// Without the frame, the background is a plain white rectangle.
			if (hasFramework) {
				background.setCornerRadius(dip(8));
				background.setStroke(dip(1), Color.GRAY);
			}
			root.setBackground(background);

			dialog.setContentView(root);
			// The transparent window background leaves the root's own drawable, rounded corners
			// included, as all that shows, and the window spans the screen width.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setCanceledOnTouchOutside(cancelOutSide);
			return dialog;
		}

		private void addButton(LinearLayout buttonLayout, final CustomDialog dialog, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which, final boolean autoDismiss) {
			// A button without text is not created, even if it has a listener.
			if (text == null) {
				return;
			}
			Button button = new Button(mContext);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener runs before auto-dismiss, so it can still use the dialog.
						listener.onClick(dialog, which);
					}
					if (autoDismiss) {
						dialog.dismiss();
					}
				}
			});
			buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		/**
		 * Same rounding as elsewhere: dp times density plus 0.5, truncated.
		 */
		private int dip(int value) {
			return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
