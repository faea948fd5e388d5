/*
 * Draws the scanner overlay over a camera preview. It puts a translucent mask outside the
 * CameraManager's framing rectangle and draws blue corner brackets, a flash hint with an icon, a
 * tooltip, and a scan line that moves down 3 pixels per draw and wraps to the top. A Timer posts
 * an invalidate every 10 ms from its own thread, which keeps the line moving until close cancels
 * it. setFlashStatus chooses the hint text for the next draw, and a touch on the hint or icon area
 * is passed to the OnCameraLightClickedListener.
 */
package com.lanmenix.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanmenix.utility.Utility;
import com.lanmenix.water.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public final class ViewfinderView extends View {
    private final int maskColor;
    private final Paint paint;
    private final Context mContext;
    private final Timer timer;
    private final int triangleLength;
    private CameraManager cameraManager;
    /**
     * Fetched once, on the first draw where the manager returns one; after that the cached
     * rectangle is reused.
     */
    private Rect frame;
    /**
     * Y of the scan line; 0 means unset, and the next draw replaces it with frame.top.
     */
    private int position = 0;
    private String flashHint;
    private boolean isFlashOpened;
    /**
     * Touch box of the flash toggle, recomputed on every draw and read by onTouchEvent. All four
     * are zero until the first draw, so no touch can match before then.
     */
    private float hintStart,hintEnd,picTop,hintBottom;
    private OnCameraLightClickedListener listener;

    public ViewfinderView(Context context,AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = Color.parseColor("#60000000");
        RefreshTask task = new RefreshTask();
        timer = new Timer();
        // Delay 0 and period 10 ms; the task runs off the UI thread, which is why RefreshTask uses
        // postInvalidate.
        timer.schedule(task,0,10);
        triangleLength = Utility.dp2px(context,15);
    }

    public void setCameraManager(CameraManager cameraManager){
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager theCameraManager = cameraManager;
        if (theCameraManager == null) {
            return;
        }
        if(frame==null){
            frame = theCameraManager.getFramingRect();
        }
        if (frame == null) {
            return;
        }
        if(position==0){
            position = frame.top;
        }
        int width = this.getWidth();
        int height = this.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The +1 on the right and bottom edges keeps the frame's last column and row unmasked.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width,height, paint);
        // Passes frame.height() as the side, so the brackets frame a square anchored at the
        // top-left corner.
        drawRightTriangle(canvas,paint,frame.left,frame.top,frame.height());
        paint.setColor(Color.rgb(200, 200, 200));
        paint.setTextSize(Utility.sp2px(mContext, 14));
        Rect rect = new Rect();
        flashHint = isFlashOpened?mContext.getString(R.string.open_camera_flash_hint_close):mContext.getString(R.string.open_camera_flash_hint_open);
        paint.getTextBounds(flashHint,0,flashHint.length(), rect);
        float textWidth = rect.width();
        float textHeight = rect.height();
        hintStart = (width-textWidth)/2;
        hintEnd = hintStart+textWidth;
        // The hint baseline sits 10 dp above the frame bottom, inside the frame.
        float hintVerticalHeight = frame.bottom - Utility.dp2px(mContext, 10);
        hintBottom = hintVerticalHeight + textHeight;
        canvas.drawText(flashHint,hintStart,hintVerticalHeight,paint);
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(),R.drawable.flash_light);
        // Icon top = baseline - icon height - text height - 4 dp; the touch box runs from here
        // down to hintBottom, one text height below the baseline.
        picTop = hintVerticalHeight-bitmap.getHeight()-textHeight-Utility.dp2px(mContext, 4);
        canvas.drawBitmap(bitmap,(width-bitmap.getWidth())/2f,picTop,paint);
        float tooltipTextWidth = paint.measureText(mContext.getString(R.string.please_put_qr_to_frame));
        canvas.drawText(mContext.getString(R.string.please_put_qr_to_frame), (width-tooltipTextWidth)/2,frame. bottom+Utility.dp2px(mContext,30),paint);
        paint.setColor(Color.rgb(3,169,244));
        paint.setStrokeWidth(Utility.dp2px(mContext, 1));
        canvas.drawLine(frame.left,position,frame.left+frame.height(),position,paint);
        position += 3;
        // With top 300 and height 600, the line is drawn at 300, 303, ..., 897; the step to 900
        // resets it to 300.
        if(position>=frame.top+frame.height()){
            position = frame.top;
        }
    }

    /**
     * Draws four L-shaped corner brackets, each arm triangleLength long, around a square of side
     * height at (left, top). Each horizontal arm runs half a stroke width past the corner so it
     * covers the outer end of the vertical arm.
     */
    private void drawRightTriangle(Canvas canvas, Paint paint, int left, int top, int height){

        paint.setColor(Color.rgb(3, 169, 244));
        float triangleStroke = Utility.dp2px(mContext, 2);
        paint.setStrokeWidth(triangleStroke);

        canvas.drawLine(left-triangleStroke/2,top,left+triangleLength,top,paint);
        canvas.drawLine(left,top,left,top+triangleLength,paint);

        canvas.drawLine(left+height-triangleLength,top,left+height+triangleStroke/2,top,paint);
        canvas.drawLine(left+height,top,left+height,top+triangleLength,paint);

        canvas.drawLine(left,top+height,left,top+height-triangleLength,paint);
        canvas.drawLine(left-triangleStroke/2,top+height,left+triangleLength,top+height,paint);

        canvas.drawLine(left+height+triangleStroke/2,top+height,left+height-triangleLength,+top+height,paint);
        canvas.drawLine(left+height,top+height,left+height,top+height-triangleLength,paint);
    }

    public void close(){
        // A cancelled Timer cannot take new tasks, so the view stops animating for good.
        timer.cancel();
    }

    public void setFlashStatus(boolean isFlashOpened){
        this.isFlashOpened = isFlashOpened;
    }

    public void setOnCameraLightClickedListener(OnCameraLightClickedListener listener){
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if(event.getAction()==MotionEvent.ACTION_DOWN&&
                x>hintStart&&x<hintEnd&&y>picTop&&y<hintBottom){
            OnCameraLightClickedListener theListener = listener;
            if(theListener !=null){
                theListener.onCameraLightClicked();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public class RefreshTask extends TimerTask{
        private RefreshTask(){}

        @Override
        public void run() {
            postInvalidate();
        }
    }
}
