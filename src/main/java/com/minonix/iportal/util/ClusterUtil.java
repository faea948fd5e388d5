/*
 * Answers role questions about the current user in a cluster, using the local cluster-member
 * table. Each check fetches the user's first member row and compares its userLevel: 2 counts as
 * master and 1 as manager. A query failure is logged and treated as no row, so the checks return
 * false and the member count returns 0.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;

import java.sql.SQLException;

public class ClusterUtil {


    public static boolean checkClusterMaster(Context context) {
        ClusterMember clusterMember = null;
        // The current user id is turned into a string before it is compared with the userId
        // column.
        String userId = SeuMobileUtil.getCurrentUserId() + "";
        try {
            // Unlike the other checks, this one ignores boxId, so it tests the first row found for
            // the user in any cluster.
            clusterMember = DBHelper.getInstance(context).getClusterMemberDao().queryBuilder().where().eq("userId", userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        if (clusterMember != null) {
            return (clusterMember.getUserLevel() == 2);
        } else {
            return false;
        }
    }

    public static boolean checkClusterManager(Context context, String boxId) {
        ClusterMember clusterMember = null;
        String userId = SeuMobileUtil.getCurrentUserId() + "";
        try {
            clusterMember = DBHelper.getInstance(context).getClusterMemberDao().queryBuilder().where().eq("userId", userId).and().eq("boxId", boxId).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        if (clusterMember != null) {
            return (clusterMember.getUserLevel() == 1);
        } else {
            return false;
        }
    }

    public static boolean checkClusterManagerOrMaster(Context context, String boxId) {
        ClusterMember clusterMember = null;
        String userId = SeuMobileUtil.getCurrentUserId() + "";
        try {
            clusterMember = DBHelper.getInstance(context).getClusterMemberDao().queryBuilder().where().eq("userId", userId).and().eq("boxId", boxId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        if (clusterMember != null) {
            // Either role passes; any other level, such as 0 or 3, returns false.
            return (clusterMember.getUserLevel() == 1 || clusterMember.getUserLevel() == 2);
        } else {
            return false;
        }
    }

    /**
     * 讨论组成员总数
     */
    public static int getClusterMembers(Context context, String boxId) {
        int count = 0;
        try {
            GenericRawResults<String[]> result = DBHelper.getInstance(context).getClusterMemberDao()
                    .queryRaw("select count(boxId_userId) from t_m_cluster_member " + " where boxId=?", boxId);

            // The aggregate yields one row, so the loop runs once. A non-numeric value would throw
            // NumberFormatException, which this catch does not handle.
            for (String[] resultArray : result) {
                // resultArray holds the selected column values, here the count
                count = Integer.parseInt(resultArray[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return count;
    }

}
