/*
 * Resolves the app's storage directories, creating them on every request, and checks, writes and
 * sizes files there. Snapshots are saved as time-named JPEGs into whatever directory the caller
 * passes, usually getSnapshotPath. The update directory also holds the splash path that CmdUtil
 * builds.
 */
package com.ixlerio.ihome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the app on external storage, under its own directory Android/data/<package>/files:
 * "snapshot" for camera snapshots and scanned IDs, "update" for downloaded updates and the
 * splash image. Callers check that external storage is mounted before they write.
 */
public class FileUtil {

	/**
	 * Fixed at class load from the primary external storage; the package name is written out here,
	 * not read from a Context.
	 */
	private static final File ROOT = new File(Environment.getExternalStorageDirectory(),
			"Android/data/com.ixlerio.ihome/files");

	private static String getDir(String name) {
		File dir = new File(ROOT, name);
		// The result of mkdirs is ignored, so the path comes back whether the directory existed,
		// was made, or could not be made; a failed creation only shows when writing.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * The snapshot directory, created when missing.
	 */
	public static String getSnapshotPath() {
		return getDir("snapshot");
	}

	/**
	 * The download directory, created when missing.
	 */
	public static String getUpdatePath() {
		return getDir("update");
	}

	/**
	 * True for a readable, non-empty file.
	 */
	public static boolean checkFileExistedAndAvailable(String path) {
		File file = new File(path);
		// A directory, an unreadable file and a zero-byte file all give false, so an empty file
		// counts as missing.
		return file.isFile() && file.canRead() && file.length() > 0;
	}

	/**
	 * Saves the bitmap in the directory dirPath as a new JPEG named after the current time.
	 */
	public static boolean saveBitmapToJpeg(Bitmap bitmap, String dirPath) {
		if (bitmap == null) {
			return false;
		}
		// Millisecond precision keeps the names of saves made in quick succession apart.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		File file = new File(dirPath, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality is 90 of 100. A false from compress is passed back even though the file has
			// already been created.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing in finally runs on success and on failure alike, so the stream is released
			// on every path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes an encoded image (JPEG, PNG, ...); null when the bytes are empty or not an image.
	 */
	public static Bitmap Bytes2Bitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		// decodeByteArray returns null for bytes it cannot decode as an image.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * A byte count as text, e.g. 512 gives "512 B" and 1536 gives "1.5 KB".
	 */
	public static String byteCountToDisplaySize(long size) {
		// Negative sizes also take this branch, giving for example "-5 B".
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		// Divides by 1024 per unit step and stops at TB: 1536 gives 1.5 after one step, so unit 0
		// and "KB". Five times 1024^5 stops at TB as "5120.0 TB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
