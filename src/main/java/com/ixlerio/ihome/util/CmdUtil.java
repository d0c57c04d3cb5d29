/*
 * Builds the splash image path once at class load, which also creates the download directory.
 */
package com.ixlerio.ihome.util;

import java.io.File;

public class CmdUtil {

	/**
	 * The downloaded splash image: UpdateManger names it "Splash.png" and DownLoadService saves it
	 * in FileUtil.getUpdatePath().
	 */
	public static final String NEW_SKIN_VERSION_PATH = new File(FileUtil.getUpdatePath(), "Splash.png")
			.getPath();
}
