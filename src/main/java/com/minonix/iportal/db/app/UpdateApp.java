/*
 * Holds one app version record, mapped by ORMLite to the t_m_updateapp table, with plain getters
 * and setters for its columns. The urlExtra column holds a JSON object that packs display options:
 * orientation, status bar, close button, right button type, nav bar color, back button, title and
 * injected JavaScript. Each paired get/set method parses urlExtra on every call, then reads or
 * writes one key. Getters fall back to a default when the key is absent or the text cannot be
 * parsed. Setters keep the other keys already stored and leave urlExtra untouched if it cannot be
 * parsed.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 应用信息
 */
@DatabaseTable(tableName = "t_m_updateapp")
@NBSInstrumented
public class UpdateApp implements Serializable{
    /**
     * The serialized form stays readable across builds only while this value is unchanged, since
     * it is fixed rather than computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric codes for the type column; the type field starts at 1, the same value as
     * AppType_PreApk, until a setter or the database overwrites it.
     */
    public static int AppType_PreApk=1;
	public static int AppType_LocalHtml=2;
	public static int AppType_NativeApk=3;
	public static int AppType_URL=4;
	/**
	 * Values expected under the "orientation" key of urlExtra; getOrientation returns the portrait
	 * value when nothing usable is stored.
	 */
	public static final String Screen_Orientation_Portrait = "portrait";
	public static final String Screen_Orientation_Landscape = "landscape";
	public static final String Screen_Orientation_Sensor = "sensor";
	@DatabaseField
	private int closeBar;//是否可以关闭:0-不关闭;1-关闭
	/**
	 * ORMLite treats this column as the row identifier, so two objects with the same id describe
	 * the same table row.
	 */
	@DatabaseField(id = true)
	private long id;//服务器版本主键
	@DatabaseField
	private long oldAppId;
	@DatabaseField
	private long orginAppId;//服务器上该版本应微用主键,
	@DatabaseField
	private String name;//微应用名称
	@DatabaseField
	private String iconUrl;//图标
	/**
	 * Defaults to 1, which matches AppType_PreApk, so a freshly built object counts as that type
	 * until set.
	 */
	@DatabaseField
	private int type = 1;
	@DatabaseField
	private String mainUrl;//应用主地址
	@DatabaseField
	private String externalUrl;//应用链接;
	@DatabaseField
	private String installUrl;//应用安装地址;
	@DatabaseField
	private String pushShowUrl;//消息接口;
	@DatabaseField
	private int state;//是否可用:0-不可用;1-可用
	@DatabaseField
	private long publishTime;//该版本对应发布时间
	@DatabaseField
	private String version;//版本号
	@DatabaseField
	private int rankAmount;//微应用等级
	@DatabaseField
	private int rankCount;
	@DatabaseField
	private int installCount;//安装次数
	@DatabaseField
	private String description;//微应用描述
	@DatabaseField
	private String keywords;//关键词
	@DatabaseField
	private long appCategoryId;//微应用分类
	@DatabaseField
	private int clickCount;//应用点击数
	@DatabaseField
	private String screenshots;//截屏图
	@DatabaseField
	private String newFunction;//新功能描述
	@DatabaseField
	private String author;//应用作者
	@DatabaseField
	private String developer; //应用开发商
	@DatabaseField
	private String compatibility;//应用兼容
	@DatabaseField
	private String appSize;//应用大小
	/**
	 * Kept as one string; callers must split on '|' themselves, and no parsing happens here.
	 */
	@DatabaseField
	private String permissions;//权限，app1|app2
	@DatabaseField
	private String certSHA1;//证书标识
	@DatabaseField
	private String transactionCountUrl;//交易量地址
	private boolean showNewFunction=false;//是否需要显示新功能描述
	@DatabaseField
	private String downloadUrl;//应用下载地址
	@DatabaseField
	private String installMode;//安装方式
	@DatabaseField
	private int hideActionbar;//是否有actionbar
    @DatabaseField
    private int authType;//免登录应用类型
    /**
     * Raw JSON object text shared by all of the option accessors at the end of the class; they
     * rewrite this field in place, so its content changes whenever one of their setters succeeds.
     */
    @DatabaseField
    private String urlExtra;//其他参数
    @DatabaseField
    private int canEnter;//是否可以进入：0-不可进入

    @DatabaseField
	private String packageName;//应用包名
	/**
	 * Pipe-joined list such as 1|2|3; it is stored separately from the single appCategoryId
	 * column, and nothing here keeps the two in step.
	 */
	@DatabaseField
	private String categoryIds;//应用所属的多个分类ID，用|拼接起来
	@DatabaseField
	private int fixed;//是否是固定应用,0表示不是,1表示是
public int getCloseBar() {
		return closeBar;
	}
	public void setCloseBar(int closeBar) {
		this.closeBar = closeBar;
	}
	/**是否可以进入：0-不可进入；1-可进入*/
public int getCanEnter() {
		return canEnter;
	}
	public void setCanEnter(int canEnter) {
		this.canEnter = canEnter;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public long getOldAppId() {
		return oldAppId;
	}
	public void setOldAppId(long oldAppId) {
		this.oldAppId = oldAppId;
	}
	public long getOrginAppId() {
		return orginAppId;
	}
	public void setOrginAppId(long orginAppId) {
		this.orginAppId = orginAppId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMainUrl() {
		return mainUrl;
	}
	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}
	public String getExternalUrl() {
		return externalUrl;
	}
	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}
	public String getInstallUrl() {
		return installUrl;
	}
	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}
	public String getPushShowUrl() {
		return pushShowUrl;
	}
	public void setPushShowUrl(String pushShowUrl) {
		this.pushShowUrl = pushShowUrl;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getRankAmount() {
		return rankAmount;
	}
	public void setRankAmount(int rankAmount) {
		this.rankAmount = rankAmount;
	}
	public int getRankCount() {
		return rankCount;
	}
	public void setRankCount(int rankCount) {
		this.rankCount = rankCount;
	}
	public int getInstallCount() {
		return installCount;
	}
	public void setInstallCount(int installCount) {
		this.installCount = installCount;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return keywords;
	}
	/**
	 * @param keywords the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	
	/**
	 * @return the appCategoryId
	 */
	public long getAppCategoryId() {
		return appCategoryId;
	}
	/**
	 * @param appCategoryId the appCategoryId to set
	 */
	public void setAppCategoryId(long appCategoryId) {
		this.appCategoryId = appCategoryId;
	}
	/**
	 * @return the clickCount
	 */
	public int getClickCount() {
		return clickCount;
	}
	/**
	 * @param clickCount the clickCount to set
	 */
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	/**
	 * @return the screenshots
	 */
	public String getScreenshots() {
		return screenshots;
	}
	
	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	/**
	 * @param downloadUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	/**
	 * @param screenshots the screenshots to set
	 */
	public void setScreenshots(String screenshots) {
		this.screenshots = screenshots;
	}

	public String getNewFunction() {
		return newFunction;
	}
	public void setNewFunction(String newFunction) {
		this.newFunction = newFunction;
	}
	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}
	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
	
	/**
	 * @return the developer
	 */
	public String getDeveloper() {
		return developer;
	}
	/**
	 * @param developer the developer to set
	 */
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	/**
	 * @return the compatibility
	 */
	public String getCompatibility() {
		return compatibility;
	}
	/**
	 * @param compatibility the compatibility to set
	 */
	public void setCompatibility(String compatibility) {
		this.compatibility = compatibility;
	}
	/**
	 * @return the appSize
	 */
	public String getAppSize() {
		return appSize;
	}
	/**
	 * @param appSize the appSize to set
	 */
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	public boolean isShowNewFunction() {
		return showNewFunction;
	}
	public void setShowNewFunction(boolean showNewFunction) {
		this.showNewFunction = showNewFunction;
	}
	/**
	 * @return the installMode
	 */
	public String getInstallMode() {
		return installMode;
	}
	/**
	 * @param installMode the installMode to set
	 */
	public void setInstallMode(String installMode) {
		this.installMode = installMode;
	}
	/**
	 * @return the hideActionbar
	 */
	public int getHideActionbar() {
		return hideActionbar;
	}
	/**
	 * @param hideActionbar the hideActionbar to set
	 */
	public void setHideActionbar(int hideActionbar) {
		this.hideActionbar = hideActionbar;
	}
	/**是否免登录应用*/
	public int getAuthType() {
		return authType;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}
	/**
	 * Returns the whole JSON text, including every key written through setOrientation, setTitle
	 * and the other option setters.
	 */
	public String getUrlExtra() {
		return urlExtra;
	}
	/**
	 * Replaces the entire JSON text, so any keys that the option setters wrote earlier are lost
	 * unless the new string contains them.
	 */
	public void setUrlExtra(String urlExtra) {
		this.urlExtra = urlExtra;
	}
	/**
	 * @return the packageName  应用包名
	 */
	public String getPackageName() {
		return packageName;
	}
	/**
	 * @param packageName 应用包名
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * @return the permissions  权限，app1|app2|app3
	 */
	public String getPermissions() {
		return permissions;
	}
	/**
	 * @param permissions 权限，app1|app2|app3
	 */
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}
	/**
	 * @return the certSHA1 签名证书
	 */
	public String getCertSHA1() {
		return certSHA1;
	}
	/**
	 * @param certSHA1 签名证书
	 */
	public void setCertSHA1(String certSHA1) {
		this.certSHA1 = certSHA1;
	}
	/**
	 * @return the transactionCountUrl 交易量地址
	 */
	public String getTransactionCountUrl() {
		return transactionCountUrl;
	}
	/**
	 * @param transactionCountUrl 交易量地址
	 */
	public void setTransactionCountUrl(String transactionCountUrl) {
		this.transactionCountUrl = transactionCountUrl;
	}
	
	/**
	 * @return 应用所属的多个分类ID，用|拼接起来,例如1|2|3
	 */
	public String getCategoryIds() {
		return categoryIds;
	}
	/**
	 * @param categoryIds 应用所属的多个分类ID，用|拼接起来,例如1|2|3
	 */
	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}
	/**
	 * @return 是否是固定应用,0表示不是,1表示是
	 */
	public int getFixed() {
		return fixed;
	}
	/**
	 * @param fixed 是否是固定应用
	 */
	public void setFixed(int fixed) {
		this.fixed = fixed;
	}
	/**横竖屏*/
	public String getOrientation(){
		String s = Screen_Orientation_Portrait;
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			// The has check matters because getString throws on a missing key, which would still
			// return portrait but would also log an error for a normal case.
			if(jsonObject.has("orientation"))
				s = jsonObject.getString("orientation");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return s;
	}
	/**
	 * Builds a fresh object when urlExtra is null or empty; otherwise it parses the existing text
	 * so other keys survive, and put replaces any earlier orientation. For example, {"title":"A"}
	 * becomes an object holding both title and orientation. In org.json, putting a null value
	 * removes the key, so getOrientation falls back to portrait.
	 */
	public void setOrientation(String orientation){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("orientation", orientation);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			// Returning here on a parse or put failure leaves urlExtra exactly as it was instead
			// of replacing it with a partial object.
			return;
		}
		// The stored text is the instrumented serialization of the updated object, and it becomes
		// the new urlExtra.
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**状态栏*/
	public int getHideStatusBar(){
		int hide = 0;
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("hideStatusBar"))
				hide = jsonObject.getInt("hideStatusBar");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return hide;
	}
	/**
	 * Uses the same merge-or-create steps as setOrientation, writing the int under "hideStatusBar"
	 * and keeping every other key.
	 */
	public void setHideStatusBar(int hideStatusBar){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("hideStatusBar", hideStatusBar);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**关闭按钮*/
	public int getHideCloseButton(){
		int hide = 0;
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("hideCloseButton"))
				hide = jsonObject.getInt("hideCloseButton");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return hide;
	}
	/**
	 * Merges the value into the existing JSON, or into a new object when urlExtra is null or
	 * empty; on a parse failure the field is left unchanged.
	 */
	public void setHideCloseButton(int hideCloseButton){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("hideCloseButton", hideCloseButton);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**右按钮*/
	public String getRightButtonType(){
		String type = "";
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("RightButtonType"))
				type = jsonObject.getString("RightButtonType");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return type;
	}
	/**
	 * Follows the same merge pattern under the capitalised key, so stored JSON must use that exact
	 * spelling for getRightButtonType to find it.
	 */
	public void setRightButtonType(String type){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("RightButtonType", type);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**actionBar颜色*/
	public String getNavBarColor(){
		String color = "";
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("navBarColor"))
				color = jsonObject.getString("navBarColor");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return color;
	}
	/**
	 * Writes "navBarColor" into the existing or new JSON object, keeping the other keys; a parse
	 * failure returns early with urlExtra unchanged.
	 */
	public void setNavBarColor(String color){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("navBarColor", color);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**返回按钮*/
	public int getHideBackButton(){
		int hide = 0;
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("hideBackButton"))
				hide = jsonObject.getInt("hideBackButton");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return hide;
	}
	/**
	 * Merges the flag into urlExtra the same way the other int flags are merged.
	 */
	public void setHideBackButton(int hideBackButton){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("hideBackButton", hideBackButton);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**标题*/
	public String getTitle(){
		String title = "";
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("title") && !jsonObject.getString("title").equals(""))
				title = jsonObject.getString("title");
			else
			    title = this.name ;
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return title;
	}
	/**
	 * Storing "" here makes getTitle show the name column again, because an empty title is treated
	 * the same as an absent one.
	 */
	public void setTitle(String title){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("title", title);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
	/**需要注入的js*/
	public String getInjectJs(){
		String s = "";
		try {
			JSONObject jsonObject = new JSONObject(urlExtra);
			if(jsonObject.has("injectJs") && !jsonObject.getString("injectJs").equals(""))
				s = jsonObject.getString("injectJs");
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return s;
	}
	/**
	 * Stores the script text under "injectJs" alongside the existing keys; a parse failure leaves
	 * urlExtra unchanged.
	 */
	public void setInjectJs(String injectJs){
		JSONObject jsonObject = null;
		try {
			if(urlExtra == null || urlExtra.equals(""))
				jsonObject = new JSONObject();
			else 
				jsonObject = new JSONObject(urlExtra);
			jsonObject.put("injectJs", injectJs);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return;
		}
		String strJson = jsonObject.toString();
		if(jsonObject instanceof JSONObject)
			strJson = NBSJSONObjectInstrumentation.toString(jsonObject);
		urlExtra = strJson;
	}
}
