/*
 * Adds a linkUrl column to t_m_navigationrss and t_m_column when the first lacks it. It then moves
 * cached files from /sdcard/com.minonix.iportal to the same relative paths under
 * FileUtil.EXTERNALS_STORAGE. doUpdate checks sqlite_master for the column and runs both ALTERs
 * together. It then passes the old root to loopFile, which walks it recursively, renames each file
 * into the new tree and deletes each subdirectory once its contents are done.
 */
package com.minonix.mobile.init.patches;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ZipUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

import java.io.File;

@SuppressLint("SdCardPath")
public class Upgrade21_7 extends AbstractUpgrade implements IUpgrader {
	private static String PATH_MIX = "com.minonix.iportal";
	private static String path = "/sdcard/com.minonix.iportal";
	private static String path2 = FileUtil.EXTERNALS_STORAGE + "/com.minonix.iportal";
	@SuppressWarnings("unchecked")
	@Override
	protected void doUpdate(Context context) {
		try {
			/** Site表添加字段 */
			Dao<Site, Long> siteDao = DBHelper.getInstance(context).getSiteDao();
			// The count is 1 only if t_m_navigationrss's stored CREATE text contains linkUrl, so 0
			// means the column is absent. t_m_column is altered on the same result without a check
			// of its own.
			long linkUrlCount = siteDao.queryRawValue("select count(*) from sqlite_master where name='t_m_navigationrss' and sql like '%linkUrl%'; ");
			Log.d("doUpdate", linkUrlCount+"");
			if(linkUrlCount==0){
				siteDao.executeRaw("alter table t_m_navigationrss add COLUMN linkUrl VARCHAR");
				siteDao.executeRaw("alter table t_m_column add COLUMN linkUrl VARCHAR");
			}
			

			Log.e("Upgrade21_7", "Upgrade21_7");
			
			//缓存文件移动到外部存储
			loopFile(path);
			Log.e("Upgrade21_7", "缓存文件移动");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade21_7", "Upgrade21_7" + e.getMessage());
		}
	}

	
	/**
	 * Does nothing when the path does not exist; otherwise it handles files and subdirectories in
	 * listing order.
	 */
	private static void loopFile(String path) {
		File file = new File(path);
		File[] childFiles;
		if (file.exists()) {
			childFiles = file.listFiles();
			File temp;
			for (File tempFile : childFiles) {
				if (!tempFile.isDirectory()) {
					temp = tempFile;
					String oldPath = temp.getAbsolutePath();
					int root = oldPath.indexOf(PATH_MIX);
					if(root==-1){
						return;
					}
					// The part after PATH_MIX is kept. For example,
					// ".../com.minonix.iportal/a/b.jpg" maps to path2 + "/a/b.jpg".
					String tempPath = path2+oldPath.substring(root+PATH_MIX.length());
					ZipUtil.renameFile(oldPath, tempPath);
					
				} else {
					loopFile(tempFile.getAbsolutePath());
					tempFile.delete();//最后删除文件夹
				}
			}
		}

	}	
}
