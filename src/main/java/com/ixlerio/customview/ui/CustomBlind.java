/*
 * Feeds every touch to a GestureDetector that turns a tap into onClick and a mainly vertical fling
 * into onFlingUp or onFlingDown with the signed distance. Touches the detector does not consume
 * fall back to the ImageView handling.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image of a window blind worked by gestures: a fling up or down and a tap are reported to the
 * {@link BlindMovementListener}.
 */
public class CustomBlind extends ImageView {

	private BlindMovementListener mBlindMovementListener;
	private final GestureDetector mGestureDetector;

	public CustomBlind(Context context) {
		this(context, null);
	}

	public CustomBlind(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming; without it, no tap
				// or fling would be detected.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mBlindMovementListener != null) {
					mBlindMovementListener.onClick(CustomBlind.this);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The detector can report a fling without its start event.
				if (e1 == null || mBlindMovementListener == null) {
					return false;
				}
				float moveY = e2.getY() - e1.getY();
				// Mostly horizontal flings are left unhandled, and ties count as vertical.
				// Example: start at (50,300) and end at (70,100) give a moveY of -200, and |-200|
				// ≥ 20, so onFlingUp gets -200.
				if (Math.abs(moveY) < Math.abs(e2.getX() - e1.getX())) {
					return false;
				}
				if (moveY < 0) {
					mBlindMovementListener.onFlingUp(CustomBlind.this, moveY);
				} else {
					mBlindMovementListener.onFlingDown(CustomBlind.this, moveY);
				}
				return true;
			}
		});
	}

	public void setOnBlindMovement(BlindMovementListener listener) {
		mBlindMovementListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public interface BlindMovementListener {
		/**
		 * @param moveImageY	vertical distance of the fling in px, negative upwards
		 */
		void onFlingUp(CustomBlind blind, float moveImageY);

		void onFlingDown(CustomBlind blind, float moveImageY);

		void onClick(CustomBlind blind);
	}
}
