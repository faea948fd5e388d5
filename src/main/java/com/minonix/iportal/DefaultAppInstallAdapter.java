/*
 * List adapter that shows each cached app's name, an animated state icon and, after a failure, a
 * retry link. Each row starts from the app's stored install state. If AppOperationUtil reports the
 * id as installed, the row shows as installed instead. Retry starts an install through
 * AppOperationUtil. Its listener then updates the same CacheApp object, the matching MicroApp
 * database row and that row's views.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DefaultAppInstallAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced by the constructor's list, which is held by reference, so later edits by the caller
     * change what the adapter reports.
     */
    private List<CacheApp> apps = new ArrayList<CacheApp>();
    private LayoutInflater inflater;

    public DefaultAppInstallAdapter(Activity mCtx, List<CacheApp> apps) {
        this.activity = mCtx;
        inflater = LayoutInflater.from(mCtx);
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the app's id, so they follow the app rather than its position.
        return apps.get(position).getId();
    }

    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CacheApp app = apps.get(position);
        // A new holder and view are built on every call and convertView is ignored. No recycled
        // row can therefore carry another app's retry listener.
        final ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.item_default_app, null);
        holder.imageView = (GifMovieView) view.findViewById(R.id.default_app_state);
        holder.textView = (TextView) view.findViewById(R.id.default_app_name);
        holder.retryView = (TextView) view.findViewById(R.id.default_app_retry);
        holder.textView.setText(app.getName());
        // install states: 0 init, 1 installing, 2 installed, 3 failed
        if (app.getInstallState() == CacheApp.INSTALL_STATE_INSTALLED) {
            holder.imageView.setMovieResource(R.drawable.native_app_state_installed);
            holder.retryView.setVisibility(View.GONE);
        } else if (app.getInstallState() == CacheApp.INSTALL_STATE_WAITING) {
            holder.imageView.setMovieResource(R.drawable.sex_sign_blank);
            holder.retryView.setVisibility(View.GONE);
        } else if (app.getInstallState() == CacheApp.INSTALL_STATE_INSTALLING) {
            holder.imageView.setMovieResource(R.drawable.native_app_state_loading);
            holder.retryView.setVisibility(View.GONE);
        } else if (app.getInstallState() == CacheApp.INSTALL_STATE_Failed) {
            holder.imageView.setMovieResource(R.drawable.native_app_state_failed);
            holder.retryView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setMovieResource(R.drawable.native_app_state_loading);
            holder.retryView.setVisibility(View.GONE);
        }
        // The utility's check overrides the stored state. For example, an app stored as failed
        // that checkState reports as done shows the installed icon with retry hidden.
        if (AppOperationUtil.checkState(app.getId())) {
            holder.imageView.setMovieResource(R.drawable.native_app_state_installed);
            holder.retryView.setVisibility(View.GONE);
        }
        // Retry first switches the row and the app to installing so progress shows at once. Only
        // then does it start the install, whose listener updates these same views.
        holder.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.retryView.setVisibility(View.GONE);
                holder.imageView.setMovieResource(R.drawable.native_app_state_loading);
                app.setInstallState(CacheApp.INSTALL_STATE_INSTALLING);
                AppOperationUtil util = AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_DEFAULT);
                util.setInstallListener(new AppInstallListener() {
                    @Override
                    public void onInstallSuccess() {
                        // Success updates both the state field, set to 1, and the install state on
                        // the cached object. It also marks the MicroApp row with the same id as
                        // downloaded.
                        app.setState(1);
                        app.setInstallState(CacheApp.INSTALL_STATE_INSTALLED);
                        try {
                            Dao<MicroApp, Long> appDao = DBHelper.getInstance(activity).getMicroAppDao();
                            // queryForId returns null if the row is missing, and the update is
                            // then skipped.
                            MicroApp _app = appDao.queryForId(app.getId());
                            if (_app != null) {
                                _app.setDownload(true);
                                appDao.update(_app);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                        holder.imageView.setMovieResource(R.drawable.native_app_state_installed);
                    }

                    @Override
                    public void onInstallFailure() {
                        super.onInstallFailure();
                        // Failure puts the app back in the failed state and shows retry again, so
                        // retry can be pressed any number of times.
                        app.setInstallState(CacheApp.INSTALL_STATE_Failed);
                        holder.retryView.setVisibility(View.VISIBLE);
                        holder.imageView.setMovieResource(R.drawable.native_app_state_failed);
                    };
                }).installApp(app);
            }
        });
        // The icon is tagged with the app and the retry link with its name followed by its id, so
        // "Mail" with id 7 gives "Mail7".
        holder.imageView.setTag(app);
        holder.retryView.setTag(app.getName() + app.getId());
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        GifMovieView imageView;
        TextView textView;
        TextView retryView;
    }

}
