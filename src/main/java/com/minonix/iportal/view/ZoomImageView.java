/*
 * Draws the drawable through its own matrix. fitImage resets that matrix whenever the drawable or
 * the view size changes. Pinch, drag and double-tap gestures change the matrix, and each change
 * goes through applyMatrix, which keeps the image centred or its edges inside the view. mFitScale,
 * the fitted scale, is the lower limit for zooming, and four times it is the upper limit.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture viewer: the image starts fitted to the view, pinch zooms it (1x to 4x), a drag moves
 * it and a double tap switches between fitted and 2x.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array that currentScale reads the matrix into, kept so no array is allocated on each
	 * touch.
	 */
	private final float[] mValues = new float[9];
	private float mFitScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = currentScale();
				float factor = detector.getScaleFactor();
				// The target scale is clamped between the fitted scale and four times it. With a
				// fitted scale of 0.5, a current scale of 1.8 and a pinch factor of 1.2, the
				// product 2.16 is cut to 2.0, so the matrix scales by 2.0 / 1.8 around the
				// fingers' centre.
				float target = Math.max(mFitScale, Math.min(current * factor, mFitScale * MAX_SCALE));
				mMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float current = currentScale();
				// A scale within 1% above the fitted one counts as fitted, so a double tap on a
				// fitted image goes to twice the fitted scale, and on a zoomed image returns to
				// fit.
				float target = current > mFitScale * 1.01f ? mFitScale : mFitScale * 2;
				mMatrix.postScale(target / current, target / current, e.getX(), e.getY());
				applyMatrix();
				return true;
			}
		});
	}

	private float currentScale() {
		mMatrix.getValues(mValues);
		// Scaling is always uniform, so the x scale stands for both axes.
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// The fit is skipped until there is a drawable with a known size and the view has been
		// laid out. This is why fitImage also runs from onSizeChanged.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio makes the whole image fit. A 2160 x 1080 image in a 1080 x 1920 view
		// gets min(0.5, 1.78) = 0.5, so it is drawn at 1080 x 540 and moved down (1920 - 540) / 2
		// = 690 px.
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.reset();
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mFitScale) / 2, (getHeight() - d.getIntrinsicHeight() * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	/** Keeps the image over the view: centred when smaller than it, edges inside when larger. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// In a 1000 px wide view, an image 800 px wide with its left edge at 50 moves by 100 -
			// 50 = 50 to be centred. An image wider than the view with its left edge at 20 moves
			// by -20, so no empty gap shows.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Once the image is zoomed in, the parent is asked to stop intercepting, so a drag pans
		// the image instead of scrolling or paging the parent. At the fitted scale the parent may
		// still take the gesture.
		if (currentScale() > mFitScale * 1.01f) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning true keeps every event of the gesture, which both detectors need.
		return true;
	}
}
