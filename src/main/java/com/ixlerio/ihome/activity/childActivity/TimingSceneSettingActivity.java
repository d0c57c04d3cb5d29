/*
 * Lets the user edit a timing scene received in the launching intent's "timingScene" extra and
 * shown in a TimingSceneView. Both the confirm button and the back action end in doBaseKeyBack,
 * which hands the edited scene back as RESULT_OK only when it has a scene ID and the view reports
 * a change.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.view.TimingSceneView;

public class TimingSceneSettingActivity extends BaseActivity implements View.OnClickListener {

	private TimingSceneView mSceneView;
	private Button mSubmitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.timing_scene_setting);
	}

	@Override
	public void initUi() {

		mSceneView = (TimingSceneView) findViewById(R.timing_scene.timingSceneView);
		// A missing extra yields null here, and that null is passed straight to the view.
		TimingSceneView.TimingScene scene = (TimingSceneView.TimingScene) getIntent().getParcelableExtra("timingScene");
		mSceneView.setTimingScene(scene);

		mSubmitButton = (Button) findViewById(R.id.button_add_device);
		mSubmitButton.setText(R.string.operation_sure);
		mSubmitButton.setOnClickListener(this);
	}

	@Override
	public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
	}

	@Override
	public void onClick(View v) {
		// Confirming is the same as going back, because the result is set on the back path.
		doBaseKeyBack();
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void doBaseKeyBack() {
		TimingSceneView.TimingScene ts = mSceneView.getTimingScene();
		if (!StringUtil.isNullOrEmpty(ts.sceneID) && mSceneView.isTimingSceneValueChanged()) {
			// The launching intent is returned with its extra replaced; when this branch is
			// skipped no result is set, so the caller sees the default cancelled result.
			setResult(Activity.RESULT_OK, getIntent().putExtra("timingScene", mSceneView.getTimingScene()));
		}
		super.doBaseKeyBack();
	}
}
