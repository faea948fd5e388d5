/*
 * Renders rows of PublishArticleItem, each either a folder or an article. Folder rows show a
 * folder icon and the name only. Article rows also show creation time and status, plus a selection
 * checkbox while PublishArticleActivity.isShow is set. View lookups are cached in a ViewHolder
 * stored as the row's tag. Because isShow is static and read when a row is bound, toggling it
 * shows only after the list is redrawn, for example through notifyDataSetChanged.
 */
package com.minonix.iportal.app.publisharticle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;

import java.util.List;

/**
 * 文章发布列表: 文件夹行显示名称, 文章行显示标题, 创建时间与状态; 编辑状态
 * (PublishArticleActivity.isShow) 下文章行显示选择框
 */
public class PublishArticleAdapter extends BaseAdapter {

    private List<PublishArticleItem> data;
    private LayoutInflater inflater;

    public PublishArticleAdapter(Activity activity, List<PublishArticleItem> data) {
        this.data = data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's folder or article id, not its position.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app_publish_article, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.publish_article_icon);
            holder.title = (TextView) convertView.findViewById(R.id.publish_article_title);
            holder.time = (TextView) convertView.findViewById(R.id.publish_article_time);
            holder.status = (TextView) convertView.findViewById(R.id.publish_article_status);
            holder.select = (CheckBox) convertView.findViewById(R.id.publish_article_select);
            // The holder is stored in the tag so recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PublishArticleItem item = data.get(position);
        holder.title.setText(item.getName());
        // Each branch sets the visibility of every optional child, because a recycled row may have
        // been the other kind.
        if (item.isColumn()) {
            holder.icon.setImageResource(R.drawable.app_article_folder);
            holder.time.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.select.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(R.drawable.app_article_file);
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(item.getCreateTime());
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(item.getStatus());
            // Articles read the static edit flag on every bind; folders never show a checkbox.
            holder.select.setVisibility(PublishArticleActivity.isShow ? View.VISIBLE : View.GONE);
            // The checked state is set even while the box is hidden, so it is already right when
            // edit mode reveals it.
            holder.select.setChecked(item.isSelected());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView time;
        TextView status;
        CheckBox select;
    }
}
