/*
 * Builds its whole view at each show call from the platform list and the listener set beforehand,
 * then anchors the popup to the bottom of the activity window. Each platform becomes an
 * equal-width cell whose icon and label are looked up as resources by name. A tap on a cell
 * dismisses the popup and then calls the listener with the platform and its keyword.
 */
package com.minonix.iportal.shareui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的分享面板: 每个平台一格 (图标 + 名称), 点击后回调 ShareBoardlistener 并关闭, 下方为"取消"
 */
public class ShareBoard extends PopupWindow {

    private final Activity mActivity;
    private final List<SnsPlatform> mPlatforms = new ArrayList<SnsPlatform>();
    private ShareBoardlistener mListener;

    public ShareBoard(Activity activity) {
        super(activity);
        mActivity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside, with a background set, lets the back key or a tap
        // outside dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Fills a SnsPlatform's fields directly. The index is only stored; the board orders cells by
     * the order in which platforms are added.
     */
    public static SnsPlatform createSnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        SnsPlatform platform = new SnsPlatform();
        platform.mShowWord = showWord;
        platform.mKeyword = keyword;
        platform.mIcon = icon;
        platform.mGrayIcon = grayIcon;
        platform.mIndex = index;
        return platform;
    }

    public void addPlatform(SnsPlatform platform) {
        mPlatforms.add(platform);
    }

    public void setShareboardclickCallback(ShareBoardlistener listener) {
        mListener = listener;
    }

    public void show() {
        // The content is rebuilt on every call, so platforms or a listener added after an earlier
        // show take effect on the next one.
        setContentView(buildContent());
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private View buildContent() {
        int pad = dp(12);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final SnsPlatform platform : mPlatforms) {
            LinearLayout cell = new LinearLayout(mActivity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(mActivity);
            // A missing or unknown icon name gives id 0, which leaves the image empty but keeps
            // the 48dp cell size.
            int iconId = resId(platform.mIcon, "drawable");
            if (iconId != 0) {
                icon.setImageResource(iconId);
            }
            cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView name = new TextView(mActivity);
            int nameId = resId(platform.mShowWord, "string");
            // mShowWord is first tried as a string resource name; if there is none, it is shown as
            // literal text.
            name.setText(nameId != 0 ? mActivity.getString(nameId) : platform.mShowWord);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener; a null listener only closes the
                    // board.
                    dismiss();
                    if (mListener != null) {
                        mListener.onclick(platform, platform.mKeyword);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so four platforms get a quarter of the
            // width each.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        TextView cancel = new TextView(mActivity);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, pad, 0, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private int resId(String name, String type) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: 12dp at density 2.75 gives 12*2.75+0.5 =
        // 33.5, truncated to 33.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
