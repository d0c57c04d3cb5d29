/*
 * Base for the three handlers that turn a spoken name into an action. Subclasses score each
 * candidate name against the text, keep those in the accepted range in a similarity-ordered set,
 * and take the highest as the match. The login flag and the cache of best matches are static, so
 * every handler instance shares them and they last between utterances.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.speech.SemanticsRecognition.AnalyItem;
import com.ixlerio.ihome.util.StringMatchUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public abstract class BaseResult {
	
	/**
	 * Orders by ascending similarity, so last() is the best match; a TreeSet treats two entries
	 * with equal similarity as one element and keeps the first one added.
	 */
	private static final Comparator<ResultInfo> SIMILAR_ORDER = new Comparator<ResultInfo>() {
		@Override
		public int compare(ResultInfo lhs, ResultInfo rhs) {
			Float similar1 = lhs.getSimilar();
			Float similar2 = rhs.getSimilar();
			return similar1.compareTo(similar2);
		}
	};
	
	public static boolean isVerifyPwd;
	protected static Map<String, ResultInfo> mAllCached = new HashMap<>();
	protected MainApplication mApp;
	protected SoundPoolTool mSoundPoolUtil;
	protected TreeSet<ResultInfo> mConfidenceInfo = new TreeSet<>(SIMILAR_ORDER);
	
	protected BaseResult(Context context, SoundPoolTool soundPoolUtil) {
		mApp = (MainApplication) context.getApplicationContext();
		mSoundPoolUtil = soundPoolUtil;
	}
	
	protected ResultInfo getResultCache(String what) {
		return mAllCached.get(what);
	}
	
	protected boolean isSimilarity(float value) {
		// Scores from 0.15 to 1.0 inclusive count as a possible match; for example 0.1 is rejected
		// and 0.5 is kept.
		return 0.15f <= value && value <= 1.0f;
	}
	
	protected float getSimilarity(String target, String match) {
		return StringMatchUtil.Compare.getSimilarityRatio(target, match);
	}
	
	public abstract ResultInfo createInfo(AnalyItem item);
	
	/**
	 * Returns null when no candidate passed isSimilarity; otherwise the best entry is also stored
	 * in the shared cache under the spoken name.
	 */
	protected ResultInfo getBestSimilarResultInfo(String what) {
		ResultInfo info = null;
		if (!mConfidenceInfo.isEmpty()) {
			info = mConfidenceInfo.last();
			mAllCached.put(what, info);
		}
		return info;
	}
	
	protected void playSayWhat(String sayWhat) {}
	
	public abstract void operation(AnalyItem item);
	
	public abstract void operation(AnalyItem item, ResultInfo info);
}
