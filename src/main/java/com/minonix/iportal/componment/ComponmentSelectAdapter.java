/*
 * Binds a list of Component cards to rows for both screens of ComponmentConfigActivity, reading
 * its static mCompState in getView to show drag and delete controls in manage state (1) or the app
 * name and an add button in add state (0). The list passed in is kept by reference, so the
 * activity, the remove and insert methods and the row click handlers all edit one list. Deleting
 * sets a card's state to 0, and adding sets it to 1 with a new sort. Both write the Component
 * through the DAO, save a UserComponent and drop the row from the list.
 */
package com.minonix.iportal.componment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.ArrayList;
import java.util.List;

public class ComponmentSelectAdapter extends BaseAdapter {
    private SudyActivity mCtx;
    /**
     * The empty list here is replaced by the constructor's argument.
     */
    private List<Component> objs = new ArrayList<Component>();
    private LayoutInflater inflater;
    private DBHelper dbHelper;

    public ComponmentSelectAdapter(SudyActivity ctx, List<Component> os, DBHelper dbHelper) {
        // Keeps the caller's list rather than a copy, so changes made by the activity show after
        // notifyDataSetChanged.
        this.objs = os;
        this.mCtx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.dbHelper = dbHelper;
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
        // The row id is the card's database id.
        return objs.get(position).getId();
    }

    /**
     * Removes only from a non-empty list, but notifies in every case.
     */
    public void remove(int index) {
        if (objs != null && objs.size() > 0) {
            objs.remove(index);
        }
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops the first equal element and does nothing when the card is absent.
     */
    public void remove(Object obj) {
        if (objs != null && objs.size() > 0) {
            objs.remove(obj);
        }
        notifyDataSetChanged();
    }

    /**
     * List.add shifts later items one place right; the index must be between 0 and the list size.
     */
    public void insert(Component obj, int index) {
        if (objs != null) {
            objs.add(index, obj);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder pattern: a new row is inflated and its views looked up once, and a recycled row
        // reuses the holder stored in its tag, which is set at the end of this method.
        ComponmentHolder holder = null;
        if (convertView == null) {
            holder = new ComponmentHolder();
            convertView = inflater.inflate(R.layout.item_rss_column_select, null);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.comp_delete_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.comp_name_text);
            holder.addView = (TextView) convertView.findViewById(R.id.comp_add_text);
            holder.dragView = (ImageView) convertView.findViewById(R.id.comp_drag_img);
            holder.appNameView = (TextView) convertView.findViewById(R.id.app_name_text);


        } else {
            holder = (ComponmentHolder) convertView.getTag();
        }

        final Component item = objs.get(position);

        holder.nameView.setText(item.getName());
        // Cards with a null or empty app name are labelled as system cards.
        holder.appNameView.setText((item.getAppName()==null||item.getAppName().equals("")) ? "系统" : item.getAppName());

        // Fixed cards get a grey delete icon; the click handler below is still attached but does
        // nothing for them.
        if (AppOperationUtil.isComFixed(item.getId())) {
            // 对关键的卡片设置为灰色状态
            holder.deleteView.setImageResource(R.drawable.rss_delete_gray);
        } else {
            holder.deleteView.setImageResource(R.drawable.rss_delete);
        }

        // 删除卡片
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only after the user confirms, the card is stored with state 0 and its
                // UserComponent is marked as not on the index, or created from the card when none
                // exists; then the row leaves this list.
                if (!AppOperationUtil.isComFixed(item.getId())) {
                    // 弹出删除提示框
                    AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    try {
                                        item.setState(0);
                                        dbHelper.getComponentDao().update(item);
                                        UserComponent uCom = AppOperationUtil.queryUserCom(item.getId());
                                        if (uCom == null) {
                                            uCom = new UserComponent(item);
                                        } else {
                                            uCom.setIndex(false);
                                        }
                                        AppOperationUtil.createUserCom(uCom);
                                        objs.remove(item);
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                }
                            }, new String[]{"您正在删除这个部件，确认继续？"}
                    );

                }
            }
        });

        // 点击后将卡片改为显示状态
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The maximum sort is read before this card changes. For example, with a
                    // maximum of 7 the added card gets sort 8, while the card with id 1 always
                    // gets -2 so it sorts first.
                    int maxSort = AppOperationUtil.queryMaxSort();
                    // ID为1的卡片排在最前
                    if (item.getId() == 1l) {
                        item.setState(1);
                        item.setSort(-2);
                    } else {
                        // 其余卡片排到最后
                        item.setState(1);
                        item.setSort(maxSort + 1);
                    }
                    dbHelper.getComponentDao().update(item);
                    UserComponent uCom = AppOperationUtil.queryUserCom(item.getId());
                    if (uCom == null) {
                        uCom = new UserComponent(item);
                    } else {
                        uCom.setIndex(true);
                    }
                    AppOperationUtil.createUserCom(uCom);
                    // The card leaves the add list at once; the manage list picks it up when the
                    // activity reloads mData.
                    objs.remove(item);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        });

        // 根据显示状态的不同，设置相应的显示
        if (ComponmentConfigActivity.mCompState == 1) {
            // 管理状态
            holder.addView.setVisibility(View.GONE);
            // Only the values 1 and 0 are handled; any other state leaves a recycled row's
            // visibility as it was.
            holder.dragView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.appNameView.setVisibility(View.GONE);
        } else if (ComponmentConfigActivity.mCompState == 0) {
            // 添加状态
            holder.appNameView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.VISIBLE);
            holder.dragView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }

        // The tag is set on every call, including for recycled rows, which keeps the holder lookup
        // above valid.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches one row's child views so getView skips findViewById on recycled rows.
     */
    class ComponmentHolder {
        public ImageView deleteView;
        public TextView nameView;
        public TextView appNameView;
        public TextView addView;
        public ImageView dragView;
    }

}
