/*
 * Stores one album as a database row keyed by albumId, with its picture count and new-picture
 * count. picContent holds the cover picture as JSON in the shape of an AlbumPicture. showImage
 * parses that JSON into coverPicture and passes a thumbnail or full-file server URL to Glide. It
 * falls back to the album placeholder when the cover or its picture is missing.
 */
package com.minonix.iportal.db.msg.group;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.Serializable;

/**
 * 相册实体类
 */
@DatabaseTable(tableName = "t_m_groupalbum")
public class GroupAlbum implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * 相册id
	 */
	@DatabaseField(id = true)
	private String albumId;
	/**
	 * 信箱id
	 */
	@DatabaseField
	private String boxId;
	/**
	 * 相册主题
	 */
	@DatabaseField
	private String subject;
	/**
	 * 说明
	 */
	@DatabaseField
	private String remark;
	/**
	 * 创建时间
	 */
	@DatabaseField
	private String createTime;
	/**
	 * 创建人id
	 */
	@DatabaseField
	private String createrId;
	/**
	 * 创建人名称
	 */
	@DatabaseField
	private String createrName;
	/**
	 * 相册附件,json格式保存
	 */
	@DatabaseField
	private String picContent;
	/**
	 * 图片个数
	 */
	@DatabaseField
	private int count;
	/**
	 * 新图片个数
	 */
	@DatabaseField
	private int hasNew;
	/**
	 * 封面图片
	 */
	private AlbumPicture coverPicture;
	
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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
	public String getPicContent() {
		return picContent;
	}
	public void setPicContent(String picContent) {
		this.picContent = picContent;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getHasNew() {
		return hasNew;
	}
	public void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public AlbumPicture getCoverPicture() {
		return coverPicture;
	}
	public void setCoverPicture(AlbumPicture coverPicture) {
		this.coverPicture = coverPicture;
	}
	
	/**
	 * 显示图片
	 * @param imageView
	 * @param context
	 */
	public void showImage(ImageView imageView, Context context) {
		// The cover's picture comes only from this parse, since AlbumPicture.showImage is not
		// called here; if getPicture() is null, the placeholder branch runs.
		this.coverPicture = ReflectUtil.fromJsonString(this.picContent, AlbumPicture.class);
		if (coverPicture != null && coverPicture.getPicture() != null) {
			String url = "";
			ChatThumb chatThumb = this.coverPicture.getPicture().getThumb();
			// Unlike AlbumPicture.showImage, there is no isFull option and no check on state, so
			// the URL is always built from a server resId using the cover's photoId.
			if (chatThumb != null && chatThumb.getResId() != null && !chatThumb.getResId().equals("")) {
				url = SeuUtil.analyzeThumbUrl(chatThumb.getResId(), coverPicture.getPhotoId());
			} else {
				ChatPic chatPic = this.coverPicture.getPicture().getPic();
				if (chatPic != null && chatPic.getResId() != null && !chatPic.getResId().equals("")) {
					url = SeuUtil.analyzeFileUrl(chatPic.getResId(), coverPicture.getPhotoId());
				} 
			}
			// url is still "" when neither the thumbnail nor the picture has a non-empty resId.
			Glide.with(context).load(url).into(imageView);
		} else {
			// Reached when the parse yields null or the parsed cover has no picture.
			Glide.with(context).load(R.drawable.icon_album_bg).into(imageView);
		}
	}
}
