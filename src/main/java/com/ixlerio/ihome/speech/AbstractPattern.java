/*
 * Holds six compiled regular expressions, three that detect an operation and three that detect a
 * target type, with a Chinese and an English subclass that fill them in their constructors.
 * SemanticsRecognition picks one subclass by language, tests the fields in a fixed order to choose
 * a handler, then strips every match from the text so only the spoken name is left.
 */
package com.ixlerio.ihome.speech;

import java.util.regex.Pattern;

public abstract class AbstractPattern {
	public Pattern OPERATION_VERIFY;
	public Pattern OPERATION_SWITCH;
	public Pattern OPERATION_CONTROL;
	public Pattern TYPE_CIPHER;
	public Pattern TYPE_SCENE;
	public Pattern TYPE_DEVICE;
	
	static class PatternChinese extends AbstractPattern {
		public PatternChinese() {
			OPERATION_VERIFY = Pattern.compile("(登[陆|录|路|入]\\w*?)+?");
			OPERATION_SWITCH = Pattern.compile("(切换\\w*?)+?");
			OPERATION_CONTROL = Pattern.compile("(打{0,1}开\\w*?)+?|(关闭{0,1}\\w*?)+?|(停止{0,1}\\w*?)+?|(控制{0,1}\\w*?)+?");
			TYPE_CIPHER = Pattern.compile("(口令\\w*?)|(密码\\w*?)+?");
			TYPE_SCENE = Pattern.compile("([场|情]景(模式)?\\w*?)+?");
			TYPE_DEVICE = Pattern.compile("(设[备|置]\\w*?)+?");
		}
	}
	
	static class PatternEnglish extends AbstractPattern {
		public PatternEnglish() {
			OPERATION_VERIFY = Pattern.compile("(login\\w*?)+?");
			OPERATION_SWITCH = Pattern.compile("(switch\\w*?)+?");
			// These are searched with find on the lower-cased sentence, so a keyword counts
			// anywhere, even inside a longer word.
			OPERATION_CONTROL = Pattern.compile("(open\\w*?)+?|(close\\w*?)+?|(stop\\w*?)+?|(control\\w*?)+?");
			TYPE_CIPHER = Pattern.compile("(command\\w*?)|(password\\w*?)+?");
			TYPE_SCENE = Pattern.compile("(scene(mode)?\\w*?)+?");
			TYPE_DEVICE = Pattern.compile("(device\\w*?)+?");
		}
	}
}
