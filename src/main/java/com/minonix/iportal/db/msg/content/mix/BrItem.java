/*
 * Zero-size item that draws nothing and reports itself as a line item, so the layout closes the
 * current line at its position; the host skips drawing it because its width is 0.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.graphics.Canvas;

public class BrItem extends BasicItem implements Item {
	
	

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {
		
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
