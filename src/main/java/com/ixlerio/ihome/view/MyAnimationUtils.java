/*
 * Builds a fresh Animation object on every call, so each view gets its own animation to start
 * independently. The two slides move a view by one whole parent width, one in and one out. The
 * spin turns a view about its own centre without end.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations built in code: a page sliding in or out sideways, and an endless spin.
 */
public class MyAnimationUtils {

	/**
	 * Slides a view in from the left edge when fromLeft is true, otherwise from the right edge.
	 */
	public static Animation makeInAnimation(Context context, boolean fromLeft) {
		// Offsets are fractions of the parent's width: -1 starts one full width to the left and 1
		// one width to the right, and both end at the view's own place. Y stays 0 throughout.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromLeft ? -1F : 1F,
				Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F);
		animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		// Decelerating here and accelerating in makeOutAnimation make a page arrive slowing down
		// and leave speeding up.
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	/**
	 * Slides a view out to the right edge when toRight is true, otherwise to the left edge.
	 */
	public static Animation makeOutAnimation(Context context, boolean toRight) {
		// Starts at the view's own place and ends one parent width away, so the view finishes
		// fully outside its parent.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT,
				toRight ? 1F : -1F, Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0F);
		animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * One full turn about the view's centre every duration ms, repeated until the view's animation
	 * is cleared.
	 */
	public static RotateAnimation getRotateAnimation(int duration) {
		// A pivot at 0.5 and 0.5 relative to the view itself is the view's centre, whatever its
		// size.
		RotateAnimation animation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(duration);
		animation.setRepeatCount(Animation.INFINITE);
		// Linear timing keeps the speed constant, so there is no pause where one turn joins the
		// next.
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}
}
