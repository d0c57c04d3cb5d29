/*
 * Constants for the speech engine settings and the keys under which SoundPoolTool stores the sound
 * for each prompt.
 */
package com.ixlerio.ihome.speech;

/**
 * The prompt keys are used both when loading and when playing sounds, so each key names one loaded
 * clip.
 */
public class SemanticConst {
	
	// 应用程序ID
	public static final String APP_ID = "appid=YOUR_APP_ID";
	// 听写引擎参数
	public static final String RECO_ENGINE_PARAMS = "asr_ppt=0";
	// 听写引擎类型
	public static final String RECO_ENGINE_TYPE = "sms";
	// 语音合成发音人
	public static final String RECO_VOICE_TYPE = "xiaoyan";
	
	// 已验证密码语音
	public static final String WELCOME = "welcome";
	// 未验证密码语音
	public static final String LOGIN = "login";
	// 无设备语音
	public static final String NO_DEVICE = "no_device";
	// 无场景语音
	public static final String NO_SCENE = "no_scene";
	// 无法识别语音
	public static final String NOT_UNDERSTAND = "not_understand";
}
