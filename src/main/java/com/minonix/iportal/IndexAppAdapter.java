/*
 * Binds each app in the caller's list to a reused row view showing its icon, name and test badge.
 * delete and reorder change that list in place. Deleting a MicroApp is passed to whichever parent
 * adapter type holds this grid. A CacheApp that is not fixed is removed after a confirm dialog,
 * and both adapters are then refreshed. Delete marks show only while editable and editing are both
 * true.
 */
package com.minonix.iportal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppCollectUtil;

import java.util.List;

/**
 * 首页卡片中的应用格子 (已安装应用, 收藏/推荐/热门应用). 最后一格 (type 5) 为"添加"; 编辑状态下
 * 其余格子显示删除标记: 已安装应用交给所在首页适配器删除, 收藏应用取消收藏.
 */
public class IndexAppAdapter<T extends IportalApp> extends BaseAdapter {

    /**
     * The activity is used for inflation, Glide requests and the confirm dialog.
     */
    private SudyActivity mCtx;
    private List<T> dataList;
    /**
     * The outer adapter holding this grid. It handles MicroApp deletion and is refreshed after a
     * favorite is removed.
     */
    private BaseAdapter parentAdapter;
    private LayoutInflater inflater;
    /** 能否进入编辑状态 */
    private boolean editable = true;
    /** 是否处于编辑状态 */
    private boolean editing = false;

    public IndexAppAdapter(SudyActivity mCtx, List<T> dataList, BaseAdapter parentAdapter) {
        this.mCtx = mCtx;
        this.dataList = dataList;
        this.parentAdapter = parentAdapter;
        this.inflater = LayoutInflater.from(mCtx);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** 进入或退出编辑状态并刷新 */
    public void notifyEditable(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only for new rows. The child views are cached in the tag so recycled rows
            // skip the lookups.
            convertView = inflater.inflate(R.layout.item_index_app, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_icon_app_index);
            holder.textView = (TextView) convertView.findViewById(R.id.item_title_app_index);
            holder.signView = (ImageView) convertView.findViewById(R.id.test_signal_index);
            holder.delSignalApp = (ImageView) convertView.findViewById(R.id.del_signal_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T item = dataList.get(position);
        if (item.getType() == 5) {
            // For the add cell the icon field holds a drawable resource id as decimal text, not a
            // URL.
            holder.imageView.setImageResource(Integer.parseInt(item.getIconUrl()));
            holder.textView.setText("添加");
        } else {
            // Only http and https URLs are loaded. Null or any other value shows the background
            // drawable instead.
            if (item.getIconUrl() != null && (item.getIconUrl().startsWith("http://") || item.getIconUrl().startsWith("https://"))) {
                Glide.with(mCtx).load(item.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
            } else {
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
            }
            holder.textView.setText(item.getAppName());
        }
        // The badge shows for test apps or when testVersion is longer than three characters, for
        // example "1.0.1" but not "1.0".
        if (item.isTest() || (item.getTestVersion() != null && item.getTestVersion().length() > 3)) {
            holder.signView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setVisibility(View.GONE);
        }
        // The last item and the add cell never get a delete mark. The listener is set or cleared
        // on every bind so a recycled row never keeps the previous item's listener.
        if (editable && editing && !item.isLast() && item.getType() != 5) {
            holder.delSignalApp.setVisibility(View.VISIBLE);
            holder.delSignalApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured per bind, so the mark always deletes the app now shown
                    // in that row.
                    delete(item);
                }
            });
        } else {
            holder.delSignalApp.setVisibility(View.GONE);
            holder.delSignalApp.setOnClickListener(null);
        }
        return convertView;
    }

    private void delete(final T item) {
        // A MicroApp goes straight to the parent with no confirm here. Parents of other types
        // ignore the tap.
        if (item instanceof MicroApp) {
            if (parentAdapter instanceof IndexAdapter) {
                ((IndexAdapter) parentAdapter).delAppClickListener((MicroApp) item);
            } else if (parentAdapter instanceof IndexNoCardAdapter) {
                ((IndexNoCardAdapter) parentAdapter).delAppClickListener((MicroApp) item);
            }
        } else if (item instanceof CacheApp && !AppCollectUtil.isFixed(item)) {
            // Nothing changes until the user confirms. Fixed favorites never reach this point.
            AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    AppCollectUtil.delete((CacheApp) item);
                    // The item is removed from the shared list by equality. The parent is
                    // refreshed too, since it displays this grid.
                    dataList.remove(item);
                    notifyDataSetChanged();
                    parentAdapter.notifyDataSetChanged();
                }
            }, "您确定取消收藏？");
        }
    }

    /**
     * 把 fromPosition 的应用移到 toPosition, 调用者的列表随之改变
     */
    public void reorder(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // toPosition counts after the removal. Moving 0 to 2 in [A,B,C,D] gives [B,C,D] and
            // then [B,C,A,D].
            T item = dataList.remove(fromPosition);
            dataList.add(toPosition, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the four child views of one row, found once when the row is inflated.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView signView;
        ImageView delSignalApp;
    }
}
