/*
 * Binds the user's micro apps to a RecyclerView, each row showing the app icon, name, a new badge
 * and a test badge, plus a delete button when clean mode is on. onBindViewHolder looks up each
 * item's MicroApp record through the shared DAO, then sets the badges from a stored comma list of
 * new app ids and from the record's test flag. Tapping delete removes the user record, drops the
 * item from the list, uninstalls the app, rebinds every row and posts a CleanUserMicroAppEvent on
 * the default EventBus.
 */
package com.minonix.iportal.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.event.CleanUserMicroAppEvent;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MicroAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument, so the adapter works on the caller's own list and the
     * delete handler's removals change that list; a null argument makes getItemCount return 0.
     */
    private List<UserMicroApp> listData = new ArrayList<UserMicroApp>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Static, so every adapter instance shares the last DAO fetched; it is reassigned on each bind
     * and each delete.
     */
    private static Dao<MicroApp, Long> appDao;
    /**
     * Holds only the record looked up by the most recent bind, not any particular row's record.
     */
    private MicroApp microApp;
    /**
     * Stored new app ids wrapped in commas, rebuilt on every bind.
     */
    private String appIds;

    public MicroAppListAdapter(Context context, List<UserMicroApp> userMicroAppList) {
        this.context = context;
        this.listData = userMicroAppList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout and holder type, so the instanceof check in
        // onBindViewHolder always passes.
        return new MiceoAppHolder(inflater.inflate(R.layout.item_user_micro_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MiceoAppHolder) {
            // Captured as final so the delete listener removes this object, not whatever sits at
            // this position later.
            final UserMicroApp item = listData.get(position);

            try {
                // The lookup matches the record's appId column against the item's version id; any
                // exception is logged and binding carries on.
                appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
                microApp = appDao.queryBuilder().where().eq("appId", item.getAppVersionId()).queryForFirst();
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            // Wrapping both the stored list and the searched id in commas makes the match exact:
            // the stored value 12,34 becomes ,12,34, so ,34, is found but ,3, is not.
            appIds = "," + PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_IDS") + ",";
            // Without a record, the new badge, icon, name and test badge are not set on this bind;
            // only the delete icon below is updated.
            if (microApp != null) {
                if (appIds.indexOf("," + microApp.getAppId() + ",") != -1) {
                    ((MiceoAppHolder) holder).newIconView.setVisibility(View.VISIBLE);
                } else {
                    ((MiceoAppHolder) holder).newIconView.setVisibility(View.GONE);
                }
                String iconUrl = microApp.getIconUrl();
                if (((MiceoAppHolder) holder).appIconView != null) {
                    // A null or empty URL still goes through the network loader with an empty
                    // string, while a URL with neither an http nor an https prefix leaves the icon
                    // view untouched.
                    if (iconUrl == null || iconUrl.length() == 0) {
                        ImageUtil.showNetWorkRoundImage("", ((MiceoAppHolder) holder).appIconView);
                    } else {
                        if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                            ImageUtil.showNetWorkRoundImage(iconUrl, ((MiceoAppHolder) holder).appIconView);
                        }
                    }
                }
                if (((MiceoAppHolder) holder).appNameView != null) {
                    ((MiceoAppHolder) holder).appNameView.setText(microApp.getAppName());
                }
                // The test badge follows the record's test flag, shown or hidden on each bind.
                if (microApp.isTest()) {
                    ((MiceoAppHolder) holder).testIconView.setVisibility(View.VISIBLE);
                } else {
                    ((MiceoAppHolder) holder).testIconView.setVisibility(View.GONE);
                }
            }

            // Delete icons follow the application-wide clean flag, so a change to that flag shows
            // only after the rows are rebound.
            if (SeuMobileAppliaction.cleanMircroApp) {
                ((MiceoAppHolder) holder).deleteIconView.setVisibility(View.VISIBLE);
            } else {
                ((MiceoAppHolder) holder).deleteIconView.setVisibility(View.GONE);
            }

            ((MiceoAppHolder) holder).deleteIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);

                    try {
                        // The user record is deleted first, then the list entry and the app; an
                        // exception at any step skips the remaining ones, including the refresh.
                        AppOperationUtil.deleteUserMicroApp(item.getAppVersionId());
                        listData.remove(item);
                        appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
                        // The MicroApp record is queried again here, not taken from the field,
                        // because the field may by now hold another row's record.
                        AppOperationUtil.uninstallApp(appDao.queryBuilder().where().eq("appId", item.getAppVersionId()).queryForFirst(), context);
                        // notifyDataSetChanged rebinds all rows, which also shifts the positions
                        // that followed the removed item.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                    // Posted outside the try, so the event with code 1 goes out even when a
                    // deletion step threw.
                    CleanUserMicroAppEvent deleteEvent = new CleanUserMicroAppEvent(1);
                    EventBus.getDefault().post(deleteEvent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to the constructor.
        return listData == null ? 0 : listData.size();
    }

    /**
     * Caches the five child views of one row, so binding does no view lookups.
     */
    class MiceoAppHolder extends RecyclerView.ViewHolder {

        private final ImageView appIconView;
        private final TextView appNameView;
        private final ImageView newIconView;
        private final ImageView testIconView;
        private final ImageView deleteIconView;


        public MiceoAppHolder(View view) {
            super(view);
            // Each lookup returns null if the layout lacks the id; binding null-checks only the
            // icon and name views.
            appIconView = (ImageView) view.findViewById(R.id.item_app_icon_img);
            appNameView = (TextView) view.findViewById(R.id.item_app_name_text);
            newIconView = (ImageView) view.findViewById(R.id.item_app_new);
            testIconView = (ImageView) view.findViewById(R.id.test_signal_index);
            deleteIconView = (ImageView) view.findViewById(R.id.item_app_delete_img);
        }
    }
}
