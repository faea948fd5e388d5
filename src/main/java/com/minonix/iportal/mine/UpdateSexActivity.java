/*
 * Lets the user view and edit their gender and who may see it, then saves both to the server.
 * onCreate reads the starting values and edit permissions from the launching Intent into fields,
 * starts a background fetch of share options, and only then builds the views from those fields.
 * Picking a gender or a share scope opens SelectTypeSharePopupWindow for a result, and
 * onActivityResult writes the choice back into the text view and sexPriviList, which together hold
 * the pending state. Saving posts that state and hands it back to the caller; pressing back
 * compares it with the Intent's originals and asks whether to save before leaving.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改性别信息页
 */
public class UpdateSexActivity extends SudyActivity {
    //可点级
    private boolean clickable = true;
    //是否修改数据
    private boolean isDataChange = false;
    // 共享
    private LinearLayout shareLayout;
    private TextView sharecontentTextView;
    private ImageView shareArrowView;
    // 类型
    private LinearLayout typeLayout;
    private TextView contactTypeContentTextView;
    private ImageView typeArrowView;
    private ImageView shareIconView;

    private String sexContent;
    /**
     * Current share scope. It starts as the Intent's list and is replaced by each share pick;
     * updataDataToNet sends only the items whose isSelect() is true.
     */
    private ArrayList<AttributesItem> sexPriviList;

    private long myId;
    /**
     * Both flags come from the Intent and default to false, so a missing extra makes that row
     * read-only: its arrow is hidden and its listener returns early.
     */
    private boolean sexCanUpdateContent;
    private boolean sexCanUpdateShare;
    /**
     * Shown in an alert when the gender row is tapped but cannot be edited; a null or empty tip
     * shows nothing.
     */
    private String cannotUpdateSexContentTip;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_update_sexinfo);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, 0);
        setTitleName("性别");
        setTitleRightText("保存");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only taps on R.id.title_rightTv start a save, and the base class sees every view first.
        if (view.getId() == R.id.title_rightTv) {
            if (clickable == false) {
                return;
            }
            // Blocks repeated taps on 保存 while a save request is in flight. It is re-enabled by a
            // non-"1" result, an unparsable reply or onFailure.
            clickable = false;
            updataDataToNet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads the flags and starting values that this sets.
        initIntent();
        myId = SeuMobileUtil.getCurrentUserId();
        // The request is asynchronous and its reply only updates stored preferences, so the views
        // built next do not wait on it.
        getSharesFromNet();
        initView();
    }

    private void initView() {
        // 共享
        shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);
        shareLayout.setOnClickListener(selectShareListener);
        sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);
        shareArrowView = (ImageView) findViewById(R.id.share_arrow_view);
        // 类型
        typeLayout = (LinearLayout) findViewById(R.id.updateselfino_type_layout);
        contactTypeContentTextView = (TextView) findViewById(R.id.phone_type_content_textview);
        typeArrowView = (ImageView) findViewById(R.id.update_sex_arrow_view);
        shareIconView = (ImageView) findViewById(R.id.sex_share_icon_view);

        // The type row listener is attached even when editing is off, so that a tap can still show
        // cannotUpdateSexContentTip.
        typeLayout.setOnClickListener(selectTypeListener);
        if (sexCanUpdateContent) {
            typeArrowView.setVisibility(View.VISIBLE);
        } else {
            typeArrowView.setVisibility(View.INVISIBLE);
        }
        if (sexCanUpdateShare) {
            shareArrowView.setVisibility(View.VISIBLE);
        } else {
            shareArrowView.setVisibility(View.INVISIBLE);
        }
        if (sexContent != null) {
            contactTypeContentTextView.setText(sexContent);
        }

        String shareStatus;
        // Maps the list to a label and icon. Exactly one item with id p is 不公开, exactly one with
        // id a is 完全公开, and any other non-empty list (two items, or one item with id b) is 半公开. A
        // null or empty list also counts as 不公开, and onActivityResult repeats the same mapping.
        if (sexPriviList != null && sexPriviList.size() != 0) {
            if (sexPriviList.size() == 1 && "p".equals(sexPriviList.get(0).getId())) {
                shareStatus = "不公开";
                shareIconView.setImageResource(R.drawable.limit_totally_close);
            } else if (sexPriviList.size() == 1 && "a".equals(sexPriviList.get(0).getId())) {
                shareStatus = "完全公开";
                shareIconView.setImageResource(R.drawable.limit_totally_open);
            } else {
                shareStatus = "半公开";
                shareIconView.setImageResource(R.drawable.limit_some_open);
            }
        } else {
            shareStatus = "不公开";
            shareIconView.setImageResource(R.drawable.limit_totally_close);
        }
        sharecontentTextView.setText(shareStatus);
    }


    private void initIntent() {
        sexCanUpdateContent = getIntent().getBooleanExtra("sexCanUpdateContent", false);
        sexCanUpdateShare = getIntent().getBooleanExtra("sexCanUpdateShare", false);
        cannotUpdateSexContentTip = getIntent().getStringExtra("cannotUpdateSexContentTip");
        sexContent = getIntent().getStringExtra("sexContent");
        // The cast expects an ArrayList; a different Serializable under this key would throw
        // ClassCastException.
        sexPriviList = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("sexPriviList");
    }

    private View.OnClickListener selectShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!sexCanUpdateShare) {
                return;
            }
            // Option 2 asks the popup for a share choice and hands it the current list; the answer
            // comes back through onActivityResult under the Share request code.
            Intent intent = new Intent(getApplicationContext(), SelectTypeSharePopupWindow.class);
            intent.putExtra("fromType", "phone");
            intent.putExtra("option", 2);
            intent.putExtra("shares", sexPriviList);
            startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
        }
    };

    private void exitMethod() {
        // Rereads the original gender from the Intent to compare against the text now shown; a
        // null original is compared as the empty string.
        sexContent = getIntent().getStringExtra("sexContent");
        String newSexContent = contactTypeContentTextView.getText().toString();
        if (!(sexContent == null ? "" : sexContent).equals(newSexContent)) {
            isDataChange = true;
        }

        ArrayList<AttributesItem> list = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("sexPriviList");
        // Both null means no change, and exactly one null means a change.
        if (list == null || sexPriviList == null) {
            if (list != sexPriviList) {
                isDataChange = true;
            }
        } else if (list.size() == sexPriviList.size()) {
            for (AttributesItem item : list) {
                if (sexPriviList.contains(item)) {
                } else {
                    isDataChange = true;
                    break;
                }
            }
        } else {
            isDataChange = true;
        }

        // Confirm saves, and the screen closes only when the server answers result 1. Cancel
        // closes the screen and drops the edits.
        if (isDataChange) {
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    updataDataToNet();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    finish();
                }
            }, false, "您有数据修改，是否保存？");
        } else {
            finish();
        }
    }

    private View.OnClickListener selectTypeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!sexCanUpdateContent) {
                // Comparing against the empty string here is just an emptiness check.
                if (cannotUpdateSexContentTip != null && !"".equalsIgnoreCase(cannotUpdateSexContentTip)) {
                    AlertDialogUtil.alert(activity, null, cannotUpdateSexContentTip);
                }
                return;
            }
            Intent intent = new Intent(getApplicationContext(), SelectTypeSharePopupWindow.class);
            intent.putExtra("fromType", "phone");
            // Option 3 asks for a gender choice, preselected with the text now shown.
            intent.putExtra("option", 3);
            intent.putExtra("sexSelect", contactTypeContentTextView.getText());
            startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Type_ForResult);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks leave the current state untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult) {
            // A missing extra is ignored, so past this point shareSelectedList is non-null. An
            // empty list still resets the scope to 不公开.
            if (data == null || data.getSerializableExtra("sharesSelect") == null) {
                return;
            }
            List<AttributesItem> shareSelectedList = (List<AttributesItem>) data.getSerializableExtra("sharesSelect");
            String shareStatus;
            // Every branch adopts the returned list as sexPriviList, so the next save and the
            // back-press comparison both use it. The cast needs the extra to be an ArrayList.
            if (shareSelectedList != null && shareSelectedList.size() != 0) {
                if (shareSelectedList.size() == 1 && "p".equals(shareSelectedList.get(0).getId())) {
                    shareStatus = "不公开";
                    sexPriviList = (ArrayList<AttributesItem>) shareSelectedList;
                    shareIconView.setImageResource(R.drawable.limit_totally_close);
                } else if (shareSelectedList.size() == 1 && "a".equals(shareSelectedList.get(0).getId())) {
                    shareStatus = "完全公开";
                    sexPriviList = (ArrayList<AttributesItem>) shareSelectedList;
                    shareIconView.setImageResource(R.drawable.limit_totally_open);
                } else {
                    shareStatus = "半公开";
                    sexPriviList = (ArrayList<AttributesItem>) shareSelectedList;
                    shareIconView.setImageResource(R.drawable.limit_some_open);
                }
            } else {
                shareStatus = "不公开";
                sexPriviList = (ArrayList<AttributesItem>) shareSelectedList;
                shareIconView.setImageResource(R.drawable.limit_totally_close);
            }
            sharecontentTextView.setText(shareStatus);
        } else if (requestCode == SettingManager.SelectTypePopupWindow_Type_ForResult) {
            // Only a non-null string replaces the shown gender. The text view is the sole holder
            // of the pending gender, which both save and exit read back.
            if (data == null || data.getStringExtra("sexSelect") == null) {
                return;
            }
            String sexSelect = data.getStringExtra("sexSelect");
            contactTypeContentTextView.setText(sexSelect);
        }
    }

    private void getSharesFromNet() {
        RequestParams params = new RequestParams();
        params.put("type", "phone");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.FindUserAttributeAuth_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray shares = response.getJSONObject("data").getJSONArray("shares");
                            // Builds the option list with a fixed p/不公开 entry first, followed by
                            // the key and name copied from each server share. For example, two
                            // server shares give three stored entries.
                            JSONArray shareAddPriArray = new JSONArray();
                            JSONObject p = new JSONObject();
                            p.put("key", "p");
                            p.put("name", "不公开");
                            shareAddPriArray.put(p);

                            for (int i = 0; i < shares.length(); i++) {
                                JSONObject j = shares.getJSONObject(i);
                                JSONObject re = new JSONObject();
                                re.put("key", j.get("key"));
                                re.put("name", j.get("name"));
                                shareAddPriArray.put(re);
                            }
                            // Stored as a JSON string under shares_other_attributes; nothing in
                            // this class reads it back.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("shares_other_attributes",
                                    shareAddPriArray.toString());
                        } else {
                            // A result other than 1 is logged with the server's reason, and
                            // nothing is stored.
                            SeuLogUtil.error(UpdateSexActivity.this.TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void updataDataToNet() {
        RequestParams params = new RequestParams();
        String sexSelect = contactTypeContentTextView.getText().toString();
        if (sexSelect != null && sexPriviList != null) {
            if (!sexSelect.equals("")) {
                // Only 男 (sent as 1) and 女 (sent as 2) are mapped; any other text leaves gender
                // out of the request.
                if (sexSelect.equals("男")) {
                    params.put("gender", 1);
                } else if (sexSelect.equals("女")) {
                    params.put("gender", 2);
                }
            }

            String shareSelect = "";
            // Collects the same selected items that feed the shares string; this list is what the
            // caller receives on success.
            List<AttributesItem> listPreviliege = new ArrayList<AttributesItem>();
            // Joins the ids of selected items with commas, writing p as an empty id. Selected a
            // and b give a,b, before the trailing comma is cut, leaving a,b. The p item alone
            // gives a lone comma that trims to the empty string, and p with a gives ,a, which
            // trims to ,a.
            for (AttributesItem item : sexPriviList) {
                if (item.isSelect()) {
                    if (item.getId().equals("p")) {
                        shareSelect += ",";
                    } else {
                        shareSelect += (item.getId() + ",");
                    }
                    listPreviliege.add(item);
                }
            }
            if (shareSelect.length() > 0) {
                shareSelect = shareSelect.substring(0, shareSelect.length() - 1);
            }

            params.put("shares", shareSelect);
            params.setNeedLogin(true);
            SeuHttpClient.getClient().post(Urls.Update_User_Phone_URL, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            // On result 1 the new gender text and the selected-item list go back
                            // to the caller with RESULT_OK and the screen closes. Other results
                            // and parse errors keep the screen open and re-enable 保存.
                            if (response.getString("result").equals("1")) {
                                toast("修改成功");
                                Intent intent = new Intent();
                                intent.putExtra("sexContent", contactTypeContentTextView.getText().toString());
                                intent.putExtra("listPreviliege", (Serializable) listPreviliege);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                clickable = true;
                                SeuLogUtil.error(UpdateSexActivity.this.TAG, response.getString("reason"));
                            }
                        } catch (JSONException e) {
                            clickable = true;
                            SeuLogUtil.error(e);
                        }
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failed request re-enables 保存 so the user can try again.
                    clickable = true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; exitMethod decides
        // whether to finish or to ask about saving first.
        exitMethod();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events pass through unchanged; back handling lives in onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

}
