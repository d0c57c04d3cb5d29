/*
 * Collects scanned codes in memory and appends them to a text file on a background handler.
 * Callers add codes with receivedNewBarCode, then call writeID2SDCardBatch, which posts the write
 * runnable to the application's childHandler so the file I/O runs there rather than on the
 * caller's thread.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.util.FileUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SaveBarcodeID {
	
	private MainApplication mApplication;
	/**
	 * Because this is a set, a code received twice is written once per batch. The set is not
	 * cleared after writing, so every batch appends all codes collected since construction.
	 */
	private Set<String> mBarcodeIDSet = new HashSet<String>();
	
	public SaveBarcodeID(Context context) {
		this.mApplication = ((MainApplication) context.getApplicationContext());
	}
	
	public void receivedNewBarCode(String newCode) {
		this.mBarcodeIDSet.add(newCode);
	}
	
	public void writeID2SDCardBatch() {
		this.mApplication.childHandler.post(this.mWriteBarcodeRunnable);
	}
	
	private Runnable mWriteBarcodeRunnable=new Runnable() {
		public void run() {
			Iterator<String> iterator = SaveBarcodeID.this.mBarcodeIDSet.iterator();
			BufferedWriter bufferedWriter = null;
			try {
				// Append mode keeps the file's earlier lines. Each code goes on its own line, in
				// the set's unspecified iteration order.
				bufferedWriter = new BufferedWriter(new FileWriter(FileUtil.getSnapshotPath() + "/camera_id.txt", true));
				while (iterator.hasNext()) {
					String barCode = iterator.next();
					bufferedWriter.write(barCode);
					bufferedWriter.newLine();
				}
				bufferedWriter.flush();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (IOException ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}
	};
}
