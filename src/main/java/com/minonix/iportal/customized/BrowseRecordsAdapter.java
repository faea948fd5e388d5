/*
 * Binds browsing-history beans to rows showing the title and the last visit time, and forwards
 * each row tap to a listener. It holds the activity's own list, so it only reflects additions and
 * clears after the owner calls notifyDataSetChanged.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.BrowseRecordBean;

import java.util.List;

public class BrowseRecordsAdapter extends RecyclerView.Adapter<BrowseRecordsAdapter.BrowseRecordsHolder> {
  private Context mCtx;
  private List<BrowseRecordBean>  beans;

  public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  /**
   * Must be set before any row is tapped, because the click lambda calls it without a null check.
   */
  public OnItemClickListener mOnItemClickListener;

  public BrowseRecordsAdapter(Context mCtx, List<BrowseRecordBean> beans) {
    this.mCtx = mCtx;
    this.beans = beans;
  }

  @NonNull
  @Override
  public BrowseRecordsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mCtx).inflate(R.layout.item_browse_records_layout, parent,
        false);
    return new BrowseRecordsHolder(view);
  }

  @Override public void onBindViewHolder(@NonNull BrowseRecordsHolder holder,
      int position) {
    // The bean is captured per binding, so a recycled row always opens the record it currently
    // shows.
    final BrowseRecordBean bean = beans.get(position);
    holder.mBrowseRecordTitleTv.setText(bean.getTitle());
    holder.mBrowseRecordTimeTv.setText("最近浏览时间：" + bean.getLastVisitTime());
    holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClickListener(bean));
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows.
    return beans == null ? 0 : beans.size();
  }

  /**
   * Looks up the two text views once per inflated row so binding only sets text.
   */
  class BrowseRecordsHolder extends RecyclerView.ViewHolder {
    private TextView mBrowseRecordTitleTv;
    private TextView mBrowseRecordTimeTv;

    public BrowseRecordsHolder(@NonNull View itemView) {
      super(itemView);
      mBrowseRecordTitleTv = itemView.findViewById(R.id.browse_record_title_tv);
      mBrowseRecordTimeTv = itemView.findViewById(R.id.browse_record_time_tv);
    }
  }

  /**
   * Implemented by the owning activity to open the tapped record.
   */
  public interface OnItemClickListener {
    void onItemClickListener(BrowseRecordBean bean);
  }
}
