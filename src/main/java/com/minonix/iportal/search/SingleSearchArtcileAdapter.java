/*
 * Shows article search results as one header row titled 相关文章 followed by one row per Article, and
 * no rows when the list is null or empty. Unlike a setter-driven key word, the highlighted word
 * here comes from each Article while it is bound. Each row shows the title with the first key word
 * match in red and a line built from the source and the publish date, whose format the article
 * itself can choose or turn off. Taps report the index into the data list to the registered
 * listener.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SingleSearchArtcileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;

    /**
     * One header row precedes the data, so the data index is the position minus 1.
     */
    private int mHeaderCount = 1;
    private int mBottomCount = 1;

    /**
     * Elements are cast to Article when bound.
     */
    private List<Object> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten with the current article's keyword on each bind and then read by
     * changeTextColor.
     */
    private String keyWord;

    public SingleSearchArtcileAdapter(Context context, List<Object> data) {
        this.context = context;
        this.dataList = data;
        inflater = LayoutInflater.from(context);
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * True for positions taken by the header; with one header, only position 0.
     */
    public boolean isHeaderView(int pos) {
        return mHeaderCount != 0 && pos < mHeaderCount;
    }


    @Override
    public int getItemViewType(int position) {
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
        if (viewType == SingleSearchArtcileAdapter.ITEM_TYPE_HEADER) {
            return new ArticleHeaderHolder(inflater.inflate(R.layout.index_search_header, parent, false));
        } else {
            return new ArticleHolder(inflater.inflate(R.layout.search_article_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only content rows fill data views; the comment count text is filled in and then hidden
        // with GONE, so it never shows here.
        if (holder instanceof ArticleHolder) {
            // With one header, position 1 reads data index 0, and the click listener receives that
            // same index.
            Article article = (Article) dataList.get(position - mHeaderCount);
            // Must be assigned before changeTextColor(title) below, which reads this field.
            keyWord = article.getKeyword();
            String title = article.getTitle();
            String content = null;
            String dateFormat = article.getDateFormat();

            // A missing format falls back to yyyy-MM-dd.
            if (dateFormat == null || dateFormat.length() == 0) {
                // 如果数据没说明日期格式就这么处理
                dateFormat = "yyyy-MM-dd";
            }
            // The value none drops the date and leaves only the source part.
            if (!dateFormat.equals("none")) {
                // SimpleDateFormat uses the device's default locale, and Date.setTime reads the
                // timestamp as milliseconds since the epoch.
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                Date date = new Date();
                date.setTime(article.getPublishTimestamp());
                // With a source the line reads 来自, two spaces, the source, two spaces and the
                // date; without one it is the date alone.
                if (article.getFrom() == null || article.getFrom().equals("")) {
                    content = format.format(date);
                } else {
                    content = "来自  " + article.getFrom() + "  " + format.format(date);
                }
            } else {
                // With the date turned off and no source, the line is empty; with a source it ends
                // in two trailing spaces.
                if (article.getFrom() == null || article.getFrom().equals("")) {
                    content = "";
                } else {
                    content = "来自  " + article.getFrom() + "  ";
                }
            }

            ((ArticleHolder) holder).artTitle.setText(changeTextColor(title));
            ((ArticleHolder) holder).artContent.setText(content);
            ((ArticleHolder) holder).commentCountTv.setText(String.valueOf(article.getCommentCount()));
            ((ArticleHolder) holder).commentCountTv.setVisibility(View.GONE);
            ((ArticleHolder) holder).itemView.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(position - mHeaderCount));
        } else if (holder instanceof ArticleHeaderHolder) {
            ((ArticleHeaderHolder) holder).categoryTv.setText("相关文章");
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted only when there is data: five articles give six rows, while a null
        // or empty list gives zero.
        return dataList == null || dataList.size() == 0 ? 0 : mHeaderCount + dataList.size() ;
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
        // and the span covers no characters.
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
     * Views for one article row: title, the source-and-date line, and the comment count.
     */
    class ArticleHolder extends RecyclerView.ViewHolder {
        private final TextView artTitle;
        private final TextView artContent;
        private final TextView commentCountTv;

        public ArticleHolder(View view) {
            super(view);
            artTitle = (TextView) view.findViewById(R.id.title);
            artContent = (TextView) view.findViewById(R.id.content);
            commentCountTv = (TextView) view.findViewById(R.id.commentcount);
        }
    }

    /**
     * Holds the category title view of the header row.
     */
    class ArticleHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView categoryTv;

        public ArticleHeaderHolder(View view) {
            super(view);
            categoryTv = (TextView) view.findViewById(R.id.title_text);

        }
    }

}
