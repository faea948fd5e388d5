/*
 * Stores one album picture as a database row keyed by photoId, and draws it into an ImageView. The
 * picture attachment is kept as JSON in picContent. showImage parses it into the transient picture
 * field, then picks a server thumbnail URL, a server file URL or a local file path, and hands it
 * to Glide. The state field drives that choice: any state other than STATE_NORMAL means the file
 * is read from its local path. equals compares photoId alone.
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
 * 相册图片实体类
 */
@DatabaseTable(tableName = "t_m_albumpicture")
public class AlbumPicture implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 图片id
	 */
	@DatabaseField(id=true)
	private String photoId;
	/**
	 * 创建人id
	 */
	@DatabaseField
	private String createrId;
	/**
	 * 创建人姓名
	 */
	@DatabaseField
	private String createrName;
	/**
	 * 图片说明
	 */
	@DatabaseField
	private String remark;
	/**
	 * 创建时间，服务器时间
	 */
	@DatabaseField
	private String createTime;
	/**
	 * 是否为相册封面
	 */
	@DatabaseField
	private int isCover;
	/**
	 * 图片附件，json格式保存
	 */
	@DatabaseField
	private String picContent;
	/**
	 * 接收者id(关联相册对象中的boxId)
	 */
	@DatabaseField
	private String boxId;
	/**
	 * 相册id(关联相册对象中的albumId)
	 */
	@DatabaseField
	private String albumId;
	/**
	 * 创建时间，客户端时间
	 */
	@DatabaseField
	private long subCreateTime;
	/**
	 * 是否下载上传
	 */	
	@DatabaseField
	private int state;
	/**
	 * 未上传下载：0
	 * 正在上传下载：1
	 * 已经上传下载，但是未发送：2
	 * 上传下载发送失败：3
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_UPLOAD = 1;
	public static final int STATE_WAITING = 2;
	public static final int STATE_FAILURE = 3;
	/**
	 * 图片实体
	 */
	private GroupPicture picture;
	private boolean isFileSelect;
	
	
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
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
	public int getIsCover() {
		return isCover;
	}
	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}
	public String getPicContent() {
		return picContent;
	}
	public void setPicContent(String picContent) {
		this.picContent = picContent;
	}
	public String getBoxId() {
		return boxId;
	}
	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public long getSubCreateTime() {
		return subCreateTime;
	}
	public void setSubCreateTime(long subCreateTime) {
		this.subCreateTime = subCreateTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public GroupPicture getPicture() {
		return picture;
	}
	public void setPicture(GroupPicture picture) {
		this.picture = picture;
	}
	public boolean isFileSelect() {
		return isFileSelect;
	}
	public void setFileSelect(boolean isFileSelect) {
		this.isFileSelect = isFileSelect;
	}
	
	/**
	 * 显示图片
	 */
	public void showImage(ImageView imageView, Context context) {
		// Passes isFull as false, so a thumbnail is used whenever one with a non-empty resId
		// exists.
		this.showImage(imageView, context, false);
	}
	
	/**
	 * 显示图片
	 * @param imageView		显示图片控件
	 * @param context		上下文
	 * @param isFull		为true时不使用缩略图
	 */
	public void showImage(ImageView imageView, Context context, boolean isFull) {
		// Reparses picContent on each call, replacing any value given earlier through setPicture;
		// a null result falls back to the album placeholder drawable.
		this.picture = ReflectUtil.fromJsonString(picContent, GroupPicture.class);
		if (this.picture == null) {
			Glide.with(context).load(R.drawable.icon_album_bg).into(imageView);
			return;
		}
		String url = "";
		ChatThumb chatThumb = this.picture.getThumb();
		// A thumbnail wins only when its resId is non-empty and isFull is false; with isFull true
		// the code always goes to the full picture branch.
		if (chatThumb != null && chatThumb.getResId() != null && !chatThumb.getResId().equals("") && !isFull) {
			url = SeuUtil.analyzeThumbUrl(chatThumb.getResId(), photoId);
		} else {
			ChatPic chatPic = this.picture.getPic();
			if (chatPic != null) {
				if (this.state != STATE_NORMAL) {
					url = "file:///" + chatPic.getPath();
				} else if  (chatPic.getResId() != null && !chatPic.getResId().equals("")) {
					url = SeuUtil.analyzeFileUrl(chatPic.getResId(), photoId);
				} 
			}
		}
		// url stays "" when there is no ChatPic, or when state 0 has an empty resId; Glide is
		// still called with that empty string.
		Glide.with(context).load(url).into(imageView);
	}

	/**
	 * Two instances are equal when the other object's photoId equals this one, whatever their
	 * other fields hold; any non-AlbumPicture or null gives false.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof AlbumPicture) {
			return ((AlbumPicture) object).getPhotoId().equals(this.photoId);
		} else {
			return false;
		}
	}
	
}
