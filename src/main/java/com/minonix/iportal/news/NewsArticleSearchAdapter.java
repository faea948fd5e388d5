/*
 * Adapts a list of search results for a list view: each row shows an Article's title, passed
 * through handleTitle with a limit of 30, and a source/date line, with the first match of the
 * article's keyword painted red. getView reuses recycled rows through a holder kept in the view
 * tag. It stores the article's keyword in keyWord before calling changeTextColor, which reads that
 * field.
 */
package com.minonix.iportal.news;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.util.SeuMobileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsArticleSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Items are typed as Object; getItemId tolerates non-Article entries, while getView treats
	 * every entry as an Article.
	 */
	private List<Object> data;
	/**
	 * Keyword of the row currently being bound; it is overwritten on each getView call, so it must
	 * be set before changeTextColor runs.
	 */
	private String keyWord;

	public NewsArticleSearchAdapter(Context ctx, List<Object> items) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		data = items;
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
		// Entries that are not an Article keep the id 0.
		long id = 0;
		if (data.get(position) instanceof Article) {
			Article item = (Article) data.get(position);
			id = item.getId();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsArticleSearchHolder holder;
		View returnView;
		Object item = getItem(position);

		Article nai = (Article) item; 
		// 如果可重用的view为空的话，则加载视图
		if (convertView == null) {
			// A holder is created only for a newly inflated row; recycled rows get theirs back
			// from the tag set at the end of getView.
			holder = new NewsArticleSearchHolder();

			returnView = inflater.inflate(R.layout.item_news_arcticle_search,
					null);
			holder.textView = (TextView) returnView
					.findViewById(R.id.title2_news);
			holder.fromTextView = (TextView) returnView
					.findViewById(R.id.from2_news);
			
			
		} else {
			returnView = convertView;
			holder = (NewsArticleSearchHolder) returnView.getTag();// 重载tag
		}
		keyWord = nai.getKeyword();
		String Title = SeuMobileUtil.handleTitle(30, nai.getTitle());
		Log.e("测试", Title);
		holder.textView.setText(changeTextColor(Title));
		String from = "";
		String dataFormat =nai.getDateFormat();
		// A null or empty format falls back to yyyy-MM-dd, while the literal "none" leaves the
		// date out entirely.
		if(dataFormat==null||dataFormat.length()==0){
			dataFormat =  "yyyy-MM-dd";
		}
		if (!dataFormat.equals("none")) {
			SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
			Date date = new Date();
			// Date.setTime reads the publish timestamp as milliseconds since the epoch.
			date.setTime(nai.getPublishTimestamp());
			// With source "X" the line reads "来自  X  " followed by the formatted date; an empty or
			// null source leaves only the date.
			if (nai.getFrom() != null && !nai.getFrom().equals("")) {
				from = "来自" + "  " + nai.getFrom() + "  "+sdf.format(date);
			} else {
				from = sdf.format(date);
			}
		} else {
			//dateFormat为none
			if (nai.getFrom() != null && !nai.getFrom().equals("")) {
				// With "none" and no source, from stays empty and the row shows a blank subtitle.
				from = "来自" + "  " + nai.getFrom() + "  ";
			}

		}
		holder.fromTextView.setText(changeTextColor(from));
		// The tag is set on every bind, so a recycled view always carries its holder.
		returnView.setTag(holder);
		return returnView;
	}

	/**
	 * Caches the row's TextViews so findViewById runs only when a row is inflated.
	 */
	private class NewsArticleSearchHolder {
		TextView textView;
		TextView fromTextView;
		TextView commentTextView;
	}

	private SpannableStringBuilder changeTextColor(String ss) {
		// Only the first occurrence is coloured; for example, "campus news" with keyword "news"
		// gives start 7 and end 11.
		int select = ss.indexOf(keyWord);
		int start,end;
		if (select == -1) {
			// No match yields a zero-length span at 0, which colours nothing.
			start = 0;
			end = 0;
		}else {
			start=select;
			end = start + keyWord.length();
		}
		SpannableStringBuilder style = new SpannableStringBuilder(ss);
		// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also turn red.
		style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
}
