/*
 * Central store of app-wide constants (preference and init-config keys, activity request codes,
 * result strings, storage paths) and of mutable static feature flags, plus a lazily created
 * singleton that builds per-app folders under the app's internal files directory. The static
 * fields are shared across the whole process, and the non-final ones can be changed by any caller
 * at runtime. The static helpers read values through PreferenceUtil: the bottom tab count, with a
 * fallback to isDifferentThemeNum, and a validation code cached as JSON under a key built from the
 * app id and the current user id. The directory methods need an instance from getSettingsManager
 * first.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.os.Environment;

import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.user.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingManager {

    public static final String APP_AUTH_LOGINS = "_appAuthLoginList";

    public static final String HasIntegral = "1";
    public static final String HasIntegral_TAG = "HasIntegral";
    public static final int EDITTEXT_CONTENT_LENGTH_8 = 8;
    public static final int EDITTEXT_CONTENT_LENGTH_15 = 15;
    public static final int EDITTEXT_CONTENT_LENGTH_20 = 20;
    public static final int EDITTEXT_CONTENT_LENGTH_50 = 50;
    public static final int EDITTEXT_CONTENT_LENGTH_100 = 100;
    public static final int EDITTEXT_CONTENT_LENGTH_200 = 200;
    public static final int EDITTEXT_CONTENT_LENGTH_500 = 500;
    /**
     * Non-final, so any caller can replace it at runtime; this value is only the starting one.
     */
    public static long AUTH_VALID_TIME = 3600000;
    public static long PageSize = 10;
    public static long rowCount = 20;
    /*
     * result
     * 1表示SUCCESS
     * 0表示FAIL
     * 2表示OTHER 
     */
    public static final String SUCCESS = "1";
    public static final String FAIL = "0";
    public static final String OTHER = "2";   

    public static final String MESSAGE_SUPPORT_VERSION = "1";

    /**
     * Kept as strings, so a comparison with another version is done as text unless a caller parses
     * them.
     */
    public static final String Client_VERSION = "1.5.3";
    public static final String Client_BASE_VERSION = "45";

    public static final String PACKAGENAME_NJU = "cn.edu.nju.iportal";

    public static final String Jssnu_getIp = "Jssnu_getIp";

    public static final String BID_USER_NAME = "bid_user_name";
    public static final String Shtvu_USER_NAME = "shtvuuserName";
    public static final String JLUZH_USER_NAME = "jluzhUserName";

    public static final String USER_NAME = "userName";

    public static final String PASSWORD = "password";

    public static final String PUSH_ID = "PUSH_ID";

    public static final String ISCANCLE = "isCancle";

    public static final String HEAD_URL = "headUrl";




    /**
     * Request codes for activity results; the request-code constants in this class all have
     * distinct values, so one onActivityResult can switch on them. All of them are non-negative
     * and below 65536, which is the range Android accepts for requestCode from a FragmentActivity.
     */
    public static final int PHOTO_SELECTED_WITH_DATA = 1000;
    public static final int FILE_SELECTED_WITH_DATA = 999;
    public static final int PHOTO_PICKED_WITH_DATA = 1002;
    public static final int CAMERA_WITH_DATA = 1001;
    public static final int CAMERA_WITH_CROP = 1003;

    /**
     * 登录成功的广播
     */
    public static final String LOGIN_CAST = "com.minonix.iportal.LoginCast";

    /**
     * Evaluated once when the class loads, from the external storage root at that moment, so the
     * path does not follow any later change of that root.
     */
    public static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

    /**
     * The flags from here down are plain static booleans with no persistence: they go back to
     * these starting values whenever the process restarts.
     */
    public static boolean isHaveSkinChange = true;  //是否开通主题换肤

    public static boolean isRemoveAddFried = false;  //是否去除联系人添加管理员

    public static boolean isHasRange = false;  //是否开通社区推荐

    public static boolean isNotInCollect = false;  //是否编辑时不显示收藏区

    /**
     * getInitBarNum returns this value in place of a stored value of 99, so changing it changes
     * what that method reports.
     */
    public static int  isDifferentThemeNum = 0;   // 首页底部tab初始选中项


    public static boolean isNoMsg = false;  //是否取消消息回话列表和页面
    public static boolean isDeleteAppCategory = true;  //是否不显示应用分类
    public static boolean isHasNewsSearch = true;  //是否显示资讯类别
    public static boolean isHasRecommendAndRank = true;  //是否显示新闻的推荐和热门
    public static boolean isSortByServer = true;  //资讯、发现应用是否根据人员组织变化排序


    /**
     * Field names read from the initial server configuration; the strings must match the server's
     * JSON keys exactly or the lookups find nothing.
     */
    public static final String InitConfig_APP = "app_url";
    public static final String InitConfig_PUBSERVER = "publishServerUrl";
    public static final String InitConfig_UCP = "ucp_url";
    public static final String InitConfig_UCP_SERVER = "ucp_server_url";
    public static final String Init_Bottom_Config_SERVER = "bottom_config_server_url";
    public static final String InitConfig_LoginUrl = "mi_sll";
    public static final String InitConfig_IMServer = "im_server";
    public static final String InitConfig_IMHost = "im_host";
    public static final String InitConfig_MIHost = "mi_host";
    public static final String InitConfig_Host = "host";
    public static final String InitConfig_SSID = "nju_ssid";
    public static final String InitConfig_SCROLL_TIME = "scrollTime";

    public static boolean showToast = false;  //首页是否显示taost

    public static final String InitConfig_App_Show_Type = "appTopDisplayType";
    public static final String InitConfig_App_List_Type = "appListType";
    public static final String InitConfig_Index_App_Rows = "indexAppRows";
    public static final String InitConfig_App_Display_Type = "appDisplayType";
    public static final String InitConfig_LoginUrlPrefix = "loginUrlPrefix";
    public static final String InitConfig_Login_Type = "loginType";
    public static final String InitConfig_Login_Type_Normal = "normal";
    public static final String InitConfig_Login_Type_OAuth = "OAuth";
    public static final String InitConfig_Login_Type_WebView = "WebView";
    /**
     * Held as an int, while the login types below are strings; the mapping between the two is not
     * made in this class.
     */
    public static int LoginType = 1;
    public static final String InitConfig_Msg_Rec_Type = "receScope";
    public static final String InitConfig_Max_Attr_Number = "maxAttrNumber";
    public static final String InitConfig_HAS_VIDEO = "videoIsOpen";
    public static final String InitConfig_HAS_CLUSTER = "clusterIsOpen";
    public static final String InitConfig_Sns_Scope = "snsConfig";
    public static final String APP_ICON_PATH = "/res/icon/icon.png";
    public static final String IsUsedDefaultApp = "isUsedDefaultApp";                    //是否使用默认的应用列表
    public static final String IsDifferentTheme = "isDifferentTheme";                    //是否使用不同的皮肤
    public static final String anonyHasDefaultApp = "anonyHasDefaultApp";
    public static final String Contact_TopOrgs = "contact_toporgs";                      //可查看通讯录顶级组织



    /**
     * Keys of the common response envelope; a caller checks the value under "result" against
     * SUCCESS, FAIL or OTHER above.
     */
    public static final String JSON_RESULT = "result";
    public static final String JSON_DATA = "data";
    public static final String JSON_FAILREASON = "reason";

    /**
     * Each value is paired with a single caller and result screen; reusing a number would make two
     * results indistinguishable in onActivityResult.
     */
    public static final int IndexActivity_ForResult = 6001;

    public static final int SaveArticleActivity_ForResult = 5001;
    public static final int EditLoginInfoActivity_ForResult = 5002;
    public static final int EditLoginInfoActivity_1_ForResult = 5003;
    public static final int MAINACTIVITY_FORRESULT = 5004;
    public static final int MsgNoticeAddActivity_FORRESULT = 5005;
    public static final int MsgNoticeDetailActivity_FORRESULT = 5006;
    public static final int SelectMemberFromClusterActivity_FORRESULT = 5007;
    public static final int MsgTempFileDetailNormalActivity_FORRESULT = 5008;
    public static final int MsgClusterMembersActivity_FORRESULT = 5009;
    public static final int MsgClusterManagerSetActivity_FORRESULT = 5010;
    public static final int MsgClusterMemberSearchActivity_FORRESULT = 5011;
    public static final int MsgFriendsAddActivity_FORRESULT = 5012;
    public static final int DialogPersonDetailActivity_FORRESULT = 5013;
    public static final int DialogGroupAlbumAddActivity_FORRESULT = 5014;
    public static final int DialogGroupAlbumListActivity_FORRESULT = 5015;
    public static final int MsgClusterAlbumDetailActivity_FORRESULT = 5016;
    public static final int DialogGroupAlbumPictureActivity_FORRESULT = 5017;
    public static final int MsgClusterSettingActivity_FORRESULT = 5018;
    public static final int DialogMapActivity_FORRESULT = 5019;
    public static final int DialogLinkActivity_FORRESULT = 5020;
    public static final int ChooseImageActivity_FORRESULT = 5021;
    public static final int DialogMapSearchActivity_FORRESULT = 5022;
    public static final int DialogVideoActivity_FORRESULT = 5023;
    public static final int JluzhPrivacyTipsActivity_FORRESULT = 5024;
    public static final int EditCollectApp_ForResult = 5025;


    public static final int EditUserDetailActivity_ForResult = 3038;

    // 名片 start
    public static final int IndexAppAddActivity_ForResult = 3008;
    public static final int MoreOperationAboutFriendActivity_ForResult = 3036;
    public static final int LoginActivity_App_ForResult = 3009;
    public static final int UserEmailEditActivity_ForResult = 3010;
    public static final int SelectTypePopupWindow_Type_ForResult = 3040;    // 类型
    public static final int SelectTypePopupWindow_Share_ForResult = 3042;   // 可见性
    public static final int UserPhoneEditActivity_ForResult = 3001;
    public static final int UserIndexAppRowsEditActivity_ForResult = 3024;  //编辑应用显示行数
    public static final int GroupMessageEditContentActivity_ForResult = 3047;
    public static final int SelectContactPopWindow_ForResult = 3052;  //联系人列表选择人员
    public static final int ContactShortNumEditActivity_ForResult = 3023;//短号码编辑
    public static final int ContactDefaultTelEditActivity_ForResult = 3025;//默认号码编辑
    public static final int UserDetailActivity_editAttributes_ForResult = 3019;
    public static final int ContactMarkEditActivity_ForResult = 3003;
    public static final int MsgPicActivity_ForResult = 3004;
    public static final int UninstallActivity_ForResult = 3006;
    public static final int LockRegisterActivity_ForResult = 3044;
    public static final int LoginActivity_ForResult_ToDialog = 3045;
    public static final int CreateAppCommentActivity_ForResult = 3005;//添加应用评论
    public static final int MsgGroupManageActivity_ForResult = 3007;
    public static final int AppDetailActivity_ForResult = 3022;
    public static final int AppUpdateActivity_ForResult = 3050;
    public static final int SearchContactActivity_ForResult = 3032;//搜索联系人
    public static final int MsgFileActivity_ForResult = 3031;//我的文件
    public static final int GroupMessageActivity_ForResult1 = 3012;
    public static final int GroupMessageActivity_ForResult2 = 3013;

    public static final int PhoneEditActivity_selectAttribute_ForResult = 3015;

    public static final int PhoneEditActivity_selectAttribute_ForResult1 = 3017;

    public static final int UserDetailActivity_ForResult = 3029;

    /**
     * The 2000 range holds the subscription and site picker codes; they still stay clear of the
     * 3000+ ranges used below.
     */
    public static final int SelectSite_ForResult = 2000;
    public static final int SelectRssColumn_ForResult = 2001;
    public static final int EditRssColumn_ForResult = 2002;
    public static final int EditScienceRssColumn_ForResult = 2003;   //编辑I信从学会

    public static final int RssActivity_ForResult = 3000;
    public static final int UpdataSexActivity_ForResult = 3028;

    public static final int UpdataSelfDescripActivity_ForResult = 3027;// 登录信息的一些编辑页面
    public static final int PublishArticleCreateActivity_ForResult = 3026;

    public static final int ContactSomeOneDetailActivity_ForResult = 3030;
    public static final int ContactSomeOneDetailActivity_ForResult_1 = 3034;
    public static final int ContactSomeOneActivity_editself_ForResult = 3021;
    public static final int UpdateDormitoryActivity_ForResult = 3049;//更新宿舍号码页面


    public static final int ShtvuUserDetailActivity_ForResult = 4029;                   // 上视通名片
    public static final int ShtvuEditUserDetailActivity_ForResult = 4038;                   // 上视通名片

    /**
     * Negative, unlike every request code in this class, so it cannot be mistaken for one of them.
     */
    public static final int INDEX_CARD_NEWS_SORT = -20;

    public static final String Inside = "Inside";// 消息列表点击应用是否跳浏览器
    public static final String External = "External";
    /**
     * Equals 50 × 1024 × 1024; it is non-final, so a caller can tune it before the cache is set
     * up.
     */
    public static int MEMORY_CACHE_SIZE = 52428800; //webview缓存优化

    /**
     * Title length limits chosen by layout: all icons, one icon, or no icon with three titles;
     * fewer icons leave room for a longer title.
     */
    public static final int AllIconTitleCount = 14;
    public static final int OneIconTitleCount = 20;
    public static final int NoIconAndThreeTitleCount = 30;

    public static String getFirstConfig = "getFirstConfig";
    public static String getAppVisit = "getAppVisit";

    public static boolean isHasUpdate = false;  //安卓上视通是否有新版本

    public static boolean needTingyun = false;      // 是否需要添加听云监控

    public static final int LoginActivity_ForResult = 3002;

    public static String RefershArticleKey = "refreshArticle";
    public static String RefershAppCommentKey = "refreshAppComment";
    public static String FavoriteArticleKey = "refreshFavoriteArticle";
    public static String RefershArticleCommentKey = "refreshArticleComment";
    public static String RefershMyFavoriteKey = "refreshMyFavorite";

    /**
     * Article states: save, draft, publish. The STATE_Update values below reuse 1 to 3, so the two
     * groups must never be compared with each other.
     */
    public static int STATE_SAVE = 1;
    public static int STATE_DRAFT = 2;
    public static int STATE_PUBLISH = 3;
    public static int STATE_UpdateDraft = 1;   //草稿修改
    public static int STATE_UpdatePublish = 2;  //发布之后修改
    public static int STATE_UpdateCancelPublish = 3;     //撤销之后修改
    public static int STATE_UpdateFinal = 4;           //发起人终稿修改

    // 注册相关
    public static String NOTALLOWPHONESTATTE = "notGetAllowPhoneState";


    /**
     * Every path here is built at class load from FileUtil.EXTERNALS_STORAGE, so all of them share
     * the root that constant holds at that moment.
     */
    public static final String DIALOG_FILE_PATH = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/file";
    public static final String DIALOG_VOICE_PATH = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/voice";
    public static final String DIALOG_IMAGE_PATH = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/image";
    public static final String DIALOG_APK_PATH = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/apk";
    public static final String DIALOG_OTHER_APK_PATH = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/download";
    public static final String DIALOG_OTHER_APK_FACE = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/face";
    public static final String FILE_PATH_TEMP = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/temp";
    /**
     * The same temp folder as FILE_PATH_TEMP but without the storage root, for callers that add
     * their own base directory.
     */
    public static final String FILE_PATH_TEMP2 = "/com.minonix.iportal/temp";
    /**
     * Unlike its neighbours, this one sits under "sudy" rather than the package folder, while
     * FILE_RENATIVE_TEAM_PATH sits under the package temp folder.
     */
    public static final String FILE_RENATIVE_PATH = FileUtil.EXTERNALS_STORAGE
            + "/sudy/renative";
    public static final String FILE_RENATIVE_TEAM_PATH = FileUtil.EXTERNALS_STORAGE
            + "/com.minonix.iportal/temp/renative";

    // 上传返回进度
    public static Map<String, Integer> FILE_PROCESS = new HashMap<String, Integer>();

    /**
     * Process-wide switch read by screens during pull-to-refresh; it is a plain static, so a value
     * set by one screen is seen by all of them.
     */
    public static boolean canClick = false;        //当图片和聊天记录的下拉刷新的时候

    //底部tab栏是否需要设置
    public static boolean notSetCommponet = false;
    public static boolean hasCom = false;

    public static String RefershMsg_nfls = "refreshMsgNfls";
    public static boolean newAddCard = true;  //是否有新添加的名片自定义框


    /**
     * 通讯录相关设置
     */

    public static String Contact_Version = "uoVersion";
    /**
     * Preference keys for contact sync state: the local and server org version, the operation
     * count, the page read so far, permissions, and the last update time.
     */
    public static String Contact_NewVersion = "uoVersionNew";
    public static String Contact_OpCount = "contactopCount";
    public static String Contact_HadReadPage = "contactReadPage";
    public static String Contact_Permissions = "contactPermissions";
    public static String Contact_UpdateTime = "lastContactTime";


    /**
     * Created on the first call and then reused for the life of the process; the Context passed on
     * later calls is ignored.
     */
    private static SettingManager sSettingsManager = null;
    /**
     * Only getFilesDir() is used from it, which gives the app's internal storage and needs no
     * permission.
     */
    private Context mContext;

    private SettingManager(Context context) {
        this.mContext = context;
    }

    /**
     * Callers get the one shared instance here; the directory methods below depend on the Context
     * held from the first call.
     */
    public static SettingManager getSettingsManager(Context context) {
        if (sSettingsManager == null) {
            sSettingsManager = new SettingManager(context);
        }

        return sSettingsManager;
    }


    /**
     * Builds filesDir/apps/<appId>, e.g. appId 42 gives ".../files/apps/42"; mkdirs also creates
     * the missing "apps" parent, and a folder that already exists is returned unchanged.
     */
    public String getAppDirectory(long appId) {
        java.io.File dir = new java.io.File(this.mContext.getFilesDir().getAbsolutePath() + File.separator
                + "apps" + File.separator + appId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 获取app数据存放地址
     *
     * @param appId       app id
     * @param componmentId 组件 id
     * @return 文件路径地址
     */
    public String getAppComponmentDirectory(long appId, long componmentId) {
        // Nests under the same root as getAppDirectory: appId 42 and componmentId 7 give
        // ".../files/apps/42/componments/7", so creating a component folder also creates the app
        // folder.
        java.io.File dir = new java.io.File(this.mContext.getFilesDir().getAbsolutePath() + File.separator
                + "apps" + File.separator + appId
                + File.separator + "componments" + File.separator + componmentId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    //获取首页底部tab显示个数
    public static long getInitBarNum(Context mContext) {
        // Reads the persisted value under the IsDifferentTheme key, so the tab count comes from
        // the same preference entry as the theme key's name.
        long barNum = PreferenceUtil.getInstance(mContext).queryPersistSysLong(IsDifferentTheme);
        // 99 is a reserved stored value: e.g. stored 99 with isDifferentThemeNum 0 returns 0,
        // while stored 4 returns 4.
        if (barNum == 99) {
            barNum = isDifferentThemeNum;
        }
        return barNum;
    }

    /**
     * 查询该应用是否有缓存的验证码。
     */
    public static JSONObject getValidCode(Context mContext,MicroApp app) {
        // With no logged-in user, a blank User stands in so the key can still be built from its id
        // instead of failing on null.
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null) {
            user = new User();
        }
        // The key has the form appId + "_code_" + userId, e.g. app 12 and user 34 give
        // "12_code_34"; containsValidCode builds the same key, so the two must change together.
        // The value comes from the cache store, not the persistent one.
        String strJson = PreferenceUtil.getInstance(mContext).queryCacheSysString(app.getAppId() + "_code_" + user.getId());
        // A missing value and an empty string both fall through to return null.
        if (strJson != null && strJson.length() != 0) {
            JSONObject result ;
            // A string that is not valid JSON is logged and also gives null, so callers cannot
            // tell it apart from a missing code.
            try{
                result = new JSONObject(strJson);
            } catch (Exception e) {
                SeuLogUtil.error(e);
                result = null;
            }
            return result;
        }
        return null;
    }

    /**
     * 是否有缓存
     */
    public static boolean containsValidCode(Context mContext,MicroApp app){
        // Same user fallback and key as getValidCode, so both methods look at the same cache
        // entry.
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null) {
            user = new User();
        }
        String strJson = PreferenceUtil.getInstance(mContext).queryCacheSysString(app.getAppId() + "_code_" + user.getId());
        // Only checks that the string is non-empty, without parsing it; a malformed entry makes
        // this return true while getValidCode returns null for it.
        if (strJson != null && strJson.length()>0) {
            return true;
        }
        return false;
    }


}
