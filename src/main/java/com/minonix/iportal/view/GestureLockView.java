/*
 * Draws a 3x3 dot grid and records the dots a finger crosses, in order. On release it passes the
 * pattern string to the OnCompleteListener; in set-pattern mode it rejects 1-2 dot patterns itself
 * by flashing them red. onSizeChanged computes the dot centres and radius, which drawing and hit
 * testing share. resetPassWord writes and verifyPassword reads the same preference entry, keyed by
 * SeuMobileUtil's current user id, where 0 means no user. clearPassword resets selection, error
 * and touch state, either directly or through a delayed posted task.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。The pattern is the string of the touched dot indices (0-8, row by row). It is
 * stored per user under "gestureLock" + userId as {"password":..., "openClose":1}.
 */
public class GestureLockView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	/** setLogSetTag value of the unlock screen. */
	public static final int TAG_LOGIN = 1;
	/** setLogSetTag value of the set-pattern screen, where a pattern needs at least 3 dots. */
	public static final int TAG_REGISTER = 2;
	/**
	 * The pattern string has one character per dot, so its length is the dot count.
	 */
	private static final int MIN_REGISTER_POINTS = 3;

	private static final int COLOR_NORMAL = 0xffcccccc;
	private static final int COLOR_SELECTED = 0xff3a9bfc;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	/**
	 * Dot indices in the order touched. The contains check keeps each dot to one entry.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	/**
	 * Centres in px, indexed by row * 3 + column.
	 */
	private final float[] mCenterX = new float[9];
	private final float[] mCenterY = new float[9];
	/**
	 * Base unit: ring radius 2r, fill 0.6r, touch radius 2r, stroke width r/4.
	 */
	private float mRadius;
	/**
	 * Last finger position; -1 means no trailing line to the finger is drawn.
	 */
	private float mTouchX = -1;
	private float mTouchY = -1;
	private boolean mError;
	/**
	 * False while a delayed clear is pending, so touches cannot change the pattern on show.
	 */
	private boolean mTouchable = true;
	private int mLogSetTag = TAG_LOGIN;
	private OnCompleteListener mListener;
	/**
	 * One shared task instance, so removeCallbacks can cancel a pending clear.
	 */
	private final Runnable mClearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public GestureLockView(Context context) {
		this(context, null);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setLogSetTag(int tag) {
		mLogSetTag = tag;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	/** Shows the current pattern in red until it is cleared. */
	public void markError() {
		mError = true;
		invalidate();
	}

	public void clearPassword() {
		// Cancels any pending delayed clear, so it cannot wipe a pattern drawn after this reset.
		removeCallbacks(mClearTask);
		mSelected.clear();
		mError = false;
		mTouchable = true;
		mTouchX = mTouchY = -1;
		invalidate();
	}

	/** Keeps the pattern shown, without taking touches, for delay ms and then clears it. */
	public void clearPassword(long delay) {
		// Touches stay disabled until the task runs clearPassword, which enables them again.
		mTouchable = false;
		removeCallbacks(mClearTask);
		postDelayed(mClearTask, delay);
	}

	/** True when the pattern equals the one stored for the current user. */
	public boolean verifyPassword(Context context, String password) {
		// False when there is no current user or nothing usable is stored.
		String stored = readLock(context);
		if (stored == null) {
			return false;
		}
		try {
			// password must not be null. A missing "password" field gives null, and the comparison
			// is false; malformed JSON is logged and also treated as a mismatch.
			return password.equals(new JSONObject(stored).optString("password", null));
		} catch (JSONException e) {
			SeuLogUtil.error(e);
			return false;
		}
	}

	/** Stores the pattern for the current user and switches the lock on; false without a user. */
	public boolean resetPassWord(String password, Context context) {
		long userId = SeuMobileUtil.getCurrentUserId();
		if (userId == 0) {
			return false;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("password", password);
			// Always written as 1 here.
			obj.put("openClose", 1);
			// User 42 is stored under the key "gestureLock42".
			PreferenceUtil.getInstance(context).savePersistSys("gestureLock" + userId, obj.toString());
			return true;
		} catch (JSONException e) {
			SeuLogUtil.error(e);
			return false;
		}
	}

	private String readLock(Context context) {
		long userId = SeuMobileUtil.getCurrentUserId();
		if (userId == 0) {
			return null;
		}
		String lock = PreferenceUtil.getInstance(context).queryPersistSysString("gestureLock" + userId);
		// Stored values shorter than two characters count as no lock.
		return lock != null && lock.length() > 1 ? lock : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// An exact height is kept; otherwise the view is square at its width.
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : w;
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid fills the largest centred square. A 300x400 view gets 100px cells, a top offset
		// of 50 and r of about 16.7; dot 4 is centred at (150, 200).
		float size = Math.min(w, h);
		float cell = size / 3;
		float left = (w - size) / 2, top = (h - size) / 2;
		mRadius = cell / 6;
		for (int i = 0; i < 9; i++) {
			mCenterX[i] = left + cell * (i % 3) + cell / 2;
			mCenterY[i] = top + cell * (i / 3) + cell / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The error colour replaces the selected colour for both the lines and the selected dots.
		int active = mError ? Color.RED : COLOR_SELECTED;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRadius / 4);
		if (!mSelected.isEmpty()) {
			mPath.reset();
			for (int i = 0; i < mSelected.size(); i++) {
				int p = mSelected.get(i);
				if (i == 0) {
					mPath.moveTo(mCenterX[p], mCenterY[p]);
				} else {
					mPath.lineTo(mCenterX[p], mCenterY[p]);
				}
			}
			// The trailing line to the finger is drawn only during a drag; release resets the
			// position to -1.
			if (mTouchable && mTouchX >= 0) {
				mPath.lineTo(mTouchX, mTouchY);
			}
			mPaint.setColor(active);
			canvas.drawPath(mPath, mPaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(selected ? active : COLOR_NORMAL);
			canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius * 2, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius * 0.6f, mPaint);
		}
	}

	private int hit(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mCenterX[i], dy = y - mCenterY[i];
			// Compares squared distances with (2r) squared, the ring radius, which avoids a square
			// root.
			if (dx * dx + dy * dy <= 4 * mRadius * mRadius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swallows touches while disabled, so they do not reach parents either.
		if (!mTouchable) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts from an empty pattern and cancels any delayed clear.
			clearPassword();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Because DOWN falls through, it can already select the first dot.
			int p = hit(event.getX(), event.getY());
			if (p >= 0 && !mSelected.contains(p)) {
				mSelected.add(p);
			}
			mTouchX = event.getX();
			mTouchY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mTouchX = mTouchY = -1;
			StringBuilder sb = new StringBuilder();
			for (int i : mSelected) {
				sb.append(i);
			}
			// Only 1-2 dot patterns are rejected here, and only in register mode: "04" turns red
			// and clears after 500 ms. An empty pattern, "048", and every pattern in login mode go
			// to the listener.
			if (mLogSetTag == TAG_REGISTER && sb.length() > 0 && sb.length() < MIN_REGISTER_POINTS) {
				markError();
				clearPassword(500);
			} else if (mListener != null) {
				mListener.onComplete(sb.toString());
			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
