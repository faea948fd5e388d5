/*
 * Horizontal gray rule that takes a whole line: the -1 width tells the layout to use the view
 * width, and as a line item it never shares a line.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LineItem extends BasicItem  implements Item{
	
	private Paint paint;
	
	@Override
	public int getHeight() {
		// Fixed 7-pixel strip; the rule drawn at y = 4 sits near its middle.
		return 7;
	}

	@Override
	public int getWidth() {
		return -1;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawLine(0, 4, canvas.getWidth(), 4, getPaint());
	}
	
	private Paint getPaint(){
		if(paint == null){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);
		}
		return paint;
	}

	@Override
	public boolean canBreakLine() {
		return false;
	}

	@Override
	public Section[] breakLine(int startLineWidth, int totalLineWidth) {
		return null;
	}

	@Override
	public String getTextContent() {
		return "";
	}

	@Override
	public boolean isLineItem() {
		return true;
	}

}
