/*
 * Shows a horizontal row of department names from a list of Department objects, each drawn with
 * the article title item layout. When the NanWaiTeacher setting is on, every name except the last
 * is drawn blue and the last one grey. Otherwise every name is grey.
 */
package com.minonix.iportal.app.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;

public class HorizontalListViewDeptAdapter extends BaseAdapter {
  
    private List<Department> list;
    private Context cmt;
    private LayoutInflater mInflater;
  
    public HorizontalListViewDeptAdapter(Context cmt , List<Department> departments){
        this.list = departments;
        this.cmt = cmt;
        mInflater = LayoutInflater.from(cmt);
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
  
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
  
    @Override
    public long getItemId(int position) {
        // The item id is the department's own id, not its position.
        return list.get(position).getId();
    }
  
    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is thrown away when a recycled view brings its own holder; the tag is
        // set again at the end either way.
        DepartmentViewHolder holder = new DepartmentViewHolder();
        Department dpt = list.get(position);
        
        if(convertView == null){
            // Inflated with no parent, so layout parameters from the XML root are not applied.
            convertView = mInflater.inflate(R.layout.item_app_publish_article_title, null);
            holder.im = (ImageView) convertView.findViewById(R.id.title_image);
            holder.title = (TextView) convertView.findViewById(R.id.title_text);
        }else{
            holder = (DepartmentViewHolder) convertView.getTag();
        }
        holder.title.setText(dpt.getName());
        if(Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes){
        	// With three departments, positions 0 and 1 get #5BB4F8 and position 2 gets #909092.
        	if(position < list.size()-1){
            	holder.title.setTextColor(Color.parseColor("#5BB4F8"));
            }else{
            	holder.title.setTextColor(Color.parseColor("#909092"));
            }
        }else{
        	holder.title.setTextColor(Color.parseColor("#909092"));
        }
       
        convertView.setTag(holder);
        return convertView;
    }
  
  
    class DepartmentViewHolder {
        public ImageView im;
        public TextView title;
    }
}
