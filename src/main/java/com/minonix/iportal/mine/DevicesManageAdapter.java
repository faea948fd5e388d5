/*
 * Binds the user's device list to rows and lets the user unbind any device except the current one.
 * Each row shows the device name and the last login date joined to the device name, plus either a
 * current-device label or an unbind button. Tapping unbind posts the device id to the delete
 * endpoint. On result "1", that row is removed from the list, which is the same list object the
 * creating activity fills.
 */
package com.minonix.iportal.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesManageAdapter extends RecyclerView.Adapter<DevicesManageAdapter.DeviceHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference, so changes made by either side show up after the next
     * notifyDataSetChanged.
     */
    private List<UserDevice> data;
    private Context context;
    /**
     * One flag covers all rows. While an unbind request is running, taps on any row are ignored.
     * It is cleared when the request finishes, whatever the outcome.
     */
    private boolean isClicking = false;
    /**
     * Log tag taken from toString() of this adapter, used when the server returns a failure
     * reason.
     */
    private String TAG = toString();

    public DevicesManageAdapter(List<UserDevice> data, Context context) {
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(inflater.inflate(R.layout.item_user_device_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {

        UserDevice userDevice = data.get(position);
        holder.mDeviceName.setText(userDevice.getName());
        // The last login time is formatted by DateUtil.getDateStr3 and joined to the device name
        // with three spaces.
        holder.mDeviceIntro.setText(DateUtil.getDateStr3(userDevice.getLastLoginTime()) + "   " + userDevice
                .getDeviceName());

        if (userDevice.isCurrent()) {
            holder.mDeviceState.setVisibility(View.VISIBLE);
            holder.mDeviceOp.setVisibility(View.GONE);
            // The empty listener replaces any unbind listener left on a recycled holder, so the
            // hidden button of the current device starts no request.
            holder.mDeviceOp.setOnClickListener(v -> {
            });
        } else {
            holder.mDeviceState.setVisibility(View.GONE);
            holder.mDeviceOp.setVisibility(View.VISIBLE);
            // The lambda captures the position from this bind; notifyDataSetChanged after a
            // removal rebinds the rows, which refreshes the captured positions.
            holder.mDeviceOp.setOnClickListener(v -> {
                if (isClicking) {
                    return;
                }
                isClicking = true;
                downDevice(userDevice.getId(), position);
            });
        }


    }

    /**
     * Sends deviceId with the current user's device serial, or an empty string when there is no
     * current user.
     */
    private void downDevice(long id, final int position) {

        RequestParams params = new RequestParams();

        params.put("deviceId", id);

        params.put("serialNo", SeuMobileUtil.getCurrentUser() != null ? SeuMobileUtil.getCurrentUser()
                .getDevice() : "");

        params.setNeedLogin(true);


        SeuHttpClient.getClient().post(Urls.DeleteUserDevice_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

                isClicking = false;

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {

                    try {

                        String result = response.getString("result");

                        if (result.equals("1")) {

                            // The bounds check keeps a stale position from throwing if the list
                            // has shrunk. For example, with two rows left, position 2 removes
                            // nothing, though the adapter is still notified.
                            if (position < data.size()) {
                                data.remove(position);
                            }

                            DevicesManageAdapter.this.notifyDataSetChanged();

                            isClicking = false;

                        } else {

                            // On a result other than "1", the row stays and only the reason is
                            // logged.
                            String reason = response.getString("reason");

                            SeuLogUtil.error(DevicesManageAdapter.this.TAG, reason);

                        }

                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }


                }
                isClicking = false;
                super.onSuccess(statusCode, headers, response);
            }


        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    /**
     * Holds the four TextViews of one row, looked up once when the row is inflated.
     */
    class DeviceHolder extends RecyclerView.ViewHolder {

        private final TextView mDeviceName;
        private final TextView mDeviceIntro;
        private final TextView mDeviceOp;
        private final TextView mDeviceState;


        public DeviceHolder(View itemView) {
            super(itemView);

            mDeviceName = itemView.findViewById(R.id.item_user_device_name);
            mDeviceIntro = itemView.findViewById(R.id.item_user_device_intro);
            mDeviceOp = itemView.findViewById(R.id.item_user_device_op);
            mDeviceState = itemView.findViewById(R.id.item_user_device_state);

        }
    }

}
