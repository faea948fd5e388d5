/*
 * Applies a one-time database change through DBHelper's DAOs: micro app 3 is renamed, and every
 * component other than ids 1 and 3 gets state 0. Any SQLException is caught and logged rather than
 * rethrown.
 */
package com.minonix.mobile.init.custom.dhu;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.ICustomUpgrader;

import java.sql.SQLException;
import java.util.List;

/**
 * 重命名 id 为3的微应用，并将组件表中除 id 1、3 以外的其它组件的state改为0
 *
 *
 */
public class DhuCustom17_3 implements ICustomUpgrader {
    /**
     * Both DAO fields are reassigned from DBHelper at the start of each doUpdate call.
     */
    private Dao<MicroApp, Long> microAppDao = null;
    private Dao<Component, Long> comDao = null;
    @Override
    public void doUpdate(Context context) {
        try {
            microAppDao = DBHelper.getInstance(context).getMicroAppDao();
            comDao = DBHelper.getInstance(context).getComponentDao();

            // A missing row 3 makes queryForId return null, and the rename is then skipped instead
            // of failing.
            MicroApp app = microAppDao.queryForId(3L);
            if (null != app) {
                app.setName("学校网站");
                microAppDao.update(app);
            }
            // Picks ids other than 1 and 3 (ids 1 to 5 yield 2, 4 and 5); rows are updated one at
            // a time, so a failure midway keeps the earlier changes.
            List<Component> coms = comDao.queryBuilder().where().ne("id",1).and().ne("id",3).query();
            for(Component component : coms){
                if(null!=component){
                    component.setState(0);
                    comDao.update(component);
                }
            }
            Log.e("DhuCustom17_3", "DhuCustom17_3");
        } catch (SQLException e) {
            SeuLogUtil.error(e);
            Log.e("DhuCustom17_3", "DhuCustom17_3" + e.getMessage());
        }
    }
}
