/*
 * Shows contact search results as a short list: a header row titled 联系人, up to three contact rows,
 * and a footer row only when more than two contacts matched. In each contact row, the first
 * occurrence of the keyword in the name and in the department is colored red. getItemCount and
 * getItemViewType both cap the body at three rows, so their formulas must change together.
 * setKeyWord must be called before rows are bound, because changeTextColor reads the keyword. Taps
 * on contact rows go to the registered OnItemClickListener, while the footer opens
 * SingleSearchActivity with the whole list.
 */
package com.minonix.iportal.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.util.SkxDrawableHelper;

import java.io.Serializable;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * 联系人搜索结果适配器
 */
public class SearchContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater inflater;
    private List<SearchSimpleUser> searchUsers;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder: 0 is the
     * header, 1 a contact row, 2 the footer.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    /**
     * Row counts of the header and footer; subtracting mHeaderCount from an adapter position gives
     * the index into searchUsers.
     */
    private int mHeaderCount = 1;
    private int mBottomCount = 1;
    /**
     * Text to highlight; it is read when rows are bound and when the footer is tapped, so it must
     * be set before either happens.
     */
    private String keyWord;
    private Context context;
    public OnItemClickListener mOnItemClickListener;

    public SearchContactAdapter(Context context, List<SearchSimpleUser> searchUsers) {
        this.context = context;
        this.searchUsers = searchUsers;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public int getItemViewType(int position) {
        // Body rows shown: every contact when there are one or two, otherwise exactly three. With
        // 5 contacts, position 0 is the header, 1 to 3 are contacts and 4 is the footer; with 2
        // contacts, getItemCount stops at 3, so no position reaches the footer test.
        int viewSize = searchUsers.size() > 2? 3 : searchUsers.size();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + viewSize)){
            //底部
            return ITEM_TYPE_BOTTOM;
        }else {
            //内容
            return ITEM_TYPE_CONTENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER){
            View headerView = inflater.inflate(R.layout.index_search_header,parent,false);
            return new ContactHeaderHolder(headerView);
        }else if (viewType == ITEM_TYPE_BOTTOM){
            View footerView = inflater.inflate(R.layout.index_search_footer,parent,false);
            return new ContactFooterHolder(footerView);
        }else {
            View view = inflater.inflate(R.layout.search_contacts_item_layout,parent,false);
            return new ContactHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchContactAdapter.ContactHolder){
            // Contact rows start after the header, so adapter position 1 maps to index 0 of
            // searchUsers.
            final SearchSimpleUser searchSimpleUser = searchUsers.get(position - mHeaderCount);
            ContactHolder contactHolder = (ContactHolder) holder;
            SpannableStringBuilder builder = changeTextColor(searchSimpleUser.userName);
            contactHolder.contactNameTv.setText(builder);
            SpannableStringBuilder markBuilder = changeTextColor(searchSimpleUser.deptName);
            contactHolder.markTv.setText(markBuilder);
            // The listener receives the list index rather than the adapter position, taken from
            // the position captured when the row was bound.
            contactHolder.itemView.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(position - mHeaderCount);
            });
        }else if (holder instanceof ContactHeaderHolder){
            ((ContactHeaderHolder) holder).categoryTv.setText("联系人");
        }else if (holder instanceof ContactFooterHolder){
            ((ContactFooterHolder) holder).footerCategoryTv.setText("查看更多联系人");
        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so even the header is hidden when nothing
        // matched.
        if(searchUsers != null && searchUsers.size() != 0) {
            // More than two contacts gives header, three rows and footer, e.g. 7 contacts give 5
            // rows; otherwise header plus one row per contact, e.g. 2 contacts give 3 rows.
            int viewSize = searchUsers.size() > 2? 3 + mHeaderCount + mBottomCount : searchUsers.size() + mHeaderCount;
            return viewSize;
        }else{
            return 0;
        }
    }

    class ContactHolder extends RecyclerView.ViewHolder{

        private final ImageView contactHeadIv;
        private final TextView contactNameTv;
        private final TextView markTv;

        public ContactHolder(@NonNull View itemView) {
            super(itemView);
            contactHeadIv = itemView.findViewById(R.id.contanct_iv);
            contactNameTv = itemView.findViewById(R.id.contact_name);
            markTv = itemView.findViewById(R.id.mark);
        }
    }

    class ContactHeaderHolder extends RecyclerView.ViewHolder{

        private final TextView categoryTv;

        public ContactHeaderHolder(@NonNull View itemView) {
            super(itemView);
            categoryTv = itemView.findViewById(R.id.title_text);
        }
    }

    class ContactFooterHolder extends RecyclerView.ViewHolder{

        private TextView footerCategoryTv;
        /**
         * Built for each footer holder from the outer context: the gray search icon tinted with
         * the current skin's primary color, then set on the tag image in the constructor.
         */
        private Drawable search = SkxDrawableHelper.tintDrawable(ContextCompat.getDrawable(context, R.drawable.search_gray),
                SkinCompatResources.getColor(context, R.color.primaryColor));
        private ImageView searchIv;

        public ContactFooterHolder(@NonNull View itemView) {
            super(itemView);
            searchIv = itemView.findViewById(R.id.tag);
            searchIv.setImageDrawable(search);
            footerCategoryTv = itemView.findViewById(R.id.title_footer);
            // Opens the single-category search with the keyword current at tap time, category "1"
            // and every contact in searchUsers, not only the three shown here.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, SingleSearchActivity.class);
                intent.putExtra("key",keyWord);
                intent.putExtra("data", (Serializable) searchUsers);
                intent.putExtra("category","1");
                context.startActivity(intent);
            });
        }
    }

    /**
     * 分类字体颜色变换
     */
    private SpannableStringBuilder changeTextColor(String source){
        // Only the first occurrence of the keyword is colored. When the keyword is absent, the
        // span covers 0 to 0 and no character turns red. For "张三丰" and keyword "三", indexOf gives
        // 1, so characters 1 to 2 are colored.
        int startIndex = source.indexOf(keyWord);
        int lastIndex = 0;
        if (startIndex == -1){
            startIndex = 0;
            lastIndex = 0;
        }else {
            lastIndex = startIndex + keyWord.length();
        }
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(source);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.RED);
        spanBuilder.setSpan(spanColor, startIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanBuilder;
    }


     /**
      * Receives an index into searchUsers that is already adjusted for the header row.
      */
     public interface OnItemClickListener {
        void onItemClick(final int position);
    }
}
