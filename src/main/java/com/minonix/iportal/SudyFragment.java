package com.minonix.iportal;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.minonix.iportal.util.ToastUtil;

/**
 * Base of the app's fragments (an androidx Fragment through the Sherlock stand-in). {@link #activity}
 * is the hosting screen from attach on.
 */
public class SudyFragment extends SherlockFragment {

    public String TAG = getClass().getSimpleName();
    public SudyActivity activity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof SudyActivity) {
            activity = (SudyActivity) context;
        }
        super.onAttach(context);
    }

    public void toast(String msg) {
        ToastUtil.show(msg);
    }
}
