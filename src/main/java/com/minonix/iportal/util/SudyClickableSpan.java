/*
 * Subclasses supply only onClick; drawing skips super, taking whatever linkColor the paint carries
 * and dropping the default underline.
 */
package com.minonix.iportal.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span drawn in the link colour without underline.
 */
public abstract class SudyClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
