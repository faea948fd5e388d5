/*
 * Builds the home screen as a RecyclerView in which each Component becomes one section: a banner
 * pager, an app grid or pager, a collection pager, a tabbed app area, a network status card, a
 * login prompt or an embedded web page. getItemViewType maps a component to a view type,
 * onCreateViewHolder inflates the layout for that type and for the build settings in Urls, and
 * onBindViewHolder fills the holder from static lists such as apps, collectData, recomendData and
 * indexArticles, which this class reads but never adds to. Web sections first obtain signed URL
 * parameters, sometimes over the network. Removing an app deletes every component for it from the
 * shared components list and redraws the list.
 */
package com.minonix.iportal.index;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.ShtvuAddAppActivity;
import com.minonix.iportal.component.ComponentConfigActivity;
import com.minonix.iportal.customized.SeuFourTabViewpagerAdapter;
import com.minonix.iportal.customized.seuFourTabGridAdapter;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.DummyApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.index.ShortFunctionBar;
import com.minonix.iportal.event.AppUpdateEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.net.WifiService;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.AutoScrollUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.IntentPath;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.NetWorkUtil;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.IndexViewPager;
import com.minonix.iportal.view.ItemIndexUpdateLayout;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.view.SpringIndicator;
import com.viewpagerindicator.RoundCirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class IndexRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. Only their
     * distinctness matters, because RecyclerView reuses a holder only between rows that report the
     * same code. Type_Other is the fallback, which onCreateViewHolder turns into a bare empty
     * view.
     */
    private static final int Type_News = 1;
    private static final int Type_App = 2;
    private static final int Type_Pending = 3;
    private static final int Type_URL = 4;
    private static final int Type_LocalHtml = 6;
    private static final int Type_Collect_App = 7;
    private static final int Type_Recomend_App = 8;
    private static final int Type_Index = 9;
    private static final int Type_React_Classes = 10;
    private static final int Type_React_RiCheng = 11;
    private static final int Type_Mine_Focus_Bar = 12;
    private static final int Type_UnLogin = 13;
    private static final int Type_Seu_Four_Tab = 14;
    private static final int Type_Other = 0;

    private LayoutInflater inflater;
    private SudyActivity mCtx;
    private List<Component> components;
    /**
     * Object.toString gives the class name plus the identity hash, so each adapter instance logs
     * under its own tag. getDataFromNet uses it when the details request reports an error.
     */
    public String TAG = toString();
    //推荐应用数据
    public List<CacheApp> hotData = new ArrayList<>();
    //我的应用数据
    public static List<MicroApp> apps = new ArrayList<>();
    //首页四个模块数据
    public List<DummyApp> dummyApps = new ArrayList<>();
    //首页轮播图数据
    public static List<HomePageArticle> indexArticles = new ArrayList<>();
    //应用收藏数据
    public static List<CacheApp> collectData = new ArrayList<>();
    //应用推荐数据
    public static List<CacheApp> recomendData = new ArrayList<>();
    //其他应用数据
    public static List<CacheApp> otherData = new ArrayList<>();
    //快捷菜单
    public static List<ShortFunctionBar> shortFunctionBarsData = new ArrayList<>();
    /**
     * Database helper from DBHelper.getInstance. Binding a URL row reads pending UpdateApp rows
     * through it, and getDataFromNet reads CacheApp rows through it.
     */
    private DBHelper dbHelper;
    /**
     * Working copy of the static apps list that the app section pages over. setAppData refills it
     * on every bind, and showMoreLayoutClick trims or refills it.
     */
    private List<MicroApp> appsShow = new ArrayList<MicroApp>();
    /**
     * Id read from a recommended app's test-version JSON. openRecomendApp sets it and
     * getDataFromNet sends it, so it must be set before each details request is made.
     */
    private long appId = 0;
    /**
     * Receives the app built by the details request: the stored CacheApp with appId if one exists,
     * otherwise a new one, before the response fields are copied into it.
     */
    private CacheApp testapp;
    private Dao<CacheApp, Long> cAppDao = null;
    /**
     * Static, so every adapter instance shares one expanded or collapsed flag for the app section;
     * showMoreLayoutClick reads it and then flips it.
     */
    private static boolean isClose = true;
    private boolean autoLogin = false;

    /**
     * Each collect page gets its own IndexAppPagerAdapter, and this field ends up holding only the
     * one created last. setCollectData notifies that adapter after it resizes the pager.
     */
    public IndexAppPagerAdapter<CacheApp> adapter;
    /**
     * Holds the adapter of the last page built by setAppData. delAppClickListener and the open
     * listeners call notifyDataSetChanged on it, so they rely on an app section having been bound
     * with at least one page.
     */
    public IndexAppPagerAdapter<MicroApp> appAdapter;
    public IndexDummyAdapter dumAppAdapter;
    /**
     * Page views for the collect pager. Every setCollectData call clears it first, so a rebind
     * replaces the pages instead of adding more.
     */
    private List<View> pagerList = new ArrayList<>();

    /**
     * Items per collect page for each line setting, at four per row. The ClientType_suda target
     * overwrites the single, two and three line values with 5, 10 and 15 when its branch runs, and
     * the new value stays in the field.
     */
    private int collectPageSize = 8;
    private int collectPageSize_TwoLines = 8;
    private int collectPageSize_SingleLine = 4;
    private int collectPageSize_ThreeLines = 12;
    private int collectTotalPage;//总页数
    /**
     * App count from SeuMobileUtil.getIndexAppTotal, read again on each bind of the collect, app
     * and index sections. showMoreLayoutClick trims appsShow down to this length.
     */
    private int indexAppTotal;
    private long RCComId;//日程组件ID

    private List<View> seuTabList = new ArrayList<>();
    private List<String> seuFourTablData = new ArrayList<>();
    private SeuFourTabViewpagerAdapter seuTabPagerAdapter;
    private seuFourTabGridAdapter seuFourTabGridAdapter;
    /**
     * Last tab index seen on the tabbed section, updated by page scrolls and tab taps. Because the
     * field outlives the holder, setSeuFourTabData restores that tab after every rebind.
     */
    private int seuFourTabCurrentPostion=0;
    /**
     * Rows of icons the tabbed pager is sized for: 2 by default and 3 on the ClientType_seu
     * target.
     */
    private int seuRows;//四个tab显示的行数

    public IndexImageIndicatorApapter imageAdapter;
    public IndexHeaderAdapter indexRightFuctionAdapter;
    public IndexRecommAppAdapter<CacheApp> recomendAdapter;
    private static boolean isHasUser = false;
    /**
     * Apps per page in the app section pager. The height formula in setAppData counts four apps
     * per row, so a full page is two rows.
     */
    private int mPageSize = 8;
    private int totalPage;//总页数
    private List<View> viewPagerList = new ArrayList<>();
    private long XSKBComId;//学生课表组件ID


    /**
     * The components list is stored as passed, not copied, so removals made here after a failed
     * validation or an app removal change the caller's list as well.
     */
    public IndexRecyclerAdapter(SudyActivity mCtx, List<Component> components) {
        this.mCtx = mCtx;
        this.inflater = LayoutInflater.from(this.mCtx);
        this.components = components;
        this.dbHelper = DBHelper.getInstance(mCtx);
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching rule wins. Component-id checks come before the app-name checks, and
        // those come before the component-type checks, so a component with id 5 never reaches the
        // type tests. Any component that matches no rule uses Type_Other and is drawn as an empty
        // view.
        Component component = components.get(position);
        if (component.getComId() == 1L)
            return Type_News;
        else if (component.getComId() == -1L)
            return Type_Index;
        else if (component.getComId() == 3L)
            return Type_App;
        else if (component.getComId() == 4L)
            return Type_Pending;
        else if (component.getComId() == 5L) {
            // Id 5 becomes the tabbed section on the ClientType_seu, ClientType_jssnu and
            // ClientType_njutcm targets, and the collect pager on every other target.
            if (Urls.TargetType == ConfigConstant.ClientType_seu || Urls.TargetType == ConfigConstant.ClientType_jssnu || Urls.TargetType == ConfigConstant.ClientType_njutcm)
                return Type_Seu_Four_Tab;
            else
                return Type_Collect_App;

        } else if (component.getComId() == 6L)
            return Type_Recomend_App;
        else if (component.getAppName() != null && component.getAppName().equals("学生课表") && Urls.TargetType == ConfigConstant.ClientType_jluzh)
            return Type_React_Classes;
        else if (component.getAppName() != null && component.getAppName().equals("日程") && Urls.TargetType == ConfigConstant.ClientType_jluzh)
            return Type_React_RiCheng;
        else if (component.getType() == Component.Component_UrlType)
            return Type_URL;
        else if (component.getType() == -20)
            return Type_Mine_Focus_Bar;
        else if (component.getType() == -30)
            return Type_UnLogin;
        else if (component.getType() == -40)
            return Type_Seu_Four_Tab;
        else if (component.getType() == Component.Component_LocalHtmlType) {
            // On the ClientType_luas target a local HTML component named "推荐应用" is drawn as the
            // collect section instead of a web view. Every other local HTML component gets the web
            // view.
            if (component.getAppName().equals("推荐应用") && Urls.TargetType == ConfigConstant.ClientType_luas) {
                return Type_Collect_App;
            } else {
                return Type_LocalHtml;
            }
        } else
            return Type_Other;
    }

    @Override
    public int getItemCount() {
        // One row per component, including components that map to Type_Other; these still take a
        // position and get an empty view.
        return components.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends on both the view type and the build's Urls.IndexType or
        // Urls.TargetType, but the holder class depends only on the view type. Every layout chosen
        // for a type must therefore contain the view ids that its holder looks up and uses.
        if (viewType == Type_News)//图片
        {
            // Index_Seu, Index_Dfxy and Index_Suda each have their own banner layout; every other
            // index type uses the generic image indicator layout.
            if (Urls.IndexType == ConfigConstant.Index_Seu) {
                return new NewsViewHolder(inflater.inflate(R.layout.index_seu_pager_news, parent, false));
            } else if (Urls.IndexType == ConfigConstant.Index_Dfxy) {
                return new NewsViewHolder(inflater.inflate(R.layout.index_dfxy_news, parent, false));
            } else if (Urls.IndexType == ConfigConstant.Index_Suda) {
                return new NewsViewHolder(inflater.inflate(R.layout.index_suda_pager_news, parent, false));
            } else {
                return new NewsViewHolder(inflater.inflate(R.layout.index_imageindicator, parent, false));
            }

        } else if (viewType == Type_Index)//首页
        {
            return new IndexViewHolder(inflater.inflate(R.layout.index_index_first, parent, false));
        } else if (viewType == Type_App)//包含应用图片
        {
            return new AppViewHolder(inflater.inflate(R.layout.index_app, parent, false));
        } else if (viewType == Type_Pending)//待办
        {
            return new PendViewHolder(inflater.inflate(R.layout.index_remark, parent, false));
        } else if (viewType == Type_Collect_App) {
            if (Urls.IndexType == ConfigConstant.Index_Seu) {
                return new CollectViewHolder(inflater.inflate(R.layout.index_seu_collect, parent, false));
            } else if (Urls.IndexType == ConfigConstant.Index_Zyful) {
                return new CollectViewHolder(inflater.inflate(R.layout.index_zyful_collect, parent, false));
            } else {
                return new CollectViewHolder(inflater.inflate(R.layout.index_header_app_collect, parent, false));
            }
        } else if (viewType == Type_Recomend_App) {
            return new RecommdViewHolder(inflater.inflate(R.layout.index_recommend_hot_app, parent, false));
        } else if (viewType == Type_Seu_Four_Tab) {
            if (Urls.IndexType == ConfigConstant.Index_Dfxy)
                return new SeuFourTabViewHolder(inflater.inflate(R.layout.index_dfxy_four_tab_layout, parent, false));
            else
                return new SeuFourTabViewHolder(inflater.inflate(R.layout.index_seu_four_tab_layout, parent, false));

        } else if (viewType == Type_URL || viewType == Type_LocalHtml)//URL组件
        {
            // URL and local HTML components share UrlViewHolder, so both are bound the same way:
            // update-card check, optional fixed height, then a URL load.
            if (Urls.IndexType == ConfigConstant.Index_Seu) {
                return new UrlViewHolder(inflater.inflate(R.layout.index_seu_url, parent, false));
            } else {
                return new UrlViewHolder(inflater.inflate(R.layout.index_url_componment, parent, false));
            }

        } else if (viewType == Type_React_Classes) {
            // Both React types inflate the same layout. onBindViewHolder has no branch for their
            // holders, so these rows show the layout as inflated.
            return new ReactClassesHolder(inflater.inflate(R.layout.index_react_component, parent, false));
        } else if (viewType == Type_React_RiCheng) {
            return new ReactRiChengHolder(inflater.inflate(R.layout.index_react_component, parent, false));
        } else if (viewType == Type_Mine_Focus_Bar) {
            // The focus bar has its own layout for each index type, and the ClientType_shiep
            // target gets a variant of the Index_Seu one.
            if (Urls.IndexType == ConfigConstant.Index_Seu) {
                if (Urls.TargetType == ConfigConstant.ClientType_shiep) {
                    return new MineFocusBarHolder(inflater.inflate(R.layout.index_seu_mine_new_focus, parent, false));
                } else {
                    return new MineFocusBarHolder(inflater.inflate(R.layout.index_seu_mine_focus_bar, parent, false));
                }
            } else if (Urls.IndexType == ConfigConstant.Index_Dfxy) {
                return new MineFocusBarHolder(inflater.inflate(R.layout.index_dfxy_mine_focus_bar, parent, false));
            } else if (Urls.IndexType == ConfigConstant.Index_Suda) {
                return new MineFocusBarHolder(inflater.inflate(R.layout.index_suda_mine_focus_bar, parent, false));
            } else
                return new MineFocusBarHolder(inflater.inflate(R.layout.index_mine_focus_bar, parent, false));
        } else if (viewType == Type_UnLogin) {
            return new UnLoginHolder(inflater.inflate(R.layout.index_unlogin, parent, false));
        }

        // Fallback for Type_Other and any unknown code: a bare View in an anonymous holder. It
        // matches none of the holder checks in onBindViewHolder, so it is never bound.
        return new RecyclerView.ViewHolder(new View(mCtx)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_base, int position) {
        // Binding dispatches on the holder's class, not on the view type. A holder class with no
        // branch below, such as the React holders, is left exactly as inflated.
        final Component component = components.get(position);
        if (holder_base instanceof NewsViewHolder) {
            // Only the ClientType_simc target shows the user info area and the shortcut grid here.
            // The check just below can switch the shortcut grid back on, so the two checks must
            // stay in this order.
            if (Urls.TargetType == ConfigConstant.ClientType_simc) {
                ((NewsViewHolder) holder_base).appInfo_layout.setVisibility(View.VISIBLE);
                ((NewsViewHolder) holder_base).gridRightFunctionLayout.setVisibility(View.VISIBLE);
            } else {
                ((NewsViewHolder) holder_base).appInfo_layout.setVisibility(View.GONE);
                ((NewsViewHolder) holder_base).gridRightFunctionLayout.setVisibility(View.GONE);
            }
            // The shortcut grid is shown for Index_Seu only when shortFunctionBarsData has
            // entries, and for Index_Dfxy in every case.
            if ((Urls.IndexType == ConfigConstant.Index_Seu && shortFunctionBarsData.size() > 0) || Urls.IndexType == ConfigConstant.Index_Dfxy) {
                ((NewsViewHolder) holder_base).gridRightFunctionLayout.setVisibility(View.VISIBLE);
            }
            setNewsData((NewsViewHolder) holder_base);

        } else if (holder_base instanceof AppViewHolder) {
            setAppData((AppViewHolder) holder_base);

        } else if (holder_base instanceof IndexViewHolder) {
            IndexViewHolder holder = (IndexViewHolder) holder_base;
            // The index grid is set to four columns on every bind, whatever the layout declares.
            holder.gridView.setNumColumns(4);
            setIndexData(holder);
        } else if (holder_base instanceof MineFocusBarHolder) {
            if (Urls.IndexType == ConfigConstant.Index_Suda) {
                // An alpha of 35 out of 255 turns the current skin's primary colour into a faint
                // tint. SkinCompatResources reads the colour from the active skin, so the tint
                // follows skin changes on the next bind.
                int colorAlpha = ColorUtils.setAlphaComponent(SkinCompatResources.getColor(mCtx, R.color.primaryColor), 35);
                ((MineFocusBarHolder) holder_base).mSudaMineFocusBarRl.setBackgroundColor(colorAlpha);
                ((MineFocusBarHolder) holder_base).managerComponentTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In each of the three branches a tap opens ComponentConfigActivity for a
                        // signed-in user and the login screen otherwise. They differ only in which
                        // view takes the tap, because MineFocusBarHolder looks up only the views
                        // for the current IndexType.
                        if (SeuMobileUtil.getCurrentUser() != null) {
                            Intent it = new Intent(mCtx, ComponentConfigActivity.class);
                            mCtx.startActivity(it);
                        } else {
                            SeuMobileUtil.startLoginActivityForIndexResult(mCtx);
                        }
                    }
                });
            } else if (Urls.IndexType == ConfigConstant.Index_Dfxy) {
                ((MineFocusBarHolder) holder_base).manage_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SeuMobileUtil.getCurrentUser() != null) {
                            Intent it = new Intent(mCtx, ComponentConfigActivity.class);
                            mCtx.startActivity(it);
                        } else {
                            SeuMobileUtil.startLoginActivityForIndexResult(mCtx);
                        }
                    }
                });
            } else {
                ((MineFocusBarHolder) holder_base).managerComponentLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SeuMobileUtil.getCurrentUser() != null) {
                            Intent it = new Intent(mCtx, ComponentConfigActivity.class);
                            mCtx.startActivity(it);
                        } else {
                            SeuMobileUtil.startLoginActivityForIndexResult(mCtx);
                        }
                    }
                });
            }


        } else if (holder_base instanceof PendViewHolder) {
            PendViewHolder holder = (PendViewHolder) holder_base;
            // Fills the status fields with defaults first and then, when the device is on the
            // matching network, with live values that arrive later.
            setWifiData(holder);
            holder.wifiSetTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (holder_base instanceof CollectViewHolder) {
            setCollectData((CollectViewHolder) holder_base);
        } else if (holder_base instanceof SeuFourTabViewHolder) {
            setSeuFourTabData((SeuFourTabViewHolder) holder_base);

        } else if (holder_base instanceof UnLoginHolder) {
            setUnLoginData((UnLoginHolder) holder_base);
        } else if (holder_base instanceof RecommdViewHolder) {
            RecommdViewHolder holder = (RecommdViewHolder) holder_base;
            holder.gridView.setNumColumns(4);
            setRecomendData(holder);
        } else if (holder_base instanceof UrlViewHolder) {//URL
            UrlViewHolder holder = (UrlViewHolder) holder_base;
            // The embedded page is shown without zoom controls, wide viewport or overview mode and
            // without password saving, and the web view does not take focus in touch mode.
            holder.webview.getSettings().setBuiltInZoomControls(false);
            holder.webview.getSettings().setUseWideViewPort(false);
            holder.webview.getSettings().setSavePassword(false);
            holder.webview.getSettings().setLoadWithOverviewMode(false);
            holder.webview.setFocusableInTouchMode(false);
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                holder.webview.setVerticalScrollBarEnabled(false);
            }
            // The update card is tagged with the component's app id as text. It is the same text
            // that is posted in AppUpdateEvent when the user cancels the update.
            holder.updateView.setTag(component.getAppId() + "");
            try {
                // Looks up pending updates whose orginAppId equals this component's app id. Any
                // matching row shows the update card, and only the first row is used.
                List<UpdateApp> uas = dbHelper.getUpdateAppDao().queryForEq("orginAppId", component.getAppId());
                if (uas != null && uas.size() > 0) {
                    // A pending update moves Urls.SetCommponet from SetCommponet_NotNeed to
                    // SetCommponet_Need; any other value is left as it is.
                    if (Urls.SetCommponet == ConfigConstant.SetCommponet_NotNeed) {
                        Urls.SetCommponet = ConfigConstant.SetCommponet_Need;
                    }
                    final ItemIndexUpdateLayout updateView = holder.updateView;
                    holder.updateView.setVisibility(View.VISIBLE);

                    // With no active network getActiveNetworkInfo returns null and the card is
                    // hidden. On Wi-Fi the card goes to state 1 and the update starts at once. On
                    // any other network it goes to state 0 and waits for the user to tap update or
                    // cancel.
                    NetworkInfo info = ((ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
                    if (info != null) {
                        if (info.getTypeName().equalsIgnoreCase("wifi")) {
                            holder.updateView.setState(1);
                            UpdateApp ua = uas.get(0);
                            updateIndexCard(ua, updateView);
                        } else {
                            holder.updateView.setState(0);
                            // The listener uses the first row of the list queried during this
                            // bind, read when the user taps.
                            holder.updateView.setUpdateListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UpdateApp ua = uas.get(0);
                                    updateIndexCard(ua, updateView);
                                }
                            });
                            // Cancelling hides the card for this row and posts AppUpdateEvent with
                            // the app id, so subscribers on the default EventBus learn that this
                            // update was declined.
                            holder.updateView.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateView.setVisibility(View.GONE);
                                    AppUpdateEvent event = new AppUpdateEvent(component.getAppId() + "");
                                    EventBus.getDefault().post(event);
                                }
                            });
                        }
                    } else {
                        holder.updateView.setVisibility(View.GONE);
                    }
                } else {
                    holder.updateView.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                // A failed query is only printed, and the card keeps whatever visibility the
                // holder already had.
                e.printStackTrace();
            }

            //调整webview高度
            if (component.getHeight() != 0) {
                Log.e("test", "测试" + component.getName() + "___高度" + component.getHeight());
                int webViewHegiht = UICommonUtil.dp2px(mCtx, component.getHeight());
                FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, webViewHegiht);
                holder.webview.setLayoutParams(mParams);
            }

            // Without a network the URL is not built, and the web view keeps whatever it showed
            // before. With a network the load happens in the callback, which can run later if a
            // validation code has to be fetched first.
            if (NetWorkHelper.isNetworkAvailable(mCtx)) {
                constructUrlParams(component, new OnGetParamMapSuccess() {
                    @Override
                    public void onSuccess(boolean valid, ParameterMap paramMap) {
                        // An invalid result means constructUrlParams has already removed this
                        // component, so nothing is loaded.
                        if (valid) {
                            // 构造完整的URL
                            StringBuilder urlBuilder = new StringBuilder();
                            String urlStr = component.getMainUrl();
                            // A main URL with no question mark gets one before the parameters. A
                            // URL that already has a query gets an ampersand, so the new
                            // parameters extend the existing query instead of starting a second
                            // one.
                            if (urlStr.lastIndexOf("?") == -1) // 没有查询参数
                                urlBuilder.append(urlStr).append("?");
                            else // 有参数，那么后面接着添加新的参数即可
                                urlBuilder.append(urlStr).append("&");

                            urlBuilder.append(paramMap.toString());
                            // 传递JS适应参数
                            JSAddress address = new JSAddress("w", String.valueOf(component.getComId()));
                            // 加载URL
                            ((UrlViewHolder) holder_base).webview.loadUrl(urlBuilder.toString(),
                                    address.toString());
                        }
                    }
                });

            }


        }
    }

    /**
     * Reports its result through successListener instead of returning it, because a validation
     * code may have to be fetched first. If no app can be loaded for the component's app id, it
     * returns without calling the listener and the web view is not loaded.
     */
    private void constructUrlParams(final Component component, final OnGetParamMapSuccess successListener) {
        // 先检查应用本地是否保存了有效的验证参数，如果没有，需要重新获取
        MicroApp cacheApp = AppOperationUtil.load(component.getAppId());
        if (cacheApp == null) {
            return;
        }
        // Anonymous apps need no code, so the parameters are built and reported at once.
        if (cacheApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) // 不需要验证
        {
            ParameterMap paramMap = constructUrlParams(cacheApp, component);
            successListener.onSuccess(true, paramMap);
        } else {
            boolean containsValidCode = SettingManager.containsValidCode(mCtx, cacheApp);
            // A new code is fetched when the saved code is missing or its timestamp is no longer
            // valid, unless the app is trusted anonymous. For example, a trusted anonymous app
            // with no saved code skips the fetch and goes to the direct build below.
            if ((!containsValidCode || !DateUtil.isValidTimeStamp(mCtx, cacheApp))
                    && cacheApp.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
                SeuMobileUtil.getAppValidCode(cacheApp, new OnGetAppValidateCodeSuccess() {
                    @Override
                    public void onSuccess(boolean isValid) {
                        if (isValid) {
                            ParameterMap paramMap = constructUrlParams(cacheApp, component);
                            successListener.onSuccess(true, paramMap);
                        } else {
                            // A failed validation removes the component from the shared list and
                            // redraws every row, so the section disappears instead of showing a
                            // page that cannot load.
                            components.remove(component);
                            notifyDataSetChanged();
                            successListener.onSuccess(false, null);
                        }
                    }
                });
            } else {
                ParameterMap paramMap = constructUrlParams(cacheApp, component);
                successListener.onSuccess(true, paramMap);
            }
        }

    }

    /**
     * Builds the signed parameter map for one app and records a visit first. Each URL build is
     * therefore counted, including the one made when the same row is bound again.
     */
    private ParameterMap constructUrlParams(MicroApp cacheApp, Component component) {
        AppOperationUtil.saveVisitStatistic(cacheApp, mCtx);

        ParameterMap paramMap = SeuMobileUtil.buildSignUrlParam(mCtx, cacheApp);
        // 增加组件参数
        if (cacheApp.getType() == MicroApp.AppType_NativeApk) {
            IntentPath intentPath = AppOperationUtil.getIntentPath(component.getMainUrl());
            ComponentName componentName = new ComponentName(cacheApp.getInstallUrl(), intentPath.getName());
            try {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                if (intentPath.getParams() != null) {
                    for (String key : intentPath.getParams().keySet()) {
                        paramMap.putParameter(key, intentPath.getParams().get(key));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                SeuLogUtil.error(ex);
                ToastUtil.show("构建url参数出错！");
            }
        }
        return paramMap;
    }

    /**
     * Starts the update through AppOperationUtil with a listener that hides the card once the
     * install ends either way. Success also posts AppUpdateEvent with "ok" so that subscribers on
     * the default EventBus can refresh.
     */
    private void updateIndexCard(final UpdateApp ua, final ItemIndexUpdateLayout updateView) {
        AppInstallListener aiListerner = new AppInstallListener() {
            @Override
            public void onInstallSuccess() {
                AppUpdateEvent event = new AppUpdateEvent("ok");
                EventBus.getDefault().post(event);
                updateView.setVisibility(View.GONE);
                if (Urls.SetCommponet == ConfigConstant.SetCommponet_Need) {
                    Urls.SetCommponet = ConfigConstant.SetCommponet_Need;
                }
            }

            @Override
            public void onInstallFailure() {
                super.onInstallFailure();
                if (Urls.SetCommponet == ConfigConstant.SetCommponet_Need) {
                    Urls.SetCommponet = ConfigConstant.SetCommponet_Need;
                }
                updateView.setVisibility(View.GONE);

            }
        };
        AppOperationUtil appOperationUtil = AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_DEFAULT).setInstallListener(aiListerner);
        appOperationUtil.doUpdateApp(ua);
    }


    /**
     * The position indexes the static apps list. AdapterView reports INVALID_POSITION when no item
     * is under the tap, and that value is ignored.
     */
    private void openMicroApp(int position) {
        if (position == GridView.INVALID_POSITION)
            return;

        final MicroApp app = apps.get(position);
        openMicroApp(app);
    }

    /**
     * Opens an app through AppOperationUtil with a listener that cleans up when the app cannot be
     * opened or is deleted. Both paths remove every component whose app id equals the app's
     * orginAppId. An open failure also uninstalls the app and removes it from appsShow; a delete
     * only removes it from apps.
     */
    private void openMicroApp(final MicroApp app) {
        AppOperationUtil operUtil = AppOperationUtil.getInstance(mCtx);
        // 增加打开监听，如果应用打开失败，通知列表删除此项
        AppOpenListener listener = new AppOpenListener() {
            @Override
            public void onOpenFailure() {//打开失败，删除app应用
                // Walks from the end, so removing an element only shifts elements already visited.
                // A forward loop would skip the element that follows each removal.
                for (int i = components.size(); i > 0; i--) {
                    Component component = components.get(i - 1);
                    if (component.getAppId() == app.getOrginAppId()) {
                        components.remove(component);
                    }
                }

                AppOperationUtil.uninstallApp(app, mCtx);
                apps.remove(app);
                appsShow.remove(app);
                appAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onDelete() {
                for (int i = components.size(); i > 0; i--) {
                    Component component = components.get(i - 1);
                    if (component.getAppId() == app.getOrginAppId()) {
                        components.remove(component);
                    }
                }

                apps.remove(app);
                appAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        };
        operUtil.setOpenListener(listener);
        // Apps of type 5 are not opened here. For them the persisted NEED_REFRESH_INDEX flag is
        // cleared only when isLast is set.
        if (app.getType() != 5) {
            // On the ClientType_suda target with AppSetCom_NotNeed, SetCommponet is set to
            // SetCommponet_NotNeed before each open.
            if (Urls.TargetType == ConfigConstant.ClientType_suda && Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed) {
                Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
            }
            operUtil.openAppMethod(app);
        } else {

            if (app.isLast()) {
                PreferenceUtil.getInstance(mCtx).savePersistSys("NEED_REFRESH_INDEX", false);
            }
        }

    }

    /**
     * 收藏部分的头部布局
     *
     * @param holder
     */
    private void setCollectData(final CollectViewHolder holder) {
        // The line setting decides both the page size and the row count below. It is compared with
        // the CollectLine constants, and the three-line row rules also apply to any value other
        // than single or two.
        String lines = PreferenceUtil.getInstance(mCtx).queryPersistSysString(SeuMobileUtil.SP_CollectLines);
        indexAppTotal = SeuMobileUtil.getIndexAppTotal(mCtx);
        PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.SP_CollectIsBanner);
        pagerList.clear();
        AppViewPagerAdapter appViewPagerAdapter = new AppViewPagerAdapter(pagerList);
        // With no collected apps the pager gets an empty adapter and the height of one row, so the
        // section stays in place with its add button.
        if (collectData.size() != 0)//有数据添加
        {
            // The ClientType_luas target puts every collected app in one grid, with page arguments
            // 0 and 0. Its height is worked out from all of those apps further down.
            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                GridView gridView = (GridView) inflater.inflate(R.layout.index_app_griview_layout, holder.collectViewpager, false);
                adapter = new IndexAppPagerAdapter<>(mCtx, collectData, this, 0, 0);
                gridView.setAdapter(adapter);
                pagerList.add(gridView);

            } else {
                if (lines.equals(SeuMobileUtil.CollectLine_Single)) {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        collectPageSize_SingleLine = 5;
                    }
                    // The page count is the item count divided by the page size, rounded up: 11
                    // apps at 8 per page give 2 pages, and the second holds 3. Each page gets its
                    // own GridView and an adapter told its page index and page size.
                    collectTotalPage = (int) Math.ceil((collectData.size() * 1.0) / collectPageSize_SingleLine);
                    for (int i = 0; i < collectTotalPage; i++) {
                        GridView gridView = (GridView) inflater.inflate(R.layout.index_app_griview_layout, holder.collectViewpager, false);
                        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                            gridView.setNumColumns(5);
                        }
                        adapter = new IndexAppPagerAdapter<>(mCtx, collectData, this, i, collectPageSize_SingleLine);
                        gridView.setAdapter(adapter);
                        pagerList.add(gridView);

                    }
                } else if (lines.equals(SeuMobileUtil.CollectLine_Two)) {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        collectPageSize_TwoLines = 10;
                    }
                    collectTotalPage = (int) Math.ceil((collectData.size() * 1.0) / collectPageSize_TwoLines);
                    for (int i = 0; i < collectTotalPage; i++) {
                        GridView gridView = (GridView) inflater.inflate(R.layout.index_app_griview_layout, holder.collectViewpager, false);
                        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                            gridView.setNumColumns(5);
                        }
                        adapter = new IndexAppPagerAdapter<>(mCtx, collectData, this, i, collectPageSize_TwoLines);
                        gridView.setAdapter(adapter);
                        pagerList.add(gridView);

                    }
                } else if (lines.equals(SeuMobileUtil.CollectLine_Three)) {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        collectPageSize_ThreeLines = 15;
                    }
                    collectTotalPage = (int) Math.ceil((collectData.size() * 1.0) / collectPageSize_ThreeLines);
                    for (int i = 0; i < collectTotalPage; i++) {
                        GridView gridView = (GridView) inflater.inflate(R.layout.index_app_griview_layout, holder.collectViewpager, false);
                        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                            gridView.setNumColumns(5);
                        }
                        adapter = new IndexAppPagerAdapter<>(mCtx, collectData, this, i, collectPageSize_ThreeLines);
                        gridView.setAdapter(adapter);
                        pagerList.add(gridView);

                    }
                }

            }

            // The indicator is told the page count and is hidden when there are fewer than two
            // pages, because there is nothing to switch between.
            holder.collectViewpager.setAdapter(appViewPagerAdapter);
            holder.springIndicator.setViewPager(holder.collectViewpager, collectTotalPage);
            appViewPagerAdapter.notifyDataSetChanged();
            if (collectTotalPage < 2) {
                holder.springIndicator.setVisibility(View.GONE);
            } else {
                holder.springIndicator.setVisibility(View.VISIBLE);
            }

            // Height is the row count times the item height, plus a 10 dp gap between rows. For
            // example, 6 apps with the two-line setting give 2 rows, so 2 × 70 + 10 = 150 dp. The
            // luas and suda targets count rows from all apps instead, at 4 and 5 per row.
            int pageItemHeight = 70;
            pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);
            if (Urls.TargetType == ConfigConstant.ClientType_njutcm || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
                pageItemHeight = 80;
                pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);
            }
            // The row count is capped by the line setting but shrinks when fewer apps are
            // collected: with the three-line setting, 3 apps give 1 row, 7 give 2, and 9 or more
            // give 3.
            int lineNum = 2;
            if (lines.equals(SeuMobileUtil.CollectLine_Single)) {
                lineNum = 1;
            } else if (lines.equals(SeuMobileUtil.CollectLine_Two)) {
                if (collectData.size() > 4) {
                    lineNum = 2;
                } else {
                    lineNum = 1;
                }

            } else {
                if (collectData.size() > 8) {
                    lineNum = 3;
                } else if (collectData.size() > 4) {
                    lineNum = 2;
                } else {
                    lineNum = 1;
                }
            }

            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                lineNum = (int) Math.ceil((double) collectData.size() / (double) 4);
            }
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                lineNum = (int) Math.ceil((double) collectData.size() / (double) 5);
            }
            int padding = 10;
            padding = UICommonUtil.dp2px(mCtx, padding);
            // lineNum is reused here to hold the height in pixels instead of the row count.
            lineNum = pageItemHeight * lineNum + (lineNum - 1) * padding;

            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineNum);
            params.setMargins(0, UICommonUtil.dp2px(mCtx, 5), 0,
                    UICommonUtil.dp2px(mCtx, 5));
            if (holder.collectViewpager != null) {
                holder.collectViewpager.setLayoutParams(params);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            appViewPagerAdapter.notifyDataSetChanged();
        } else //无数据
        {
            holder.springIndicator.setVisibility(View.GONE);
            holder.collectViewpager.setAdapter(appViewPagerAdapter);
            int pageItemHeight = 70;
            pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);

            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageItemHeight);
            params.setMargins(0, UICommonUtil.dp2px(mCtx, 5), 0,
                    UICommonUtil.dp2px(mCtx, 5));

            if (holder.collectViewpager != null) {
                holder.collectViewpager.setLayoutParams(params);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            appViewPagerAdapter.notifyDataSetChanged();
        }

        if (Urls.TargetType == ConfigConstant.ClientType_usts) {
            holder.collect_linearlayout.setBackgroundColor(ContextCompat.getColor(mCtx, R.color.white));

        }

        // Adding apps needs a signed-in user. NoFastClickUtil drops a second tap that comes too
        // soon, so the add screen is not started twice.
        holder.mCollectAddLl.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SeuMobileUtil.getCurrentUser() != null) {
                            if (!NoFastClickUtil.isFastDoubleClick()) {
                                Intent it = new Intent(mCtx, ShtvuAddAppActivity.class);
                                mCtx.startActivity(it);
                            }
                        } else {
                            SeuMobileUtil.startLoginActivityForIndexResult(mCtx);

                        }

                    }
                });
    }

    /**
     * Builds one page per tab title, in title order, so tabs and pages stay aligned. The
     * ClientType_jssnu target uses a different set and order of titles. Each page shows its
     * no-data view instead of its grid when its list is empty.
     */
    private void setSeuFourTabData(SeuFourTabViewHolder holder) {
        seuFourTablData.clear();
        seuTabList.clear();
        if(Urls.TargetType!=ConfigConstant.ClientType_jssnu) {
            seuFourTablData.add("我的收藏");
            seuFourTablData.add("热门应用");
            seuFourTablData.add("历史应用");
        }else {
            seuFourTablData.add("最近使用");
            seuFourTablData.add("我的收藏");
            seuFourTablData.add("推荐应用");
        }
        // The pager adapter gets the same two lists that the loop below fills, so it sees every
        // page once the loop ends.
        seuTabPagerAdapter = new SeuFourTabViewpagerAdapter(seuTabList, seuFourTablData);
        for (String item : seuFourTablData) {
            // The history page shows the static apps list. It is the only page whose grid adapter
            // is linked back to this adapter.
            if (item.equals("历史应用") || item.equals("最近使用")) {
                View view = inflater.inflate(R.layout.item_index_seu_four_tab_layout, holder.seuTab, false);
                GridView gridView =  view.findViewById(R.id.appInfo_index);
                LinearLayout noData =  view.findViewById(R.id.no_data);
                if(apps.size()==0){
                    noData.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }else {
                    noData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
                seuFourTabGridAdapter = new seuFourTabGridAdapter(mCtx, apps,"history");
                seuFourTabGridAdapter.setIndexAdapter(this);
                gridView.setAdapter(seuFourTabGridAdapter);
                seuTabList.add(view);
            }
            // The hot or recommended page shows recomendData.
            if (item.equals("热门应用")||item.equals("推荐应用")) {
                View view = inflater.inflate(R.layout.item_index_seu_four_tab_layout, holder.seuTab, false);
                GridView gridView =  view.findViewById(R.id.appInfo_index);
                seuFourTabGridAdapter = new seuFourTabGridAdapter(mCtx, recomendData,"hot");
                gridView.setAdapter(seuFourTabGridAdapter);
                LinearLayout noData =  view.findViewById(R.id.no_data);
                if(recomendData.size()==0){
                    noData.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }else {
                    noData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
                seuTabList.add(view);
            }
            // The collect page shows collectData.
            if (item.equals("我的应用")||item.equals("我的收藏")) {
                // The collect page is always created; an empty list shows the no-data view.
                    View view = inflater.inflate(R.layout.item_index_seu_four_tab_layout, holder.seuTab, false);
                    GridView gridView =  view.findViewById(R.id.appInfo_index);
                    LinearLayout noData =  view.findViewById(R.id.no_data);
                    if(collectData.size()==0){
                        noData.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                    }else {
                        noData.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                    seuFourTabGridAdapter = new seuFourTabGridAdapter(mCtx,collectData,"collect");
                    gridView.setAdapter(seuFourTabGridAdapter);
                    seuTabList.add(view);
            }
            if (item.equals("其他应用")) {
                View view = inflater.inflate(R.layout.item_index_seu_four_tab_layout, holder.seuTab, false);
                GridView gridView = (GridView) view.findViewById(R.id.appInfo_index);
                LinearLayout noData =  view.findViewById(R.id.no_data);
                if(otherData.size()==0){
                    noData.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }else {
                    noData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
                seuFourTabGridAdapter = new seuFourTabGridAdapter(mCtx,otherData,"other");
                gridView.setAdapter(seuFourTabGridAdapter);
                seuTabList.add(view);
            }
        }
        holder.seuTab.setAdapter(seuTabPagerAdapter);
        holder.fourTabIndicator.setViewPager( holder.seuTab);
        // Scrolling stores the index of the page at the left edge of the scroll, and tab taps
        // store the tapped index. setCurrentTab restores that value further down.
        holder.seuTab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                seuFourTabCurrentPostion = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        holder.fourTabIndicator.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                seuFourTabCurrentPostion =position;
                Log.e("jyang", "seuFourTabCurrentPostion1: "+seuFourTabCurrentPostion );
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Pager height is rows times row height with no gaps: 2 × 80 dp by default, 3 × 80 = 240
        // dp on ClientType_seu, and 2 × 90 = 180 dp on the jssnu, xyvtc and njutcm targets.
        seuRows = 2;
        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
            seuRows = 3;
        }
        int pageItemHeight = 80;//单行高度
        pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);
        if (Urls.TargetType == ConfigConstant.ClientType_jssnu||Urls.TargetType == ConfigConstant.ClientType_xyvtc || Urls.TargetType == ConfigConstant.ClientType_njutcm) {
            pageItemHeight = 90;
            pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);
        }
        int lineNum = seuRows * pageItemHeight;//多行总高度
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineNum);
        params.setMargins(0, UICommonUtil.dp2px(mCtx, 5), 0,
                UICommonUtil.dp2px(mCtx, 5));
        if (holder.seuTab != null) {
            holder.seuTab.setLayoutParams(params);
            // seuFourTabGridAdapter holds only the adapter of the last page built, so only that
            // page is refreshed here.
            if (seuFourTabGridAdapter != null) {
                seuFourTabGridAdapter.notifyDataSetChanged();
            }
        }
            Log.e("jyang", "seuFourTabCurrentPostion2: "+seuFourTabCurrentPostion );
            // Restores the tab remembered from before the rebind; on the first bind it is 0.
            holder.fourTabIndicator.setCurrentTab(seuFourTabCurrentPostion);

        seuTabPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 推荐应用部分的头部布局
     *
     * @param holder
     */
    private void setRecomendData(RecommdViewHolder holder) {
        // Taps open the recommended app at that grid position.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRecomendApp(position);
            }
        });
        holder.showMoreView.setVisibility(View.GONE);
        recomendAdapter = new IndexRecommAppAdapter<>(mCtx, recomendData, this);
        // Adding 3 before dividing by 4 and truncating rounds the row count up: 5 apps give 8 / 4
        // = 2 rows and 160 dp, while 4 apps give 7 / 4 = 1.75, so 1 row and 80 dp.
        int lines = (int) ((recomendData.size() + 3) / Double.parseDouble(4 + ""));
        int alllineNum = lines * UICommonUtil.dp2px(mCtx, 80);
        // An empty list gets only enough height for one 18 sp line. The remind text, set as the
        // grid's empty view, shows there.
        if (recomendData.size() == 0) {
            alllineNum = UICommonUtil.sp2px(mCtx, 18);
        }
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alllineNum);
        if (holder.gridView != null) {
            holder.gridView.setLayoutParams(params);
            holder.gridView.setAdapter(recomendAdapter);
        }

        holder.gridView.setEmptyView(holder.remind);

    }

    /**
     * Type 5 apps are ignored. Otherwise the app's test-version text is read as JSON. If it has an
     * id, the app details are fetched by that id before opening; if not, the app is opened as
     * stored.
     */
    private void openRecomendApp(int position) {
        if (position == GridView.INVALID_POSITION)
            return;

        CacheApp app = recomendData.get(position);
        AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
        if (app.getType() != 5) {
            try {
                if (Urls.TargetType == ConfigConstant.ClientType_suda && Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed) {
                    Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
                }
                JSONObject msv = new JSONObject(app.getTestVersion());
                if (msv.has("id")) {
                    appId = Long.parseLong(msv.getString("id"));
                    //获得js测试版本等参数
                    getDataFromNet();
                } else {
                    util.open(app);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                SeuLogUtil.error(ex);
            }
        }
    }

    /**
     * Posts the id held in appId to the details endpoint. When the result is "1", the stored
     * CacheApp with that id, or a new one, is filled from the data object and opened. Other
     * results log the reason, and a failed request only runs the parent handler.
     */
    private void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject vo = response.getJSONObject("data");
                            try {
                                cAppDao = dbHelper.getCacheAppDao();
                                testapp = cAppDao.queryForId(appId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            // queryForId returns null when no row has the id, and a new CacheApp
                            // takes its place.
                            if (testapp == null) {
                                testapp = new CacheApp();
                            }
                            JSONObjectUtil.setApp(vo, testapp);
                            AppCollectUtil.getInstance(mCtx).open(testapp);
                        } else {
                            SeuLogUtil.error(TAG, Urls.Query_AppDetails_URL + "接口错误:" + response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }

                // The parent handler runs after the response is handled, and also when the
                // response is null.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }


    /**
     * Reports the URL parameters. valid false comes with a null map and means the component has
     * already been removed.
     */
    private interface OnGetParamMapSuccess {
        void onSuccess(boolean valid, ParameterMap paramMap);
    }

    /**
     * 去除微应用
     */
    public void delAppClickListener(final MicroApp item) {
        // After the user confirms, every component for the app is removed, walking backward as in
        // openMicroApp. The app is then uninstalled and removed from apps, and both this adapter
        // and the app page adapter redraw.
        AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                for (int i = components.size(); i > 0; i--) {
                    Component component = components.get(i - 1);
                    if (component.getAppId() == item.getOrginAppId()) {
                        components.remove(component);
                    }
                }

                AppOperationUtil.uninstallApp(item, mCtx);
                ToastUtil.show("移除成功");
                apps.remove(item);
                appAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            }
        }, new String[]{mCtx.getResources().getString(R.string.tip_app_delete_tip)});
    }

    public void setNewsData(NewsViewHolder holder) {
        // The offscreen limit equals the number of articles, so the pager keeps every article page
        // alive.
        imageAdapter = IndexImageIndicatorApapter.getInstance(mCtx, indexArticles);
        holder.mPager.setOffscreenPageLimit(indexArticles.size());
        holder.mPager.setAdapter(imageAdapter);
        // Gallery style shows the neighbouring cards: a 20 px page margin, a card transformer and
        // a 16:9 height taken from the width minus 120 dp. On a 1080 px wide screen at density 3
        // that is (1080 − 360) × 9 / 16 = 405 px, and the dot indicator is hidden.
        if (Urls.GalleryStyle == ConfigConstant.Gallery_Style_Need) {
            holder.mPager.setPageMargin(20);

            holder.mPager.setPageTransformer(true, new CardTransformer());
            // The cast requires the pager's parent in every banner layout to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mPager.getLayoutParams();
            params.height = (mCtx.getResources().getDisplayMetrics().widthPixels - UICommonUtil.dp2px(mCtx, 120)) * 9 / 16;
            holder.mPager.setLayoutParams(params);
            holder.mIndicator.setVisibility(View.GONE);
        } else {
            // The flat style starts at 160 dp. ClientType_jluzh uses a 16:9 height from the width
            // minus 20 dp, plus the 50 dp indicator margin set in NewsViewHolder. Index_Suda uses
            // 250 dp and ClientType_usts a third of the width minus 20 dp. The first test that
            // matches wins.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mPager.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.height = UICommonUtil.dp2px(mCtx, 160);
            if (Urls.TargetType == ConfigConstant.ClientType_jluzh) {
                params.height = (mCtx.getResources().getDisplayMetrics().widthPixels - UICommonUtil.dp2px(mCtx, 20)) * 9 / 16 + UICommonUtil.dp2px(mCtx, 50);
            } else if (Urls.IndexType == ConfigConstant.Index_Suda) {
                params.height = UICommonUtil.dp2px(mCtx, 250);
            } else if (Urls.TargetType == ConfigConstant.ClientType_usts) {
                params.height = (mCtx.getResources().getDisplayMetrics().widthPixels - UICommonUtil.dp2px(mCtx, 20)) * 1 / 3;
            }
            holder.mPager.setLayoutParams(params);
            holder.mIndicator.setVisibility(View.VISIBLE);


        }

        // With no articles the indicator is not attached, and auto-scroll is neither started nor
        // stopped.
        if (indexArticles != null && indexArticles.size() > 0) {
            holder.mIndicator.setViewPager(holder.mPager, 0);
            holder.mIndicator.notifyDataSetChanged();

            if (indexArticles != null && indexArticles.size() > 1) {
                String scrollTime = PreferenceUtil.getInstance(mCtx).queryPersistSysString("scrollTime");
                // A saved scroll time that is not empty and not "0" replaces
                // AutoScrollUtil.SCROLL_TIME. A value that is not a number is logged, and the
                // previous time stays.
                if (scrollTime != null && scrollTime.length() > 0 && !scrollTime.equals("0")) {
                    try {
                        AutoScrollUtil.SCROLL_TIME = Integer.parseInt(scrollTime);
                    } catch (NumberFormatException e) {
                        Log.e("AutoScrollUtil", "NumberFormatException" + e.getMessage());
                        SeuLogUtil.error(e);
                    }
                }
            }

            // 多于三张时自动轮播
            if (indexArticles != null && indexArticles.size() > 3) {
                // Auto-scroll drives the indicator only when there are more than three articles;
                // with one to three it is stopped.
                AutoScrollUtil.init(holder.mIndicator);
                AutoScrollUtil.start();
            } else {
                AutoScrollUtil.destory();
            }

        }

        imageAdapter.notifyDataSetChanged();
        // The shortcut grid under the banner gets its adapter only for Index_Seu and Index_Dfxy,
        // and only when there are shortcuts.
        if ((Urls.IndexType == ConfigConstant.Index_Seu || Urls.IndexType == ConfigConstant.Index_Dfxy) && shortFunctionBarsData.size() > 0) {

            int pageItemHeight = 102;
            pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);
            // Shortcut rows at four per row and 102 dp each: 5 shortcuts give 2 rows, which is 204
            // dp.
            int lineNum = (int) Math.ceil((double) shortFunctionBarsData.size() / Double.parseDouble(4 + "")) * pageItemHeight;

            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineNum);

            indexRightFuctionAdapter = new IndexHeaderAdapter(mCtx, shortFunctionBarsData);
            if (holder.gridRingtFunctionView != null) {
                holder.gridRingtFunctionView.setAdapter(indexRightFuctionAdapter);
            }
        }

    }


    /*
    * 应用图片部分
     */
    private void setAppData(final AppViewHolder holder) {
        // Rebuilds the app pager from scratch: appsShow is refilled from apps and split into pages
        // of mPageSize. For example, 17 apps give 3 pages holding 8, 8 and 1.
        indexAppTotal = SeuMobileUtil.getIndexAppTotal(mCtx);
        appsShow.clear();
        viewPagerList.clear();
        appsShow.addAll(apps);
        totalPage = (int) Math.ceil((appsShow.size() * 1.0) / mPageSize);
        holder.showMoreView.setVisibility(View.GONE);
        holder.showMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreLayoutClick();
            }
        });
        // Every page adapter shares appsShow and is told its page index. appAdapter ends up
        // holding the adapter of the last page.
        for (int i = 0; i < totalPage; i++) {
            GridView gridView = (GridView) inflater.inflate(R.layout.index_app_griview_layout, holder.appViewPager, false);
            appAdapter = new IndexAppPagerAdapter<>(mCtx, appsShow, this, i, mPageSize);
            gridView.setAdapter(appAdapter);
            viewPagerList.add(gridView);

        }

        holder.appViewPager.setAdapter(new AppViewPagerAdapter(viewPagerList));
        holder.springIndicator.setViewPager(holder.appViewPager, totalPage);
        // The indicator is hidden when there is at most one page.
        if (totalPage <= 1) {
            holder.springIndicator.setVisibility(View.GONE);
        } else {
            holder.springIndicator.setVisibility(View.VISIBLE);
        }

        int pageItemHeight = 102;
        pageItemHeight = UICommonUtil.dp2px(mCtx, pageItemHeight);
        // Height uses the number of apps on the fullest page, converted to rows of four at 102 dp
        // each. For example, 10 apps put 8 on the first page, giving 2 rows and 204 dp. No apps
        // give no page and no height.
        int lineNum = totalPage == 0 ? 0 : (int) Math.ceil((double) Math.min(appsShow.size(), mPageSize) / Double.parseDouble(4 + "")) * pageItemHeight;
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineNum);
        if (holder.appViewPager != null) {
            holder.appViewPager.setLayoutParams(params);
            // appAdapter is assigned only when at least one page was built, so it is notified only
            // then.
            if (totalPage > 0) {
                appAdapter.notifyDataSetChanged();
            }
        }

    }

    private void setIndexData(IndexViewHolder holder) {
        indexAppTotal = SeuMobileUtil.getIndexAppTotal(mCtx);
        // Taps pass the grid position to openMicroApp(int).
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMicroApp(position);
            }
        });
        dumAppAdapter = new IndexDummyAdapter(mCtx, dummyApps, this);
        if (holder.gridView != null) {
            holder.gridView.setAdapter(dumAppAdapter);
        }

    }


    private void setUnLoginData(UnLoginHolder holder) {
        holder.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login button does nothing once a user is signed in.
                if (SeuMobileUtil.getCurrentUser() == null)
                    SeuMobileUtil.startLoginActivityForIndexResult(mCtx);
            }


        });
    }

    /**
     * 网络状态部分
     *
     * @param holder
     */
    @SuppressLint("SimpleDateFormat")
    public void setWifiData(PendViewHolder holder) {
        // Type and name come from NetWorkUtil. The binding, online and login-time fields start
        // from fixed defaults, which checkWifiStatus overwrites only when WifiService.isConnectNju
        // is true and the service replies with success.
        holder.networkTypeTextView.setText(NetWorkUtil.getCurrentNetworkType(mCtx));
        holder.networkNameTextView.setText(NetWorkUtil.getWifiName(mCtx));
        if (SeuMobileUtil.getCurrentUser() != null) {
            // isHasUser is static, so it holds the sign-in state seen by the most recent bind in
            // any instance.
            isHasUser = true;
            holder.accountBindStateTextView.setText("已绑定");
        } else {
            isHasUser = false;
            holder.accountBindStateTextView.setText("未绑定");
        }
        holder.connectNetworkStateTextView.setText("未上网");
        holder.loginTimeTextView.setText("未登录");

        if (WifiService.isConnectNju(mCtx)) {
            checkWifiStatus(holder);
        }
    }

    /**
     * The callback fills the card only when both the call code and the reply code are 0; otherwise
     * the defaults set in setWifiData stay.
     */
    private void checkWifiStatus(final PendViewHolder holder) {
        WifiService wifiService = new WifiService();
        wifiService.getInfo(obj -> {
            if (obj.code == 0) {
                WifiService.WifiResponse resp = (WifiService.WifiResponse) obj.value;
                if (resp.getReply_code() == 0) {
                    holder.connectNetworkStateTextView.setText("已上网");
                    String loginTimeString = DateUtil.convertLongToDateString(resp.getUserinfo().getAcctstarttime());
                    holder.loginTimeTextView.setText(loginTimeString);
                }
            }
        });
    }


    /**
     * Holder for the recommended grid. Its title is set once in the constructor. On
     * ClientType_suda the title is hidden, and the card gets 15 dp corners and a −20 dp top margin
     * that pulls it up over the section above.
     */
    class RecommdViewHolder extends RecyclerView.ViewHolder {
        public GridView gridView;
        public TextView titleView;
        public TextView remind;
        public TextView delete;
        public LinearLayout layout;
        public TextView showMoreView;
        private CardView mRecommendCv;
        public LinearLayout appInfo_layout;


        RecommdViewHolder(View view) {
            super(view);
            mRecommendCv = (CardView) view.findViewById(R.id.recommend_cv);
            remind = (TextView) view.findViewById(R.id.remind);
            gridView = (GridView) view.findViewById(R.id.appInfo_index);
            titleView = (TextView) view.findViewById(R.id.index_app_title);
            titleView.setText("推荐应用");
            showMoreView = (TextView) view.findViewById(R.id.index_showmore_view);
            appInfo_layout = (LinearLayout) view.findViewById(R.id.appInfo_layout);
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                titleView.setVisibility(View.GONE);
                mRecommendCv.setRadius(UICommonUtil.dp2px(mCtx, 15));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, -UICommonUtil.dp2px(mCtx, 20), 0, 0);
                mRecommendCv.setLayoutParams(params);
            }

        }
    }

    /**
     * Holder for the banner. Every banner layout chosen in onCreateViewHolder is read through the
     * same ids, and the target-specific changes are made once here, when the holder is created,
     * instead of on each bind.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private IndexViewPager mPager;
        private RoundCirclePageIndicator mIndicator;
        private LinearLayout gridRightFunctionLayout;
        private GridView gridRingtFunctionView;
        private TextView titleView;
        private TextView showMoreView;
        private LinearLayout appInfo_layout;
        private View ust_one;
        private View ust_two;
        private CardView cardNewsJluzh;

        NewsViewHolder(View view) {
            super(view);
            mPager = (IndexViewPager) view.findViewById(R.id.imageview_pager_index);
            mIndicator = (RoundCirclePageIndicator) view.findViewById(R.id.imageview_indicator_index);
            appInfo_layout = (LinearLayout) view.findViewById(R.id.user_info_layout);
            titleView = (TextView) view.findViewById(R.id.user_info_name);
            showMoreView = (TextView) view.findViewById(R.id.user_info_org);
            gridRightFunctionLayout = (LinearLayout) view.findViewById(R.id.rightFunction_index_layout);
            gridRingtFunctionView = (GridView) view.findViewById(R.id.rightFunction_index);
            // On ClientType_jluzh the indicator sits 50 dp above the bottom. The card height uses
            // the same width-based 16:9 formula plus 50 dp that setNewsData gives the pager, and
            // the cast works because the card is the row's root view.
            if (Urls.TargetType == ConfigConstant.ClientType_jluzh) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                params.setMargins(0, 0, 0, UICommonUtil.dp2px(mCtx, 50));
                mIndicator.setLayoutParams(params);

                cardNewsJluzh = (CardView) view.findViewById(R.id.jluzh_news_card);
                cardNewsJluzh.setCardElevation(UICommonUtil.dp2px(mCtx, 5));
                cardNewsJluzh.setRadius(UICommonUtil.dp2px(mCtx, 12));
                RecyclerView.LayoutParams mp = (RecyclerView.LayoutParams) cardNewsJluzh.getLayoutParams();
                mp.setMargins(UICommonUtil.dp2px(mCtx, 10), 0, UICommonUtil.dp2px(mCtx, 10), 0);
                mp.height = (mCtx.getResources().getDisplayMetrics().widthPixels - UICommonUtil.dp2px(mCtx, 20)) * 9 / 16 + UICommonUtil.dp2px(mCtx, 50);
                cardNewsJluzh.setLayoutParams(mp);
            }
            // On Index_Suda the indicator is centred at the bottom, 20 dp up.
            if (Urls.IndexType == ConfigConstant.Index_Suda) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, UICommonUtil.dp2px(mCtx, 20));
                params.gravity = Gravity.CENTER | Gravity.BOTTOM;
                mIndicator.setLayoutParams(params);
            }

        }
    }

    /**
     * Holder for the paged app section that setAppData fills.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private IndexViewPager appViewPager;
        private SpringIndicator springIndicator;
        private TextView showMoreView;

        AppViewHolder(View view) {
            super(view);
            appViewPager = (IndexViewPager) view.findViewById(R.id.app_viewpager);
            showMoreView = (TextView) view.findViewById(R.id.index_showmore_view);
            springIndicator = (SpringIndicator) view.findViewById(R.id.spring_indicator);
        }
    }

    /* holder class */
    class IndexViewHolder extends RecyclerView.ViewHolder {
        private GridView gridView;

        IndexViewHolder(View view) {
            super(view);
            gridView = (GridView) view.findViewById(R.id.grid_index);
        }
    }

    /**
     * Holder for the network status card. setWifiData and checkWifiStatus write its text fields.
     */
    class PendViewHolder extends RecyclerView.ViewHolder {
        public TextView wifiSetTextView;
        public TextView delete;
        public TextView networkTypeTextView;
        public TextView networkNameTextView;
        public TextView accountBindStateTextView;
        public TextView connectNetworkStateTextView;
        public TextView loginTimeTextView;
        public LinearLayout layout;

        PendViewHolder(View view) {
            super(view);
            wifiSetTextView = (TextView) view.findViewById(R.id.wifi_state_set);
            networkTypeTextView = (TextView) view.findViewById(R.id.network_type);
            networkNameTextView = (TextView) view.findViewById(R.id.network_name);
            accountBindStateTextView = (TextView) view.findViewById(R.id.account_bind_state);
            connectNetworkStateTextView = (TextView) view.findViewById(R.id.connect_network_state);
            loginTimeTextView = (TextView) view.findViewById(R.id.login_time);
        }
    }

    /**
     * Holder for the collect section. Its title and look are set once per target when it is
     * created: jluzh and usts show "常用应用", suda hides the header, and every other target shows
     * "应用收藏".
     */
    class CollectViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout collect_linearlayout;
        public TextView titleView;
        public CardView appInfo_layout;
        public LinearLayout mCollectAddLl;
        public TextView index_collect_add;
        public ImageView add_image;
        public LinearLayout collectAppHeaderLayout;
        public ViewPager collectViewpager;
        public SpringIndicator springIndicator;
        public ImageView jluzhShowIcon;

        CollectViewHolder(View view) {
            super(view);
            mCollectAddLl = (LinearLayout) view.findViewById(R.id.index_collect_add_ll);
            collect_linearlayout = (LinearLayout) view.findViewById(R.id.collect_linearlayout);
            index_collect_add = (TextView) view.findViewById(R.id.index_collect_add);
            add_image = (ImageView) view.findViewById(R.id.add_image);
            collectAppHeaderLayout = (LinearLayout) view.findViewById(R.id.app_collect_header_layout);
            collectViewpager = (ViewPager) view.findViewById(R.id.collect_viewpager);
            titleView = (TextView) view.findViewById(R.id.index_app_title);
            appInfo_layout = (CardView) view.findViewById(R.id.appInfo_layout);
            jluzhShowIcon = (ImageView) view.findViewById(R.id.jluzh_show_icon);
            springIndicator = (SpringIndicator) view.findViewById(R.id.spring_indicator);

            if (Urls.TargetType == ConfigConstant.ClientType_jluzh) {
                jluzhShowIcon.setVisibility(View.VISIBLE);
                titleView.setText("常用应用");
                titleView.setTextColor(Color.parseColor("#333333"));
                appInfo_layout.setRadius(UICommonUtil.dp2px(mCtx, 12));
                appInfo_layout.setCardElevation(UICommonUtil.dp2px(mCtx, 5));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(UICommonUtil.dp2px(mCtx, 10), 0, UICommonUtil.dp2px(mCtx, 10), 0);
                appInfo_layout.setLayoutParams(params);
            } else if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                collectAppHeaderLayout.setVisibility(View.GONE);
                appInfo_layout.setBackgroundResource(R.drawable.corner_suda_collect_bottom);
            } else if (Urls.TargetType == ConfigConstant.ClientType_usts) {
                titleView.setText("常用应用");
                index_collect_add.setText("更多");
                add_image.setVisibility(View.GONE);
            } else {
                titleView.setText("应用收藏");
            }
        }
    }

    /**
     * appInfoLayoutCard is looked up only on the ClientType_jluzh target and stays null on every
     * other target.
     */
    class UrlViewHolder extends RecyclerView.ViewHolder {
        public SeuWebView webview;
        public ItemIndexUpdateLayout updateView;

        public CardView appInfoLayoutCard;

        UrlViewHolder(View view) {
            super(view);
            webview = (SeuWebView) view.findViewById(R.id.index_url_webview);
            updateView = (ItemIndexUpdateLayout) view.findViewById(R.id.update);
            if (Urls.TargetType == ConfigConstant.ClientType_jluzh) {
                appInfoLayoutCard = (CardView) view.findViewById(R.id.appInfo_layout);
                appInfoLayoutCard.setRadius(UICommonUtil.dp2px(mCtx, 12));
                appInfoLayoutCard.setCardElevation(UICommonUtil.dp2px(mCtx, 5));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(UICommonUtil.dp2px(mCtx, 10), 0, UICommonUtil.dp2px(mCtx, 10), 0);
                appInfoLayoutCard.setLayoutParams(params);
            }

        }
    }

    class ReactClassesHolder extends RecyclerView.ViewHolder {
        private CardView reactRootView;

        public ReactClassesHolder(View itemView) {
            super(itemView);
        }
    }

    class ReactRiChengHolder extends RecyclerView.ViewHolder {
        private CardView reactRootView;

        public ReactRiChengHolder(View itemView) {
            super(itemView);


        }
    }

    class UnLoginHolder extends RecyclerView.ViewHolder {
        private Button login;

        public UnLoginHolder(View itemView) {
            super(itemView);
            login = (Button) itemView.findViewById(R.id.unLogin);

        }
    }

    /**
     * Looks up only the views used by the current IndexType, and the other fields stay null.
     * onBindViewHolder therefore branches on the same IndexType tests before it sets a listener.
     */
    class MineFocusBarHolder extends RecyclerView.ViewHolder {

        private LinearLayout managerComponentLl;
        private TextView managerComponentTv;
        private ImageView manage_image;
        private RelativeLayout mSudaMineFocusBarRl;

        public MineFocusBarHolder(@NonNull View itemView) {
            super(itemView);
            if (Urls.IndexType == ConfigConstant.Index_Suda) {
                managerComponentTv = (TextView) itemView.findViewById(R.id.manager_component_tv);
                mSudaMineFocusBarRl = (RelativeLayout) itemView.findViewById(R.id.mine_focus_rl);
            } else if (Urls.IndexType == ConfigConstant.Index_Dfxy) {
                manage_image = (ImageView) itemView.findViewById(R.id.manage_image);
            } else {
                managerComponentLl = (LinearLayout) itemView.findViewById(R.id.manager_component);
            }


        }
    }

    /**
     * 四个tab
     */
    class SeuFourTabViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tab strip and pager for the tabbed section. setSeuFourTabData connects them on each
         * bind.
         */
        private SkinSlidingTabLayout fourTabIndicator;
        private ViewPager seuTab;

        SeuFourTabViewHolder(View view) {
            super(view);
            fourTabIndicator = (SkinSlidingTabLayout) view.findViewById(R.id.four_tab);
            seuTab = (ViewPager) view.findViewById(R.id.tab_seu_index);

        }
    }

    /**
     * 更多方法
     */
    private void showMoreLayoutClick() {
        // Switches between showing every app and at most indexAppTotal apps. When isClose is true,
        // appsShow is refilled from apps; otherwise items are removed from the end until it fits,
        // so 12 apps with a total of 8 drop to 8. The flag then flips, editing mode is turned off
        // and the list redraws.
        if (isClose) {
            appsShow.clear();
            appsShow.addAll(apps);
        } else {
            while (appsShow.size() > indexAppTotal) {
                appsShow.remove(appsShow.size() - 1);
            }
        }
        isClose = !isClose;
        appAdapter.notifyEditable(false);
        notifyDataSetChanged();
    }

    /**
     * Callback for SeuMobileUtil.getAppValidCode. When isValid is false, constructUrlParams
     * removes the component.
     */
    public interface OnGetAppValidateCodeSuccess {
        void onSuccess(boolean isValid);
    }
}
