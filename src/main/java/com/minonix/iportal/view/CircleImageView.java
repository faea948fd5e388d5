/*
 * Draws the image clipped to the largest circle centred in the view. One Path is rebuilt on every
 * draw.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁剪在视图内切圆中显示。
 */
public class CircleImageView extends ImageView {

	private final Path mClip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Centre-crop fills the whole view, so the circle has no empty edges.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		mClip.reset();
		// A 100x80 view gets a circle centred at (50, 40) with radius 40.
		mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// The save and restore scope the clip to the image drawing only.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
