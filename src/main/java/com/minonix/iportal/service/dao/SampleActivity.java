/*
 * Shows article titles in a list built in code. It loads the articles through NewsManager twice:
 * once from run() of an AsyncUICallBack given to AsyncUtil, and once directly with a UICallBack.
 * Each success replaces the adapter's list and redraws it.
 */
package com.minonix.iportal.service.dao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.ui.AsyncUICallBack;
import com.minonix.iportal.service.ui.UICallBack;

import java.util.ArrayList;
import java.util.List;

public class SampleActivity extends Activity {

    /**
     * Created in drawUI, which onCreate calls before initData, because both load callbacks use it.
     */
    private MyAdatper adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = drawUI();

        setContentView(view);

        initData();
    }

    private void initData() {
        // run() passes this same callback to getArticleList, so its own onSuccess receives the
        // list.
        AsyncUtil.execute(new AsyncUICallBack<List<Article>>() {
            @Override
            protected void onSuccess(List<Article> result) {
                adapter.setData(result);

                adapter.notifyDataSetChanged();
            }

            public void run() {
                NewsManager manager = DataManager.getInstance()
                        .getNewsManager();
                manager.getArticleList(12, this);
            }
        });
        // A second, direct load; whichever reply comes last decides the list shown.
        NewsManager manager = DataManager.getInstance()
                .getNewsManager();
        manager.getArticleList(12, new UICallBack<List<Article>>() {
            protected void onSuccess(List<Article> result) {
                adapter.setData(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private View drawUI() {
        ListView lv = new ListView(this);
        // Full width with a fixed height of 500 pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 500);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(params);
        layout.addView(lv);
        adapter = new MyAdatper();
        lv.setAdapter(adapter);
        // the list already has the layout as parent, so the layout is the content view
        return layout;
    }

    class MyAdatper extends BaseAdapter {
        private List<Article> data = new ArrayList<Article>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row gets a new TextView and convertView is ignored; the text is the title
            // followed by the row index, for example "News3" at position 3.
            TextView text = new TextView(SampleActivity.this);
            text.setText(data.get(position).getTitle() + position);
            text.setTextSize(30);
            return text;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the boxed position, not the Article.
            return arg0;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public void setData(List<Article> data) {
            // Keeps the caller's list itself; the caller then calls notifyDataSetChanged.
            this.data = data;
        }
    }

}
