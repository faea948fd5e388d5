/*
 * Holds one contact entry, either an organization or a person, built from a Department, Friend or
 * User record or from a compact "type:(id)name" string. Constructors from records set isDept,
 * isFriend and a TYPE_* code, and convert2Department and convert2User copy the shared fields back
 * out into new records. Identity for equals and hashCode is the numeric id alone.
 */
package com.minonix.iportal.db.contact;

import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;

import java.io.Serializable;

public class ContactItem implements Serializable {
	
	/**NC联系人人员*/
	public static final String TYPE_UC_U = "uc_u";
	/**V6联系人机构*/
	public static final String TYPE_UC_O = "uc_o";
	/**V6联系人人员*/
	public static final String TYPE_UC_A = "uc_a";
	/**V6聊天群组*/
	public static final String TYPE_UC_G = "uc_g";
	/**V6常用群组*/
	public static final String TYPE_UC_C = "uc_c";
	/**V6黑白名单*/
	public static final String TYPE_UC_B = "uc_b";
	/**Email邮箱地址*/
	public static final String TYPE_EMAIL = "email";
	/**短信号码*/
	public static final String TYPE_SMS = "sms";
	
	private static final long serialVersionUID = 1L;
	private long id;
	private String photoUrl;
	private String name;
	private boolean isDept;
	private boolean hasPhoto;
	private boolean hasPerm;
	private String sex;
	private String mobilePhone;
	private String telephone;
	private String remark;
	private long parentDeptId;
	/**
	 * Both start false and no constructor sets them; only setAdd and setNoUser change them.
	 */
	private boolean isAdd= false;
	private boolean noUser= false;
	private boolean isActivated= false;
	private boolean isFriend;
	private String type;
	/**
	 * Set true by the string constructor when the input ends in ":r"; otherwise only setCascade
	 * changes it.
	 */
	private boolean cascade = false;
	

	/**
	 * Leaves every field at its Java default except type, which defaults to the person code
	 * TYPE_UC_U.
	 */
	public ContactItem(){
		
		type = TYPE_UC_U;
	}
	
	/**
	 * Department form: isDept is true and type is TYPE_UC_O, while person fields such as sex,
	 * phones and photo flags stay null or false.
	 */
	public ContactItem(Department department) {
		id = department.getId();
		photoUrl = department.getIconUrl();
		name = department.getName();
		parentDeptId = department.getParentDeptId();
		hasPerm= department.isHasPerm();
		isDept = true;
		isFriend = false;
		type = TYPE_UC_O;
	}

	/**
	 * Friend form: isFriend is true, and parentDeptId stays 0 because Friend supplies no
	 * organization id here.
	 */
	public ContactItem(Friend friend) {
		photoUrl = friend.getIconUrl();
		id = friend.getUserId();
		isDept = false;
		name = friend.getUserName();
		remark = friend.getRemark();
		hasPhoto = friend.isHasPhoto();
		isActivated = friend.isActivated();
		isFriend = true;
		type = TYPE_UC_U;
	}

	/**
	 * User form: parentDeptId takes the user's organization id, so a person entry points at the
	 * department it belongs to.
	 */
	public ContactItem(User user) {
		photoUrl = user.getIconUrl();
		id = user.getId();
		isDept = false;
		mobilePhone = user.getMobilePhone();
		name = user.getUserName();
		remark = user.getRemark();
		sex = user.getSex();
		telephone = user.getTelephone();
		hasPhoto=  user.isHasPhoto();
		isActivated = user.isActivated();
		parentDeptId = user.getOrgId();
		isFriend = false;
		type = TYPE_UC_U;
	}
	
	/** 解析形如 "type:(id)name" 的字符串，以 ":r" 结尾表示级联 */
	public ContactItem(String toString) {
		// Type is everything before the first colon; with no colon, type becomes "" and the whole
		// string is parsed as the rest. Trace: "uc_u:(42)Alice:r" gives type "uc_u", cascade true,
		// name "Alice", id 42.
		int index = toString.indexOf(":");
		if(index == -1) type = "";
		else type = toString.substring(0, index);
		String s = "";
		// The two-character ":r" suffix is cut off before name parsing, so it never reaches the
		// name or id.
		if(toString.endsWith(":r")) {
			s = toString.substring(index+1,toString.length()-2);
			cascade=true;
		} else {
			s = toString.substring(index+1,toString.length());
			cascade=false;
		}
		// The greedy pattern removes everything from the first '(' to the last ')', so "(42)Alice"
		// leaves "Alice".
		name = s.replaceAll("\\(.*\\)", "");
		// The id comes from the text in front of the name: "(42)" loses its parentheses to give
		// 42. An empty name matches at position 0, so "(42)" alone yields id 0.
		int start = s.indexOf(name);
		if(start == -1) this.id = 0;
		else {
			String subString = s.substring(0,start);
			subString = subString.replaceAll("\\(", "");
			subString = subString.replaceAll("\\)", "");
			// Non-empty text goes to Integer.parseInt, so non-digit text or a value beyond int
			// range throws NumberFormatException.
			if(subString.length() == 0) this.id = 0;
			else
				this.id = Integer.parseInt(subString);
		}
	}



	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}	
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isDept() {
		return isDept;
	}
	public void setDept(boolean isDept) {
		this.isDept = isDept;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getParentDeptId() {
		return parentDeptId;
	}
	public void setParentDeptId(long parentDeptId) {
		this.parentDeptId = parentDeptId;
	}
	public boolean isHasPhoto() {
		return hasPhoto;
	}
	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	
	/**
	 * Copies only the fields a Department has; person fields are not carried over.
	 */
	public Department convert2Department(){
		
		Department department = new Department();
		department.setIconUrl(photoUrl);
		department.setId(id);
		department.setName(name);
		department.setParentDeptId(parentDeptId);
		department.setHasPerm(hasPerm);
		return department;
	}
	
	/**
	 * Maps the person fields into a new User; isDept, isFriend, type and cascade have no
	 * counterpart and are not copied.
	 */
	public User convert2User(){
		
		User user = new User();
		
		user.setIconUrl(photoUrl);
		user.setId(id);
		user.setMobilePhone(mobilePhone);
		user.setRemark(remark);
		user.setSex(sex);
		user.setTelephone(telephone);
		user.setUserName(name);
		user.setHasPhoto(hasPhoto);
		user.setActivated(isActivated);
		user.setHasPhoto(hasPhoto);
		return user;
	}

	/**
	 * Hashes id alone, folding its high 32 bits into the low ones; id 42 gives 31 + 42 = 73.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactItem other = (ContactItem) obj;
		// Type and isDept are ignored, so a department and a person with the same numeric id
		// compare equal.
		if (id!= other.id)
			return false;
		return true;
	}

	public boolean isHasPerm() {
		return hasPerm;
	}

	public void setHasPerm(boolean hasPerm) {
		this.hasPerm = hasPerm;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	
	public boolean isNoUser(){
		return noUser;
	}
	
	public void setNoUser(boolean b){
		noUser= b;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCascade() {
		return cascade;
	}

	public void setCascade(boolean cascade) {
		this.cascade = cascade;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
}
