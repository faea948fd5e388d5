/*
 * Lists site categories, each as a titled block holding a four-column grid of that category's
 * columns. Every bind builds a fresh NewAddColumnAdapter over the category's own child list.
 */
package com.minonix.iportal.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.SiteCategory;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SiteCategory> listData;
    private LayoutInflater inflater;
    private SudyActivity mCtx;
    /**
     * Static and overwritten on every bind, so it holds the most recently bound position, which
     * need not be visible or tapped.
     */
    public static int draPosition;

    public SiteAdapter(SudyActivity mCtx, List<SiteCategory> listData) {
        this.mCtx = mCtx;
        this.listData = listData;
        inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AddNewsColumnViewHolder viewHolder =
                new AddNewsColumnViewHolder(inflater.inflate(R.layout.item_news_add_site, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        draPosition = position;
        if (holder instanceof AddNewsColumnViewHolder) {

            SiteCategory siteCategory = listData.get(position);
            List<RssOption> data = siteCategory.getChildrenColumns();

            //显示栏目名称，设置标题
            ((AddNewsColumnViewHolder) holder).title.setVisibility(View.VISIBLE);
            ((AddNewsColumnViewHolder) holder).title.setText(siteCategory.getName());

            // The child adapter gets the category's list itself, so columns it removes are also
            // gone from the SiteCategory if this row is bound again.
            NewAddColumnAdapter adapter = new NewAddColumnAdapter(mCtx, data);
            ((AddNewsColumnViewHolder) holder).sites.setAdapter(adapter);
        }
    }

    class AddNewsColumnViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView remindAdd;
        RecyclerView sites;

        AddNewsColumnViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            sites = itemView.findViewById(R.id.site_columns);
            remindAdd = itemView.findViewById(R.id.remind_add);
            // The four-span grid is set once per holder, and rebinding only swaps the adapter.
            sites.setLayoutManager(new GridLayoutManager(mCtx, 4));
        }
    }
}
