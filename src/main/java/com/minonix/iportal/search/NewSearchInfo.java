/*
 * Holds the fields of one search result as a plain mutable bean: a type string plus separate
 * groups of fields for an app, an article and a contact, with the app fields split between the top
 * and the bottom of the class. Each getter returns its field and each setter overwrites it with no
 * checking or conversion, so nothing links the groups and a record may fill any mix of them.
 * String fields stay null and numeric fields stay 0 until set.
 */
package com.minonix.iportal.search;

/**
 * No constructor is declared, so the implicit no-argument one creates an empty record that callers
 * fill through the setters. The class does not override equals or hashCode, so two records with
 * the same values still compare by identity.
 */
public class NewSearchInfo {
	/**
	 * Free-form kind label; this class never checks it against which field group has actually been
	 * filled.
	 */
	private String type;
	private String appResponsibleDept;
	private String appMobileDescriptionDetail;
	/**
	 * Kept as a String rather than a number, so it holds whatever text was set, is null when
	 * unset, and must be parsed before any arithmetic.
	 */
	private String appClickNum;
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAppResponsibleDept() {
		return appResponsibleDept;
	}
	public void setAppResponsibleDept(String appResponsibleDept) {
		this.appResponsibleDept = appResponsibleDept;
	}
	public String getAppMobileDescriptionDetail() {
		return appMobileDescriptionDetail;
	}
	public void setAppMobileDescriptionDetail(String appMobileDescriptionDetail) {
		this.appMobileDescriptionDetail = appMobileDescriptionDetail;
	}
	public String getAppClickNum() {
		return appClickNum;
	}
	public void setAppClickNum(String appClickNum) {
		this.appClickNum = appClickNum;
	}

	private String articleUrl;  // 文章类型链接
	private String articleAttachmentContent;
	/**
	 * The field and its accessors are all spelled articlAudio, so under bean naming the property
	 * is articlAudioCount, not articleAudioCount; any mapping by property name has to use that
	 * spelling.
	 */
	private int articlAudioCount;
	private String articleColumnId;
	private String articleColumnName;
	private String articleContent;
	private String articleCreateSiteId;
	private int articleFileCount;
	private String articleFirstImgPath;
	/**
	 * Numeric article id, held apart from the String articleSiteArticleId below; an unset record
	 * reads 0 here.
	 */
	private int articleId;
	private String articleIftop;
	private int articleImageCount;
	/**
	 * The publish date is held as text, so its format is whatever the setter was given; nothing
	 * here parses or validates it.
	 */
	private String articlePublishDate;
	private String articlePublisherName;
	/**
	 * The only floating-point field in the class; it defaults to 0.0 when unset.
	 */
	private double articleScore;
	private String articleSiteArticleId;
	private String articleSource;
	private String articleStatus;
	private String articleSummary;
	private String articleTitle;
	private int articleVideoCount;
	/**
	 * Unlike the int image, video, file and audio counts above, the visit count is a String, so it
	 * defaults to null rather than 0.
	 */
	private String articleVisitCount;
	public String getArticleUrl() {
		return articleUrl;
	}
	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}
	public String getArticleAttachmentContent() {
		return articleAttachmentContent;
	}
	public void setArticleAttachmentContent(String articleAttachmentContent) {
		this.articleAttachmentContent = articleAttachmentContent;
	}
	public int getArticlAudioCount() {
		return articlAudioCount;
	}
	public void setArticlAudioCount(int articlAudioCount) {
		this.articlAudioCount = articlAudioCount;
	}
	public String getArticleColumnId() {
		return articleColumnId;
	}
	public void setArticleColumnId(String articleColumnId) {
		this.articleColumnId = articleColumnId;
	}
	public String getArticleColumnName() {
		return articleColumnName;
	}
	public void setArticleColumnName(String articleColumnName) {
		this.articleColumnName = articleColumnName;
	}
	public String getArticleContent() {
		return articleContent;
	}
	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}
	public String getArticleCreateSiteId() {
		return articleCreateSiteId;
	}
	public void setArticleCreateSiteId(String articleCreateSiteId) {
		this.articleCreateSiteId = articleCreateSiteId;
	}
	public int getArticleFileCount() {
		return articleFileCount;
	}
	public void setArticleFileCount(int articleFileCount) {
		this.articleFileCount = articleFileCount;
	}
	public String getArticleFirstImgPath() {
		return articleFirstImgPath;
	}
	public void setArticleFirstImgPath(String articleFirstImgPath) {
		this.articleFirstImgPath = articleFirstImgPath;
	}
	public int getArticleId() {
		return articleId;
	}
	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}
	public String getArticleIftop() {
		return articleIftop;
	}
	public void setArticleIftop(String articleIftop) {
		this.articleIftop = articleIftop;
	}
	public int getArticleImageCount() {
		return articleImageCount;
	}
	public void setArticleImageCount(int articleImageCount) {
		this.articleImageCount = articleImageCount;
	}
	public String getArticlePublishDate() {
		return articlePublishDate;
	}
	public void setArticlePublishDate(String articlePublishDate) {
		this.articlePublishDate = articlePublishDate;
	}
	public String getArticlePublisherName() {
		return articlePublisherName;
	}
	public void setArticlePublisherName(String articlePublisherName) {
		this.articlePublisherName = articlePublisherName;
	}
	public double getArticleScore() {
		return articleScore;
	}
	public void setArticleScore(double articleScore) {
		this.articleScore = articleScore;
	}
	public String getArticleSiteArticleId() {
		return articleSiteArticleId;
	}
	public void setArticleSiteArticleId(String articleSiteArticleId) {
		this.articleSiteArticleId = articleSiteArticleId;
	}
	public String getArticleSource() {
		return articleSource;
	}
	public void setArticleSource(String articleSource) {
		this.articleSource = articleSource;
	}
	public String getArticleStatus() {
		return articleStatus;
	}
	public void setArticleStatus(String articleStatus) {
		this.articleStatus = articleStatus;
	}
	public String getArticleSummary() {
		return articleSummary;
	}
	public void setArticleSummary(String articleSummary) {
		this.articleSummary = articleSummary;
	}
	public String getArticleTitle() {
		return articleTitle;
	}
	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
	public int getArticleVideoCount() {
		return articleVideoCount;
	}
	public void setArticleVideoCount(int articleVideoCount) {
		this.articleVideoCount = articleVideoCount;
	}
	public String getArticleVisitCount() {
		return articleVisitCount;
	}
	public void setArticleVisitCount(String articleVisitCount) {
		this.articleVisitCount = articleVisitCount;
	}
	
	
	/**
	 * Contact group: every field is a String, including the creation time and status, so all of
	 * them are null until set and none is validated or normalised.
	 */
	private String contactCreateTime;
	private String contactEmail;
	private String contactGh;
	private String contactHeadImgUrl;
	private String contactId;
	private String contactName;
	private String contactOrgName;
	private String contactPhone;
	private String contactSex;
	private String contactStatus;
	public String getContactCreateTime() {
		return contactCreateTime;
	}
	public void setContactCreateTime(String contactCreateTime) {
		this.contactCreateTime = contactCreateTime;
	}
	public String getContactEmail() {
		return contactEmail;
	}
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	public String getContactGh() {
		return contactGh;
	}
	public void setContactGh(String contactGh) {
		this.contactGh = contactGh;
	}
	public String getContactHeadImgUrl() {
		return contactHeadImgUrl;
	}
	public void setContactHeadImgUrl(String contactHeadImgUrl) {
		this.contactHeadImgUrl = contactHeadImgUrl;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactOrgName() {
		return contactOrgName;
	}
	public void setContactOrgName(String contactOrgName) {
		this.contactOrgName = contactOrgName;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public String getContactSex() {
		return contactSex;
	}
	public void setContactSex(String contactSex) {
		this.contactSex = contactSex;
	}
	public String getContactStatus() {
		return contactStatus;
	}
	public void setContactStatus(String contactStatus) {
		this.contactStatus = contactStatus;
	}
	
	
	
	/**
	 * Second block of app fields, separate in the source from the four at the top but stored in
	 * the same object; nothing here requires both blocks to be filled together.
	 */
	private String appContent;
	private String appIconUrl;
	/**
	 * The app id is an int while the link, icon and time beside it are Strings, so an unset id
	 * reads 0 and cannot be told apart from a real id of 0.
	 */
	private int appId;
	private String appLink;
	/**
	 * Publish time is plain text, like articlePublishDate and contactCreateTime, and no shared
	 * format is enforced between them.
	 */
	private String appPublishTime;
	/**
	 * Target OS is free text; no fixed set of values is checked.
	 */
	private String appTargetOs;
	private String appTitle;
	public String getAppContent() {
		return appContent;
	}
	public void setAppContent(String appContent) {
		this.appContent = appContent;
	}
	public String getAppIconUrl() {
		return appIconUrl;
	}
	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public String getAppLink() {
		return appLink;
	}
	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}
	public String getAppPublishTime() {
		return appPublishTime;
	}
	public void setAppPublishTime(String appPublishTime) {
		this.appPublishTime = appPublishTime;
	}
	public String getAppTargetOs() {
		return appTargetOs;
	}
	public void setAppTargetOs(String appTargetOs) {
		this.appTargetOs = appTargetOs;
	}
	public String getAppTitle() {
		return appTitle;
	}
	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}
	
	
	
	


}
