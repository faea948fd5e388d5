/*
 * Feeds a ViewPager one slide per article, showing its title and first icon image loaded through
 * Glide, and opening ArticleDetailActivity with the article's fields when a slide is tapped. The
 * pager sizes itself from getCount, builds and attaches pages in instantiateItem and detaches them
 * in destroyItem, while getItemPosition makes every page rebuild after a data change.
 */
package com.minonix.iportal.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.Urls;

import java.util.List;

public class ImageIndicatorAdapter extends PagerAdapter {
    /**
     * 轮播展示的文章集合
     */
    private List<Article> articles;
    /**
     * Built once from mCtx in the constructor, so every page inflates with the same context.
     */
    private LayoutInflater inflater;
    private Context mCtx;

    public ImageIndicatorAdapter(Context context, List<Article> articles) {
        mCtx = context;
        inflater = LayoutInflater.from(mCtx);
        this.articles = articles;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the inflated view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so it must be non-null and changes to it show only after
        // the pager is notified.
        return articles.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = inflater.inflate(R.layout.item_index_all_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.index_all_photo_id);
        TextView tv = (TextView) view.findViewById(R.id.index_all_photo_title);

        final Article article = articles.get(position);

        tv.setText(article.getTitle());

        // The url stays empty when the article has no icons, which leads to the placeholder branch
        // below.
        String url = "";
        if (article.getIconUrlList().size() > 0)
            url = article.getIconUrlList().get(0);
        // A null or empty url is still handed to Glide, with the placeholder image set.
        if (url == null || url.length() == 0) {
            Glide.with(mCtx)
                    .load(url)
                    .placeholder(R.drawable.imgload_news_big)
                    .into(iv);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Absolute URLs may carry escaped ampersands, e.g. "a?x=1&amp;y=2" becomes
            // "a?x=1&y=2".
            url = url.replaceAll("&amp;", "&");
            Glide.with(mCtx)
                    .load(url)
                    .placeholder(R.drawable.imgload_news_big)
                    .into(iv);
        } else {
            // 相对路径，拼接服务器地址
            Glide.with(mCtx)
                    .load(Urls.URL_MAKE_SERVER + url)
                    .placeholder(R.drawable.imgload_news_big)
                    .into(iv);
        }

        ((ViewPager) container).addView(view);
        // The captured article ties each slide's click to the article at its own position.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(mCtx, ArticleDetailActivity.class);
            intent.putExtra("articleId", article.getId());
            intent.putExtra("siteId", article.getSiteId());
            intent.putExtra("articleUrl", article.getArticleUrl());
            intent.putExtra("articleTitle", article.getTitle());
            intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());
            intent.putExtra("commentState", article.getCommentState());
            mCtx.startActivity(intent);
        });
        return view;

    }

    /**
     * Removes the same view that instantiateItem added and returned for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {

        // Reporting every page as gone makes the pager recreate all slides on
        // notifyDataSetChanged.
        return POSITION_NONE;

    }
}
