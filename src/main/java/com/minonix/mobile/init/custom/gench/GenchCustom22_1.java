/*
 * Upgrade step that stores the string "2" under the persistent system preference key indexAppRows
 * through PreferenceUtil. Any Exception is caught and logged, so none escapes doUpdate.
 */
package com.minonix.mobile.init.custom.gench;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.ICustomUpgrader;

public class GenchCustom22_1 implements ICustomUpgrader{
    @Override
    public void doUpdate(Context context) {
        try {
            PreferenceUtil.getInstance(context).savePersistSys("indexAppRows", "2");
            Log.e("GenchCustom22_1", "GenchCustom22_1");
        } catch (Exception e) {
            SeuLogUtil.error(e);
            Log.e("GenchCustom22_1", "GenchCustom22_1" + e.getMessage());
        }
    }
}
