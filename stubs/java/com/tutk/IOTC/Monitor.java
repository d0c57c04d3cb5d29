/*
 * Stand-in for the video view of the TUTK IOTC camera SDK, whose native library is not to be had:
 * it draws the last frame of the attached Camera channel, scaled to the view.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View implements IRegisterIOTCListener {

	private Camera camera;
	private int avChannel;
	private Bitmap frame;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored, and this view handles no touch; the TUTK Monitor caps its pinch zoom with this
	 * value.
	 */
	public void setMaxZoom(float maxZoom) {
	}

	public void attachCamera(Camera camera, int avChannel) {
		this.camera = camera;
		this.avChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	public void deattachCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == this.camera && avChannel == this.avChannel) {
			frame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
