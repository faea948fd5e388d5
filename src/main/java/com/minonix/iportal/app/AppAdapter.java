/*
 * Feeds a grid of MicroApp cells for one category. getView fills each cell's icon, name, test
 * badge and delete mark, while the placeholder cell flagged isLast is drawn from a local drawable
 * only. Edit mode is not held here; it is read per category from the static
 * AppMainFragment.appEdit map. So after that map changes, notifyDataSetChanged must run before the
 * delete marks follow. Deletion is handed to the owning AppFragment, and reorder changes the
 * shared list in place.
 */
package com.minonix.iportal.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.MicroApp;

import java.util.List;

/**
 * 一个分类的应用格子 (AppFragment): 编辑状态由 AppMainFragment.appEdit 按分类记录, 编辑时显示删除标记;
 * 最后一格为占位的"添加"项.
 */
public class AppAdapter extends BaseAdapter {

    private SudyActivity mCtx;
    private List<MicroApp> dataList;
    private AppFragment fragment;
    /**
     * Key used to look up this grid's edit flag in AppMainFragment.appEdit.
     */
    private int categoryId;
    private LayoutInflater inflater;

    public AppAdapter(SudyActivity mCtx, List<MicroApp> dataList, AppFragment fragment, int categoryId) {
        this.mCtx = mCtx;
        // The list is kept by reference, so reorder also changes the caller's list.
        this.dataList = dataList;
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.inflater = LayoutInflater.from(mCtx);
    }

    /** 本分类是否处于编辑状态 */
    public boolean getAppEdit() {
        // A category with no entry in the map counts as not editing. The null check also avoids
        // unboxing a missing value.
        Boolean edit = AppMainFragment.appEdit.get(categoryId);
        return edit != null && edit;
    }

    /** 删除 position 上的应用 (确认后卸载) */
    public void removeItem(int position) {
        // Only hands the MicroApp to the fragment; the list is not changed here.
        fragment.delAppFormMicroApp(dataList.get(position));
    }

    public void reorder(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            // Remove, then insert. Moving 1 to 3 in [A,B,C,D] gives [A,C,D] and then [A,C,D,B], so
            // toPosition is applied to the shortened list.
            MicroApp app = dataList.remove(fromPosition);
            dataList.add(toPosition, app);
            notifyDataSetChanged();
        }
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
        // Ids are positions, so they change whenever items are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are recycled, so each branch below resets the visibility of every child it
            // uses.
            convertView = inflater.inflate(R.layout.item_index_app, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_icon_app_index);
        TextView textView = (TextView) convertView.findViewById(R.id.item_title_app_index);
        ImageView signView = (ImageView) convertView.findViewById(R.id.test_signal_index);
        View delView = convertView.findViewById(R.id.del_signal_app);
        MicroApp app = dataList.get(position);
        // The placeholder keeps a drawable resource id as decimal text in its icon URL, and it is
        // parsed here. Its title, badge and delete mark are cleared or hidden.
        if (app.isLast()) {
            imageView.setImageResource(Integer.parseInt(app.getIconUrl()));
            textView.setText("");
            signView.setVisibility(View.GONE);
            delView.setVisibility(View.GONE);
            return convertView;
        }
        // Only http or https addresses are fetched. Any other value, null included, shows the
        // default icon background.
        if (app.getIconUrl() != null && (app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://"))) {
            Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(imageView);
        } else {
            Glide.with(mCtx).load(R.drawable.app_icon_bg).into(imageView);
        }
        textView.setText(app.getAppName());
        // The test badge shows when the app is flagged as test or has a testVersion longer than
        // three characters.
        signView.setVisibility(app.isTest() || (app.getTestVersion() != null && app.getTestVersion().length() > 3)
                ? View.VISIBLE : View.GONE);
        delView.setVisibility(getAppEdit() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
