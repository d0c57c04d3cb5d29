/*
 * Stores sector entries on a Mifare Ultralight tag as groups of four 4-byte pages, with entry i
 * starting at page i × 4. handleInfo picks the writer or the reader, and each returns the group
 * index where it stopped; MifareSectorParse uses that number to trim the list after a partial
 * write. Group 0 is skipped on write and read back as a raw id. Group 1 holds a scene id and type.
 * Groups 2 and up each hold a device id, endpoint, endpoint type and begin data.
 */
package com.ixlerio.ihome.nfc;

import android.nfc.tech.MifareUltralight;

import cc.talletro.ihome.wan.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MifareUltralightProvider {

	/**
	 * Page为4个字节，每个Block最少可以读写4个Page，具体Page数目由卡的类型确定
	 */
	private static final int PAGE_DATA_LENGTH = 4;

	/**
	 * 最多可读写的Page数量
	 */
	private static final int MAX_PAGE_COUNT = 256;

	/**
	 * 处理MifareUltralight信息
	 * 
	 * @param ultralight
	 * @param writeMode
	 * @return
	 * @throws IOException
	 */
	public static int handleInfo(MifareUltralight ultralight,
			List<MifareSectorInfo> secInfoList, boolean writeMode)
			throws IOException {

		return writeMode ? writeBlockData(ultralight, secInfoList)
				: readBlockData(ultralight, secInfoList);
	}

	/**
	 * 写MifareUltralight各Block内容
	 * 
	 * @param ultralight
	 * @throws IOException
	 */
	private static int writeBlockData(MifareUltralight ultralight,
			List<MifareSectorInfo> secInfoList) throws IOException {
		// With fewer than two entries nothing is written and 0 is returned, which leads the caller
		// to drop every entry in the list.
		if (secInfoList == null || secInfoList.size() < 2)
			return 0;
		int i = 0;
		int len = secInfoList.size();
		// Past the end of the list, groups are zero-filled until a write throws at the end of tag
		// memory. The catch then breaks, leaving i at the failing group, so the result can exceed
		// the list size.
		for (i = 0; i < MAX_PAGE_COUNT; i++) {

			try {
				if (i < len) {

					if (i == 0) {
						// Pages 0 to 3 are never written.
						continue;
					} else if (i == 1) {

						MifareSectorInfo sceneInfo = secInfoList.get(i);

						// For example, id "12" becomes "00000012", which is written as 4 bytes to
						// page 4. The type is left-padded with spaces to 4 characters for page 6,
						// and pages 5 and 7 are zeroed.
						String idStr = StringUtil.appendLeft(sceneInfo.getID(),
								8, '0');
						String typeStr = StringUtil.appendLeft(
								sceneInfo.getType(), 4, ' ');

						byte[] id0 = StringUtil.hexStringToBytes(idStr);
						byte[] type = typeStr.getBytes();

						ultralight.writePage(i * PAGE_DATA_LENGTH, id0);
						ultralight.writePage(i * PAGE_DATA_LENGTH + 1,
								new byte[PAGE_DATA_LENGTH]);
						ultralight.writePage(i * PAGE_DATA_LENGTH + 2, type);
						ultralight.writePage(i * PAGE_DATA_LENGTH + 3,
								new byte[PAGE_DATA_LENGTH]);
						continue;
					}

					MifareSectorInfo msInfo = secInfoList.get(i);

					// The id is padded to 16 hex digits and split across two pages. Endpoint and
					// endpoint type take 2 characters each and share the third page, and the begin
					// data is padded to 4 characters for the fourth page.
					String idHex = StringUtil.appendLeft(msInfo.getID(), 16,
							'0');
					String epStr = StringUtil.appendLeft(msInfo.getEp(), 2, ' ');
					String epTypeStr = StringUtil.appendLeft(
							msInfo.getEpType(), 2, ' ');
					String dataStr = StringUtil.appendLeft(
							msInfo.getBeginData(), 4, ' ');

					byte[] id0 = StringUtil.hexStringToBytes(idHex.substring(0,
							8));
					byte[] id1 = StringUtil.hexStringToBytes(idHex.substring(8));

					byte[] epTypeBytes = (epStr + epTypeStr).getBytes();

					byte[] data = dataStr.getBytes();

					ultralight.writePage(i * PAGE_DATA_LENGTH, id0);
					ultralight.writePage(i * PAGE_DATA_LENGTH + 1, id1);
					ultralight.writePage(i * PAGE_DATA_LENGTH + 2, epTypeBytes);
					ultralight.writePage(i * PAGE_DATA_LENGTH + 3, data);

				} else {
					ultralight
							.writePage(i * PAGE_DATA_LENGTH, new byte[PAGE_DATA_LENGTH]);
					ultralight.writePage(i * PAGE_DATA_LENGTH + 1,
							new byte[PAGE_DATA_LENGTH]);
					ultralight.writePage(i * PAGE_DATA_LENGTH + 2,
							new byte[PAGE_DATA_LENGTH]);
					ultralight.writePage(i * PAGE_DATA_LENGTH + 3,
							new byte[PAGE_DATA_LENGTH]);
				}
			} catch (Exception e) {
				// Any failure ends the loop instead of propagating, so write errors reach the
				// caller only as a smaller return value.
				break;
			}
		}
		return i;
	}

	/**
	 * 读取MifareUltralight各扇区数据
	 * 
	 * @param ultralight
	 * @return
	 * @throws IOException
	 */
	private static int readBlockData(MifareUltralight ultralight,
			List<MifareSectorInfo> secInfoList) throws IOException {
		// A non-null list is cleared, so a read replaces the caller's entries.
		if (secInfoList == null) {
			secInfoList = new ArrayList<MifareSectorInfo>();
		} else
			secInfoList.clear();
		int i = 0;
		for (i = 0; i < MAX_PAGE_COUNT; i++) {
			try {
				// readPages returns 16 bytes starting at the given page, which is exactly one
				// group.
				byte[] readBytes = ultralight.readPages(i * PAGE_DATA_LENGTH);
				byte[] id0 = new byte[4], id1 = new byte[4], epTypeBytes = new byte[4], data = new byte[4];

				System.arraycopy(readBytes, 0, id0, 0, 4);
				System.arraycopy(readBytes, 4, id1, 0, 4);
				System.arraycopy(readBytes, 8, epTypeBytes, 0, 4);
				System.arraycopy(readBytes, 12, data, 0, 4);

				String id0Hex = StringUtil.bytesToHexString(id0);
				String id1Hex = StringUtil.bytesToHexString(id1);
				// From group 2 on, a first page that is all FF, all zero or null ends the list.
				// Groups 0 and 1 are always added.
				if (i > 1
						&& (id0Hex == null || "FFFFFFFF".equals(id0Hex) || "00000000"
								.equals(id0Hex))) {
					break;
				}
				MifareSectorInfo msInfo = new MifareSectorInfo();
				secInfoList.add(msInfo);
				if (i == 0) {
					msInfo.setID(id0Hex + id1Hex);
				} else if (i == 1) {
					// The id comes from converting page 4 with StringUtil.toInteger. The type is
					// the last 2 characters of page 6 after padding to 4, matching the writer's
					// padding.
					msInfo.setID(String.valueOf(StringUtil.toInteger(id0Hex)));
					msInfo.setType(StringUtil.appendLeft(
							new String(epTypeBytes), 4, ' ').substring(2));
				} else {

					msInfo.setID(id0Hex + id1Hex);
					String epTypeStr = StringUtil.appendLeft(new String(
							epTypeBytes), 4, ' ');
					String dataStr = new String(data);
					// The same two characters become both the endpoint type and the entry type.
					// Begin data is trimmed to remove the writer's left-padding spaces.
					msInfo.setEp(epTypeStr.substring(0, 2));
					msInfo.setEpType(epTypeStr.substring(2));
					msInfo.setBeginData(dataStr.trim());
					msInfo.setType(epTypeStr.substring(2));
				}
			} catch (Exception e) {
				// Any read failure ends the list, and i is then the number of groups attempted.
				break;
			}
		}

		return i;
	}

	/**
	 * 获取最大可读写Page数目
	 * 
	 * @param ultralight
	 * @return
	 */
	private static int getMaxPageCount(MifareUltralight ultralight) {
		// Reads groups until one fails and returns the readable page count, which is four times
		// the number of groups read.
		int sectorCount = 0;
		for (int j = 0; j < 256; j++) {
			try {

				int bIndex = sectorCount * PAGE_DATA_LENGTH;
				ultralight.readPages(bIndex);
				sectorCount++;
			} catch (Exception e) {
				break;
			}
		}
		return sectorCount * PAGE_DATA_LENGTH;
	}
}
