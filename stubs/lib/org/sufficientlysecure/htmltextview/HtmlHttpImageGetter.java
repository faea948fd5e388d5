// Stand-in for html-textview's HtmlHttpImageGetter: loads the <img> pictures of the HTML over HTTP, in the
// background, and redraws the TextView when each arrives.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        container = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final Placeholder placeholder = new Placeholder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(source).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        return;
                    }
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable drawable = new BitmapDrawable(container.getResources(), bitmap);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            int max = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                            if (max > 0 && width > max) {
                                height = height * max / width;
                                width = max;
                            }
                            drawable.setBounds(0, 0, width, height);
                            placeholder.drawable = drawable;
                            placeholder.setBounds(0, 0, width, height);
                            container.setText(container.getText());
                        }
                    });
                } catch (Exception e) {
                    // the picture stays empty, as a broken image in a page does
                }
            }
        }).start();
        return placeholder;
    }

    private static final class Placeholder extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
