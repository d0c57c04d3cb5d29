/*
 * Resolves a spoken scene name against the application's scene map and, once logged in, sends a
 * message that sets that scene. The flow is the same as in DeviceResult: score every scene name,
 * keep the best one within range, and play a no-scene prompt when none qualified.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;

import com.ixlerio.ihome.speech.SemanticsRecognition.AnalyItem;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.Iterator;
import java.util.Map;

public class SceneResult extends BaseResult {

	protected SceneResult(Context context, SoundPoolTool soundPoolUtil) {
		super(context, soundPoolUtil);
	}
	
	/**
	 * Each raw scene map is read by its name, id, gateway id, icon and status keys; a missing key
	 * becomes the text "null" rather than an error.
	 */
	@Override
	public ResultInfo createInfo(AnalyItem item) {
		String what = item.entity;
		Map<String, Map> sceneInfo = mApp.sceneInfoMap;
		Iterator<Map> iterator = sceneInfo.values().iterator();
		while (iterator.hasNext()) {
			Map map = iterator.next();
			String name = String.valueOf(map.get("T_SCENE_NAME"));
			float similar = getSimilarity(name, what);
			if (isSimilarity(similar)) {
				String sceneID = String.valueOf(map.get("T_SCENE_ID"));
				String sceneGwId = String.valueOf(map.get("T_SCENE_GW_ID"));
				String sceneIcon = String.valueOf(map.get("T_SCENE_ICON"));
				String sceneStatus = String.valueOf(map.get("T_SCENE_STATUS"));
				ResultInfo info = new ResultInfo();
				info.setGwID(sceneGwId);
				info.setID(sceneID);
				info.setName(name);
				info.setIcon(sceneIcon);
				info.setStatus(sceneStatus);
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
		// As with devices, this depends on the static login flag, which only VerifyResult sets.
		if (isVerifyPwd) {
			switchScene(item, info);
		} else {
			mSoundPoolUtil.soundNoLogin();
		}
	}
	
	private void switchScene(AnalyItem item, ResultInfo info) {
		if (info == null) {
			mSoundPoolUtil.soundNoScene();
		} else {
			playSayWhat(item.sayWhat);
			SendMessage.sendSetSceneMsg(mApp, info.getGwID(), "0" , info.getID(),
					info.getName(), info.getIcon(), "2", true);
		}
	}
}
