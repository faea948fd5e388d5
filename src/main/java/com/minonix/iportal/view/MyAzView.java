/*
 * Draws 27 index labels stacked evenly down its height and maps each touch's y to one of them.
 * mChoose holds the highlighted index, or -1 when nothing is touched. The listener hears of a
 * label only when the touched index changes, and the highlight clears when the finger lifts.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar; touching or sliding over a letter reports it.
 */
public class MyAzView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mChoose = -1;
	private OnTouchingLetterChangedListener mListener;

	public MyAzView(Context context) {
		this(context, null);
	}

	public MyAzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Multiplying by scaledDensity makes the label size follow the user's font-size setting.
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal cell. Subtracting half of ascent plus descent moves the
		// baseline so the text sits in the middle of its cell, not on the cell's centre line.
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xff3a9bfc : 0xff666666);
			mPaint.setFakeBoldText(i == mChoose);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 270 px, each cell is 10 px; a touch at y = 35 gives 35 / 270 * 27 =
		// 3.5, which truncates to 3, the label "C".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			break;
		default:
			// Indices outside the table, as when the finger slides past the bar's bottom, are
			// ignored. Repeated moves within the same cell do not call the listener again.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps the whole gesture, so moves and the final up event arrive here.
		return true;
	}
}
