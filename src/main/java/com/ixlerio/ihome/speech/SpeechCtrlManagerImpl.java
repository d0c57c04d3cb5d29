/*
 * Drives Android's SpeechRecognizer for one utterance at a time. beginRecognition creates a
 * recognizer and starts listening, and the listener destroys it on a result or an error, passing
 * the top result to SemanticsRecognition. A non-null recognizer means a session is active, so a
 * shake starts listening only when idle. dispatchAttachContextDestroyed ends any open session when
 * the context goes away.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ixlerio.ihome.activity.MainApplication;

import java.util.ArrayList;

public class SpeechCtrlManagerImpl implements ISpeechCtrlManager {

	private MainApplication mApp;
	private Context mContext;
	private SemanticsRecognition mRecognition;
	private SpeechRecognizer mRecognizer;
	
	public SpeechCtrlManagerImpl(Context context) {
		mApp = (MainApplication) context.getApplicationContext();
		mContext = context;
	}
	
	@Override
	public void beginRecognition() {
		// The semantic layer is kept across sessions, while every session gets a fresh recognizer.
		if (mRecognition == null) {
			mRecognition = new SemanticsRecognition(mContext);
		}
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
		mRecognizer.setRecognitionListener(new SpeechListener());
		mRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
	}

	@Override
	public boolean isRecognition() {
		return mRecognizer != null;
	}
	
	@Override
	public void onShake() {
		if (!isRecognition()) {
			beginRecognition();
		}
	}
	
	private void endRecognition() {
		if (mRecognizer != null) {
			mRecognizer.destroy();
			mRecognizer = null;
		}
	}
	
	/**
	 * 销毁资源
	 */
	@Override
	public void dispatchAttachContextDestroyed() {
		endRecognition();
		mRecognition = null;
	}
	
	private class SpeechListener implements RecognitionListener {

		@Override
		public void onResults(Bundle results) {
			ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// The recognizer is destroyed before analysis, so isRecognition already reports idle;
			// the mRecognition check covers a context that was torn down in the meantime.
			endRecognition();
			if (texts != null && !texts.isEmpty() && mRecognition != null) {
				mRecognition.analyze(texts.get(0));
			}
		}

		@Override
		public void onError(int error) {
			// Any error ends the session, so the next shake can start a new one.
			endRecognition();
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	}
}
