/*
 * Turns accelerometer readings into shake events. beginListenShake registers this object with the
 * sensor manager, and each reading is measured in multiples of gravity. Strong readings reach the
 * listener no more than once a second. cancelListenShake must follow each begin, or readings keep
 * arriving and the manager keeps this object and its listener.
 */
package com.ixlerio.ihome.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake of the phone with the accelerometer and reports it to one listener.
 */
public class ShakeUtil implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	/** One shake is reported at most once per this many milliseconds. */
	private static final long SHAKE_INTERVAL_MS = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mListener;
	/**
	 * Time of the last reported shake. It starts at 0, so the first strong reading is always
	 * reported; weak readings never update it.
	 */
	private long mLastShakeTime;

	public ShakeUtil(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Starts listening; a phone without an accelerometer never reports a shake.
	 */
	public void beginListenShake() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void cancelListenShake() {
		mSensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Total acceleration in g, gravity included, so a phone at rest reads about 1. For
		// example, 9.81 and 24.5 m/s² on two axes give about 2.69 g, which passes the 2.5
		// threshold.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			if (now - mLastShakeTime > SHAKE_INTERVAL_MS) {
				mLastShakeTime = now;
				// Copied to a local, so a setOnShakeListener(null) between the check and the call
				// cannot lead to a call on null.
				OnShakeListener listener = mListener;
				if (listener != null) {
					listener.onShake();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
