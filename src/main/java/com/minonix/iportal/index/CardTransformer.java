package com.minonix.iportal.index;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CardTransformer implements ViewPager.PageTransformer {

    //page*缩放的上下限
    private static final float MAX_SCALE = 1f;
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one page away are held at MIN_SCALE, which matches the value at the edge of
        // the range.
        if (position < -1) {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) {
            // [-1,1]
            // Modify the default slide transition to shrink the page as well
            //保证page*在viewpager滑动的时候，缩放在MIN_SCALE与MAX_SCALE之间
            float scaleFactor = (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position)) + MIN_SCALE;

            // Linear scale: position 0 gives 1.0, ±0.5 gives 0.925, and ±1 gives 0.85. The shift
            // is 2×factor pixels toward the center, so position 0.5 moves −1.85 px.
            page.setScaleX(scaleFactor);

            if (position > 0) {
                //表示比现在page*大的page*  平移-2*factor像素
                page.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                //表示比现在page*小的page*  平移2*factor像素
                page.setTranslationX(scaleFactor * 2);
            }

            page.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
