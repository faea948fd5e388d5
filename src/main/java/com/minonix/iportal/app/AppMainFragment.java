/*
 * Builds one AppFragment page per app category read from the local database, and shows the pages
 * in a ViewPager. When no category loads, it falls back to a single all-apps page with id -1. Each
 * page's edit state lives in the static appEdit map, keyed by category id. showFinish reads the
 * current page's flag to show or hide the finish button, and it runs on page change, on resume and
 * after a finish click. pages and titles are parallel lists and must stay index-aligned, because
 * the pager adapter reads both by position.
 */
package com.minonix.iportal.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的应用: 每个应用分类一页 (AppFragment), 没有分类时一页显示全部应用. 某页进入编辑状态后标题栏显示
 * "完成", 点击结束该页的编辑.
 */
public class AppMainFragment extends SudyFragment {

    /** 各分类页 (按分类 id) 是否处于编辑状态 */
    public static Map<Integer, Boolean> appEdit = new HashMap<Integer, Boolean>();

    /**
     * Rebuilt in full by loadPages on each onCreateView. The pager adapter serves these exact
     * instances.
     */
    private final List<AppFragment> pages = new ArrayList<AppFragment>();
    private final List<String> titles = new ArrayList<String>();
    private ViewPager pager;
    private TextView finishView;

    public static AppMainFragment newInstance() {
        return new AppMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_main, container, false);
        pager = (ViewPager) view.findViewById(R.id.app_main_pager);
        finishView = (TextView) view.findViewById(R.id.app_main_finish);
        // Must run before the adapter is set, because getCount and getPageTitle read these lists.
        loadPages();
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showFinish();
            }
        });
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends editing on the visible page only, then re-reads its flag so the button
                // hides.
                pages.get(pager.getCurrentItem()).recoverAppEdit();
                showFinish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button from the current page's flag on every resume.
        showFinish();
    }

    private void loadPages() {
        pages.clear();
        titles.clear();
        try {
            // Category ids are long in the database and are narrowed to int for the AppFragment
            // constructor.
            for (AppCategory category : DBHelper.getInstance(activity).getAppCategoryDao().queryForAll()) {
                pages.add(new AppFragment((int) category.getCategoryId()));
                titles.add(category.getName());
            }
        } catch (Exception e) {
            // A failed read is only logged. Pages added before the failure stay in the list, and
            // the fallback below covers the case where none were added.
            SeuLogUtil.error(e);
        }
        // With no categories or a failed read, one page with category -1 titled 全部 keeps the pager
        // from being empty.
        if (pages.isEmpty()) {
            pages.add(new AppFragment(-1));
            titles.add("全部");
        }
    }

    private void showFinish() {
        // The isEmpty guard keeps get() from failing when there are no pages, because
        // getCurrentItem indexes pages directly.
        boolean editing = !pages.isEmpty() && pages.get(pager.getCurrentItem()).getAppEdit();
        finishView.setVisibility(editing ? View.VISIBLE : View.GONE);
    }
}
