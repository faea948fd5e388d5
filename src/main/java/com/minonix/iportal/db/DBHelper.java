/*
 * Opens the app's SQLite database through ORMLite and hands out one shared, usage-counted helper
 * plus a lazily built DAO for each entity class. A caller gets the helper from getInstance, which
 * raises a counter, and must call close once for each getInstance. Only the close that brings the
 * counter back to zero closes the connection source, forgets the singleton and drops every cached
 * DAO. Until then, each DAO getter builds its DAO with getDao on first use and returns the cached
 * one afterwards. DBQueryUtil.queryCategoryApps shows the expected pairing, calling close in a
 * finally block.
 */
package com.minonix.iportal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.AppCategoryApp;
import com.minonix.iportal.db.app.AppComment;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.MessageComponent;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.RecommendApp;
import com.minonix.iportal.db.app.SecondCategory;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.error.ErrorLog;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.BottomBar;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.index.ComponetApp;
import com.minonix.iportal.db.index.DialogNoticeApp;
import com.minonix.iportal.db.index.HistoryRecord;
import com.minonix.iportal.db.index.RightFunction;
import com.minonix.iportal.db.index.ShortFunctionBar;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.db.msg.GroupSendMessage;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.news.Column;
import com.minonix.iportal.db.news.Comment;
import com.minonix.iportal.db.news.Folder;
import com.minonix.iportal.db.news.FolderArticle;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.ScienceArticle;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.db.news.ScienceSite;
import com.minonix.iportal.db.news.ScienceSiteCategory;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.db.news.SiteCategory;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.db.user.UserComponent;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    // name of the database file for your application
    public static final String DATABASE_NAME = "iportal.db";
    /**
     * Passed to SQLiteOpenHelper. When the database file holds a lower version, Android calls
     * onUpgrade, which is empty here, so raising this number changes no tables by itself.
     */
    public static final int DATABASE_VERSION = 5;

    /**
     * Read and written only under the DBHelper class monitor: getInstance is static synchronized,
     * and close locks DBHelper.class.
     */
    private static DBHelper _dbHelper = null;

    /**
     * Counts getInstance calls not yet matched by close. Example: two callers call getInstance, so
     * the count is 2. The first close leaves 1 and the database stays open. The second close
     * brings it to 0 and shuts everything down.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Builds the helper on the very first call, or after a final close has set it to null. It
     * counts every call, including the one that creates it, so each call needs its own close. The
     * Context is used only when a new helper is built.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (_dbHelper == null) {
            _dbHelper = new DBHelper(context);
        }
        usageCounter.incrementAndGet();
        return _dbHelper;
    }

    /**
     * Each of these fields is null until its getter first runs, and the final close resets it to
     * null. The second type argument is the id type that queryForId, deleteById and similar DAO
     * calls take.
     */
    private Dao<ErrorLog, Long> errorDao = null;
    private Dao<User, Long> userDao = null;
    private Dao<Conversation, Long> conversationDao = null;
    private Dao<Chat, String> chatDao = null;
    private Dao<UpdateApp, Long> updateAppDao = null;
    private Dao<CollectApp, Long> collectDao = null;
    private Dao<MicroApp, Long> microAppDao = null;
    private Dao<UserMicroApp, String> userAppDao = null;
    private Dao<DepartmentUser, Long> deptUserDao = null;
    private Dao<Department, Long> deptDao = null;
    private Dao<Component, Long> componentDao = null;
    private Dao<UserComponent, String> userComDao = null;
    private Dao<MessageComponent, Long> msgComponentDao = null;
    private Dao<CacheApp, Long> cacheAppDao = null;
    private Dao<AppCategory, Long> appCategoryDao = null;
    private Dao<NavigationRss, Long> navRssDao = null;
    private Dao<ScienceNavigationRss, Long> scienceNavRssDao = null;
    private Dao<RssOption, Long> rssOptionDao = null;
    private Dao<ScienceRssOption, Long> scienceRssOptionDao = null;
    private Dao<Article, Long> articleDao = null;
    private Dao<ScienceArticle, Long> scienceArticleDao = null;
    private Dao<Site, Long> siteDao = null;
    private Dao<ScienceSite, Long> scienceSiteDao = null;
    private Dao<Comment, Long> commentDao = null;
    private Dao<MyFavorite, Long> myFavoriteDao = null;
    private Dao<FileItem, String> fileItemDao = null;
    private Dao<Friend, Long> friendDao = null;
    private Dao<ClusterMember, String> clusterMemberDao = null;
    private Dao<FileState, String> fileStateDao = null;
    private Dao<Cluster, String> clusterDao = null;
    private Dao<AlbumPicture, String> albumPicDao = null;
    private Dao<Group, Long> groupDao = null;
    private Dao<GroupAlbum, String> albumDao = null;
    private Dao<HomePageArticle, Long> hpDao = null;
    private Dao<ComponetApp, String> comAppDao = null;
    private Dao<AppComment, Long> appCommentDao = null;
    private Dao<PushMessage, String> pushDao = null;
    private Dao<GroupSendMessage, String> groupMsgDao = null;
    private Dao<BottomBar, Long> bottomBarDao = null;
    private Dao<RightFunction, Long> rightFunctionDao = null;
    private Dao<ShortFunctionBar, Long> shortFunctionDao = null;

    private Dao<SiteCategory, Long> siteCategoryDao = null;
    private Dao<ScienceSiteCategory, Long> scienceSiteCategoryDao = null;

    private Dao<SecondCategory, Long> SecondCategoryDao = null;
    private Dao<DialogNoticeApp, Long> DialogNoticeAppDao = null;
    private Dao<HistoryRecord, Long> HistoryRecordDao = null;

    private Dao<Column, Long> columnDao = null;
    private Dao<RecommendApp, Long> rappDao = null;
    private Dao<RecoApp, Long> recoAppDao = null;
    private Dao<RankApp, Long> rankAppDao = null;
    private Dao<AppCategoryApp, String> categoryAppDao = null;
    private Dao<Folder, Long> folderDao = null;
    private Dao<FolderArticle, Long> folderArticleDao = null;

    public DBHelper(Context context) {
        // The null factory selects SQLite's default cursor factory. R.raw.ormlite_config is the
        // table configuration resource generated with DatabaseConfigUtil, which ORMLite reads
        // instead of scanning entity annotations at run time.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Android calls this when the database file is first created; the body is empty, so this
     * helper creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version. With an empty body, the stored
     * version is updated but no table is altered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Returns the Database Access Object (DAO) for our ErrorLog class. It will create it or just give the cached value.
     * 
     * @throws SQLException
     */
    public Dao<ErrorLog, Long> getErrorDao() throws SQLException {
        // If getDao throws SQLException, errorDao stays null, so the next call tries again.
        if (errorDao == null) {
            errorDao = getDao(ErrorLog.class);
        }
        return errorDao;
    }

    /**
     * The final close resets this field, so a reopened helper builds a new DAO.
     */
    public Dao<User, Long> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    /**
     * Conversation ids are Long, while the Chat DAO below uses String ids.
     */
    public Dao<Conversation, Long> getConversationDao() throws SQLException {
        if (conversationDao == null) {
            conversationDao = getDao(Conversation.class);
        }
        return conversationDao;
    }

    /**
     * Keyed by String, so queryForId and deleteById on this DAO take a String.
     */
    public Dao<Chat, String> getChatDao() throws SQLException {
        if (chatDao == null) {
            chatDao = getDao(Chat.class);
        }
        return chatDao;
    }

    /**
     * After the first call, only a null check runs before the cached DAO is returned.
     */
    public Dao<UpdateApp, Long> getUpdateAppDao() throws SQLException {
        if (updateAppDao == null) {
            updateAppDao = getDao(UpdateApp.class);
        }
        return updateAppDao;
    }

    /**
     * Cached in collectDao and keyed by Long.
     */
    public Dao<CollectApp, Long> getCollectDao() throws SQLException {
        if (collectDao == null) {
            collectDao = getDao(CollectApp.class);
        }
        return collectDao;
    }

    /**
     * Keyed by Long, unlike getUserMicroAppDao, whose DAO takes String ids.
     */
    public Dao<MicroApp, Long> getMicroAppDao() throws SQLException {
        if (microAppDao == null) {
            microAppDao = getDao(MicroApp.class);
        }
        return microAppDao;
    }

    /**
     * Cached in the field userAppDao.
     */
    public Dao<UserMicroApp, String> getUserMicroAppDao() throws SQLException {
        if (userAppDao == null) {
            userAppDao = getDao(UserMicroApp.class);
        }
        return userAppDao;
    }

    /**
     * Cached in deptUserDao and keyed by Long, like getDeptDao.
     */
    public Dao<DepartmentUser, Long> getDepartmentUserDao() throws SQLException {
        if (deptUserDao == null) {
            deptUserDao = getDao(DepartmentUser.class);
        }
        return deptUserDao;
    }

    /**
     * A failed getDao call passes SQLException to the caller and caches nothing.
     */
    public Dao<Department, Long> getDeptDao() throws SQLException {
        if (deptDao == null) {
            deptDao = getDao(Department.class);
        }
        return deptDao;
    }

    /**
     * Keyed by Long; getUserComDao below is keyed by String.
     */
    public Dao<Component, Long> getComponentDao() throws SQLException {
        if (componentDao == null) {
            componentDao = getDao(Component.class);
        }
        return componentDao;
    }

    /**
     * Cached in userComDao.
     */
    public Dao<UserComponent, String> getUserComDao() throws SQLException {
        if (userComDao == null) {
            userComDao = getDao(UserComponent.class);
        }
        return userComDao;
    }

    /**
     * Cached in msgComponentDao and keyed by Long.
     */
    public Dao<MessageComponent, Long> getMsgComponentDao() throws SQLException {
        if (msgComponentDao == null) {
            msgComponentDao = getDao(MessageComponent.class);
        }
        return msgComponentDao;
    }

    /**
     * Built once per open helper and kept until the final close.
     */
    public Dao<CacheApp, Long> getCacheAppDao() throws SQLException {
        if (cacheAppDao == null) {
            cacheAppDao = getDao(CacheApp.class);
        }
        return cacheAppDao;
    }

    /**
     * Keyed by Long and cached in appCategoryDao.
     */
    public Dao<AppCategory, Long> getAppCategoryDao() throws SQLException {
        if (appCategoryDao == null) {
            appCategoryDao = getDao(AppCategory.class);
        }
        return appCategoryDao;
    }

    /**
     * Cached in navRssDao, apart from the ScienceNavigationRss DAO that follows.
     */
    public Dao<NavigationRss, Long> getNavRssDao() throws SQLException {
        if (navRssDao == null) {
            navRssDao = getDao(NavigationRss.class);
        }
        return navRssDao;
    }

    /**
     * Cached in its own field, so it is built independently of getNavRssDao.
     */
    public Dao<ScienceNavigationRss, Long> getScienceNavRssDao() throws SQLException {
        if (scienceNavRssDao == null) {
            scienceNavRssDao = getDao(ScienceNavigationRss.class);
        }
        return scienceNavRssDao;
    }
    
    /**
     * Keyed by Long and cached in rssOptionDao.
     */
    public Dao<RssOption, Long> getRssOptionDao() throws SQLException {
        if (rssOptionDao == null) {
            rssOptionDao = getDao(RssOption.class);
        }
        return rssOptionDao;
    }
    
    /**
     * Has its own field, parallel to getRssOptionDao.
     */
    public Dao<ScienceRssOption, Long> getScienceRssOptionDao() throws SQLException {
        if (scienceRssOptionDao == null) {
            scienceRssOptionDao = getDao(ScienceRssOption.class);
        }
        return scienceRssOptionDao;
    }

    /**
     * Keyed by Long and cached in articleDao.
     */
    public Dao<Article, Long> getArticleDao() throws SQLException {
        if (articleDao == null) {
            articleDao = getDao(Article.class);
        }
        return articleDao;
    }
    
    /**
     * Has its own field, parallel to getArticleDao.
     */
    public Dao<ScienceArticle, Long> getScienceArticleDao() throws SQLException {
        if (scienceArticleDao == null) {
            scienceArticleDao = getDao(ScienceArticle.class);
        }
        return scienceArticleDao;
    }

    /**
     * Keyed by Long and cached in siteDao.
     */
    public Dao<Site, Long> getSiteDao() throws SQLException {
        if (siteDao == null) {
            siteDao = getDao(Site.class);
        }
        return siteDao;
    }
    
    /**
     * Has its own field, parallel to getSiteDao.
     */
    public Dao<ScienceSite, Long> getScienceSiteDao() throws SQLException {
        if (scienceSiteDao == null) {
            scienceSiteDao = getDao(ScienceSite.class);
        }
        return scienceSiteDao;
    }

    /**
     * Keyed by Long and cached in commentDao.
     */
    public Dao<Comment, Long> getCommentDao() throws SQLException {
        if (commentDao == null) {
            commentDao = getDao(Comment.class);
        }
        return commentDao;
    }

    /**
     * Keyed by Long and cached in myFavoriteDao.
     */
    public Dao<MyFavorite, Long> getMyFavoriteDao() throws SQLException {
        if (myFavoriteDao == null) {
            myFavoriteDao = getDao(MyFavorite.class);
        }
        return myFavoriteDao;
    }

    /**
     * Keyed by String, like getFileStateDao.
     */
    public Dao<FileItem, String> getFileItemDao() throws SQLException {
        if (fileItemDao == null) {
            fileItemDao = getDao(FileItem.class);
        }
        return fileItemDao;
    }

    /**
     * Keyed by Long and cached in friendDao.
     */
    public Dao<Friend, Long> getFriendDao() throws SQLException {
        if (friendDao == null) {
            friendDao = getDao(Friend.class);
        }
        return friendDao;
    }

    /**
     * Keyed by String and cached in clusterMemberDao.
     */
    public Dao<ClusterMember, String> getClusterMemberDao() throws SQLException {
        if (clusterMemberDao == null) {
            clusterMemberDao = getDao(ClusterMember.class);
        }
        return clusterMemberDao;
    }

    /**
     * Keyed by String and cached in fileStateDao.
     */
    public Dao<FileState, String> getFileStateDao() throws SQLException {
        if (fileStateDao == null) {
            fileStateDao = getDao(FileState.class);
        }
        return fileStateDao;
    }

    /**
     * Keyed by String and cached in clusterDao.
     */
    public Dao<Cluster, String> getClusterDao() throws SQLException {
        if (clusterDao == null) {
            clusterDao = getDao(Cluster.class);
        }
        return clusterDao;
    }

    /**
     * Stored in the field albumPicDao and keyed by String.
     */
    public Dao<AlbumPicture, String> getAlbumPictureDao() throws SQLException {
        if (albumPicDao == null) {
            albumPicDao = getDao(AlbumPicture.class);
        }
        return albumPicDao;
    }

    /**
     * Keyed by Long, while the GroupAlbum DAO below is keyed by String.
     */
    public Dao<Group, Long> getGroupDao() throws SQLException {
        if (groupDao == null) {
            groupDao = getDao(Group.class);
        }
        return groupDao;
    }

    /**
     * Stored in the field albumDao.
     */
    public Dao<GroupAlbum, String> getGroupAlbumDao() throws SQLException {
        if (albumDao == null) {
            albumDao = getDao(GroupAlbum.class);
        }
        return albumDao;
    }

    /**
     * Stored in the field hpDao and keyed by Long.
     */
    public Dao<HomePageArticle, Long> getHomePageArticleDao() throws SQLException {
        if (hpDao == null) {
            hpDao = getDao(HomePageArticle.class);
        }
        return hpDao;
    }

    /**
     * Stored in comAppDao and keyed by String.
     */
    public Dao<ComponetApp, String> getComAppDao() throws SQLException {
        if (comAppDao == null) {
            comAppDao = getDao(ComponetApp.class);
        }
        return comAppDao;
    }

    /**
     * Keyed by Long and cached in appCommentDao.
     */
    public Dao<AppComment, Long> getAppCommentDao() throws SQLException {
        if (appCommentDao == null) {
            appCommentDao = getDao(AppComment.class);
        }
        return appCommentDao;
    }

    /**
     * Without braces, only the assignment depends on the null check; the return runs on every
     * call.
     */
    public Dao<PushMessage, String> getPushDao() throws SQLException {
        if (pushDao == null)
            pushDao = getDao(PushMessage.class);
        return pushDao;
    }

    /**
     * Keyed by String, like getPushDao.
     */
    public Dao<GroupSendMessage, String> getGroupMsgDao() throws SQLException {
        if (groupMsgDao == null)
            groupMsgDao = getDao(GroupSendMessage.class);
        return groupMsgDao;
    }

    /**
     * Keyed by Long and cached in bottomBarDao.
     */
    public Dao<BottomBar, Long> getBottomBarDao() throws SQLException {
        if (bottomBarDao == null)
            bottomBarDao = getDao(BottomBar.class);
        return bottomBarDao;
    }

    /**
     * Keyed by Long and cached in rightFunctionDao.
     */
    public Dao<RightFunction, Long> getRightFunctionDao() throws SQLException {
        if (rightFunctionDao == null)
            rightFunctionDao = getDao(RightFunction.class);
        return rightFunctionDao;
    }

    /**
     * Stored in the field shortFunctionDao.
     */
    public Dao<ShortFunctionBar, Long> getShortFunctionDao() throws SQLException {
        if (shortFunctionDao == null)
            shortFunctionDao = getDao(ShortFunctionBar.class);
        return shortFunctionDao;
    }

    /**
     * Keyed by Long and cached in siteCategoryDao.
     */
    public Dao<SiteCategory, Long> getSiteCategoryDao() throws SQLException {
        if (siteCategoryDao == null) {
            siteCategoryDao = getDao(SiteCategory.class);
        }
        return siteCategoryDao;
    }
    
    /**
     * Has its own field, parallel to getSiteCategoryDao.
     */
    public Dao<ScienceSiteCategory, Long> getScienceSiteCategoryDao() throws SQLException {
        if (scienceSiteCategoryDao == null) {
            scienceSiteCategoryDao = getDao(ScienceSiteCategory.class);
        }
        return scienceSiteCategoryDao;
    }

    /**
     * Keyed by Long and cached in SecondCategoryDao.
     */
    public Dao<SecondCategory, Long> getSecondCategoryDao() throws SQLException {
        if (SecondCategoryDao == null) {
            SecondCategoryDao = getDao(SecondCategory.class);
        }
        return SecondCategoryDao;
    }
    
    /**
     * Keyed by Long and cached in DialogNoticeAppDao.
     */
    public Dao<DialogNoticeApp, Long> getDialogNoticeAppDao() throws SQLException {
        if (DialogNoticeAppDao == null) {
            DialogNoticeAppDao = getDao(DialogNoticeApp.class);
        }
        return DialogNoticeAppDao;
    }
    
    /**
     * Keyed by Long and cached in HistoryRecordDao.
     */
    public Dao<HistoryRecord, Long> getHistoryRecordDao() throws SQLException {
        if (HistoryRecordDao == null) {
            HistoryRecordDao = getDao(HistoryRecord.class);
        }
        return HistoryRecordDao;
    }

    /**
     * Keyed by Long and cached in columnDao.
     */
    public Dao<Column, Long> getColumnDao() throws SQLException {
        if (columnDao == null) {
            columnDao = getDao(Column.class);
        }
        return columnDao;
    }

    /**
     * DBQueryUtil gets its RecommendApp, RecoApp and RankApp DAOs by calling getDao directly, not
     * through this getter or the two that follow, so those DAOs are not stored in these fields.
     */
    public Dao<RecommendApp, Long> getRappDao() throws SQLException {
        if (rappDao == null) {
            rappDao = getDao(RecommendApp.class);
        }
        return rappDao;
    }

    /**
     * Keyed by Long and cached in recoAppDao.
     */
    public Dao<RecoApp, Long> getRecoAppDao() throws SQLException {
        if (recoAppDao == null) {
            recoAppDao = getDao(RecoApp.class);
        }
        return recoAppDao;
    }

    /**
     * Keyed by Long and cached in rankAppDao.
     */
    public Dao<RankApp, Long> getRankAppDao() throws SQLException {
        if (rankAppDao == null) {
            rankAppDao = getDao(RankApp.class);
        }
        return rankAppDao;
    }

    /**
     * Keyed by String and cached in categoryAppDao.
     */
    public Dao<AppCategoryApp, String> getCategoryAppDao() throws SQLException {
        if (categoryAppDao == null) {
            categoryAppDao = getDao(AppCategoryApp.class);
        }
        return categoryAppDao;
    }

    /**
     * Keyed by Long and cached in folderDao.
     */
    public Dao<Folder, Long> getFolderDao() throws SQLException {
        if (folderDao == null) {
            folderDao = getDao(Folder.class);
        }
        return folderDao;
    }

    /**
     * Keyed by Long and cached in folderArticleDao.
     */
    public Dao<FolderArticle, Long> getFolderArticleDao() throws SQLException {
        if (folderArticleDao == null) {
            folderArticleDao = getDao(FolderArticle.class);
        }
        return folderArticleDao;
    }

    /**
     * Any close that leaves the counter above zero returns at once, keeping the database and
     * cached DAOs in place for the remaining users.
     */
    @Override
    public void close() {
        // Uses the same monitor as getInstance, so a final close and a new getInstance cannot
        // interleave. Either getInstance increments first, and this decrement then stays above
        // zero, or it runs afterwards, finds _dbHelper null and builds a new helper.
        synchronized (DBHelper.class) {
        if (usageCounter.decrementAndGet() == 0) {
            // Closes the ORMLite connection source before the references are dropped.
            super.close();
            // Clearing the singleton makes the next getInstance build a new helper and reopen the
            // database.
            _dbHelper = null;
            // Each DAO here was built on the now-closed connection source. Clearing all of them
            // makes the getters build fresh ones for any caller still holding this instance. A new
            // DAO field belongs in this list as well.
            errorDao = null;
            userDao = null;
            chatDao = null;
            conversationDao = null;
            updateAppDao = null;
            collectDao = null;
            microAppDao = null;
            userAppDao = null;
            deptUserDao = null;
            deptDao = null;
            componentDao = null;
            userComDao = null;
            msgComponentDao = null;
            cacheAppDao = null;
            appCategoryDao = null;
            navRssDao = null;
            scienceNavRssDao = null;
            rssOptionDao = null;
            scienceRssOptionDao = null;
            articleDao = null;
            scienceArticleDao = null;
            siteDao = null;
            scienceSiteDao = null;
            commentDao = null;
            myFavoriteDao = null;
            fileItemDao = null;
            friendDao = null;
            clusterMemberDao = null;
            fileStateDao =null;
            clusterDao =null;
            albumPicDao = null;
            groupDao = null;
            albumDao = null;
            hpDao = null;
            comAppDao = null;
            appCommentDao = null;
            pushDao = null;
            groupMsgDao = null;
            bottomBarDao = null;
            rightFunctionDao = null;
            shortFunctionDao = null;
            siteCategoryDao = null;
            scienceSiteCategoryDao = null;
            SecondCategoryDao = null;
            DialogNoticeAppDao = null;
            HistoryRecordDao =null;
            columnDao = null;
            rappDao = null;
            recoAppDao = null;
            rankAppDao = null;
            categoryAppDao = null;
            folderDao = null;
            folderArticleDao = null;
        }
        }
    }

}
