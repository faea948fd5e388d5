package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 门户应用数据
 * 
 */
@NBSInstrumented
public class IportalApp implements Serializable {
    private static final long serialVersionUID = 1L;

    /**统一认证*/
    public static final int AUTHTYPE_UNIFIED = 0;
    
    /**无需验证*/
    public static final int AUTHTYPE_NOTVERIFY = 1;
    
    /**匿名验证*/
    public static final int AUTHTYPE_ANONYMOUS = 2;
    
    /**代理验证*/
    public static final int AUTHTYPE_PROXY = 3;
    
    /**oauth*/
    public static final int AUTHTYPE_OAUTH = 4;
    /**信任匿名验证*/
    public static final int AUTHTYPE_TRUSTEDANONYMOUS = 5;
    
    
    /**
     * Primary key of the table, so two rows never share it. CacheApp.equals also treats an equal
     * appId as an equal object. After the id is changed, only orginAppId keeps the earlier value.
     */
    @DatabaseField(id=true)
    private long appId;
    
    @DatabaseField
    private String appName;
    
    /**
     * 原始id，当改变appId后，需要记录下原始id
     */
    @DatabaseField
    private long orginAppId;
    
    /**
     * jsonStr is a stored column. The json field further down is not, so only jsonStr survives a
     * database round trip.
     */
    @DatabaseField
    private String jsonStr;
    
    @DatabaseField
    private String iconUrl;
    
    /**应用类型*/
    @DatabaseField
    private int type = 1;
    // 关闭顶部导航栏
    @DatabaseField
    private int closeBar;
    // 显示菜单级别
    @DatabaseField
    private int canEnter;

    /**安装来源url*/
    @DatabaseField
    private String installUrl;
    
    /**主页url*/
    @DatabaseField
    private String mainUrl;
    
    /**外链网址*/
    @DatabaseField
    private String externalUrl;
    
    /**推送返回的url*/
    @DatabaseField
    private String pushShowUrl;
    
    @DatabaseField
    private int state;
 
    @DatabaseField
    private long publishTime;
    
    @DatabaseField
    private String version;
    
    @DatabaseField
    private int rankAmount;
    
    @DatabaseField
    private int rankCount;
    
    @DatabaseField
    private int installCount;
    
    @DatabaseField
    private String description;
    
    @DatabaseField
    private String keywords;
    
    @DatabaseField
    private long appCategoryId;
    
    @DatabaseField
    private int clickCount;
    
    @DatabaseField
    private boolean isRecommend = false;
    
    @DatabaseField
    private boolean isNeedUpdate = false;
    
    @DatabaseField
    private String screenshots;
    
    /**下载的路径*/
    @DatabaseField
    private String downloadUrl;
    
    @DatabaseField
    private String newFunction;
    
    @DatabaseField
    private String updateTime;
    
    @DatabaseField
    private String author;
    
    @DatabaseField
    private String developer;
    
    @DatabaseField
    private String compatibility;//兼容性
    
    //显示顶部边框
    private boolean showTopSpec = false;
    //显示底部边框
    private boolean showBottomSpec = true;
    //显示左边框
    private boolean showLeftSpec = false;
    //显示右边框
    private boolean showRightSpec = true;
    //是否最后一项
    private boolean isLast = false;
    //控件专用变量
    private boolean isNull = false;
    //控件专用变量
    private boolean showNewFunction = false;
    
    @DatabaseField
    private String appSize;//大小
    
    @DatabaseField
    private int isIndexApp;
    
    @DatabaseField
    private int fiveRank;
    @DatabaseField
    private int fourRank;
    @DatabaseField
    private int threeRank;
    @DatabaseField
    private int twoRank;
    @DatabaseField
    private int oneRank;
    
    @DatabaseField
    private String jsPermission;
    
    @DatabaseField
    private String urlScope;
    
    @DatabaseField
    private String installMode;
    
    /**
     * The AUTHTYPE_* codes run from 0 to 5. A field that was never set reads 0, the same value as
     * AUTHTYPE_UNIFIED.
     */
    @DatabaseField
    private int authType;
    
    @DatabaseField
    private String proxyUrl;
    
    @DatabaseField
    private String proxyMothod;
    
    @DatabaseField
    private String proxyEncoding;
    
    @DatabaseField
    private String proxyUserName;
    @DatabaseField
    private String proxyPassword;
    
    @DatabaseField
    private String preLoginUrl;
    
    private String json;
    
    @DatabaseField
    private boolean isDownload;
    
    @DatabaseField
    private int hideActionbar;
    
    @DatabaseField
    private boolean isTest;
    
    @DatabaseField
    private String testVersion;
    
    /**
     * JSON object text. The orientation, status bar, button, colour, title and injectJs accessors
     * below reparse it on every call and write the whole object back, so this column is the only
     * place those settings are stored. Keys are case-sensitive: RightButtonType and NavBarColor
     * start upper case, the others lower case.
     */
    @DatabaseField
    private String urlExtra;
    
    @DatabaseField
    private String packageName;
    
    @DatabaseField
    private int sort;
    
    // 首页排序
    @DatabaseField
    private int indexSort;
    
    /**
     * Portrait is the value getOrientation returns when urlExtra lacks the orientation key or
     * cannot be parsed.
     */
    public static final String Screen_Orientation_Portrait = "portrait";
    public static final String Screen_Orientation_Landscape = "landscape";
    public static final String Screen_Orientation_Sensor = "sensor";
    
    @DatabaseField
    private boolean isBuilding;
    
    // 是否提前通知应用 1为是，0为否
    @DatabaseField
    private String forenotice;

    // 权限
    @DatabaseField
    private String permissions;
    
    /**
     * Neither is stored. getPermNames and getPermDisplayNames fill them from permissions on first
     * read and then reuse them for as long as they are non-empty.
     */
    private String permNames;
    private String permDisplayNames;
    
    @DatabaseField
    private boolean isTop;//置顶
    
    @DatabaseField
    private int fixed;//置底
    
    @DatabaseField
    private String certSHA1;
    
    @DatabaseField
    private String transactionCountUrl;
    
    @DatabaseField
    private String categoryIds;
    
 // 应用类型（预装，HTML等）定义
    public static int AppType_PreApk = 1;
    /**
     * These are codes for type, and a new object starts with type 1, the same as AppType_PreApk.
     * They are not final, so any code can reassign them.
     */
    public static int AppType_LocalHtml = 2;
    public static int AppType_NativeApk = 3;
    public static int AppType_URL = 4;
    public static int AppType_ReactNative = 5;
 
    /**
     * These are Strings, so compare them with equals rather than ==.
     */
    public static String Install_Mode_External = "external";
    public static String Install_Mode_Register = "register";
    public static String Install_Mode_Download = "download";
    
    /**空构造方法，ORMLite需要无参构造*/
    public IportalApp(){
        
    }

    /**
     * @return the appId
     */
    public long getAppId() {
        return appId;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(long appId) {
        this.appId = appId;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** Same as getAppId. */
    public long getId() {
        return appId;
    }

    /** Same as getAppName. */
    public String getName() {
        return appName;
    }

    /** Same as setAppName. */
    public void setName(String name) {
        this.appName = name;
    }

    /** 1 when the app may be opened, 0 otherwise. */
    public int getCanEnter() {
        return canEnter;
    }

    public void setCanEnter(int canEnter) {
        this.canEnter = canEnter;
    }

    /**
     * @return the jsonStr
     */
    public String getJsonStr() {
        return jsonStr;
    }

    /**
     * @param jsonStr the jsonStr to set
     */
    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    
    
    /**
     * @return the iconUrl
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @param iconUrl the iconUrl to set
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the installUrl
     */
    public String getInstallUrl() {
        return installUrl;
    }

    /**
     * @param installUrl the installUrl to set
     */
    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    /**
     * @return the mainUrl
     */
    public String getMainUrl() {
        return mainUrl;
    }

    /**
     * @param mainUrl the mainUrl to set
     */
    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    /**
     * @return the externalUrl
     */
    public String getExternalUrl() {
        return externalUrl;
    }

    /**
     * @param externalUrl the externalUrl to set
     */
    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * @return the pushShowUrl
     */
    public String getPushShowUrl() {
        return pushShowUrl;
    }

    /**
     * @param pushShowUrl the pushShowUrl to set
     */
    public void setPushShowUrl(String pushShowUrl) {
        this.pushShowUrl = pushShowUrl;
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return the publishTime
     */
    public long getPublishTime() {
        return publishTime;
    }

    /**
     * @param publishTime the publishTime to set
     */
    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the rankAmount
     */
    public int getRankAmount() {
        return rankAmount;
    }

    /**
     * @param rankAmount the rankAmount to set
     */
    public void setRankAmount(int rankAmount) {
        this.rankAmount = rankAmount;
    }

    /**
     * @return the rankCount
     */
    public int getRankCount() {
        return rankCount;
    }

    /**
     * @param rankCount the rankCount to set
     */
    public void setRankCount(int rankCount) {
        this.rankCount = rankCount;
    }

    /**
     * @return the installCount
     */
    public int getInstallCount() {
        return installCount;
    }

    /**
     * @param installCount the installCount to set
     */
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
     * @return the isRecommend
     */
    public boolean isRecommend() {
        return isRecommend;
    }

    /**
     * @param isRecommend the isRecommend to set
     */
    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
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

    /**
     * @return the isNeedUpdate
     */
    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    /**
     * @param isNeedUpdate the isNeedUpdate to set
     */
    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    /**
     * @return the newFunction
     */
    public String getNewFunction() {
        return newFunction;
    }

    /**
     * @param newFunction the newFunction to set
     */
    public void setNewFunction(String newFunction) {
        this.newFunction = newFunction;
    }

    /**
     * @return the updateTime
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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
     * @return the showTopSpec
     */
    public boolean isShowTopSpec() {
        return showTopSpec;
    }

    /**
     * @param showTopSpec the showTopSpec to set
     */
    public void setShowTopSpec(boolean showTopSpec) {
        this.showTopSpec = showTopSpec;
    }

    /**
     * @return the showBottomSpec
     */
    public boolean isShowBottomSpec() {
        return showBottomSpec;
    }

    /**
     * @param showBottomSpec the showBottomSpec to set
     */
    public void setShowBottomSpec(boolean showBottomSpec) {
        this.showBottomSpec = showBottomSpec;
    }

    /**
     * @return the showLeftSpec
     */
    public boolean isShowLeftSpec() {
        return showLeftSpec;
    }

    /**
     * @param showLeftSpec the showLeftSpec to set
     */
    public void setShowLeftSpec(boolean showLeftSpec) {
        this.showLeftSpec = showLeftSpec;
    }

    /**
     * @return the showRightSpec
     */
    public boolean isShowRightSpec() {
        return showRightSpec;
    }

    /**
     * @param showRightSpec the showRightSpec to set
     */
    public void setShowRightSpec(boolean showRightSpec) {
        this.showRightSpec = showRightSpec;
    }

    /**
     * @return the isLast
     */
    public boolean isLast() {
        return isLast;
    }

    /**
     * @param isLast the isLast to set
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    /**
     * @return the isNull
     */
    public boolean isNull() {
        return isNull;
    }

    /**
     * @param isNull the isNull to set
     */
    public void setNull(boolean isNull) {
        this.isNull = isNull;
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

    /**
     * @return the showNewFunction
     */
    public boolean isShowNewFunction() {
        return showNewFunction;
    }

    /**
     * @param showNewFunction the showNewFunction to set
     */
    public void setShowNewFunction(boolean showNewFunction) {
        this.showNewFunction = showNewFunction;
    }

    /**
     * @return the isIndexApp
     */
    public int getIsIndexApp() {
        return isIndexApp;
    }

    /**
     * @param isIndexApp the isIndexApp to set
     */
    public void setIsIndexApp(int isIndexApp) {
        this.isIndexApp = isIndexApp;
    }

    /**
     * @return the fiveRank
     */
    public int getFiveRank() {
        return fiveRank;
    }

    /**
     * @param fiveRank the fiveRank to set
     */
    public void setFiveRank(int fiveRank) {
        this.fiveRank = fiveRank;
    }

    /**
     * @return the fourRank
     */
    public int getFourRank() {
        return fourRank;
    }

    /**
     * @param fourRank the fourRank to set
     */
    public void setFourRank(int fourRank) {
        this.fourRank = fourRank;
    }

    /**
     * @return the threeRank
     */
    public int getThreeRank() {
        return threeRank;
    }

    /**
     * @param threeRank the threeRank to set
     */
    public void setThreeRank(int threeRank) {
        this.threeRank = threeRank;
    }

    /**
     * @return the twoRank
     */
    public int getTwoRank() {
        return twoRank;
    }

    /**
     * @param twoRank the twoRank to set
     */
    public void setTwoRank(int twoRank) {
        this.twoRank = twoRank;
    }

    /**
     * @return the oneRank
     */
    public int getOneRank() {
        return oneRank;
    }

    /**
     * @param oneRank the oneRank to set
     */
    public void setOneRank(int oneRank) {
        this.oneRank = oneRank;
    }

    /**
     * @return the jsPermission
     */
    public String getJsPermission() {
        return jsPermission;
    }

    /**
     * @param jsPermission the jsPermission to set
     */
    public void setJsPermission(String jsPermission) {
        this.jsPermission = jsPermission;
    }

    /**
     * @return the urlScope
     */
    public String getUrlScope() {
        return urlScope;
    }

    /**
     * @param urlScope the urlScope to set
     */
    public void setUrlScope(String urlScope) {
        this.urlScope = urlScope;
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
     * @return the authType
     */
    public int getAuthType() {
        return authType;
    }

    /**
     * @param authType the authType to set
     */
    public void setAuthType(int authType) {
        this.authType = authType;
    }

    /**
     * @return the proxyUrl
     */
    public String getProxyUrl() {
        return proxyUrl;
    }

    /**
     * @param proxyUrl the proxyUrl to set
     */
    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * @return the proxyMothod
     */
    public String getProxyMothod() {
        return proxyMothod;
    }

    /**
     * @param proxyMothod the proxyMothod to set
     */
    public void setProxyMothod(String proxyMothod) {
        this.proxyMothod = proxyMothod;
    }

    /**
     * @return the proxyEncoding
     */
    public String getProxyEncoding() {
        return proxyEncoding;
    }

    /**
     * @param proxyEncoding the proxyEncoding to set
     */
    public void setProxyEncoding(String proxyEncoding) {
        this.proxyEncoding = proxyEncoding;
    }

    /**
     * @return the proxyUserName
     */
    public String getProxyUserName() {
        return proxyUserName;
    }

    /**
     * @param proxyUserName the proxyUserName to set
     */
    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    /**
     * @return the proxyPassword
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * @param proxyPassword the proxyPassword to set
     */
    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * @return the preLoginUrl
     */
    public String getPreLoginUrl() {
        return preLoginUrl;
    }

    /**
     * @param preLoginUrl the preLoginUrl to set
     */
    public void setPreLoginUrl(String preLoginUrl) {
        this.preLoginUrl = preLoginUrl;
    }

    /**
     * @return the json
     */
    public String getJson() {
        return json;
    }

    /**
     * @param json the json to set
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * @return the isDownload
     */
    public boolean isDownload() {
        return isDownload;
    }

    /**
     * @param isDownload the isDownload to set
     */
    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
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
    
    

    /**
     * @return the orginAppId
     */
    public long getOrginAppId() {
        return orginAppId;
    }

    /**
     * @param orginAppId the orginAppId to set
     */
    public void setOrginAppId(long orginAppId) {
        this.orginAppId = orginAppId;
    }

    /**
     * @return the isTest
     */
    public boolean isTest() {
        return isTest;
    }

    /**
     * @param isTest the isTest to set
     */
    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * @return the testVersion
     */
    public String getTestVersion() {
        return testVersion;
    }

    /**
     * @param testVersion the testVersion to set
     */
    public void setTestVersion(String testVersion) {
        this.testVersion = testVersion;
    }

    /**
     * @return the closeBar
     */
    public int getCloseBar() {
        return closeBar;
    }

    /**
     * @param closeBar the closeBar to set
     */
    public void setCloseBar(int closeBar) {
        this.closeBar = closeBar;
    }

    /**
     * @return the urlExtra
     */
    public String getUrlExtra() {
        return urlExtra;
    }

    /**
     * @param urlExtra the urlExtra to set
     */
    public void setUrlExtra(String urlExtra) {
        this.urlExtra = urlExtra;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the sort
     */
    public int getSort() {
        return sort;
    }

    /**
     * @param sort the sort to set
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * @return the indexSort
     */
    public int getIndexSort() {
        return indexSort;
    }

    /**
     * @param indexSort the indexSort to set
     */
    public void setIndexSort(int indexSort) {
        this.indexSort = indexSort;
    }

    /**
     * @return the permissions
     */
    public String getPermissions() {
        return permissions;
    }

    /**
     * @param permissions the permissions to set
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /**
     * @return the isBuilding
     */
    public boolean isBuilding() {
        return isBuilding;
    }

    /**
     * @param isBuilding the isBuilding to set
     */
    public void setBuilding(boolean isBuilding) {
        this.isBuilding = isBuilding;
    }

    /**
     * @return the forenotice
     */
    public String getForenotice() {
        return forenotice;
    }

    /**
     * @param forenotice the forenotice to set
     */
    public void setForenotice(String forenotice) {
        this.forenotice = forenotice;
    }

    /**
     * @return the isTop
     */
    public boolean isTop() {
        return isTop;
    }

    /**
     * @param isTop the isTop to set
     */
    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * @return the fixed
     */
    public int getFixed() {
        return fixed;
    }

    /**
     * @param fixed the fixed to set
     */
    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    /**
     * @return the certSHA1
     */
    public String getCertSHA1() {
        return certSHA1;
    }

    /**
     * @param certSHA1 the certSHA1 to set
     */
    public void setCertSHA1(String certSHA1) {
        this.certSHA1 = certSHA1;
    }

    /**
     * @return the transactionCountUrl
     */
    public String getTransactionCountUrl() {
        return transactionCountUrl;
    }

    /**
     * @param transactionCountUrl the transactionCountUrl to set
     */
    public void setTransactionCountUrl(String transactionCountUrl) {
        this.transactionCountUrl = transactionCountUrl;
    }

    /**
     * @return the categoryIds
     */
    public String getCategoryIds() {
        return categoryIds;
    }

    /**
     * @param categoryIds the categoryIds to set
     */
    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    /**
     * 获取屏幕的方向（urlExtra 中的 orientation），默认为 portrait
     * @return
     */
    public String getOrientation() {
        String orientation = Screen_Orientation_Portrait;
        // new JSONObject throws for null, empty or non-JSON text. The catch logs the error and
        // portrait is returned.
        try {
            JSONObject json = new JSONObject(urlExtra);
            if (json.has("orientation")) {
                orientation = json.getString("orientation");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }  
        // Any string stored under orientation is returned as it is, without being checked against
        // the three Screen_Orientation_* constants.
        return orientation;
    }
    
    public void setOrientation(String orientation) {
        JSONObject json = null;
        try {
            // Parsing the current text keeps every other key. A null or empty urlExtra starts from
            // an empty object instead.
            if (urlExtra != null && !urlExtra.equals("")) {
                json = new JSONObject(urlExtra);
            } else {
                json = new JSONObject();
            }
            // org.json removes a key when the value put is null, so setOrientation(null) makes
            // getOrientation fall back to portrait.
            json.put("orientation", orientation);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // For a non-null json this always takes the NBSJSONObjectInstrumentation branch. The whole
        // object, including keys this setter did not touch, replaces urlExtra.
        urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
    }
    
    /**
     * 是否隐藏状态栏
     * @return
     */
    public int getHideStatusBar() {
        int hideStatusBar = 0;
        // Returns 0 when the key is missing, when urlExtra cannot be parsed, or when getInt cannot
        // read the value as an int, because the throw skips the assignment.
        try {
            JSONObject json = new JSONObject(urlExtra);
            if (json.has("hideStatusBar")) {
                hideStatusBar = json.getInt("hideStatusBar");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return hideStatusBar;
    }
    
    public void setHideStatusBar(int hideStatusBar) {
        JSONObject json = null;
        try {
            if (urlExtra != null && !urlExtra.equals("")) {
                json = new JSONObject(urlExtra);
            } else {
                json = new JSONObject();
            }
            // put with an int never removes the key, so writing 0 leaves hideStatusBar present
            // with value 0.
            json.put("hideStatusBar", hideStatusBar);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
    }
    
    /**
	 * 是否隐藏右上角关闭按钮
	 * @return
	 */
	public int getHideCloseButton() {
		int hideCloseButton = 0;
		// Same defaults as getHideStatusBar: 0 for a missing key, unparsable text or a value that
		// cannot be read as an int.
		try {
			JSONObject json = new JSONObject(urlExtra);
			if (json.has("hideCloseButton")) {
				hideCloseButton = json.getInt("hideCloseButton");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return hideCloseButton;
	}
	
	public void setHideCloseButton(int hideCloseButton) {
		JSONObject json = null;
		try {
			if (urlExtra != null && !urlExtra.equals("")) {
				json = new JSONObject(urlExtra);
			} else {
				json = new JSONObject();
			}
			// Writing 0 keeps the key present. Other keys in urlExtra are preserved.
			json.put("hideCloseButton", hideCloseButton);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
	}
	
	/**
	 * 右上角按钮类型
	 * @return
	 */
	public String getRightButtonType() {
		// The default is the empty string, not null, both for a missing key and for a parse
		// failure.
		String rightButtonType = "";
		try {
			JSONObject json = new JSONObject(urlExtra);
			// The key is "RightButtonType" with an upper-case R. A lower-case key in urlExtra is
			// not found.
			if (json.has("RightButtonType")) {
				rightButtonType = json.getString("RightButtonType");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return rightButtonType;
	}
	
	public void setRightButtonType(String rightButtonType) {
		JSONObject json = null;
		try {
			if (urlExtra != null && !urlExtra.equals("")) {
				json = new JSONObject(urlExtra);
			} else {
				json = new JSONObject();
			}
			// A null rightButtonType removes the key, after which getRightButtonType returns "".
			json.put("RightButtonType", rightButtonType);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
	}
	
	/**
	 * 导航条背景色
	 * @return
	 */
	public String getNavBarColor() {
		String navBarColor = "";
		try {
			JSONObject json = new JSONObject(urlExtra);
			// The key is "NavBarColor" with an upper-case N. A missing key or a parse failure
			// gives "", never null.
			if (json.has("NavBarColor")) {
				navBarColor = json.getString("NavBarColor");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return navBarColor;
	}
	
	public void setNavBarColor(String navBarColor) {
		JSONObject json = null;
		try {
			if (urlExtra != null && !urlExtra.equals("")) {
				json = new JSONObject(urlExtra);
			} else {
				json = new JSONObject();
			}
			// A null navBarColor removes the key, so getNavBarColor then returns "".
			json.put("NavBarColor", navBarColor);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
	}
	
	/**
	 * 是否隐藏左上角返回按钮
	 * @return
	 */
	public int getHideBackButton() {
		int hideBackButton = 0;
		// Returns 0 for a missing key, unparsable urlExtra or a value that cannot be read as an
		// int.
		try {
			JSONObject json = new JSONObject(urlExtra);
			if (json.has("hideBackButton")) {
				hideBackButton = json.getInt("hideBackButton");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return hideBackButton;
	}
	
	public void setHideBackButton(int hideBackButton) {
		JSONObject json = null;
		try {
			if (urlExtra != null && !urlExtra.equals("")) {
				json = new JSONObject(urlExtra);
			} else {
				json = new JSONObject();
			}
			json.put("hideBackButton", hideBackButton);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
	}
	
	/**
	 * 标题，未配置或为空时使用应用名
	 * @return
	 */
	public String getTitle() {
		String title = appName;
		try {
			JSONObject json = new JSONObject(urlExtra);
			// A missing or empty title falls back to appName. For example, {"title":""} with
			// appName "Mail" gives "Mail". When urlExtra is null, empty or cannot be parsed, the
			// catch leaves appName as well.
			if (!json.has("title") || (json.has("title") && json.getString("title").equals(""))) {
				title = appName;
			} else {
				title = json.getString("title");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return title;
	}
	
	public void setTitle(String title) {
		JSONObject json = null;
		try {
			if (urlExtra != null && !urlExtra.equals("")) {
				json = new JSONObject(urlExtra);
			} else {
				json = new JSONObject();
			}
			// A null title removes the key and "" stores an empty value. In both cases getTitle
			// then returns appName.
			json.put("title", title);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
	}
	
	/**
	 * 是否有需要注入的js文件
	 * @return
	 */
	public String getInjectJs() {
		String injectJs = "";
		try {
			JSONObject json = new JSONObject(urlExtra);
			// An empty value counts as absent. The result is "" in that case and never null.
			if (json.has("injectJs") && !json.getString("injectJs").equals("")) {
				injectJs = json.getString("injectJs");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return injectJs;
	}
	
	public void setInjectJs(String injectJs) {
		JSONObject json = null;
		try {
			if (urlExtra != null && !urlExtra.equals("")) {
				json = new JSONObject(urlExtra);
			} else {
				json = new JSONObject();
			}
			// A null injectJs removes the key, while "" stores an empty value. getInjectJs treats
			// both the same.
			json.put("injectJs", injectJs);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		urlExtra = json == null ? urlExtra : !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
	}
	
    
   
    /**
     * @return the permNames
     */
    public String getPermNames() {
        
        // Only null or "" trigger a recompute. When there are no permissions, analysisPerms stores
        // " ", so that result is kept on later calls.
        if(permNames == null || permNames.equals("")){
            analysisPerms();
        }    
        return permNames;
    }

    /**
     * @return the permDisplayNames
     */
    public String getPermDisplayNames() {
        
        // Same rule as getPermNames. Both fields are filled together, so whichever getter is
        // called first computes both.
        if(permDisplayNames == null  || permDisplayNames.equals("")){
            analysisPerms();
        }
       
        return permDisplayNames;
    }
    
    /**分析权限数据，格式为 name:displayName,name:displayName*/
    private void analysisPerms(){
        
        // For example, permissions "a:A,b:B" gives permNames "a,b" and permDisplayNames "A、B".
        // Null or empty permissions give " " for both.
        if(permissions != null && !permissions.equals("")){
            permNames = "";
            permDisplayNames = "";
            
            
            String perms[] = permissions.split(",");
            
            for( String perm: perms){
               
               
                // Only the first two ':' parts of an entry are used, so "a:A:x" contributes a and
                // A.
                String permPair[] = perm.split(":");
               
                if (permPair.length > 1) {
                    permNames = permNames + permPair[0] + ",";
                    // Names are joined with ',' but display names with '、', so the two strings are
                    // not split the same way.
                    permDisplayNames = permDisplayNames + permPair[1] + "、";
                } else if(permPair.length > 0) {
                    permNames = permPair[0];
                    permDisplayNames = permPair[0];
                } else {
                    permNames = " ";
                    permDisplayNames = " ";
                }
                
            }
            
            // The endsWith checks cover the case where no separator was appended.
            if(permNames.endsWith(",")){
                permNames = permNames.substring(0, permNames.length()-1);
            }
            
            if(permDisplayNames.endsWith("、")){
                permDisplayNames = permDisplayNames.substring(0, permDisplayNames.length()-1);
            }
            
        }else{
            // A single space rather than "", so the getters do not call analysisPerms again.
            permNames = " ";
            permDisplayNames = " ";
        }
    }
}
