/*
 * Lists a column's articles; each row shows the title, a source-and-date line and the first icon
 * image. getView only inflates or recycles the row. The binding is in the static bindArticle,
 * which TempNewsMainAdapter also calls for its article rows, so both lists render articles the
 * same way. Images are loaded by the shared ImageLoader with the options given to the constructor.
 */
package com.minonix.iportal.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.util.Urls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 栏目文章列表 (ListView): 标题, 来源与发布时间, 第一张配图
 */
public class IndexNewsAdapter extends BaseAdapter {

    private List<Article> articles;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    public IndexNewsAdapter(Context context, List<Article> articles, DisplayImageOptions options) {
        this.articles = articles;
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return articles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_article, parent, false);
        }
        bindArticle(convertView, articles.get(position), options);
        return convertView;
    }

    /** 把文章填进 item_news_article 布局 (TempNewsMainAdapter 也用) */
    static void bindArticle(View view, Article article, DisplayImageOptions options) {
        ((TextView) view.findViewById(R.id.title_news)).setText(article.getTitle());
        // A null source becomes empty so the date can still be appended to it.
        String from = article.getFrom() == null ? "" : article.getFrom();
        String format = article.getDateFormat();
        // A null or empty pattern falls back to yyyy-MM-dd, and the literal "none" leaves the date
        // out entirely. A malformed pattern makes SimpleDateFormat throw IllegalArgumentException.
        if (format == null || format.length() == 0) {
            format = "yyyy-MM-dd";
        }
        if (!format.equals("none")) {
            // Two spaces separate source and date. With an empty source the text starts with those
            // spaces, and trim removes them so only the date shows.
            from = from + "  " + new SimpleDateFormat(format).format(new Date(article.getPublishTimestamp()));
        }
        ((TextView) view.findViewById(R.id.from_news)).setText(from.trim());
        ImageView iconView = (ImageView) view.findViewById(R.id.news_icon_news);
        if (article.getIconUrlList() != null && article.getIconUrlList().size() > 0) {
            String url = article.getIconUrlList().get(0);
            // Relative icon paths are prefixed with Urls.URL_MAKE_SERVER. The "http" test also
            // accepts https URLs.
            if (!url.startsWith("http")) {
                url = Urls.URL_MAKE_SERVER + url;
            }
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, iconView, options);
        } else {
            // Hiding the icon when there is none stops a recycled row from showing the previous
            // article's picture.
            iconView.setVisibility(View.GONE);
        }
    }
}
