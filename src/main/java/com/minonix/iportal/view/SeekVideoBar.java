/*
 * Draws a seek bar by hand: the track, a secondary span, the progress up to the thumb, tick marks
 * at the stored points, and a control bitmap at the thumb. All positions scale a 0 to 100 value by
 * the drawable width. Three states set the behaviour. While making, progress also moves the
 * secondary span. While editing, progress is clamped to that recorded span and snaps to points,
 * with cuts reported through OnCutListener. While playing, changes are ignored. dispatchTouchEvent
 * consumes every event until release and then treats a short tap on the control bitmap as a jump
 * back to the nearest earlier point.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.minonix.iportal.R;

import java.util.ArrayList;
import java.util.List;

public class SeekVideoBar extends SeekBar {

	public static final int STATE_MAKING = 0;//准备制作
	public static final int STATE_EDITING = 1;//编辑
	public static final int STATE_PLAYING = 2;//播放
	
	Paint progressPaint;
	Paint bgPaint;
	Paint cachPaint;
	Paint pointPaint;
	Drawable mThumb;
	int progressBarWidth = 0;
	int progressBarHeight = 0;
	private OnCutListener cutListener;
	private List<Integer> points;
	/**
	 * Starts as STATE_EDITING.
	 */
	private int state = 1;//默认进入编辑模式
	
	private Bitmap controlPointBitmap;
	private int currentProgress;
	/**
	 * mProgress and mSecondProgress are set together, only while making, and mark the end of the
	 * recorded span.
	 */
	private int mProgress;
	private int mSecondProgress;

	public SeekVideoBar(Context context) {
		super(context);
		init(context);
	}

	public SeekVideoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SeekVideoBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		controlPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
		progressPaint = new Paint();
		bgPaint = new Paint();
		cachPaint = new Paint();
		pointPaint = new Paint();
		progressPaint.setColor(Color.parseColor("#ff1786EF"));
		bgPaint.setColor(Color.parseColor("#90ffffff"));
		cachPaint.setColor(Color.parseColor("#ffff0000"));
		pointPaint.setColor(Color.parseColor("#ff000000"));
		setOnSeekBarChangeListener(listener);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		progressBarWidth = getWidth();
		progressBarHeight = getHeight();
		// The bar is drawn 12 px tall and centred vertically.
		int pTop = (progressBarHeight - 12) / 2;
		int pBottom = (progressBarHeight - 12) / 2 + 12;
		Drawable thumb = getSeekBarThumb();
		// Subtracts the thumb width, so percentages map onto the width the thumb can travel.
		progressBarWidth = progressBarWidth - thumb.getBounds().right
				+ thumb.getBounds().left;

		Rect bgRect = new Rect(0, pTop, (progressBarWidth + thumb
				.getMinimumWidth()), pBottom);
		canvas.drawRect(bgRect, bgPaint);
		// Assumes a 0 to 100 scale; with a width of 500 and secondary progress 40, the span ends
		// at 200 px.
		int sec = progressBarWidth * getSecondaryProgress() / 100;
		Rect secProgressRect = new Rect(0, pTop, sec, pBottom);
		canvas.drawRect(secProgressRect, cachPaint);
		// The progress fill ends at the thumb's left edge rather than at a computed percentage.
		Rect progressRect = new Rect(0, pTop, thumb.getBounds().left, pBottom);
		canvas.drawRect(progressRect, progressPaint);
		drawPoints(canvas, pTop, pBottom);

		canvas.drawBitmap(controlPointBitmap, thumb.getBounds().left, progressBarHeight
				/ 2 - controlPointBitmap.getHeight() / 2, null);
	}

	public void setPoints(List<Integer> points) {
		this.points = points;
	}

	private void drawPoints(Canvas canvas, int pTop, int pBottom) {
		if (points != null) {
			List<Integer> tempPoints = new ArrayList<Integer>();
			tempPoints.addAll(points);
			// When there are more than two points, the first is not drawn.
			if (tempPoints.size() > 2)
				tempPoints.remove(0);
			for (int progress : tempPoints) {
				// Each point becomes a 2 px tick at its percentage of the width.
				int point = progressBarWidth * progress / 100;
				Rect bgRect = new Rect(point, pTop, (point + 2), pBottom);
				canvas.drawRect(bgRect, bgPaint);
			}
			invalidate();
		}
	}

	public void setState(int state) {
		this.state = state;
		// While editing, the control bitmap is red when the thumb is inside the recorded span.
		if (state == STATE_EDITING){
			if (currentProgress < mSecondProgress)
				controlPointBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.video_cut_red);
				else
					controlPointBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.video_cut);
			bgPaint.setColor(Color.parseColor("#90ffffff"));
			cachPaint.setColor(Color.parseColor("#ffff0000"));
		} else if (state == STATE_MAKING){
			controlPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
			// Clears the secondary span so making starts empty.
			setSecondaryProgress(0);
		} else {
			bgPaint.setColor(Color.parseColor("#ff000000"));
			cachPaint.setColor(Color.parseColor("#90ffffff"));
			controlPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
		}
		invalidate();
	}
	
	private float downX = 0;
	private float upX = 0;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stops parents such as scroll views from taking the gesture away.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			upX = 0;
			
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			upX = ev.getX();
		}
		
		// Until ACTION_UP, upX stays 0, so each down and move is consumed here without reaching
		// the SeekBar.
		if (upX == 0) {
			return true;
		} else {
			// 点击控制点时跳到当前位置之前最近的分段点
			if (Math.abs(downX - upX) < 40) {
				Drawable thumb = getSeekBarThumb();
				int downX = (int) ev.getX();
				int downY = (int) ev.getY();
				Rect r = new Rect(thumb.getBounds().left, progressBarHeight
						/ 2 - controlPointBitmap.getHeight() / 2, thumb.getBounds().right,
						progressBarHeight / 2
								+ controlPointBitmap.getHeight() / 2);
				if (r.contains(downX, downY) && points != null && points.size() > 1) {
					List<Integer> tempPoints = new ArrayList<Integer>();
					// Drops the last point, so a tap can only jump back to an earlier one.
					for (int i = 0 ; i < points.size() - 1; i++) {
						tempPoints.add(points.get(i));
					}
					int index = 0;
					int min = 100;
					for (int i = 0; i < tempPoints.size(); i++) {
						int progress = tempPoints.get(i);
						int distance = currentProgress - progress;
						// Keeps the closest point strictly below the current progress; at progress
						// 0, each candidate matches, so the last one wins. With points 0, 30, 60,
						// 90 and progress 70, the candidates are 0, 30 and 60, so the thumb jumps
						// to 60.
						if ((min > distance && distance > 0) || currentProgress == 0) {
							min = distance;
							index = i;
						}
					}
					int progress = tempPoints.get(index);
					setProgress(progress);
					if (cutListener != null)
						if (index > points.size() - 2)
							cutListener.onCut(-1);
						else
							cutListener.onCut(index);
					return false;
				} else {
					return super.dispatchTouchEvent(ev);
				}
			} else {
				return super.dispatchTouchEvent(ev);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_EDITING)
			return super.onTouchEvent(event);
		else
			return false;
	}
	
	private SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Snapping applies only while editing and only inside the recorded span; points must
			// be set by then.
			if (state == STATE_EDITING)
				if (currentProgress < mSecondProgress) {
					int index = 0;
					int min = 100;
					// Picks the nearest point in either direction; with points 0, 30, 60 and
					// progress 40, the distances are 40, 10 and 20, so the thumb goes to 30.
					for (int i = 0; i < points.size(); i++) {
						int progress = points.get(i);
						int distance = Math.abs(progress - currentProgress);
						if (min > distance) {
							min = distance;
							index = i;
						}
					}
					setProgress(points.get(index));
					if (cutListener != null) {
						// The last point is reported as -1, the others by their index.
						if (index > points.size() - 2)
							cutListener.onCut(-1);
						else 
							cutListener.onCut(index);
					}
				} else{
					controlPointBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.video_cut);
				}
				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			currentProgress = progress;
			// While making, the secondary span follows the progress, which records how far making
			// has gone.
			if (state == STATE_MAKING){
				mProgress = progress;
				mSecondProgress = progress;
				setSecondaryProgress(mSecondProgress);
			} else if (state == STATE_PLAYING) {
				return;
			} else {
				// Clamps editing progress to the recorded end; setProgress triggers this callback
				// again with mProgress.
				if (progress > mProgress) {
					setProgress(mProgress);
				}
				// Reaching the recorded end reports -1 as the cut.
				if (progress >= mProgress && cutListener != null)
					cutListener.onCut(-1);
				if (currentProgress < mSecondProgress)
					controlPointBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.video_cut_red);
				else
					controlPointBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.video_cut);
			}
		}

	};

	public interface OnCutListener {
		void onCut(int position);
	}

	public void setOnCutListener(OnCutListener cutListener) {
		this.cutListener = cutListener;
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		// Kept so onDraw and the tap test can read the thumb's bounds through getSeekBarThumb.
		mThumb = thumb;
	}

	public Drawable getSeekBarThumb() {
		return mThumb;
	}
}
