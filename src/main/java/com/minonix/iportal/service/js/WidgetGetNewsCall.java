/*
 * Routes two news actions from a page. showNewsDetail starts the article screen with the article's
 * ids, title, link and site name. showColumnList posts a WidgetGetNewsEvent on the default
 * EventBus for whichever subscriber shows column lists. Neither action reports back through the
 * callback.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.webkit.WebView;

import com.minonix.iportal.event.WidgetGetNewsEvent;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.PreferenceUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取新闻情况
 */
public class WidgetGetNewsCall implements JsCall {

	@Override
	public Result call(final WebView wv, String method, Map<String, String> params, Callback callback) {
		if ("showNewsDetail".equals(method)) {
			Intent intent = new Intent(wv.getContext(), ArticleDetailActivity.class);
			String siteId = params.get("siteId");
			String siteName = params.get("siteName");
			String articleId = params.get("articleId");
			String articleTitle = params.get("articleTitle");
			String url = params.get("url");

			// articleId and siteId must be decimal strings. A missing or non-numeric value throws
			// NumberFormatException out of call before the activity starts.
			intent.putExtra("articleId", Long.parseLong(articleId)); // 文章id
			intent.putExtra("siteId", Long.parseLong(siteId)); // 站点id
			intent.putExtra("articleUrl", url); // 文章链接
			intent.putExtra("articleTitle", articleTitle); // 标题
			intent.putExtra("siteName", siteName); // 站点名称
			intent.putExtra("commentNeedConfirm", -1); // 是否需要评论审核
			intent.putExtra("commentState", -1); // 评论状态，-1表示不需要评论

			JSUtil.startActivity(wv.getContext(), intent);
			// The NEED_REFRESH_INDEX flag is cleared only after the article screen has been
			// started.
			PreferenceUtil.getInstance(wv.getContext()).savePersistSys("NEED_REFRESH_INDEX", false);
		} else if ("showColumnList".equals(method)) {
			String siteId = params.get("siteId");
			String columnId = params.get("columnId");
			String columnName = params.get("columnName");
			// Ids are posted exactly as received, as strings; nothing here parses or checks them.
			EventBus.getDefault().post(new WidgetGetNewsEvent(siteId, columnId, columnName));
		}
		return null;
	}

}
