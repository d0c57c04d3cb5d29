package com.ixlerio.ihome.speech;

import android.content.Context;

import com.ixlerio.ihome.activity.MainApplication;

public class SpeechCtrlManagerImpl implements ISpeechCtrlManager {

	private MainApplication mApp;
	private SemanticsRecognition mRecognition;
	
	public SpeechCtrlManagerImpl(Context context) {
		mApp = (MainApplication) context.getApplicationContext();
	}
	
	@Override
	public void beginRecognition() {
		
	}

	@Override
	public boolean isRecognition() {
		return true;
	}
	
	@Override
	public void onShake() {
		if (!isRecognition()) {
			beginRecognition();
		}
	}
	
	/**
	 * 销毁资源
	 */
	@Override
	public void dispatchAttachContextDestroyed() {
		mRecognition = null;
	}
}
