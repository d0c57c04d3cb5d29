/*
 * Each frame builds the rotation with a Camera, copies it into the frame's matrix and shifts that
 * matrix so the turn happens about the given center instead of the view's top-left corner.
 */
package com.ixlerio.customview.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D between two angles around an axis through a center point, moving it away
 * along Z while it turns.
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final int mRotateAxis;
	private Camera mCamera;

	/**
	 * @param fromDegrees angle at the start
	 * @param toDegrees   angle at the end
	 * @param centerX     X of the center of the rotation
	 * @param centerY     Y of the center of the rotation
	 * @param depthZ      distance along Z moved during the animation
	 * @param reverse     true moves away from the viewer (0 to depthZ), false comes back
	 *                    (depthZ to 0)
	 * @param rotateAxis  0 turns around the X axis, 1 around the Y axis, 2 around the Z axis
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse, int rotateAxis) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		mRotateAxis = rotateAxis;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera exists only after initialize(), which the animation framework calls before
		// the first frame.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the angles: from 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		mCamera.save();
		// With depthZ 300 at time 0.25, Z is 75 when reverse and 225 otherwise.
		if (mReverse) {
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		switch (mRotateAxis) {
		case 0:
			mCamera.rotateX(degrees);
			break;
		case 1:
			mCamera.rotateY(degrees);
			break;
		// Any rotateAxis other than 0 or 1 turns around Z.
		default:
			mCamera.rotateZ(degrees);
			break;
		}
		mCamera.getMatrix(matrix);
		// save() and restore() bracket the frame so translations and rotations do not pile up
		// across frames.
		mCamera.restore();

		// Move the center to the origin before the camera's transform and back after it.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
