/*
 * Renders a short preview of app search results in a RecyclerView: a header row, at most three app
 * rows, and a footer row that appears only when the list holds three or more apps. getItemCount
 * and getItemViewType both apply that three-row cap, and onBindViewHolder maps an adapter position
 * back to a list index by subtracting the single header. Each app row highlights the keyword set
 * through setKeyWord, marks ids found in the NEW_APPS_IDS preference and reports clicks by list
 * index. The footer opens SingleSearchActivity with the keyword and the full list.
 */
package com.minonix.iportal.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SkxDrawableHelper;

import java.io.Serializable;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class SearchAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> appDatas;
    private LayoutInflater inflater;
    /**
     * Must be set through setKeyWord before rows are bound, since changeTextColor passes it to
     * String.indexOf.
     */
    private String keyWord;
    private String appIds;

    public OnItemClickListener mOnItemClickListener;


    public SearchAppAdapter(Context context, List<Object> appDatas) {
        super();
        this.context = context;
        this.appDatas = appDatas;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }


    /**
     * Both counts are fixed at 1, and getItemCount also adds a literal 3 for the capped content
     * rows, so changing these means checking that formula too.
     */
    private int mHeaderCount = 1;    //头部View个数
    private int mBottomCount = 1;    //底部View个数
    public final static int ITEM_TYPE_HEADER = 0;  //头部View
    public final static int ITEM_TYPE_CONTENT = 1;  //内容View
    public final static int ITEM_TYPE_BOTTOM = 2;  //底部View

    @Override
    public int getItemViewType(int position) {
        // Number of content rows shown: the list size capped at 3. For example, 5 apps give 3
        // rows, so position 0 is the header, positions 1 to 3 are content and position 4 is the
        // footer.
        int count = appDatas.size() > 2 ? 3 : appDatas.size();
        if (mHeaderCount != 0) {
            if (position < mHeaderCount) {
                return ITEM_TYPE_HEADER;
            }
        }
        if (mBottomCount != 0) {
            if (position >= (mHeaderCount + count)) {
                return ITEM_TYPE_BOTTOM;
            }
        }
        return ITEM_TYPE_CONTENT;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            View itemView1 = this.inflater.inflate(R.layout.index_search_header,
                    parent, false);

            return new AppHeaderHolder(itemView1);
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            View itemView1 = this.inflater.inflate(R.layout.index_search_footer,
                    parent, false);

            return new AppFooterHolder(itemView1);
        } else {
            View itemView = this.inflater.inflate(
                    R.layout.search_app_item_layout, parent, false);
            return new AppHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The stored comma-separated id list is wrapped in commas so the check below matches whole
        // ids only. With ids 12,45 the string becomes ,12,45, so app 4 searches for ,4, and is not
        // found, while app 45 matches.
        appIds = "," + PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_IDS") + ",";
        if (holder instanceof AppHolder) {
            // Position minus the one header row gives the list index; elements must be CacheApp or
            // this cast fails.
            CacheApp app = (CacheApp) appDatas.get(position - mHeaderCount);
            if (appIds.indexOf("," + app.getAppId() + ",") != -1) {
                ((AppHolder) holder).appNewsTag.setVisibility(View.VISIBLE);
            } else {
                ((AppHolder) holder).appNewsTag.setVisibility(View.GONE);
            }

            // app图标
            String imageViewUrl = app.getIconUrl();
            if (((AppHolder) holder).appIv != null) {
                if (imageViewUrl == null || imageViewUrl.length() == 0) {
                    Glide.with(context).load("").placeholder(R.drawable.app_icon_bg).into(((AppHolder) holder).appIv);
                } else if (imageViewUrl.startsWith("http://") || imageViewUrl.startsWith("https://")) {
                    Glide.with(context).load(imageViewUrl).placeholder(R.drawable.app_icon_bg).into(((AppHolder) holder).appIv);
                }
            }

            if (((AppHolder) holder).appName != null) {
                ((AppHolder) holder).appName.setText(changeTextColor(app.getAppName()));
            }


            if (app.isTest()) {
                ((AppHolder) holder).testAppTag.setVisibility(View.VISIBLE);
            } else {
                ((AppHolder) holder).testAppTag.setVisibility(View.GONE);
            }
            ((AppHolder) holder).itemView.setOnClickListener(view -> {
                // The index passed back excludes the header, matching appDatas; the listener must
                // already be set through setOnItemClickListener.
                mOnItemClickListener.mOnItemClickListener(position - mHeaderCount);
            });

        } else if (holder instanceof AppHeaderHolder) {
            ((AppHeaderHolder) holder).categoryTv.setText("应用");
        } else if (holder instanceof AppFooterHolder) {
            ((AppFooterHolder) holder).footerCategoryTv.setText("查看更多应用");
        }
    }

    @Override
    public int getItemCount() {
        if (appDatas == null || appDatas.size() == 0) {
            return 0;
        } else {
            // More than two apps gives 1 + 3 + 1 = 5 rows; one or two apps give the list size plus
            // the header, with no footer; an empty or null list gives 0, so the header is hidden
            // too.
            return (appDatas.size() > 2 ? (mHeaderCount + 3 + mBottomCount) : (appDatas.size() + mHeaderCount));
        }
    }

    /**
     * Colours only the first occurrence of keyWord red. For example, keyword Box in Mail Box gives
     * start 5 and end 8, covering characters 5 to 7. With no match, start and end are both 0,
     * giving an empty span and no visible highlight.
     */
    private SpannableStringBuilder changeTextColor(String text) {
        int start = text.indexOf(keyWord);
        int end = 0;
        if (start == -1) {
            start = 0;
        } else {
            end = start + keyWord.length();
        }

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    class AppHolder extends RecyclerView.ViewHolder {

        private final ImageView appIv;
        private final TextView appName;
        private final ImageView appNewsTag;
        private final ImageView testAppTag;

        public AppHolder(View view) {
            super(view);
            this.appIv = (ImageView) view.findViewById(R.id.app_iv);
            this.appName = (TextView) view.findViewById(R.id.app_name);
            this.appNewsTag = view.findViewById(R.id.item_app_new);
            this.testAppTag = view.findViewById(R.id.test_signal_index);

        }
    }

    class AppHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView categoryTv;

        public AppHeaderHolder(View view) {
            super(view);
            this.categoryTv = (TextView) view.findViewById(R.id.title_text);


        }
    }

    class AppFooterHolder extends RecyclerView.ViewHolder {
        private TextView footerCategoryTv;
        private ImageView searchIv;
        /**
         * Built once per footer holder when it is created, tinting the grey search icon with the
         * skin's current primary colour.
         */
        private Drawable search = SkxDrawableHelper.tintDrawable(ContextCompat.getDrawable(context, R.drawable.search_gray),
                SkinCompatResources.getColor(context, R.color.primaryColor));

        public AppFooterHolder(View view) {
            super(view);
            this.searchIv = view.findViewById(R.id.tag);
            this.searchIv.setImageDrawable(search);
            this.footerCategoryTv = (TextView) view.findViewById(R.id.title_footer);


            view.setOnClickListener(view1 -> {
                Intent intent = new Intent(context, SingleSearchActivity.class);
                intent.putExtra("key", keyWord);
                // The whole list is passed on, not just the three previewed apps, and the cast
                // requires the list object to be Serializable at runtime; category 3 is the value
                // sent for apps.
                intent.putExtra("data", (Serializable) appDatas);
                intent.putExtra("category", "3");
                context.startActivity(intent);
            });
        }
    }

    public interface OnItemClickListener {
        public void mOnItemClickListener(int position);

    }
}
