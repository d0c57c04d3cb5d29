/*
 * Loads five spoken prompt clips into one SoundPool and plays them on demand, at the music stream
 * volume read when the pool was created. getInstance shares a single instance. release frees the
 * pool and clears the instance, so the next getInstance builds a new one.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixlerio.ihome.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPoolTool {
	
	private static SoundPoolTool instance;
	// 当前音量
	private int mCurrentVol;
	// 音效管理池
	private SoundPool mSoundPool;
	// 存放音频资源的集合
	private Map<String, Integer> mSound;
	
	public static SoundPoolTool getInstance(Context context, boolean isEnglish) {
		// Only the first call creates the instance; later calls return it, whatever context and
		// flag they pass.
		if (instance == null) {
			instance = new SoundPoolTool(context, isEnglish);
		}
		return instance;
	}
	
	private SoundPoolTool(Context context, boolean isEnglish) {
		AudioManager aManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mCurrentVol = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// At most two prompts can sound at once, on the music stream.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mSound = new HashMap<>();
		mSound.put(SemanticConst.WELCOME, mSoundPool.load(context, R.raw.welcome, 1));
		mSound.put(SemanticConst.LOGIN, mSoundPool.load(context, R.raw.login, 1));
		mSound.put(SemanticConst.NO_DEVICE, mSoundPool.load(context, R.raw.no_device, 1));
		mSound.put(SemanticConst.NO_SCENE, mSoundPool.load(context, R.raw.no_scene, 1));
		mSound.put(SemanticConst.NOT_UNDERSTAND, mSoundPool.load(context, R.raw.not_understand, 1));
	}
	
	public void release() {
		mSoundPool.release();
		mSoundPool = null;
		mSound.clear();
		instance = null;
	}
	
	private void playSound(String tag) {
		mSoundPool.play(mSound.get(tag), mCurrentVol, mCurrentVol, 1, 0, 1);
	}
	
	public void soundNoLogin() {
		playSound(SemanticConst.LOGIN);
	}
	
	public void soundWelcome() {
		playSound(SemanticConst.WELCOME);
	}
	
	public void soundNoDevice() {
		playSound(SemanticConst.NO_DEVICE);
	}
	
	public void soundNoScene() {
		playSound(SemanticConst.NO_SCENE);
	}
	
	public void soundNotUnderstand() {
		playSound(SemanticConst.NOT_UNDERSTAND);
	}
}
