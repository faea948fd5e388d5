// Stand-in for the app's RoundCirclePageIndicator (an addition to ViewPagerIndicator, not in any release): the
// circle indicator of the home-screen banners, which AutoScrollUtil turns round.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class RoundCirclePageIndicator extends CirclePageIndicator {
    public RoundCirclePageIndicator(Context context) {
        super(context);
    }

    public RoundCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
