/*
 * Downloads a web page once, when the object is built, and pulls a link preview out of it. The
 * constructor fetches and parses the page with Jsoup on the calling thread, sending a mobile
 * browser User-Agent. The grab methods read the parsed document. grabLink combines the first
 * image, the page title and the meta description with the href into a ChatLink. If the fetch
 * fails, the document stays null and every grab method returns null.
 */
package com.minonix.iportal.util;

import android.os.StrictMode;

import com.minonix.iportal.db.msg.content.ChatLink;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtil {

	public static final String USER_AGENT = "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2";
	private Document doc = null;
	private String href;
	
	/**
	 * Blocks until the page is fetched; any exception is logged, and the object is still usable
	 * with a null document.
	 */
	public HtmlUtil(String href) {
		try {
			// Replacing the thread policy with a log-only one means network access on the calling
			// thread is logged instead of throwing. The VM policy logs a leaked
			// SQLite object.
			manageException();
			this.href = href;
			Connection connection = Jsoup.connect(href).header("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 iPortal/45");
			if(connection != null) {
				doc = connection.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	/**
	 * Each grab method runs twice here, once for the null test and once for the value, rescanning
	 * the same document. The thumb is always attached, and it stays empty when no image is found.
	 * A missing title or summary becomes an empty string.
	 */
	public ChatLink grabLink() {
		ChatLink chatLink = new ChatLink();
		ChatThumb chatThumb = new ChatThumb();
		if(grabFistImg() != null) {
			chatThumb.setSrc(grabFistImg());
			// The format is fixed to jpg, whatever the image's real type is.
			chatThumb.setFormat("jpg");
		}
		chatLink.setThumb(chatThumb);
		if(grabTitle() != null) {
			chatLink.setTitle(grabTitle());
		}else {
			chatLink.setTitle("");
		}
		if(grabSummary() != null) {
			chatLink.setSummary(grabSummary());
		}else {
			chatLink.setSummary("");
		}
		chatLink.setHref(href);
		return chatLink;
	}
	
	/**
	 * Scans img tags in document order and stops at the first one whose raw src is non-empty. It
	 * returns that src resolved to an absolute URL against the page address.
	 */
	public String grabFistImg() {
		if(doc == null) {
			return null;
		}
		Elements elements = doc.getElementsByTag("img");
		String imgSrc = null;
		for (Element e : elements) {  
            // Jsoup's attr returns an empty string rather than null for a missing attribute, so
            // the length test is what filters out img tags without src.
            if(e.attr("src")!=null && e.attr("src").length()>0){
	            imgSrc = e.attr("abs:src");
	            break;  
            }
        }
		return imgSrc; 
	}
	
	public String grabTitle() {
		if(doc == null) {
			return null;
		}
		// Uses only the first title element, with its text trimmed.
		Element elementTitle = doc.getElementsByTag("title").first();
		String title = null;
		if(elementTitle != null) {
			title = elementTitle.text().trim();
		}
		return title; 
	}
	
	public String grabSummary() {
		if(doc == null) {
			return null;
		}
		Elements elements = doc.getElementsByTag("meta");  
        String summary = null;
        for (Element e : elements) {  
            // The name must equal "description" exactly, case included; the summary is that tag's
            // content attribute, or an empty string if it has none.
            if(e.attr("name")!=null&&e.attr("name").equals("description")){
            	summary = e.attr("content");
            	break;
            }
        }
        return summary;
	}
	
	/**
	 * The thread policy applies only to the calling thread, while the VM policy replaces the
	 * policy for the whole process.
	 */
	public static void manageException() { 
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build()); 
	}
}
