/*
 * Feeds a list of search categories to a list-style widget, with one text row per category showing
 * its name. getView reuses a recycled row when it is given one, keeping the row's looked-up
 * TextView in the view's tag so that only newly inflated rows call findViewById.
 */
package com.minonix.iportal.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonix.iportal.R;

import java.util.List;

public class NewIndexSearchCategoryAdapter extends BaseAdapter {

    private Context mCtx;
    private List<NewSearchCategoryInfo> mNewSearchCategoryInfos;

    public NewIndexSearchCategoryAdapter(Context mCtx, List<NewSearchCategoryInfo> mNewSearchCategoryInfos) {
        this.mCtx = mCtx;
        this.mNewSearchCategoryInfos = mNewSearchCategoryInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView assume the list is set.
        return mNewSearchCategoryInfos == null ? 0 : mNewSearchCategoryInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mNewSearchCategoryInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        NewIndexSearchCategoryHolder holder;
        if (view == null) {
            // The row is inflated with no parent, so layout parameters on the layout's root
            // element are not applied.
            view = LayoutInflater.from(mCtx).inflate(R.layout.item_new_search_category_layout, null);
            holder = new NewIndexSearchCategoryHolder();
            holder.mCategoryNameTv = view.findViewById(R.id.category_tv);
            view.setTag(holder);
        } else {
            holder = (NewIndexSearchCategoryHolder) view.getTag();
        }
        NewSearchCategoryInfo info = mNewSearchCategoryInfos.get(i);
        holder.mCategoryNameTv.setText(info.getName());
        return view;
    }

    class NewIndexSearchCategoryHolder {
        TextView mCategoryNameTv;
    }

}
