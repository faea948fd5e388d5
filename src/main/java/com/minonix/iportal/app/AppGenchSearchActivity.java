/*
 * Searches the locally cached apps by name as the user types. Each text change clears the result
 * list, runs a LIKE query on t_m_cacheapp and notifies the list adapter; the empty view appears
 * when nothing matches. The result list belongs to this screen and is shared by reference with
 * AppGenchSearchListAdapter. That is why search must notify the adapter after every change.
 */
package com.minonix.iportal.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.SeuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用搜索 (全部应用页): 输入时在本地缓存的应用 (t_m_cacheapp) 中按名称查找, 点击结果打开应用
 */
public class AppGenchSearchActivity extends SudyActivity {

    /**
     * Typed as Object so the adapter's list can carry CacheApp rows. Only search fills it.
     */
    private final List<Object> results = new ArrayList<Object>();
    private AppGenchSearchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_gench_search);
        SeuUtil.hideActionBar(this);
        ListView listView = (ListView) findViewById(R.id.app_search_list);
        adapter = new AppGenchSearchListAdapter(this, results);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.app_search_empty));
        EditText input = (EditText) findViewById(R.id.app_search_edit);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so surrounding spaces neither change the pattern nor start a query on
                // blank input.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.app_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search(String key) {
        results.clear();
        // An empty key leaves the list cleared. Without this check the pattern would be "%%",
        // which matches every name.
        if (key.length() > 0) {
            // The key is bound as a parameter and wrapped in %, so "lib" matches "mylib" and
            // "libs". A % or _ typed by the user still acts as a wildcard.
            List<CacheApp> apps = DBQueryUtil.list("select * from t_m_cacheapp where appName like ?",
                    CacheApp.class, "%" + key + "%");
            results.addAll(apps);
        }
        adapter.notifyDataSetChanged();
    }
}
