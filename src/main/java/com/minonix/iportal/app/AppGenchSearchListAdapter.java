/*
 * Binds a list of cached apps to rows of the item_apps_gench_listview layout and reuses row views
 * through a holder kept in each row's tag. For each row, getView reads the persisted NEW_APPS_IDS
 * preference to decide whether the "new" marker shows, loads the icon with Glide, sets the name
 * and test marker, and wires a click on the row layout to AppCollectUtil to open the app. The
 * adapter keeps a reference to the caller's list, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.minonix.iportal.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AppGenchSearchListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Activity mCtx;
    private List<Object> objs = new ArrayList<Object>();
    private String appIds;
    private DisplayImageOptions options;
    private String btnTitle;
    public AppGenchSearchListAdapter(Activity mCtx, List<Object> objs){
        this.mCtx = mCtx;
        this.objs = objs;
        inflater= LayoutInflater.from(mCtx);
        options =new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_bg)
                .showImageOnFail(R.drawable.app_icon_bg)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();
    }
    /**
     * Same as the two-argument constructor, and also keeps a button title.
     */
    public AppGenchSearchListAdapter(Activity mCtx, List<Object> objs,String btnTitle){
        this(mCtx,objs);
        this.btnTitle=btnTitle;
    }
    private DBHelper dbHelper;

    /**
     * Creates the helper on first use and returns the same instance afterwards.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }
    @Override
    public int getCount() {
        return objs.size();
    }

    @Override
    public Object getItem(int position) {
        return objs.get(position);
    }

    @Override
    public long getItemId(int position) {
        IportalApp iportalApp=(IportalApp) objs.get(position);
        return iportalApp.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Wraps the stored id list in commas so that the check below matches only whole ids: if
        // "3,12" is stored this gives ",3,12,", which contains ",12," but not ",1,". The
        // preference is read on every bind, so a change shows the next time a row is drawn.
        appIds=","+PreferenceUtil.getInstance(mCtx).queryPersistSysString("NEW_APPS_IDS")+",";
        CacheAppHolder cacheAppHolder;
        View rowView=convertView;

        // Every entry is cast to CacheApp, so the list given to this adapter must hold only
        // CacheApp objects.
        final CacheApp cacheApp= (CacheApp)objs.get(position);
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder; otherwise the holder comes back from the tag.
        if (convertView == null) {
            cacheAppHolder = new CacheAppHolder();
            rowView = inflater.inflate(R.layout.item_apps_gench_listview, null);
            // configure view holder
            cacheAppHolder.appIconView = (ImageView) rowView.findViewById(R.id.item_app_icon_img);
            cacheAppHolder.appNameView = (TextView) rowView.findViewById(R.id.item_app_name_text);
            cacheAppHolder.newIconView = (ImageView) rowView.findViewById(R.id.item_app_new);
            cacheAppHolder.testIconView = (ImageView) rowView.findViewById(R.id.test_signal_index);
            cacheAppHolder.itemLayout = (LinearLayout) rowView.findViewById(R.id.gench_app_item);
            rowView.setTag(cacheAppHolder);
        } else {
            cacheAppHolder = (CacheAppHolder) rowView.getTag();
        }
        if (appIds.indexOf("," + cacheApp.getId() + ",") != -1) {
            cacheAppHolder.newIconView.setVisibility(View.VISIBLE);
        } else {
            cacheAppHolder.newIconView.setVisibility(View.GONE);
        }
        String pushShowUrl = cacheApp.getIconUrl();
        if(cacheAppHolder.appIconView != null){
            // An empty or missing URL shows the default icon background, and an http or https URL
            // is loaded with that background as placeholder; any other value makes no Glide call
            // for this row.
            if (pushShowUrl == null || pushShowUrl.length() == 0) {
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(cacheAppHolder.appIconView);
        	} else if (pushShowUrl.startsWith("http://") || pushShowUrl.startsWith("https://")) {
                Glide.with(mCtx).load(pushShowUrl).placeholder(R.drawable.app_icon_bg).into(cacheAppHolder.appIconView);
            }
        }

        if(cacheAppHolder.appNameView != null){
            cacheAppHolder.appNameView.setText(cacheApp.getName());
        }

        // Visibility is set in both branches because a recycled row may still carry the previous
        // entry's state.
        if (cacheApp.isTest()) {
            cacheAppHolder.testIconView.setVisibility(View.VISIBLE);
        } else {
            cacheAppHolder.testIconView.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so that a recycled row opens the app now bound to
        // it, captured as the final cacheApp.
        cacheAppHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCollectUtil acu = AppCollectUtil.getInstance(mCtx);
                acu.open(cacheApp);
            }
        });
        return rowView;
	}
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class CacheAppHolder{
		ImageView appIconView; 
		TextView appNameView;
		ImageView newIconView;
        LinearLayout itemLayout;
        ImageView testIconView;
	}
	
}
