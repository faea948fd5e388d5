/*
 * Drives the column-management screen as a RecyclerView with two row kinds, chosen by whether the
 * listData entry equals "canDrag". One row is a draggable grid of the user's shown columns; the
 * other is a plain grid of columns that can be added. Both grids read the static lists
 * navigationRssData and rssOptionsDta, and each bind builds a new inner adapter over their current
 * contents. Edit mode lives in the global SeuMobileAppliaction.newsColumnEdit flag. The edit and
 * complete buttons flip it, call notifyDataSetChanged so both rows rebind, and post NewsFreshEvent
 * codes 4 and 3 respectively, while dragging reorders the shown list in place.
 */
package com.minonix.iportal.news.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.event.NewsFreshEvent;
import com.minonix.iportal.news.NewsFragment;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.view.DragSortGenGridView;
import com.minonix.iportal.view.SkinCornerTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AllColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<String> listData;
    private SudyActivity mCtx;
    /**
     * Static, so every instance shares it. CanDragColumnAdapter removes deleted columns from it,
     * and the complete button sends it with event code 3.
     */
    public static List<NavigationRss> navigationRssData = new ArrayList<>();
    public static List<RssOption> rssOptionsDta = new ArrayList<>();
    /**
     * View type codes. onCreateViewHolder switches on the literal values 1 and 2, so these must
     * stay in step with it.
     */
    private int CanDragColumn = 1;
    private int AddColumn = 2;
    private String curSelectId;

    /**
     * draPosition copies canPosition when the add row binds. It holds the position of the drag row
     * bound most recently before that, or 0 if none has bound yet.
     */
    public static int draPosition;
    public static int canPosition;

    public AllColumnAdapter(SudyActivity context, List<String> listData, String curSelectId) {
        this.mCtx = context;
        this.listData = listData;
        this.curSelectId = curSelectId;
        inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry other than "canDrag" yields the add-columns row type.
        if (listData.get(position).equals("canDrag"))
            return CanDragColumn;
        return AddColumn;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than 1 or 2; getItemViewType only returns those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case  1:
                View canColumn = inflater.inflate(R.layout.item_news_show_column, parent, false);
                holder=new CanDragViewHolder(canColumn);
                break;
            case 2:
                View addColumn = inflater.inflate(R.layout.item_news_add_column, parent, false);
                holder=new AddColumnViewHolder(addColumn);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CanDragViewHolder) {
            //记录消息绑定哪一条的position
            canPosition = position;

            // A new grid adapter is made on each bind over the static list, so a rebind shows the
            // list's latest contents.
            final CanDragColumnAdapter canAdapter = new CanDragColumnAdapter(mCtx, navigationRssData, curSelectId);
            CanDragViewHolder canDragViewHolder = (CanDragViewHolder) holder;
            canDragViewHolder.dragGrid.setAdapter(canAdapter);
            Log.e("jyang","canDrag");
            // The listener gets the same list object the grid adapter wraps, so after
            // adapter.reorder moves an item, ReorderUtil sees the new order.
            DragSortGenGridView.OnReorderingListener listener = new SpecialOnReorderListener(canAdapter, navigationRssData);
            canDragViewHolder.dragGrid.setOnReorderingListener(listener);

                // Long-pressing any tile turns on edit mode for both rows. Returning true consumes
                // the press.
                canDragViewHolder.dragGrid.setOnItemLongClickListener((parent, view, position1, id) -> {
                    SeuMobileAppliaction.newsColumnEdit = true;
                    notifyDataSetChanged();

                    return true;
                });

            // Taps do nothing here in either mode; opening a column is handled by the tile's own
            // click listener in CanDragColumnAdapter.
            canDragViewHolder.dragGrid.setOnItemClickListener((parent, view, position12, id) -> {
                    if (SeuMobileAppliaction.newsColumnEdit) {
                        return;
                    } else {
                    }
                });

            // Header text and the edit and complete buttons are set from the flag on every bind,
            // so a rebind after either button shows the matching state.
            if (SeuMobileAppliaction.newsColumnEdit) { //编辑模式
                ((CanDragViewHolder) holder).edit.setVisibility(View.GONE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.VISIBLE);
                ((CanDragViewHolder) holder).newsTitle.setText("按住拖动排序");

            } else { //非编辑模式
                ((CanDragViewHolder) holder).newsTitle.setText("点击进入栏目");
                ((CanDragViewHolder) holder).edit.setVisibility(View.VISIBLE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.GONE);
            }

            // The buttons are toggled at once, then notifyDataSetChanged rebinds every row,
            // including the add grid, under the new flag.
            canDragViewHolder.edit.setOnClickListener(view -> {
                SeuMobileAppliaction.newsColumnEdit = true;
                ((CanDragViewHolder) holder).edit.setVisibility(View.GONE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.VISIBLE);

                NewsFreshEvent event = new NewsFreshEvent(4);
                EventBus.getDefault().post(event);
                
                notifyDataSetChanged();
            });
            canDragViewHolder.complete.setOnClickListener(view -> {
                SeuMobileAppliaction.newsColumnEdit = false;
                ((CanDragViewHolder) holder).edit.setVisibility(View.VISIBLE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.GONE);

                notifyDataSetChanged();

                // The event carries the current shown list in its dragged order.
                NewsFreshEvent event = new NewsFreshEvent(3, navigationRssData);
                EventBus.getDefault().post(event);

            });
        }else if (holder instanceof AddColumnViewHolder) {

            // Records the last drag-row position at the moment the add row binds.
            draPosition = canPosition;
            AddColumnAdapter addAdapter = new AddColumnAdapter(mCtx, rssOptionsDta);
            AddColumnViewHolder addColumnViewHolder = (AddColumnViewHolder) holder;
            addColumnViewHolder.addGrid.setAdapter(addAdapter);
            // Taps on add tiles do nothing here; adding goes through each tile's button in
            // AddColumnAdapter.
            addColumnViewHolder.addGrid.setOnItemClickListener((adapterView, view, i, l) -> {
            });
        }

    }

    class CanDragViewHolder extends RecyclerView.ViewHolder{
        TextView newsTitle;
        SkinCornerTextView edit;
        SkinCornerTextView complete;
        DragSortGenGridView dragGrid;
        TextView remind;

        CanDragViewHolder(View view){
            super(view);
            newsTitle = view.findViewById(R.id.news_title);
            edit = view.findViewById(R.id.edit);
            complete = view.findViewById(R.id.edit_complete);
            dragGrid = view.findViewById(R.id.drag_grid);
            remind = view.findViewById(R.id.remind);
        }
    }

    class AddColumnViewHolder extends RecyclerView.ViewHolder{
        TextView newsTitleAdd;
        GridView addGrid;
        TextView remindAdd;

        AddColumnViewHolder(View view){
            super(view);
            newsTitleAdd = view.findViewById(R.id.news_title_add);
            addGrid = view.findViewById(R.id.add_grid);
            remindAdd = view.findViewById(R.id.remind_add);
        }
    }

    class AddNewsColumnViewHolder extends RecyclerView.ViewHolder{
        TextView newsTitleAdd;
        RecyclerView sites;
        TextView remindAdd;

        AddNewsColumnViewHolder(View view){
            super(view);
            newsTitleAdd = view.findViewById(R.id.news_title_add);
            sites = view.findViewById(R.id.site_columns);
            remindAdd = view.findViewById(R.id.remind_add);
        }
    }
    class SpecialOnReorderListener implements DragSortGenGridView.OnReorderingListener {
        private CanDragColumnAdapter adapter;
        private List<NavigationRss> navigationRssData;


        public SpecialOnReorderListener(CanDragColumnAdapter canAdapter, List<NavigationRss> navigationRssData) {
            super();
            this.adapter = canAdapter;
            this.navigationRssData = navigationRssData;

        }

        @Override
        public void onReordering(int fromPosition, int toPosition) {
            // Marks columns as edited on NewsFragment before moving the item. reorder changes
            // navigationRssData itself because the grid adapter wraps that same list.
            NewsFragment.RssColumnEdited = true;
            adapter.reorder(fromPosition, toPosition);
            ReorderUtil.getInstance().reorderNew(navigationRssData);
        }
    }

}
