/*
 * Shows a group's members in a list, each with a head image, a level badge and, in selection mode,
 * a check icon. What a tap does depends on fromType: it opens the user's detail screen, toggles
 * the member in the shared static MsgClusterMembersActivity.dataSelect list, or promotes the
 * member to administrator. Promotion posts to the server, and only on a result of "1" writes the
 * change to the local database. It then drops the row, returns RESULT_OK to the host activity and
 * finishes it, so in that mode ctx must be an Activity.
 */
package com.minonix.iportal.msg.cluster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CircleImageView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MsgClusterAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Held by reference, so the removal after a promotion also changes the caller's list.
     */
    private List<ClusterMember> data;

    private int fromType;
    private String clusterId;
    private LayoutInflater inflater;
    /**
     * Head-image results keyed by numeric user id; each member's userId string must parse as a
     * long, or binding throws NumberFormatException.
     */
    private Map<Long, ShowHeadResult> map;

    public MsgClusterAdapter(Context ctx, List<ClusterMember> data, int fromType, String clusterId, Map<Long, ShowHeadResult> map) {
        this.ctx = ctx;
        this.data = data;
        this.fromType = fromType;
        this.clusterId = clusterId;
        this.map = map;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClusterMember item = (ClusterMember) getItem(position);
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag, so every field below must be set
        // on each bind.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg_cluster_members, null);
            holder = new ViewHolder();
            holder.headImg = convertView.findViewById(R.id.cluster_img);
            holder.name = convertView.findViewById(R.id.cluster_name);
            holder.levelView = convertView.findViewById(R.id.member_level_txtview);
            holder.selectIconView = convertView.findViewById(R.id.select_icon_imgview);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getUserName());
        // The map lookup may find no entry for this id; the result is passed as-is together with
        // the parsed id.
        ShowHeadUtil.getInstance(ctx).showListHead(map.get(Long.parseLong(item.getUserId())), holder.headImg, Long.parseLong(item.getUserId()));
        // Level 2 gets the first badge style and level 1 the second. Any other level hides the
        // badge, which clears one left over from a recycled row.
        if(item.getUserLevel() == 2) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText("群主");
            holder.levelView.setTextColor(ctx.getResources().getColor(R.color.white_bg));
            holder.levelView.setBackgroundResource(R.drawable.corner_view_app_install_test);
        }else if(item.getUserLevel() == 1) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText("管理员");
            holder.levelView.setTextColor(ctx.getResources().getColor(R.color.white_bg));
            holder.levelView.setBackgroundResource(R.drawable.corner_view_app_install);
        }else {
            holder.levelView.setVisibility(View.GONE);
        }
        // fromType: 0 = view members, 1 = select members, 2 = pick a new manager
        if(fromType == 0) {
            holder.selectIconView.setVisibility(View.GONE);
        }else if(fromType == 1){
            holder.selectIconView.setVisibility(View.VISIBLE);
            if(item.isSelect()) {
                holder.selectIconView.setImageResource(R.drawable.selecte_y);
            }else {
                holder.selectIconView.setImageResource(R.drawable.selecte_b);
            }
        }
        // Captured so the click lambda changes the icon of the row it was bound to.
        final ImageView selectIconView = holder.selectIconView;
        // The listener is replaced on every bind, so a recycled view always acts on its current
        // item.
        convertView.setOnClickListener(v -> {
            if(fromType == 0) {
                Intent it = new Intent(ctx, ContactUserDetailActivity.class);
                it.putExtra("userName", item.getUserName());
                it.putExtra("user", Long.parseLong(item.getUserId()));
                ctx.startActivity(it);
            }else if(fromType == 1) {
                // Example: an unselected member tapped once becomes selected and is added to
                // dataSelect; a second tap deselects it and removes it again.
                item.setSelect(!item.isSelect());
                if(item.isSelect()) {
                    selectIconView.setImageResource(R.drawable.selecte_y);
                    MsgClusterMembersActivity.dataSelect.add(item);
                }else {
                    selectIconView.setImageResource(R.drawable.selecte_b);
                    MsgClusterMembersActivity.dataSelect.remove(item);
                }
            }else if(fromType == 2) {
                // The level is raised in memory before the request, so the database update after a
                // successful response stores level 1.
                item.setUserLevel(1);
                setManagerToNet(item);
            }
        });
        return convertView;
    }

    /**
     * Sends groupId, userId and isAdmin=1; the response handler runs the local updates.
     */
    private void setManagerToNet(ClusterMember item) {
        RequestParams params = new RequestParams();
        params.put("groupId", clusterId);
        params.put("userId", item.getUserId());
        params.put("isAdmin", 1);
        SeuHttpClient.getClient().post(Urls.GROUP_SET_ADMINISTRATOR_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(response != null){
                    try {
                        // getString throws JSONException when "result" is missing, which the outer
                        // catch logs; any value other than "1" only logs "reason".
                        if(response.getString("result").equals("1")){
                            try {
                                // A failed database write skips the list removal, toast, result
                                // and finish that follow.
                                DBHelper.getInstance(ctx).getClusterMemberDao().update(item);
                                data.remove(item);
                                notifyDataSetChanged();
                                // The host activity then gets RESULT_OK and finishes, which lets
                                // the screen that started it reload its administrator list.
                                ToastUtil.show("添加成功");
                                ((Activity)ctx).setResult(Activity.RESULT_OK);
                                ((Activity)ctx).finish();
                                // The shared selection is emptied so a later selection session
                                // starts clean.
                                if(MsgClusterMembersActivity.dataSelect != null && MsgClusterMembersActivity.dataSelect.size() > 0) {
                                    MsgClusterMembersActivity.dataSelect.clear();
                                }
                            }catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        }else{
                            SeuLogUtil.error(this.toString(), response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        TextView name;
        CircleImageView headImg;
        TextView levelView;
        ImageView selectIconView;
    }
}
