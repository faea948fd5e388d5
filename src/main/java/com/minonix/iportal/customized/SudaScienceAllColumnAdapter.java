/*
 * Builds the column-management screen as a vertical list of section rows, chosen by the strings in
 * listData: each "canDrag" entry becomes a draggable grid of subscribed columns, and any other
 * entry becomes a grid of addable options. Subscribed columns and options live in static lists
 * shared with the other adapters, which is how SudaScienceAddColumnAdapter checks its subscription
 * limit against navigationRssData. Edit mode is the global SeuMobileAppliaction.newsColumnEdit
 * flag: a long press or the edit button turns it on, and the complete button turns it off and
 * posts the reordered list. Each change calls notifyDataSetChanged so every section rebinds in the
 * new mode.
 */
package com.minonix.iportal.customized;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.event.SudaScienceNewsFreshEvent;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.DragSortGenGridView;
import com.minonix.iportal.view.SkinCornerTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SudaScienceAllColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The drag grid's adapter and the reorder listener get this same list object, so reordering
     * and adding both act on it. Being static, it outlives any one adapter instance.
     */
    public static List<ScienceNavigationRss> navigationRssData = new ArrayList<ScienceNavigationRss>();
    /**
     * Handed as is to a new add-grid adapter on each bind of an add section.
     */
    public static List<ScienceRssOption> rssOptionsDta = new ArrayList<>();
    /**
     * Position of the drag section at its latest bind. draPosition copies it when an add section
     * binds.
     */
    public static int canPosition;
    public static int draPosition;
    private SudyActivity mCtx;
    private int CanDragColumn = 1;  //可以拖动的item
    private int AddColumn = 2; //添加的列表的item
    private List<String> listData;  //加载的数据
    private String curSelectId;

    private LayoutInflater inflater;

    public SudaScienceAllColumnAdapter(SudyActivity mCtx, List<String> listData, String curSelectId){
        this.mCtx = mCtx;
        this.listData = listData;
        this.curSelectId = curSelectId;
        inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getItemViewType(int position) {
        // Any string other than canDrag, including an empty one, yields an add section.
        String s = listData.get(position);
        if(s.equals("canDrag")){
            return CanDragColumn;
        }else {
            return AddColumn;
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == CanDragColumn){
            return new CanDragViewHolder(inflater.inflate(R.layout.item_science_show_column, parent, false));
        }else if(viewType == AddColumn){
            return new AddColumnViewHolder(inflater.inflate(R.layout.item_science_add_column, parent, false));
        }
        // getItemViewType only returns 1 or 2, so this line is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind creates a fresh grid adapter and fresh listeners, so any notifyDataSetChanged
        // from edit, complete or long press rebuilds the grid in the current mode.
        if(holder instanceof CanDragViewHolder){
            canPosition = position;
            SudaScienceCanDragColumnAdapter dragColumnAdapter = new SudaScienceCanDragColumnAdapter(mCtx,navigationRssData,curSelectId);
            ((CanDragViewHolder) holder).dragGrid.setAdapter(dragColumnAdapter);
            Log.e("jyang","canDrag");
            ((CanDragViewHolder) holder).dragGrid.setOnReorderingListener(new SpecialOnReorderListener(dragColumnAdapter, navigationRssData));
            ((CanDragViewHolder) holder).dragGrid.setOnItemLongClickListener((parent, view, position1, id) -> {
                SeuMobileAppliaction.newsColumnEdit = true;
                notifyDataSetChanged();
                return true;
            });
            ((CanDragViewHolder) holder).dragGrid.setOnItemClickListener((parent, view, p, id) -> {
                if (SeuMobileAppliaction.newsColumnEdit) {
                } else {

                }
            });

            // Title and button state are taken from the global flag on each bind, because the flag
            // may have changed while this holder was off screen or being recycled.
            if (SeuMobileAppliaction.newsColumnEdit) {
                ((CanDragViewHolder) holder).edit.setVisibility(View.GONE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.VISIBLE);
                ((CanDragViewHolder) holder).newsTitle.setText("按住拖动排序");
            } else {
                ((CanDragViewHolder) holder).newsTitle.setText("点击进入栏目");
                ((CanDragViewHolder) holder).edit.setVisibility(View.VISIBLE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.GONE);
            }
            ((CanDragViewHolder) holder).edit.setOnClickListener(view -> {
                // Sets the flag and posts a type-4 event before redrawing. The buttons are flipped
                // directly as well, and the redraw sets them the same way again.
                SeuMobileAppliaction.newsColumnEdit = true;
                ((CanDragViewHolder) holder).edit.setVisibility(View.GONE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.VISIBLE);
                SudaScienceNewsFreshEvent freshEvent = new SudaScienceNewsFreshEvent(4);
                EventBus.getDefault().post(freshEvent);
                notifyDataSetChanged();
            });

            ((CanDragViewHolder) holder).complete.setOnClickListener(view -> {
                // Leaving edit mode posts a type-3 event that carries the shared list as it now
                // stands, with any drag moves already applied by the reorder listener.
                SeuMobileAppliaction.newsColumnEdit = false;
                ((CanDragViewHolder) holder).edit.setVisibility(View.VISIBLE);
                ((CanDragViewHolder) holder).complete.setVisibility(View.GONE);
                notifyDataSetChanged();
                SudaScienceNewsFreshEvent freshEvent = new SudaScienceNewsFreshEvent(3, navigationRssData);
                EventBus.getDefault().post(freshEvent);
            });
        }else if(holder instanceof AddColumnViewHolder){
            // If the drag section was bound before this add section, this records the drag
            // section's position.
            draPosition = canPosition;
            SudaAddColumnAdapter addColumnAdapter = new SudaAddColumnAdapter(mCtx,rssOptionsDta);
            ((AddColumnViewHolder) holder).addGrid.setAdapter(addColumnAdapter);
            ((AddColumnViewHolder) holder).addGrid.setOnItemClickListener((parent, view, position1, id) -> {});
        }
    }

    class CanDragViewHolder extends RecyclerView.ViewHolder {
        TextView remind;
        TextView newsTitle;
        SkinCornerTextView edit;
        SkinCornerTextView complete;
        DragSortGenGridView dragGrid;

        CanDragViewHolder(View view) {
            super(view);
            newsTitle = (TextView) view.findViewById(R.id.news_title);
            edit = (SkinCornerTextView) view.findViewById(R.id.edit);
            complete = (SkinCornerTextView) view.findViewById(R.id.edit_complete);
            dragGrid = (DragSortGenGridView) view.findViewById(R.id.drag_grid);
            remind = (TextView) view.findViewById(R.id.remind);
        }
    }

    class AddColumnViewHolder extends RecyclerView.ViewHolder {
        TextView remindAdd;
        TextView newsTitleAdd;
        GridView addGrid;

        AddColumnViewHolder(View view) {
            super(view);
            newsTitleAdd = (TextView) view.findViewById(R.id.news_title_add);
            addGrid = (GridView) view.findViewById(R.id.add_grid);
            remindAdd = (TextView) view.findViewById(R.id.remind_add);
        }
    }

    /**
     * Handles one drag move in order: it stores a persistent flag that the columns were edited,
     * asks the grid adapter to reorder from origin to pos, then passes the shared list to
     * ReorderUtil.
     */
    class SpecialOnReorderListener implements DragSortGenGridView.OnReorderingListener {
        /**
         * When built in onBindViewHolder, this is the same object as the outer static
         * navigationRssData.
         */
        private List<ScienceNavigationRss> navigationRssData;
        private SudaScienceCanDragColumnAdapter adapter;

        public SpecialOnReorderListener(SudaScienceCanDragColumnAdapter adapter, List<ScienceNavigationRss> navigationRssData) {
            this.adapter = adapter;
            this.navigationRssData = navigationRssData;
        }

        @Override
        public void onReordering(int origin, int pos) {
            PreferenceUtil.getInstance(mCtx).savePersistSys(SeuMobileUtil.ScienceRssColumnIsEdited, true);
            adapter.reorder(origin, pos);
            ReorderUtil.getInstance().reorderSudaScience(navigationRssData);
        }
    }

}
