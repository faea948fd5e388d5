/*
 * Resets the app's local SQLite database and its stored preferences to a fresh baseline. doInit
 * drops a fixed list of t_m_ tables, recreates tables from the ORMLite entity classes, and seeds
 * the fixed home-page components and two system friend groups. It then clears persisted and cached
 * preferences and logs the current user out. getOldVersion and saveVersion share the Base_Line
 * preference key. getOldVersion also copies a value that exists only in the older
 * shared-preferences file into the persistent store.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.MainActivity;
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
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.index.ComponetApp;
import com.minonix.iportal.db.index.UserComponent;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.app.cluster.Cluster;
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
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.db.news.UserComment;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.error.ErrorLog;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractInitializer;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class Initializer extends  AbstractInitializer{
	private Context ctx;
	/**
	 * Used only as a handle for raw DROP statements; executeRaw runs against the DAO's database,
	 * not just the user table.
	 */
	private Dao<User,Long> userDao = null;
	/**
	 * Held as a field rather than a local so the anonymous Callable in initComponent can reach it.
	 */
	private Dao<Component,Long> componentDao = null;
	/**
	 * Held as a field so the anonymous Callable in initGroup can reach it.
	 */
	private Dao<Group,Long> groupDao = null;
	public Initializer(Context ctx){
		this.ctx = ctx;
	}
	public Context getCtx() {
		return ctx;
	}
	@Override
	public String getNewVersion() {
		return "26";
	}

	@Override
	public String getOldVersion() {
		// First choice is the persistent system store, which is where saveVersion writes.
		String oldVer = PreferenceUtil.getInstance(ctx).queryPersistSysString("Base_Line");
		// Fallback read from the PREFERENCE_SUDY shared-preferences file; getString's default
		// makes this "" when the key is absent there too.
		String str = PreferenceUtil.getSharedPreferences(ctx, PreferenceUtil.PREFERENCE_SUDY).getString("Base_Line", "").toString();
		// An empty persistent value means the version has not been migrated yet. Copy the fallback
		// into the persistent store so later calls find it there. For example, persistent "" and
		// SUDY "25" saves and returns "25". If both are empty, "" is saved and returned.
		if(oldVer.length() == 0){
			PreferenceUtil.getInstance(ctx).savePersistSys("Base_Line",str);
		}else{
			str = oldVer;
		}
		return str;
	}

	@Override
	public void saveVersion(String version) {
		// Writes under the same key getOldVersion reads first, so the next getOldVersion returns
		// this value.
		PreferenceUtil.getInstance(ctx).savePersistSys("Base_Line", version); 
	}

	@Override
	public void doInit() {
		try {
			dropAllTable();
			createAllTable();
			initComponent();
			initGroup();
			//清空缓存
			PreferenceUtil.getInstance(ctx).clearPersistUser();
			PreferenceUtil.getInstance(ctx).clearPersistSys();
			PreferenceUtil.getInstance(ctx).clearCacheUser();
			PreferenceUtil.getInstance(ctx).clearCacheSys();
			// Blanks the stored user and the in-memory current user, and marks the UI as logged
			// out, so the app starts unauthenticated against the rebuilt tables.
			SeuMobileUtil.updateUser("");
			SeuMobileUtil.clearCurrentUser();
			MainActivity.isLogin = false;
		} catch (Exception e){
			SeuLogUtil.error(e);
			e.printStackTrace();
		}
	}

	private void dropAllTable() throws SQLException
	{
		// Every DROP below uses "if exists", so tables that were never created do not raise
		// SQLException on an older or fresh install.
		userDao = DBHelper.getInstance(ctx).getUserDao();
		userDao.executeRaw("drop table if exists t_m_user ");
		userDao.executeRaw("drop table if exists t_m_appcategory ");
		userDao.executeRaw("drop table if exists t_m_appcomment ");
		userDao.executeRaw("drop table if exists t_m_cacheapp ");
		userDao.executeRaw("drop table if exists t_m_chat ");
		userDao.executeRaw("drop table if exists t_m_department ");
		userDao.executeRaw("drop table if exists t_m_msgcomponent ");
		userDao.executeRaw("drop table if exists t_m_microapp ");
		userDao.executeRaw("drop table if exists t_m_recommendapp ");
		userDao.executeRaw("drop table if exists t_m_updateapp ");
		userDao.executeRaw("drop table if exists t_m_hparticle ");
		userDao.executeRaw("drop table if exists t_m_component ");
		userDao.executeRaw("drop table if exists t_m_conversation ");
		//咨讯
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
		//通讯组件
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
		//沟通群相册数据表
		userDao.executeRaw("drop table if exists t_m_groupalbum");
		userDao.executeRaw("drop table if exists t_m_albumpicture");
		userDao.executeRaw("drop table if exists t_m_file_state");
		//常用应用表
		userDao.executeRaw("drop table if exists t_m_user_microapp");
		userDao.executeRaw("drop table if exists t_m_user_component");
		//推送消息表
		userDao.executeRaw("drop table if exists t_m_push_message");
		userDao.executeRaw("drop table if exists t_m_collectapp");
		userDao.executeRaw("drop table if exists t_m_componet_app");

	}
	/**
	 * Each TableUtils.createTable call issues CREATE TABLE from that class's ORMLite annotations
	 * and throws if the table already exists. That is why dropAllTable must run first.
	 */
	private void createAllTable() throws SQLException
	{
		ConnectionSource connectionSource = DBHelper.getInstance(ctx).getConnectionSource();
		TableUtils.createTable(connectionSource, Department.class);
		TableUtils.createTable(connectionSource, Site.class);
		TableUtils.createTable(connectionSource, Column.class);
		TableUtils.createTable(connectionSource, Article.class);
		TableUtils.createTable(connectionSource, HomePageArticle.class);
		TableUtils.createTable(connectionSource, User.class);
		TableUtils.createTable(connectionSource, Comment.class);
		TableUtils.createTable(connectionSource, MyFavorite.class);
		TableUtils.createTable(connectionSource, UserComment.class);
		TableUtils.createTable(connectionSource, MicroApp.class);
		TableUtils.createTable(connectionSource, NavigationRss.class);
		TableUtils.createTable(connectionSource, Folder.class);
		TableUtils.createTable(connectionSource, FolderArticle.class);
		TableUtils.createTable(connectionSource, DepartmentUser.class);
		TableUtils.createTable(connectionSource, Conversation.class);
		TableUtils.createTable(connectionSource, Chat.class);

		TableUtils.createTable(connectionSource, AppCategory.class);
		TableUtils.createTable(connectionSource, RecommendApp.class);
		TableUtils.createTable(connectionSource, AppComment.class);

		TableUtils.createTable(connectionSource, RssOption.class);
		TableUtils.createTable(connectionSource, Component.class);
		TableUtils.createTable(connectionSource, UpdateApp.class);

		TableUtils.createTable(connectionSource, Friend.class);
		TableUtils.createTable(connectionSource, Group.class);
		TableUtils.createTable(connectionSource, MessageComponent.class);
		TableUtils.createTable(connectionSource, GroupSendMessage.class);
		TableUtils.createTable(connectionSource, CacheApp.class);
		TableUtils.createTable(connectionSource, ErrorLog.class);
		TableUtils.createTable(connectionSource, RecoApp.class);
		TableUtils.createTable(connectionSource, RankApp.class);
		TableUtils.createTable(connectionSource, AppCategoryApp.class);
		//通迅组件
		TableUtils.createTable(connectionSource, FileItem.class);
		TableUtils.createTable(connectionSource, Cluster.class);
		TableUtils.createTable(connectionSource, ClusterMember.class);
		TableUtils.createTable(connectionSource, GroupAlbum.class);
		TableUtils.createTable(connectionSource, AlbumPicture.class);
		TableUtils.createTable(connectionSource, FileState.class);
		TableUtils.createTable(connectionSource, UserMicroApp.class);
		TableUtils.createTable(connectionSource, UserComponent.class);
		TableUtils.createTable(connectionSource, PushMessage.class);
		TableUtils.createTable(connectionSource,CollectApp.class);
		TableUtils.createTable(connectionSource,ComponetApp.class);

	}
	/**
	 * Seeds two system groups with fixed negative ids, -10 and -1, which keeps them separate from
	 * any positive ids. createOrUpdate updates a row that already has that id instead of failing
	 * on it.
	 */
	private void initGroup() throws Exception{
		groupDao = DBHelper.getInstance(ctx).getGroupDao();
		// callBatchTasks runs both writes as one batch on the DAO's connection.
		groupDao.callBatchTasks(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				Group item1 = new Group();
				item1.setBlackList(true);
				item1.setSystem(true);
				// The blacklist group: blackList true, sort 10.
				item1.setName("黑名单");
				item1.setId((long) -10);
				item1.setSort(10);
				groupDao.createOrUpdate(item1);

				Group item2 = new Group();
				item2.setBlackList(false);
				item2.setSystem(true);
				// The default "my friends" group: blackList false, sort 1, so it orders before the
				// blacklist.
				item2.setName("我的好友");
				item2.setId((long) -1);
				item2.setSort(1);
				groupDao.createOrUpdate(item2);
				return null;
			}
		});
	}
	/**
	 * Seeds the fixed home-page components by explicit id with plain create. That relies on the
	 * table having just been recreated empty; a row that already had one of these ids would make
	 * create fail.
	 */
	private void initComponent() throws Exception{
		componentDao = DBHelper.getInstance(ctx).getComponentDao();
		componentDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Component component;
				if(Urls.IndexBarType==ConfigConstant.IndexBarType_Need)
				{
				}
				// Id 1 has sort -2, the lowest of the seeded components, so it sorts first if rows
				// are ordered by sort.
				component = new Component();
				component.setId((long) 1);
				component.setName("首页大图");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(-2);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				// Id 3 is the app navigation component, sort 3.
				component.setId((long) 3);
				component.setName("应用导航");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				// Only added when the Wi-Fi widget flag is on. This block reuses the id 3 object
				// instead of a new one: it overwrites its fields and inserts a second row with id
				// 4 and sort 4. With the flag off, ids jump from 3 to 5.
				if(Urls.NeedWifiWidget==ConfigConstant.NeedWifiWidget_Need){
					component.setId((long) 4);
					component.setName("校园网络认证");
					component.setType(1);
					component.setState(0);
					component.setMainUrl("");
					component.setSort(4);
					component.setFixed(1);
					componentDao.create(component);
				}
				// Ids 5, 6 and 7 (favourites, recommended apps, popular apps) share sort 3 with id
				// 3. Their relative order among themselves is not fixed by sort alone.
				component = new Component();
				component.setId((long) 5);
				component.setName("我的收藏");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setId((long) 6);
				component.setName("推荐应用");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);

				component = new Component();
				component.setId((long) 7);
				component.setName("热门应用");
				component.setType(1);
				component.setState(0);
				component.setMainUrl("");
				component.setSort(3);
				component.setFixed(1);
				componentDao.create(component);
				// The Callable returns null because callBatchTasks only needs it to finish; any
				// exception from a create propagates out through initComponent to doInit's catch.
				return null;
			}
		});
	}

}
