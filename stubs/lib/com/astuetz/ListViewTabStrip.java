// Stand-in for ListViewTabStrip, an app-made companion of PagerSlidingTabStrip (not in its release): a row of tabs,
// one per section name, for a ListView whose rows are those sections; tapping a tab scrolls the list to its row.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListViewTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private final List<String> names = new ArrayList<String>();
    private ListView listView;
    private int selected;
    private int textSize = 14;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF000000;
    private int indicatorColor = 0xFF000000;

    public ListViewTabStrip(Context context) {
        this(context, null);
    }

    public ListViewTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<String> data) {
        names.clear();
        names.addAll(data);
        selected = Math.min(selected, Math.max(0, names.size() - 1));
        rebuild();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** Tab text size in pixels. */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        rebuild();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        rebuild();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        rebuild();
    }

    private void rebuild() {
        tabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selected ? selectedTextColor : textColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Draws the indicator line under the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabs.getChildAt(selected);
        if (tab != null) {
            indicatorPaint.setColor(indicatorColor);
            float line = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - line, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    private void select(int position) {
        selected = position;
        rebuild();
        if (listView != null) {
            listView.setSelection(position);
        }
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }
}
