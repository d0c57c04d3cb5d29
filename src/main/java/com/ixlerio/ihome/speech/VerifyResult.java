/*
 * Treats a spoken login phrase as verified when its remaining text scores within range against any
 * of a fixed set of greetings. It then sets the shared login flag and plays a welcome prompt.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;

import com.ixlerio.ihome.speech.SemanticsRecognition.AnalyItem;

public class VerifyResult extends BaseResult {

	private static final String [] VERIFY_PWD = {
		"你好", "恩好", "嗯好", "侬好"
	};
	
	protected VerifyResult(Context context, SoundPoolTool soundPoolUtil) {
		super(context, soundPoolUtil);
	}

	@Override
	public ResultInfo createInfo(AnalyItem item) {
		String what = item.entity;
		// One greeting scoring 0.15 or more is enough; the ResultInfo here carries only the score.
		for (String verify: VERIFY_PWD) {
			float similar = getSimilarity(verify, what);
			if (isSimilarity(similar)) {
				ResultInfo info = new ResultInfo();
				info.setSimilar(similar);
				mConfidenceInfo.add(info);
			}
		}
		ResultInfo info = getBestSimilarResultInfo(what);
		return info;
	}

	@Override
	public void operation(AnalyItem item) {
		operation(item, createInfo(item));
	}

	@Override
	public void operation(AnalyItem item, ResultInfo info) {
		// Once set, the flag stays true, since nothing here resets it, so repeating the phrase
		// plays nothing.
		if (!isVerifyPwd) {
			if (info != null) {
				isVerifyPwd = true;
				mSoundPoolUtil.soundWelcome();
			}
		}
	}
}
