/*
 * Builds the home screen as a RecyclerView whose adapter reads a component list owned here plus
 * static lists on IndexRecyclerAdapter. loadData refills all of them from local storage on every
 * resume. A network fetch started each time the view is created replaces the stored banner
 * articles and reloads. Every refresh takes the same two steps: loadData, then
 * notifyDataSetChanged on the adapter.
 */
package com.minonix.iportal.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.ShortFunctionBarUtil;
import com.minonix.iportal.util.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * 新首页: 用 IndexRecyclerAdapter 按卡片 (组件) 显示轮播新闻, 我的应用, 收藏, 推荐, 快捷菜单等.
 * 卡片, 应用, 收藏, 新闻与快捷菜单每次回到页面时从本地库重新读取.
 * 标题栏: 服务器导航栏 (组件 8) 的标题, 右上角按钮打开右侧功能菜单 (MainActivity.showRightFunctions).
 * 轮播新闻下: 登录后 "我的关注" 栏 (管理卡片), 未登录时登录栏.
 * isNotFirst: 首页已经显示过一次; 之后应用安装不再按默认安装处理卡片与收藏.
 */
public class IndexDefaultFragment extends SudyFragment {

    /**
     * Static, so it survives fragment instances for the life of the process. It becomes true after
     * the first resume and is never reset here.
     */
    public static boolean isNotFirst = false;

    /**
     * Passed to the adapter by reference and refilled in place, so the adapter must be notified
     * after each loadData.
     */
    private final List<Component> components = new ArrayList<Component>();
    private IndexRecyclerAdapter adapter;

    public static IndexDefaultFragment newInstance() {
        return new IndexDefaultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_default, container, false);
        // An empty stored title falls back to "首页".
        String title = PreferenceUtil.getInstance(activity).queryPersistSysString(InitUtil.BAR_TITLE);
        ((TextView) view.findViewById(R.id.index_default_title)).setText(title.length() > 0 ? title : "首页");
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // on tap.
        view.findViewById(R.id.index_right_function).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).showRightFunctions(v);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.index_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new IndexRecyclerAdapter(activity, components);
        recyclerView.setAdapter(adapter);
        getArticleDataFromNet();
        return view;
    }

    /** 轮播新闻: 服务器的首页文章替换本地的, 然后重新显示. */
    private void getArticleDataFromNet() {
        SeuHttpClient.getClient().post(Urls.Default_HomePageArticle_URL, new RequestParams(), new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A null body or any result other than "1" leaves the stored articles
                    // untouched.
                    if (response == null || !"1".equals(response.getString("result"))) {
                        return;
                    }
                    JSONArray array = response.getJSONArray("data");
                    Dao<HomePageArticle, Long> dao = DBHelper.getInstance(activity).getHomePageArticleDao();
                    // Clearing before inserting means articles missing from the response are
                    // removed, not just left in place.
                    TableUtils.clearTable(DBHelper.getInstance(activity).getConnectionSource(), HomePageArticle.class);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HomePageArticle article = new HomePageArticle();
                        article.setId(Long.parseLong(object.getString("id")));
                        article.setArticleId(Long.parseLong(object.getString("articleId")));
                        // siteId is optional: a blank or missing value leaves it unset instead of
                        // failing parseLong.
                        if (object.optString("siteId").trim().length() > 0) {
                            article.setSiteId(Long.parseLong(object.getString("siteId")));
                        }
                        article.setSiteName(object.optString("siteName"));
                        article.setArticleUrl(object.optString("linkUrl"));
                        article.setIconUrl(object.getString("picUrl"));
                        article.setLinkType(Integer.parseInt(object.getString("linkType")));
                        article.setTitle(object.getString("title").trim());
                        // Only "1" shows the title; a missing or other value means false.
                        article.setDisplayTitle("1".equals(object.optString("isDisplayTitle")));
                        dao.createOrUpdate(article);
                    }
                    // The callback may arrive after the fragment is detached; the data then stays
                    // stored for the next resume.
                    if (isAdded()) {
                        loadData();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        adapter.notifyDataSetChanged();
        // Set after the first load, so that load still sees false.
        isNotFirst = true;
    }

    private void loadData() {
        try {
            components.clear();
            for (Component c : AppOperationUtil.queryIndex()) {
                // Component id 2 is dropped entirely when Urls.NeedMsg is 0.
                if (Urls.NeedMsg == 0 && c.getId() == 2) {
                    continue;
                }
                // Components with appId 0 skip the app check and are always kept.
                if (c.getAppId() == 0) {
                    components.add(c);
                    continue;
                }
                // 未登录时只显示无需登录即可打开的应用的卡片
                MicroApp app = AppOperationUtil.load(c.getAppId());
                // A missing local app hides its card even when logged in. When logged out, only
                // anonymous, proxy or trusted-anonymous apps keep their card.
                if (app != null && (MainActivity.isLogin
                        || app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_PROXY || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS)) {
                    components.add(c);
                }
            }
            Component bar = new Component();
            bar.setType(MainActivity.isLogin ? -20 : -30); // "我的关注" bar, or the login bar
            // If the first kept component has comId 1, the bar goes to index 1, otherwise to index
            // 0: [comId 1, X] becomes [comId 1, bar, X].
            components.add(components.size() > 0 && components.get(0).getComId() == 1 ? 1 : 0, bar); // below the banner
            // The static lists are cleared and refilled in place, not replaced, so any holder of
            // these list references sees the new contents.
            IndexRecyclerAdapter.apps.clear();
            IndexRecyclerAdapter.apps.addAll(AppOperationUtil.listIndex());
            IndexRecyclerAdapter.collectData.clear();
            IndexRecyclerAdapter.collectData.addAll(AppCollectUtil.listCollect());
            IndexRecyclerAdapter.shortFunctionBarsData.clear();
            IndexRecyclerAdapter.shortFunctionBarsData.addAll(ShortFunctionBarUtil.listShortDatas());
            // At most SettingManager.PageSize articles are loaded, in the DAO's default order.
            List<HomePageArticle> articles = DBHelper.getInstance(activity).getHomePageArticleDao()
                    .queryBuilder().limit(SettingManager.PageSize).query();
            IndexRecyclerAdapter.indexArticles.clear();
            IndexRecyclerAdapter.indexArticles.addAll(articles);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
}
