/*
 * Shows contact search results as one header row titled 联系人 followed by one row per
 * SearchSimpleUser, and no rows when the list is null or empty. Both the user name and the
 * department name are highlighted with the key word given through setKeyWord, coloring its first
 * occurrence in each red. Adapter positions are shifted by the single header, and taps report the
 * resulting index into the user list to the listener.
 */
package com.minonix.iportal.search;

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

import com.minonix.iportal.R;

import java.util.List;

public class SingleSearchContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;

    /**
     * Header rows placed before the data; a content position minus this value is the list index.
     */
    private int mHeaderCount = 1;

    private List<SearchSimpleUser> searchUsers;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Searched for in both the name and the department text, so it has to be set before rows are
     * bound.
     */
    private String keyWord;

    public SingleSearchContactAdapter(Context context, List<SearchSimpleUser> data) {
        this.context = context;
        this.searchUsers = data;
        inflater = LayoutInflater.from(context);
    }

    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below mHeaderCount are headers; with one header only position 0 is.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //head
            return ITEM_TYPE_HEADER;
        } else {
            //content
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new ContactHeaderHolder(inflater.inflate(R.layout.index_search_header, parent, false));
        } else {
            return new ContactHolder(inflater.inflate(R.layout.search_contacts_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContactHolder) {
            // With one header, position 2 reads user index 1, and the click listener receives that
            // same index.
            SearchSimpleUser user = searchUsers.get(position - mHeaderCount);
            ((ContactHolder) holder).contactNameTv.setText(changeTextColor(user.userName));
            ((ContactHolder) holder).markTv.setText(changeTextColor(user.deptName));
            ((ContactHolder) holder).itemView.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(position - mHeaderCount));
        } else if (holder instanceof ContactHeaderHolder) {
            ((ContactHeaderHolder) holder).categoryTv.setText("联系人");
        }
    }

    @Override
    public int getItemCount() {
        // The header is counted only when there is data: two users give three rows, while a null
        // or empty list gives zero.
        return searchUsers == null || searchUsers.size() == 0 ? 0 : mHeaderCount + searchUsers.size() ;
    }

    /**
     * Receives the index into the user list, not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    /**
     * 修改部分文字颜色
     */
    private SpannableStringBuilder changeTextColor(String text) {
        int start = 0;
        int end = 0;
        // Only the first occurrence is colored; for the key word al in Sales, start is 1 and end
        // is 3, so just al turns red, and when absent both stay 0 and nothing is colored.
        if (text.indexOf(keyWord) != -1) {
            start = text.indexOf(keyWord);
            end = start + keyWord.length();
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the match would also turn red,
        // but text inserted before it would not.
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return style;
    }

    /**
     * Holds the views of one contact row, looked up once when the row is inflated.
     */
    class ContactHolder extends RecyclerView.ViewHolder {

        private final ImageView contactHeadIv;
        private final TextView contactNameTv;
        private final TextView markTv;

        public ContactHolder(View view) {
            super(view);
            contactHeadIv = (ImageView) view.findViewById(R.id.contanct_iv);
            contactNameTv = (TextView) view.findViewById(R.id.contact_name);
            markTv = (TextView) view.findViewById(R.id.mark);
        }
    }

    /**
     * Holds the category title view of the header row.
     */
    class ContactHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView categoryTv;

        public ContactHeaderHolder(View view) {
            super(view);
            categoryTv = (TextView) view.findViewById(R.id.title_text);

        }
    }

}
