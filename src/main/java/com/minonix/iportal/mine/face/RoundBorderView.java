/*
 * Draws a rounded-rectangle outline over the view's bounds, stroked with a sweep gradient centred
 * on the view. The outline becomes a circle when the radius is half the side of a square view.
 * Callers set the radius with setRadius and then call turnRound to redraw, since setRadius alone
 * does not invalidate the view.
 */
package com.minonix.iportal.mine.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 子类必须实现2个参数的构造函数，否则视图无法在XML中编辑
 */
public class RoundBorderView extends View {
    private Paint paint;
    /**
     * Corner radius in pixels; the default 0 draws square corners.
     */
    private int radius = 0;

    public RoundBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundBorderView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画笔只在首次绘制时创建
        if (paint == null) {
            paint = new Paint();
            //STROKE指仅描边
            paint.setStyle(Paint.Style.STROKE);
            //抗锯齿
            paint.setAntiAlias(true);

            // Five colour stops whose first and last entries match, so the sweep has no seam where
            // it wraps; the null positions array spaces the stops evenly.
            int[] rainbow = new int[]{
                    0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00
            };
            //通过SweepGradient指定颜色渐变效果
            Shader shader = new SweepGradient(getWidth() / 2f, getHeight() / 2f, rainbow, null);
            paint.setShader(shader);
        }
        //定义描边粗细，单位px
        drawBorder(canvas, 6);
    }

    private void drawBorder(Canvas canvas, int strokeWidth) {
        if (canvas == null) {
            return;
        }
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();

        // The path follows the view's outer edge, so the 6px stroke is centred on that edge.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());

        //设置圆角半径
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);

        canvas.drawPath(path, paint);
    }

    //重绘边框
    public void turnRound() {
        invalidate();
    }

    //设置圆角半径
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
