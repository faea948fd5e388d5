/*
 * Item that draws a held bitmap scaled to the width and height set on it. The bitmap is kept only
 * weakly, so draw does nothing once it has been collected. Each setter drops the cached Paint and
 * asks the host view to redraw. It never splits across lines.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.lang.ref.WeakReference;

public class BitmapItem extends BasicItem implements Item {
	
	private int width;
	
	private int height;
	
	private WeakReference<Bitmap> bitmap;
	
	private Paint paint;
	
	private boolean lineItem;

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
	
	public Bitmap getBitmap(){
		return bitmap != null ? bitmap.get() : null;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = new WeakReference<Bitmap>(bitmap);
		reset();
	}
	
	
	

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if(bitmap == null){
			return;
		}
		Matrix matrix = new Matrix(); 
		// Scale factors map the source onto the set size; e.g. a 200x100 bitmap with width 100 and
		// height 50 gives 0.5 on both axes.
		matrix.postScale((float) getWidth()/ bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
		
		
		Paint paint = getPaint();
		paint.setAntiAlias(true);
		// Drawn at the origin because the host gives each item its own bitmap of the item's size
		// and copies sections of it into place.
		canvas.drawBitmap(newBitmap, 0, 0, paint);
		
	}

	@Override
	public boolean canBreakLine() {
		return false;
	}

	@Override
	public Section[] breakLine(int startLineWidth, int totalLineWidth) {
		return null;
	}
	
	
	

	
	public BitmapItem(boolean acceptEvent) {
		super(acceptEvent);
	}

	public BitmapItem() {
	}
	
	
	public void setWidth(int width){
		this.width = width;
		reset();
	}
	
	
	public void setHeight(int height){
		this.height = height;
		reset();
	}
	
	
	private void reset(){
		this.paint = null;
		invalidate();
	}
	
	
	private Paint getPaint(){
		if(paint != null){
			return paint;
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		return paint;
	}

	@Override
	public boolean isLineItem() {
		// ImageItem turns this on, so its images take a line of their own in the layout.
		return lineItem;
	}
	
	public void setLineItem(boolean lineItem){
		this.lineItem = lineItem;
		reset();
	}

	@Override
	public String getTextContent() {
		// Placeholder returned instead of any text when the content is read as plain text.
		return "[图片]";
	}
	

	

}
