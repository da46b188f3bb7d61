/*
 * Turns a view about the Y axis between two angles while moving it along Z. Each frame it builds a
 * 3D matrix from a Camera, then shifts that matrix so the turn happens about the given centre.
 */
package com.torreren.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画（底部菜单图标）
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	/**
	 * @param fromDegrees 起始角度
	 * @param toDegrees 结束角度
	 * @param centerX 旋转中心X
	 * @param centerY 旋转中心Y
	 * @param depthZ Z轴最大位移
	 * @param reverse false时Z轴位移由0增大到depthZ，true时由depthZ减小到0
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation relies on initialize having run
		// first. The animation framework calls it in that order.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear over the time the interpolator has already shaped. For example, going from 0 to
		// 90 degrees at time 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// With a depth of 300 at time 0.25, z is 75 normally and 225 when reversed.
		float z = mReverse ? mDepthZ * (1.0f - interpolatedTime) : mDepthZ * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's translate and rotate from piling onto the camera
		// state of the frame before.
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, z);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以中心点为轴旋转
		matrix.preTranslate(-mCenterX, -mCenterY);
		// Worked example: with centre 50,50 the pre-translate moves that point to the origin, the
		// camera turns about it, and this call moves it back to 50,50.
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
