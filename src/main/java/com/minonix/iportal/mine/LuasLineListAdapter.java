/*
 * Binds a list of LuasLineItem entries into one row layout, each showing an icon, a title and a
 * content line. The caller passes the list in and keeps the reference, and the public lists field
 * is what both binding and counting read. Icons with an http or https URL are loaded with Glide,
 * and a null or empty icon shows a local drawable.
 */
package com.minonix.iportal.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;

import java.util.List;

public class LuasLineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private LayoutInflater inflater;
    private Context context;
    public List<LuasLineItem> lists;

    public LuasLineListAdapter(Context ctx , List<LuasLineItem> lists) {
        this.context = ctx;
        this.lists=lists;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LuasLineHolder(inflater.inflate(R.layout.item_luas_lines, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so this check always matches holders made by
        // onCreateViewHolder.
        if (holder instanceof LuasLineHolder) {
            LuasLineItem lines =lists.get(position);
            String iconUrl = lines.getIcon();
            LuasLineHolder hoder=((LuasLineHolder) holder);
            // The icon is skipped if the inflated layout has no share_iv view.
            if(hoder.imageIcon != null) {
                if (iconUrl != null && iconUrl.length() != 0) {
                    // A non-empty value without an http or https scheme is not loaded, so the view
                    // keeps whatever image it already had.
                    if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                        Glide.with(context).load(iconUrl).into((hoder.imageIcon));
                    }
                } else {
                    // A null or empty icon URL shows the bundled share_item_mine drawable.
                    Glide.with(context).load(R.drawable.share_item_mine).into(hoder.imageIcon);
                }
            }
            hoder.title.setText(lines.getTitle());
            hoder.content.setText(lines.getContent());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives.
        return lists==null?0:lists.size();
    }

    class LuasLineHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView title;
        private TextView content;
        public LuasLineHolder(View view) {
            super(view);
            imageIcon = (ImageView) view.findViewById(R.id.share_iv);
            title = (TextView) view.findViewById(R.id.share_tv);
            content = (TextView) view.findViewById(R.id.share_count);
        }
    }
}
