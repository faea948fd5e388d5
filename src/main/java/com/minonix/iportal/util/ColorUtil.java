/*
 * Reads named colors from a resource XML file through DomParseService and turns each one into a
 * 100-pixel square swatch labelled with its name on a generated HTML page. It then writes that
 * page to a fixed path and starts a browser executable on it, in that order, so the page exists
 * before the browser opens it.
 */
package com.minonix.iportal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ColorUtil {
	
	final static String Color_Path = "E:\\手机\\src\\android\\SeuMobile\\res\\values\\colors.xml";//这里路径为项目路径
	final static String Html_Path = "E:\\colors.html";//这里路径为桌面路径
	final static String IE_Path = "C:\\Program Files (x86)\\Internet Explorer\\iexplore.exe";//对应电脑路径浏览器位置
	public static void main(String[] args) throws IOException {
		DomParseService dp = new DomParseService();
		InputStream input = new FileInputStream(new File(Color_Path));
		List<Color> colors = null;
		try {
			colors = dp.getBooks(input);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		String htmlCode ="<html><head><title>color</title></head><body>";
		for(Color color:colors){
			// Each value goes straight after '#' in the CSS, so parsed values must be bare hex
			// digits; float:right lays the swatches out from the right edge.
			htmlCode+="<div style='width:100px;height:100px;background-color:#"+color.value+";float:right;'><font style='font-size:10px;'>"
		                 +color.name+"</font></div>";
		}
		htmlCode+="</body></html>";
		StringBufferDemo(htmlCode);
		openBroser();
	}
	/** 将HTML内容写入文件 */
	public static void StringBufferDemo(String htmlCode) throws IOException {
		File file = new File(Html_Path);
		// An existing file is deleted first, so the append-mode stream below starts from an empty
		// file.
		if (!file.exists()) {
			file.createNewFile();
		} else {
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file, true);
		
		StringBuffer sb = new StringBuffer();
		sb.append(htmlCode);
		out.write(sb.toString().getBytes("utf-8"));

		out.close();

	}
	public static void openBroser(){
		try {
			Runtime runtime = Runtime.getRuntime();   
			runtime.exec(IE_Path+" "+Html_Path);   
		} catch (IOException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}               
	}

}
