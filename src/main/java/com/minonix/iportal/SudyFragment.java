/*
 * Base fragment that keeps a typed reference to its host screen and offers helpers for skinning
 * views made in code and for toasts. activity is set in onAttach only when the host is a
 * SudyActivity; other hosts leave it null, so subclasses check it before use.
 */
package com.minonix.iportal;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.minonix.iportal.util.ToastUtil;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * Base of the app's fragments (an androidx Fragment through the Sherlock stand-in). {@link #activity}
 * is the hosting screen from attach on.
 */
public class SudyFragment extends SherlockFragment {

    /**
     * Taken from the runtime class, so for a MineFragment it reads "MineFragment".
     */
    public String TAG = getClass().getSimpleName();
    public SudyActivity activity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof SudyActivity) {
            activity = (SudyActivity) context;
        }
        super.onAttach(context);
    }

    /** Skins a view created in code: the attribute (e.g. "background") follows the chosen skin. */
    public void dynamicAddSkinView(View view, String attrName, int attrValueResId) {
        SkinManager.getInstance().addSkinView(view, attrName, attrValueResId);
    }

    public void toast(String msg) {
        ToastUtil.show(msg);
    }
}
