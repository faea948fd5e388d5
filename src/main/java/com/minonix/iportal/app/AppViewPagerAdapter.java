/*
 * Drives a ViewPager of promotional images for recommended apps. instantiateItem builds a
 * centre-cropped ImageView for each RecommendApp, loads its picture through Glide, and makes a tap
 * open AppDetailActivity with the app's id and name. destroyItem removes the view again. The page
 * view itself serves as the key object, which is why isViewFromObject compares by identity.
 */
package com.minonix.iportal.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.RecommendApp;
import com.minonix.iportal.util.Urls;

import java.util.List;

/**
 * 应用中心顶部的推荐轮播: 每页一张推荐应用 (RecommendApp) 的宣传图, 点击打开应用详情
 */
public class AppViewPagerAdapter extends PagerAdapter {

    private Activity mCtx;
    /**
     * Elements are cast to RecommendApp when a page is built, so every element must be one.
     */
    private List<Object> rapps;

    public AppViewPagerAdapter(Activity mCtx, List<Object> rapps) {
        this.mCtx = mCtx;
        this.rapps = rapps;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return rapps == null ? 0 : rapps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final RecommendApp rapp = (RecommendApp) rapps.get(position);
        ImageView imageView = new ImageView(mCtx);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = rapp.getPushShowUrl();
        // A relative path gets the store address prefixed. Null or empty values reach Glide
        // unchanged.
        if (url != null && url.length() > 0 && !url.startsWith("http")) {
            url = Urls.URL_APP_STORE + url;
        }
        Glide.with(mCtx).load(url).placeholder(R.drawable.app_icon_bg).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rapp is captured as final, so each page's tap opens the app that page was built
                // for.
                Intent intent = new Intent(mCtx, AppDetailActivity.class);
                intent.putExtra(AppDetailActivity.AppId, rapp.getId());
                intent.putExtra(AppDetailActivity.AppName, rapp.getName());
                mCtx.startActivity(intent);
            }
        });
        // The adapter must add the view itself before returning it; ViewPager does not add it.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
