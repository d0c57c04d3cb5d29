/*
 * Shows a CustomDialog that edits a name and passes the typed text back through a callback.
 * showInputDialog inflates a fresh layout on every call and keeps its EditText in mEditText. The
 * positive-button callback later reads that field, so the dialog must have been shown before
 * onClickPositive can run.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;

/**
 * A CustomDialog with one text field. Confirming hands the entered text and the action id given to
 * showInputDialog to the listener; cancelling only closes the dialog.
 */
public class InputDialog implements CustomDialog.MessageListener {

	public interface OnInputDialogSubmitListener {

		void onInputSubmit(DialogInterface dialogInterface, String input, int actionID);
	}

	private Context mContext;
	/**
	 * Holds the field of the most recently shown dialog; onClickPositive reads from it.
	 */
	private EditText mEditText;
	private OnInputDialogSubmitListener mSubmitListener;

	public InputDialog(Context context) {
		this.mContext = context;
	}

	public void setOnInputDialogSubmitListener(OnInputDialogSubmitListener l) {
		mSubmitListener = l;
	}

	/**
	 * actionID travels as the buttons' request code and comes back in onInputSubmit. text fills the
	 * field at the start; null leaves it empty.
	 */
	public void showInputDialog(int actionID, String text) {
		View contentView = View.inflate(mContext, R.layout.general_content_edittext, null);
		TextView hintTextView = (TextView) contentView.findViewById(R.id.textView_hint);
		hintTextView.setText(R.string.hint_input_name);
		mEditText = (EditText) contentView.findViewById(R.id.editText_phonenum);
		mEditText.setText(text);

		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(R.string.operation_modify);
		builder.setContentView(contentView);
		builder.setAutoDismiss(true);
		// Both buttons carry the same actionID and route to this object, but only onClickPositive
		// acts on them.
		builder.setPositiveButton(R.string.operation_sure, new CustomDialog.onDialogClickListener(actionID, this));
		builder.setNegativeButton(R.string.operation_cancle, new CustomDialog.onDialogClickListener(actionID, this));
		builder.create(true, false).show();
	}

	@Override
	public void onClickPositive(int requestCode, DialogInterface dialog) {
		if (mSubmitListener != null) {
			// The text is passed untrimmed and may be empty; trimming and empty checks are the
			// listener's job.
			mSubmitListener.onInputSubmit(dialog, mEditText.getText().toString(), requestCode);
		}
	}

	@Override
	public void onClickNeutral(int requestCode, DialogInterface dialog) {
	}

	@Override
	public void onClickNegative(int requestCode, DialogInterface dialog) {
	}
}
