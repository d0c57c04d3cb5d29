/*
 * Collects free-text feedback and, when the submit button is pressed, passes the trimmed text and
 * a fixed subject to MailUtil.mailTo, then starts the intent it returns.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.util.MailUtil;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	private EditText mFeedBackInput;
	private Button mSubmitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.feedback);
	}

	@Override
	public void initUi() {
		mFeedBackInput = (EditText)findViewById(R.feedback.input);
		// The shared button from the layout is reused here with its own label.
		mSubmitButton = (Button)findViewById(R.id.button_add_device);
		mSubmitButton.setOnClickListener(this);
		mSubmitButton.setText(R.string.preference_help_feedback_input_submit);
	}
	
	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void handleChildMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		mailTo();
	}

	private void mailTo(){
		// Trimming first means input made only of whitespace is treated as empty.
		String input = mFeedBackInput.getText().toString().trim();
		// Empty input does nothing: no intent is built and no message is shown.
		if(!StringUtil.isNullOrEmpty(input)){
			String mailSubject = "Customer feedback";
			Intent mailIntent = MailUtil.mailTo(this, mailSubject, input);
			startActivity(mailIntent); 
		}
	}
	
}
