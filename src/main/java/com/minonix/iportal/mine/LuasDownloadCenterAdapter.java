/*
 * Shows a mixed list of news articles in a RecyclerView, picking one of four row layouts per item.
 * getItemViewType picks the layout from how many icon URLs an article has, onCreateViewHolder
 * inflates it, and onBindViewHolder sends the item to the matching set...Data method. The carousel
 * row parses a JSON array out of the item's string form into a fresh list of articles, stamps each
 * with the adapter's siteId and columnId, and hands them to an ImageIndicatorApapter on a pager. A
 * tap on any row goes to the single OnItemClickListener with the bound position.
 */
package com.minonix.iportal.mine;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.NewsViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuasDownloadCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Article> articles;
    private LayoutInflater inflater;
    private Context ctx;
    /**
     * siteId and columnId are used only to stamp the articles that setAllIconData parses for the
     * carousel.
     */
    private long siteId=0;
    private long columnId=0;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must stay in step.
     */
    private static final int Type_HasICON = 0;
    private static final int Type_NoICON = 1;
    private static final int Type_AllIcon = 2;
    private static final int Type_MoreIcon = 3;

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
    /**
     * Called with the adapter position of a tapped row; it has to be set through
     * setOnItemClickListener before any row is tapped, since onClick calls it without a check.
     */
    public OnItemClickListener onItemClickListener;

    public LuasDownloadCenterAdapter(Context ctx, List<Article> data, long siteId, long columnId) {
        this.inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.articles = data;
        this.siteId = siteId;
        this.columnId = columnId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case Type_HasICON:
                return new NewsHasIconHolder(inflater.inflate(R.layout.item_news_one_photo, parent, false));
            case Type_NoICON:
                return new NewsNoIconHolder(inflater.inflate(R.layout.item_news_nophoto, parent, false));
            case Type_AllIcon:
                return new NewsAllIconHolder(inflater.inflate(R.layout.fragment_imageindicator, parent, false));
            case Type_MoreIcon:
                return new NewsMoreIconHolder(inflater.inflate(R.layout.item_news_more_photo, parent, false));

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new listener is attached on every bind, so a recycled view always reports the position
        // it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit calls bracket the real callback so the click is
                // recorded around it.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onItemClickListener.onItemClickListener(position);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The holder's class, which comes from the view type, decides which binder runs, so the
        // cast in each binder matches.
        if (holder instanceof NewsHasIconHolder) {
            setHasIconData(holder,articles.get(position));
        } else if (holder instanceof NewsMoreIconHolder) {
            setMoreIconData(holder,articles.get(position));
        } else if (holder instanceof NewsNoIconHolder) {
            setNoIconData(holder,articles.get(position));
        } else if (holder instanceof NewsAllIconHolder){
            // The carousel item is turned into a string and parsed as a JSON array, and a new list
            // is built on every bind.
            List<Article> articleList= new ArrayList<Article>();
            String json = String.valueOf(articles.get(position));
            setAllIconData(holder, articleList, json);
        }
    }

    @Override
    public int getItemCount() {
        //条目数 如果非空，条目数就是集合的条目数
        return articles == null ? 0 : articles.size();
    }

    /**
     * Every non-null entry is an Article here, so the icon count picks the type.
     */
    @Override
    public int getItemViewType(int position) {
        if (articles.get(position) instanceof Article) {
            return getIconType(articles.get(position));
        } else {
            return Type_AllIcon;
        }
    }

    /**
     * Maps the icon count to a layout, for example 0 URLs gives Type_NoICON, 2 gives Type_HasICON
     * and 4 gives Type_MoreIcon.
     */
    private int getIconType(Article news) {
        int cicon = news.getIconUrlList().size();
        if (cicon == 0) {
            return Type_NoICON;
        } else if (cicon == 1 || cicon == 2 ) {
            return Type_HasICON;
        } else if (cicon >= 3) {
            return Type_MoreIcon;
        }
        return Type_NoICON;
    }

    /**
     * Row for articles with one or two icons; only the first URL is shown, in iconView.
     */
    class NewsHasIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;
        TextView fromTextView;
        TextView commentTextView;

        public NewsHasIconHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.title_news);
            iconView =(ImageView) view.findViewById(R.id.news_icon_news);
            fromTextView = (TextView) view.findViewById(R.id.from_news);
            commentTextView = (TextView) view.findViewById(R.id.commentcount_news);
        }
    }

    /**
     * Row for three or more icons, with the first three URLs in iconView, sedIconView and
     * thdIconView.
     */
    class NewsMoreIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;
        ImageView sedIconView;
        ImageView thdIconView;
        TextView fromTextView;
        TextView commentTextView;

        public NewsMoreIconHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.title_news_more_photo);
            iconView =(ImageView) view.findViewById(R.id.news_icon_news_more_photo);
            sedIconView =(ImageView) view.findViewById(R.id.news_icon_news_more_photo1);
            thdIconView =(ImageView) view.findViewById(R.id.news_icon_news_more_photo2);
            fromTextView = (TextView) view.findViewById(R.id.from_news_more_photo);
            commentTextView = (TextView) view.findViewById(R.id.commentcount_news_more_photo);
        }
    }

    /**
     * Text-only row: title, source and date line, and a hidden comment count.
     */
    class NewsNoIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView fromTextView;
        TextView commentTextView;

        public NewsNoIconHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.title2_news);
            fromTextView = (TextView) view.findViewById(R.id.from2_news);
            commentTextView = (TextView) view.findViewById(R.id.commentcount2_news);
        }
    }

    /**
     * Carousel row; imageAdapter is replaced on every bind by setAllIconData.
     */
    class NewsAllIconHolder extends RecyclerView.ViewHolder {
        NewsViewPager mPager;
        CirclePageIndicator mIndicator;
        ImageIndicatorApapter imageAdapter;

        public NewsAllIconHolder(View view) {
            super(view);
            mPager = (NewsViewPager) view.findViewById(R.id.imageview_pager_news);
            mIndicator = (CirclePageIndicator) view.findViewById(R.id.imageview_indicator_news);
        }
    }

    /**
     * Fills articleList from the JSON text, then wires the pager, its adapter and the page
     * indicator. The parse and the wiring are separate, so a parse failure still leaves a pager
     * with whatever articles were read before it.
     */
    private void setAllIconData(RecyclerView.ViewHolder holder, List<Article> articleList,String json) {
        NewsAllIconHolder newholder = (NewsAllIconHolder) holder;
        Article news = null;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                news = new Article();
                JSONObject obj = array.getJSONObject(i);
                // Keys read with getString are required: a missing one throws, ends the loop in
                // the catch below, and drops that object and all later ones.
                news.setId(Long.parseLong(obj.getString("id")));
                news.setArticleUrl(obj.getString("articleUrl"));
                if(obj.has("commentCount")){
                    // commentCount is optional; when absent the Article keeps its own default.
                    news.setCommentCount(Integer.parseInt(obj.getString("commentCount")));
                }
                news.setFrom(obj.getString("from"));
                news.setIconUrls(obj.getString("iconUrls"));
                news.setTitle(obj.getString("title").trim());
                // Only the exact string "1" marks a special topic; "0", "true" or anything else
                // gives false.
                news.setSpecialTopic(obj.getString("isSpecialTopic") != null &&  obj.getString("isSpecialTopic").equals("1") ? true : false);
                news.setPublishTimestamp(Long.parseLong(obj.getString("publishTimestamp")));
                news.setColumnId(columnId);
                news.setSiteId(siteId);
                news.setRowId(Long.parseLong(obj.getString("rowId")));
                // commentState and isNeedConfirm default to 0 when the key is absent.
                news.setCommentState(obj.has("commentState") ? obj.getInt("commentState") : 0);
                news.setCommentNeedConfirm(obj.has("isNeedConfirm") ? obj.getInt("isNeedConfirm") : 0);

                // The carousel's default pattern includes hours and minutes, unlike the
                // "yyyy-MM-dd" fallback used by the row binders.
                if(obj.has("dateFormat")){
                    news.setDateFormat(obj.getString("dateFormat"));
                } else {
                    news.setDateFormat("yyyy-MM-dd HH:mm");
                }
                // iconUrls is itself a JSON array string, for example ["a","b"], and each element
                // is appended to the article's icon list.
                String icons = news.getIconUrls();
                JSONArray iconarray = new JSONArray(icons);
                for (int k = 0; k < iconarray.length(); k++) {
                    news.getIconUrlList().add(iconarray.get(k).toString());
                }
                articleList.add(news);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Keeps enclosing scrolling views from taking the pager's swipes.
        newholder.mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                PointF downP = new PointF();
                PointF curP = new PointF();

                // We have to implement the Touch -listener since we would like to
                // force the parent element to ignore any touch events.
                int action = 0;
                action = arg1.getAction();
                // requestDisallowInterceptTouchEvent on the pager passes up to its ancestors, so
                // horizontal drags reach the pager and the list does not scroll.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                    ((ViewGroup) arg0).requestDisallowInterceptTouchEvent(true);
                    if (downP.x == curP.x && downP.y == curP.y) {
                    }
                }
                // Returning false lets the pager still handle the event itself.
                return false;
            }
        });

        // The indicator is attached after the adapter is set, and it starts at page 0.
        newholder.imageAdapter = new ImageIndicatorApapter(ctx, articleList);
        newholder.mPager.setAdapter(newholder.imageAdapter);
        newholder.mIndicator.setViewPager(newholder.mPager, 0);
    }

    /**
     * Builds the date and source line from the article's dateFormat. An empty or null pattern
     * falls back to "yyyy-MM-dd", and "none" drops the date.
     */
    private void setNoIconData(RecyclerView.ViewHolder holder, Article news) {
        NewsNoIconHolder newholder = (NewsNoIconHolder) holder;
        newholder.textView.setText(SeuMobileUtil.handleTitle(30,news.getTitle()));
        String pattern = news.getDateFormat();
        if (pattern == null || pattern.length() == 0) {
            pattern = "yyyy-MM-dd";
        }
        String time = "";
        // With pattern "none" and source X the text is the prefix, X and two spaces. With "none"
        // and no source the line stays empty.
        if(!pattern.equals("none")) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date date = new Date();
            date.setTime(news.getPublishTimestamp());
            // A null or empty source gives the formatted date alone, for example "2020-01-05" with
            // the default pattern.
            if (news.getFrom()!=null && !news.getFrom().equals("")) {
                time = "来自  " + news.getFrom() + "  " + format.format(date);
            } else {
                time = format.format(date);
            }
        } else {
            if (news.getFrom()!=null && !news.getFrom().equals("")) {
                time = "来自  " + news.getFrom() + "  ";
            }
        }
        newholder.fromTextView.setText(time);
        // The count is written but the view is hidden, so it never shows.
        newholder.commentTextView.setText(news.getCommentCount()+"");
        newholder.commentTextView.setVisibility(View.GONE);
    }

    /**
     * Same text rules as setNoIconData, plus up to three images. Each slot is loaded only if the
     * list is long enough, so with exactly three URLs all three slots are filled.
     */
    private void setMoreIconData(RecyclerView.ViewHolder holder, Article news) {
        NewsMoreIconHolder newholder = (NewsMoreIconHolder) holder;
        newholder.textView.setText(SeuMobileUtil.handleTitle(20, news.getTitle()));
        String pattern = news.getDateFormat();
        if (pattern == null || pattern.length() == 0){
            pattern = "yyyy-MM-dd";
        }
        String time = "";
        if(!pattern.equals("none")) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date date = new Date();
            date.setTime(news.getPublishTimestamp());
            if (news.getFrom()!=null && !news.getFrom().equals("")) {
                time = "来自  " + news.getFrom() + "  " + format.format(date);
            } else {
                time = format.format(date);
            }
        } else {
            if (news.getFrom()!=null && !news.getFrom().equals("")) {
                time = "来自  " + news.getFrom() + "  ";
            }
        }
        newholder.fromTextView.setText(time);
        newholder.commentTextView.setText(news.getCommentCount() + "");
        newholder.commentTextView.setVisibility(View.GONE);
        // Null or empty URLs take the same placeholder path as other non-http values.
        if (news.getIconUrlList().size() > 0){
            String iconUrl = news.getIconUrlList().get(0);
            if(iconUrl != null && iconUrl.length() != 0) {
                // Only http and https URLs are loaded; other non-empty values show the placeholder.
                if(iconUrl.startsWith("http://") || iconUrl.startsWith("https://")){
                    Glide.with(ctx).load(iconUrl).placeholder(R.drawable.imgload_news).into(newholder.iconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.iconView);
                }
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.iconView);
            }
        }
        if (news.getIconUrlList().size() > 1){
            String iconUrl = news.getIconUrlList().get(1);
            if(iconUrl != null && iconUrl.length() != 0) {
                if(iconUrl.startsWith("http://") || iconUrl.startsWith("https://")){
                    Glide.with(ctx).load(iconUrl).placeholder(R.drawable.imgload_news).into(newholder.sedIconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.sedIconView);
                }
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.sedIconView);
            }
        }
        if (news.getIconUrlList().size() > 2){
            String iconUrl = news.getIconUrlList().get(2);
            if(iconUrl != null && iconUrl.length() != 0) {
                if(iconUrl.startsWith("http://") || iconUrl.startsWith("https://")){
                    Glide.with(ctx).load(iconUrl).placeholder(R.drawable.imgload_news).into(newholder.thdIconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.thdIconView);
                }
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.thdIconView);
            }
        }
    }

    /**
     * Same text rules as the other binders. get(0) cannot fail here because this row type is
     * chosen only when the article has one or two icon URLs.
     */
    private void setHasIconData(RecyclerView.ViewHolder holder, Article news) {
        NewsHasIconHolder newholder = (NewsHasIconHolder) holder;
        newholder.textView.setText(SeuMobileUtil.handleTitle(20, news.getTitle()));
        String pattern = news.getDateFormat();
        if (pattern == null || pattern.length() == 0){
            pattern = "yyyy-MM-dd";
        }
        String time = "";
        if(!pattern.equals("none")) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date date = new Date();
            date.setTime(news.getPublishTimestamp());
            if (news.getFrom()!=null && !news.getFrom().equals("")) {
                time = "来自  " + news.getFrom() + "  " + format.format(date);
            } else {
                time = format.format(date);
            }
        } else {
            if (news.getFrom()!=null && !news.getFrom().equals("")) {
                time = "来自  " + news.getFrom() + "  ";
            }
        }
        newholder.fromTextView.setText(time);
        newholder.commentTextView.setText(news.getCommentCount()+"");
        newholder.commentTextView.setVisibility(View.GONE);
        String iconUrl = news.getIconUrlList().get(0);
        // A URL that is empty or lacks an http or https scheme loads an empty model, so only the
        // placeholder drawable appears.
        if(iconUrl != null && iconUrl.length() != 0) {
            if(iconUrl.startsWith("http://") || iconUrl.startsWith("https://")){
                Glide.with(ctx).load(iconUrl).placeholder(R.drawable.imgload_news).into(newholder.iconView);
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.iconView);
            }
        } else {
            Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(newholder.iconView);
        }

    }
}
