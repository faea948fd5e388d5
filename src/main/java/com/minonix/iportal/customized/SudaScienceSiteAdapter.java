/*
 * Shows a vertical list of ScienceSiteCategory entries, one row per category. Each row holds the
 * category name and a nested four-column grid of that category's ScienceRssOption children.
 * onBindViewHolder builds a fresh SudaScienceAddColumnAdapter on each bind and hands it to the
 * row's inner RecyclerView. That inner view's grid layout manager is set once, when the holder is
 * created.
 */
package com.minonix.iportal.customized;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.db.news.ScienceSiteCategory;

import java.util.List;

public class SudaScienceSiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every instance shares it. It holds the position of the most recent bind, which is
     * the last row drawn, not a tapped or selected row.
     */
    public static int draPosition;
    private SudyActivity mCtx;
    private LayoutInflater inflater;
    private List<ScienceSiteCategory> listData;

    public SudaScienceSiteAdapter(SudyActivity mCtx, List<ScienceSiteCategory> listData) {
        this.mCtx = mCtx;
        this.listData = listData;
        inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        view = inflater.inflate(R.layout.item_suda_science_add_site, viewGroup, false);
        return new AddNewsColumnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        draPosition = i;
        if (viewHolder instanceof AddNewsColumnViewHolder) {
            final ScienceSiteCategory sc = listData.get(i);
            List<ScienceRssOption> nks = sc.getChildrenColumns();
            ((AddNewsColumnViewHolder) viewHolder).title.setVisibility(View.VISIBLE);
            ((AddNewsColumnViewHolder) viewHolder).title.setText(sc.getName());
            // A new child adapter is made on every bind, so a recycled row never shows the
            // previous category's options.
            SudaScienceAddColumnAdapter addacolumn = new SudaScienceAddColumnAdapter(mCtx, nks);
            ((AddNewsColumnViewHolder) viewHolder).sites.setAdapter(addacolumn);
        }
    }

    class AddNewsColumnViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView remindAdd;
        RecyclerView sites;

        AddNewsColumnViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            sites = (RecyclerView) view.findViewById(R.id.site_columns);
            remindAdd = (TextView) view.findViewById(R.id.remind_add);

            // Set once per holder, so every category's options wrap into rows of four; ten
            // options, for example, fill three rows of 4, 4 and 2.
            GridLayoutManager mgr2 = new GridLayoutManager(mCtx, 4);
            sites.setLayoutManager(mgr2);
        }
    }

}
