/*
 * Contract for starting and tracking voice recognition, which also reacts to a shake gesture.
 */
package com.ixlerio.ihome.speech;

import com.ixlerio.ihome.util.ShakeUtil;

public interface ISpeechCtrlManager extends ShakeUtil.OnShakeListener {
	
	void beginRecognition();
	
	boolean isRecognition();
	
	void dispatchAttachContextDestroyed();
}
