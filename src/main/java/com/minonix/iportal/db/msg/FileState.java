/*
 * Records which file name a message's download was saved under, in an ORMLite table keyed by
 * message id, and reads that record back. loadFileName and downLoadState run the same DAO query by
 * msgId. They fall back to "" or false when no row matches or the query throws. saveFileState
 * writes the row, and reNameFile picks an unused disk path by inserting "(1)", "(2)" and so on
 * before the extension.
 */
package com.minonix.iportal.db.msg;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;

@DatabaseTable(tableName="t_m_file_state")
public class FileState  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * msgId is the table's id column, so createOrUpdate in saveFileState replaces a message's
	 * existing row instead of adding a second one.
	 */
	@DatabaseField(id=true)
	private String msgId;
	@DatabaseField
	private String fileName;
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 读取下载文件的保存名称
	 * @param context
	 * @param msgId
	 * @return
	 */
	public static String loadFileName(Context context , String msgId) {
		// The caller gets "" both when no row exists and when the query fails, so it cannot tell
		// the two cases apart.
		String ret = "";
		try {
			FileState state = DBHelper.getInstance(context).getFileStateDao()
					.queryBuilder().where().eq("msgId", msgId).queryForFirst();
			if (state != null) {
				ret = state.getFileName();
			}
		} catch (SQLException e) {
		    e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return ret;
	}
	
	/**
	 * 判断文件是否下载过
	 * @param context
	 * @param msgId
	 * @return
	 */
	public static boolean downLoadState(Context context, String msgId) {
		boolean ret = false;
		try {
			FileState state = DBHelper.getInstance(context).getFileStateDao()
					.queryBuilder().where().eq("msgId", msgId).queryForFirst();
			if (state != null) {
				ret = true;
			}
		} catch (SQLException e) {
		    e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return ret;
	}
	
	public static void saveFileState(Context context, FileState fileState) {
		try {
			DBHelper.getInstance(context).getFileStateDao()
					.createOrUpdate(fileState);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 处理硬盘中的重名文件，为其重新起名
	 * @param file
	 * @return
	 */
	public static String reNameFile(String file) {
		return reNameFile(file, 1);
	}

	/**
	 * Recurses until a free name is found. If "d/b.txt" exists, i=1 gives "d/b(1).txt". If that
	 * also exists, i=2 strips the trailing "(1)" and gives "d/b(2).txt", so suffixes never pile up
	 * as "(1)(2)".
	 */
	private static String reNameFile(String file, int i) {
		File f = new File(file);
		// 确定文件夹存在 
		File parent = f.getParentFile();
		// Creates the parent directories as a side effect, even when the file does not exist and
		// no rename happens.
		if (!parent.exists()) {
			parent.mkdirs();
		}
		if (f.exists()) {
			StringBuilder sb = new StringBuilder();
			String lastPrefix = file.substring(0, file.lastIndexOf("."));
			// The "(i-1)" suffix is only stripped from the second call on, so a user file really
			// named "b(0).txt" keeps its own suffix.
			if (i != 1 && lastPrefix.endsWith("(" + (i - 1) + ")")) {
				lastPrefix = lastPrefix.substring(0, lastPrefix.lastIndexOf("("));
			}
			sb.append(lastPrefix).append("(" + i + ")")
					.append(file.substring(file.lastIndexOf("."), file.length()));
			file = reNameFile(sb.toString(), i + 1);
		}
		return file;
	}
	
}
