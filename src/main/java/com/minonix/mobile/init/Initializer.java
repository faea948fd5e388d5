/*
 * Resets the app's local database and preferences to a fixed starting state, and reads and writes
 * the stored baseline version under the Base_Line key. doInit runs the reset in order: it drops a
 * fixed list of tables by raw SQL, recreates the entity tables through ORMLite, seeds component
 * rows and two system friend groups, then clears the user and system preference stores and the
 * current user. getOldVersion reads Base_Line from the persistent system store. When that value is
 * empty, it copies Base_Line over once from the PREFERENCE_SUDY SharedPreferences. Several upgrade
 * classes in this package construct it with their Context and call the inherited init().
 */
package com.minonix.mobile.init;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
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
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractInitializer;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Holds one Context and three DAO references. The DAO fields are not set by the constructor; each
 * is filled by the step that uses it, so each stays null until doInit reaches that step.
 */
public class Initializer extends AbstractInitializer {

	/**
	 * The only source of state passed in; every DBHelper and PreferenceUtil lookup in this class
	 * goes through it.
	 */
	private Context ctx;
	/**
	 * Used only in dropAllTable, as a handle for executeRaw. The DROP statements it runs are not
	 * limited to the user table.
	 */
	private Dao<User, Long> userDao = null;
	/**
	 * A field rather than a local so the anonymous Callable in initGroup can reach it; assigned
	 * just before callBatchTasks runs.
	 */
	private Dao<Group, Long> groupDao = null;
	/**
	 * A field for the same reason as groupDao: the anonymous Callable in initComponent calls
	 * create on it.
	 */
	private Dao<Component, Long> componentDao = null;

	public Initializer(Context ctx) {
		this.ctx = ctx;
	}

	public Context getCtx() {
		return this.ctx;
	}

	/**
	 * A constant version string. It is separate from the Base_Line value that getOldVersion and
	 * saveVersion handle.
	 */
	@Override
	public String getNewVersion() {
		return "45";
	}

	/**
	 * Prefers the persistent system store and falls back to the PREFERENCE_SUDY SharedPreferences
	 * only when the persistent value has length zero. Example: if the persistent value is empty
	 * and SharedPreferences holds "30", then "30" is saved to the persistent store and returned. A
	 * second call finds "30" there and returns it without reading SharedPreferences.
	 */
	@Override
	public String getOldVersion() {
		String longString = PreferenceUtil.getInstance(ctx).queryPersistSysString("Base_Line");
		String oldVersion = PreferenceUtil.getSharedPreferences(ctx, PreferenceUtil.PREFERENCE_SUDY).getString("Base_Line", "").toString();
		// Length zero is the only test for falling back; any non-empty persistent value wins, even
		// if SharedPreferences holds something else.
		if (longString.length() == 0) {
			// Copies the fallback into the persistent store so the next call takes the else
			// branch.
			PreferenceUtil.getInstance(ctx).savePersistSys("Base_Line", oldVersion);
			return oldVersion;
		} else return longString;

	}

	/**
	 * Writes the same persistent key that getOldVersion checks first. Once a non-empty value is
	 * saved here, the SharedPreferences fallback is no longer consulted.
	 */
	@Override
	public void saveVersion(String version) {
		PreferenceUtil.getInstance(ctx).savePersistSys("Base_Line", version);
	}

	/**
	 * The order matters. Tables are dropped before createAllTable because ORMLite's createTable
	 * issues a plain CREATE TABLE that fails on an existing table. initComponent and initGroup
	 * then insert into the freshly created tables. Preferences and the current user are cleared
	 * only after every database step has succeeded.
	 */
	@Override
	public void doInit() {
		try {
			dropAllTable();
			createAllTable();
			initComponent();
			initGroup();
			PreferenceUtil.getInstance(ctx).clearPersistUser();
			PreferenceUtil.getInstance(ctx).clearPersistSys();
			PreferenceUtil.getInstance(ctx).clearCacheUser();
			PreferenceUtil.getInstance(ctx).clearCacheSys();
			SeuMobileUtil.updateUser("");
			SeuMobileUtil.clearCurrentUser();
		} catch (Exception e) {
			SeuLogUtil.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Warning,执行此操作直接删除表 ，无论存在与否
	 * @throws SQLException
	 */
	private void dropAllTable() throws SQLException {
		// Every statement uses IF EXISTS, so a table that is not present is skipped instead of
		// raising SQLException. If a table that createAllTable creates is left off this list and
		// already exists, its createTable call throws and doInit stops there.
		userDao = DBHelper.getInstance(ctx).getUserDao();
		userDao.executeRaw("drop table if exists t_m_user ");
		userDao.executeRaw("drop table if exists tbl_AppCategory ");
		userDao.executeRaw("drop table if exists t_m_appcomment ");
		userDao.executeRaw("drop table if exists t_m_cacheapp ");
		userDao.executeRaw("drop table if exists t_m_chat ");
		userDao.executeRaw("drop table if exists t_m_department ");
		userDao.executeRaw("drop table if exists t_m_msgcomponent ");
		userDao.executeRaw("drop table if exists t_m_microapp ");
		userDao.executeRaw("drop table if exists t_m_recommendapp ");
		userDao.executeRaw("drop table if exists t_m_updateapp ");
		userDao.executeRaw("drop table if exists t_m_hparticle ");
		userDao.executeRaw("drop table if exists tbl_Component ");
		userDao.executeRaw("drop table if exists t_m_conversation ");
		userDao.executeRaw("drop table if exists t_m_article ");
		userDao.executeRaw("drop table if exists t_m_column ");
		userDao.executeRaw("drop table if exists t_m_comment ");
		userDao.executeRaw("drop table if exists t_m_folder ");
		userDao.executeRaw("drop table if exists t_m_folderarticle ");
		userDao.executeRaw("drop table if exists t_m_favorite ");
		userDao.executeRaw("drop table if exists t_m_rssoption ");
		userDao.executeRaw("drop table if exists t_m_site ");
		userDao.executeRaw("drop table if exists t_m_user_comment ");
		userDao.executeRaw("drop table if exists t_m_navigationrss ");
		userDao.executeRaw("drop table if exists t_m_dept_user ");
		userDao.executeRaw("drop table if exists t_m_friend ");
		userDao.executeRaw("drop table if exists t_m_group ");
		userDao.executeRaw("drop table if exists t_m_groupsendmessage ");
		userDao.executeRaw("drop table if exists t_m_errorlog ");
		userDao.executeRaw("drop table if exists t_m_recoapp ");
		userDao.executeRaw("drop table if exists t_m_rankapp ");
		userDao.executeRaw("drop table if exists t_m_appcategory_app ");
		userDao.executeRaw("drop table if exists t_m_file");
		userDao.executeRaw("drop table if exists t_m_cluster");
		userDao.executeRaw("drop table if exists t_m_cluster_member");
		userDao.executeRaw("drop table if exists t_m_groupalbum");
		userDao.executeRaw("drop table if exists t_m_albumpicture");
		userDao.executeRaw("drop table if exists t_m_file_state");
		userDao.executeRaw("drop table if exists t_m_user_microapp");
		userDao.executeRaw("drop table if exists tbl_ComponentUser");
		userDao.executeRaw("drop table if exists t_m_push_message");
		userDao.executeRaw("drop table if exists tbl_CollectAppUser");
		userDao.executeRaw("drop table if exists t_m_componet_app");
		userDao.executeRaw("drop table if exists tbl_InstallAppUser");
		userDao.executeRaw("drop table if exists tbl_DefaultInstallAppUser");
		userDao.executeRaw("drop table if exists t_m_bottom_bar");
		userDao.executeRaw("drop table if exists t_m_right_function");
		userDao.executeRaw("drop table if exists t_m_react_native");
		userDao.executeRaw("drop table if exists t_m_shortFunction_bar");
		userDao.executeRaw("drop table if exists t_m_site_category");
		userDao.executeRaw("drop table if exists t_m_science_article");
		userDao.executeRaw("drop table if exists t_m_science_navigationrss");
		userDao.executeRaw("drop table if exists t_m_science_rssoption");
		userDao.executeRaw("drop table if exists t_m_science_site");
		userDao.executeRaw("drop table if exists t_m_science_site_category");
		userDao.executeRaw("drop table if exists tbl_SecondCategory");
		userDao.executeRaw("drop table if exists t_m_dialog_notice_app");
		userDao.executeRaw("drop table if exists t_m_history_record");
	}

	/**
	 * Creates one table per ORMLite-annotated entity class on the DBHelper connection source. It
	 * uses createTable, not createTableIfNotExists, so it depends on dropAllTable having removed
	 * each table first. The first SQLException stops the method, leaving the remaining classes
	 * without tables, and propagates to doInit.
	 */
	private void createAllTable() throws SQLException {
		ConnectionSource connectionSource = DBHelper.getInstance(ctx).getConnectionSource();
		TableUtils.createTable(connectionSource, Department.class);
		TableUtils.createTable(connectionSource, Site.class);
		TableUtils.createTable(connectionSource, Article.class);
		TableUtils.createTable(connectionSource, HomePageArticle.class);
		TableUtils.createTable(connectionSource, User.class);
		TableUtils.createTable(connectionSource, Comment.class);
		TableUtils.createTable(connectionSource, MyFavorite.class);
		TableUtils.createTable(connectionSource, MicroApp.class);
		TableUtils.createTable(connectionSource, NavigationRss.class);
		TableUtils.createTable(connectionSource, DepartmentUser.class);
		TableUtils.createTable(connectionSource, Conversation.class);
		TableUtils.createTable(connectionSource, Chat.class);
		TableUtils.createTable(connectionSource, AppCategory.class);
		TableUtils.createTable(connectionSource, RssOption.class);
		TableUtils.createTable(connectionSource, Component.class);
		TableUtils.createTable(connectionSource, UpdateApp.class);
		TableUtils.createTable(connectionSource, Friend.class);
		TableUtils.createTable(connectionSource, Group.class);
		TableUtils.createTable(connectionSource, MessageComponent.class);
		TableUtils.createTable(connectionSource, GroupSendMessage.class);
		TableUtils.createTable(connectionSource, CacheApp.class);
		TableUtils.createTable(connectionSource, ErrorLog.class);
		TableUtils.createTable(connectionSource, FileItem.class);
		TableUtils.createTable(connectionSource, Cluster.class);
		TableUtils.createTable(connectionSource, ClusterMember.class);
		TableUtils.createTable(connectionSource, GroupAlbum.class);
		TableUtils.createTable(connectionSource, AlbumPicture.class);
		TableUtils.createTable(connectionSource, FileState.class);
		TableUtils.createTable(connectionSource, UserMicroApp.class);
		TableUtils.createTable(connectionSource, UserComponent.class);
		TableUtils.createTable(connectionSource, PushMessage.class);
		TableUtils.createTable(connectionSource, CollectApp.class);
		TableUtils.createTable(connectionSource, ComponetApp.class);
		TableUtils.createTable(connectionSource, BottomBar.class);
		TableUtils.createTable(connectionSource, RightFunction.class);
		TableUtils.createTable(connectionSource, ShortFunctionBar.class);
		TableUtils.createTable(connectionSource, SiteCategory.class);
		TableUtils.createTable(connectionSource, ScienceArticle.class);
		TableUtils.createTable(connectionSource, ScienceNavigationRss.class);
		TableUtils.createTable(connectionSource, ScienceRssOption.class);
		TableUtils.createTable(connectionSource, ScienceSite.class);
		TableUtils.createTable(connectionSource, ScienceSiteCategory.class);
		TableUtils.createTable(connectionSource, SecondCategory.class);
		TableUtils.createTable(connectionSource, DialogNoticeApp.class);
		TableUtils.createTable(connectionSource, HistoryRecord.class);
		// App comments, app-centre category lists, news column tree and article publishing read these.
		TableUtils.createTable(connectionSource, AppComment.class);
		TableUtils.createTable(connectionSource, RecommendApp.class);
		TableUtils.createTable(connectionSource, RecoApp.class);
		TableUtils.createTable(connectionSource, RankApp.class);
		TableUtils.createTable(connectionSource, AppCategoryApp.class);
		TableUtils.createTable(connectionSource, Column.class);
		TableUtils.createTable(connectionSource, Folder.class);
		TableUtils.createTable(connectionSource, FolderArticle.class);
	}

	/**
	 * Seeds two system groups with fixed ids, -10 for the group flagged as blacklist and -1 for
	 * the other. createOrUpdate matches on id, so running this against a table that already holds
	 * them updates the rows rather than adding copies.
	 */
	private void initGroup() throws Exception {
		groupDao = DBHelper.getInstance(ctx).getGroupDao();
		// ORMLite runs the Callable in batch mode on the group DAO. An exception thrown inside
		// call() comes back out of callBatchTasks and reaches doInit's catch.
		groupDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				Group group = new Group();
				group.setBlackList(true);
				group.setSystem(true);
				group.setName("黑名单");
				group.setId(-10L);
				// Sort 10 here and 1 for the second group, so in an ascending sort the
				// non-blacklist group comes first.
				group.setSort(10);
				groupDao.createOrUpdate(group);
				Group group1 = new Group();
				group1.setBlackList(false);
				group1.setSystem(true);
				group1.setName("我的好友");
				group1.setId(-1L);
				group1.setSort(1);
				groupDao.createOrUpdate(group1);
				return null;
			}
		});
	}

	/**
	 * Inserts the fixed component rows with create rather than createOrUpdate, so it relies on
	 * createAllTable having just produced an empty component table.
	 */
	private void initComponent() throws Exception {
		componentDao = DBHelper.getInstance(ctx).getComponentDao();
		// Same batch pattern as initGroup. An exception from any create call leaves call() early,
		// so the rows after it are not written.
		componentDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				// Every seeded row shares type 1, state 0, an empty mainUrl and fixed 1; they
				// differ only in comId, name and sort. comIds run 1, 3, optionally 4, then 5
				// through 9, and 2 is never seeded.
				Component component = new Component();
				component.setComId(Long.valueOf(1));//用来区分各组件
				component.setName("首页大图");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				// At -2, this sort value is the lowest of all the seeded rows, so an ascending
				// sort places this component before every other.
				component.setSort(-2);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setComId(3L);
				component.setName("应用导航");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				// reuses the previous component object
				if (Urls.NeedWifiWidget == ConfigConstant.NeedWifiWidget_Need) {
					// comId 4 is written only when Urls.NeedWifiWidget equals
					// ConfigConstant.NeedWifiWidget_Need. In other builds the sequence goes
					// straight from 3 to 5.
					component.setComId(4L);
					component.setName("校园网络认证");
					component.setType(1);
					component.setState(0);
					component.setMainUrl("");
					component.setSort(4);
					component.setFixed(1);
					componentDao.create(component);
				}

				// A fresh object again from here on, so each of the remaining rows starts from a
				// new Component.
				component = new Component();
				component.setComId(5L);
				component.setName("应用收藏");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				// Sort 3 is shared by comIds 3, 5, 6 and 7, so sort alone does not fix their order
				// among themselves.
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setComId(6L);
				component.setName("推荐应用");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setComId(7L);
				component.setName("热门应用");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setComId(8L);
				component.setName("头部导航");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				// Sort 4 is shared with comId 4 when that row is seeded.
				component.setSort(4);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setComId(9L);
				component.setName("功能");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				// Sort 5 is the highest seeded value, so this row is last in an ascending sort.
				component.setSort(5);
				component.setFixed(1);
				componentDao.create(component);

				// A Callable<Void> has to return something, and null is the only Void value.
				return null;
			}

		});
	}
}
