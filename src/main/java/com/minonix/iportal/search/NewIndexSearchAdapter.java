/*
 * Binds a mixed list of search results to a RecyclerView, choosing one of three row layouts from
 * each item's type string and filling the row from the item's getters. Tapping an article or app
 * row opens WebAppActivity with that item's URL and title. Contact rows fetch a head image, and
 * app rows fetch a responsible department and description detail, through asynchronous HTTP calls.
 * Each call tags its target view with the bound item, so a reply that arrives after the view was
 * recycled for another item does not overwrite it. The context must be an Activity, because
 * app-row replies are posted to its UI thread.
 */
package com.minonix.iportal.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Keeps the caller's list reference rather than a copy, so changes to that list show after the
 * caller sends a notify call.
 */
public class NewIndexSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mCtx;
    private List<NewSearchInfo> mNewSearchInfos;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; TYPE_ARTICLE
     * equals the base adapter's default of 0.
     */
    private final int TYPE_ARTICLE = 0;
    private final int TYPE_CONTACT = 1;
    private final int TYPE_APP = 2;


    public NewIndexSearchAdapter(Context mCtx, List<NewSearchInfo> mNewSearchInfos) {
        this.mCtx = mCtx;
        this.mNewSearchInfos = mNewSearchInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType. Each layout is inflated with attachToRoot false
        // because RecyclerView attaches the row itself.
        if (viewType == TYPE_ARTICLE) {
            return new NewSearchArticleHolder(LayoutInflater.from(mCtx).inflate(
                    R.layout.item_new_search_article_layout, parent, false));
        } else if (viewType == TYPE_CONTACT) {
            return new NewSearchContactsHolder(LayoutInflater.from(mCtx).inflate(
                    R.layout.item_new_search_contact_layout, parent, false));
        } else if (viewType == TYPE_APP) {
            return new NewSearchAppHolder(LayoutInflater.from(mCtx).inflate(
                    R.layout.item_new_search_app_layout, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the item's type string, picks the branch, so the item at this
        // position must be of the kind the holder was created for.
        if (holder instanceof NewSearchArticleHolder) {
            final NewSearchInfo info = mNewSearchInfos.get(position);
            NewSearchArticleHolder articleHolder = (NewSearchArticleHolder) holder;
            articleHolder.mArticleTitleTv.setText(info.getArticleTitle());

            // Empty values hide their view and non-empty values show it again. Both branches are
            // needed because a recycled holder keeps the visibility it had for an earlier item.
            // The getters must not return null, since isEmpty is called on them.
            if (info.getArticleContent().isEmpty()) {
                articleHolder.mArticleContentTv.setVisibility(View.GONE);
            } else {
                articleHolder.mArticleContentTv.setVisibility(View.VISIBLE);
                articleHolder.mArticleContentTv.setText(info.getArticleContent());
            }

            if (info.getArticleSource().isEmpty()) {
                articleHolder.mUnfixedCategoryTv.setVisibility(View.GONE);
            } else {
                articleHolder.mUnfixedCategoryTv.setVisibility(View.VISIBLE);
                articleHolder.mUnfixedCategoryTv.setText(info.getArticleSource());
            }

            if (info.getArticleFirstImgPath().isEmpty()) {
                articleHolder.mArticleIv.setVisibility(View.GONE);
            } else {
                articleHolder.mArticleIv.setVisibility(View.VISIBLE);
                // Glide binds the request to the view, so when the row is recycled the earlier
                // load is replaced rather than landing on the new item.
                Glide.with(mCtx).load(info.getArticleFirstImgPath())
                        .placeholder(R.drawable.imgload_news_big)
                        .into(articleHolder.mArticleIv);
            }

            articleHolder.mPublisherTv.setText(info.getArticlePublisherName());
            articleHolder.mPublishTimeTv.setText(info.getArticlePublishDate());
            // A new listener is set on each bind and captures this item, so a tap opens the item
            // the row currently shows.
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the click body for the instrumentation
                    // agent.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(mCtx, WebAppActivity.class);
                    intent.putExtra("url", info.getArticleUrl());
                    intent.putExtra(WebAppActivity.AppName, info.getArticleTitle());
                    // App rows send the same three extras: the page URL, the title under
                    // WebAppActivity.AppName, and closeBar set to 0.
                    intent.putExtra("closeBar", 0);
                    mCtx.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder instanceof NewSearchContactsHolder) {
            final NewSearchInfo info = mNewSearchInfos.get(position);
            NewSearchContactsHolder contactHolder = (NewSearchContactsHolder) holder;
            contactHolder.mContactNameTv.setText(info.getContactName());
            // Every bind starts a new request. If the row is rebound before a reply arrives, the
            // tag keeps only the item bound last.
            loadUserImage(info, contactHolder.mContactImageIv);
            // Each label is a fixed prefix joined to the getter value by string concatenation, so
            // a null value is shown as the text null.
            contactHolder.mContactSexTv.setText("性别：" + info.getContactSex());
            contactHolder.mContactDeptTv.setText("部门：" + info.getContactOrgName());
            contactHolder.mContactStatusTv.setText("状态：" + info.getContactStatus());
            contactHolder.mContactTelTv.setText("电话：" + info.getContactPhone());
            contactHolder.mContactEmailTv.setText("邮箱：" + info.getContactEmail());
        } else if (holder instanceof NewSearchAppHolder) {
            final NewSearchInfo info = mNewSearchInfos.get(position);
            NewSearchAppHolder appHolder = (NewSearchAppHolder) holder;
            appHolder.mAppNameTv.setText(info.getAppTitle());
            Glide.with(mCtx).load(info.getAppIconUrl())
                    .placeholder(R.drawable.app_icon_bg)
                    .into(appHolder.mAppImageIv);
            // The publish time and click count are inserted into one fixed sentence; for example,
            // a count of 42 appears as 42 between the two fixed parts.
            appHolder.mPublishTimeAndClickNumTv.setText("*本应用于"+info.getAppPublishTime()+"上架，截止目前用户访问"+info.getAppClickNum()+"次");
            // This shows any department text the item already holds, such as a value stored by an
            // earlier fetch for this item, until the reply below replaces it.
            appHolder.mAppResponsibleDeptTv.setText(info.getAppResponsibleDept());
            // Runs on every bind, so scrolling a row back into view repeats the request even when
            // the item already holds the results.
            loadAppOtherInfo(info,appHolder.mAppDescriptionDetailTv,appHolder.mAppResponsibleDeptTv);
            // 链接点击不执行任何操作
            appHolder.mAppDescriptionDetailTv.setOnClickATagListener((widget, spanText, href) -> true);

            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(mCtx, WebAppActivity.class);
                    intent.putExtra("url", info.getAppLink());
                    intent.putExtra(WebAppActivity.AppName, info.getAppTitle());
                    intent.putExtra("closeBar", 0);
                    mCtx.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Posts to the contact's head image URL with login required, and hands the decoded bitmap to
     * Glide. The image view shows the default avatar until then, and keeps it on failure, a non-200
     * status or an undecodable file. A reply for a contact the row no longer shows is dropped.
     */
    private void loadUserImage(final NewSearchInfo info, final ImageView imageView) {
        // setTag with a key requires a resource id, so the view's id is used as the key. The tag
        // records which item the view was last bound to.
        imageView.setTag(R.id.contact_iv, info);
        // Reset before the request so that a recycled view does not keep showing the previous
        // contact's picture while the new one loads.
        imageView.setImageResource(R.drawable.user);
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(info.getContactHeadImgUrl(), params, new FileAsyncHttpResponseHandler(mCtx) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (statusCode == 200 && file != null) {
                    // 刷新头像
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getPath());
                    // Uses an identity comparison, so the tag must be the very same info object,
                    // not merely an equal one.
                    if (bitmap != null && imageView.getTag(R.id.contact_iv) == info) {
                        Glide.with(mCtx).load(bitmap)
                                .placeholder(R.drawable.user)
                                .into(imageView);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. getItemViewType and binding assume a list is present
        // whenever the count is above zero.
        return mNewSearchInfos == null ? 0 : mNewSearchInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings are matched case-sensitively, and a null type would throw here.
        String type = mNewSearchInfos.get(position).getType();
        if (type.equals("article")) {
            return TYPE_ARTICLE;
        } else if (type.equals("contact")) {
            return TYPE_CONTACT;
        } else if (type.equals("app")) {
            return TYPE_APP;
        }
        // The base adapter returns 0, which equals TYPE_ARTICLE, so any other type string is laid
        // out and bound as an article.
        return super.getItemViewType(position);
    }

    /**
     * Looks up the article row's views once per inflation, so binding does not repeat
     * findViewById.
     */
    class NewSearchArticleHolder extends RecyclerView.ViewHolder {
        private TextView mArticleTitleTv;
        private TextView mUnfixedCategoryTv;
        private TextView mArticleContentTv;
        private TextView mPublisherTv;
        private TextView mPublishTimeTv;
        private ImageView mArticleIv;

        public NewSearchArticleHolder(@NonNull View itemView) {
            super(itemView);
            mArticleTitleTv = itemView.findViewById(R.id.article_title_tv);
            mUnfixedCategoryTv = itemView.findViewById(R.id.unfixed_category_tv);
            mArticleContentTv = itemView.findViewById(R.id.article_content_tv);
            mPublisherTv = itemView.findViewById(R.id.publisher_tv);
            mPublishTimeTv = itemView.findViewById(R.id.publish_time_tv);
            mArticleIv = itemView.findViewById(R.id.article_iv);
        }
    }

    /**
     * Holds the contact row's views; mContactImageIv is also the view whose tag loadUserImage
     * checks.
     */
    class NewSearchContactsHolder extends RecyclerView.ViewHolder {
        private TextView mContactNameTv;
        private ImageView mContactImageIv;
        private TextView mContactSexTv;
        private TextView mContactDeptTv;
        private TextView mContactStatusTv;
        private TextView mContactTelTv;
        private TextView mContactEmailTv;

        public NewSearchContactsHolder(@NonNull View itemView) {
            super(itemView);
            mContactNameTv = itemView.findViewById(R.id.contact_name_tv);
            mContactImageIv = itemView.findViewById(R.id.contact_iv);
            mContactSexTv = itemView.findViewById(R.id.sex_tv);
            mContactDeptTv = itemView.findViewById(R.id.dept_tv);
            mContactStatusTv = itemView.findViewById(R.id.status_tv);
            mContactTelTv = itemView.findViewById(R.id.tel_tv);
            mContactEmailTv = itemView.findViewById(R.id.email_tv);
        }
    }

    /**
     * Holds the app row's views, including the department and description views whose content
     * arrives asynchronously.
     */
    class NewSearchAppHolder extends RecyclerView.ViewHolder {
        private TextView mAppNameTv;
        private ImageView mAppImageIv;
        private TextView mPublishTimeAndClickNumTv;
        private TextView mAppResponsibleDeptTv;
        private HtmlTextView mAppDescriptionDetailTv;

        public NewSearchAppHolder(@NonNull View itemView) {
            super(itemView);
            mAppNameTv = itemView.findViewById(R.id.app_name_tv);
            mAppImageIv = itemView.findViewById(R.id.app_img_iv);
            mAppResponsibleDeptTv = itemView.findViewById(R.id.responsible_dept_tv);
            // The description view is an HtmlTextView so that setHtml can render the fetched
            // detail with its images.
            mAppDescriptionDetailTv = itemView.findViewById(R.id.mobile_description_detail_tv);
            mPublishTimeAndClickNumTv = itemView.findViewById(R.id.publish_time_click_num_tv);
        }
    }

    // 获取返回的应用类别部门名称和详情
    private void loadAppOtherInfo(final NewSearchInfo info, final HtmlTextView htmlTextView, final TextView deptTv) {
        // Sends a GET to the app store detail endpoint with the item's app id as appVersionId,
        // platform 0, and a fixed _p value.
        String appResponsibleDeptUrl = Urls.URL_APP_STORE + "/mobile/getPortalAppDetail.do";
        RequestParams responsibleDeptParams = new RequestParams();
        responsibleDeptParams.put("appVersionId", info.getAppId());
        responsibleDeptParams.put("platform", 0);
        responsibleDeptParams.put("_p","YXM9MSZwPTEmbT1OJg__");
        // The key and identity check work as in loadUserImage; onFinish compares this tag to drop
        // replies for a recycled row.
        deptTv.setTag(R.id.responsible_dept_tv, info);
        SeuHttpClient.getClient().get(appResponsibleDeptUrl, responsibleDeptParams, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // 请求失败时设置为默认值暂无
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Every failure path stores the same fallback text in both fields, so onFinish
                // always has values to display after the request ends.
                info.setAppResponsibleDept("暂无");
                info.setAppMobileDescriptionDetail("暂无");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    Log.e("June", "onSuccess: 应用类别部门与详情：" + NBSJSONObjectInstrumentation.toString(response));
                    try {
                        // data is read only when result is the string 1. A missing result or data
                        // key makes getString or getJSONObject throw JSONException, which leads to
                        // the catch below.
                        if (response.getString("result").equals("1")) {
                            JSONObject dataObj = response.getJSONObject("data");
                            if (dataObj.has("responsibleDept")) {
                                // Whitespace-only values count as empty and get the fallback,
                                // while other values are stored untrimmed; for example, "  "
                                // becomes the fallback and " Office " is kept as " Office ".
                                info.setAppResponsibleDept((dataObj.getString("responsibleDept").trim().length() == 0) ? "暂无" : dataObj.getString("responsibleDept"));
                            } else {
                                info.setAppResponsibleDept("暂无");
                            }
                            if (dataObj.has("mobileDescriptionDetail")) {
                                String detail = dataObj.getString("mobileDescriptionDetail");
                                info.setAppMobileDescriptionDetail((detail.trim().length() == 0) ? "暂无" : detail);
                            } else {
                                info.setAppMobileDescriptionDetail("暂无");
                            }
                        } else {
                            info.setAppResponsibleDept("暂无");
                            info.setAppMobileDescriptionDetail("暂无");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        info.setAppResponsibleDept("暂无");
                        info.setAppMobileDescriptionDetail("暂无");
                    }
                } else {
                    info.setAppResponsibleDept("暂无");
                    info.setAppMobileDescriptionDetail("暂无");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((Activity) mCtx).runOnUiThread(() -> {
                    // The model is updated even when the reply is stale, but the views change only
                    // while deptTv is still tagged with this item.
                    if (deptTv.getTag(R.id.responsible_dept_tv) != info) {
                        return;
                    }
                    deptTv.setText(info.getAppResponsibleDept());
                    // HtmlHttpImageGetter loads the img sources, which parseHtmlSrcTag has first
                    // made absolute.
                    htmlTextView.setHtml(parseHtmlSrcTag(info.getAppMobileDescriptionDetail()), new HtmlHttpImageGetter(htmlTextView));
                });
            }
        });
    }

    /**
     * 解析返回的应用详情字符串, 为相对路径的图片地址拼接前缀
     */
    private String parseHtmlSrcTag(String html){
        // Jsoup wraps the fragment in html, head and body elements, and toString returns that
        // whole document rather than the original fragment.
        Document document = Jsoup.parse(html);
        Elements elements = document.select("img[src]");
        for (Element element : elements) {
            // Any src not starting with http gets the app store prefix. For example, /files/a.png
            // becomes URL_APP_STORE followed by /files/a.png, while an https address is left as it
            // is.
            if (!element.attr("src").startsWith("http")) {
                element.attr("src", Urls.URL_APP_STORE + element.attr("src"));
            }
        }
        return document.toString();
    }
}
