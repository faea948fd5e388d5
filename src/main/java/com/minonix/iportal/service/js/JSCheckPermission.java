/*
 * Decides whether a page may use a JS bridge capability. It looks up the jsPermission text stored
 * for the page's micro app and checks that the capability name occurs in it. JSAddress parses the
 * page address: its protocol picks the query and its path is the lookup key.
 */
package com.minonix.iportal.service.js;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.SeuLogUtil;

import java.sql.SQLException;

public class JSCheckPermission {
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static JSCheckPermission instance;
	
	public static JSCheckPermission getInstance() {
		if (instance == null) {
			instance = new JSCheckPermission();
		}
		return instance;
	}

	/**
	 * Capability names that hasPermission searches for in the stored jsPermission text.
	 */
	public static String PermCall_Phone = "iapp.perm.Call_Phone";
	public static String PermSend_SMS = "iapp.perm.Send_SMS";
	public static String PermTake_Photo = "iapp.perm.Take_Photo";
	public static String PermRecord_Audio = "iapp.perm.Record_Audio";
	public static String PermAccess_Location = "iapp.perm.Access_Location";
	public static String PermOpen_IM = "iapp.perm.Open_IM";
	public static String PermVibrate = "iapp.perm.Vibrate";
	public static String PerCalendar = "iapp.perm.Calendar";
	public static String PermSend_Email = "iapp.perm.Send_Email";
	public static String PermRead_Friends = "iapp.perm.Read_Friends";
	public static String PermPay = "iapp.perm.Pay";
	
	 public boolean hasPermission(Context context,String perm,final String address) {
		 String jsPermission="";
		 JSAddress addst=new JSAddress(address);
		 // "a" and "m" addresses look up by appId directly. "w" addresses map a component id to
		 // its owning app through orginAppId. Any other protocol leaves the text empty and the
		 // method returns false.
		 if(addst.getProtocol().equals("a")||addst.getProtocol().equals("m")){
			 try{
			 	GenericRawResults<String[]> res=DBHelper.getInstance(context).getMicroAppDao().queryRaw("select jsPermission from t_m_microapp where appId=?",addst.getPath());
			    // If several rows match, the value from the last row is used.
			    for(String[] row:res){
			    	jsPermission=row[0];
			    }
			    res.close();
			 } catch (SQLException e) {
					SeuLogUtil.error(e);
					e.printStackTrace();
			 }finally{
				 // The helper is closed after each lookup, whether the query succeeded or threw.
				 DBHelper.getInstance(context).close();
			 }
         }else if(addst.getProtocol().equals("w")){
        	 try{
        		GenericRawResults<String[]> res=DBHelper.getInstance(context).getMicroAppDao().queryRaw("select a.jsPermission from t_m_microapp a join tbl_Component ac on a.orginAppId=ac.appId where ac.comId=?",addst.getPath());
             	for(String[] row:res){
             		jsPermission=row[0];
             	}
             	res.close();
			 } catch (SQLException e) {
					SeuLogUtil.error(e);
					e.printStackTrace();
			 }finally{
				 DBHelper.getInstance(context).close();
			 }
         }
		 
		 if(jsPermission==null||jsPermission.length()==0){
			 return false;
		 }
		 
		 // The check is a substring match. The permission passes if its name appears anywhere in
		 // the stored text, for example "iapp.perm.Pay" inside a longer list that contains it.
		 if(jsPermission.indexOf(perm)==-1){
			 return false;
		 }
		 
		 return true;
	 }
	
}
