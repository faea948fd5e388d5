/*
 * Feeds a RecyclerView list of science news in which ScienceArticle rows and carousel entries
 * share one list. getItemViewType picks one of four layouts: articles by how many icon URLs they
 * carry, any other object as a carousel whose toString() is parsed as a JSON array of articles.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder sends each row
 * to a fill method that writes its title, source/date line, images, content and visit count. The
 * siteId and columnId given to the constructor are stamped only onto articles built from carousel
 * JSON. Clicks report the bound position to the listener set through setOnItemClickListener.
 */
package com.minonix.iportal.customized;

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
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.ScienceArticle;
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

/**
 * A single adapter serves four row shapes, so every lookup into data first checks whether the
 * element is a ScienceArticle or a carousel payload.
 */
public class SudaScienceIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; the two
     * places must keep using the same four values.
     */
    private static final int Type_HasICON = 0;
    private static final int Type_NoICON = 1;
    private static final int Type_AllIcon = 2;
    private static final int Type_MoreIcon = 3;

    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, not a copy, so changes the caller makes to it show up at
     * the next bind, as long as the adapter is notified.
     */
    private List<Object> data;
    public OnItemClickListener onItemClickListener;
    /**
     * Copied onto each ScienceArticle built in setAllIconData; articles already in data keep
     * whatever ids they came with.
     */
    private long siteId = 0;
    private long columnId = 0;

    public SudaScienceIndexAdapter(Context context, List<Object> data, long siteId, long columnId) {
        ctx = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.siteId = siteId;
        this.columnId = columnId;
    }

    /**
     * Stores the listener that each row's click handler calls from onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Layout choice follows the view type; getItemViewType returns only these four values.
        switch (viewType) {
            case Type_HasICON:
                return new NewsHasIconHolder(inflater.inflate(R.layout.item_news_one_photo_suda, viewGroup, false));
            case Type_NoICON:
                return new NewsNoIconHolder(inflater.inflate(R.layout.item_news_nophoto, viewGroup, false));
            case Type_AllIcon:
                return new NewsAllIconHolder(inflater.inflate(R.layout.fragment_imageindicator, viewGroup, false));
            case Type_MoreIcon:
                return new NewsMoreIconHolder(inflater.inflate(R.layout.item_news_more_photo_suda, viewGroup, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A fresh click handler is attached on every bind and captures the position of that bind,
        // so a recycled row reports its new position.
        holder.itemView.setOnClickListener(view -> onItemClickListener.onItemClickListener(position));
        // The holder class already encodes the view type, so the element is cast to ScienceArticle
        // only for the three article layouts.
        if (holder instanceof NewsHasIconHolder) {
            setHasIconData(holder, (ScienceArticle) data.get(position));
        } else if (holder instanceof NewsMoreIconHolder) {
            setMoreIconData(holder, (ScienceArticle) data.get(position));
        } else if (holder instanceof NewsNoIconHolder) {
            setNoIconData(holder, (ScienceArticle) data.get(position));
        } else if (holder instanceof NewsAllIconHolder) {
            // The carousel payload is read through toString(), so it may be a String or a JSON
            // array object as long as its text is a JSON array of article objects.
            String json = data.get(position).toString();
            setAllIconData(holder, new ArrayList<>(), json);
        }
    }

    /**
     * The list parameter shadows the data field and starts empty; it collects the articles parsed
     * from json and becomes the carousel pager's content.
     */
    private void setAllIconData(RecyclerView.ViewHolder holder, List<ScienceArticle> data, String json) {
        NewsAllIconHolder newsAllIconHolder = (NewsAllIconHolder) holder;
        // A single try covers the whole loop, so the first missing required key or unparsable
        // number stops parsing. Articles added before that point are still shown; for example, if
        // the third object lacks "rowId", the carousel gets two pages.
        try {
            JSONArray imgArray = new JSONArray(json);
            for (int j = 0; j < imgArray.length(); j++) {
                ScienceArticle article = new ScienceArticle();
                JSONObject imgJson = imgArray.getJSONObject(j);
                // Numeric fields are read with getString and then parsed, so the JSON may carry
                // them either as strings or as numbers.
                article.setId(Long.parseLong(imgJson.getString("id")));
                article.setArticleUrl(imgJson.getString("articleUrl"));
                // commentCount is optional; when absent, the article's count is left at whatever
                // ScienceArticle starts with.
                if (imgJson.has("commentCount")) {
                    article.setCommentCount(Integer.parseInt(imgJson.getString("commentCount")));
                }
                article.setFrom(imgJson.getString("from"));
                article.setIconUrls(imgJson.getString("iconUrls"));
                article.setTitle(imgJson.getString("title").trim());
                // Only the exact text "1" marks a special topic; any other value, including a
                // numeric 0, gives false.
                article.setSpecialTopic(imgJson.getString("isSpecialTopic") != null && imgJson.getString("isSpecialTopic").equals("1"));
                article.setPublishTimestamp(Long.parseLong(imgJson.getString("publishTimestamp")));
                article.setColumnId(columnId);
                article.setSiteId(siteId);
                article.setRowId(Long.parseLong(imgJson.getString("rowId")));
                // Optional flags fall back to 0 when the key is missing.
                article.setCommentState(imgJson.has("commentState") ? imgJson.getInt("commentState") : 0);
                article.setCommentNeedConfirm(imgJson.has("isNeedConfirm") ? imgJson.getInt("isNeedConfirm") : 0);

                //时间格式可设置
                if (imgJson.has("dateFormat")) {
                    article.setDateFormat(imgJson.getString("dateFormat"));
                } else {
                    // Carousel articles default to a date-and-minute pattern, while the row fill
                    // methods fall back to a date-only pattern when an article has none.
                    article.setDateFormat("yyyy-MM-dd HH:mm");
                }

                //轮播iconurl
                String iconUrlStr = article.getIconUrls();
                // iconUrls is itself the text of a JSON array, so it is parsed a second time to
                // fill the article's icon URL list. A value that is not an array text throws and
                // ends the loop here.
                JSONArray iconUrlList = new JSONArray(iconUrlStr);
                for (int k = 0; k < iconUrlList.length(); k++) {
                    article.getIconUrlList().add(iconUrlList.get(k).toString());
                }
                // The article is added only after all its fields and icons parsed, so a partly
                // read object never reaches the carousel.
                data.add(article);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        // A new touch listener is set on each bind and replaces any earlier one on a recycled
        // pager.
        newsAllIconHolder.mPager.setOnTouchListener(new View.OnTouchListener() {
            PointF downPoint = new PointF();
            PointF movePoint = new PointF();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // keep the parent from intercepting swipes on the pager
                switch (motionEvent.getAction()) {
                    // On down, move and up the parent list is asked not to intercept, so
                    // horizontal swipes stay with the pager instead of scrolling the list.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        ((ViewGroup) view).requestDisallowInterceptTouchEvent(true);
                        if (downPoint.x == movePoint.x && downPoint.y == movePoint.y) {
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe itself.
                return false;
            }
        });

        // A new page adapter is built on every bind from the freshly parsed list, and the
        // indicator is then bound to the pager.
        newsAllIconHolder.imageAdapter = new SudaScienceImageIndicatorAdapter(ctx, data);

        newsAllIconHolder.mPager.setAdapter(newsAllIconHolder.imageAdapter);
        // The indicator is reset to the first page each time the row is bound.
        newsAllIconHolder.mIndicator.setViewPager(newsAllIconHolder.mPager, 0);

    }

    /**
     * Fills a text-only row. The title is passed to handleTitle with 30, where the icon layouts
     * pass 20.
     */
    private void setNoIconData(RecyclerView.ViewHolder holder, ScienceArticle scienceArticle) {
        NewsNoIconHolder holder1 = (NewsNoIconHolder) holder;
        holder1.textView.setText(SeuMobileUtil.handleTitle(30, scienceArticle.getTitle()));

        //时间格式可设置
        String dateFormat = scienceArticle.getDateFormat();
        // A missing or empty format falls back to date only; the special value "none" suppresses
        // the date entirely.
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }

        // The line takes one of four shapes: source prefix plus date, date alone, source prefix
        // alone, or empty when there is no source and the format is "none".
        String fromText = "";
        if (!dateFormat.equals("none")) {
            // SimpleDateFormat uses the device's default locale and time zone, and the timestamp
            // is taken as milliseconds since the epoch.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            Date date = new Date();
            date.setTime(scienceArticle.getPublishTimestamp());
            if (scienceArticle.getFrom() != null && !scienceArticle.getFrom().equals(""))
                fromText = "来自  " + scienceArticle.getFrom() + "  " + format.format(date);
            else
                fromText = format.format(date);
        } else {
            if (scienceArticle.getFrom() != null && !scienceArticle.getFrom().equals(""))
                fromText = "来自  " + scienceArticle.getFrom() + "  ";
        }

        holder1.fromTextView.setText(fromText);

        holder1.commentTextView.setText(scienceArticle.getCommentCount() + "");
        // The comment count is written but the view is always hidden.
        holder1.commentTextView.setVisibility(View.GONE);

        // Visibility is set in both branches because holders are recycled; otherwise a row with
        // empty content could keep showing the previous article's content view.
        if (scienceArticle.getContent().length() > 0) {
            holder1.contentTv.setVisibility(View.VISIBLE);
            holder1.contentTv.setText(scienceArticle.getContent());

        } else {
            holder1.contentTv.setVisibility(View.GONE);
            holder1.contentTv.setText(scienceArticle.getContent());
        }

        // The visit count is appended to a fixed suffix.
        holder1.visitCountTv.setText(scienceArticle.getVisitCount() + "人浏览");
        holder1.visitCountTv.setVisibility(View.VISIBLE); // its row layout is shared and starts it hidden

    }

    /**
     * Fills the three-image row; getIconType sends articles here when they have three or more icon
     * URLs.
     */
    private void setMoreIconData(RecyclerView.ViewHolder holder, ScienceArticle article) {
        NewsMoreIconHolder holder1 = (NewsMoreIconHolder) holder;
        holder1.textView.setText(SeuMobileUtil.handleTitle(20, article.getTitle()));

        //时间格式可设置
        String dateFormat = article.getDateFormat();
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }

        String fromText = "";
        // Same source/date rules as setNoIconData: empty format means date only, and "none" drops
        // the date.
        if (!dateFormat.equals("none")) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            Date date = new Date();
            date.setTime(article.getPublishTimestamp());
            if (article.getFrom() != null && !article.getFrom().equals(""))
                fromText = "来自  " + article.getFrom() + "  " + format.format(date);
            else
                fromText = format.format(date);
        } else {
            if (article.getFrom() != null && !article.getFrom().equals(""))
                fromText = "来自  " + article.getFrom() + "  ";
        }

        holder1.fromTextView.setText(fromText);

        holder1.commentTextView.setText(article.getCommentCount() + "");
        holder1.commentTextView.setVisibility(View.GONE);
        if (article.getIconUrlList().size() > 0) {
            String iconUrl = article.getIconUrlList().get(0);
            if (iconUrl == null || iconUrl.length() == 0) {
                Glide.with(ctx)
                        .load(iconUrl)
                        .placeholder(R.drawable.imgload_news)
                        .into(holder1.iconView);
            } else {
                if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                    Glide.with(ctx)
                            .load(iconUrl)
                            .placeholder(R.drawable.imgload_news)
                            .into(holder1.iconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(holder1.iconView);
                }
            }
        }

        // Second slot: an empty or non-HTTP URL shows the placeholder.
        if (article.getIconUrlList().size() > 1) {
            String iconUrl = article.getIconUrlList().get(1);
            if (iconUrl == null || iconUrl.length() == 0) {
                Glide.with(ctx)
                        .load("")
                        .placeholder(R.drawable.imgload_news)
                        .into(holder1.sedIconView);
            } else {
                if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                    Glide.with(ctx)
                            .load(iconUrl)
                            .placeholder(R.drawable.imgload_news)
                            .into(holder1.sedIconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(holder1.sedIconView);
                }
            }
        }
        // Third slot, handled the same way; any URLs past the third are not shown.
        if (article.getIconUrlList().size() > 2) {
            String iconUrl = article.getIconUrlList().get(2);
            if (iconUrl == null || iconUrl.length() == 0) {
                Glide.with(ctx)
                        .load("")
                        .placeholder(R.drawable.imgload_news)
                        .into(holder1.thdIconView);
            } else {
                if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                    Glide.with(ctx)
                            .load(iconUrl)
                            .placeholder(R.drawable.imgload_news)
                            .into(holder1.thdIconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(holder1.thdIconView);
                }
            }
        }

        // As in the other rows, content visibility is reset on every bind for recycled holders.
        if (article.getContent().length() > 0) {
            holder1.contentTv.setVisibility(View.VISIBLE);
            holder1.contentTv.setText(article.getContent());

        } else {
            holder1.contentTv.setVisibility(View.GONE);
            holder1.contentTv.setText(article.getContent());
        }

        holder1.visitCountTv.setText(article.getVisitCount() + "人浏览");


    }

    /**
     * Fills the single-image row; getIconType routes articles with one or two icon URLs here, and
     * only the first URL is shown.
     */
    private void setHasIconData(RecyclerView.ViewHolder holder, ScienceArticle article) {
        NewsHasIconHolder holder1 = (NewsHasIconHolder) holder;
        holder1.textView.setText(SeuMobileUtil.handleTitle(20, article.getTitle()));

        //时间格式可设置
        String dateFormat = article.getDateFormat();
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }

        String fromText = "";
        if (!dateFormat.equals("none")) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            Date date = new Date();
            date.setTime(article.getPublishTimestamp());
            if (article.getFrom() != null && !article.getFrom().equals(""))
                fromText = "来自  " + article.getFrom() + "  " + format.format(date);
            else
                fromText = format.format(date);
        } else {
            if (article.getFrom() != null && !article.getFrom().equals(""))
                fromText = "来自  " + article.getFrom() + "  ";
        }

        holder1.fromTextView.setText(fromText);

        holder1.commentTextView.setText(article.getCommentCount() + "");
        holder1.commentTextView.setVisibility(View.GONE);

        // Reads index 0 without a size check and relies on getIconType having counted at least one
        // URL.
        String iconUrl = article.getIconUrlList().get(0);
        if (iconUrl == null || iconUrl.length() == 0) {
            Glide.with(ctx)
                    .load("iconUrl")
                    .placeholder(R.drawable.imgload_news)
                    .into(holder1.iconView);
        } else {
            if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                Glide.with(ctx)
                        .load(iconUrl)
                        .placeholder(R.drawable.imgload_news)
                        .into(holder1.iconView);
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(holder1.iconView);
            }
        }

        if (article.getContent().length() > 0) {
            holder1.contentTv.setVisibility(View.VISIBLE);
            holder1.contentTv.setText(article.getContent());

        } else {
            holder1.contentTv.setVisibility(View.GONE);
            holder1.contentTv.setText(article.getContent());
        }

        holder1.visitCountTv.setText(article.getVisitCount() + "人浏览");

    }

    @Override
    public int getItemViewType(int position) {
        // Articles are typed by their icon count. Any other element is treated as a carousel,
        // whose holder parses it as JSON.
        if (data.get(position) instanceof ScienceArticle) {
            return getIconType((ScienceArticle) data.get(position));
        } else {
            return Type_AllIcon;
        }
    }

    /**
     * @param position 只看position是否怀有ScienceArticle即可。返回item id
     * @return item id
     */
    @Override
    public long getItemId(int position) {
        // Carousel entries all report id 0, so only article rows have distinct ids.
        if (data.get(position) instanceof ScienceArticle) {
            return ((ScienceArticle) data.get(position)).getId();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never requests any position and the get
        // calls elsewhere are not reached.
        return (data == null) ? 0 : data.size();
    }

    /**
     * Maps the icon count to a layout: 0 gives the text-only row, 1 or 2 the single-image row, and
     * 3 or more the three-image row. For example, an article with two URLs shows only its first
     * image.
     */
    private int getIconType(ScienceArticle s) {
        int count = s.getIconUrlList().size();
        if (count == 0) {
            return Type_NoICON;
        } else if (count == 1 || count == 2) {
            return Type_HasICON;
        } else if (count >= 3) {
            return Type_MoreIcon;
        }
        return Type_NoICON;
    }

    /**
     * View references are looked up once when the row is inflated and reused on every bind of that
     * holder.
     */
    class NewsHasIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView fromTextView;
        TextView commentTextView;
        ImageView iconView;
        TextView contentTv;
        TextView visitCountTv;

        public NewsHasIconHolder(View view) {
            super(view);
            contentTv = (TextView) view.findViewById(R.id.content);
            visitCountTv = (TextView) view.findViewById(R.id.visit_count_tv);
            textView = (TextView) view.findViewById(R.id.title_news);
            iconView = (ImageView) view.findViewById(R.id.news_icon_news);
            fromTextView = (TextView) view.findViewById(R.id.from_news);
            commentTextView = (TextView) view.findViewById(R.id.commentcount_news);
        }
    }

    /**
     * Three image views, one for each of the first three icon URLs.
     */
    class NewsMoreIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;
        ImageView sedIconView;
        ImageView thdIconView;
        TextView fromTextView;
        TextView contentTv;
        TextView visitCountTv;
        TextView commentTextView;

        public NewsMoreIconHolder(View view) {
            super(view);
            contentTv = (TextView) view.findViewById(R.id.content);
            visitCountTv = (TextView) view.findViewById(R.id.visit_count_tv);
            textView = (TextView) view.findViewById(R.id.title_news_more_photo);
            iconView = (ImageView) view.findViewById(R.id.news_icon_news_more_photo);
            sedIconView = (ImageView) view.findViewById(R.id.news_icon_news_more_photo1);
            thdIconView = (ImageView) view.findViewById(R.id.news_icon_news_more_photo2);
            fromTextView = (TextView) view.findViewById(R.id.from_news_more_photo);
            commentTextView = (TextView) view.findViewById(R.id.commentcount_news_more_photo);
        }
    }

    /**
     * The layout has no image view, only text fields.
     */
    class NewsNoIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView fromTextView;
        TextView contentTv;
        TextView visitCountTv;
        TextView commentTextView;

        public NewsNoIconHolder(View view) {
            super(view);
            contentTv = (TextView) view.findViewById(R.id.content);
            visitCountTv = (TextView) view.findViewById(R.id.visit_count_tv);
            textView = (TextView) view.findViewById(R.id.title2_news);
            fromTextView = (TextView) view.findViewById(R.id.from2_news);
            commentTextView = (TextView) view.findViewById(R.id.commentcount2_news);
        }
    }

    /**
     * Keeps the page adapter created in setAllIconData; each bind replaces it.
     */
    class NewsAllIconHolder extends RecyclerView.ViewHolder {
        NewsViewPager mPager;
        CirclePageIndicator mIndicator;

        SudaScienceImageIndicatorAdapter imageAdapter;

        public NewsAllIconHolder(View view) {
            super(view);
            mPager = (NewsViewPager) view.findViewById(R.id.imageview_pager_news);
            mIndicator = (CirclePageIndicator) view.findViewById(R.id.imageview_indicator_news);
        }
    }

    /**
     * Receives the adapter position captured when the clicked row was bound.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }
}
