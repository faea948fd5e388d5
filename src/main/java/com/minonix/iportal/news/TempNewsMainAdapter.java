/*
 * Renders a column page of a site's news as a mixed list of three row kinds from
 * ColumnArticleItem: sub-column names, articles and a carousel of top articles. getItemViewType
 * returns the item's type, so the ListView only recycles a row into one with the same layout. That
 * lets getView inflate by type and otherwise reuse convertView as it is. Article rows are bound by
 * IndexNewsAdapter.bindArticle. The carousel row parses the item's JSON into Article objects
 * stamped with this adapter's siteId and columnId, and gives them to an ImageIndicatorAdapter on a
 * ViewPager.
 */
package com.minonix.iportal.news;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.news.adapter.ImageIndicatorAdapter;
import com.minonix.iportal.util.SeuLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点新闻页的子栏目列表: 轮播图 (栏目的推荐文章), 子栏目, 文章三种行
 */
public class TempNewsMainAdapter extends BaseAdapter {

    private Activity mCtx;
    private List<ColumnArticleItem> data;
    private DisplayImageOptions options;
    private long siteId;
    private long columnId;
    private LayoutInflater inflater;

    public TempNewsMainAdapter(Activity mCtx, List<ColumnArticleItem> data, DisplayImageOptions options, long siteId, long columnId) {
        this.mCtx = mCtx;
        this.data = data;
        this.options = options;
        this.siteId = siteId;
        this.columnId = columnId;
        this.inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids. ColumnArticleItem.getId would read the null article for a
        // carousel row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every value getItemViewType returns; the TYPE_ constants 0, 1 and 2
        // all fit under 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnArticleItem item = data.get(position);
        switch (item.getType()) {
            case ColumnArticleItem.TYPE_COLUMN:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_news_column, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.news_column_name)).setText(item.getName());
                break;
            case ColumnArticleItem.TYPE_ARTICLE:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_news_article, parent, false);
                }
                IndexNewsAdapter.bindArticle(convertView, item.getArticle(), options);
                break;
            // Any type other than column or article is treated as the carousel.
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_news_top_articles, parent, false);
                }
                ViewPager pager = (ViewPager) convertView.findViewById(R.id.news_top_pager);
                // Every bind creates a new pager adapter and parses the JSON again, including when
                // a recycled carousel row is rebound.
                pager.setAdapter(new ImageIndicatorAdapter(mCtx, parseTopArticles(item.getTopArticles())));
                break;
        }
        return convertView;
    }

    /** 轮播 json: [{id, title, articleUrl, iconUrls:"[...]"}, ...] */
    private List<Article> parseTopArticles(String json) {
        // A single failure, such as a non-numeric id or a malformed iconUrls value, stops parsing
        // and returns the articles built before it. Null or invalid top-level JSON gives an empty
        // list.
        List<Article> articles = new ArrayList<Article>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Article article = new Article();
                // id is required and read as text before parsing, so it works whether the JSON
                // holds "12" or 12. title and articleUrl default to empty strings.
                article.setId(Long.parseLong(object.getString("id")));
                article.setTitle(object.optString("title"));
                article.setArticleUrl(object.optString("articleUrl"));
                article.setSiteId(siteId);
                article.setColumnId(columnId);
                // iconUrls holds a JSON array encoded as a string. When it is missing, it defaults
                // to an empty array.
                JSONArray icons = new JSONArray(object.optString("iconUrls", "[]"));
                for (int j = 0; j < icons.length(); j++) {
                    article.getIconUrlList().add(icons.getString(j));
                }
                articles.add(article);
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return articles;
    }
}
