/*
 * Renders each conversation in the destination list as an avatar and a name. It uses the list and
 * avatar map it was given by reference, so the owning screen refills them and calls
 * notifyDataSetChanged to redraw. Row views are recycled through a ConversationHolder kept as the
 * view tag. The avatar source is chosen from the target address: two fixed box addresses, other
 * "b:" boxes, and everything else read as a numeric user id. The luas client type instead passes a
 * fixed index to showLuasRoundImage.
 */
package com.minonix.iportal.msg.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;
import java.util.Map;

public class DialogRefSelectConvAdapter extends BaseAdapter {

    private List<Conversation> cons;
    private Context mCtx;
    private LayoutInflater inflater;
    private Map<Long, ShowHeadResult> map;

    public DialogRefSelectConvAdapter(Context con,
                                      List<Conversation> cons, Map<Long, ShowHeadResult> map) {
        this.mCtx = con;
        this.inflater = LayoutInflater.from(mCtx);
        this.cons = cons;
        this.map = map;
    }

    @Override
    public int getCount() {

        return cons.size();
    }

    @Override
    public Object getItem(int position) {
        return cons.get(position);
    }

    @Override
    public long getItemId(int position) {
        Conversation con = cons.get(position);
        return con.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Conversation con = cons.get(position);

        ConversationHolder holder;
        View view;
        // New rows inflate item_msg_cluster and cache their two child views in a holder; recycled
        // rows read the holder back from the tag set at the end of this method.
        if (convertView == null) {
            holder = new ConversationHolder();

            view = inflater.inflate(R.layout.item_msg_cluster, null);
            holder.userImage = (ImageView) view
                    .findViewById(R.id.cluster_img);

            holder.targetName = (TextView) view
                    .findViewById(R.id.cluster_name);

        } else {
            view = convertView;
            holder = (ConversationHolder) convertView.getTag();
        }
        String targetName = con.getTargetName();
        String subTargetName = targetName;
        holder.targetName.setText(subTargetName);

        // "b:0" shows the logo drawable, or luas index 2.
        if (new Address(con.getTargetId()).toString().equals("b:0")) {
            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                ImageUtil.showLuasRoundImage(holder.userImage, 2);
            } else {
                String aUrl = "drawable://" + R.drawable.logo;
                ImageUtil.showNetWorkRoundImage(aUrl, holder.userImage);
            }
        } else if (new Address(con.getTargetId()).toString()
                .equals("b:1")) {
            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                ImageUtil.showLuasRoundImage(holder.userImage, 1);
            } else {
                String aUrl = "drawable://" + R.drawable.get_seu_msg_box_cover;
                ImageUtil.showNetWorkRoundImage(aUrl, holder.userImage);
            }

        } else if (new Address(con.getTargetId()).toString()
                .startsWith("b:")) {
            // For any other box, the icon URL is GET_MESSAGE_BOX_URL with type=icon and the
            // address path as boxId.
            String aUrl = Urls.GET_MESSAGE_BOX_URL
                    + "?type=icon&boxId="
                    + new Address(
                    con.getTargetId()).getPath();
            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                ImageUtil.showLuasRoundImage(holder.userImage, 2);
            } else {
                ImageUtil.showNetWorkRoundImage(aUrl, holder.userImage);
            }
        } else {
            // Any other address is taken to be a person, so its path must parse as a long or
            // getView throws NumberFormatException. The id keys the avatar map, and a row with no
            // entry passes null to showListHead.
            long targetUseId = Long.parseLong(new Address(
                    con.getTargetId()).getPath());

            if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                ImageUtil.showLuasRoundImage(holder.userImage, 3);
            } else {
                ShowHeadUtil.getInstance(mCtx).showListHead(map.get(targetUseId), holder.userImage, Long.valueOf(targetUseId));
            }


        }
        // The tag is set on every bind, so a recycled view keeps its holder.
        view.setTag(holder);
        return view;
    }

    /**
     * Holds the two views bound per row, so findViewById runs only once per inflated row.
     */
    class ConversationHolder {
        ImageView userImage;
        TextView targetName;
    }
}
