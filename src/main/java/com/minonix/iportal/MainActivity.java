/*
 * Builds the main screen's bottom tab bar and swaps one fragment into R.id.main_content per tab.
 * The base template runs setRootView and initWidght before this onCreate body goes on, so tabBar
 * exists when buildTabs inflates one item per BottomBar into it. tabs and tabViews are parallel
 * lists indexed by tab position, and currentTab is the shown position. The static flags are shared
 * with other screens: after a user change, onResume sets showType to 2 and handleIntent rebuilds
 * the tabs. EventBus events refresh the message badge, close the function popup, mark the home
 * page for reload or recreate the screen; static helpers keep the new-app marks in preferences.
 */
package com.minonix.iportal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.app.AppListFragment;
import com.minonix.iportal.app.DefaultAppInstallActivity;
import com.minonix.iportal.app.HfuAppFragment;
import com.minonix.iportal.app.contact.ContactFragment;
import com.minonix.iportal.customized.SudaScienceFragment;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.index.BottomBar;
import com.minonix.iportal.db.index.RightFunction;
import com.minonix.iportal.event.ChangeSkinEvent;
import com.minonix.iportal.event.DeleteComponentEvent;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.PopWindowEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.event.RefreshIndexComponentEvent;
import com.minonix.iportal.event.RefreshMainActivityEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.index.HtmlFragment;
import com.minonix.iportal.index.IndexDefaultFragment;
import com.minonix.iportal.index.IndexRightFunctionAdapter;
import com.minonix.iportal.mine.MineFragment;
import com.minonix.iportal.msg.MsgMainFragment;
import com.minonix.iportal.news.NewsFragment;
import com.minonix.iportal.remind.RemindFragment;
import com.minonix.iportal.util.BottomBarUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import skin.support.content.res.SkinCompatResources;

/**
 * The main screen: one tab per row of the server's bottom bar ({@link BottomBarUtil#listBottomBar()},
 * ordered by sort), or the default tabs when the server gave none.
 * <p>
 * A bottom-bar row's type picks the tab: "index" home cards, "app" the app centre (link "external":
 * the external-category centre), "msg" messages, "contact" contacts, "news" news, "science" the site's own
 * news columns (SudaScienceFragment), "mine" the user's
 * page, "remind" work reminders, "html" (and any other type whose link is a web address) a web page at the link.
 * <p>
 * Extras: "showType" = "1" opens the messages tab (a notification tap); the WeChat login extras
 * (openId, accessToken, refreshToken, scope) are kept for the current user.
 */
public class MainActivity extends SudyActivity {

    private static final String TAB_INDEX = "index";
    private static final String TAB_APP = "app";
    private static final String TAB_MSG = "msg";
    private static final String TAB_CONTACT = "contact";
    private static final String TAB_NEWS = "news";
    private static final String TAB_MINE = "mine";
    private static final String TAB_HTML = "html";
    private static final String TAB_SCIENCE = "science";
    private static final String TAB_REMIND = "remind";

    /** A user is logged in. */
    public static boolean isLogin;
    /** The user was pushed out by a login elsewhere. */
    public static boolean isKick;
    /** 2: the user logged in again (after being offline); the tabs are rebuilt for that user. */
    public static int showType;
    /** Conversations shown by the message lists: 1 all, 2 group targets only, 3 person targets only. */
    public static int From_Type;

    /**
     * Index i of tabs and of tabViews is the same tab; buildTabs clears and refills both together.
     */
    private final List<BottomBar> tabs = new ArrayList<BottomBar>();
    private final List<View> tabViews = new ArrayList<View>();
    private LinearLayout tabBar;
    /**
     * -1 means no fragment is shown yet, so the first selectTab always commits one, even for
     * position 0.
     */
    private int currentTab = -1;
    private PopupWindow rightFunctionPopup;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // queryNewAppsFromNet reads this to choose the logged-in or the anonymous URL.
        isLogin = SeuMobileUtil.getCurrentUser() != null;
        // Registered for as long as the screen lives; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        buildTabs();
        // After a recreate the saved tab wins; a fresh start uses
        // SettingManager.isDifferentThemeNum as the index. Out of range falls back to 0: a saved 4
        // with only 3 tabs opens tab 0.
        int first = savedInstanceState != null ? savedInstanceState.getInt("currentTab") : SettingManager.isDifferentThemeNum;
        selectTab(first >= 0 && first < tabs.size() ? first : 0);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the newest extras.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceUtil pu = PreferenceUtil.getInstance(this);
        // The flag is reset before the rebuild, so the rebuild happens once per change of user.
        if (pu.queryCacheSysBoolean(SeuMobileUtil.isChangeUser)) { // another user (or none) since the tabs were built
            pu.saveCacheSys(SeuMobileUtil.isChangeUser, false);
            showType = 2;
            // With a null intent only the showType 2 rebuild runs; extra handling is skipped.
            handleIntent(null);
            // Runs only for a logged-in user whose per-user flag is not yet set.
            if (isLogin && !pu.queryPersistSysBooleanHasUser(SettingManager.IsUsedDefaultApp)) {
                startActivity(new Intent(this, DefaultAppInstallActivity.class)); // the user's first default apps and cards
            }
        }
        refreshMsgBadge();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTab", currentTab); // a recreate() (new skin) comes back on the same tab
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        IndexAdapter.adapter = null; // the home's shared adapter holds this activity; a new one (recreate, next start) builds its own
        // Closes the popup so it is not left on the window of a finished activity.
        if (rightFunctionPopup != null && rightFunctionPopup.isShowing()) {
            rightFunctionPopup.dismiss();
        }
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        // Reset first so later calls to handleIntent do not rebuild again.
        if (showType == 2) {
            showType = 0;
            isLogin = SeuMobileUtil.getCurrentUser() != null;
            // Keeps the tab position across the rebuild. If the user was on tab 3 and the new user
            // has 3 tabs, tab 0 opens; -1 (nothing shown yet) becomes 0.
            int keep = Math.max(currentTab, 0);
            buildTabs();
            // Forcing -1 makes selectTab replace the fragment even at an unchanged position, so
            // the page shows the new user's content.
            currentTab = -1;
            selectTab(keep < tabs.size() ? keep : 0);
        }
        if (intent == null) {
            return;
        }
        // The extra is read as a string and compared with "1"; an extra stored as an int reads as
        // null and does not match.
        if ("1".equals(intent.getStringExtra("showType"))) {
            int msgTab = indexOfType(TAB_MSG);
            // When there is no message tab, the extra is ignored.
            if (msgTab >= 0) {
                selectTab(msgTab);
            }
        }
        String openId = intent.getStringExtra("openId");
        // The tokens are saved only when openId is present; missing extras are stored as empty
        // strings.
        if (openId != null) {
            PreferenceUtil pu = PreferenceUtil.getInstance(this);
            pu.savePersistUser("wx_openId", openId);
            pu.savePersistUser("wx_accessToken", stringOrEmpty(intent.getStringExtra("accessToken")));
            pu.savePersistUser("wx_refreshToken", stringOrEmpty(intent.getStringExtra("refreshToken")));
            pu.savePersistUser("wx_scope", stringOrEmpty(intent.getStringExtra("scope")));
        }
    }

    private static String stringOrEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---- tabs ----

    private void buildTabs() {
        tabs.clear();
        // The server's bar is used only when the configuration says it exists; otherwise, or when
        // it lists nothing, the defaults below apply.
        if (Urls.HasInitBar == ConfigConstant.IsHasInitBar) {
            tabs.addAll(BottomBarUtil.listBottomBar());
        }
        // The default tab ids equal their types and their links are empty; the message tab depends
        // on Urls.NeedMsg being 1, and the news tab is left out only for
        // ConfigConstant.IndexBarType_NotNeedNews.
        if (tabs.isEmpty()) {
            tabs.add(defaultTab("首页", TAB_INDEX));
            tabs.add(defaultTab("应用", TAB_APP));
            if (Urls.NeedMsg == 1) {
                tabs.add(defaultTab("消息", TAB_MSG));
            }
            if (Urls.IndexBarType != ConfigConstant.IndexBarType_NotNeedNews) {
                tabs.add(defaultTab("资讯", TAB_NEWS));
            }
            tabs.add(defaultTab("我的", TAB_MINE));
        }
        // Old items are removed first, so a rebuild does not append duplicates.
        tabBar.removeAllViews();
        tabViews.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabs.size(); i++) {
            // Each item's listener selects its own index, captured here.
            final int position = i;
            BottomBar bar = tabs.get(i);
            // The parent is passed for layout parameters but not attached; addView below adds it
            // with the weighted parameters.
            View item = inflater.inflate(R.layout.item_main_tab, tabBar, false);
            TextView name = (TextView) item.findViewById(R.id.main_tab_name);
            name.setText(bar.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            // Width 0 with weight 1 shares the bar equally: with 5 tabs, each item gets one fifth.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tabBar.addView(item, lp);
            tabViews.add(item);
        }
        // The badge needs the message tab's view, which exists only from here.
        refreshMsgBadge();
    }

    private static BottomBar defaultTab(String name, String type) {
        BottomBar bar = new BottomBar();
        bar.setId(type);
        bar.setName(name);
        bar.setType(type);
        bar.setLink("");
        return bar;
    }

    /**
     * The first tab with the type wins; -1 when none has it.
     */
    private int indexOfType(String type) {
        for (int i = 0; i < tabs.size(); i++) {
            if (type.equals(tabs.get(i).getType())) {
                return i;
            }
        }
        return -1;
    }

    private void selectTab(int position) {
        // Also covers an empty tab list.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        ImageLoader.getInstance().resume(); // a screen's onPause may have paused it; the tab icons load through it
        // Icons and colours are set for every tab on every call, even for the current tab, so a
        // rebuild or re-tap restores them.
        for (int i = 0; i < tabViews.size(); i++) {
            View item = tabViews.get(i);
            boolean selected = i == position;
            item.setSelected(selected);
            BottomBar bar = tabs.get(i);
            ImageView icon = (ImageView) item.findViewById(R.id.main_tab_icon);
            // The selected tab uses its select icon when that is not null, others their unselect
            // icon; a null or empty URL shows app_icon_bg.
            String url = selected && bar.getSelectIcon() != null ? bar.getSelectIcon() : bar.getUnSelectIcon();
            if (url != null && url.length() > 0) {
                ImageLoader.getInstance().displayImage(url, icon);
            } else {
                icon.setImageResource(R.drawable.app_icon_bg);
            }
            TextView name = (TextView) item.findViewById(R.id.main_tab_name);
            // The selected tab's name takes the skin's primary colour; the others are grey.
            name.setTextColor(selected ? SkinCompatResources.getColor(this, R.color.primaryColor) : Color.GRAY);
        }
        // Tapping the current tab stops here, so its fragment is not replaced and keeps its state.
        if (position == currentTab) {
            return;
        }
        currentTab = position;
        BottomBar bar = tabs.get(position);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The window's action bar is shown only for pages that draw into it and hidden for all
            // others.
            if (usesWindowActionBar(bar)) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        // commitAllowingStateLoss lets the switch happen even after the state was saved, at the
        // cost that a restore may not bring it back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, createFragment(bar))
                .commitAllowingStateLoss();
    }

    /** The card-list home, app-centre and contacts pages draw their header into the window's action bar. */
    private static boolean usesWindowActionBar(BottomBar bar) {
        String type = bar.getType();
        // An app tab with link "external" opens HfuAppFragment and hides the window's bar; any
        // other app link keeps it shown.
        return (TAB_INDEX.equals(type) && !newHome()) || (TAB_APP.equals(type) && !"external".equals(bar.getLink()))
                || TAB_CONTACT.equals(type);
    }

    private Fragment createFragment(BottomBar bar) {
        // A null type or link is treated as empty, so the checks below and the URL argument never
        // see null.
        String type = bar.getType() == null ? "" : bar.getType();
        String link = bar.getLink() == null ? "" : bar.getLink();
        if (TAB_INDEX.equals(type)) {
            return newHome() ? IndexDefaultFragment.newInstance() : IndexFragment.newInstance();
        } else if (TAB_APP.equals(type)) {
            return "external".equals(link) ? HfuAppFragment.newInstance() : AppListFragment.newInstance();
        } else if (TAB_MSG.equals(type)) {
            return MsgMainFragment.newInstance();
        } else if (TAB_CONTACT.equals(type)) {
            return ContactFragment.newInstance();
        } else if (TAB_NEWS.equals(type)) {
            return NewsFragment.newInstance();
        } else if (TAB_SCIENCE.equals(type)) {
            return SudaScienceFragment.newInstance();
        } else if (TAB_MINE.equals(type)) {
            return MineFragment.newInstance();
        } else if (TAB_REMIND.equals(type)) {
            return RemindFragment.newInstance();
        }
        // Every unmatched type, "html" and empty included, falls through to a web page loaded from
        // the link, with the tab's name as title.
        HtmlFragment fragment = HtmlFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("url", link);
        args.putString("title", bar.getName());
        fragment.setArguments(args);
        return fragment;
    }

    /** The new home serves the home styles of Urls.IndexType and the variants that only its adapters name. */
    private static boolean newHome() {
        // The listed target types always use the new home; all others use it only when
        // Urls.IndexType is not ConfigConstant.Index_Normal.
        switch (Urls.TargetType) {
            case ConfigConstant.ClientType_shiep: case ConfigConstant.ClientType_seu: case ConfigConstant.ClientType_jluzh:
            case ConfigConstant.ClientType_njutcm: case ConfigConstant.ClientType_luas: case ConfigConstant.ClientType_NanWaiTeacher:
            case ConfigConstant.ClientType_usts: case ConfigConstant.ClientType_jssnu: case ConfigConstant.ClientType_xyvtc:
                return true;
            default:
                return Urls.IndexType != ConfigConstant.Index_Normal;
        }
    }

    private void refreshMsgBadge() {
        int msgTab = indexOfType(TAB_MSG);
        // Also guards against tabViews being shorter than tabs.
        if (msgTab < 0 || msgTab >= tabViews.size()) {
            return;
        }
        TextView badge = (TextView) tabViews.get(msgTab).findViewById(R.id.main_tab_badge);
        // With no current user the count is 0 and the badge is hidden.
        long count = SeuMobileUtil.getCurrentUser() == null ? 0 : ChatOperationUtil.localQueryConvCount(this);
        if (count > 0) {
            // A count of 150 shows "99+" and 7 shows "7".
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * The right-hand function menu that came with the bottom bar (scan, settings, ...), under {@code anchor}. Its rows are
     * the device's (stored at the start, before any login; their ids are their places), as the shortcut rows are.
     */
    public void showRightFunctions(View anchor) {
        // The rows come from the local database, ordered by sort; with none, no popup opens.
        List<RightFunction> functions = DBQueryUtil.list("select a.* from t_m_right_function a order by a.sort;", RightFunction.class);
        if (functions == null || functions.isEmpty()) {
            return;
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new IndexRightFunctionAdapter(this, functions));
        // Each call makes a new popup and replaces the field; onPopWindow and onDestroy close only
        // the latest one.
        rightFunctionPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        rightFunctionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        rightFunctionPopup.setOutsideTouchable(true);
        rightFunctionPopup.showAsDropDown(anchor);
    }

    // ---- events posted for this screen ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMainActivity(RefreshMainActivityEvent event) {
        // The message badge is refreshed from the local conversation count.
        refreshMsgBadge();
    }

    /** A message came in live: the unread count of the message tab follows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMsg(ReceiveChatMsgEvent event) {
        refreshMsgBadge();
    }

    /** The conversations were loaded again: the unread count of the message tab follows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttpQueryConvs(HttpQueryConvsEvent event) {
        refreshMsgBadge();
    }

    /** A function of the right-hand menu was chosen: the menu closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopWindow(PopWindowEvent event) {
        if (rightFunctionPopup != null && rightFunctionPopup.isShowing()) {
            rightFunctionPopup.dismiss();
        }
    }

    /** Home cards were changed elsewhere: the home page reloads when it is shown again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshIndexComponent(RefreshIndexComponentEvent event) {
        // Only a stored flag is set here; the screen itself does not reload anything.
        PreferenceUtil.getInstance(this).savePersistSys("NEED_REFRESH_INDEX", true);
    }

    /** A card's app was removed from a web app: the home page reloads when it is shown again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteComponent(DeleteComponentEvent event) {
        PreferenceUtil.getInstance(this).savePersistSys("NEED_REFRESH_INDEX", true);
    }

    /** A new skin was chosen: the screen is built again with it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeSkin(ChangeSkinEvent event) {
        // recreate saves the instance state, so the screen comes back on the same tab.
        recreate();
    }

    // ---- apps new since the last look ("new" marks of the app lists) ----

    /**
     * Asks the server for the apps published since the last query (pref NEW_APPS_TIME) and adds
     * them to the "new" marks (NEW_APPS_IDS / NEW_APPS_NAMES, comma lists in step).
     */
    public static void queryNewAppsFromNet(final Context context, int beginIndex) {
        final PreferenceUtil pu = PreferenceUtil.getInstance(context);
        RequestParams params = new RequestParams();
        params.put("beginIndex", beginIndex);
        params.put("pageSize", 0);
        // The time of the last successful query is sent; the server decides what counts as new
        // after it.
        params.put("newAppsTime", pu.queryPersistSysLong("NEW_APPS_TIME"));
        params.setNeedLogin(isLogin);
        String url = isLogin ? Urls.Query_Apps_URL : Urls.Query_Apps_Anony_URL;
        // The time is taken before the request, so apps published while it is in flight are asked
        // for again next time rather than missed.
        final long askedAt = System.currentTimeMillis();
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response == null) {
                    return;
                }
                try {
                    // Anything but result "1" saves nothing, so NEW_APPS_TIME stays and the next
                    // query starts from the same point.
                    if (!"1".equals(response.getString("result"))) {
                        return;
                    }
                    JSONArray data = response.getJSONArray("data");
                    String ids = pu.queryPersistSysString("NEW_APPS_IDS");
                    String names = pu.queryPersistSysString("NEW_APPS_NAMES");
                    for (int i = 0; i < data.length(); i++) {
                        CacheApp app = JSONObjectUtil.analysisCacheApp(data.getJSONObject(i));
                        // Wrapping the list in commas makes the check match whole ids: for ids
                        // "3,12", id 12 finds ",12," in ",3,12,", while id 2 does not. Null apps
                        // and ids already marked are skipped.
                        if (app == null || ("," + ids + ",").contains("," + app.getAppId() + ",")) {
                            continue;
                        }
                        // An id and its name are appended together, so positions in the two lists
                        // stay in step.
                        ids = ids.length() == 0 ? String.valueOf(app.getAppId()) : ids + "," + app.getAppId();
                        names = names.length() == 0 ? app.getAppName() : names + "," + app.getAppName();
                    }
                    // All three values are saved only after the whole array parsed; a
                    // JSONException part way through saves none.
                    pu.savePersistSys("NEW_APPS_IDS", ids);
                    pu.savePersistSys("NEW_APPS_NAMES", names);
                    pu.savePersistSys("NEW_APPS_TIME", askedAt);
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
            }
        });
    }

    /** The user has looked at this app: its "new" mark goes. */
    public static void deleteNewApp(Context context, long appId) {
        PreferenceUtil pu = PreferenceUtil.getInstance(context);
        // An empty stored list splits into one empty element, which the length check below skips.
        String[] ids = pu.queryPersistSysString("NEW_APPS_IDS").split(",");
        String[] names = pu.queryPersistSysString("NEW_APPS_NAMES").split(",");
        StringBuilder keptIds = new StringBuilder();
        StringBuilder keptNames = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Every entry with this id is dropped, duplicates included; the rest keep their order.
            if (ids[i].length() == 0 || ids[i].equals(String.valueOf(appId))) {
                continue;
            }
            if (keptIds.length() > 0) {
                keptIds.append(',');
                keptNames.append(',');
            }
            keptIds.append(ids[i]);
            // The name is taken at the same index; a missing one becomes empty, which keeps the
            // two lists the same length.
            keptNames.append(i < names.length ? names[i] : "");
        }
        pu.savePersistSys("NEW_APPS_IDS", keptIds.toString());
        pu.savePersistSys("NEW_APPS_NAMES", keptNames.toString());
    }
}
