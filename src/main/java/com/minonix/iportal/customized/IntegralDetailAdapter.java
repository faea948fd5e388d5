/*
 * Binds each points record from the activity's shared list to a row with an income or expense
 * label, a name, a signed score and a time. A record whose type is "1" is shown as an expense, and
 * any other type is shown as income. The adapter reads the caller's list directly, so changes to
 * it appear only after the owner calls a notify method.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;

import java.util.List;

public class IntegralDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mCtx;
    private List<IntegralDetailInfo> mIntegralDetailInfos;
    /**
     * Type code for an expense. Every other type string, including unknown ones, is shown as
     * income.
     */
    private final String TYPE_INTEGRAL_EXPEND = "1";

    public IntegralDetailAdapter(Context mCtx, List<IntegralDetailInfo> mIntegralDetailInfos) {
        this.mCtx = mCtx;
        this.mIntegralDetailInfos = mIntegralDetailInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets its layout params, but it is not attached, because
        // RecyclerView attaches rows itself.
        return new IntegralDetailHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_integral_detail_layout,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The instanceof check guards the casts below. onCreateViewHolder only creates
        // IntegralDetailHolder.
        if(viewHolder instanceof IntegralDetailHolder){
            IntegralDetailInfo mIntegralDetailInfo = mIntegralDetailInfos.get(i);
            // Both label views get their visibility set on every bind, because holders are
            // recycled between income and expense rows.
            if(mIntegralDetailInfo.getType().equals(TYPE_INTEGRAL_EXPEND)){
                 ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeExpendTv.setVisibility(View.VISIBLE);
                 ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeIncomeTv.setVisibility(View.GONE);
                 ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeExpendTv.setText("支出");
                 ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeExpendTv.setTextColor(mCtx.getResources().getColor(R.color.red));
               Log.e("tlee,","setTextColor: " +  mCtx.getResources().getColor(R.color.red));
            }else {
                ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeExpendTv.setVisibility(View.GONE);
                ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeIncomeTv.setVisibility(View.VISIBLE);
                ((IntegralDetailHolder) viewHolder).mIntegralDetailTypeIncomeTv.setText("收入");
            }
            ((IntegralDetailHolder) viewHolder).mIntegralDetailNameTv.setText(mIntegralDetailInfo.getName());
            ((IntegralDetailHolder) viewHolder).mIntegralDetailCountTv.setText( mIntegralDetailInfo.getType().equals(TYPE_INTEGRAL_EXPEND)? ("-"+mIntegralDetailInfo.getScore()) : ("+"+mIntegralDetailInfo.getScore()));
            ((IntegralDetailHolder) viewHolder).mIntegralDetailTimeTv.setText(mIntegralDetailInfo.getCreateTime());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mIntegralDetailInfos == null? 0:mIntegralDetailInfos.size();
    }

    /**
     * Looks up the five text views of one row once, so binding doesn't search the view tree each
     * time.
     */
    class IntegralDetailHolder extends RecyclerView.ViewHolder{
        private TextView mIntegralDetailTypeIncomeTv,mIntegralDetailTypeExpendTv,mIntegralDetailNameTv,mIntegralDetailCountTv,mIntegralDetailTimeTv;
        public IntegralDetailHolder(@NonNull View itemView) {
            super(itemView);

            mIntegralDetailTypeIncomeTv = itemView.findViewById(R.id.type_income);
            mIntegralDetailTypeExpendTv = itemView.findViewById(R.id.type_expend);
            mIntegralDetailNameTv = itemView.findViewById(R.id.name);
            mIntegralDetailCountTv = itemView.findViewById(R.id.count);
            mIntegralDetailTimeTv = itemView.findViewById(R.id.date);
        }
    }
}
