/*
 * Renders a list of DialogBean entries as a conversation in a RecyclerView, choosing one of five
 * row layouts per entry from its identity string. getItemViewType turns that string into a type
 * constant, onCreateViewHolder inflates the matching layout and wraps it in a holder, and
 * onBindViewHolder fills that holder. The adapter keeps the list reference given to its
 * constructor, so later edits to that list are what it shows. Only user rows and the searching row
 * get content at bind time; the three other admin rows show just their inflated layout.
 */
package com.minonix.iportal.pronunciation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.view.GifMovieView;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each type code only has to differ from the others. getItemViewType produces it and
     * onCreateViewHolder reads it back to choose a layout.
     */
    private static final int USER_LAYOUT = 0;
    private static final int ADMIN_TIPS_LAYOUT = 1;
    private static final int ADMIN_NO_VOICE_LAYOUT = 2;
    private static final int ADMIN_FAILE_LAYOUT = 3;
    private static final int ADMIN_SEARCHING_LAYOUT = 4;

    private LayoutInflater inflater;
    private List<DialogBean> dialogBeans;
    private Context mCtx;

    /**
     * The identity strings are checked in a fixed order, and anything unmatched falls back to
     * USER_LAYOUT. For example, "admin_faile" returns 3, which later inflates
     * admin_faile_dialog_item_layout. A null identity throws NullPointerException because equals
     * is called on it.
     */
    @Override
    public int getItemViewType(int position) {

        if (dialogBeans.get(position).getIdentity().equals("admin_tips")) {
            return ADMIN_TIPS_LAYOUT;
        }

        if (dialogBeans.get(position).getIdentity().equals("admin_no_voice")) {
            return ADMIN_NO_VOICE_LAYOUT;
        }

        if (dialogBeans.get(position).getIdentity().equals("admin_faile")) {
            return ADMIN_FAILE_LAYOUT;
        }

        if (dialogBeans.get(position).getIdentity().equals("admin_voice_searching")){
            return ADMIN_SEARCHING_LAYOUT;
        }

        return USER_LAYOUT;
    }

    /**
     * The inflater is built once from the given context and reused for every row that
     * onCreateViewHolder creates.
     */
    public DialogAdapter(Context mCtx, List<DialogBean> dialogBeans) {
        this.mCtx = mCtx;
        this.dialogBeans = dialogBeans;
        inflater = LayoutInflater.from(mCtx);
    }

    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself. Each of the five
     * type codes has a branch, so the trailing null is reached only for an unknown code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ADMIN_TIPS_LAYOUT) {
            View adminTipsLayout = inflater.inflate(R.layout.admin_dialog_item_layout, parent, false);
            return new AdminTipsHolder(adminTipsLayout);
        }

        if (viewType == ADMIN_NO_VOICE_LAYOUT) {
            View adminNoVoiceLayout = inflater.inflate(R.layout.admin_no_voice_dialog_item_layout, parent, false);
            return new AdminNoVoiceHolder(adminNoVoiceLayout);
        }

        if (viewType == ADMIN_FAILE_LAYOUT) {
            View adminFaileLayout = inflater.inflate(R.layout.admin_faile_dialog_item_layout, parent, false);
            return new AdminFaileHolder(adminFaileLayout);
        }

        if (viewType == ADMIN_SEARCHING_LAYOUT) {
            View adminSearching = inflater.inflate(R.layout.admin_searching_dialog_item_layout, parent, false);
            return new AdminSearchingHolder(adminSearching);
        }

        if (viewType == USER_LAYOUT) {
            View userLayout = inflater.inflate(R.layout.user_dialog_item_layout, parent, false);
            return new UserHolder(userLayout);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The info array is read for every row but is used only by the UserHolder branch.
        String[] dialoginfo = dialogBeans.get(position).getDialoginfo();
        if (holder instanceof AdminTipsHolder) {
            // tips items show only their static layout
        } else if (holder instanceof AdminSearchingHolder) {
            AdminSearchingHolder adminSearchingHolder = (AdminSearchingHolder) holder;
            // The searching row loads its animation again each time it is bound, including when a
            // recycled holder is reused.
            adminSearchingHolder.gifMovieView.setMovieResource(R.drawable.voice_searching);
        } else if (holder instanceof UserHolder) {
            // Each pass overwrites the same TextView, so the row ends up showing the last element
            // of the array. An empty array leaves whatever text the holder last had.
            for (int j = 0; j < dialoginfo.length; j++) {
                String dialog = dialoginfo[j];
                UserHolder userHolder = (UserHolder) holder;
                userHolder.textView.setText(dialog);
            }
        }
    }

    /**
     * Returning 0 for a null list means RecyclerView asks for no positions, so the other methods
     * never read the list.
     */
    @Override
    public int getItemCount() {
        return dialogBeans == null ? 0 : dialogBeans.size();
    }

    class AdminTipsHolder extends RecyclerView.ViewHolder {

        public AdminTipsHolder(View view) {
            super(view);
        }
    }

    class AdminNoVoiceHolder extends RecyclerView.ViewHolder {

        public AdminNoVoiceHolder(View itemView) {
            super(itemView);
        }
    }

    class AdminFaileHolder extends RecyclerView.ViewHolder {

        public AdminFaileHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The GifMovieView is looked up once here and kept so that binding does not search the view
     * tree again.
     */
    class AdminSearchingHolder extends RecyclerView.ViewHolder {

        private final GifMovieView gifMovieView;

        public AdminSearchingHolder(View itemView) {
            super(itemView);
            gifMovieView = (GifMovieView) itemView.findViewById(R.id.searching);
        }
    }

    class UserHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        public UserHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.user);
        }
    }
}
