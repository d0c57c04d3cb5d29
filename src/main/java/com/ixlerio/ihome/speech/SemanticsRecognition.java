/*
 * Turns one recognised sentence into an action. analyze lower-cases the sentence, picks a handler
 * by which keyword patterns appear, strips all keywords to leave the target name, and hands the
 * result to that handler. The constructor chooses the pattern set once, from the device language.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;

import com.ixlerio.ihome.util.LanguageUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemanticsRecognition {
	
	private final Context mContext;
	private final SoundPoolTool mSoundPoolTool;
	private final AbstractPattern mPattern;
	
	public SemanticsRecognition(Context context) {
		mContext = context;
		boolean isEnglish = LanguageUtil.isEnglish();
		mSoundPoolTool = SoundPoolTool.getInstance(context, isEnglish);
		mPattern = isEnglish ? new AbstractPattern.PatternEnglish() : new AbstractPattern.PatternChinese();
	}
	
	/**
	 * 解析识别出的文字，交给对应的结果处理
	 */
	public void analyze(String text) {
		AnalyItem item = new AnalyItem();
		item.sayWhat = text;
		String words = text.toLowerCase(Locale.getDefault());
		AbstractPattern p = mPattern;
		// Order matters: a sentence with both a login and a scene keyword is treated as login, and
		// scene beats device, so new patterns here can change which handler wins.
		if (find(words, p.OPERATION_VERIFY) || find(words, p.TYPE_CIPHER)) {
			item.mFunctionType = FunctionType.CIPHER;
			item.result = new VerifyResult(mContext, mSoundPoolTool);
		} else if (find(words, p.OPERATION_SWITCH) || find(words, p.TYPE_SCENE)) {
			item.mFunctionType = FunctionType.SCENE;
			item.result = new SceneResult(mContext, mSoundPoolTool);
		} else if (find(words, p.OPERATION_CONTROL) || find(words, p.TYPE_DEVICE)) {
			item.mFunctionType = FunctionType.DEVICE;
			item.result = new DeviceResult(mContext, mSoundPoolTool);
		} else {
			mSoundPoolTool.soundNotUnderstand();
			return;
		}
		// Takes the first control verb, if there is one, before the keywords are removed; it is
		// null for sentences without a verb.
		Matcher operation = p.OPERATION_CONTROL.matcher(words);
		item.function = operation.find() ? operation.group() : null;
		// Every pattern is removed, not only the one that chose the handler; for example "open
		// living room device" loses "open" and "device" and trims to "living room".
		for (Pattern pattern : new Pattern[] { p.OPERATION_VERIFY, p.OPERATION_SWITCH,
				p.OPERATION_CONTROL, p.TYPE_CIPHER, p.TYPE_SCENE, p.TYPE_DEVICE }) {
			words = pattern.matcher(words).replaceAll("");
		}
		item.entity = words.trim();
		item.result.operation(item);
	}
	
	private static boolean find(String words, Pattern pattern) {
		return pattern.matcher(words).find();
	}
	
	/**
	 * 验证密码 - 语义类型<p/>
	 * <li>口令验证关于密码</li>
	 * <li>操作场景关于场景</li>
	 * <li>设置关于设备</li>
	 */
	enum FunctionType {
		CIPHER, SCENE, DEVICE;
	}
	
	/**
	 * 分析结果数据实体类
	 */
	static final class AnalyItem {
		String function;
		// 用于匹配的名称
		String entity;
		String sayWhat;
		// 解析语义类型
		FunctionType mFunctionType;
		Object mTag;
		// 解析结果逻辑处理
		BaseResult result;
	}
}
