/*
 * Renders a short preview of article search results in a RecyclerView: a header row, at most three
 * article rows, and a footer row only when three or more articles are present, using a three-row
 * cap and a one-row header offset. Each bound article supplies its own keyword for title
 * highlighting, and its own date pattern and source for the subtitle. Article rows report clicks
 * by list index. The keyword field is overwritten on each article bind and later read by the
 * footer click, which opens SingleSearchActivity with that keyword and the full list.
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

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.util.SkxDrawableHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class SearchArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> dataList;
    private LayoutInflater inflater;
    /**
     * Not set from outside: onBindViewHolder overwrites it with each bound article's keyword, so
     * the footer sends whichever article keyword was bound last.
     */
    private String keyWord;

    public OnItemClickListener mOnItemClickListener;


    public SearchArticleAdapter(Context context, List<Object> data) {
        super();
        this.context = context;
        this.dataList = data;
        this.inflater = LayoutInflater.from(this.context);
    }

    private int mHeaderCount = 1;    //头部View个数
    private int mBottomCount = 1;    //底部View个数
    public final static int ITEM_TYPE_HEADER = 0;  //头部View
    public final static int ITEM_TYPE_CONTENT = 1;  //内容View
    public final static int ITEM_TYPE_BOTTOM = 2;  //底部View

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    /**
     * True only for position 0, because exactly one header is configured.
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        return mBottomCount != 0 && position >= (mHeaderCount + dataList.size());
    }


    @Override
    public int getItemViewType(int position) {
        // Content rows are the list size capped at 3. For example, 4 articles give the header at
        // 0, three articles at 1 to 3, and the footer at 4.
        int count = dataList.size() > 2 ? 3 : dataList.size();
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

            return new ArticleHeaderHolder(itemView1);

        } else if (viewType == ITEM_TYPE_BOTTOM) {
            View itemView1 = this.inflater.inflate(R.layout.index_search_footer,
                    parent, false);

            return new ArticleFooterHolder(itemView1);
        } else {
            View itemView = this.inflater.inflate(
                    R.layout.search_article_item_layout, parent, false);
            return new ArticleHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ArticleHolder) {
            // Subtracting the header gives the list index; elements must be Article or the cast
            // fails.
            Article article = (Article) dataList.get(position - mHeaderCount);
            String dataStr = article.getDateFormat();
            String title = article.getTitle();
            keyWord = article.getKeyword();
            // An article with no date pattern falls back to year-month-day; the special value none
            // suppresses the date entirely.
            if (dataStr == null || dataStr.length() == 0) {
                dataStr = "yyyy-MM-dd";
            }
            String subtitle = "";
            if (!dataStr.equals("none")) {
                // The pattern comes from the article itself, so an invalid pattern makes
                // SimpleDateFormat throw IllegalArgumentException during binding. The timestamp is
                // read as epoch milliseconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat(dataStr);
                Date date = new Date();
                date.setTime(article.getPublishTimestamp());
                // A non-empty source gives the from label, two spaces, the source, two spaces and
                // the date; otherwise the subtitle is only the formatted date.
                if (article.getFrom() != null && !article.getFrom().equals("")) {
                    subtitle = "来自  " + article.getFrom() + "  "
                            + dateFormat.format(date);
                } else {
                    subtitle = dateFormat.format(date);
                }
            } else if (article.getFrom() != null && !article.getFrom().equals("")) {
                subtitle = "来自  " + article.getFrom() + "  ";
            }

            ((ArticleHolder) holder).artTitle.setText(changeTextColor(title));
            ((ArticleHolder) holder).itemView.setOnClickListener(view -> {
                mOnItemClickListener.mOnItemClickListener(position - mHeaderCount);
            });
            ((ArticleHolder) holder).artContent.setText(subtitle);
            (((ArticleHolder) holder).timeTv).setText(String.valueOf(article.getCommentCount()));
            (((ArticleHolder) holder).timeTv).setVisibility(View.GONE);

        } else if (holder instanceof ArticleHeaderHolder) {
            ((ArticleHeaderHolder) holder).categoryTv.setText("相关文章");

        } else if (holder instanceof ArticleFooterHolder) {
            ((ArticleFooterHolder) holder).footerCategoryTv.setText("查看更多文章");
        }
    }

    @Override
    public int getItemCount() {
        if (dataList == null || dataList.size() == 0) {
            return 0;
        } else {
            // Three or more articles give 1 + 3 + 1 = 5 rows; one or two give the list size plus
            // the header, with no footer; an empty or null list gives 0, so the header is hidden
            // too.
            return (dataList.size() > 2 ? (mHeaderCount + 3 + mBottomCount) : (dataList.size() + mHeaderCount));
        }
    }


    /**
     * Highlights only the first occurrence of keyWord in red; with no match the span runs from 0
     * to 0 and shows nothing. keyWord must be non-null, since it is taken from the article just
     * bound and passed to String.indexOf.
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


    class ArticleHolder extends RecyclerView.ViewHolder {
        private final TextView artTitle;
        private final TextView artContent;
        /**
         * onBindViewHolder fills this view with the comment count but then hides it, so the count
         * does not appear in this list.
         */
        private final TextView timeTv;


        public ArticleHolder(View view) {
            super(view);
            this.artTitle = (TextView) view.findViewById(R.id.title);
            this.artContent = (TextView) view.findViewById(R.id.content);
            this.timeTv = (TextView) view.findViewById(R.id.commentcount);
        }
    }

    class ArticleHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView categoryTv;

        public ArticleHeaderHolder(View view) {
            super(view);
            this.categoryTv = (TextView) view.findViewById(R.id.title_text);


        }
    }

    class ArticleFooterHolder extends RecyclerView.ViewHolder {
        private TextView footerCategoryTv;
        private ImageView searchIv;
        /**
         * Created per footer holder, tinting the grey search icon with the skin's primary colour
         * at that moment.
         */
        private Drawable search = SkxDrawableHelper.tintDrawable(ContextCompat.getDrawable(context, R.drawable.search_gray),
                SkinCompatResources.getColor(context, R.color.primaryColor));

        public ArticleFooterHolder(View view) {
            super(view);
            this.footerCategoryTv = (TextView) view.findViewById(R.id.title_footer);
            this.searchIv = (ImageView) view.findViewById(R.id.tag);
            this.searchIv.setImageDrawable(search);
            view.setOnClickListener(view1 -> {
                Intent intent = new Intent(context, SingleSearchActivity.class);
                intent.putExtra("key", keyWord);
                // Passes the full list, not only the three rows shown, and the cast needs the list
                // object to be Serializable at runtime; category 2 marks articles, where the app
                // adapter sends 3.
                intent.putExtra("data",(Serializable) dataList);
                intent.putExtra("category", "2");
                context.startActivity(intent);
            });
        }
    }

    public interface OnItemClickListener {
        public void mOnItemClickListener(int position);

    }
}
