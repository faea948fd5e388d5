/*
 * Shows voice-search results in a RecyclerView where a single Object list mixes contacts, articles
 * and apps. getItemViewType maps each element's runtime class to a view type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills it in. Names and titles pass
 * through changeTextColor, which reads the shared keyWord field. That field is set through
 * setKeyWord and is also overwritten by each article row as it binds. Taps on any row are
 * forwarded with their position to the registered OnItemClickLisntener.
 */
package com.minonix.iportal.pronunciation;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.search.SearchSimpleUser;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VoiceSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Elements must be SearchSimpleUser, Article or CacheApp for a holder to be created;
     * getItemCount treats a null list as empty.
     */
    private List<Object> allList;
    private LayoutInflater inflater;
    private Context mCtx;
    private static final int APP_ITEM = 0;
    private static final int ARTICLE_ITEM = 1;
    private static final int CONTANCT_ITEM = 2;
    /**
     * Shared by all rows, so binding an article changes the highlight used for rows bound after
     * it.
     */
    private String keyWord;
    /**
     * Holds the stored new-app ids wrapped in commas, rebuilt on every app bind.
     */
    private String appIds;

    public VoiceSearchResultAdapter(Context c, List<Object> allList) {
        this.allList = allList;
        this.mCtx = c;
        this.inflater = LayoutInflater.from(c);
    }

    public void setOnItemClickLisntener(OnItemClickLisntener onItemClickLisntener) {
        this.onItemClickLisntener = onItemClickLisntener;
    }

    @Override
    public int getItemViewType(int position) {
        Object p = allList.get(position);
        if (p instanceof SearchSimpleUser) {
            return CONTANCT_ITEM;
        } else if (p instanceof Article) {
            return ARTICLE_ITEM;
        } else if (p instanceof CacheApp) {
            return APP_ITEM;
        }
        return position;
    }

    /**
     * The viewType values match the three constants returned by getItemViewType, and each maps to
     * its own layout and holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CONTANCT_ITEM) {
            return new ContactHolder(inflater.inflate(R.layout.voice_search_contacts_item_layout, parent, false));
        } else if (viewType == APP_ITEM) {
            return new AppHolder(inflater.inflate(R.layout.voice_search_app_item_layout, parent, false));
        }else if (viewType == ARTICLE_ITEM) {
            return new ArticleHolder(inflater.inflate(R.layout.voice_search_article_item_layout, parent, false));
        }
        return null;
    }

    /**
     * The holder's class decides how the element at position is cast and displayed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContactHolder) {
            SearchSimpleUser contact = (SearchSimpleUser) allList.get(position);
            ((ContactHolder) holder).contactNameTv.setText(changeTextColor(contact.userName));
            ((ContactHolder) holder).contactDeptTv.setText(changeTextColor(contact.deptName));
        } else if (holder instanceof AppHolder) {
            final CacheApp app = (CacheApp) allList.get(position);
            // Padding the list with commas lets a whole-id match be found with one indexOf. For
            // example, a stored "3,12" becomes ",3,12,", which contains ",12," but not ",1,", so
            // app 1 gets no new tag.
            appIds = "," + PreferenceUtil.getInstance(mCtx).queryPersistSysString("NEW_APPS_IDS") + ",";
            if (appIds.indexOf("," + app.getAppId() + ",") != -1) {
                ((AppHolder) holder).appNewsTag.setVisibility(View.VISIBLE);
            } else {
                ((AppHolder) holder).appNewsTag.setVisibility(View.GONE);
            }
            final String appImg = app.getIconUrl();

            if (((AppHolder) holder).appIv != null) {
                // A missing icon URL still goes through Glide so the placeholder is shown; only
                // http and https URLs are loaded.
                if (appImg == null || appImg.length() == 0) {
                    Glide.with(mCtx).load("").placeholder(R.drawable.app_icon_bg).into(((AppHolder) holder).appIv);
                } else if (appImg.startsWith("http://") || appImg.startsWith("https://")) {
                    Glide.with(mCtx).load(appImg).placeholder(R.drawable.app_icon_bg).into(((AppHolder) holder).appIv);
                }

            }

            if (((AppHolder) holder).appName != null) {

                ((AppHolder) holder).appName.setText(changeTextColor(app.getAppName()));
            }

            if (app.isTest()) {

                ((AppHolder) holder).testAppTag
                        .setVisibility(View.VISIBLE);
            } else {
                ((AppHolder) holder).testAppTag
                        .setVisibility(View.GONE);
            }
        } else if (holder instanceof ArticleHolder) {
            Article data = (Article) allList.get(position);
            CharSequence title;
            String date = "";
            // Each article carries its own search keyword, and the title highlight uses that
            // keyword.
            keyWord = data.getKeyword();
            title = data.getTitle();
            String dt = data.getDateFormat();
            // An empty or missing pattern falls back to "yyyy-MM-dd", and the special value "none"
            // hides the date entirely.
            if (dt == null || dt.length() == 0) {
                dt = "yyyy-MM-dd";
            }
            if (!dt.equals("none")) {
                SimpleDateFormat df = new SimpleDateFormat(dt);
                Date d = new Date();
                d.setTime(data.getPublishTimestamp());
                // With a source, the line is a label, the source and then the formatted date.
                // Without one, it is the date alone.
                if (data.getFrom() == null || data.getFrom().equals("")) {

                    date = df.format(d);
                } else if (data.getFrom() != null && !data.getFrom().equals("")) {
                    date = "来自  " + data.getFrom() + "  "
                            + df.format(d);
                }
            } else {
                // When the date is hidden and there is no source, date stays empty and the content
                // view is cleared.
                if (data.getFrom() != null && !data.getFrom().equals("")) {
                    date = "来自  " + data.getFrom() + "  ";
                }

            }

            ((ArticleHolder) holder).artTitle.setText(changeTextColor(title.toString()));
            ((ArticleHolder) holder).artContent.setText(date.toString());
            ((ArticleHolder) holder).commentCountTv.setText(String.valueOf(data.getCommentCount()));
            ((ArticleHolder) holder).commentCountTv.setVisibility(View.GONE);
        }
        // The click listener must be registered before a row is tapped, because it is called
        // without a null check. The position captured at bind time is the one that gets reported.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickLisntener.onItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return allList == null ? 0 : allList.size();
    }

    /**
     * Set this before binding, or before refreshing the list, so that names and titles get the new
     * highlight.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * contactIv is looked up, but binding only sets the name and department texts.
     */
    class ContactHolder extends RecyclerView.ViewHolder {
        private final CircleImageView contactIv;
        private final TextView contactNameTv;
        private final TextView contactDeptTv;

        public ContactHolder(View itemView) {
            super(itemView);
            contactIv = itemView.findViewById(R.id.contanct_iv);
            contactNameTv = itemView.findViewById(R.id.contact_name);
            contactDeptTv = itemView.findViewById(R.id.mark);
        }
    }
    /**
     * appIv and appName are checked for null during binding, so the app layout may leave them out.
     */
    class AppHolder extends RecyclerView.ViewHolder {
        private final ImageView appIv;
        private final TextView appName;
        private final ImageView appNewsTag;
        private final ImageView testAppTag;
        public AppHolder(View itemView) {
            super(itemView);
            appIv = itemView.findViewById(R.id.app_iv);
            appName = itemView.findViewById(R.id.app_name);
            appNewsTag = itemView.findViewById(R.id.item_app_new);
            testAppTag = itemView.findViewById(R.id.test_signal_index);
        }
    }

    class ArticleHolder extends RecyclerView.ViewHolder {
        private final TextView artTitle;
        private final TextView artContent;
        private final TextView commentCountTv;

        public ArticleHolder(View itemView) {
            super(itemView);
            artTitle = itemView.findViewById(R.id.title);
            artContent = itemView.findViewById(R.id.content);
            commentCountTv = itemView.findViewById(R.id.commentcount);
        }
    }

    // Colors the first occurrence of keyWord in red
    private SpannableStringBuilder changeTextColor(String text) {
        // With no match, start and end both stay 0 and the span covers nothing. For example, text
        // "Mail app" with keyWord "app" gives index 5, so characters 5 to 8 are colored.
        int start = 0;
        int end = 0;
        int index = text.indexOf(keyWord);
        if (index != -1) {
            start = index;
            end = start + keyWord.length();
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
        // SPAN_EXCLUSIVE_INCLUSIVE also colors any text inserted right after the match.
        ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    public OnItemClickLisntener onItemClickLisntener;

    /**
     * The callback receives the adapter position of the tapped row, which the caller uses to look
     * up the item.
     */
    public interface OnItemClickLisntener {
        void onItemClickListener(int position);
    }
}
