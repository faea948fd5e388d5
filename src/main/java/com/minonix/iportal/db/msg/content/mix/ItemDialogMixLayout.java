/*
 * Custom view that lays out the items of a ChatMix into lines and draws them. setMixText attaches
 * every item to this view and requests layout. onMeasure rebuilds the line list for the given
 * width, and onDraw then reuses it. The measured height is the sum of line heights times the line
 * spacing. Each item is rendered into its own bitmap, and slices of it, one per section, are
 * copied into place. The drawn rectangles are recorded so touches can be routed to the item under
 * the finger until the gesture ends.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minonix.iportal.db.msg.content.ChatMix;
import com.minonix.iportal.db.msg.content.mix.Item.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemDialogMixLayout extends View {

	private ChatMix mixText;
	
	private Paint paint = new Paint();

	/**
	 * Screen rectangles of the sections drawn last, rebuilt on every onDraw; touch routing looks
	 * up items here.
	 */
	private List<EventItem> eventRects = new ArrayList<ItemDialogMixLayout.EventItem>();
	
	private String msgId;
	
	public ItemDialogMixLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ItemDialogMixLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	

	public ItemDialogMixLayout(Context context) {
		super(context);
	}
	
	
	

	public ChatMix getMixText() {
		return mixText;
	}

	public void setMixText(ChatMix mixText) {
		this.mixText = mixText;
		if(this.mixText == null){
			invalidate();
			requestLayout();
			return;
		}
		for (Item item : this.mixText.getItems()) {
			item.onAttachView(this);
		}
		invalidate();
		requestLayout();
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Clearing the cache forces lines to recompute for this width; onDraw then reuses the
		// result without re-measuring.
		this.mesureLines = null;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		List<Line> lines = lines(width);
		int height = 0;
		float lineSpacing = lineSpacing();
		for (Line line : lines) {
			// The compound add truncates the float sum each time; e.g. heights 25 and 30 at
			// spacing 1.5 give 37 and then 82.
			height += line.getHeight() * lineSpacing;
		}
		setMeasuredDimension(width, height);
	}
	
	
	private float lineSpacing(){
		if(this.mixText != null && this.mixText.getDecoration() != null){
			float lineSpacing = this.mixText.getDecoration().getLineSpacing();
			// Spacing under 1 from the decoration, including 0, falls back to the 1.5 default.
			return  lineSpacing < 1 ? 1.5f : lineSpacing;
		}
		return 1.5f;
	}
	
	
	/**
	 * Cached result of lines; null means it must be rebuilt. Only onMeasure clears it, so onDraw
	 * keeps the lines built at the measured width.
	 */
	private List<Line> mesureLines;
	
	private List<Line> lines(int width){
		if(mesureLines != null){
			return mesureLines;
		}
		List<Line> lines = new ArrayList<ItemDialogMixLayout.Line>();
		this.mesureLines = lines;
		
		Line line = new Line();
		lines.add(line);
		
		int currentWidth = 0;
		
		if(mixText != null){
			for (Item item : mixText.getItems()) {
				int itemWidth = item.getWidth();
				// A width of -1 means the item spans the whole view, as LineItem does.
				itemWidth = itemWidth != -1 ? itemWidth : width;
				
				
				// A line item gets a line to itself: the current line is closed if it has content,
				// the item is placed, and a fresh line follows.
				if(item.isLineItem()){
					if(line.getSections().size() > 0){
						line = new Line();
						lines.add(line);
					}
					Section section = new Section(0, itemWidth, item);
					line.addSections(section);
					line = new Line();
					lines.add(line);
					currentWidth = 0;
					continue;
				}
				
				
				if(currentWidth + itemWidth > width){
					// The item overflows the line. A breakable item is split into sections
					// starting at the used width; all but the last close their own line, and the
					// last stays open for more items.
					if(item.canBreakLine()){
						// 需要分行， 需要折断
						Section[] breanked = item.breakLine(currentWidth, width);
						for (int i = 0; i < breanked.length; i++) {
							Section section = breanked[i];
							line.addSections(section);
							currentWidth += section.getLength();
							if(i < breanked.length -1){
								line = new Line();
								lines.add(line);
								currentWidth = 0;
							}
						}
					}else{
						// 需要分行，但不能折断
						line = new Line();
						lines.add(line);
						Section section = new Section(0, itemWidth, item);
						line.addSections(section);
						currentWidth = section.getLength();
					}
				}else{
					//不需要分行，也不需要折断
					Section section = new Section(0, itemWidth, item);
					line.addSections(section);
					currentWidth += section.getLength();
				}
				
				// A line filled to the width or past it is closed here so the next item starts on
				// a fresh line.
				if(currentWidth >= width){
					//换行
					line = new Line();
					lines.add(line);
					currentWidth = 0;
					continue;
				}
				
			}
		}
		
		// Drops the trailing empty line opened after the last item.
		if(line.getSections().size() == 0){
			lines.remove(line);
		}
		
		
		return lines;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		eventRects.clear();
		paint.setAntiAlias(true);
		List<Line> lines = lines(canvas.getWidth());
		float lineSpacing = lineSpacing();
		int currentY = 0;
		Item drawingItem = null;
		Bitmap bitmap = null;
		for (Line line : lines) {
			int height = line.getHeight();
			float heightF = height;
			heightF *= lineSpacing;
			
			
			currentY += heightF;
			
			// Items rest on the bottom of their line's height, with the extra spacing split above
			// and below; e.g. height 20 at spacing 1.5 puts the baseline 5 pixels above the line's
			// end.
			int baselineY = (int) (currentY - (heightF - height)/2);
			
			
			int currentX = 0;
			
			for (Section section : line.getSections() ) {
				// Zero-length sections and zero-width items, such as BrItem, draw nothing and get
				// no touch rectangle.
				if(section.getLength() == 0 || section.getItem().getWidth() == 0){
					continue;
				}
				
				// Consecutive sections of the same item, such as the pieces of a wrapped text,
				// reuse one rendered bitmap.
				if(drawingItem != section.getItem()){
					bitmap = drawItem(section.getItem(), canvas.getWidth());
					drawingItem = section.getItem();
				}
				
				
				
				// The source slice is the section's horizontal span within the item's own bitmap,
				// at full item height.
				Rect from = createRect(section.getStart(), 0, section.getEnd(), section.getItem().getHeight());
				
				
				
				
				
				
				// Sections are placed left to right with their bottom on the baseline, so shorter
				// items line up with the line's bottom.
				Rect to = createRect(currentX, baselineY - section.getItem().getHeight(), currentX + section.getLength(), baselineY);
				
				
				
				canvas.drawBitmap(bitmap, from, to, paint);
				currentX += section.getLength();
				listenRect(section, to);
			}
		}
		
		
	}
	
	private void listenRect(Section section, Rect uiRect){
		eventRects.add(new EventItem(section, uiRect));
	}
	
	private EventItem target;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			for (EventItem eventRect : eventRects) {
				// The first recorded rectangle containing the down point becomes the target for
				// the whole gesture.
				if(eventRect.uiRect.contains((int)event.getX(), (int)event.getY())){
					target = eventRect;
					break;
				}
			}
		}
		EventItem toSend = target;
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			// The target is cleared on up or cancel, but that final event is still delivered to
			// the item through toSend.
			target = null;
		}
		
		if(toSend == null){
			return super.onTouchEvent(event);
		}
		return toSend.section.getItem().onTouchEvent(event);
	}
	
	private Rect createRect(int left,int top,int right,int bottom){
		return new Rect(left, top, right, bottom);
	}
	
	
	private Bitmap drawItem(Item item, int classWdith){
		int width = item.getWidth();
		width = width != -1 ? width : classWdith;
		// A fresh ARGB bitmap is made per item on each draw and sized to the item; a -1 width uses
		// the view width passed in.
		Bitmap bitmap = Bitmap.createBitmap(width, item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		return  bitmap;
	}
	
	

	class Line{
		
		private static final int UN_DEFINED = -1;
		
		private Rect uiRect;
		
		List<Section> sections = new ArrayList<Section>();
		
		int heigth = UN_DEFINED;

		public List<Section> getSections() {
			return sections;
		}

		public void addSections(Section section) {
			sections.add(section);
			heigth = UN_DEFINED;
		}

		
		
		
		public Rect getUiRect() {
			return uiRect;
		}

		public void setUiRect(Rect uiRect) {
			this.uiRect = uiRect;
		}

		/**
		 * The height is the tallest item among the sections and is cached until a section is
		 * added; an empty line reports -1.
		 */
		public int getHeight() {
			if(heigth != UN_DEFINED){
				return heigth;
			}
			if(sections == null || sections.isEmpty()){
				return heigth;
			}
			this.heigth  = Collections.max(this.sections, new Comparator<Section>() {
				@Override
				public int compare(Section lhs, Section rhs) {
					return lhs.getItem().getHeight() - rhs.getItem().getHeight();
				}
			}).getItem().getHeight();
			
			return heigth;
		}
	}
	
	
	class EventItem{
		Rect uiRect;
		
		Section section;
		

		public EventItem(Section section, Rect uiRect) {
			this.section = section;
			this.uiRect = uiRect;
		}

		
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
