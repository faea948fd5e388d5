/*
 * Binds a list of comments to rows that show the commenter's head picture, name, formatted publish
 * time and text. Head information is looked up in the supplied map by the comment's user id and
 * drawn through ShowHeadUtil. Rows are recycled with a ViewHolder kept in each view's tag. The
 * adapter holds the given list and map themselves, so changes to them appear once the owner
 * notifies the adapter.
 */
package com.minonix.iportal.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Comment;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;

import java.util.List;
import java.util.Map;

/**
 * 文章评论列表: 评论人头像 (按 map 中的头像信息), 姓名, 时间, 内容
 */
public class ArticleCommentAdapter extends BaseAdapter {

    private Context mCtx;
    private List<Comment> data;
    /**
     * Keyed by user id. A user with no entry is passed to showListHead as null.
     */
    private Map<Long, ShowHeadResult> map;
    private LayoutInflater inflater;

    public ArticleCommentAdapter(Context mCtx, List<Comment> data, Map<Long, ShowHeadResult> map) {
        this.mCtx = mCtx;
        this.data = data;
        this.map = map;
        this.inflater = LayoutInflater.from(mCtx);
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
        // Row ids are the comment ids, not positions.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its four child views only for a new row. Recycled rows
        // reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_comment, parent, false);
            holder = new ViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.article_comment_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.article_comment_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.article_comment_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.article_comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = data.get(position);
        ShowHeadUtil.getInstance(mCtx).showListHead(map.get(comment.getUserId()), holder.headView, comment.getUserId());
        holder.nameView.setText(comment.getUserName());
        String time = comment.getPublishTime();
        // publishTime is expected to hold epoch milliseconds as text. A non-numeric value,
        // including null, makes parseLong throw NumberFormatException, and the raw value is shown
        // instead.
        try {
            time = DateUtil.convertLongToDateString(Long.parseLong(time));
        } catch (NumberFormatException e) {
            // 不是毫秒数时原样显示
        }
        holder.timeView.setText(time);
        holder.contentView.setText(comment.getContent());
        return convertView;
    }

    static class ViewHolder {
        ImageView headView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
    }
}
