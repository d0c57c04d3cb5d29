/*
 * Resolves a spoken device name to one of the application's devices and sends that device a quick
 * control message, but only after a spoken login has set the shared flag. createInfo scores every
 * device name, and operation hands the best match to controlDevice, which plays a no-device prompt
 * when nothing matched.
 */
package com.ixlerio.ihome.speech;

import android.content.Context;

import com.ixlerio.ihome.speech.SemanticsRecognition.AnalyItem;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceResult extends BaseResult {

	protected DeviceResult(Context context, SoundPoolTool soundPoolUtil) {
		super(context, soundPoolUtil);
	}
	
	/**
	 * String.valueOf turns a missing map value into the text "null", so a device without a name is
	 * scored against "null" rather than failing.
	 */
	@Override
	public ResultInfo createInfo(AnalyItem item) {
		String what = item.entity;
		HashMap<String, Map<String, Object>> devInfo = mApp.devInfoMapByDevId;
		Iterator<Map<String, Object>> iterator = devInfo.values().iterator();
		while (iterator.hasNext()) {
			Map<String, Object> deviceInfo = iterator.next();
			String name = String.valueOf(deviceInfo.get("T_DEVICE_NAME"));
			float similar = getSimilarity(name, what);
			if (isSimilarity(similar)) {
				String devID = String.valueOf(deviceInfo.get("T_DEVICE_ID"));
				String gwID = String.valueOf(deviceInfo.get("T_DEVICE_GW_ID"));
				String type = String.valueOf(deviceInfo.get("T_DEVICE_TYPE"));
				ResultInfo info = new ResultInfo();
				info.setGwID(gwID);
				info.setID(devID);
				info.setType(type);
				info.setName(name);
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
		// Without a prior successful VerifyResult the device is never controlled, and the login
		// prompt plays instead.
		if (isVerifyPwd) {
			controlDevice(item, info);
		} else {
			mSoundPoolUtil.soundNoLogin();
		}
	}
	
	private void controlDevice(AnalyItem item, ResultInfo info) {
		if (info == null) {
			mSoundPoolUtil.soundNoDevice();
		} else {
			playSayWhat(item.sayWhat);
			Map<String, Object> devInfo = mApp.devInfoMapByDevId.get(info.getID());
			SendMessage.sendQuickCtrlMessage(mApp, devInfo, info.getGwID(), info.getID(), info.getType());
		}
	}
}
