/*
 * Keeps every server address as a plain mutable static string, each a base host plus a fixed path,
 * all assigned by build(). Class loading runs build() without a context, so every base is
 * DEFAULT_SERVER; init() runs it again with the app context, and preference values saved from the
 * client config replace the matching bases. Callers read the fields directly, so a copy taken
 * before init() keeps the old host. URL_CODE maps some finished addresses to error codes and is
 * rebuilt with them, while the feature switches sit beside the addresses but are never touched by
 * build().
 */
package com.minonix.iportal.util;

import android.content.Context;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses and the build's feature switches.
 * <p>
 * Every member is a non-final static: {@link #init()} rebuilds the addresses from the hosts that the
 * server's client config stored in the preferences (see {@code SeuMobileUtil.analyzeClientConfig}),
 * and some switches are changed at runtime. Until a config is stored, every host is the default
 * server, taken from the system property {@code iportal.server} (default {@code http://localhost:8080}).
 * The XMPP server is {@code iportal.xmpp.host}/{@code iportal.xmpp.port}, the local page server port
 * {@code iportal.httpport}.
 */
public class Urls {

    /**
     * Read once at class load and final, so init() cannot change it; trimSlash drops one trailing
     * slash so that appending "/mobile/..." does not double it.
     */
    private static final String DEFAULT_SERVER = trimSlash(System.getProperty("iportal.server", "http://localhost:8080"));

    // ---- build switches (1 = on, 0 = off unless noted) ----
    /** 客户端类型 (ConfigConstant.ClientType_*) */
    public static int TargetType = ConfigConstant.ClientType_sudy;
    /**
     * A switch assigned at runtime keeps its value until assigned again, across init() as well;
     * each new process starts from these constants.
     */
    public static int NanWaiTeacher = ConfigConstant.NanWaiTeacher_Not;
    public static int IndexType = ConfigConstant.Index_Normal;
    /** Reassigned at runtime */
    public static int SetCommponet = ConfigConstant.SetCommponet_Need;
    /** 1: messages offered */
    public static int NeedMsg = 1;
    public static int SendMsg = ConfigConstant.SendMsg_Need;
    public static int AppItemHasDelete = ConfigConstant.AppItemHasDelete_Need;
    public static int IndexBarType = ConfigConstant.IndexBarType_Need;
    public static int NewsType = ConfigConstant.NewsType_New;
    /** Anonymous use, login on demand */
    public static int MustLogin = ConfigConstant.MustLogin_NotNeed;
    public static int IndexCardType = ConfigConstant.IndexCardType_Need;
    /** Bottom bar from the server */
    public static int HasInitBar = ConfigConstant.IsHasInitBar;
    public static int AppSetCom = ConfigConstant.AppSetCom_Need;
    /** 0: no anonymous default-app install */
    public static int MandatoryLogin = 0;
    public static int AppBadge = ConfigConstant.AppBadge_Need;
    public static int newAddCard = ConfigConstant.newAddCard_Not;
    /** Account and password login */
    public static int UseCode = ConfigConstant.UseCode_NotNeed;
    public static int HasRange = ConfigConstant.HasRange_Need;
    public static int RecommendAndRank = ConfigConstant.RecommendAndRank_Need;
    /** 0: share entry in the title bar */
    public static int ArticleShareMode = 0;
    public static int RssShowType = ConfigConstant.RssShowType_Need;
    public static int LoginType = ConfigConstant.LoginType_normal;
    public static int ContactShowType = ConfigConstant.ContactShowType_Need;
    public static int NeedContact = ConfigConstant.NeedContact_Need;
    /** App categories kept */
    public static int DeleteAppCategory = ConfigConstant.DeleteAppCategory_NotNeed;
    public static int AppStyle = ConfigConstant.AppStyle_seu;
    public static int IsUseDialogStyleLogin = ConfigConstant.IsUseDialogStyleLoginNot;
    public static int SortByServer = ConfigConstant.SortByServer_Not;
    public static int userRightBarType = ConfigConstant.userRightBarType_Edit;
    public static int NaviShowType = ConfigConstant.NaviShowType_Need;
    public static int GalleryStyle = ConfigConstant.Gallery_Style_Need;
    public static int NeedWifiWidget = ConfigConstant.NeedWifiWidget_Need;
    public static int YiBan = ConfigConstant.YiBan_NotNeed;
    public static int indexListReuse = ConfigConstant.indexListReuse_Need;
    public static int InCollect = ConfigConstant.InCollect_Need;
    public static int Need_Suggest = ConfigConstant.Need_Suggest_Need;
    public static int RemoveAddFriend = ConfigConstant.RemoveAddFriend_Not;
    public static int ChangeSkin = ConfigConstant.ChangeSkin_Need;
    public static int NewsNavigationBarStyle = ConfigConstant.News_Navigation_Other_Style;

    /** Port of the local page server ({@code HttpService}) that serves {@code /www/cordova.js}. */
    public static int HTTPPORT = Integer.getInteger("iportal.httpport", 18090);
    /**
     * Set only in build(): from im_host when it holds one host:port pair, otherwise from the host
     * with the port taken from iportal.xmpp.port or 5222.
     */
    public static String URL_IM_XMPP_IP;
    public static int URL_IM_XMPP_PORT;

    /** Full request URL -> error code prefix shown in failure toasts ("000" when absent). */
    public static Map<String, String> URL_CODE = new HashMap<String, String>();

    // ---- bases ----
    /** Client config, fetched before any host is known: always on the default server. */
    public static String URL_APP_INITCONFIG = DEFAULT_SERVER + "/mobile/initConfig";
    /** Domain authentication of the cloud login, also before any host is known. */
    public static String WebPlus_Wisdom_Authentication = DEFAULT_SERVER + "/mobile/wisdomAuthentication";
    /**
     * From here on every address is assigned only in build(); the two above are set once at class
     * load and so stay on the default server after init().
     */
    public static String URL_APP_STORE;
    public static String URL_MAKE_SERVER;
    public static String URL_UCP_SERVER;
    public static String URL_PUB_SERVER;
    public static String URL_MIDS_SERVER;
    public static String URL_IM_SERVER;
    /**
     * Has no pref of its own: build() always gives it the same mi_host value as URL_MIDS_SERVER.
     */
    public static String URL_AB_SERVER;
    /**
     * Unlike the other bases this is a full endpoint address, taken as stored from
     * bottom_config_server_url; URL_IDS_LOGIN below is likewise a full address, from mi_sll.
     */
    public static String URL_BOTTOM_INIT_SERVER;
    public static String URL_IDS_LOGIN;

    // ---- mobile interface server (pref mi_host) ----
    public static String ACCREDIT_APP_URL;
    public static String AnonyRecommendPop;
    public static String Anony_DefaultApp_Init_Bottom_Bar;
    public static String Byau_Delete_Photo;
    public static String CreateFeedBack_URL;
    public static String DeleteUserDevice_URL;
    public static String ExchangeWareUrl;
    public static String GET_EMAIL_WARN_URL;
    public static String Get_Error_Log_ValidCode_Url;
    public static String Get_Logined_User_URL;
    public static String IndexAnonyQueryUrl;
    public static String IndexQueryCategoryUrl;
    public static String IndexQueryUrl;
    public static String IntegralObtainUrl;
    public static String JSSUN_IP_URL;
    public static String LOAD_USER_URL;
    public static String QueryAllWaresInfoUrl;
    public static String QueryBrowsingHistory;
    public static String QueryIntegralDetailUrl;
    public static String QueryUserDevice_URL;
    public static String QueryUserIntegralUrl;
    public static String REG_APNSKEY_URL;
    public static String SAVE_EMAIL_WARN_URL;
    public static String SERIAL_VITIATEDEVICE;
    public static String SaveErrorLog_URL;
    public static String Save_User_Mobile_URL;
    public static String Submit_Error_Log_Anony_Url;
    public static String Submit_Error_Log_Url;
    public static String Suda_BindOrCancel_User_Phone_URL;
    public static String Suda_Change_Psw_URL;
    public static String Suda_Find_Phone_Bind_State;
    public static String Suda_Forget_Psw_URL;
    public static String Suda_Get_Integral;
    public static String Suda_Send_ValidateCode_URL;
    public static String Suda_Send_ValidateCode_User_URL;
    public static String Suda_Sign_In;
    public static String Suda_Sign_In_State;
    public static String UnDealtUrl;
    public static String UserRecommendPop;
    public static String User_DefaultApp_Init_Bottom_Bar;

    // ---- login endpoints (pref loginUrlPrefix, else mi_host) ----
    public static String MI_Login_URL;
    public static String Serial_Login;

    // ---- app store (pref app_url) ----
    public static String AppsCommentsByAppId_URL;
    public static String CheckForUpdate_App_URL;
    public static String CommentAndRank_App_URL;
    public static String Component_App_AnonymousApp_URL;
    public static String Component_App_URL;
    public static String Get_App_Component_URL;
    public static String Get_App_Valid_Code;
    public static String Get_Default_App_Anony_URL;
    public static String Get_Default_App_URL;
    public static String Install_App_URL;
    public static String Open_App_Method_Url;
    public static String Other_Anony_App;
    public static String Other_User_App;
    public static String Query_AppDetails_URL;
    public static String Query_App_Category_URL;
    public static String Query_Apps_Anony_URL;
    public static String Query_Apps_Like_Anony_URL;
    public static String Query_Apps_Like_URL;
    public static String Query_Apps_URL;
    public static String Query_Category_ReApp_Anony_URL;
    public static String Query_Category_ReApp_URL;
    public static String Query_Index_App_Anony_URL;
    public static String Query_Index_App_URL;
    public static String Recommond_Anony_App;
    public static String Recommond_User_App;
    public static String Save_Vistit_Statistic_URL;
    public static String Suda_Recommend_Rank_URL;

    // ---- IM server (pref im_server) ----
    public static String AddGroup_URL;
    public static String AddUserRemark_URL;
    public static String AdjustFriendGroup_URL;
    public static String Check_Friend_By_Id_URL;
    public static String DELETE_MSG_URL;
    public static String DELETE_SESSION_URL;
    public static String DeleteFriend_URL;
    public static String DeleteGroups_URL;
    public static String FavoriteContacts_URL;
    public static String GET_MESSAGE_BOX_URL;
    public static String GET_MSG_CONFIG;
    public static String GROUP_CREATE_ALBUM_PHOTO_URL;
    public static String GROUP_CREATE_ALBUM_URL;
    public static String GROUP_CREATE_NOTICE_URL;
    public static String GROUP_DELETE_ALBUM_PHOTO_URL;
    public static String GROUP_DELETE_ALBUM_URL;
    public static String GROUP_DELETE_NOTICE_URL;
    public static String GROUP_EDIT_ALBUM_URL;
    public static String GROUP_GET_MSG_CONFIG;
    public static String GROUP_QUERY_ALBUM_PHOTO_URL;
    public static String GROUP_QUERY_ALBUM_URL;
    public static String GROUP_QUERY_FILE_LIST_URL;
    public static String GROUP_QUERY_NOTICE_DETAIL_URL;
    public static String GROUP_QUERY_NOTICE_LIST_URL;
    public static String GROUP_SET_ADMINISTRATOR_URL;
    public static String MSG_CHECK_FILE_LIMIT_URL;
    public static String MSG_CHECK_FILE_URL;
    public static String MSG_FILE_SECOND_UPLOAD_URL;
    public static String MSG_FILE_UPLOAD_URL;
    public static String MoveFriend_URL;
    public static String Move_Friend_From_Blacklist;
    public static String PUSH_FEEDBACK_URL;
    public static String QUERY_DOCUMENT_LIST_URL;
    public static String QUERY_MSG_LIST_URL;
    public static String QUERY_SESSION_LIST_URL;
    public static String Query_Friend_List_URL;
    public static String RecentContacts_URL;
    public static String SET_IS_RECEIVE_PUSH_MSG_URL;
    public static String SET_ONLY_RECEIVE_FRIEND_MSG_URL;
    public static String SET_PUSH_IS_VOICE_ALERT_URL;
    public static String Update_Friend_By_Id_URL;
    public static String Update_Group_Name_URL;

    // ---- user centre (pref ucp_server_url, else ucp_url) ----
    public static String AddUserSelfDefinAttribute_URL;
    public static String DeleteSelfDefinAttributeType_URL;
    public static String DeleteUserSelfDefinAttribute_URL;
    public static String EditShtvuUserAttribute_URL;
    public static String FetchOrg17_5_Url;
    public static String FetchUser17_5_Url;
    public static String FindShtvuUserAttribute_URL;
    public static String FindUserAttributeAuth_URL;
    public static String FindUserAttribute_URL;
    public static String Get_Dept_User_URL;
    public static String GroupSend_URL;
    public static String QueryOrgUser_URL;
    public static String RemoteContactSearch;
    public static String RoleDepartment_URL;
    public static String ShowHeaderIcon_Url;
    public static String ShowNormalHeader_Url;
    public static String ShowUserAttribute_URL;
    public static String UpdateUserAttribute_URL;
    public static String Update_User_Phone_URL;
    public static String Update_User_Photo_URL;

    // ---- publishing/news server (pref publishServerUrl) ----
    public static String AddUserSub_URL;
    public static String Add_MyFavorite_URL;
    public static String Article_Site_URL;
    public static String ArticlesByColumnId_URL;
    public static String CancelUserSub_URL;
    public static String ColumnByParentId_URL;
    public static String CommentsByArticleId_URL;
    public static String CreateArticle_URL;
    public static String CreateCommentByArticleId_URL;
    public static String CreateCommentNoUserByArticleId_URL;
    public static String Default_HomePageArticle_URL;
    public static String DeleteArticle_URL;
    public static String DeleteNavigationRss_URL;
    public static String Delete_MyFavorite_URL;
    public static String FetchPerChannel_URL;
    public static String GetArticleById_URL;
    public static String GetNavigationRss_URL;
    public static String GetSubFoldersAndArticlessByFolderId_URL;
    public static String GetSysNavigationRss_URL;
    public static String Get_MyFavorite_URL;
    public static String MyFavorite_Detail_Url;
    public static String QueryAllSiteAndColumnUrl;
    public static String QueryAnonymousSubsUrl;
    public static String QueryRecAndUserSub_URL;
    public static String QuerySubsUrl;
    public static String Query_Column_Rss_Anony_URL;
    public static String Query_Column_Rss_URL;
    public static String Query_SubColumn_Article;
    public static String SEARCH_ARTICLE_URL;
    public static String SaveUserSubUrl;
    public static String SudaScienceQueryNonGlobalSiteId;
    public static String UpdateArticleState_URL;
    public static String UpdateArticle_URL;
    public static String UpdateSysRssColumns_URL;

    // ---- portal host pages and Wi-Fi (pref host) ----
    public static String APP_ABOUT_US_URL;
    public static String APP_HELP_URL;
    public static String APP_LUSA_SERIVICE_URL;
    public static String APP_SERIVICE_URL;
    public static String APP_SHARE_URL;
    public static String ChangePswUrl;
    public static String Change_Psw_URL;
    public static String FindBackPwd_URL;
    public static String Get_Wifi_Acct;
    public static String Get_Wifi_Bill;
    public static String Get_Wifi_Recharge;
    public static String Jluzh_Change_Password;
    public static String LuasLinesUrl;
    public static String MAIN_ACTIVITY_URL;
    public static String MAIN_SHOP_URL;
    public static String PERSON_QRCODE_CONTENT;
    public static String SecretUrl;
    public static String Shtvu_AdressList_URL;
    public static String WIFI_SIGNATURE;
    public static String Webplus_Campus_Privacy;
    public static String Webplus_Campus_Service;
    public static String Wifi_Login;
    public static String Wifi_Logout;
    public static String Wifi_State;
    public static String Zyful_Forget_Password_Url;
    public static String Zyful_Server_Term_Url;

    static {
        // Runs after the field initialisers above, in textual order, so DEFAULT_SERVER and the
        // URL_CODE map already exist when build() uses them; placed above the URL_CODE
        // declaration, build() would meet a null map. With a null context every base comes out as
        // DEFAULT_SERVER.
        build(null);
    }

    /**
     * Rebuilds every address from the hosts stored by the last client config; a host that was not
     * stored stays the default server.
     */
    public static void init() {
        // The fields are plain copies, so anything that saved an address before this call keeps
        // the old host; the switches and the two class-load addresses are not touched.
        build(SeuMobileUtil.getContext());
    }

    /**
     * Bases are resolved first because every endpoint is a base plus a fixed path, and URL_CODE is
     * refilled last because its keys are the finished addresses.
     */
    private static void build(Context context) {
        // Fallbacks resolve top-down: mids must be known before login, and ucpHost before ucp,
        // because they are the defaults of those keys.
        String host = pref(context, "host", DEFAULT_SERVER);
        String mids = pref(context, "mi_host", DEFAULT_SERVER);
        // With no loginUrlPrefix stored the two login endpoints go to mi_host; stored as "L/",
        // they become "L/mobile/MI_Login" and "L/mobile/Serial_Login".
        String login = pref(context, "loginUrlPrefix", mids);
        String app = pref(context, "app_url", DEFAULT_SERVER);
        String im = pref(context, "im_server", DEFAULT_SERVER);
        String ucpHost = pref(context, "ucp_url", DEFAULT_SERVER);
        // ucp_server_url, when stored, wins over ucp_url for the endpoint group only.
        String ucp = pref(context, "ucp_server_url", ucpHost);
        String pub = pref(context, "publishServerUrl", DEFAULT_SERVER);

        URL_APP_STORE = app;
        // URL_MAKE_SERVER is the host pref, the same base as the page and Wi-Fi addresses at the
        // end.
        URL_MAKE_SERVER = host;
        // E.g. ucp_url "U" and ucp_server_url "S": URL_UCP_SERVER becomes "U", but
        // ShowHeaderIcon_Url becomes "S/ucp/ShowHeaderIcon".
        URL_UCP_SERVER = ucpHost;
        URL_PUB_SERVER = pub;
        URL_MIDS_SERVER = mids;
        URL_IM_SERVER = im;
        URL_AB_SERVER = mids;
        // These prefs hold complete addresses, so a stored value is used as is, minus a trailing
        // slash, and only the fallback is built from mids.
        URL_BOTTOM_INIT_SERVER = pref(context, "bottom_config_server_url", mids + "/mobile/initBottomBar");
        // Unset, mi_sll becomes mids + "/ids/login", on the same host as the other mi_host
        // endpoints.
        URL_IDS_LOGIN = pref(context, "mi_sll", mids + "/ids/login");

        String xmpp = pref(context, "im_host", System.getProperty("iportal.xmpp.host", hostOf(DEFAULT_SERVER)));
        int colon = xmpp.lastIndexOf(':');
        // Only exactly one colon, not at position 0, is read as host:port. No colon, a leading
        // colon or several colons keep the whole text as the address, with the default port. A
        // non-numeric port such as "chat:x" makes parseInt throw out of build().
        if (colon > 0 && xmpp.indexOf(':') == colon) {
            URL_IM_XMPP_IP = xmpp.substring(0, colon);
            // E.g. "chat:5223" sets port 5223; the stored value went through pref(), so
            // "chat:5223/" arrives here as "chat:5223".
            URL_IM_XMPP_PORT = Integer.parseInt(xmpp.substring(colon + 1));
        } else {
            URL_IM_XMPP_IP = xmpp;
            // Integer.getInteger reads the system property iportal.xmpp.port and falls back to
            // 5222 when it is absent or not a number.
            URL_IM_XMPP_PORT = Integer.getInteger("iportal.xmpp.port", 5222);
        }


        // mi_host endpoints are the base plus "/mobile/" plus the name, e.g. base "srv" gives
        // "srv/mobile/IndexQuery" for IndexQueryUrl; a field's suffix "Url" or "_URL" is left off
        // the path.
        ACCREDIT_APP_URL = mids + "/mobile/ACCREDIT_APP";
        AnonyRecommendPop = mids + "/mobile/AnonyRecommendPop";
        Anony_DefaultApp_Init_Bottom_Bar = mids + "/mobile/Anony_DefaultApp_Init_Bottom_Bar";
        Byau_Delete_Photo = mids + "/mobile/Byau_Delete_Photo";
        CreateFeedBack_URL = mids + "/mobile/CreateFeedBack";
        DeleteUserDevice_URL = mids + "/mobile/DeleteUserDevice";
        ExchangeWareUrl = mids + "/mobile/ExchangeWare";
        GET_EMAIL_WARN_URL = mids + "/mobile/GET_EMAIL_WARN";
        Get_Error_Log_ValidCode_Url = mids + "/mobile/Get_Error_Log_ValidCode";
        Get_Logined_User_URL = mids + "/mobile/Get_Logined_User";
        IndexAnonyQueryUrl = mids + "/mobile/IndexAnonyQuery";
        IndexQueryCategoryUrl = mids + "/mobile/IndexQueryCategory";
        IndexQueryUrl = mids + "/mobile/IndexQuery";
        IntegralObtainUrl = mids + "/mobile/IntegralObtain";
        JSSUN_IP_URL = mids + "/mobile/JSSUN_IP";
        LOAD_USER_URL = mids + "/mobile/LOAD_USER";
        QueryAllWaresInfoUrl = mids + "/mobile/QueryAllWaresInfo";
        QueryBrowsingHistory = mids + "/mobile/QueryBrowsingHistory";
        QueryIntegralDetailUrl = mids + "/mobile/QueryIntegralDetail";
        QueryUserDevice_URL = mids + "/mobile/QueryUserDevice";
        QueryUserIntegralUrl = mids + "/mobile/QueryUserIntegral";
        REG_APNSKEY_URL = mids + "/mobile/REG_APNSKEY";
        SAVE_EMAIL_WARN_URL = mids + "/mobile/SAVE_EMAIL_WARN";
        SERIAL_VITIATEDEVICE = mids + "/mobile/SERIAL_VITIATEDEVICE";
        SaveErrorLog_URL = mids + "/mobile/SaveErrorLog";
        Save_User_Mobile_URL = mids + "/mobile/Save_User_Mobile";
        Submit_Error_Log_Anony_Url = mids + "/mobile/Submit_Error_Log_Anony";
        Submit_Error_Log_Url = mids + "/mobile/Submit_Error_Log";
        Suda_BindOrCancel_User_Phone_URL = mids + "/mobile/Suda_BindOrCancel_User_Phone";
        // Password change here uses mi_host, while the password pages further down are built from
        // the host pref.
        Suda_Change_Psw_URL = mids + "/mobile/Suda_Change_Psw";
        Suda_Find_Phone_Bind_State = mids + "/mobile/Suda_Find_Phone_Bind_State";
        Suda_Forget_Psw_URL = mids + "/mobile/Suda_Forget_Psw";
        Suda_Get_Integral = mids + "/mobile/Suda_Get_Integral";
        Suda_Send_ValidateCode_URL = mids + "/mobile/Suda_Send_ValidateCode";
        Suda_Send_ValidateCode_User_URL = mids + "/mobile/Suda_Send_ValidateCode_User";
        Suda_Sign_In = mids + "/mobile/Suda_Sign_In";
        Suda_Sign_In_State = mids + "/mobile/Suda_Sign_In_State";
        UnDealtUrl = mids + "/mobile/UnDealt";
        UserRecommendPop = mids + "/mobile/UserRecommendPop";
        User_DefaultApp_Init_Bottom_Bar = mids + "/mobile/User_DefaultApp_Init_Bottom_Bar";

        // Only these two follow loginUrlPrefix; every other account call above stays on mi_host
        // even when a separate login server is stored.
        MI_Login_URL = login + "/mobile/MI_Login";
        Serial_Login = login + "/mobile/Serial_Login";

        // App store endpoints sit under "/appstore/" on app_url; each signed-in call and its
        // _Anony counterpart differ only by path, so a change of app_url moves both together.
        AppsCommentsByAppId_URL = app + "/appstore/AppsCommentsByAppId";
        CheckForUpdate_App_URL = app + "/appstore/CheckForUpdate_App";
        CommentAndRank_App_URL = app + "/appstore/CommentAndRank_App";
        Component_App_AnonymousApp_URL = app + "/appstore/Component_App_AnonymousApp";
        Component_App_URL = app + "/appstore/Component_App";
        Get_App_Component_URL = app + "/appstore/Get_App_Component";
        Get_App_Valid_Code = app + "/appstore/Get_App_Valid_Code";
        Get_Default_App_Anony_URL = app + "/appstore/Get_Default_App_Anony";
        Get_Default_App_URL = app + "/appstore/Get_Default_App";
        Install_App_URL = app + "/appstore/Install_App";
        Open_App_Method_Url = app + "/appstore/Open_App_Method";
        Other_Anony_App = app + "/appstore/Other_Anony_App";
        Other_User_App = app + "/appstore/Other_User_App";
        Query_AppDetails_URL = app + "/appstore/Query_AppDetails";
        Query_App_Category_URL = app + "/appstore/Query_App_Category";
        Query_Apps_Anony_URL = app + "/appstore/Query_Apps_Anony";
        Query_Apps_Like_Anony_URL = app + "/appstore/Query_Apps_Like_Anony";
        Query_Apps_Like_URL = app + "/appstore/Query_Apps_Like";
        Query_Apps_URL = app + "/appstore/Query_Apps";
        Query_Category_ReApp_Anony_URL = app + "/appstore/Query_Category_ReApp_Anony";
        Query_Category_ReApp_URL = app + "/appstore/Query_Category_ReApp";
        Query_Index_App_Anony_URL = app + "/appstore/Query_Index_App_Anony";
        Query_Index_App_URL = app + "/appstore/Query_Index_App";
        Recommond_Anony_App = app + "/appstore/Recommond_Anony_App";
        Recommond_User_App = app + "/appstore/Recommond_User_App";
        Save_Vistit_Statistic_URL = app + "/appstore/Save_Vistit_Statistic";
        Suda_Recommend_Rank_URL = app + "/appstore/Suda_Recommend_Rank";

        // IM REST endpoints use im_server, while the XMPP connection uses im_host, so the REST
        // calls and the XMPP connection can reach different machines.
        AddGroup_URL = im + "/im/AddGroup";
        AddUserRemark_URL = im + "/im/AddUserRemark";
        AdjustFriendGroup_URL = im + "/im/AdjustFriendGroup";
        Check_Friend_By_Id_URL = im + "/im/Check_Friend_By_Id";
        DELETE_MSG_URL = im + "/im/DELETE_MSG";
        DELETE_SESSION_URL = im + "/im/DELETE_SESSION";
        DeleteFriend_URL = im + "/im/DeleteFriend";
        DeleteGroups_URL = im + "/im/DeleteGroups";
        FavoriteContacts_URL = im + "/im/FavoriteContacts";
        GET_MESSAGE_BOX_URL = im + "/im/GET_MESSAGE_BOX";
        GET_MSG_CONFIG = im + "/im/GET_MSG_CONFIG";
        GROUP_CREATE_ALBUM_PHOTO_URL = im + "/im/GROUP_CREATE_ALBUM_PHOTO";
        GROUP_CREATE_ALBUM_URL = im + "/im/GROUP_CREATE_ALBUM";
        GROUP_CREATE_NOTICE_URL = im + "/im/GROUP_CREATE_NOTICE";
        GROUP_DELETE_ALBUM_PHOTO_URL = im + "/im/GROUP_DELETE_ALBUM_PHOTO";
        GROUP_DELETE_ALBUM_URL = im + "/im/GROUP_DELETE_ALBUM";
        GROUP_DELETE_NOTICE_URL = im + "/im/GROUP_DELETE_NOTICE";
        GROUP_EDIT_ALBUM_URL = im + "/im/GROUP_EDIT_ALBUM";
        GROUP_GET_MSG_CONFIG = im + "/im/GROUP_GET_MSG_CONFIG";
        GROUP_QUERY_ALBUM_PHOTO_URL = im + "/im/GROUP_QUERY_ALBUM_PHOTO";
        GROUP_QUERY_ALBUM_URL = im + "/im/GROUP_QUERY_ALBUM";
        GROUP_QUERY_FILE_LIST_URL = im + "/im/GROUP_QUERY_FILE_LIST";
        GROUP_QUERY_NOTICE_DETAIL_URL = im + "/im/GROUP_QUERY_NOTICE_DETAIL";
        GROUP_QUERY_NOTICE_LIST_URL = im + "/im/GROUP_QUERY_NOTICE_LIST";
        GROUP_SET_ADMINISTRATOR_URL = im + "/im/GROUP_SET_ADMINISTRATOR";
        MSG_CHECK_FILE_LIMIT_URL = im + "/im/MSG_CHECK_FILE_LIMIT";
        MSG_CHECK_FILE_URL = im + "/im/MSG_CHECK_FILE";
        MSG_FILE_SECOND_UPLOAD_URL = im + "/im/MSG_FILE_SECOND_UPLOAD";
        MSG_FILE_UPLOAD_URL = im + "/im/MSG_FILE_UPLOAD";
        MoveFriend_URL = im + "/im/MoveFriend";
        Move_Friend_From_Blacklist = im + "/im/Move_Friend_From_Blacklist";
        PUSH_FEEDBACK_URL = im + "/im/PUSH_FEEDBACK";
        QUERY_DOCUMENT_LIST_URL = im + "/im/QUERY_DOCUMENT_LIST";
        QUERY_MSG_LIST_URL = im + "/im/QUERY_MSG_LIST";
        QUERY_SESSION_LIST_URL = im + "/im/QUERY_SESSION_LIST";
        Query_Friend_List_URL = im + "/im/Query_Friend_List";
        RecentContacts_URL = im + "/im/RecentContacts";
        SET_IS_RECEIVE_PUSH_MSG_URL = im + "/im/SET_IS_RECEIVE_PUSH_MSG";
        SET_ONLY_RECEIVE_FRIEND_MSG_URL = im + "/im/SET_ONLY_RECEIVE_FRIEND_MSG";
        SET_PUSH_IS_VOICE_ALERT_URL = im + "/im/SET_PUSH_IS_VOICE_ALERT";
        Update_Friend_By_Id_URL = im + "/im/Update_Friend_By_Id";
        Update_Group_Name_URL = im + "/im/Update_Group_Name";

        // Everything under "/ucp/" is built on the resolved ucp value, so a path joined onto
        // URL_UCP_SERVER reaches a different host from these fields whenever ucp_server_url is
        // stored.
        AddUserSelfDefinAttribute_URL = ucp + "/ucp/AddUserSelfDefinAttribute";
        DeleteSelfDefinAttributeType_URL = ucp + "/ucp/DeleteSelfDefinAttributeType";
        DeleteUserSelfDefinAttribute_URL = ucp + "/ucp/DeleteUserSelfDefinAttribute";
        EditShtvuUserAttribute_URL = ucp + "/ucp/EditShtvuUserAttribute";
        FetchOrg17_5_Url = ucp + "/ucp/FetchOrg17_5";
        FetchUser17_5_Url = ucp + "/ucp/FetchUser17_5";
        FindShtvuUserAttribute_URL = ucp + "/ucp/FindShtvuUserAttribute";
        FindUserAttributeAuth_URL = ucp + "/ucp/FindUserAttributeAuth";
        FindUserAttribute_URL = ucp + "/ucp/FindUserAttribute";
        Get_Dept_User_URL = ucp + "/ucp/Get_Dept_User";
        GroupSend_URL = ucp + "/ucp/GroupSend";
        QueryOrgUser_URL = ucp + "/ucp/QueryOrgUser";
        RemoteContactSearch = ucp + "/ucp/RemoteContactSearch";
        RoleDepartment_URL = ucp + "/ucp/RoleDepartment";
        ShowHeaderIcon_Url = ucp + "/ucp/ShowHeaderIcon";
        ShowNormalHeader_Url = ucp + "/ucp/ShowNormalHeader";
        ShowUserAttribute_URL = ucp + "/ucp/ShowUserAttribute";
        UpdateUserAttribute_URL = ucp + "/ucp/UpdateUserAttribute";
        Update_User_Phone_URL = ucp + "/ucp/Update_User_Phone";
        Update_User_Photo_URL = ucp + "/ucp/Update_User_Photo";

        // News endpoints sit under "/news/" on publishServerUrl; a stored "P/" still gives
        // "P/news/GetArticleById" because pref() trims the slash.
        AddUserSub_URL = pub + "/news/AddUserSub";
        Add_MyFavorite_URL = pub + "/news/Add_MyFavorite";
        Article_Site_URL = pub + "/news/Article_Site";
        ArticlesByColumnId_URL = pub + "/news/ArticlesByColumnId";
        CancelUserSub_URL = pub + "/news/CancelUserSub";
        ColumnByParentId_URL = pub + "/news/ColumnByParentId";
        CommentsByArticleId_URL = pub + "/news/CommentsByArticleId";
        CreateArticle_URL = pub + "/news/CreateArticle";
        CreateCommentByArticleId_URL = pub + "/news/CreateCommentByArticleId";
        CreateCommentNoUserByArticleId_URL = pub + "/news/CreateCommentNoUserByArticleId";
        Default_HomePageArticle_URL = pub + "/news/Default_HomePageArticle";
        DeleteArticle_URL = pub + "/news/DeleteArticle";
        DeleteNavigationRss_URL = pub + "/news/DeleteNavigationRss";
        Delete_MyFavorite_URL = pub + "/news/Delete_MyFavorite";
        FetchPerChannel_URL = pub + "/news/FetchPerChannel";
        GetArticleById_URL = pub + "/news/GetArticleById";
        GetNavigationRss_URL = pub + "/news/GetNavigationRss";
        GetSubFoldersAndArticlessByFolderId_URL = pub + "/news/GetSubFoldersAndArticlessByFolderId";
        GetSysNavigationRss_URL = pub + "/news/GetSysNavigationRss";
        Get_MyFavorite_URL = pub + "/news/Get_MyFavorite";
        MyFavorite_Detail_Url = pub + "/news/MyFavorite_Detail";
        QueryAllSiteAndColumnUrl = pub + "/news/QueryAllSiteAndColumn";
        QueryAnonymousSubsUrl = pub + "/news/QueryAnonymousSubs";
        QueryRecAndUserSub_URL = pub + "/news/QueryRecAndUserSub";
        QuerySubsUrl = pub + "/news/QuerySubs";
        Query_Column_Rss_Anony_URL = pub + "/news/Query_Column_Rss_Anony";
        Query_Column_Rss_URL = pub + "/news/Query_Column_Rss";
        Query_SubColumn_Article = pub + "/news/Query_SubColumn_Article";
        SEARCH_ARTICLE_URL = pub + "/news/SEARCH_ARTICLE";
        SaveUserSubUrl = pub + "/news/SaveUserSub";
        SudaScienceQueryNonGlobalSiteId = pub + "/news/SudaScienceQueryNonGlobalSiteId";
        UpdateArticleState_URL = pub + "/news/UpdateArticleState";
        UpdateArticle_URL = pub + "/news/UpdateArticle";
        UpdateSysRssColumns_URL = pub + "/news/UpdateSysRssColumns";

        // Pages under "/pages/" and Wi-Fi calls under "/wifi/" share the one host pref, so
        // changing it moves both.
        APP_ABOUT_US_URL = host + "/pages/APP_ABOUT_US";
        APP_HELP_URL = host + "/pages/APP_HELP";
        APP_LUSA_SERIVICE_URL = host + "/pages/APP_LUSA_SERIVICE";
        APP_SERIVICE_URL = host + "/pages/APP_SERIVICE";
        APP_SHARE_URL = host + "/pages/APP_SHARE";
        // Already carries a query string, so extra parameters must be appended with "&", not "?".
        ChangePswUrl = host + "/pages/ChangePsw?from=app";
        Change_Psw_URL = host + "/pages/Change_Psw";
        FindBackPwd_URL = host + "/pages/FindBackPwd";
        Get_Wifi_Acct = host + "/wifi/Get_Wifi_Acct";
        Get_Wifi_Bill = host + "/wifi/Get_Wifi_Bill";
        Get_Wifi_Recharge = host + "/wifi/Get_Wifi_Recharge";
        Jluzh_Change_Password = host + "/pages/Jluzh_Change_Password";
        LuasLinesUrl = host + "/pages/LuasLines";
        MAIN_ACTIVITY_URL = host + "/pages/MAIN_ACTIVITY";
        MAIN_SHOP_URL = host + "/pages/MAIN_SHOP";
        PERSON_QRCODE_CONTENT = host + "/pages/PERSON_QRCODE_CONTENT";
        SecretUrl = host + "/pages/Secret";
        Shtvu_AdressList_URL = host + "/pages/Shtvu_AdressList";
        WIFI_SIGNATURE = host + "/wifi/WIFI_SIGNATURE";
        Webplus_Campus_Privacy = host + "/pages/Webplus_Campus_Privacy";
        Webplus_Campus_Service = host + "/pages/Webplus_Campus_Service";
        Wifi_Login = host + "/wifi/Wifi_Login";
        Wifi_Logout = host + "/wifi/Wifi_Logout";
        Wifi_State = host + "/wifi/Wifi_State";
        Zyful_Forget_Password_Url = host + "/pages/Zyful_Forget_Password";
        Zyful_Server_Term_Url = host + "/pages/Zyful_Server_Term";

        // Cleared first so entries keyed by the previous hosts' addresses do not linger after
        // init(); keys are full addresses, so a lookup matches only the exact string built here,
        // and both index-app variants share code 010.
        URL_CODE.clear();
        URL_CODE.put(Query_Index_App_URL, "010");
        URL_CODE.put(Query_Index_App_Anony_URL, "010");
        URL_CODE.put(Query_App_Category_URL, "011");
        URL_CODE.put(Query_Apps_URL, "020");
        URL_CODE.put(Query_Apps_Anony_URL, "028");
        URL_CODE.put(ArticlesByColumnId_URL, "110");
        // An address not put here has no entry, so a lookup for it returns null.
        URL_CODE.put(GetArticleById_URL, "111");
    }

    /**
     * A null context or a blank stored value yields def; a stored value is trimmed and loses one
     * trailing slash, while def is returned untouched. E.g. stored "  srv/ " gives "srv".
     */
    private static String pref(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        String value = PreferenceUtil.getInstance(context).queryPersistSysString(key);
        return value == null || value.trim().length() == 0 ? def : trimSlash(value.trim());
    }

    private static String trimSlash(String url) {
        // Only one slash goes: "a//" becomes "a/", and a value without a trailing slash comes back
        // unchanged.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String hostOf(String url) {
        String h = url.substring(url.indexOf("//") + 2);
        int end = h.indexOf('/');
        h = end < 0 ? h : h.substring(0, end);
        int colon = h.lastIndexOf(':');
        return colon < 0 ? h : h.substring(0, colon);
    }
}
