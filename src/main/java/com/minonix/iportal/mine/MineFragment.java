/*
 * Builds the "mine" screen: onViewCreated finds the header, integral and entry rows, shows or
 * hides them by Urls.TargetType and a stored "HasIntegral" flag, and routes their clicks to
 * onClick. loadUserInfo is the shared refresh point; onViewCreated, onResume, onActivityResult and
 * onHiddenChanged (when shown) all call it to switch between the signed-in header and the
 * not-logged-in layout and to start per-client network loads. For the suda type, three POST
 * helpers read JSON replies into the sign-in label, its loading image and the integral text. For
 * luas, getLinesFromNet refills the list behind the RecyclerView adapter. Umeng analytics and NBS
 * trace calls wrap the lifecycle callbacks and each click.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.customized.BrowseRecordsActivity;
import com.minonix.iportal.customized.IntegralActivity;
import com.minonix.iportal.customized.SudaMessageActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.MyFavoriteActivity;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我的”页面：显示当前用户信息、积分签到以及各功能入口。
 */
@NBSInstrumented
public class MineFragment extends SudyFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Header views; loadUserInfo shows either mUserName or mNotLoggedLinear, never both, based on
     * whether SeuMobileUtil has a current user.
     */
    private ImageView mUserHeadIv;
    private TextView mUserName;
    private LinearLayout mNotLoggedLinear;

    private ImageView integral_iv;
    /**
     * mSudaSignTv and mSudaSignStateLoadingIv are toggled as a pair by the suda helpers: when one
     * is VISIBLE the other is usually GONE, except after a successful sign-in, which hides both.
     */
    private TextView mSudaIntegralTv;
    private TextView mSudaSignTv;
    private ImageView mSudaSignStateLoadingIv;

    /**
     * lists is the list the adapter was built with; getLinesFromNet and loadUserInfo change it in
     * place (clear, addAll) and then call notifyDataSetChanged, rather than assigning a new list.
     */
    private RecyclerView luas_lines;
    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause; it is
     * set in onViewCreated.
     */
    private String mPageName;
    private List<LuasLineItem> lists = new ArrayList<LuasLineItem>();
    private LuasLineListAdapter lineListAdapter;

    /**
     * Takes no arguments; every setting this screen uses is read from Urls, PreferenceUtil and
     * SeuMobileUtil at run time.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NBS trace start and end bracket super.onCreate so the instrumentation measures just the
        // framework creation step.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.minonix.iportal.mine.MineFragment", container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.minonix.iportal.mine.MineFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Custom Umeng event "mine" carrying the class name, event id and label; it is sent once
        // each time the view is created.
        Map<String, Object> params = new HashMap<>();
            params.put("className", "MineFragment");
            params.put("eventId", "mine");
            params.put("value", "我的模块");
        MobclickAgent.onEventObject(activity, "mine", params);

        // Locale-aware formatting of the constant 1 gives the page name "fragment 1".
        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        ImageView setting_imageview = (ImageView) view.findViewById(R.id.setting);
        LinearLayout loginLayout = (LinearLayout) view.findViewById(R.id.login_ll);
        // For the webplus client the arrow next to the login area is hidden; onClick also ignores
        // login_ll taps by a signed-in webplus user.
        if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
            view.findViewById(R.id.arrow_iv).setVisibility(View.GONE);
        }
        mUserHeadIv = (ImageView) view.findViewById(R.id.userHead_iv);
        mUserName = (TextView) view.findViewById(R.id.userName_tv);
        mNotLoggedLinear = (LinearLayout) view.findViewById(R.id.notLogged_ll);
        mSudaIntegralTv = view.findViewById(R.id.integral_show_tv);
        mSudaSignStateLoadingIv = view.findViewById(R.id.signing_loading_iv);
        mSudaSignTv = view.findViewById(R.id.integral_sign_tv);
        view.findViewById(R.id.title_back).setVisibility(View.GONE);
        RelativeLayout intregh_layout = (RelativeLayout) view.findViewById(R.id.integral_rl1);
        // The integral row integral_rl1 is made visible only when the stored string equals "1";
        // any other value leaves the layout's own visibility in place.
        PreferenceUtil pre = PreferenceUtil.getInstance(activity);
        if (pre.queryPersistSysString("HasIntegral").equals("1")) {
            intregh_layout.setVisibility(View.VISIBLE);
        }
        LinearLayout suda_ll = (LinearLayout) view.findViewById(R.id.suda_ll);
        RelativeLayout share_app_rl = (RelativeLayout) view.findViewById(R.id.share_app_rl);
        RelativeLayout feedback_rl = (RelativeLayout) view.findViewById(R.id.feedback_rl);
        RelativeLayout about_rl = (RelativeLayout) view.findViewById(R.id.about_rl);
        RelativeLayout help_rl = (RelativeLayout) view.findViewById(R.id.help_rl);
        RelativeLayout pay_rl = (RelativeLayout) view.findViewById(R.id.pay_app_rl);
        RelativeLayout down_rl = (RelativeLayout) view.findViewById(R.id.down_app_rl);
        RelativeLayout collect_rl = (RelativeLayout) view.findViewById(R.id.collect_rl);
        RelativeLayout face_rl = (RelativeLayout) view.findViewById(R.id.face_app_rl);
        RelativeLayout person_rl = (RelativeLayout) view.findViewById(R.id.personal_rl);

        // The client-type checks below only hide collect_rl, never show it, so their order does
        // not matter for it: it ends up hidden for luas, njppcc, webplus, suda and zjzj.
        if (Urls.TargetType == ConfigConstant.ClientType_luas || Urls.TargetType == ConfigConstant.ClientType_njppcc) {
            collect_rl.setVisibility(View.GONE);
        }

        // The personal-centre row is hidden for every client type, though its click listener is
        // still attached below.
        person_rl.setVisibility(View.GONE);

        if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
            collect_rl.setVisibility(View.GONE);
            help_rl.setVisibility(View.GONE);
        }
        //添加积分入口 并隐藏 采集按钮
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            // For suda the suda_ll block is shown and integral_rl is hidden; integral_rl is a
            // different view from integral_rl1, which the "HasIntegral" flag controls.
            suda_ll.setVisibility(View.VISIBLE);
            collect_rl.setVisibility(View.GONE);
            view.findViewById(R.id.integral_rl).setVisibility(View.GONE);
        }

        luas_lines = (RecyclerView) view.findViewById(R.id.luas_lines);
        // The adapter is built for every client type, even when the list stays hidden, and before
        // loadUserInfo runs at the end of this method, so that method's non-null check on
        // lineListAdapter passes.
        lineListAdapter = new LuasLineListAdapter(activity, lists);
        luas_lines.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        luas_lines.setAdapter(lineListAdapter);

        // Only luas shows the lines list and the pay and download rows, and it fetches the lines
        // here; with a signed-in user, loadUserInfo below also calls getLinesFromNet.
        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            luas_lines.setVisibility(View.VISIBLE);
            pay_rl.setVisibility(View.VISIBLE);
            down_rl.setVisibility(View.VISIBLE);
            getLinesFromNet();

        } else {
            luas_lines.setVisibility(View.GONE);
            pay_rl.setVisibility(View.GONE);
            down_rl.setVisibility(View.GONE);
        }
        RelativeLayout message_rl = (RelativeLayout) view.findViewById(R.id.message_rl);
        RelativeLayout collection_rl = (RelativeLayout) view.findViewById(R.id.collection_rl);
        RelativeLayout records_rl = (RelativeLayout) view.findViewById(R.id.records_rl);

        // Same view id as mSudaSignTv; this local reference is used only to attach the click
        // listener.
        TextView integral_sign_tv = (TextView) view.findViewById(R.id.integral_sign_tv);
        //隐藏采集
        if (Urls.TargetType == ConfigConstant.ClientType_zjzj) {
            collect_rl.setVisibility(View.GONE);
        }
        // Fills the header from the current user before the listeners are attached; the same call
        // repeats on every resume.
        loadUserInfo();
        loginLayout.setOnClickListener(this);
        setting_imageview.setOnClickListener(this);
        share_app_rl.setOnClickListener(this);
        feedback_rl.setOnClickListener(this);
        about_rl.setOnClickListener(this);
        help_rl.setOnClickListener(this);
        pay_rl.setOnClickListener(this);
        down_rl.setOnClickListener(this);
        collect_rl.setOnClickListener(this);
        person_rl.setOnClickListener(this);
        // The face-recognition row is shown only for the byau and Inner46 client types.
        if (Urls.TargetType == ConfigConstant.ClientType_byau || Urls.TargetType == ConfigConstant.ClientType_Inner46) {
            face_rl.setVisibility(View.VISIBLE);
        } else {
            face_rl.setVisibility(View.GONE);
        }
        face_rl.setOnClickListener(this);
        message_rl.setOnClickListener(this);
        collection_rl.setOnClickListener(this);
        records_rl.setOnClickListener(this);
        integral_sign_tv.setOnClickListener(this);
        intregh_layout.setOnClickListener(this);

        integral_iv = (ImageView) view.findViewById(R.id.integral_iv1);
        // The seu client swaps the integral row icon for its own drawable.
        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
            integral_iv.setImageResource(R.drawable.icon_seu_intergral);
        }
    }

    private void loadUserInfo() {
        // getCurrentUser() is called again in each use rather than stored, so each call reads
        // whatever user SeuMobileUtil holds at that moment.
        if (SeuMobileUtil.getCurrentUser() != null) {
            mNotLoggedLinear.setVisibility(View.GONE);
            mUserName.setVisibility(View.VISIBLE);
            mUserName.setText(SeuMobileUtil.getCurrentUser().getUserName());

            // luas re-requests its lines list on every refresh while a user is signed in.
            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                getLinesFromNet();
            }
            // suda refreshes the sign-in state and the integral total together; both are
            // independent POSTs whose replies may arrive in any order.
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                getSudaSignInState();
                getSudaIntegral();
            }

            ShowHeadUtil.getInstance(getContext()).showContactHead(SeuMobileUtil.getCurrentUser(), mUserHeadIv);
        } else {
            // On sign-out the luas lines from the previous user are cleared so the list does not
            // keep showing them; the null check covers calls made before onViewCreated has built
            // the adapter.
            if (lineListAdapter != null && Urls.TargetType == ConfigConstant.ClientType_luas) {
                lists.clear();
                lineListAdapter.notifyDataSetChanged();
            }
            mNotLoggedLinear.setVisibility(View.VISIBLE);
            mUserName.setVisibility(View.GONE);
            // Loads the default avatar through Glide with this fragment as the lifecycle owner.
            Glide.with(this).load(R.drawable.default_user_mine).into(mUserHeadIv);
        }
    }

    /**
     * 从登录页面回来后显示登录用户的头像和名字
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment becomes visible again, for example when the user
        // returns to this tab.
        if (!hidden) {
            loadUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for any request or result code, so a login started with
        // startLoginActivityForResult(this) updates the header as soon as control comes back.
        loadUserInfo();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.mine.MineFragment");
        super.onResume();
        // Paired with onPageEnd in onPause under the same mPageName.
        MobclickAgent.onPageStart(mPageName);
        loadUserInfo();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.mine.MineFragment");
    }

    @Override
    public void onPause() {
        // The NBS pause report is sent before super.onPause, while isVisible() still reflects the
        // state before pausing.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onClick(View view) {
        // NBS enter and exit bracket the switch; every case ends in break, so onClickEventExit
        // runs for each click.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.setting:// 系统设置
                // NoFastClickUtil.isFastDoubleClick() makes rapid repeat taps open only one
                // screen; the personal_rl and integral_rl1 cases do not use this check.
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.share_app_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    Intent share = new Intent(getContext(), ShareAppActivity.class);
                    startActivity(share);
                }
                break;
            case R.id.about_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    Intent share = new Intent(getContext(), AboutUsActivity.class);
                    startActivity(share);
                }
                break;
            case R.id.collect_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    // When no one is signed in, some rows call startLoginActivity(activity), whose
                    // result does not come back to this fragment; the header is then refreshed by
                    // onResume when the user returns.
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        Intent collect = new Intent(activity,
                                MyFavoriteActivity.class);
                        startActivity(collect);
                    } else {
                        SeuMobileUtil.startLoginActivity(activity);
                    }
                }
                break;
            case R.id.help_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    Intent help = new Intent(getContext(),
                            AppUseHelperActivity.class);
                    startActivity(help);
                }
                break;
            case R.id.feedback_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        Intent intent;
                        // Signed-in seu users get SeuFeekBackActivity; every other client type
                        // gets UserFeedBackActivity.
                        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                            intent = new Intent(getContext(),
                                    SeuFeekBackActivity.class);
                        } else {
                            intent = new Intent(getContext(),
                                    UserFeedBackActivity.class);

                        }
                        startActivity(intent);
                    } else {
                        SeuMobileUtil.startLoginActivity(activity);
                    }
                }
                break;
            case R.id.login_ll:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    // A signed-in tap opens the user detail screen (a read-only UserDetailActivity
                    // for luas, EditUserDetailActivity otherwise) except for webplus, where the
                    // tap does nothing. A signed-out tap starts login for a result so
                    // onActivityResult reloads the header.
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        if (Urls.TargetType != ConfigConstant.ClientType_webplus) {
                            Intent alterInfo;
                            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                                alterInfo = new Intent(getContext(),
                                        UserDetailActivity.class);
                            } else {
                                alterInfo = new Intent(getContext(),
                                        EditUserDetailActivity.class);
                            }
                            startActivity(alterInfo);
                        }
                    } else {
                        SeuMobileUtil.startLoginActivityForResult(this);
                    }
                }
                break;
            case R.id.pay_app_rl:
                // These two rows are visible only for luas, as set in onViewCreated.
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    startActivity(new Intent(getContext(), LuasReimburInfoActivity.class));
                }
                break;
            case R.id.down_app_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    startActivity(new Intent(getContext(), LuasDownloadCenterActivity.class));
                }
                break;
            case R.id.personal_rl:// 个人中心
                if (SeuMobileUtil.getCurrentUser() != null) {
                    startActivity(new Intent(activity, PersonalCenterActivity.class));
                } else {
                    SeuMobileUtil.startLoginActivity(activity);
                }
                break;
            case R.id.face_app_rl://人脸识别设置
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        startActivity(new Intent(activity, FaceSettingActivity.class));
                    } else {
                        SeuMobileUtil.startLoginActivity(activity);
                    }
                }
                break;
            case R.id.integral_rl1:
                if (SeuMobileUtil.getCurrentUser() != null) {
                    Intent intent = new Intent(activity, IntegralActivity.class);
                    startActivity(intent);
                } else {
                    SeuMobileUtil.startLoginActivity(activity);
                }
                break;
            case R.id.message_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    // The message, collection, records and sign-in rows send signed-out users to
                    // login via startLoginActivityForResult(this), so the header updates through
                    // onActivityResult.
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        startActivity(new Intent(activity, SudaMessageActivity.class));
                    } else {
                        SeuMobileUtil.startLoginActivityForResult(this);
                    }
                }
                break;
            case R.id.collection_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        startActivity(new Intent(activity, MyFavoriteActivity.class));
                    } else {
                        SeuMobileUtil.startLoginActivityForResult(this);
                    }

                }
                break;
            case R.id.records_rl:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        startActivity(new Intent(activity, BrowseRecordsActivity.class));
                    } else {
                        SeuMobileUtil.startLoginActivityForResult(this);
                    }

                }
                break;
            case R.id.integral_sign_tv:
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        // Reached only with a signed-in user, because the sign-in request sends
                        // the current user id.
                        handleSudaSignIn();
                    } else {
                        SeuMobileUtil.startLoginActivityForResult(this);
                    }
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 积分相关方法
     */

    private void getSudaSignInState() {
        // Sends the login name; on resultCode "0" the label shows result.data, e.g. a reply
        // {"resultCode":"0","result":{"data":"X"}} sets the text to X. A failed request, another
        // result code, a JSON error or a null body each hide the label and show the looping
        // bar_loading GIF.
        RequestParams params = new RequestParams();
        params.put("loginName", SeuMobileUtil.getCurrentLoginName());
        SeuHttpClient.getClient().post(Urls.Suda_Sign_In_State, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject object) {
                super.onFailure(statusCode, headers, throwable, object);
                // Glide loads the GIF with activity as the lifecycle owner, so the load is tied to
                // the host activity rather than to this fragment.
                mSudaSignStateLoadingIv.setVisibility(View.VISIBLE);
                mSudaSignTv.setVisibility(View.GONE);
                Glide.with(activity).asGif().load(R.drawable.bar_loading).into(mSudaSignStateLoadingIv);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject object) {
                if (object != null) {
                    try {
                        // JSONObject.getString throws JSONException when the key is missing, which
                        // sends the reply to the catch block below.
                        if (object.getString("resultCode").equals("0")) {
                            // 更新显示
                            String msg = object.getJSONObject("result").getString("data");
                            mSudaSignTv.setVisibility(View.VISIBLE);
                            mSudaSignTv.setText(msg);
                            mSudaSignStateLoadingIv.setVisibility(View.GONE);
                        } else {
                            mSudaSignTv.setVisibility(View.GONE);
                            mSudaSignStateLoadingIv.setVisibility(View.VISIBLE);
                            Glide.with(activity).asGif().load(R.drawable.bar_loading).into(mSudaSignStateLoadingIv);
                            // The server's errorMsg is shown as a toast in addition to the loading
                            // image.
                            ToastUtil.show(object.getString("errorMsg"));
                        }
                    } catch (JSONException e) {
                        mSudaSignTv.setVisibility(View.GONE);
                        mSudaSignStateLoadingIv.setVisibility(View.VISIBLE);
                        Glide.with(activity).asGif().load(R.drawable.bar_loading).into(mSudaSignStateLoadingIv);
                        SeuLogUtil.error(TAG, Urls.Suda_Sign_In_State
                                + "解析json数据失败" + e);
                    }
                } else {
                    mSudaSignTv.setVisibility(View.GONE);
                    mSudaSignStateLoadingIv.setVisibility(View.VISIBLE);
                    Glide.with(activity).asGif().load(R.drawable.bar_loading).into(mSudaSignStateLoadingIv);
                }
                // The base handler's onSuccess runs after the UI update on every success path,
                // including a null body.
                super.onSuccess(statusCode, headers, object);
            }
        });
    }

    private void handleSudaSignIn() {
        // The label is hidden and the loading GIF shown before the request is posted, so the user
        // sees progress until a reply or failure arrives.
        mSudaSignTv.setVisibility(View.GONE);
        mSudaSignStateLoadingIv.setVisibility(View.VISIBLE);
        Glide.with(activity).asGif().load(R.drawable.bar_loading).into(mSudaSignStateLoadingIv);
        RequestParams params = new RequestParams();
        params.put("userId", SeuMobileUtil.getCurrentUserId());
        // recordTime is the current time formatted by DateUtil.getDateSecondStr; ruleId is sent as
        // the fixed string "2".
        params.put("recordTime", DateUtil.getDateSecondStr(System.currentTimeMillis()));
        params.put("ruleId", "2");
        SeuHttpClient.getClient().post(Urls.Suda_Sign_In, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject object) {
                super.onFailure(statusCode, headers, throwable, object);
                // On a failed request the label comes back with the fixed text "未签到" and the GIF
                // is hidden, so the user can tap again.
                mSudaSignTv.setVisibility(View.VISIBLE);
                mSudaSignTv.setText("未签到");
                mSudaSignStateLoadingIv.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject object) {
                if (object != null) {
                    try {
                        if (object.getString("resultCode").equals("0")) {
                            // On resultCode "0", today's date from DateUtil.getDateDayStr is
                            // stored under the SeuMobileUtil.isOncommDay key. Both label and GIF
                            // are then hidden and the integral total is fetched again to show the
                            // new score.
                            PreferenceUtil.getInstance(activity)
                                    .sudaSavePersistUser(
                                            SeuMobileUtil.isOncommDay,
                                            DateUtil.getDateDayStr(System.currentTimeMillis()));
                            ToastUtil.show("签到成功");
                            mSudaSignTv.setVisibility(View.GONE);
                            mSudaSignStateLoadingIv.setVisibility(View.GONE);
                            getSudaIntegral();
                        } else {
                            ToastUtil.show(object.getString("errorMsg"));
                            mSudaSignTv.setVisibility(View.VISIBLE);
                            mSudaSignTv.setText("未签到");
                            mSudaSignStateLoadingIv.setVisibility(View.GONE);
                            // When errorMsg is exactly this server text, the day is recorded the
                            // same way as a success and the label, just shown, is hidden again.
                            // The comparison is exact, so any other wording stays on the plain
                            // error path with "未签到" visible.
                            if (object.getString("errorMsg").equals("一天只允许签到一次")) {
                                PreferenceUtil.getInstance(activity)
                                        .sudaSavePersistUser(
                                                SeuMobileUtil.isOncommDay,
                                                DateUtil.getDateDayStr(System.currentTimeMillis()));
                                mSudaSignTv.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // JSON errors and a null body restore the "未签到" label and hide the GIF,
                        // the same as a failed request.
                        mSudaSignTv.setVisibility(View.VISIBLE);
                        mSudaSignTv.setText("未签到");
                        mSudaSignStateLoadingIv.setVisibility(View.GONE);
                        SeuLogUtil.error(TAG,
                                Urls.Suda_Sign_In + "解析json数据失败" + e);
                    }
                } else {
                    mSudaSignTv.setVisibility(View.VISIBLE);
                    mSudaSignTv.setText("未签到");
                    mSudaSignStateLoadingIv.setVisibility(View.GONE);
                }
                super.onSuccess(statusCode, headers, object);
            }
        });
    }

    private void getSudaIntegral() {
        RequestParams params = new RequestParams();
        // Requests the first page of up to 10 rows for the current login name.
        params.put("page", "1");
        params.put("rows", "10");
        params.put("loginName", SeuMobileUtil.getCurrentLoginName());
        SeuHttpClient.getClient().post(Urls.Suda_Get_Integral, params, new SudyJsonHttpResponseHandler() {
            // Field of the anonymous handler, so each request starts from "0"; if the data array
            // is empty the screen shows "0 积分".
            String integral = "0";

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
                // On failure only the base handler runs; the integral text keeps its previous
                // value.
                super.onFailure(statusCode, headers, throwable, object);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                if (object != null) {
                    try {
                        if (object.getString("resultCode").equals("0")) {
                            JSONArray array = object.getJSONObject("result").getJSONArray("data");
                            // Each pass overwrites integral, so the value shown is the score of
                            // the last element: data [{"score":"5"},{"score":"12"}] gives "12 积分".
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                integral = obj.getString("score");
                            }
                            // 更新显示
                            mSudaIntegralTv.setText(integral + " 积分");
                        } else {
                            // A non-"0" resultCode shows the server's errorMsg as a toast and
                            // leaves the integral text unchanged.
                            ToastUtil.show(object.getString("errorMsg"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(TAG, Urls.Suda_Get_Integral
                                + "解析json数据失败" + e);
                    }
                }
                super.onSuccess(statusCode, headers, object);
            }
        });
    }

    private void getLinesFromNet() {
        RequestParams params = new RequestParams();
        // Does nothing without a signed-in user; the request is flagged with setNeedLogin(true)
        // for the HTTP client.
        if (SeuMobileUtil.getCurrentUser() != null) {
            String lineUrl = Urls.LuasLinesUrl;
            params.setNeedLogin(true);
            SeuHttpClient.getClient().post(lineUrl, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
                    super.onFailure(statusCode, headers, throwable, object);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                    if (object != null) {
                        try {
                            // Here success means a "result" value of "1", unlike the suda
                            // endpoints, which check resultCode "0".
                            if (object.getString("result").equals("1")) {
                                JSONArray lines = object.getJSONArray("data");
                                List<LuasLineItem> arrayList = new ArrayList<>();
                                for (int i = 0; i < lines.length(); i++) {
                                    LuasLineItem item = new LuasLineItem();
                                    JSONObject obj = lines.getJSONObject(i);
                                    item.setTitle(obj.getString("title"));
                                    // The icon path is appended to Urls.URL_APP_STORE: an icon of
                                    // "a.png" becomes URL_APP_STORE + "a.png".
                                    item.setIcon(Urls.URL_APP_STORE + obj.getString("icon"));
                                    item.setContent(obj.getString("content"));
                                    arrayList.add(item);
                                }
                                // The shared list is replaced only when the reply has at least one
                                // line, so an empty data array keeps the lines already shown.
                                if (arrayList.size() > 0) {
                                    lists.clear();
                                    lists.addAll(arrayList);
                                    lineListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Logs the server's reason under the literal tag "TAG" and leaves
                                // the list unchanged.
                                SeuLogUtil.error("TAG", object.getString("reason"));
                            }
                            // super.onSuccess sits inside the try, so it is skipped when parsing
                            // throws or when the body is null.
                            super.onSuccess(statusCode, headers, object);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                }

                /**
                 * 网络请求结束会走的函数
                 */
                @Override
                public void onFinish() {
                    // Only delegates to the base handler; no extra work runs when the request
                    // ends.
                    super.onFinish();
                }
            });
        }
    }

    //////////////////////网络监测
    @Override
    public void onStart() {
        // NBS session start and end calls wrap super.onStart, as in the other lifecycle callbacks.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.mine.MineFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.mine.MineFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to NBS before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
