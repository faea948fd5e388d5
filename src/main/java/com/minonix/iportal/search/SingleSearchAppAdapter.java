/*
 * Shows app search results in a RecyclerView as one header row titled 应用 followed by one row per
 * CacheApp, and shows no rows at all when the list is null or empty. Positions at or above
 * mHeaderCount map into the data list by subtracting it, and that same data index is what the
 * click listener receives. Each bound row reads the stored new-app id list through PreferenceUtil
 * to toggle a new badge, loads the icon with Glide, marks test apps, and colors the first match of
 * the key word set through setKeyWord in red.
 */
package com.minonix.iportal.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.PreferenceUtil;

import java.util.List;

/**
 * 单项的搜索适配器（应用）
 *
 */
public class SingleSearchAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder to pick the header
     * or the app row layout.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;

    /**
     * Number of header rows placed before the data; every content position is shifted by this
     * value, so with one header, position 1 reads data index 0.
     */
    private int mHeaderCount = 1;
    private int mBottomCount = 1;

    /**
     * Elements are cast to CacheApp when bound, so the list must hold only CacheApp objects.
     */
    private List<Object> appDatas;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Text searched for in each app name by changeTextColor, so it has to be set before rows are
     * bound.
     */
    private String keyWord;
    /**
     * Comma-wrapped copy of the stored new-app id list, rebuilt on every bind.
     */
    private String appIds;

    public SingleSearchAppAdapter(Context context, List<Object> data) {
        this.context = context;
        this.appDatas = data;
        inflater = LayoutInflater.from(context);
    }

    public SingleSearchAppAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(SingleSearchAppAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below mHeaderCount are headers; with one header only position 0 is.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //head
            return ITEM_TYPE_HEADER;
        } else {
            //content
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new AppHeaderHolder(inflater.inflate(R.layout.index_search_header, parent, false));
        } else {
            return new AppHolder(inflater.inflate(R.layout.search_app_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Wrapping the stored list in commas lets each id match only as a whole: a stored value
        // 12,345 becomes ,12,345, so id 345 finds ,345, while id 34 does not find ,34,.
        appIds = "," + PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_IDS") + ",";
        if (holder instanceof AppHolder) {
            // With one header, adapter position 3 reads data index 2, and the click listener set
            // below receives that same index.
            CacheApp appData = (CacheApp) this.appDatas.get(position - mHeaderCount);
            if (appIds.indexOf("," + appData.getAppId() + ",") != -1) {
                ((AppHolder) holder).appNewsTag.setVisibility(View.VISIBLE);
            } else {
                ((AppHolder) holder).appNewsTag.setVisibility(View.GONE);
            }
            String iconUrl = appData.getIconUrl();
            if (((AppHolder) holder).appIv != null) {
                if (iconUrl != null && iconUrl.length() != 0) {
                    if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                        Glide.with(context).load(iconUrl).placeholder(R.drawable.app_icon_bg).into(((AppHolder) holder).appIv);
                    }
                } else {
                    // A null or empty URL shows the app_icon_bg drawable itself.
                    Glide.with(context).load(R.drawable.app_icon_bg).into(((AppHolder) holder).appIv);
                }
            }
            if (((AppHolder) holder).appName != null) {
                ((AppHolder) holder).appName.setText(changeTextColor(appData.getAppName()));
            }
            // The badge is set to VISIBLE or GONE on every bind, so a recycled row does not keep
            // the previous app's state.
            if (appData.isTest()) {
                ((AppHolder) holder).testAppTag.setVisibility(View.VISIBLE);
            } else {
                ((AppHolder) holder).testAppTag.setVisibility(View.GONE);
            }
            ((AppHolder) holder).itemView.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(position - mHeaderCount));
        } else if (holder instanceof AppHeaderHolder) {
            ((AppHeaderHolder) holder).categoryTv.setText("应用");
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted only when there is data: three apps give four rows, while a null
        // or empty list gives zero.
        return appDatas == null || appDatas.size() == 0 ? 0 : mHeaderCount + appDatas.size() ;
    }

    /**
     * Receives the index into the data list, not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    /**
     * 修改部分文字颜色
     */
    private SpannableStringBuilder changeTextColor(String text) {
        int start = 0;
        int end = 0;
        // Only the first occurrence is colored; when the key word is absent, start and end stay 0
        // and the span covers no characters, leaving the text uncolored.
        if (text.indexOf(keyWord) != -1) {
            start = text.indexOf(keyWord);
            end = start + keyWord.length();
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the match would also turn red,
        // but text inserted before it would not.
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return style;
    }

    /**
     * Holds the views of one app row, looked up once when the row is inflated.
     */
    class AppHolder extends RecyclerView.ViewHolder {

        private final ImageView appIv;
        private final TextView appName;
        private final ImageView appNewsTag;
        private final ImageView testAppTag;

        public AppHolder(View view) {
            super(view);
            appIv = (ImageView) view.findViewById(R.id.app_iv);
            appName = (TextView) view.findViewById(R.id.app_name);
            appNewsTag = (ImageView) view.findViewById(R.id.item_app_new);
            testAppTag = (ImageView) view.findViewById(R.id.test_signal_index);
        }
    }

    /**
     * Holds the category title view of the header row.
     */
    class AppHeaderHolder extends RecyclerView.ViewHolder {

        private final TextView categoryTv;

        public AppHeaderHolder(View view) {
            super(view);
            categoryTv = (TextView) view.findViewById(R.id.title_text);

        }
    }

}
