/*
 * setMovieResource tries to decode the resource as an android.graphics.Movie. If that works,
 * onMeasure sizes the view to the movie and onDraw plays it in a loop; if not, ImageView shows it
 * as a plain image. A null mMovie selects the ImageView path in both onMeasure and onDraw.
 * Playback time is uptime elapsed since the first frame drawn, and each frame requests the next
 * while the view is visible.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * ImageView that also plays an animated GIF resource (loading and empty-list animations).
 * A resource that is not a GIF is shown as a plain image.
 */
public class GifMovieView extends ImageView {

	private Movie mMovie;
	private long mMovieStart;

	public GifMovieView(Context context) {
		super(context);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		// Cleared first, so a failed decode leaves the still-image path in place.
		mMovie = null;
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				Movie movie = Movie.decodeStream(in);
				// Rejects a zero size or zero duration; a zero duration would make the modulo in
				// onDraw throw.
				if (movie != null && movie.width() > 0 && movie.height() > 0 && movie.duration() > 0) {
					mMovie = movie;
				}
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (Exception | LinkageError e) {
			// not decodable as a movie: shown as a still image below
			mMovie = null;
		}
		if (mMovie == null) {
			setImageResource(resId);
		} else {
			// Removes the drawable, so ImageView has no still image left to show.
			setImageDrawable(null);
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			// 0 means not started, so a new movie plays from its first frame.
			mMovieStart = 0;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// The modulo loops playback: a 1000 ms movie at 2350 ms elapsed shows the frame at 350 ms.
		mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
		// Fits the movie inside the padded area and keeps its aspect ratio: a 100x100 movie in a
		// 200x100 area gives min(2, 1) = 1.
		float scale = Math.min((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / mMovie.width(),
				(float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mMovie.height());
		int save = canvas.save();
		// Centres the scaled movie within the whole view.
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restoreToCount(save);
		// Frames keep coming only while the view is visible; a hidden view stops requesting them.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
