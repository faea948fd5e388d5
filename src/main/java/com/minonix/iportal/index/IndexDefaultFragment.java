package com.minonix.iportal.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.ShortFunctionBarUtil;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.List;

/**
 * 新首页: 用 IndexRecyclerAdapter 按卡片 (组件) 显示轮播新闻, 我的应用, 收藏, 推荐, 快捷菜单等.
 * 卡片, 应用, 收藏, 新闻与快捷菜单每次回到页面时从本地库重新读取.
 * isNotFirst: 首页已经显示过一次; 之后应用安装不再按默认安装处理卡片与收藏.
 */
public class IndexDefaultFragment extends SudyFragment {

    public static boolean isNotFirst = false;

    private final List<Component> components = new ArrayList<Component>();
    private IndexRecyclerAdapter adapter;

    public static IndexDefaultFragment newInstance() {
        return new IndexDefaultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_default, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.index_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new IndexRecyclerAdapter(activity, components);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        adapter.notifyDataSetChanged();
        isNotFirst = true;
    }

    private void loadData() {
        try {
            components.clear();
            for (Component c : AppOperationUtil.queryIndex()) {
                if (Urls.NeedMsg == 0 && c.getId() == 2) {
                    continue;
                }
                if (c.getAppId() == 0) {
                    components.add(c);
                    continue;
                }
                // 未登录时只显示无需登录即可打开的应用的卡片
                MicroApp app = AppOperationUtil.load(c.getAppId());
                if (app != null && (MainActivity.isLogin
                        || app.getAuthType() == 2 || app.getAuthType() == 3 || app.getAuthType() == 5)) {
                    components.add(c);
                }
            }
            IndexRecyclerAdapter.apps.clear();
            IndexRecyclerAdapter.apps.addAll(AppOperationUtil.listIndex());
            IndexRecyclerAdapter.collectData.clear();
            IndexRecyclerAdapter.collectData.addAll(AppCollectUtil.listCollect());
            IndexRecyclerAdapter.shortFunctionBarsData.clear();
            IndexRecyclerAdapter.shortFunctionBarsData.addAll(ShortFunctionBarUtil.listShortDatas());
            List<HomePageArticle> articles = DBHelper.getInstance(activity).getHomePageArticleDao()
                    .queryBuilder().limit((long) SettingManager.PageSize).query();
            IndexRecyclerAdapter.indexArticles.clear();
            IndexRecyclerAdapter.indexArticles.addAll(articles);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
}
