/*
 * Shows the components already added, each with its icon, its name and a delete icon. The list
 * passed to the constructor is kept and changed in place by remove and insert, so the caller sees
 * those changes. Both remove methods and insert redraw the list even when they change nothing. A
 * tap on the delete icon only passes the row position to the registered OnDeleteComListener, which
 * decides what to remove.
 */
package com.minonix.iportal.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.Component;

import java.util.List;

public class ComponentConfigAddedAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<Component> objs;
    private SudyActivity mCtx;
    private DBHelper dbHelper;
    /**
     * Must be set before a delete icon is tapped; the click calls it without a null check.
     */
    public OnDeleteComListener mOnDeleteListener;

    public ComponentConfigAddedAdapter(SudyActivity ctx,DBHelper dbHelper,List<Component> newComponentList) {
        this.mCtx = ctx;
        this.dbHelper = dbHelper;
        this.objs = newComponentList;
        this.inflater = LayoutInflater.from(this.mCtx);
    }
    public void setOnDeleteListener(OnDeleteComListener listener){
        this.mOnDeleteListener = listener;
    }

    /**
     * Returns the helper given to the constructor, or the DBHelper singleton for this activity if
     * that was null.
     */
    private DBHelper getHelper(){
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }

    public void remove(int position){
        // A null or empty list is skipped; a position outside 0 to size-1 still throws from
        // List.remove.
        if(null != objs && objs.size() > 0){
            objs.remove(position);
        }

        notifyDataSetChanged();
    }

    public void remove(Object object){
        if(null != objs && objs.size() > 0){
            // Removes the first element equal to the argument, if there is one.
            objs.remove(object);
        }

        notifyDataSetChanged();
    }

    public void insert(Component object,int position){
        if(null != objs){
            // Position may run from 0 to the list size; a value of size appends.
            objs.add(position,object);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return objs == null?0:objs.size();
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponmentConfigHolder holder = null;
        View v = convertView;
        if(v == null){
            holder = new ComponmentConfigHolder();
            v = inflater.inflate(R.layout.componment_added_item_layout, parent,false);
            holder.delIv = (ImageView)v.findViewById(R.id.componment_del);
            holder.compIv = (ImageView)v.findViewById(R.id.componment_iv);
            holder.compTv = (TextView) v.findViewById(R.id.componment_tv);
            holder.orderIv = (ImageView)v.findViewById(R.id.comp_drag_img);
            v.setTag(holder);
        }else{
            holder = (ComponmentConfigHolder)v.getTag();
        }
        Component app = objs.get(position);
        app.getAppId();
        holder.compTv.setText(app.getName());
        if(app.getIconUrl() != null){
            // Only http and https URLs are loaded, with app_icon_bg as placeholder; any other
            // non-null value shows app_icon_bg alone.
            if(app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://")){
                Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.compIv);
            }else{
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.compIv);
            }
        }

        // The listener is set again on every bind, so a recycled row reports its current position.
        holder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnDeleteListener.onDeleListener(position);
            }
        });


        return v;
    }

    public interface OnDeleteComListener{
        void onDeleListener(int position);
    }

    class ComponmentConfigHolder{
        private ImageView delIv;
        private ImageView compIv;
        private TextView compTv;
        private ImageView orderIv;
    }
}
