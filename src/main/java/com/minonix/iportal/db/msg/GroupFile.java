/*
 * Holds one entry of a group's file list: thumbnail, file descriptor, id, name, creator, and
 * creation time kept as a string. showImage fills an ImageView from the first available source. It
 * tries the inline base64 thumbnail first, then the thumbnail src URL, then the thumbnail resId
 * resolved against serviceUrl, and last a generic icon chosen by file format.
 */
package com.minonix.iportal.db.msg;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.Serializable;

public class GroupFile implements Serializable{
	
	private static final long serialVersionUID = 1L;
       private ChatThumb thumb;
       private ChatFile  file;  
       private String    fileId;
       private String    name;
       private String    createrId;
       private String    createrName;
       private String    createTime;
       
       public ChatThumb getThumb() {
		return thumb;
	}
	public void setThumb(ChatThumb thumb) {
		this.thumb = thumb;
	}
	public ChatFile getFile() {
		return file;
	}
	public void setFile(ChatFile file) {
		this.file = file;
	}
	public String getCreaterId() {
		return createrId;
	}
	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}
	public String getCreaterName() {
		return createrName;
	}
	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 展示缩略图
	 * @param imageView
	 */
	public void showImage(ImageView imageView,Context context,RequestOptions options,String serviceUrl){
		// With no thumbnail it shows the format icon; with neither thumbnail nor file it returns
		// and leaves the view as it was.
		if(getThumb() == null){
			if(getFile() == null){
				return;
			}
			ImageUtil.showFileImage(imageView, file.getFormat(),context,"");
			return;
		}
		String embed = getThumb().getEmbed();
		// Inline data is checked first, so when a thumbnail carries it, no Glide request is made
		// at all.
		if(embed!= null && !embed.equals("")){
			imageView.setImageBitmap(ImageUtil.base64ToBitmap(embed,"",""));
		}else{

			// src is loaded as given, while resId below must first go through analyzeThumbUrl with
			// serviceUrl to become a loadable address.
			String resId = getThumb().getSrc();
			if(resId != null && !resId.equals("")){
				Glide.with(context).load(resId).apply(options).into(imageView); 
			}else{
				resId = getThumb().getResId();
				if(resId != null && !resId.equals("")){
					resId = SeuUtil.analyzeThumbUrl(resId,serviceUrl);
					Glide.with(context).load(resId).apply(options).into(imageView); 
				}else{
					// This fallback reads the file field directly, so it needs file to be set
					// whenever a thumbnail exists but has no usable source.
					ImageUtil.showFileImage(imageView, file.getFormat(),context,"");
				}
			}

		}
	}
	
}
