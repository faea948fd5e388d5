/*
 * Supplies the pages of a ViewPager that shows one article per page, each with its title and first
 * icon image loaded by Glide. Pages are built in instantiateItem, added to the pager, and removed
 * again in destroyItem. Tapping a page opens ArticleDetailActivity with that article's id, site,
 * URL, title and comment settings. getItemPosition always returns POSITION_NONE, so every page is
 * rebuilt whenever the data set changes.
 */
package com.minonix.iportal.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章图片轮播适配器
 */
public class ImageIndicatorApapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context mCtx;
    /**
     * The initializer's empty list is replaced by the constructor argument, which is stored as the
     * same reference; a null argument makes getCount throw.
     */
    private List<Article> articles = new ArrayList<>();

    public ImageIndicatorApapter(Context ctx, List<Article> articles) {
        this.mCtx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.articles=articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated without a parent; the pager becomes its parent when addView runs below.
        View imageLayout = inflater.inflate(R.layout.item_index_all_photo, null);
        ImageView imageView = imageLayout.findViewById(R.id.index_all_photo_id);
        TextView titleView = imageLayout.findViewById(R.id.index_all_photo_title);
        Article article = articles.get(position);
        titleView.setText(article.getTitle());
        String imgSrc="";
        // Only the first icon URL is used, and getIconUrlList must not return null; with no icons,
        // imgSrc stays empty.
        if(article.getIconUrlList().size()>0){
            imgSrc=article.getIconUrlList().get(0);
        }
        // For a null or empty source Glide is given an empty string, so only the placeholder
        // shows.
        if(imgSrc==null||imgSrc.length()==0){
            Glide.with(mCtx).load("").placeholder(R.drawable.imgload_news).into(imageView);
        }else if(imgSrc.startsWith("http://")||imgSrc.startsWith("https://")){
            // Escaped ampersands are unescaped in absolute URLs, e.g. "a.jpg?x=1&amp;y=2" becomes
            // "a.jpg?x=1&y=2".
            imgSrc=imgSrc.replaceAll("&amp;","&");
            Glide.with(mCtx).load(imgSrc).placeholder(R.drawable.imgload_news).into(imageView);

        }else {
            // Relative paths are joined to Urls.URL_MAKE_SERVER with no separator added, e.g.
            // "/img/a.jpg" becomes URL_MAKE_SERVER + "/img/a.jpg".
            Glide.with(mCtx).load(Urls.URL_MAKE_SERVER + imgSrc).placeholder(R.drawable.imgload_news).into(imageView);
        }
        ((ViewPager) container).addView(imageLayout);

        // The listener captures this position's article, so each page opens its own article.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent_newsdetail = new Intent(mCtx, ArticleDetailActivity.class);
                intent_newsdetail.putExtra("articleId", article.getId());
                intent_newsdetail.putExtra("siteId", article.getSiteId());
                intent_newsdetail.putExtra("articleUrl", article.getArticleUrl());
                intent_newsdetail.putExtra("articleTitle", article.getTitle());
                intent_newsdetail.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());
                intent_newsdetail.putExtra("commentState", article.getCommentState());
                mCtx.startActivity(intent_newsdetail);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return imageLayout;
    }

    /**
     * Removes the page view that instantiateItem added for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged and build
        // it again.
        return PagerAdapter.POSITION_NONE;
    }

}
