/*
 * Binds each ware in a caller-owned list to a card that shows its name and point cost, cycling
 * through three backgrounds by position. Tapping a card's exchange text hands that ware to the
 * registered OnExchangeWareListener instead of acting on it here. The adapter keeps no copy of the
 * list, so the caller changes it and calls notifyDataSetChanged to update the view.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.minonix.iportal.R;

import java.util.List;

public class IntegralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mCtx;
    /**
     * Held by reference; getItemCount treats a null list as empty.
     */
    private List<IntegralWareInfo> mIntegralWareInfos;
    private OnExchangeWareListener onExchangeWareListener;

    public void setOnExchangeWareListener(OnExchangeWareListener listener) {
        this.onExchangeWareListener = listener;
    }

    public IntegralAdapter(Context context, List<IntegralWareInfo> integralWareInfos) {
        this.mCtx = context;
        this.mIntegralWareInfos = integralWareInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WaresHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_integral_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WaresHolder) {
            final IntegralWareInfo wareInfo = mIntegralWareInfos.get(position);
            // Backgrounds repeat every three rows: rows 0 and 3 get integral_coupon_orange, 1 and
            // 4 blue, 2 and 5 green. They are set on every bind so a recycled view takes the
            // colour of its new position.
            switch (position % 3) {
                case 0:
                    holder.itemView.setBackgroundResource(R.drawable.integral_coupon_orange);
                    break;
                case 1:
                    holder.itemView.setBackgroundResource(R.drawable.integral_coupon_blue);
                    break;
                case 2:
                    holder.itemView.setBackgroundResource(R.drawable.integral_coupon_green);
                    break;
            }

            WaresHolder ware = (WaresHolder) holder;
            // The cost text is the score followed by the unit; for example, 50 gives "50东豆兑换".
            ware.mNeedIntegralTv.setText(wareInfo.getScore() + "东豆兑换");
            ware.mWareNameTv.setText(wareInfo.getName());

            // A fresh listener is set on each bind so a recycled row exchanges the ware now at its
            // position, captured in the final wareInfo.
            ware.mExchangeWareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Needs setOnExchangeWareListener to have been called before any tap.
                    onExchangeWareListener.onExchangeWare(wareInfo);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mIntegralWareInfos == null ? 0 : mIntegralWareInfos.size();
    }

    /**
     * Looks up the three text views once for each inflated row so binding can reuse them.
     */
    class WaresHolder extends RecyclerView.ViewHolder {

        private TextView mWareNameTv, mNeedIntegralTv, mExchangeWareTv;

        public WaresHolder(@NonNull View itemView) {
            super(itemView);
            mWareNameTv = itemView.findViewById(R.id.wares_name_tv);
            mNeedIntegralTv = itemView.findViewById(R.id.need_integral_tv);
            mExchangeWareTv = itemView.findViewById(R.id.exchange_tv);
        }
    }

    public interface OnExchangeWareListener { // 商品兑换监听事件
        void onExchangeWare(IntegralWareInfo ware);
    }

}
