/*
 * Pages through science articles, each showing its title and first icon URL through Glide, and a
 * tap opens ArticleDetailActivity with that article's fields. The caller's list is kept as given
 * rather than copied. Because getItemPosition returns POSITION_NONE, every page is rebuilt when
 * the pager is told its data changed.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.ScienceArticle;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.Urls;

import java.util.List;

/**
 * ViewPager的适配器
 *
 * */
public class SudaScienceImageIndicatorAdapter extends PagerAdapter {
    private Context mCtx;
    private LayoutInflater inflater;

    private List<ScienceArticle> articles;


    public SudaScienceImageIndicatorAdapter(Context ctx,
                                          List<ScienceArticle> articles) {
        mCtx = ctx;
        inflater = LayoutInflater.from(mCtx);
        this.articles = articles;
    }

    //返回ViewPager的项数
    @Override
    public int getCount() {
        // Requires the list to be non-null; an empty list gives zero pages.
        return articles.size();
    }

    //来获取ViewPager每一项的Item
    @Override
    public Object instantiateItem(View view, int position) {
        // Inflated with no parent, then attached to the pager by hand further down.
        View pageView = inflater.inflate(R.layout.item_index_science_all_photo, null);
        ImageView imageView = (ImageView) pageView.findViewById(R.id.index_all_photo_id);
        TextView title = ((TextView) pageView.findViewById(R.id.index_all_photo_title));

        final ScienceArticle article = articles.get(position);
        title.setText(article.getTitle());

        String imgUrl ;
        // Uses only the first icon URL, and an empty list falls back to "". getIconUrlList must
        // not return null.
        if(article.getIconUrlList().size()>0){
            imgUrl = article.getIconUrlList().get(0);
        }else{
            imgUrl = "";
        }

        // A null or empty URL is still given to Glide, with the loading placeholder set.
        if(imgUrl == null || imgUrl.length() == 0){
            Glide.with(mCtx).load(imgUrl).placeholder(R.drawable.imgload_news_big).into(imageView);
        }else{
            // Absolute URLs are unescaped: "a.jpg?x=1&amp;y=2" becomes "a.jpg?x=1&y=2". Other
            // values are treated as server paths and prefixed with Urls.URL_MAKE_SERVER.
            if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                imgUrl = imgUrl.replaceAll("&amp;", "&");
                Glide.with(mCtx).load(imgUrl).placeholder(R.drawable.imgload_news_big).into(imageView);
            } else {
                Glide.with(mCtx).load(Urls.URL_MAKE_SERVER + imgUrl).placeholder(R.drawable.imgload_news_big).into(imageView);
            }
        }


        ((ViewPager) view).addView(pageView);

        // The extras give the detail page its ids, URL, title and comment flags; no site name is
        // passed.
        pageView.setOnClickListener((View v) -> {
                    Intent intent = new Intent(mCtx, ArticleDetailActivity.class);
                    intent.putExtra("articleId", article.getId());
                    intent.putExtra("siteId", article.getSiteId());
                    intent.putExtra("articleUrl", article.getArticleUrl());
                    intent.putExtra("articleTitle", article.getTitle());
                    intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());
                    intent.putExtra("commentState", article.getCommentState());
                    mCtx.startActivity(intent);
                });

        return pageView;
    }

    //销毁ViewPager项，划过之后自动销毁
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so notifyDataSetChanged destroys and re-creates all pages
        // instead of keeping old ones.
        return POSITION_NONE;
    }

    //判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }


}
