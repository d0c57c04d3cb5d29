/*
 * Finds a gateway in a list by its ID, using a linear scan that returns the first match.
 */
package com.ixlerio.ihome.util;

import cc.talletro.ihome.wan.entity.GatewayInfo;

import java.util.List;

public class GatewayUtil {

	/**
	 * The entry of the list whose gateway ID is gwID, or null when there is none.
	 */
	public static GatewayInfo findExistGatewayInfo(String gwID, List<GatewayInfo> gatewayInfos) {
		for (GatewayInfo info : gatewayInfos) {
			// Entries with a null ID are skipped, so a null gwID never matches, and an empty list
			// gives null.
			if (info.getGwID() != null && info.getGwID().equals(gwID)) {
				return info;
			}
		}
		return null;
	}
}
