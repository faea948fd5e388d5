/*
 * Lets the user manage home-page cards: in manage state it shows the visible cards in a
 * drag-sortable list with delete buttons, and in add state it shows the cards that can be added.
 * Each list has its own ComponmentSelectAdapter over a list this activity fills. The static
 * mCompState (1 manage, 0 add) chooses which list initData fills, and the adapter reads it to pick
 * row controls. Drags only reorder mData in memory and set sortHasChange; sortComponent writes the
 * order to the database when the user leaves or switches to add state.
 */
package com.minonix.iportal.componment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户管理卡片列表的activity
 */
public class ComponmentConfigActivity extends SudyActivity {
    // 管理数据库
    private DBHelper dbHelper = null;

    // 卡片列表控件
    private DragSortListView manageListView;
    /**
     * A plain ListView, because cards in the add list are not reordered.
     */
    private ListView addListView;
    private LinearLayout manageLayout;
    private LinearLayout addLayout;
    // 卡片列表
    private List<Component> mData = new ArrayList<Component>();// 管理卡片
    private List<Component> aData = new ArrayList<Component>(); // 添加卡片
    // 卡片数据库操作
    private Dao<Component, Long> componmentDao;
    // 卡片列表的Adapter
    private ComponmentSelectAdapter mAdapter;
    private ComponmentSelectAdapter aAdapter;

    // 卡片的排列是否已经发生变化
    private boolean sortHasChange = false;
    // 记录从哪个页面进入当前页面
    private String fromActivity = null;

    // 顶部导航栏的控件
    private TextView rightView;
    private TextView centerView;

    // 记录卡片列表的状态，是管理状态还是添加状态
    public static int mCompState = 1;

    /**
     * Starts in add state only when the fromActivity extra is "IndexFragment"; otherwise the
     * manage layout is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_componment_config);

        manageLayout = (LinearLayout) findViewById(R.id.componment_manage_layout);
        addLayout = (LinearLayout) findViewById(R.id.componment_add_layout);

        // fromActivity 记录从哪里进入这个管理卡片的Activity
        // 通过管理卡片进入这个页面的，显示已经拥有的卡片界面
        // 通过添加卡片进入这个页面的，显示可以添加的卡片界面
        if (getIntent().getStringExtra("fromActivity") != null) {
            fromActivity = getIntent().getStringExtra("fromActivity");
        }

        if (fromActivity != null && fromActivity.equals("IndexFragment")) {
            manageLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            // Set before the adapters are created and before initData runs, so both load and draw
            // the add state from the first pass.
            mCompState = 0;
        } else {
            manageLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }


        // Both adapters must exist before initData runs, because initData calls
        // notifyDataSetChanged on them.
        manageListView = (DragSortListView) findViewById(R.id.componment_manage_list);
        addListView = (ListView) findViewById(R.id.componment_add_list);

        // 添加卡片的适配器
        aAdapter = new ComponmentSelectAdapter(this, aData, getHelper());
        addListView.setAdapter(aAdapter);

        // 管理卡片的适配器
        mAdapter = new ComponmentSelectAdapter(this, mData, getHelper());
        manageListView.setAdapter(mAdapter);

        // 设置列表“拖动”的监听器
        manageListView.setDropListener(onDrop);
        // 设置列表的状态
        manageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // 初始化自定义顶部栏
        initActionBar();
        rightView = (TextView) findViewById(R.id.right_actionbar_text_base);
        centerView = (TextView) findViewById(R.id.title_actionbar_base);

        // 为两个列表设置为空时候显示的图片
        SeuUtil.setListEmptyView(getApplicationContext(), addListView, R.drawable.no_data);
        SeuUtil.setListEmptyView(getApplicationContext(), manageListView, R.drawable.no_data);


        // Only the list for the current mCompState is filled; the other stays empty until the
        // state switches and initData runs again.
        initData();
    }

    /**
     * Gets the DBHelper singleton lazily; onDestroy closes it and sets it to null, so a later call
     * fetches it again.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the newAddCard flag on, the card list is reloaded each time the screen comes back
        // to the front, for example after returning from SudaComponentConfigActivity, which the
        // right button opens in that mode.
        if (Urls.newAddCard == ConfigConstant.newAddCard_Yes) {
            initData();
        }
        // Image loading is paused in onPause while the screen is hidden and resumed here.
        ImageLoader.getInstance().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }

    /**
     * 初始化自定义顶部栏
     */
    private void initActionBar() {
        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = actionBar.getCustomView();
        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
        TextView rightText = (TextView) view.findViewById(R.id.right_actionbar_text_base);
        rightText.setOnClickListener(rightListener);
        // The title depends on how the screen was entered; on the IndexFragment path the right
        // text is never set, so the right button shows no label.
        if (fromActivity != null && fromActivity.equals("IndexFragment")) {
            textView.setText("添加卡片");
        } else {
            rightText.setText("添加");
            textView.setText("管理卡片");
        }
        // When getInitBarNum returns 0, the skin colours set above are replaced by the suda_bg
        // background, a red back icon and actionbar_bg_normal text.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ImageView iv = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            iv.setImageResource(R.drawable.red_back);
            textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            rightText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            LinearLayout right_actionbar_base = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            right_actionbar_base.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    /**
     * 左上返回按钮监听
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: with the newAddCard flag the screen exits directly; on the
            // IndexFragment path it finishes and resets the static state to 1 for the next entry;
            // otherwise add state returns to manage state instead of leaving.
            if (Urls.newAddCard == ConfigConstant.newAddCard_Yes) {
                exitActivity();
            } else {
                if (fromActivity != null && fromActivity.equals("IndexFragment")) {
                    finish();
                    mCompState = 1;
                } else {
                    // 如果是管理页面状态，退出当前Activity
                    if (mCompState == 1) {
                        exitActivity();
                    } else {
                        // 如果当前是添加状态，切换为管理页面状态
                        mCompState = 1;
                        // 右上按钮做相应的修改
                        rightView.setVisibility(View.VISIBLE);
                        rightView.setText("添加");
                        centerView.setText("管理卡片");
                        addLayout.setVisibility(View.GONE);
                        manageLayout.setVisibility(View.VISIBLE);

                        // Reloads mData from the database, since the manage list is shown again
                        // and cards may have been added in add state.
                        initData();
                    }
                }
            }

        }
    };
    /**
     * 右上添加按钮监听
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the IndexFragment path this only resets the static state to 1 and changes no
            // views.
            if (fromActivity != null && fromActivity.equals("IndexFragment")) {
                mCompState = 1;
            } else {
                if (Urls.newAddCard == ConfigConstant.newAddCard_Yes) {
                    Intent intent = new Intent(ComponmentConfigActivity.this, SudaComponentConfigActivity.class);
                    startActivity(intent);
                } else {
                    // 如果当前是管理状态，切换为添加状态
                    if (mCompState == 1) {
                        mCompState = 0;
                        rightView.setVisibility(View.INVISIBLE);
                        centerView.setText("添加卡片");
                        addLayout.setVisibility(View.VISIBLE);
                        manageLayout.setVisibility(View.GONE);

                        // Any pending order is saved first, because returning to manage state
                        // later calls initData, which clears mData and reloads it from the
                        // database, discarding an unsaved drag order.
                        if (sortHasChange) {
                            sortComponent();
                        }
                        initData();
                    }
                }
            }
        }
    };

    /**
     * 初始化卡片信息
     */
    private void initData() {
        try {
            // Queries with true in manage state and false in add state.
            List<Component> rs = AppOperationUtil.queryComponent((mCompState == 1));
            // 更新管理页面的卡片
            if (mCompState == 1) {
                mData.clear();
                // Skips the card with id 2 when NeedMsg is 0. When logged out, keeps cards with
                // appId 0 and cards whose app auth type is anonymous, proxy or trusted anonymous.
                // For example, a logged-out user's card with appId 5 whose app has any other auth
                // type is dropped.
                for (Component comp : rs) {
                    // 不需要消息时，不显示消息卡片
                    if (!(Urls.NeedMsg == 0 && comp.getId() == 2l)) {
                        // 未登录情况下，只添加本地卡片以及免登陆卡片
                        if (!MainActivity.isLogin) {
                            if (comp.getAppId() == 0)// 本地卡片
                            {
                                mData.add(comp);
                                continue;
                            }
                            MicroApp app = AppOperationUtil.load(comp.getAppId());
                            if ((app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) || (app.getAuthType() == IportalApp.AUTHTYPE_PROXY) || (app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS)) {
                                mData.add(comp);
                            }
                        } else {
                            mData.add(comp);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else // 更新添加页面的卡片
            {
                aData.clear();
                // Same filtering as the manage branch, applied to the add list.
                for (Component comp : rs) {
                    // 不需要消息时，不显示消息卡片
                    if (!(Urls.NeedMsg == 0 && comp.getId() == 2l)) {

                        // 未登录情况下，只添加本地卡片以及免登陆卡片
                        if (!MainActivity.isLogin) {
                            if (comp.getAppId() == 0)// 本地卡片
                            {
                                aData.add(comp);
                                continue;
                            }
                            MicroApp app = AppOperationUtil.load(comp.getAppId());
                            if ((app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) || (app.getAuthType() == IportalApp.AUTHTYPE_PROXY) || (app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS)) {
                                aData.add(comp);
                            }
                        } else {
                            aData.add(comp);
                        }
                    }
                }
                aAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // On a failure the list keeps the cards added before it, since clear already ran, and
            // the adapter is not notified.
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 退出页面，排序发生变化时先保存排序
     */
    public void exitActivity() {
        // Both branches save the order only when a drag changed it, reset the static state to
        // manage and finish.
        if (Urls.newAddCard == ConfigConstant.newAddCard_Yes) {
            if (sortHasChange) {
                sortComponent();
            }
            mCompState = 1;
            finish();
        } else {
            if (sortHasChange) {
                sortComponent();
            }
            // Leaves the static state at manage for the next entry, as the newAddCard branch also
            // does.
            mCompState = 1;
            finish();
        }
    }

    /**
     * 拖拽列表事件监听
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Drops on the same position change nothing and leave sortHasChange as it is. For
            // example, dragging from 0 to 2 in [A,B,C,D] removes A to give [B,C,D], then inserts
            // it at 2 to give [B,C,A,D]; remove and insert each notify the adapter.
            if (from != to) {
                sortHasChange = true;
                Component item = (Component) mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);
                // Moves the list's checked position with the item so single-choice selection
                // follows the dragged card.
                manageListView.moveCheckState(from, to);
            }
        }
    };

    /**
     * 手机按返回键的监听方法
     */
    @Override
    public void onBackPressed() {
        // The hardware back key exits directly, so, unlike the top-left button, it does not switch
        // from add state back to manage state.
        exitActivity();
    }

    /**
     * 销毁时释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper that getHelper may have fetched; it stays null if no database access
        // happened.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Writes each card's 1-based position in mData as its sort, to the Component row and to its
     * UserComponent, creating one from the card when none exists. For example, [B,C,A] gives B
     * sort 1, C 2 and A 3. An exception stops the loop, and the rows already written keep their
     * new sort.
     */
    private void sortComponent() {
        try {
            componmentDao = getHelper().getComponentDao();
            Component compoment;
            for (int i = 0; i < mData.size(); i++) {
                compoment = mData.get(i);
                compoment.setSort(i + 1);
                componmentDao.update(compoment);
                UserComponent uCom = AppOperationUtil.queryUserCom(compoment.getId());
                if (uCom == null) {
                    uCom = new UserComponent(compoment);
                } else {
                    uCom.setSort(i + 1);
                }
                AppOperationUtil.createUserCom(uCom);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
}
