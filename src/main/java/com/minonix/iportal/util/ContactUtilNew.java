/*
 * Downloads the contact directory (departments, users and their memberships) page by page and
 * stores it in the local database through ORMLite, with all state held in static fields.
 * initContactFomeNet checks the stored last update time, then calls initData for a fresh run or
 * updateData to resume a run whose first page was already read. Each response file is parsed on a
 * background AsyncTask (InitTask or UpdateTask), which writes parsed changes through the
 * list-taking updateData, one transaction per batch. Each task's onPostExecute runs on the main
 * thread, advances the stored page counter and requests the next page until the operation count is
 * covered, then promotes the new version and reports through sendResultMessage. transactionId
 * works as a generation number: every run that starts, and every cancelLoad, bumps it, and
 * callbacks carrying an older id drop their result.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.ContactInitCompleteEvent;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.parser.JSONParser;

public class ContactUtilNew {
	
	/**
	 * Replaced on every initContactFomeNet call and used by every later step, including the
	 * background tasks.
	 */
	private static Context ctx;
	/**
	 * True from the moment a request is posted until its callback or parse task finishes; initData
	 * and updateData post nothing while it is set.
	 */
	private static boolean isAlive = false;
	private static boolean isError = false;
	
	/**
	 * Set when a failure has already been reported, so onPostExecute skips its own reporting.
	 */
	private static boolean isInExc = false;
	/**
	 * Read by other code to tell whether a load is running; sendResultMessage clears it on the
	 * main thread.
	 */
	public static boolean isIniting = true;
	/**
	 * Set only on a network failure and never cleared in this class.
	 */
	public static boolean isErrorResult = false;
	
	/**
	 * Sent as the page size and also used in onPostExecute to decide whether more pages remain.
	 */
	private static int pageSize = 2000;
	
	private static int transactionId = 1;
	
	private static String permissions = null;//权限; null until a run's first page is read in this process
	
	
	/**
	 * Non-admin callers are throttled by how long ago the last update finished. A call inside the
	 * window returns at once and only syncs isIniting with isAlive. Admin callers always go on to
	 * start a load.
	 */
	public static void initContactFomeNet(Context context, boolean isadmin){
		ctx = context;
		if(!isadmin){
			long topdt = PreferenceUtil.getInstance(context).queryPersistUserLong(SettingManager.Contact_UpdateTime);
			long curdt = System.currentTimeMillis();
			
			// Throttle windows: 12 hours for this teacher configuration, 7 days for the shtvu
			// client type, 2 hours otherwise. For example, with the 2 hour window, a call made 90
			// minutes after the last update returns early.
			if(Urls.NanWaiTeacher==ConfigConstant.NanWaiTeacher_Yes){
				if((curdt - topdt) < (1000 * 60 * 60 * 12)){
					if(isAlive){
						isIniting = true;
					}else{
						isIniting = false;
					}
					return;
				}else{
					ToastUtil.show(context.getResources().getString(R.string.tip_contact_updating));
				}
			}else if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
				if((curdt - topdt) < (1000 * 60 * 60 * 24 * 7)){
					if(isAlive){
						isIniting = true;
					}else{
						isIniting = false;
					}
					return;
				}else{
					ToastUtil.show(context.getResources().getString(R.string.tip_contact_updating));
				}
			}else{
				if((curdt - topdt) < (1000 * 60 * 60 * 2)){
					if(isAlive){
						isIniting = true;
					}else{
						isIniting = false;
					}
					return;
				}else{
					ToastUtil.show(context.getResources().getString(R.string.tip_contact_updating));
				}
			}
			
			
		}else{
			ToastUtil.show(context.getResources().getString(R.string.tip_contact_updating));
		}
		
		// The throttle passed but a request or parse is still running, so no second run starts.
		if(isAlive){
			return;
		}
		isInExc = false;
		// A new id makes any callback of an older run discard its file.
		transactionId = transactionId + 1;
		String curversion = PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_NewVersion);
		isIniting = true;
		// A non-empty Contact_NewVersion means a run got past its first page and did not finish,
		// so that run resumes at the stored page instead of starting over.
		if(curversion == null || curversion.length() == 0){
			initData(transactionId);
		}else{
			updateData(transactionId);
		}
	}
	
	/**
	 * Bumping the id is all it takes: the next callback or onPostExecute of the current run sees a
	 * different id and stops the chain.
	 */
	public static void cancelLoad(){
		transactionId = transactionId + 1;
	}
	
	/**
	 * Requests page 1. Synchronized together with updateData(int) so the id and isAlive checks and
	 * the setting of isAlive happen as one step.
	 */
	private synchronized static void initData(int tstId) {
		if(tstId != transactionId){
			return;
		}
		if (!isAlive) {

			isAlive = true;

			RequestParams params = new RequestParams();
			params.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(ctx));
			String curversion = PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_Version);
			// With no stored version, version and permissions go out empty, and InitTask then
			// clears the tables for a full download.
			if(curversion == null || curversion.length() <= 0){
				params.put("version", "");
				params.put("permissions", "");
			}else{
				params.put("version", curversion);
				params.put("permissions", PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_Permissions));
			}
			
			params.put("page", 1);
			// Resets the page counter to 1 so onPostExecute counts from this page.
			PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_HadReadPage, 1L);
			params.put("pageSize", pageSize);
			params.setNeedLogin(true);
			SeuHttpClient.getClient().post(Urls.Get_Dept_User_URL, params, new SudyFileHttpResponseHandler(ctx) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					// A stale run frees isAlive and drops the downloaded file without parsing it.
					if(tstId != transactionId){
						isAlive = false;
						file.delete();
						return;
					}
					// Each response is parsed on a newly created cached thread pool on API 16 and
					// up, otherwise through the default AsyncTask executor.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						new InitTask(tstId).executeOnExecutor(Executors.newCachedThreadPool(), file);
					}else{
						new InitTask(tstId).execute(file);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					super.onFailure(statusCode, headers, throwable, file);
					// isInExc is set together with the failure report, so a task that finishes
					// later does not report again.
					isAlive = false;
					isInExc = true;
					sendResultMessage(false, "");
				}
			
			});
		}
	}
	
	/**
	 * Requests the page stored in Contact_HadReadPage, using the stored version and permissions.
	 * It serves both later pages of a run and a run resumed from an earlier session.
	 */
	private synchronized static void updateData(int tstId) {
		if(tstId != transactionId){
			return;
		}
		if (!isAlive) {

			isAlive = true;

			RequestParams params = new RequestParams();
			params.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(ctx));
			params.put("version", PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_Version));
			params.put("permissions", PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_Permissions));
			
			long hrp = PreferenceUtil.getInstance(ctx).queryPersistUserLong(SettingManager.Contact_HadReadPage);
			params.put("page", hrp);
			params.put("pageSize", pageSize);
			params.setNeedLogin(true);
			SeuHttpClient.getClient().post(Urls.Get_Dept_User_URL, params, new SudyFileHttpResponseHandler(ctx) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					if(tstId != transactionId){
						isAlive = false;
						file.delete();
						return;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						new UpdateTask(tstId).executeOnExecutor(Executors.newCachedThreadPool(), file);
					}else{
						new UpdateTask(tstId).execute(file);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					super.onFailure(statusCode, headers, throwable, file);
					isAlive = false;
					isInExc = true;
					sendResultMessage(false, "");
				}
			
			});
		}
	}

	

	/**
	 * Parses the first page of a run: it may clear the tables, and it records the run's new
	 * version, permissions and total operation count, which later pages rely on.
	 */
	static class InitTask extends AsyncTask<Object, Integer, String> {
		
		private int tstId = 0;

		public InitTask(int txid){
			tstId = txid;
		}
		
		@Override
		protected String doInBackground(Object[] params) {


			File file = (File) params[0];


			JSONParser parser = new JSONParser();
			Reader reader = null;
			
			try {
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(file));
				reader = new InputStreamReader(bis, "UTF-8");

				UpdateDeptUserParser updateDeptUserParser = new UpdateDeptUserParser();
				
				//清空所有通讯录信息
				String version = PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_Version);
				// No stored version means a full reload, so old departments, memberships and users
				// go first.
				if (version == null || version.length() == 0) {
					TableUtils.clearTable(DBHelper.getInstance(ctx).getConnectionSource(), Department.class);
					TableUtils.clearTable(DBHelper.getInstance(ctx).getConnectionSource(), DepartmentUser.class);
					TableUtils.clearTable(DBHelper.getInstance(ctx).getConnectionSource(), User.class);
				}
					
				int count = 0;
				
				// Each parse call resumes the streaming parse where the last one stopped. The
				// handler sets the end and error flags it checks here.
				while (!updateDeptUserParser.isEnd()) {
					if (updateDeptUserParser.isError()) {
						isError = true;
						errorMsg = updateDeptUserParser.errorMsg;
						break;
					}
					
					// The handler may ask for a clear partway through the stream; clearing before
					// the next parse keeps rows read after that point.
					if(updateDeptUserParser.needclear){
						TableUtils.clearTable(DBHelper.getInstance(ctx).getConnectionSource(), Department.class);
						TableUtils.clearTable(DBHelper.getInstance(ctx).getConnectionSource(), DepartmentUser.class);
						TableUtils.clearTable(DBHelper.getInstance(ctx).getConnectionSource(), User.class);
						updateDeptUserParser.needclear = false;
					}
					
					// Every 10000 parse calls the gathered changes are written and the lists
					// replaced with new ones. This bounds memory on large pages; a page of 25000
					// calls, for example, is written in three batches.
					if(count == 10000){
						updateData(
								updateDeptUserParser.newDepartmentList, 
								updateDeptUserParser.newUserList,
								updateDeptUserParser.newDeptUserList,
								updateDeptUserParser.updateDepartmentList,
								updateDeptUserParser.updateUserList,
								updateDeptUserParser.delDeptList,
								updateDeptUserParser.delUserList);
						updateDeptUserParser.newDepartmentList = new ArrayList<Department>();
						updateDeptUserParser.newUserList = new ArrayList<User>();
						updateDeptUserParser.newDeptUserList = new ArrayList<DepartmentUser>();
						updateDeptUserParser.updateDepartmentList = new ArrayList<Department>();
						updateDeptUserParser.updateUserList = new ArrayList<User>();
						updateDeptUserParser.delDeptList = new ArrayList<Long>();
						updateDeptUserParser.delUserList = new ArrayList<Long>();
						
						sleep();
						
						count = 0;
					}
					
					// The true argument is the resume flag: parsing continues on the same reader
					// from where the handler last returned.
					parser.parse(reader, updateDeptUserParser, true);
					count ++;
					
				}
				
				// Changes are written before the version and count are saved, so the stored count
				// only ever describes data that reached this point.
				if(!updateDeptUserParser.isError()){
					isError = false;
					updateData(
								updateDeptUserParser.newDepartmentList, 
								updateDeptUserParser.newUserList,
								updateDeptUserParser.newDeptUserList,
								updateDeptUserParser.updateDepartmentList,
								updateDeptUserParser.updateUserList,
								updateDeptUserParser.delDeptList,
								updateDeptUserParser.delUserList);
					
					//保存通信录信息
					PreferenceUtil.getInstance(ctx).savePersistUser("contact_toporgs", updateDeptUserParser.topOrgs);
					// Stored as the pending version; it becomes Contact_Version only once the last
					// page is done. Its presence is what makes initContactFomeNet resume a run.
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_NewVersion, updateDeptUserParser.ouVersion);
					permissions = updateDeptUserParser.permissions;
					// Total operation count for the whole run, used by both tasks to know when the
					// last page has been read.
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_OpCount, updateDeptUserParser.count+0L);
					
				}else{
					isError = true;
					errorMsg = updateDeptUserParser.errorMsg;
				}
				file.delete();
			} catch (Exception e) {
				// The exception is reported here with the "ok" event and a failure toast.
				// resetInfo empties the pending state, so the next run starts at page 1.
				isInExc = true;
				resetInfo();
				e.printStackTrace();
				SeuLogUtil.error(e);
				sendResultMessage(true, ctx.getResources().getString(R.string.tip_contact_update_failed));
			} finally {
				// Cleared before onPostExecute runs, so a chained updateData(int) there is not
				// blocked by its own guard.
				isAlive = false;
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Runs on the main thread. It marks the page as read and chains to the next one or
		 * finishes the run.
		 */
		@Override
		protected void onPostExecute(String s) {
			// Failure already reported from doInBackground.
			if(isInExc){
				return;
			}
			if(isError){
				resetInfo();
				sendResultMessage(true, errorMsg);
				
			}else{
				// hadRead is the page just parsed. It is stored plus one so the next request asks
				// for the following page.
				long hadRead = PreferenceUtil.getInstance(ctx).queryPersistUserLong(SettingManager.Contact_HadReadPage);
				PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_HadReadPage, hadRead+1L);
				// With 4500 operations and pages of 2000: after page 1, 2000 < 4500, so page 2 is
				// fetched. After page 2, 4000 < 4500, so page 3 is fetched. After page 3, 6000 is
				// not below 4500, so the run ends.
				if((hadRead * pageSize) < PreferenceUtil.getInstance(ctx).queryPersistUserLong(SettingManager.Contact_OpCount)){
					updateData(tstId);
				}else{
					sendResultMessage(true, ctx.getResources().getString(R.string.tip_contact_update_success));
					long curtime = System.currentTimeMillis();
					// Saved only at the end, so the permissions stored for requests stay those of
					// the last finished version until the run completes.
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_Permissions, permissions);
					permissions = null;
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_UpdateTime, curtime);
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_HadReadPage, 0L);
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_OpCount, 0L);

					// Promotes the pending version and empties it, which also makes the next
					// initContactFomeNet call start fresh.
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_Version, PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_NewVersion));
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_NewVersion, "");
				}
			}
			super.onPostExecute(s);
		}

		/**
		 * Sleeps for zero milliseconds; an interrupt is logged and not passed on.
		 */
		private void sleep() {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}

	}
	
	/**
	 * Parses pages after the first. It never clears tables and never records version, permissions
	 * or count, so it depends on the values InitTask stored.
	 */
	static class UpdateTask extends AsyncTask<Object, Integer, String> {
		
		private int txtId = 0;

		public UpdateTask(int txid){
			txtId = txid;
		}
		
		@Override
		protected String doInBackground(Object[] params) {


			File file = (File) params[0];


			JSONParser parser = new JSONParser();
			Reader reader = null;
			
			try {
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(file));
				reader = new InputStreamReader(bis, "UTF-8");

				UpdateDeptUserParser updateDeptUserParser = new UpdateDeptUserParser();
				
				int count = 0;
				
				// The needclear flag is not checked on these pages.
				while (!updateDeptUserParser.isEnd()) {
					if (updateDeptUserParser.isError()) {
						isError = true;
						errorMsg = updateDeptUserParser.errorMsg;
						break;
					}
					
					if(count == 10000){
						updateData(
								updateDeptUserParser.newDepartmentList, 
								updateDeptUserParser.newUserList,
								updateDeptUserParser.newDeptUserList,
								updateDeptUserParser.updateDepartmentList,
								updateDeptUserParser.updateUserList,
								updateDeptUserParser.delDeptList,
								updateDeptUserParser.delUserList);
						updateDeptUserParser.newDepartmentList = new ArrayList<Department>();
						updateDeptUserParser.newUserList = new ArrayList<User>();
						updateDeptUserParser.newDeptUserList = new ArrayList<DepartmentUser>();
						updateDeptUserParser.updateDepartmentList = new ArrayList<Department>();
						updateDeptUserParser.updateUserList = new ArrayList<User>();
						updateDeptUserParser.delDeptList = new ArrayList<Long>();
						updateDeptUserParser.delUserList = new ArrayList<Long>();
						
						sleep();
						
						count = 0;
							
					}
					
					parser.parse(reader, updateDeptUserParser, true);
					count ++;
					
				}
				
				// On success only the changes are written; the page counter is advanced in
				// onPostExecute.
				if(!updateDeptUserParser.isError()){
					
					updateData(
								updateDeptUserParser.newDepartmentList, 
								updateDeptUserParser.newUserList,
								updateDeptUserParser.newDeptUserList,
								updateDeptUserParser.updateDepartmentList,
								updateDeptUserParser.updateUserList,
								updateDeptUserParser.delDeptList,
								updateDeptUserParser.delUserList);
					
					
				}else{
					isError = true;
					errorMsg = updateDeptUserParser.errorMsg;
				}
				file.delete();
			} catch (Exception e) {
				isInExc = true;
				resetInfo();
				e.printStackTrace();
				SeuLogUtil.error(e);
				sendResultMessage(true, ctx.getResources().getString(R.string.tip_contact_update_failed));
			} finally {
				isAlive = false;
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String s) {
			// Same completion logic as InitTask, keyed by this task's id.
			if(isInExc){
				return;
			}
			if(isError){
				resetInfo();
				sendResultMessage(true, errorMsg);
				
			}else{
				// Same page arithmetic as InitTask: stored page times pageSize compared with the
				// count saved by the run's first page.
				long hadRead = PreferenceUtil.getInstance(ctx).queryPersistUserLong(SettingManager.Contact_HadReadPage);
				PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_HadReadPage, hadRead+1L);
				if((hadRead * pageSize) < PreferenceUtil.getInstance(ctx).queryPersistUserLong(SettingManager.Contact_OpCount)){
					updateData(txtId);
				}else{
					sendResultMessage(true, ctx.getResources().getString(R.string.tip_contact_update_success));
					long curtime = System.currentTimeMillis();
					// A run resumed after a restart read its first page in another process: the stored
					// permissions stay.
					if (permissions != null) {
						PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_Permissions, permissions);
					}
					permissions = null;
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_UpdateTime, curtime);
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_HadReadPage, 0L);
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_OpCount, 0L);

					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_Version, PreferenceUtil.getInstance(ctx).queryPersistUserString(SettingManager.Contact_NewVersion));
					PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_NewVersion, "");
				}
			}
			super.onPostExecute(s);
		}

		private void sleep() {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}

	}
	
	/**
	 * Written by the background tasks and read in onPostExecute on the main thread.
	 */
	private static String errorMsg = "";

	/**
	 * Posts to the main thread. A non-empty message is toasted, an "ok" or "error"
	 * ContactInitCompleteEvent goes out on EventBus, and isIniting is cleared either way. msg must
	 * not be null, since equals is called on it.
	 */
	private static void sendResultMessage(final boolean success, final String msg) {

		AsyncUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if(!msg.equals("")){
					ToastUtil.show(msg);
				}
				if(success){
					ContactInitCompleteEvent initCompleteEvent=new ContactInitCompleteEvent("ok");
					EventBus.getDefault().post(initCompleteEvent);
				}else{
					isErrorResult = true;
					ContactInitCompleteEvent initCompleteEvent=new ContactInitCompleteEvent("error");
					EventBus.getDefault().post(initCompleteEvent);
				}
				isIniting = false;
			}
		
		});
		
	}

	// 执行存库
	private static void updateData(
			final List<Department> newDepts,
			final List<User> newUsers,
			final List<DepartmentUser> newDeptUsers,
			final List<Department> updateDeptList,
			final List<User> updateUserList,
			final List<Long> delDeptList,
			final List<Long> delUserList) {

		try {
			// The three DAOs are used together in a single transaction, so a failure anywhere
			// rolls back the whole batch.
			final Dao userDao = DBHelper.getInstance(ctx).getUserDao();
			final Dao deptUserDao = DBHelper.getInstance(ctx).getDepartmentUserDao();
			
			final Dao deptDao = DBHelper.getInstance(ctx).getDeptDao();
			
			TransactionManager.callInTransaction(DBHelper.getInstance(ctx).getConnectionSource(),  
					new Callable<Void>() {  
				public Void call() throws Exception {  
					// Memberships of updated and deleted users are removed first; the new
					// membership list for this batch rebuilds those that remain.
					for (int l = 0; l < updateUserList.size(); l++) {
						 deptUserDao.executeRaw("delete from t_m_dept_user where userId=?",
								 updateUserList.get(l).getId()+"");
					}
					
					for (int l = 0; l < delUserList.size(); l++) {
						 deptUserDao.executeRaw("delete from t_m_dept_user where userId=?",
								 delUserList.get(l)+"");
					}
					
					// 分批删除，每批900条
					int index = 0;
					int offset = 0;
					// Walks the ids in slices of at most 900. For 2000 ids the slices are 0 to
					// 900, 900 to 1800 and 1800 to 2000, and offset moves past the end on the last
					// slice, which ends the loop.
					while(index < delUserList.size()){
						offset = index + 900;
						List<Long> tmpl = null;
						if(offset < delUserList.size()){
							tmpl = delUserList.subList(index, offset);
						}else{
							tmpl = delUserList.subList(index, delUserList.size());
						}
						
						userDao.deleteIds(tmpl);
						index = offset;
					}

					
					
					for (int h = 0; h < newUsers.size(); h++) {
						userDao.createOrUpdate(newUsers.get(h));
					}
					
					// An updated user's cached photo file for the icon URL is deleted so Glide
					// fetches the image again.
					for (int h = 0; h < updateUserList.size(); h++) {
						String iconurl = updateUserList.get(h).getIconUrl();
						File icofile = Glide.getPhotoCacheDir(ctx, iconurl);
						if(icofile.exists()){
							icofile.delete();
						}
						
						userDao.createOrUpdate(updateUserList.get(h));
					}
					
					index = 0;
					offset = 0;
					// Departments are deleted in the same 900-id slices as users.
					while(index < delDeptList.size()){
						offset = index + 900;
						List<Long> tmpl = null;
						if(offset < delDeptList.size()){
							tmpl = delDeptList.subList(index, offset);
						}else{
							tmpl = delDeptList.subList(index, delDeptList.size());
						}
						
						deptDao.deleteIds(tmpl);
						index = offset;
					}
					
					
					for (int h = 0; h < newDepts.size(); h++) {
						
						deptDao.createOrUpdate(newDepts.get(h));
					}

					// update only changes rows that already exist, unlike createOrUpdate used for
					// new departments.
					for (int h = 0; h < updateDeptList.size(); h++) {
						deptDao.update(updateDeptList.get(h));
					}

					

					for (int h = 0; h < newDeptUsers.size(); h++) {
						// The id is built as deptId_userId, e.g. dept 12 and user 345 give
						// "12_345", so writing the same pair again overwrites its row instead of
						// adding a duplicate.
						newDeptUsers.get(h).setId(newDeptUsers.get(h).getDeptId()+"_"+newDeptUsers.get(h).getUserId());
						deptUserDao.createOrUpdate(newDeptUsers.get(h));
					}

					return null;  
				}  
			});  
			
		} catch (Exception e) {
			// Failures are logged here and not rethrown, so the calling task carries on as though
			// the batch had been stored.
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	/**
	 * Restarts the throttle window from now and drops the pending page, count and version, so the
	 * next load starts at page 1 with the still-stored Contact_Version and permissions.
	 */
	private static void resetInfo(){
		long curtime = System.currentTimeMillis();
		PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_UpdateTime, curtime);
		PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_HadReadPage, 0L);
		PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_OpCount, 0L);
		PreferenceUtil.getInstance(ctx).savePersistUser(SettingManager.Contact_NewVersion, "");
	}




}
