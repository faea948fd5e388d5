/*
 * Keeps a per-user history list in the t_m_history_record table, ordered by an integer sort
 * counter with the newest entry on top. save first looks for a stored row with the same record
 * text for the current user. If there is none and the list already holds more than nine rows, save
 * drops the lowest-sorted row before writing. The row it writes is keyed by record text plus user
 * id and gets sort = current max + 1. The static DAO field is fetched again on every call. SQL
 * failures are logged and swallowed, so query returns null and queryMaxSort returns 0.
 */
package com.minonix.iportal.util;

import android.app.Activity;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.index.HistoryRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryRecordUtil {
	
	/**
	 * Shared single instance; getInstance overwrites the stored activity below on every call.
	 */
	private static HistoryRecordUtil historyRecordUtil;
	
	private static Dao<HistoryRecord, Long> historyRecordDao;
	
	private static Activity activity;
	
	
	/**
	 * Creates the instance lazily on first use, then always replaces the static activity with the
	 * argument.
	 */
	public static HistoryRecordUtil getInstance(Activity activity) {
		if(null == historyRecordUtil) {
			historyRecordUtil = new HistoryRecordUtil();
		}
		HistoryRecordUtil.activity = activity;
		return historyRecordUtil;
	}
	
	
	/**
	 * Returns the current user's rows sorted by sort descending, so index 0 is the most recently
	 * saved and the last element is the oldest; the user id is turned into a string for the single
	 * bind argument.
	 */
	public static List<HistoryRecord> listHistoryDatas() {
		
		List<HistoryRecord> historyList = new ArrayList<HistoryRecord>();
		historyList.addAll(DBQueryUtil.list("select c.* from t_m_history_record c where c.userId=? order by sort desc;", HistoryRecord.class, 
				new String[]{new StringBuilder().append(SeuMobileUtil.getCurrentUserId()).toString()}));
		return historyList;
	}
	
	
	/**
	 * Highest sort value stored for the current user, narrowed to int; an SQLException yields 0,
	 * so the next save then uses sort 1.
	 */
	public static int queryMaxSort() {
		long maxSort = 0;
		try {
			historyRecordDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getHistoryRecordDao();
			maxSort = historyRecordDao.queryRawValue("select max(sort) from t_m_history_record where userId=?", ""+SeuMobileUtil.getCurrentUserId());
			return (int)maxSort;
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return 0;
	}

	
	/**
	 * Trace with ten stored rows sorted 1..10 and a new text: query finds nothing, size 10 > 9,
	 * the sort-1 row is deleted, and the new row gets sort 11, leaving ten rows.
	 */
	public static void save(HistoryRecord historyRecord) {
		HistoryRecord queryHistoryRecord = query(historyRecord);
		if(null == queryHistoryRecord) {
			List<HistoryRecord> listHistoryDatas = listHistoryDatas();
			if(listHistoryDatas.size()>9) {
				// The list is in descending sort order, so its last element is the oldest entry.
				HistoryRecord record = listHistoryDatas.get(listHistoryDatas.size()-1);
				delete(record);
			}
		}
		HistoryRecord newHistoryRecord = new HistoryRecord();
		// Because the id is built only from record text and user id, saving an existing text again
		// hits the same row and createOrUpdate just raises its sort to the top.
		newHistoryRecord.setId(historyRecord.getRecord()+"_"+SeuMobileUtil.getCurrentUserId());
		newHistoryRecord.setRecord(historyRecord.getRecord());
		newHistoryRecord.setSort(queryMaxSort()+1);
		newHistoryRecord.setUserId(""+SeuMobileUtil.getCurrentUserId());
		saveHistoryRecord(newHistoryRecord);
	}
	
	public static void saveHistoryRecord(HistoryRecord historyRecord) {
		try {
			historyRecordDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getHistoryRecordDao();
			historyRecordDao.createOrUpdate(historyRecord);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	/**
	 * Matches on the record text and the current user id and returns the first hit or null; the
	 * parameter variable is reused to hold that result.
	 */
	public static HistoryRecord query(HistoryRecord historyRecord) {
		try {
			historyRecordDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getHistoryRecordDao();
			historyRecord = historyRecordDao.queryBuilder().where().eq("record", historyRecord.getRecord()).and().eq("userId", SeuMobileUtil.getCurrentUserId()).queryForFirst();
			return historyRecord;
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return null;
	}
	
	/**
	 * Looks up the stored row by record text first, so a caller-built object without its id still
	 * removes the matching row; nothing happens when no row matches.
	 */
	public static void delete(HistoryRecord historyRecord) {
		HistoryRecord queryHistoryRecord = query(historyRecord);
		if(null != queryHistoryRecord) {
			deleteHistoryRecord(queryHistoryRecord);
		}
	}
	
	public static void deleteHistoryRecord(HistoryRecord historyRecord) {
		try {
			historyRecordDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getHistoryRecordDao();
			historyRecordDao.delete(historyRecord);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
}
