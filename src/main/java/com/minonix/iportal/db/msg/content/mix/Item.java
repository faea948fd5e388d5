/*
 * Declares what each piece of mixed content must offer a layout: its size in pixels, painting onto
 * a Canvas, line breaking, its plain text, and hooks for the hosting View and for touch events.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * One element of a mixed-content message. ItemDialogMixLayout lays items out in lines: an item
 * that can break is split into sections across lines, a line item takes a line of its own.
 */
public interface Item {

    int getWidth();

    int getHeight();

    void draw(Canvas canvas);

    /**
     * Tells the layout whether this item may be split with breakLine.
     */
    boolean canBreakLine();

    /**
     * Splits the item for a line that already holds startLineWidth pixels of totalLineWidth.
     */
    Section[] breakLine(int startLineWidth, int totalLineWidth);

    boolean isLineItem();

    String getTextContent();

    void onAttachView(View container);

    boolean onTouchEvent(MotionEvent event);

    /**
     * The horizontal pixel range [start, end] of an item that is drawn on one line.
     */
    public static class Section {

        private int start;

        private int end;

        private Item item;

        /**
         * The fields are set only here and have no setters, so a section cannot change after it is
         * built.
         */
        public Section(int start, int end, Item item) {
            this.start = start;
            this.end = end;
            this.item = item;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /**
         * The width in pixels from start to end. For example, a section from 40 to 120 has a
         * length of 80.
         */
        public int getLength() {
            return end - start;
        }

        public Item getItem() {
            return item;
        }
    }
}
