/*
 * Stand-in for the frame sink interface of the TT IP-camera SDK (com.ixlerio.netsdk, camType 1),
 * whose native library is not to be had. The JNI stand-in feeds its frames through it.
 */
package com.ixlerio.netsdk;

public interface ColorArray {

	/** A new picture size; returns whether a colour buffer of width * height pixels is ready. */
	boolean dimensionChanged(int width, int height);

	/** The buffer the next frame is written into, one ARGB int a pixel. */
	int[] getColorBuffer();

	/** The buffer holds a complete frame. */
	void frameReady();

	void onProgress(int thousandth, int milliseconds);
}
