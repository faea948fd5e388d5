/*
 * List adapter for the pending-items list in AffairFragment. It always reports two rows, each
 * inflated from item_undealt_layout, with the row's child views cached in a holder stored in the
 * view's tag.
 */
package com.minonix.iportal.remind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;

public class AffairAdapter extends BaseAdapter {
    private Context mCtx;

    public AffairAdapter(Context context) {
        mCtx = context;
    }

    @Override
    public int getCount() {
        // The count is fixed at two no matter what data is present.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnDealtHolder holder;
        // A new row is inflated only when there is no recycled view; a recycled row gets its
        // holder back from getTag instead of looking up its children again.
        if (convertView == null) {
            holder = new UnDealtHolder();
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_undealt_layout, null);
            holder.mIsReadIv = (ImageView) convertView.findViewById(R.id.isRead_iv);
            holder.mUnDealtTitleTv = (TextView) convertView.findViewById(R.id.undealt_title);
            holder.mUnDealtTypeTv = (TextView) convertView.findViewById(R.id.undealt_type);
            holder.mUnDealtTimeTv = (TextView) convertView.findViewById(R.id.undealt_time);
            convertView.setTag(holder);
        } else {
            holder = (UnDealtHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Keeps references to the row's icon and three text views so that recycled rows skip
     * findViewById.
     */
    class UnDealtHolder {
        private ImageView mIsReadIv;
        private TextView mUnDealtTitleTv;
        private TextView mUnDealtTypeTv;
        private TextView mUnDealtTimeTv;
    }
}
