/*
 * Lays out and draws a normal horizontal SeekBar turned a quarter turn: width and height are
 * swapped for measuring and sizing, and the canvas is rotated before the parent draws. Touch
 * handling is fully replaced, mapping the finger's height to progress, and all change reports go
 * to this class's own listener rather than the platform one.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. Changes are reported to its own
 * {@link OnSeekBarChangeListener}.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Separate from SeekBar's own listener, which this class never sets, so every report comes
	 * through this field.
	 */
	private OnSeekBarChangeListener mOnSeekBarChangeListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mOnSeekBarChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Height is passed as width, so the parent sizes its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is measured with the specs swapped and the result is swapped back, so a tall
		// view reports tall dimensions.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating by -90 degrees and then shifting by the height puts the horizontal drawing
		// inside the view, with 0 at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		setProgressFromUser(progress, false);
	}

	private void setProgressFromUser(int progress, boolean fromUser) {
		int oldProgress = getProgress();
		super.setProgress(progress);
		// The bar is laid out lying down, so the thumb is placed again with the swapped size.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		// Only real changes are reported; a value that the parent clamps to the current progress
		// stays silent.
		if (oldProgress != getProgress() && mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			break;
		}
		// While enabled, every touch event is consumed, including actions that change nothing.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		// The track is the height minus the vertical padding; a view with no room ignores the
		// touch.
		int available = getHeight() - getPaddingTop() - getPaddingBottom();
		if (available <= 0) {
			return;
		}
		// y is clamped to the track and then inverted: with 200 px available and max 100, a touch
		// 50 px below the top padding gives round(100 * 150 / 200) = 75.
		float y = Math.max(0, Math.min(available, event.getY() - getPaddingTop()));
		setProgressFromUser(Math.round(getMax() * (available - y) / available), true);
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}
}
