/*
 * Shows the components not yet added in a RecyclerView, with one header row before them. Adapter
 * positions are shifted by the header count to index the app list. A tap on an item's add icon
 * passes that list index to the registered OnAddComListener. An empty or null list shows nothing,
 * not even the header.
 */
package com.minonix.iportal.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.ComponetApp;

import java.util.List;

public class ComponentConfigUnAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;

    /**
     * Number of header rows placed before the apps; every position-to-index step subtracts it.
     */
    private int mHeaderCount = 1;
    public OnAddComListener onAddComListener;


    private List<ComponetApp> objs;
    private SudyActivity mCtx;
    private DBHelper dbHelper;
    private LayoutInflater inflater;

    public void setOnAddComListener(OnAddComListener onAddComListener) {
        this.onAddComListener = onAddComListener;
    }

    public ComponentConfigUnAddAdapter(List<ComponetApp> objs, SudyActivity mCtx, DBHelper dbHelper) {
        this.objs = objs;
        this.mCtx = mCtx;
        this.dbHelper = dbHelper;
        this.inflater = LayoutInflater.from(this.mCtx);
    }

    public interface OnAddComListener {
        void onAddComListener(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // With one header, position 0 is the header and every later position is content.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_CONTENT;
        }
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if(viewType == ITEM_TYPE_CONTENT){
            View view = inflater.inflate(R.layout.componment_unadd_item_layout, parent, false);
            holder = new ComponentUnAddHolder(view);
        }else{
            View view = inflater.inflate(R.layout.componment_config_add_header_layout, parent, false);
            holder = new ComponentUnAddHeaderHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if(viewType == ITEM_TYPE_CONTENT){

            // Position 3 binds objs.get(2), because the header takes position 0.
            final ComponetApp app = objs.get(position - mHeaderCount);
            ComponentUnAddHolder _holder = (ComponentUnAddHolder)holder;
            _holder.compTv.setText(app.getComponetName());

            if(app.getIconUrl() != null){
                if(app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://")){
                    Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(_holder.compIv);
                }else{
                    Glide.with(mCtx).load(R.drawable.app_icon_bg).into(_holder.compIv);
                }
            }

            _holder.comAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the list index, not the adapter position; the listener must be set
                    // before a tap, as it is called without a null check.
                    onAddComListener.onAddComListener(position - mHeaderCount);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Three apps give 4 rows, the header plus three items; a null or empty list gives 0, so
        // the header is hidden too.
        return objs == null || objs.size() == 0 ? 0 : objs.size() + mHeaderCount;
    }


    class ComponentUnAddHolder extends RecyclerView.ViewHolder{

        private final TextView compTv;
        private final ImageView comAdd;
        private final ImageView compIv;

        public ComponentUnAddHolder(View view) {
            super(view);
            compTv = (TextView) view.findViewById(R.id.componment_tv);
            comAdd = (ImageView) view.findViewById(R.id.componment_add);
            compIv = (ImageView)view.findViewById(R.id.componment_iv);
        }
    }

    /**
     * The header has nothing to bind; onBindViewHolder does nothing for header positions.
     */
    class ComponentUnAddHeaderHolder extends RecyclerView.ViewHolder{

        public ComponentUnAddHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
