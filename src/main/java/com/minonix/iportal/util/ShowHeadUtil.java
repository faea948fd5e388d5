/*
 * Picks the avatar image for a user, loads it into an ImageView and returns the URL it used. Entry
 * points take a User, a Friend, a ShowHeadResult or an id string, and copy the user's id,
 * activated flag, hasPhoto flag and sex into a ShowHeadResult. Most then pass through the
 * five-argument showListHead, which uses the header icon URL only when the user is both activated
 * and has a photo, and otherwise uses the fixed drawable URL. Lookups by id check the local User
 * table first, then the Friend table through DBHelper, and queryShowHeadResult does the same for
 * many ids in one raw SQL query. One shared instance keeps its Context in a static field, and
 * Glide and DBHelper read it from there.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowHeadUtil {

    /**
     * Set only when the singleton is first built; every DBHelper lookup and Glide load in this
     * class uses it.
     */
    private static Context mCtx;
    private static ShowHeadUtil util;

    //单例模式
    public static ShowHeadUtil getInstance(Context ctx) {
        // Only the first call constructs the instance, so the Context given to later calls is
        // ignored.
        if (util == null) {
            util = new ShowHeadUtil(ctx);
        }
        return util;
    }

    private ShowHeadUtil(Context ctx) {
        mCtx = ctx;
    }

    /**
     * 显示列表用户头像
     *
     * @return 返回头像Url
     */
    public String showContactListHead(User user, ImageView header) {
        String url = "";
        if (user == null) {
            // A null user gets the fixed drawable URL and never reaches showListHead.
            url = "drawable://2131231546";
            ImageUtil.showNetWorkRoundImage(url,header);
            return url;
        }
        // Only these four fields decide the avatar, so the User is reduced to them before display.
        ShowHeadResult sh = new ShowHeadResult();
        sh.setUserId(user.getId());
        sh.setActivated(user.isActivated());
        sh.setHasPhoto(user.isHasPhoto());
        sh.setSex(user.getSex());
        url = showListHead(sh, header, sh.getUserId());
        return url;
    }

    public String showContactHead(User user, ImageView header) {
        String url = "";
        if (user == null) {
            url = "drawable://2131231546";
            ImageUtil.showNetWorkRoundImage(url,header);
            return url;
        }
        // Same as showContactListHead but routed through showHead; since sh is never null here,
        // showHead takes its showListHead branch and the result is the same.
        ShowHeadResult sh = new ShowHeadResult();
        sh.setUserId(user.getId());
        sh.setActivated(user.isActivated());
        sh.setHasPhoto(user.isHasPhoto());
        sh.setSex(user.getSex());
        url = showHead(sh, header, sh.getUserId());
        return url;
    }

    /**
     * 显示列表用户头像
     *
     * @return 返回头像Url
     */
    public String showFriendListHead(Friend friend, ImageView header) {
        String url = "";
        if (friend == null) {
            url = "drawable://2131231546";
            ImageUtil.showNetWorkRoundImage(url,header);
            return url;
        }
        ShowHeadResult sh = new ShowHeadResult();
        // A Friend row stores the friend's user id in userId, which is the id the avatar URL
        // needs.
        sh.setUserId(friend.getUserId());
        sh.setActivated(friend.isActivated());
        sh.setHasPhoto(friend.isHasPhoto());
        sh.setSex(friend.getSex());
        url = showListHead(sh, header, sh.getUserId());
        return url;
    }

    //显示用户头像(根据ShowHeadResult参数信息)
    public String showListHead(ShowHeadResult sh, ImageView header2, long userId) {
        String url = "";
        // When sh is present its own userId is used and the userId argument is ignored.
        if (sh != null) {
            url = showListHead(sh.getUserId(), sh.isActivated(), sh.isHasPhoto(), sh.getSex(), header2);
        } else {
            // Without sh the generic header URL is built from the id alone, e.g. userId 42 gives
            // ShowNormalHeader_Url + "?userId=42".
            url = Urls.ShowNormalHeader_Url + "?userId=" + userId;
            ImageUtil.showNetWorkRoundImage(Urls.ShowNormalHeader_Url + "?userId=" + userId, header2);
        }
        return url;
    }

    public String showHead(ShowHeadResult sh, ImageView header2, long userId) {
        String url = "";
        if (sh != null) {
            url = showListHead(sh.getUserId(), sh.isActivated(), sh.isHasPhoto(), sh.getSex(), header2);
        } else {
            url = Urls.ShowNormalHeader_Url + "?userId=" + userId;
            // Differs from showListHead only here: the generic URL is loaded with Glide and
            // R.drawable.user shows while it loads.
            Glide.with(mCtx).load(url).placeholder(R.drawable.user).into(header2);
        }
        return url;
    }

    //用用户头像(根据用户基本信息)
    public String showListHead(long userId, boolean isActivated, boolean hasPhoto, String sex, ImageView header2) {
        // The default holds unless both flags are true; e.g. userId 7, sex "F", activated and
        // hasPhoto gives ShowHeaderIcon_Url + "?userId=7&sex=F", while activated without a photo
        // keeps the default.
        String url = "drawable://2131231546";

        if (isActivated && hasPhoto) {//有头像
            url = Urls.ShowHeaderIcon_Url + "?userId=" + userId + "&sex=" + sex;
        }
        ImageUtil.showNetWorkRoundImage(url,header2);
        return url;
    }

    /**
     * 查询用户头像显示显示（根据表中查询获得的信息）
     *
     * @param userId 用户Id
     * @param head 显示头像所在的控件ImageView
     * @param headUrlResult 包含显示头像需要的信息的对象
     */
    public String showContactDetailHead(String userId, ImageView head, ShowHeadResult headUrlResult) {
        // If parsing or the lookup throws, this fresh sh goes on to showDetailHead unfilled.
        ShowHeadResult sh = new ShowHeadResult();
        try {
            // Long.parseLong throws on a non-numeric id; the catch below takes both that and SQL
            // errors.
            User userTemp = DBHelper.getInstance(mCtx).getUserDao().queryForId(Long.parseLong(userId));
            if (userTemp == null) {//不是联系人，不是我的好友。根据传进来的ShowHeadResult显示通用或者用户头像。
                // No local User row, so the caller's headUrlResult is drawn; if it is null,
                // showListHead falls back to the generic URL for this id.
                return showListHead(headUrlResult,head,Long.parseLong(userId));
            } else {//是联系人，非好友
                sh.setActivated(userTemp.isActivated());
                sh.setHasPhoto(userTemp.isHasPhoto());
                sh.setUserId(Long.parseLong(userId));
                sh.setSex(userTemp.getSex());
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // A null return from showDetailHead means the ImageView was left as it was.
        return showDetailHead(sh, head, headUrlResult);
    }

    /**
     * 显示用户头像信息
     *
     * sh 头像信息的基本属性
     * head 显示头像所在的控件ImageView
     * headUrlResult 显示好友信息对应的头像参数
     */
    public String showDetailHead(ShowHeadResult sh, ImageView head, ShowHeadResult headUrlResult) {
        // Local data sh is compared with the caller's headUrlResult. The view is redrawn only when
        // headUrlResult reports no photo and a non-null sex that differs from the local one; every
        // other case returns null and draws nothing.
        if (sh.isActivated() && sh.isHasPhoto()){//有头像
            if (!headUrlResult.isHasPhoto()) {//对方无头像
                // E.g. local "M" with a photo and remote "F" without one: a redraw happens, and
                // since headUrlResult.hasPhoto is false here, showListHead always yields the fixed
                // drawable URL.
                if (headUrlResult.getSex() != null && !headUrlResult.getSex().equals(sh.getSex())){
                    //性别和本地不一致，更新显示通用个人头像和性别
                    return showListHead(headUrlResult, head,sh.getUserId());
                }else {//对方无性别、无头像信息
                    // A remote sex that is null or equal to the local one gives no reason to
                    // redraw.
                    return null;
                }
            }else{//对方有头像
                return null;
            }
        }else{//无头像
            // The local record has no usable photo, so copying its flags into headUrlResult means
            // showListHead always picks the fixed drawable URL. This also changes the caller's
            // object.
            if (headUrlResult.getSex() != null && !headUrlResult.getSex().equals(sh.getSex())){
                headUrlResult.setActivated(sh.isActivated());
                headUrlResult.setHasPhoto(sh.isHasPhoto());
                //性别和本地不一致，更新显示通用个人头像和性别
                return showListHead(headUrlResult,head,sh.getUserId());
            }else{
                return null;
            }
        }
    }

    /**
     * 显示用户头像(点击触发事件),显示规则：优先查看本地库User，没有的话，再查询本地库中Friend；
     *         如果本地库User，Friend都没有，根据用户ID显示通用头像
     * @param userId  需要显示头像所属用户的id
     * @param head    显示头像所在的控件ImageView
     */
    public void showNormalDetailHead(String userId, ImageView head) {
        // An empty id becomes "0" so Long.parseLong does not throw on it.
        if (userId.equals("")) {
            userId = "0";
        }

        ShowHeadResult sh = null;
        try {
            // The User table is searched by primary key first, and the Friend table by its userId
            // column only after a miss.
            User userTemp = DBHelper.getInstance(mCtx).getUserDao()
                    .queryForId(Long.parseLong(userId));
            if (userTemp == null) {//不是联系人本不是好友,传进来userId显示通用用户头像，如果有性别，再显示性别对应图片
                Friend temp = DBHelper.getInstance(mCtx).getFriendDao().queryBuilder().where()
                        .eq("userId", userId).queryForFirst();
                if (temp == null) {//user 与friend表都没有查到此用户
                    // In neither table: show the generic URL for the id and stop.
                    ImageUtil.showNetWorkRoundImage(Urls.ShowNormalHeader_Url + "?userId=" + userId,head);
                    return;
                } else {//不是联系人或者好友，只显示头像,传进来userId显示通用用户头像
                    sh = new ShowHeadResult();
                    sh.setActivated(temp.isActivated());
                    sh.setHasPhoto(temp.isHasPhoto());
                    sh.setUserId(Long.parseLong(userId));
                    sh.setSex(temp.getSex());
                }
            } else {//是联系人，非好友
                sh = new ShowHeadResult();
                sh.setActivated(userTemp.isActivated());
                sh.setHasPhoto(userTemp.isHasPhoto());
                sh.setUserId(Long.parseLong(userId));
                sh.setSex(userTemp.getSex());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // sh may still be null here, in which case showListHead below falls back to the
            // generic URL for the id.
            SeuLogUtil.error(e);
        }
        showListHead(sh, head, Long.parseLong(userId));
    }

    /**
     * 显示用户头像(点击触发事件),显示规则：优先查看本地库User，没有的话，再查询本地库中Friend；
     *         如果本地库User，Friend都没有，根据用户ID显示通用头像
     * @param userId  需要显示头像所属用户的id
     * @param head    显示头像所在的控件ImageView
     * @return 头像Url，出错时为null
     */
    public String showNormalDetailHead4Contact(String userId, ImageView head) {
        // Same lookup order as showNormalDetailHead, but this version returns the URL and sets it
        // to null on failure.
        if (userId.equals("")) {
            userId = "0";
        }
        String url = "";

        ShowHeadResult sh = null;
        try {
            User userTemp = DBHelper.getInstance(mCtx).getUserDao()
                    .queryForId(Long.parseLong(userId));
            if (userTemp == null) {//不是联系人本不是好友,传进来userId显示通用用户头像，如果有性别，再显示性别对应图片
                Friend temp = DBHelper.getInstance(mCtx).getFriendDao().queryBuilder().where()
                        .eq("userId", userId).queryForFirst();
                if (temp == null) {
                    //user 与friend表都没有查到此用户
                    Glide.with(mCtx).load(Urls.ShowNormalHeader_Url
                            + "?userId=" + userId).into(head);
                    url = Urls.ShowNormalHeader_Url + "?userId=" + userId;
                    return url;
                } else {
                    //不是联系人或者好友，只显示头像,传进来userId显示通用用户头像
                    sh = new ShowHeadResult();
                    sh.setActivated(temp.isActivated());
                    sh.setHasPhoto(temp.isHasPhoto());
                    sh.setUserId(Long.parseLong(userId));
                    sh.setSex(temp.getSex());
                }
            } else {
                //是联系人，非好友
                sh = new ShowHeadResult();
                sh.setActivated(userTemp.isActivated());
                sh.setHasPhoto(userTemp.isHasPhoto());
                sh.setUserId(Long.parseLong(userId));
                sh.setSex(userTemp.getSex());
            }
            // sh is non-null at this point, so the five-argument showListHead picks and shows the
            // URL.
            url = showListHead(sh, head, Long.parseLong(userId));
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
            // Any failure gives null; the ImageView may not have been updated.
            url = null;
        }
        return url;
    }

    //获得用户自己的头像URL
    public static String getMyHeadUrl() {
        // Static and display-free: applies the same URL rule as the five-argument showListHead to
        // the current user, with the fixed drawable URL when no user is logged in.
        String url = "";
        User currentUser = SeuMobileUtil.getCurrentUser();
        if (currentUser == null) {
            url = "drawable://2131231546";
            return url;
        }
        if (currentUser.isActivated() && currentUser.isHasPhoto()) {
            url = Urls.ShowHeaderIcon_Url + "?userId=" + currentUser.getId() + "&sex=" + currentUser.getSex();
        } else {
            url = "drawable://2131231546";
        }
        return url;
    }

    //返回结果为userId:ShowHeadResult 映射
    //根据用户ids，查出对应的表中的User信息==>ShowHeadResult
    @SuppressLint("UseSparseArrays")
    public Map<Long, ShowHeadResult> queryShowHeadResult(String[] userIds) {
        // Null or empty input returns this empty map; after an SQLException, whatever rows were
        // already added are returned.
        Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();
        if (userIds == null || userIds.length == 0) {
            return map;
        }
        try {
            // The first SELECT returns requested ids found in User, where u.id is non-null so
            // every CASE picks the User columns. The second returns Friend rows for requested ids
            // with no User row, so the Friend columns win.
            Dao<User, Long> userDao = DBHelper.getInstance(mCtx).getUserDao();
            //构建占位符的值
            String rawStr = "";
            // Adds one placeholder per id, e.g. three ids give "?,?,?," before the trailing comma
            // is cut off below.
            for (int i = 0; i < userIds.length; i++) {
                rawStr += "?,";
            }
            if (rawStr.length() > 1) {
                rawStr = rawStr.substring(0, rawStr.length() - 1);
            }
            //构建sql
            String sql = "select"
                    + " u.id, " +
                    "CASE  WHEN u.id is not null THEN u.sex else f.sex END as 'sex'," +
                    "CASE  WHEN u.id is not null THEN u.isActivated else f.isActivated END as 'isActivated'," +
                    "CASE  WHEN u.id is not null THEN u.hasPhoto else f.hasPhoto END as 'hasPhoto'  "
                    + "from t_m_user u left join t_m_friend f on u.id = f.userId  where u.id in ("
                    + rawStr+") "
                    + "UNION ALL "
                    + " select f.userId, "
                    +  " CASE  WHEN u.id is not null THEN u.sex else f.sex END as 'sex'," +
                    "CASE  WHEN u.id is not null THEN u.isActivated else f.isActivated END as 'isActivated'," +
                    "CASE  WHEN u.id is not null THEN u.hasPhoto else f.hasPhoto END as 'hasPhoto' "
                    + "from  t_m_friend f left join t_m_user u on u.id = f.userId where u.id is null and (f.userId in ("
                    + rawStr+"))";
            //sql参数
            String[] placeholderValues = new String[userIds.length*2];
            // The id list appears in both halves of the UNION, so the ids fill the array twice,
            // e.g. ["5","9"] becomes ["5","9","5","9"].
            System.arraycopy(userIds, 0, placeholderValues,0, userIds.length);
            System.arraycopy(userIds, 0, placeholderValues,userIds.length, userIds.length);
            GenericRawResults<String[]> rawResults = userDao
                    .queryRaw(sql, placeholderValues);
            List<String[]> userList = rawResults.getResults();
            //id:sh构建
            for (String[] user : userList) {
                ShowHeadResult showInfo = new ShowHeadResult();
                // Columns come back as strings in SELECT order: id, sex, isActivated, hasPhoto.
                showInfo.setUserId(Long.parseLong(user[0]));
                showInfo.setSex(user[1]);
                // Any value other than "0" counts as true.
                showInfo.setActivated(!user[2].equals("0"));
                showInfo.setHasPhoto(!user[3].equals("0"));
                // UNION ALL can return one id several times, e.g. a user joined to several Friend
                // rows; the last row overwrites the earlier ones.
                map.put(showInfo.getUserId(), showInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return map;
    }

}
