/*
 * Reads or rewrites sector records on a MIFARE Classic tag, with secInfoList holding one
 * MifareSectorInfo per sector index. handleInfo authenticates each sector with key A, reads up to
 * four of its blocks, and hands each block to readBlockData or writeBlockData. Those two convert
 * between the 16-byte block and the bean's string fields through bytesToSectorBean and
 * sectorBeanToBytes. The tag must already be connected, since every call here goes directly to the
 * MifareClassic object.
 */
package com.ixlerio.ihome.nfc;

import android.nfc.tech.MifareClassic;

import java.io.IOException;
import java.util.List;

public class MifareClassicProvider {
	private static final int BLOCKCOUNT = 4;
	private static final int BLOCKLENGTH = 16;
	
	/** 应用自定义KEY */
	private static final byte[] KEY_TALLETRO = new byte[]{ 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };

	/** 全0默认KEY */
	private static final byte[] KEY_DEFAULT = new byte[]{ 0x00,0x00,0x00,0x00,0x00,0x00 };

	public static void handleInfo(MifareClassic mfc, List<MifareSectorInfo> secInfoList, boolean mWriteMode) throws IOException{
		int secInfoListSize = secInfoList.size();
		int secCount = mfc.getSectorCount();
		for(int sIndex = 0; sIndex < secCount; sIndex++){
			// Keys are tried in order: KEY_TALLETRO, which sectorBeanToBytes writes into rewritten
			// sector trailers, then the platform default, then this class's KEY_DEFAULT. A sector
			// that none of them opens is skipped, and its list entry is left as it was or added
			// later as empty padding.
			boolean auth = mfc.authenticateSectorWithKeyA(sIndex, KEY_TALLETRO);
			if(!auth){
				auth = mfc.authenticateSectorWithKeyA(sIndex, MifareClassic.KEY_DEFAULT);
				if(!auth){
					auth = mfc.authenticateSectorWithKeyA(sIndex, KEY_DEFAULT);
				}
			}
			if(auth){
				boolean parseFlag = true;
				// At most four blocks per sector are handled, which covers the three data blocks
				// and the trailer at index 3 of a four-block sector.
				int bCount = Math.min(mfc.getBlockCountInSector(sIndex), BLOCKCOUNT);
				int bIndex = mfc.sectorToBlock(sIndex);
				MifareSectorInfo msInfo = null;
				if(sIndex < secInfoListSize){
					msInfo = secInfoList.get(sIndex);
				}else{
					msInfo = new MifareSectorInfo();
					// Skipped sectors before this one get empty entries so the index still matches.
					while(secInfoList.size() < sIndex){
						secInfoList.add(new MifareSectorInfo());
					}
					// Because size now equals sIndex, this add appends: with two entries and
					// sector 5 authenticated, empty beans fill indices 2 to 4 and msInfo lands at
					// 5.
					secInfoList.add(sIndex, msInfo);
				}
				for(int i = 0; i < bCount; i++){
					byte[] data = mfc.readBlock(bIndex);
					if(mWriteMode){
						parseFlag = writeBlockData(mfc, sIndex, bIndex, i, msInfo, data);
					}else{
						parseFlag = readBlockData(mfc, sIndex, bIndex, i, msInfo, data);
					}
					bIndex++;
					if(!parseFlag){
						break;
					}
				}
				// A false result from either helper ends the whole pass, not just this sector, so
				// later sectors are neither read nor written.
				if(!parseFlag){
					break;
				}
			}
		}
	}
	

	private static boolean writeBlockData(MifareClassic mfc, int sIndex, int bIndex, int i, MifareSectorInfo msInfo, byte[] data) throws IOException {
		boolean parseFlag = true;
		if(data.length != BLOCKLENGTH){
			parseFlag = false;
		}else{
			// Sector 0 is read but never written.
			if(sIndex != 0){
				sectorBeanToBytes(i, msInfo, data);
				mfc.writeBlock(bIndex, data);
			}
		}
		return parseFlag;
	}

	private static boolean readBlockData(MifareClassic mfc, int sIndex, int bIndex, int i, MifareSectorInfo msInfo, byte[] data) throws IOException {
		boolean parseFlag = false;
		if(data.length == BLOCKLENGTH){
			bytesToSectorBean(i, msInfo, data);
			// In sectors 2 and up, a first block whose first byte is zero ends parsing, and its
			// empty ID has already been stored in the bean by then; sectors 0 and 1 never stop on
			// content.
			if(sIndex >= 2 ){
				if(i != 0){
					parseFlag = true;
				}else{
					if(data[0] != 0){
						parseFlag = true;
					}
				}
			}else{
				parseFlag = true;
			}
		}
		return parseFlag;
	}


	/** 只检查首字节 */
	private boolean isEmptyByteArr(byte[] data) {
		boolean isEmpty = true;
		if (data != null) {
			if (data.length > 0 && data[0] != (byte) 0) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}

	/** 扇区数据byte数组转换为bean */
	private static void bytesToSectorBean(int i, MifareSectorInfo msInfo, byte[] data) {
		if(i == 0){
			// trim also strips the zero padding, since String.trim removes characters up to
			// U+0020; bytes are decoded with the platform default charset.
			msInfo.setID(new String(data).trim());
		}else if(i == 1){
			// Block 1 layout: bytes 0-5 hold the type, 6-9 the ep and 10-15 the epType; block 2
			// uses the same split for begin data, delay time and end data.
			byte[] typeByte = new byte[6];
			byte[] epByte = new byte[4];
			byte[] epTypeByte = new byte[6];
			System.arraycopy(data, 0, typeByte, 0, typeByte.length);
			System.arraycopy(data, 6, epByte, 0, epByte.length);
			System.arraycopy(data, 10, epTypeByte, 0, epTypeByte.length);
			msInfo.setType(new String(typeByte).trim());
			msInfo.setEp(new String(epByte).trim());
			msInfo.setEpType(new String(epTypeByte).trim());
		}else if(i == 2){
			byte[] beginDataByte = new byte[6];
			byte[] delayTimeByte = new byte[4];
			byte[] endDataByte = new byte[6];
			System.arraycopy(data, 0, beginDataByte, 0, beginDataByte.length);
			System.arraycopy(data, 6, delayTimeByte, 0, delayTimeByte.length);
			System.arraycopy(data, 10, endDataByte, 0, endDataByte.length);
			msInfo.setBeginData(new String(beginDataByte).trim());
			msInfo.setDelayTime(new String(delayTimeByte).trim());
			msInfo.setEndData(new String(endDataByte).trim());
		}
	}

	/** 扇区数据bean转换为byte数组 */
	private static void sectorBeanToBytes(int i, MifareSectorInfo msInfo, byte[] data) {
		// Each data block is zeroed before copying, so shorter fields end in zero bytes and longer
		// ones are cut: an eight-byte type keeps only its first six bytes.
		if(i == 0){
			byte[] tempData = new byte[16];
			System.arraycopy(tempData, 0, data, 0, data.length);
			byte[] idData = msInfo.getID().getBytes();
			System.arraycopy(idData, 0, data, 0, idData.length>=16?16:idData.length);
		}else if(i == 1){
			byte[] tempData = new byte[16];
			System.arraycopy(tempData, 0, data, 0, data.length);
			byte[] typeData = msInfo.getType().getBytes();
			byte[] epData = msInfo.getEp().getBytes();
			byte[] epTypeData = msInfo.getEpType().getBytes();
			System.arraycopy(typeData, 0, data, 0, typeData.length>=6?6:typeData.length);
			System.arraycopy(epData, 0, data, 6, epData.length>=4?4:epData.length);
			System.arraycopy(epTypeData, 0, data, 10, epTypeData.length>=6?6:epTypeData.length);
		}else if(i == 2){
			byte[] tempData = new byte[16];
			System.arraycopy(tempData, 0, data, 0, data.length);
			byte[] beginData = msInfo.getBeginData().getBytes();
			byte[] delayTimeData = msInfo.getDelayTime().getBytes();
			byte[] endData = msInfo.getEndData().getBytes();
			System.arraycopy(beginData, 0, data, 0, beginData.length>=6?6:beginData.length);
			System.arraycopy(delayTimeData, 0, data, 6, delayTimeData.length>=4?4:delayTimeData.length);
			System.arraycopy(endData, 0, data, 10, endData.length>=6?6:endData.length);
		}else if(i == 3){
			// In the sector trailer, bytes 0-5 (key A) and 10-15 (key B) get KEY_TALLETRO, while
			// bytes 6-9, the access bits, keep the values just read.
			System.arraycopy(KEY_TALLETRO, 0, data, 0, 6);
			System.arraycopy(KEY_TALLETRO, 0, data, 10, 6);
		}	
	}
}
