package com.minonix.iportal.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;

public class IndexImageIndicatorApapter extends PagerAdapter {
	private Context mCtx;
	private LayoutInflater inflater;
	private List<HomePageArticle> articles;
	/**
	 * Set on the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static IndexImageIndicatorApapter adapter;

	/**
	 * For example, a second call with a new list still returns the adapter built around the first
	 * call's list.
	 */
	public static IndexImageIndicatorApapter getInstance(final Context context,
			List<HomePageArticle> articles) {
		if (adapter == null)
			adapter = new IndexImageIndicatorApapter(context, articles);
		return adapter;
	}

	public IndexImageIndicatorApapter(Context context,
			List<HomePageArticle> articles) {
		super();
		this.mCtx = context;
		this.inflater = LayoutInflater.from(context);
		this.articles = articles;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(View container, int position) {
		View view;
		// The gallery-style flag is checked first, so when it matches, the jluzh target type never
		// gets the second layout.
		if (Urls.GalleryStyle == ConfigConstant.Gallery_Style_Need) {
			view = inflater.inflate(R.layout.item_index_all_photo_jluzh,
					null);
		} else if (Urls.TargetType == ConfigConstant.ClientType_jluzh){
			view = inflater.inflate(R.layout.item_index_all_photo_jluzh2,
					null);
		} else {
			view = inflater.inflate(R.layout.item_index_all_photo,
					null);
		}

		ImageView image = (ImageView) view.findViewById(R.id.index_all_photo_id);
		// FIT_XY stretches the image to fill the view for that client type; every other type crops
		// around the center.
		if (Urls.TargetType == ConfigConstant.ClientType_byau) {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final TextView textView = (TextView) view.findViewById(R.id.index_all_photo_title);
		final HomePageArticle article = articles.get(position);
		textView.setText(article.getTitle());

		if (!article.isDisplayTitle()) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}

		// Runs after the per-article check, so these index and client settings hide the title even
		// when isDisplayTitle is true.
		if (Urls.IndexType == ConfigConstant.Index_Suda || Urls.TargetType == ConfigConstant.ClientType_usts || Urls.TargetType == ConfigConstant.ClientType_luas) {
			textView.setVisibility(View.GONE);
		}

		String url=article.getIconUrl();
		if(url == null || url.length() == 0){
			Glide.with(mCtx).load("").placeholder(R.drawable.imgload_news_big).into(image);
		}else if (url.startsWith("http://") || url.startsWith("https://")) {
			// Only http(s) URLs are unescaped, e.g. "a.jpg?x=1&amp;y=2" becomes "a.jpg?x=1&y=2".
			// This branch alone checks the Activity state, and the cast requires an Activity
			// context.
			url = url.replaceAll("&amp;", "&");
			if(!SeuMobileUtil.isDestroy((Activity) mCtx)){
				Glide.with(mCtx).load(url).placeholder(R.drawable.imgload_news_big).into(image);
			}
		} else if (url.startsWith("drawable://")) {
			Glide.with(mCtx).load(url).placeholder(R.drawable.imgload_news_big).into(image);
		} else {
			// Any other string is treated as server-relative: "/img/a.jpg" loads from
			// URL_MAKE_SERVER followed by "/img/a.jpg".
			Glide.with(mCtx).load(Urls.URL_MAKE_SERVER + url).placeholder(R.drawable.imgload_news_big).into(image);
		}			
		((ViewPager)container).addView(view);
		view.setOnClickListener(v -> {
			// Clicks do nothing at all for the bidcenter client type.
			if (Urls.TargetType != ConfigConstant.ClientType_bidcenter) {
				// The flag is saved before the link checks, so even a ignored "#" link sets it to
				// false.
				PreferenceUtil.getInstance(mCtx).savePersistSys(
						"NEED_REFRESH_INDEX", false);
				if (article.getArticleUrl() != null) {

					// Lowercasing and trimming serve the prefix checks, and the "mailto:" branch
					// builds its Uri from this lowercased string.
					String cUrl = article.getArticleUrl().toLowerCase().trim();

					if (cUrl.startsWith("#") || cUrl.startsWith("javascript:"))
						return;

					if (cUrl.startsWith("mailto:")) {
						Uri uri = Uri.parse(cUrl);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						// When no app can handle the SENDTO intent, a toast is shown instead of
						// starting the chooser.
						if (it.resolveActivity(mCtx.getPackageManager()) != null) {
							mCtx.startActivity(Intent.createChooser(it,
									"Choose Email Client"));
						} else {
							ToastUtil.show("请先安装邮件客户端");
						}
						return;
					}

				}

				// A null article URL also reaches this check; link types other than 2 end after
				// the flag is saved.
				if (article.getLinkType() == 2) {
					Intent intent = new Intent(mCtx,
							ArticleDetailActivity.class);
					intent.putExtra("articleId",
							article.getArticleId());
					intent.putExtra("siteId",
							article.getSiteId());
					intent.putExtra("siteName",
							article.getSiteName());
					intent.putExtra("articleUrl",
							article.getArticleUrl());
					intent.putExtra("articleTitle",
							article.getTitle());
					intent.putExtra("commentNeedConfirm",
							article.getCommentNeedConfirm());
					intent.putExtra("commentState",
							article.getCommentState());
					mCtx.startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, matching the view returned by instantiateItem.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page rather than
		// keep any of them.
		return POSITION_NONE;
	}
}
