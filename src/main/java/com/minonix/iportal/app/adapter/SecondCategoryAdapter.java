/*
 * Shows the second-level category titles as a row of tabs and keeps one of them highlighted. The
 * owner supplies the title list and a click callback. A tap reports the tab's position, and the
 * owner calls setSelectedTabPos to move the highlight, which rebinds every row so the old and new
 * tabs swap styles.
 */
package com.minonix.iportal.app.adapter;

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

public class SecondCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<String> secondCateTitles;
    /**
     * Index of the highlighted title; it starts at 0, so the first tab is highlighted before any
     * click.
     */
    private int selectedTabPos = 0;
    public OnItemClickCallBack onItemClickCallBack;

    public SecondCategoryAdapter(List<String> secondCateTitles, Context context){
        this.secondCateTitles = secondCateTitles;
        this.context = context;
    }

    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack){
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public void setSelectedTabPos(int pos){
        selectedTabPos = pos;
        // A full refresh is used because both the previously selected row and the new one need
        // rebinding; pos is not range-checked, so a value outside the list leaves no row
        // highlighted.
        notifyDataSetChanged();
    }
    public interface OnItemClickCallBack{
        public void onItemClickCallBsck(int pos);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_second_category_title, parent, false);
        SecondCateTitleHolder secondCateTitleHolder = new SecondCateTitleHolder(view);
        return secondCateTitleHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SecondCateTitleHolder){
            String secondTitle = secondCateTitles.get(position);

            ((SecondCateTitleHolder) holder).titleTv.setText(secondTitle);

            Log.e("jyang_sec_app", "secondTitle: "+secondTitle);
            // Both branches set the background and the text colour, so a recycled row never keeps
            // the selected style of the row it showed before.
            if(position == selectedTabPos){
                ((SecondCateTitleHolder) holder).titleTv.setBackground(context.getResources().getDrawable(R.drawable.second_category_title));
                ((SecondCateTitleHolder) holder).titleTv.setTextColor(context.getResources().getColor(R.color.defaultColor));
            }else{
                ((SecondCateTitleHolder) holder).titleTv.setBackground(context.getResources().getDrawable(R.drawable.second_categoty_unselect_title));
                ((SecondCateTitleHolder) holder).titleTv.setTextColor(context.getResources().getColor(R.color.primaryColor));
            }

            ((SecondCateTitleHolder) holder).titleTv.setOnClickListener(v -> {
                // Reports the position captured at bind time; the callback is invoked without a
                // null check, so it must be set before any tab can be tapped.
                onItemClickCallBack.onItemClickCallBsck(position);
            });
        }

    }

    @Override
    public int getItemCount() {
        return secondCateTitles == null ? 0 : secondCateTitles.size();
    }

    class SecondCateTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;

        public SecondCateTitleHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.second_category_title);
        }
    }
}
