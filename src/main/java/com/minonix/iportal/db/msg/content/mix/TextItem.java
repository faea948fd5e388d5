/*
 * Text item whose size comes from a Paint built lazily from its color, size and format letters,
 * and which the layout can split across lines. Every setter discards the cached Paint and asks the
 * host to redraw, so the next measure or draw picks up the change. breakLine measures growing
 * prefixes to cut the text into sections. Each section is a pixel span from the start of the whole
 * text, which the host uses to copy slices from the text's single bitmap.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TextItem extends BasicItem implements Item {

	private String text;

	/**
	 * Defaults to opaque black, which getPaint also restores when the color is set to null.
	 */
	private String color = "#FF000000";

	/**
	 * Size in scaled pixels; getPaint multiplies it by the display's scaledDensity, e.g. 12 at
	 * density 2 gives a 24-pixel font.
	 */
	private int size = 12;

	private String format;

	private Paint paint;
	
	
	
	
	
	public TextItem(boolean acceptEvent) {
		super(acceptEvent);
	}

	public TextItem() {
		super();
	}

	public int getHeight() {
		Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
		// Line height runs from the font's top to its bottom, so it covers ascent, descent and any
		// extra room the metrics add.
		return (int) (fontMetrics.bottom - fontMetrics.top);
	}



	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
		reset();
	}


	public String getColor() {
		return color;
	}


	public void setColor(String color) {
		this.color = color;
		reset();
	}

	public int getSize() {
		return size;
	}


	public void setSize(int size) {
		this.size = size;
		reset();
	}


	public String getFormat() {
		return format;
	}


	public void setFormat(String format) {
		this.format = format;
		reset();
	}

	@Override
	public int getWidth() {
		return (int) getPaint().measureText(text);
	}


	@Override
	public void draw(Canvas canvas) {
		Paint paint = getPaint();
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// The baseline is placed at -top so the tallest glyphs touch the bitmap's top edge.
		canvas.drawText(text, 0, 0 - fontMetrics.top, paint);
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
		
		// Format letters combine: u underlines, b gives fake bold, i skews for italic and d
		// strikes through; e.g. "bu" gives bold underlined text.
		if(format != null){
			
			if(format.indexOf('u') != -1){
				paint.setUnderlineText(true);
			}
			
			if(format.indexOf('b') != -1){
				paint.setFakeBoldText(true);
			}
			
			if(format.indexOf('i') != -1){
				paint.setTextSkewX(-0.5f);
			}
			

			if(format.indexOf('d') != -1){
				paint.setStrikeThruText(true);
			}
			
		}
		
		paint.setAntiAlias(true);
		// Needs the item attached to a host view, since the density comes from its resources;
		// getWidth and getHeight also go through here.
		float textSize = getContainer().getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(this.size * textSize);
		if(color ==  null){
			color = "#FF000000";
		}
		paint.setColor(Color.parseColor(color));
		return paint;
	}
	
	
	@Override
	public Section[] breakLine(int startLineWidth, int totalLineWidth) {
		List<Section> sections = new ArrayList<Section>();
		Paint paint = getPaint();
		// availableSize is the room left on the first line; after the first cut every later
		// section gets the full line width.
		int availableSize = totalLineWidth - startLineWidth;
		int start = 0;
		
		int i = 0;
		
		for (; i <= text.length(); i++) {
			// Width of the pending chunk from start to i; the loop runs up to i equal to the
			// length so the final chunk is measured too.
			int width = (int) paint.measureText(text, start, i);
			if(width > availableSize){
				if(i - 1 == start && availableSize == totalLineWidth){
					// a single glyph wider than a full line gets a section of its own
					sections.add(new Section((int)paint.measureText(text, 0, start) , (int)paint.measureText(text, 0, i), this));
					start = i;
					continue;
				}
				// Spans are measured from the text's start; e.g. with 10-pixel glyphs and 35
				// pixels available, the cut at i = 4 gives a section from 0 to 30, and the next
				// chunk begins at index 3.
				sections.add(new Section((int)paint.measureText(text, 0, start) , (int)paint.measureText(text, 0, i -1 ), this));
				// the character that overflowed starts the next section
				i--;
				start = i;
				availableSize = totalLineWidth;
			}
		}
		
		
		// Adds the remainder after the last cut, or the whole text when no cut happened; the loop
		// leaves i one past the length, so --i ends the span at the text's end.
		if(i - 1 > start || sections.isEmpty()){
			sections.add(new Section((int)paint.measureText(text, 0, start) , (int)paint.measureText(text, 0, --i), this));
		}
		
		return sections.toArray(new Section[sections.size()]);
	}
	
	
	public FontItem getFont(){
		FontItem fontItem = new FontItem();
		fontItem.setFormat(format);
		fontItem.setFontColor(color);
		fontItem.setSize(size);
		return fontItem;
	}

	@Override
	public String getTextContent() {
		return text;
	}

	@Override
	public boolean canBreakLine() {
		return true;
	}
	
	public boolean canIgnoreFont(){
		return true;
	}

	@Override
	public boolean isLineItem() {
		return false;
	}

}
