/*
 * Implements Item as an invisible marker: both sizes are 0, draw paints nothing, and it never
 * takes part in line breaking, so placing it between text items shifts nothing on screen.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.graphics.Canvas;

/**
 * Zero-size style marker: the TextItems after it take its colour, size and format (see ChatMix.format).
 */
public class FontItem extends BasicItem implements Item {

    private String fontColor;
    private int size;
    private String format;

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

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

    /**
     * Returns null instead of sections, which matches canBreakLine returning false.
     */
    @Override
    public Section[] breakLine(int startLineWidth, int totalLineWidth) {
        return null;
    }

    /**
     * Empty, so the marker adds no characters when a message's text is collected from its items.
     */
    @Override
    public String getTextContent() {
        return "";
    }

    /**
     * False, so the marker does not claim a line of its own.
     */
    @Override
    public boolean isLineItem() {
        return false;
    }
}
