/*
 * Binds a mixed list of news entries into a RecyclerView. Article objects become text-only,
 * single-image or three-image rows, chosen by the article's type code, and any other entry is read
 * as a JSON array string and shown as an image carousel with a page indicator. getItemViewType
 * picks the view type, onCreateViewHolder inflates the matching layout (with alternate layouts
 * when Urls.TargetType equals ClientType_suda), and onBindViewHolder hands each holder to one
 * setter. The video setter configures a GSY player per row, and its callbacks keep the playing
 * player, play and fullscreen flags and a single OrientationUtils in adapter fields, which the
 * host releases by calling onDestroy.
 */
package com.minonix.iportal.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.NewsViewPager;
import com.minonix.iportal.view.NormalCoverVideoPlayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the caller's list by reference, so the caller owns it and must notify the adapter after
 * changing it.
 */
public class IndexNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Entries are either Article instances or objects whose toString() yields a JSON array; every
     * non-Article entry is rendered as a carousel.
     */
    private List<Object> data;

    /**
     * Not used for Article rows; these ids are stamped onto each Article that setAllIconData
     * builds from carousel JSON.
     */
    private long siteId = 0;
    private long columnId = 0;
    /**
     * Set to the row's player when playback is prepared and cleared when it completes.
     */
    private NormalCoverVideoPlayer itemPlayer;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int Type_HasICON = 0;//有一张图片
    private static final int Type_NoICON = 1;//无图
    private static final int Type_AllIcon = 2;//列表轮播图
    private static final int Type_MoreIcon = 3;//多张图片；
    private static final int Type_Video = 4;//视频；

    /**
     * The context inflates layouts and feeds Glide, and initOrientationUtils casts it to Activity,
     * so an Activity must be passed when video rows can play.
     */
    public IndexNewsAdapter(Context context, List<Object> list, long siteId, long columnId) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.data = list;
        this.siteId = siteId;
        this.columnId = columnId;
    }


    public interface OnItemClickListener {
        public void onItemClickListener(int position);
    }

    /**
     * isPlay turns true in onPrepared and false on completion, and onDestroy releases curPlayer
     * only while it is true; isFull follows the enter and quit fullscreen callbacks.
     */
    protected boolean isPlay;
    protected boolean isFull;

    /**
     * At most one instance exists: initOrientationUtils releases the previous listener before
     * replacing it, and onAutoComplete and onDestroy set it back to null.
     */
    protected OrientationUtils orientationUtils;

    /**
     * Taken from the second callback argument in onPrepared; onDestroy releases its current
     * player.
     */
    private NormalCoverVideoPlayer curPlayer;

    /**
     * Must be set before any row can be clicked, because the click lambda in onBindViewHolder
     * calls it without a null check.
     */
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Each layout is inflated with attachToRoot false, because RecyclerView attaches item
        // views itself.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case Type_HasICON:
                // Single-image and multi-image rows have a separate layout for the suda client
                // type; the other types share one layout.
                holder = new NewsHasIconHolder(inflater.inflate((Urls.TargetType != ConfigConstant.ClientType_suda) ? R.layout.item_news_one_photo : R.layout.item_news_one_photo_suda, parent, false));
                break;
            case Type_NoICON:
                holder = new NewsNoIconHolder(inflater.inflate(R.layout.item_news_nophoto, parent, false));
                break;
            case Type_AllIcon:
                holder = new NewsAllIconHolder(inflater.inflate(R.layout.fragment_imageindicator, parent, false));
                break;

            case Type_MoreIcon:
                holder = new NewsMoreIconHolder(inflater.inflate((Urls.TargetType != ConfigConstant.ClientType_suda) ? R.layout.item_news_more_photo : R.layout.item_news_more_photo_suda, parent, false));
                break;
            case Type_Video:
                holder = new NewsVideoHolder(inflater.inflate(R.layout.item_news_video, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The lambda captures the position as it was at bind time, so the listener gets that index
        // even if the list shifts later without a rebind.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClickListener(position));
        if (holder instanceof NewsHasIconHolder) {
            setHasIconData(holder, (Article) data.get(position));
        } else if (holder instanceof NewsMoreIconHolder) {
            setMoreIconData(holder, (Article) data.get(position));
        } else if (holder instanceof NewsNoIconHolder) {
            setNoIconData(holder, (Article) data.get(position));
        } else if (holder instanceof NewsAllIconHolder) {
            // A new empty list is passed on each bind, so the carousel articles are rebuilt from
            // the JSON text every time the row is shown.
            final String iconJson = data.get(position).toString();
            setAllIconData(holder, new ArrayList<>(), iconJson);
        } else if (holder instanceof NewsVideoHolder) {
            setVideoData(holder, (Article) data.get(position), position);
        }
    }

    /**
     * Fills the title and the source/time line, then configures the row's GSY player and installs
     * callbacks that keep the adapter's playback fields and OrientationUtils in step with the
     * player.
     */
    private void setVideoData(RecyclerView.ViewHolder holder, Article article, int position) {

        NewsVideoHolder newsVideoHolder = (NewsVideoHolder) holder;

        newsVideoHolder.mNewsVideoTitleTv.setText(SeuMobileUtil.handleTitle(20, article.getTitle()));

        String fromAndTime = "";
        String dateFormat = article.getDateFormat();

        // A missing or empty format falls back to day precision. The literal "none" drops the
        // time, which leaves only the source, or an empty line when the source is empty too.
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }
        boolean noTimeNeeded = dateFormat.equals("none");
        if (!noTimeNeeded) {
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            final Date date = new Date();
            date.setTime(article.getPublishTimestamp());
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  " + sdf.format(date);
            } else {
                fromAndTime = sdf.format(date);
            }
        } else {
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  ";
            }
        }

        newsVideoHolder.mNewsVideoFromTimeTv.setText(fromAndTime);

        // The play tag together with the row position identify which list item is playing in the
        // library's shared manager. Touch gestures are off in the list, and playback is cached
        // while it streams.
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
            gsyVideoOption.setIsTouchWiget(false)
                    .setUrl(article.getVideoPath())
                    .setVideoTitle(article.getTitle())
                    .setCacheWithPlay(true)
                    .setRotateViewAuto(true)
                    .setLockLand(false)

                    .setThumbPlay(true)
                    .setPlayTag("Sudy")

                    .setShowFullAnimation(false)//不使用全屏动画效果
                    .setAutoFullWithSize(false)
                    .setNeedLockFull(true)
                    .setPlayPosition(position);
        // Applies the options to this row's player view; the title and back button are hidden
        // afterwards because the list row shows its own title.
        gsyVideoOption.build(newsVideoHolder.mNewsVideoPlayer);

        //隐藏标题
        newsVideoHolder.mNewsVideoPlayer.getTitleTextView().setVisibility(View.GONE);

        //隐藏返回键
        newsVideoHolder.mNewsVideoPlayer.getBackButton().setVisibility(View.GONE);

        //设置全屏按键功能
        newsVideoHolder.mNewsVideoPlayer.getFullscreenButton().setOnClickListener(v -> {
            // Routes the fullscreen button through resolveFullBtn, so that orientation handling
            // runs before the player opens its fullscreen window.
            resolveFullBtn(((NewsVideoHolder)holder).mNewsVideoPlayer);
        });

        // A new callback is installed on every bind, so a recycled holder reports to the article
        // it was bound to most recently.
        newsVideoHolder.mNewsVideoPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏

                boolean isIfCurIsFullscreen = ((NewsVideoHolder)holder).mNewsVideoPlayer.getCurrentPlayer().isIfCurrentIsFullscreen();
                // Playback in the list is muted; sound is turned on only in onEnterFullscreen.
                if (!((NewsVideoHolder)holder).mNewsVideoPlayer.getCurrentPlayer().isIfCurrentIsFullscreen())
                    GSYVideoManager.instance().setNeedMute(true);

                if (((NewsVideoHolder)holder).mNewsVideoPlayer.getCurrentPlayer().isIfCurrentIsFullscreen()) {
                    // When prepared in fullscreen, the row's player is registered as the manager's
                    // last listener.
                    GSYVideoManager.instance().setLastListener(((NewsVideoHolder)holder).mNewsVideoPlayer);
                }
                // The library passes the active player as the second callback argument; it is kept
                // so onDestroy can release it.
                curPlayer = (NormalCoverVideoPlayer) objects[1];
                itemPlayer = ((NewsVideoHolder)holder).mNewsVideoPlayer;
                isPlay = true;
                // getListNeedAutoLand returns true here, so a fresh OrientationUtils is created
                // and enabled on every prepare.
                if (getListNeedAutoLand()) {
                    initOrientationUtils(((NewsVideoHolder)holder).mNewsVideoPlayer, isIfCurIsFullscreen);
                    IndexNewsAdapter.this.onPrepared();
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                isFull = false;

                // Leaving fullscreen mutes again to match the list state, then returns the screen
                // to portrait through onQuitFullscreen.
                GSYVideoManager.instance().setNeedMute(true);

                if (getListNeedAutoLand()) {
                    IndexNewsAdapter.this.onQuitFullscreen();
                }
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);

                // Sound is enabled only while fullscreen.
                GSYVideoManager.instance().setNeedMute(false);

                // objects[0] is used as the title of the fullscreen player, whose title view is
                // visible there, unlike the hidden one in the row.
                isFull = true;
                //全屏时显示标题
                ((NewsVideoHolder)holder).mNewsVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // Completion clears every playback reference, so a later onDestroy has nothing to
                // release for this player.
                curPlayer = null;
                itemPlayer = null;
                isPlay = false;
                isFull = false;

                if (getListNeedAutoLand()) {
                    IndexNewsAdapter.this.onAutoComplete();
                }
            }
        });
    }

    /**
     * Replaces any earlier OrientationUtils after releasing its listener, so only one sensor
     * listener stays registered. The new one starts disabled and is switched on by onPrepared; its
     * landscape flag is 1 when preparing in fullscreen and 0 otherwise.
     */
    private void initOrientationUtils(StandardGSYVideoPlayer videoPlayer, boolean isFullScreen) {

        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        // Throws ClassCastException if the adapter was built with a non-Activity context.
        orientationUtils = new OrientationUtils((Activity) ctx, videoPlayer);
        //是否旋转
        orientationUtils.setEnable(false);
        //是否是横屏
        orientationUtils.setIsLand(isFullScreen ? 1 : 0);
    }

    /**
     * Does nothing when no OrientationUtils exists, for example after completion has cleared it.
     */
    private void onQuitFullscreen() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    /**
     * Disables and releases the orientation listener before dropping it, so that sensor callbacks
     * stop after playback ends.
     */
    public void onAutoComplete() {
        //移除监听
        if (orientationUtils != null) {
            orientationUtils.setEnable(false);
            orientationUtils.releaseListener();
            orientationUtils = null;
        }

        isPlay = false;
    }

    /**
     * Rotates through OrientationUtils first when one exists, then opens the player's fullscreen
     * window whether or not rotation ran.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        if (getListNeedAutoLand() && orientationUtils != null) {
            resolveFull();
        }
        standardGSYVideoPlayer.startWindowFullscreen(ctx, true, true);
    }

    /**
     * Asks OrientationUtils to change orientation as if the user had requested it.
     */
    private void resolveFull() {
        if (getListNeedAutoLand() && orientationUtils != null) {
            orientationUtils.resolveByClick();
        }
    }

    /**
     * Enables rotation only after playback is prepared, because initOrientationUtils creates the
     * instance disabled.
     */
    public void onPrepared() {
        if (orientationUtils == null) {
            return;
        }
        orientationUtils.setEnable(true);
    }

    /**
     * Meant for the host's teardown: releases the current player only if playback is active, then
     * drops the orientation listener so it cannot outlive the screen.
     */
    public void onDestroy() {
        if (isPlay && curPlayer != null) {
            curPlayer.getCurrentPlayer().release();
        }

        //移除监听
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
            orientationUtils = null;
        }
    }


    //视频；
    class NewsVideoHolder extends RecyclerView.ViewHolder {
        private TextView mNewsVideoTitleTv;//标题
        private NormalCoverVideoPlayer mNewsVideoPlayer;//播放器
        private TextView mNewsVideoFromTimeTv;

        /**
         * Looks up the title, player and source/time views once per holder, so that binding only
         * sets their content.
         */
        public NewsVideoHolder(@NonNull View itemView) {
            super(itemView);

            this.mNewsVideoTitleTv = itemView.findViewById(R.id.video_title);
            this.mNewsVideoPlayer = itemView.findViewById(R.id.video_player);
            this.mNewsVideoFromTimeTv = itemView.findViewById(R.id.from_content_tv);
        }

    }

    //轮播图；
    class NewsAllIconHolder extends RecyclerView.ViewHolder {
        NewsViewPager mPager;
        CirclePageIndicator mIndicator;
        /**
         * Replaced on every bind by setAllIconData, together with the pager's adapter.
         */
        ImageIndicatorAdapter imageAdapter;

        public NewsAllIconHolder(View itemView) {
            super(itemView);

            this.mPager = (NewsViewPager) itemView.findViewById(R.id.imageview_pager_news);
            this.mIndicator = (CirclePageIndicator) itemView.findViewById(R.id.imageview_indicator_news);
        }

    }

    //无图；
    class NewsNoIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView fromTextView;
        TextView commentTextView;

        TextView contentTv;
        TextView visitCountTv;

        /**
         * The content and visit-count views are filled only for the suda client type.
         */
        public NewsNoIconHolder(View itemView) {
            super(itemView);

            this.contentTv = itemView.findViewById(R.id.content);
            this.visitCountTv = itemView.findViewById(R.id.visit_count_tv);
            this.textView = (TextView) itemView.findViewById(R.id.title2_news);
            this.fromTextView = (TextView) itemView.findViewById(R.id.from2_news);
            this.commentTextView = (TextView) itemView.findViewById(R.id.commentcount2_news);
        }
    }

    //多张图片；
    class NewsMoreIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;
        ImageView sedIconView;
        ImageView thdIconView;
        TextView fromTextView;
        TextView commentTextView;
        TextView contentTv;
        TextView visitCountTv;

        /**
         * Keeps three image slots that setMoreIconData fills in order from the article's icon
         * list.
         */
        public NewsMoreIconHolder(View itemView) {
            super(itemView);

            this.contentTv = itemView.findViewById(R.id.content);
            this.visitCountTv = itemView.findViewById(R.id.visit_count_tv);
            this.textView = (TextView) itemView.findViewById(R.id.title_news_more_photo);
            this.iconView = (ImageView) itemView.findViewById(R.id.news_icon_news_more_photo);
            this.sedIconView = (ImageView) itemView.findViewById(R.id.news_icon_news_more_photo1);
            this.thdIconView = (ImageView) itemView.findViewById(R.id.news_icon_news_more_photo2);
            this.fromTextView = (TextView) itemView.findViewById(R.id.from_news_more_photo);
            this.commentTextView = (TextView) itemView.findViewById(R.id.commentcount_news_more_photo);
        }
    }

    //有一张图片；
    class NewsHasIconHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iconView;
        TextView fromTextView;
        TextView commentTextView;

        TextView contentTv;
        TextView visitCountTv;

        /**
         * Keeps one image slot, filled from the first entry of the article's icon list.
         */
        public NewsHasIconHolder(View itemView) {
            super(itemView);

            this.contentTv = itemView.findViewById(R.id.content);
            this.visitCountTv = itemView.findViewById(R.id.visit_count_tv);
            this.textView = (TextView) itemView.findViewById(R.id.title_news);
            this.iconView = (ImageView) itemView.findViewById(R.id.news_icon_news);
            this.fromTextView = (TextView) itemView.findViewById(R.id.from_news);
            this.commentTextView = (TextView) itemView.findViewById(R.id.commentcount_news);
        }
    }

    /**
     * Turns the JSON array text into Article objects, then sets up the pager and indicator with
     * them. Each element must have id, articleUrl, from, iconUrls, title, isSpecialTopic,
     * publishTimestamp and rowId; the comment fields and dateFormat are optional.
     */
    private void setAllIconData(RecyclerView.ViewHolder holder, List<Article> articles, String iconjson) {
        NewsAllIconHolder newsHolder = (NewsAllIconHolder) holder;
        try {
            final JSONArray allArray = new JSONArray(iconjson);
            for (int i = 0; i < allArray.length(); i++) {
                Article articleOb = new Article();
                JSONObject json = allArray.getJSONObject(i);
                // getString throws JSONException for a missing key and parseLong throws
                // NumberFormatException for non-numeric text; either one ends the whole loop in
                // the catch below.
                articleOb.setId(Long.parseLong(json.getString("id")));
                articleOb.setArticleUrl(json.getString("articleUrl"));
                if (json.has("commentCount")) {
                    articleOb.setCommentCount(Integer.parseInt(json.getString("commentCount")));
                }
                articleOb.setFrom(json.getString("from"));
                articleOb.setIconUrls(json.getString("iconUrls"));
                articleOb.setTitle((json.getString("title")).trim());
                boolean isSpecial = false;
                // Only the exact string "1" marks a special topic; any other value leaves it
                // false.
                if (json.getString("isSpecialTopic") != null && json.getString("isSpecialTopic").equals("1")) {
                    isSpecial = true;
                }
                articleOb.setSpecialTopic(isSpecial);
                articleOb.setPublishTimestamp(Long.parseLong(json.getString("publishTimestamp")));
                articleOb.setColumnId(columnId);
                articleOb.setSiteId(siteId);
                articleOb.setRowId(Long.parseLong(json.getString("rowId")));
                // Missing comment state or confirmation flags default to 0.
                articleOb.setCommentState(json.has("commentState") ? json.getInt("commentState") : 0);
                articleOb.setCommentNeedConfirm(json.has("isNeedConfirm") ? json.getInt("isNeedConfirm") : 0);
                // Carousel items default to minute precision, while the row setters fall back to
                // day precision when no format is set.
                if (json.has("dateFormat")) {
                    articleOb.setDateFormat(json.getString("dateFormat"));
                } else {
                    articleOb.setDateFormat("yyyy-MM-dd HH:mm");
                }

                final String urlString = articleOb.getIconUrls();

                // iconUrls is itself a JSON array encoded as a string, so it is parsed a second
                // time and each element's string form is appended to the icon list.
                final JSONArray imagesurl = new JSONArray(urlString);
                for (int m = 0; m < imagesurl.length(); m++) {
                    articleOb.getIconUrlList().add(imagesurl.get(m).toString());
                }
                articles.add(articleOb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Stops the list from taking over swipes, so horizontal drags page the carousel instead of
        // scrolling or being intercepted by the RecyclerView.
        newsHolder.mPager.setOnTouchListener((v, event) -> {
                PointF downP = new PointF();
                PointF curP = new PointF();
                int action = event.getAction();
                // Down, move and up each renew the request, because the disallow flag is reset at
                // the start of each gesture.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                    if (downP.x == curP.x && downP.y == curP.y) {
                    }
                }
            // Returning false lets the pager handle the event itself after the request.
            return false;
        });

        newsHolder.imageAdapter = new ImageIndicatorAdapter(ctx, articles);
        newsHolder.mPager.setAdapter(newsHolder.imageAdapter);
        // The indicator is bound to page 0 on every bind, so a recycled carousel starts from its
        // first image.
        newsHolder.mIndicator.setViewPager(newsHolder.mPager, 0);
    }

    /**
     * Fills a text-only row with the same source/time rule as setVideoData and passes 30 to
     * handleTitle, where the image and video rows pass 20.
     */
    private void setNoIconData(RecyclerView.ViewHolder holder, Article article) {
        NewsNoIconHolder noIconHolder = (NewsNoIconHolder) holder;
        noIconHolder.textView.setText(SeuMobileUtil.handleTitle(30, article.getTitle()));

        String fromAndTime = "";
        String dateFormat = article.getDateFormat();
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }
        boolean noTimeNeeded = dateFormat.equals("none");
        if (!noTimeNeeded) {
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            final Date date = new Date();
            date.setTime(article.getPublishTimestamp());
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  " + sdf.format(date);
            } else {
                fromAndTime = sdf.format(date);
            }
        } else {
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  ";
            }
        }
        noIconHolder.fromTextView.setText(fromAndTime);
        // The comment count is written and then hidden, so the view keeps the value but does not
        // show it.
        noIconHolder.commentTextView.setText("" + article.getCommentCount());
        noIconHolder.commentTextView.setVisibility(View.GONE);
        // getContent is dereferenced only for the suda client type, and there it must be non-null;
        // empty content hides the view.
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            if (article.getContent().length() > 0) {
                noIconHolder.contentTv.setVisibility(View.VISIBLE);
                noIconHolder.contentTv.setText(article.getContent());
            } else {
                noIconHolder.contentTv.setVisibility(View.GONE);
                noIconHolder.contentTv.setText(article.getContent());
            }
            // The visit count is shown with a fixed Chinese suffix.
            String newsStr = article.getVisitCount() + "人浏览";
            noIconHolder.visitCountTv.setText(newsStr);
        }
    }

    /**
     * Fills a three-image row with the same source/time rule as setVideoData, and loads up to
     * three icons from the article's list into the three slots.
     */
    private void setMoreIconData(RecyclerView.ViewHolder holder, Article article) {
        NewsMoreIconHolder moreIconHolder = (NewsMoreIconHolder) holder;
        moreIconHolder.textView.setText(SeuMobileUtil.handleTitle(20, article.getTitle()));

        String fromAndTime = "";

        String dateFormat = article.getDateFormat();
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }
        boolean noTimeNeeded = dateFormat.equals("none");
        if (!noTimeNeeded) {
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            final Date date = new Date();
            date.setTime(article.getPublishTimestamp());
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  " + sdf.format(date);
            } else {
                fromAndTime = sdf.format(date);
            }
        } else {
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  ";
            }
        }

        moreIconHolder.fromTextView.setText(fromAndTime);
        moreIconHolder.commentTextView.setText("" + article.getCommentCount());

        moreIconHolder.commentTextView.setVisibility(View.GONE);
        // Each of the three image slots is filled only when the list has that many URLs. Slots
        // beyond the list size show the placeholder.
        if (article.getIconUrlList().size() > 0) {
            final String icon = article.getIconUrlList().get(0);
            if (icon != null && icon.length() != 0) {
                // Only absolute http or https URLs are loaded. Any other non-empty value shows
                // the placeholder.
                if (icon.startsWith("http://") || icon.startsWith("https://")) {
                    Glide.with(ctx).load(icon).placeholder(R.drawable.imgload_news).into(moreIconHolder.iconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.iconView);
                }
            } else {
                Glide.with(ctx).load(icon).placeholder(R.drawable.imgload_news).into(moreIconHolder.iconView);
            }
        } else {
            Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.iconView);
        }
        // The second and third slots load "" for a null or empty entry, where the first slot
        // passes the entry itself to Glide.
        if (article.getIconUrlList().size() > 1) {
            final String icon = article.getIconUrlList().get(1);
            if (icon != null && icon.length() != 0) {
                if (icon.startsWith("http://") || icon.startsWith("https://")) {
                    Glide.with(ctx).load(icon).placeholder(R.drawable.imgload_news).into(moreIconHolder.sedIconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.sedIconView);
                }
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.sedIconView);
            }
        } else {
            Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.sedIconView);
        }
        if (article.getIconUrlList().size() > 2) {
            final String icon = article.getIconUrlList().get(2);
            if (icon != null && icon.length() != 0) {
                if (icon.startsWith("http://") || icon.startsWith("https://")) {
                    Glide.with(ctx).load(icon).placeholder(R.drawable.imgload_news).into(moreIconHolder.thdIconView);
                } else {
                    Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.thdIconView);
                }
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.thdIconView);
            }
        } else {
            Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(moreIconHolder.thdIconView);
        }
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            if (article.getContent().length() > 0) {
                moreIconHolder.contentTv.setVisibility(View.VISIBLE);
                moreIconHolder.contentTv.setText(article.getContent());
            } else {
                moreIconHolder.contentTv.setVisibility(View.GONE);
                moreIconHolder.contentTv.setText(article.getContent());
            }
            String newsStr = article.getVisitCount() + "人浏览";
            moreIconHolder.visitCountTv.setText(newsStr);
        }
    }

    /**
     * Fills a single-image row; the article's icon list must hold at least one entry, because
     * get(0) throws on an empty list.
     */
    private void setHasIconData(RecyclerView.ViewHolder holder, Article article) {
        NewsHasIconHolder hasIconHolder = (NewsHasIconHolder) holder;
        hasIconHolder.textView.setText(SeuMobileUtil.handleTitle(20, article.getTitle()));

        String fromAndTime = "";

        String dateFormat = article.getDateFormat();
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = "yyyy-MM-dd";
        }
        boolean noTimeNeeded = dateFormat.equals("none");
        if (!noTimeNeeded) {
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            final Date date = new Date();
            date.setTime(article.getPublishTimestamp());
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  " + sdf.format(date);
            } else {
                fromAndTime = sdf.format(date);
            }
        } else {
            if (article.getFrom() != null && !article.getFrom().equals("")) {
                fromAndTime = "来自  " + article.getFrom() + "  ";
            }
        }

        hasIconHolder.fromTextView.setText(fromAndTime);
        hasIconHolder.commentTextView.setText("" + article.getCommentCount());
        hasIconHolder.commentTextView.setVisibility(View.GONE);
        String icon = article.getIconUrlList().get(0);
        // Only absolute http or https URLs are loaded into the image; other non-empty values load
        // "" under the placeholder.
        if (icon != null && icon.length() != 0) {
            if (icon.startsWith("http://") || icon.startsWith("https://")) {
                Glide.with(ctx).load(icon).placeholder(R.drawable.imgload_news).into(hasIconHolder.iconView);
            } else {
                Glide.with(ctx).load("").placeholder(R.drawable.imgload_news).into(hasIconHolder.iconView);
            }
        } else {
            Glide.with(ctx).load("iconUrl").placeholder(R.drawable.imgload_news).into(hasIconHolder.iconView);
        }

        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            if (article.getContent().length() > 0) {
                hasIconHolder.contentTv.setVisibility(View.VISIBLE);
                hasIconHolder.contentTv.setText(article.getContent());
            } else {
                hasIconHolder.contentTv.setVisibility(View.GONE);
                hasIconHolder.contentTv.setText(article.getContent());
            }
            String newsStr = article.getVisitCount() + "人浏览";
            hasIconHolder.visitCountTv.setText(newsStr);
        }
    }


    /**
     * Articles map through getIconType; every other entry becomes the carousel type.
     */
    @Override
    public int getItemViewType(int position) {
        if (data.get(position) instanceof Article) {
            return getIconType((Article) data.get(position));
        } else {
            return Type_AllIcon;
        }
    }

    /**
     * Carousel entries all report id 0, and articles report their own id.
     */
    @Override
    public long getItemId(int position) {
        if (data.get(position) instanceof Article) {
            return ((Article) data.get(position)).getId();
        } else {
            return 0;
        }
    }


    /**
     * A null list is treated as empty.
     */
    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Maps the type code with string comparison: "1" gives text-only, "2" one image, "3" three
     * images, and any other code such as "7" falls back to text-only. A null type throws
     * NullPointerException.
     */
    private int getIconType(Article article) {
        if (article.getType().equals("1")) {
            return Type_NoICON;
        }
        else if (article.getType().equals("2")) {
            return Type_HasICON;
        }
        else if (article.getType().equals("3")) {
            return Type_MoreIcon;
        }
        return Type_NoICON;
    }

    /**
     * Returns true in this class and gates all orientation handling; a subclass can override it to
     * leave rotation off.
     */
    public boolean getListNeedAutoLand() {
        return true;
    }

}
