/*
 * Draws a curtain over a window and lets the user drag it. The open share lives in
 * mCurrentPercent, from 0 to 1. onDraw turns it into the curtain's lower edge, and onTouchEvent
 * changes it relative to where the drag began. Listeners get whole percents from 0 to 100:
 * onScroll on every change, and onScrollOver once a drag ends or setCurrentPercent runs.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a window whose curtain is pulled down from the top. The percent is how far the curtain is
 * open: 0 covers the whole window and 100 leaves it clear. Dragging up opens it, dragging down
 * closes it. The angle tilts the slats of the curtain.
 */
public class CurtainBlind extends View {

	/**
	 * Empty callbacks, so a listener only overrides what it needs. Percent runs from 0 to 100.
	 */
	public static class SimpleCurtainScrollListener {

		/**
		 * Called while the curtain moves.
		 */
		public void onScroll(int percent, boolean scrollUp) {
		}

		/**
		 * Called once the curtain has stopped. fromUser is false when setCurrentPercent moved it.
		 */
		public void onScrollOver(int percent, boolean scrollUp, boolean fromUser) {
		}
	}

	/**
	 * Vertical distance in pixels from the top of one slat to the top of the next.
	 */
	private static final int SLAT_PITCH = 12;

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWindowPaint = new Paint();
	private final Paint mSlatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private SimpleCurtainScrollListener mScrollListener;

	/** 0 to 1 */
	private float mCurrentPercent;
	/**
	 * Slat tilt in degrees. Only its sine's size matters when drawing, so 30 and 150 draw alike.
	 */
	private int mAngle;

	/**
	 * Pointer Y at ACTION_DOWN. Each move is measured from here rather than from the previous
	 * move, so rounding does not pile up.
	 */
	private float mDownY;
	private float mDownPercent;
	/**
	 * Y of the previous move, used only to tell the direction.
	 */
	private float mLastY;
	private boolean mScrollUp;
	/**
	 * Set by any move; decides whether lifting the finger reports onScrollOver.
	 */
	private boolean mMoved;

	public CurtainBlind(Context context) {
		this(context, null);
	}

	public CurtainBlind(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setColor(Color.DKGRAY);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(4);
		mWindowPaint.setColor(Color.rgb(0xcc, 0xe8, 0xff));
		mSlatPaint.setColor(Color.rgb(0xe0, 0xd8, 0xc8));
	}

	public void setOnCurtainScrollListener(SimpleCurtainScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * percent runs from 0 to 1. The listener hears the move with fromUser false.
	 */
	public void setCurrentPercent(float percent) {
		float newPercent = Math.max(0F, Math.min(1F, percent));
		// Equal values count as not up, so setting the current value again reports scrollUp as
		// false.
		boolean scrollUp = newPercent > mCurrentPercent;
		mCurrentPercent = newPercent;
		invalidate();
		if (mScrollListener != null) {
			// Both callbacks fire even when the value did not change.
			mScrollListener.onScroll(getPercent(), scrollUp);
			mScrollListener.onScrollOver(getPercent(), scrollUp, false);
		}
	}

	public int getAngle() {
		return mAngle;
	}

	public void setAngle(int angle) {
		mAngle = angle;
		invalidate();
	}

	private int getPercent() {
		// Rounded to the nearest whole percent: 0.994 reports 99 and 0.996 reports 100.
		return Math.round(mCurrentPercent * 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int left = getPaddingLeft();
		int top = getPaddingTop();

		canvas.drawRect(left, top, left + width, top + height, mWindowPaint);

		// The curtain hangs from the top down to the closed share of the height.
		float bottom = top + height * (1F - mCurrentPercent);
		// Flat slats (angle 0) are thin; turned slats cover more of their pitch.
		float slatHeight = Math.max(2F, SLAT_PITCH * (float) Math.abs(Math.sin(Math.toRadians(mAngle))));
		// Slats run from the top down to the lower edge, and the last one is cut off there.
		// Example: height 120 at 0.5 open puts the edge 60 below top, with slats starting 0, 12,
		// 24, 36 and 48 below it. Angle 90 makes each slat 12 pixels tall, so they merge into a
		// solid block, while angle 0 draws 2-pixel lines.
		for (float y = top; y < bottom; y += SLAT_PITCH) {
			canvas.drawRect(left, y, left + width, Math.min(bottom, y + slatHeight), mSlatPaint);
		}
		// When fully open, the edge is at top and the loop draws no slats, so this line lies on
		// the frame's top side.
		canvas.drawLine(left, bottom, left + width, bottom, mFramePaint);
		// The frame is drawn last, so it lies over the slats.
		canvas.drawRect(left, top, left + width, top + height, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mLastY = mDownY;
			mDownPercent = mCurrentPercent;
			mMoved = false;
			// Keeps a scrolling parent from taking over the drag; released again on UP or CANCEL.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Returning true claims the gesture, so the later MOVE and UP events come to this
			// view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A view with no height yet ignores moves, which also keeps the division below from
			// dividing by zero.
			if (height > 0) {
				float y = event.getY();
				if (y != mLastY) {
					// Direction follows the latest movement, not the whole drag; a move with the
					// same Y keeps the previous direction.
					mScrollUp = y < mLastY;
				}
				mLastY = y;
				mMoved = true;
				// Dragging up by the whole height opens it fully. Example: height 200, down at y
				// 150 with 0.2 open, then a move to y 100 gives 0.2 + 50/200 = 0.45, reported as
				// 45.
				mCurrentPercent = Math.max(0F, Math.min(1F, mDownPercent + (mDownY - y) / height));
				invalidate();
				if (mScrollListener != null) {
					mScrollListener.onScroll(getPercent(), mScrollUp);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			// A tap without a drag leaves the curtain where it is and reports nothing.
			if (mMoved && mScrollListener != null) {
				mScrollListener.onScrollOver(getPercent(), mScrollUp, true);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
