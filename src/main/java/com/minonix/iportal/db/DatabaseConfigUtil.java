/*
 * Desktop tool that writes the ORMLite table configuration file that DBHelper loads as
 * R.raw.ormlite_config.
 */
package com.minonix.iportal.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    // 得到配置文件 android中有用，放到 res/raw 下
	public static void main(String[] args) throws SQLException, IOException {
		 // writeConfigFile finds annotated entity classes among the Java sources under the current
		 // directory.
		 writeConfigFile(new File("D://GitCode//Project_2.0//02src//AndroidiPortal2.0.0.0//app//src//main//res//raw//ormlite_config.txt"));
	}
}
