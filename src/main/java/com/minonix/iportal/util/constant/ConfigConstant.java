/*
 * Collects plain int codes that pick screens, styles and feature switches, and a numeric client
 * type. Each constant is public static final with an int literal, so Java inlines the value into
 * any class that reads it. A changed value only reaches those callers once they are recompiled.
 * Values are grouped by setting, not by type, and most groups reuse 0 and 1, so only the code that
 * compares a value ties it to its setting.
 */
package com.minonix.iportal.util.constant;

public class ConfigConstant {
	//侧滑用户信息界面样式选则
	public static final int userRightBarType_Edit = 0;
	public static final int userRightBarType_Alter = 1;
	//应用首页请求类型
	public static final int App_Page_Normal = 0;//普通请求方式
	/**
	 * Request modes for the app home page run from 0 to 3, with 0 as the normal mode.
	 */
	public static final int App_Page_Seu = 1;
	public static final int App_Page_Suda = 2;
	public static final int App_Page_New_Seu = 3;
	
	//应用首页样式
	public static final int Index_Normal = 0;//普通样式
	/**
	 * Home page styles run from 0 to 4 and share numbers with the request modes above, so an int
	 * from one group is accepted where the other is expected, with no compiler check.
	 */
	public static final int Index_Seu = 1;
	public static final int Index_Suda = 2;
	public static final int Index_Dfxy = 3;
	public static final int Index_Zyful = 4;
	//应用中心列表样式
	public static final int AppStyle_seu = 0;
	/**
	 * App centre list styles start at 0 with a named style rather than a normal one, so 0 here is
	 * not a default.
	 */
	public static final int AppStyle_dhu = 1;
	public static final int AppStyle_gench = 2;
	public static final int AppStyle_shtvu = 3;
	/**
	 * Most Need/NotNeed pairs in this class use 1 for on and 0 for off. Read each pair's own
	 * values before comparing, since a few groups invert this.
	 */
	public static final int YiBan_Need = 1;
	public static final int YiBan_NotNeed = 0;
	//应用角标
	public static final int AppBadge_Need = 1;
	public static final int AppBadge_NotNeed = 0;
	//客户端类型
	public static final int ClientType_wtc = 315;
	public static final int ClientType_sudy = 318;
	public static final int ClientType_sjtu = 101;
	public static final int ClientType_suda = 901;
	public static final int ClientType_nju = 111;
	public static final int ClientType_yuhua = 121;
	public static final int ClientType_shnu = 131;
	public static final int ClientType_hfuu = 141;
	public static final int ClientType_sandau = 151;
	public static final int ClientType_seu = 201;
	public static final int ClientType_sues = 221;
	public static final int ClientType_shtvu = 241;
	public static final int ClientType_zju = 261;
	public static final int ClientType_njppcc = 281;
	public static final int ClientType_shupl = 701;
	
	public static final int ShowHeadPhoto_Not = 0;
	public static final int ShowHeadPhoto = 1;
	public static final int Gallery_Style_Need = 1;
	public static final int Gallery_Style_NotNeed = 0;
	
	//右上更多 分享选择
	public static final int Bottom_Menu_share=1;
	
	//右上更多
	public static final int RigthTop_Share=0;
 
	//是否需要积分选择
	public static final int IsIntegral_Enable =0;
	public static final int IsIntegral_Disable =1;
	
	//标题栏选择
	public static final int Toolbar_White = 0; //白色标题栏
	public static final int Toolbar_Other = 1; //非白色标题栏
	/**
	 * These theme counts are not a 0/1 flag: the IsSuda case is 0 and the other case is 4.
	 */
	public static final int DifferentThemeNum_IsSuda=0;
	public static final int DifferentThemeNum_NotSuda=4;
	//底部栏初始化结果
	public static final int Init_Bottom_Fail_UnKown = 0;
	public static final int Init_Bottom_Success = 1; //底部栏配置成功
	public static final int Init_Bottom_Fail_Kown = 2; //底部栏配置失败
	public static final int ClientType_bidcenter = 317;
	public static final int ClientType_jxtnflsparents = 181;
	public static final int ClientType_zjhztz =  331;
	public static final int ClientType_webplus =335 ;
	public static final int ClientType_dfxy =337 ;
	//新闻导航风格
	public static final int News_Navigation_Suda_Style = 0;
	public static final int News_Navigation_Other_Style = 1;
				/**
				 * This client type sits outside the main client list, but its code 251 still
				 * differs from every other client code.
				 */
				public static final int ClientType_ahau =251;
				//是否需要强制登录 
				public static final int MustLogin_Need = 1; //需要强制登录。
				public static final int MustLogin_NotNeed = 0; //不需要强制登录
				
				public static final int Need_Suggest_Need = 1;
				public static final int Need_Suggest_NotNeed = 0;
		//登录页面样式选择
		public static final int IsUseDialogStyleLogin =1;
		public static final int IsUseDialogStyleLoginNot = 0;
		//个人页面消息界面
		public static final int UserNewMsgPage_Need = 1;
		public static final int UserNewMsgPage_NotNeed = 0;
		public static final int ClientType_gench = 231;
							//客户端初始化结果
							public static final int Init_Client_Fail_UnKown = 0;
							public static final int Init_Client_Success = 1;
							public static final int Init_Client_Fail_Kown = 2;
									public static final int ShowRightAdd=1; //显示
									public static final int ShowRightAdd_Not=0; //不显示
										public static final int RecommendAndRank_Need = 1;
										public static final int RecommendAndRank_NotNeed = 0;
		public static final int UseCode_Need = 1;              //需要使用
		public static final int UseCode_NotNeed = 0;  //不需要使用
		//应用中心 是否需要区分新应用
		public static final int NewAppType_Need = 1;              //需要区分
		public static final int NewAppType_NotNeed = 0;  //不需要区分
		//登录方式
		public static final int LoginType_normal = 0;             //普通登录
		/**
		 * Login modes run from 0 to 2, so this is a three-way choice and cannot be treated as a
		 * boolean.
		 */
		public static final int LoginType_OAuth = 1;              //OAuth方式登录
		public static final int LoginType_WebView = 2;            //WebView登录
		public static final int HasRange_Need = 1;                    //需要
		public static final int HasRange_NotNeed = 0;              //不需要
		//换肤
				public static final int ChangeSkin_Need = 1;  //需要 
				public static final int ChangeSkin_NotNeed = 0;  //不需要 
		public static final int ClientType_shiep = 171;
		
		/**
		 * Chooses which screen messaging opens: 0 for the address book, 1 for the contacts screen.
		 */
		public static final int NeedMsg_AdressBook = 0;//0：通讯录；
		public static final int NeedMsg_ContcatsMan = 1; //1：联系人界面。
		 
		/**
		 * 1 marks data the server has already sorted, and 0 marks data it has not.
		 */
		public static final int SortByServer_Not = 0;//0：不需要服务器端排完序
		public static final int SortByServer_Yes = 1;//1：服务器那边已经排完序

		public static final int ClientType_jxtnflsteacher = 191;
		public static final int ClientType_njcccc = 211;
		public static final int newAddCard_Not = 0;
		public static final int newAddCard_Yes = 1;
		public static final int ClientType_ahbvc = 291;
			public static final int indexListReuse_Need = 1;
			public static final int indexListReuse_NotNeed = 0;
			public static final int ClientType_fudan = 301;
			public static final int ClientType_simc = 311;
			public static final int ClientType_qzct = 314;
				public static final int ClientType_just = 326;
				public static final int ClientType_gsli = 334;
			public static final int ClientType_zyful = 316;
			public static final int ClientType_xhui = 801;
			public static final int ClientType_shvtc = 501;
			public static final int ClientType_zzu = 340;
		public static final int ClientType_hfu = 342;
			public static final int ClientType_lzre = 339;
		public static final int ClientType_cumt = 601;
		public static final int ClientType_usts = 336;
		public static final int ClientType_njutcm = 327;
			public static final int ClientType_dhu = 401;
			public static final int ClientType_NanWaiTeacher = 330;
			public static final int ClientType_nchs = 323;
			public static final int ClientType_hhu = 322;
			public static final int ClientType_xyvtc = 343;
			public static final int ClientType_szitu = 333;
			public static final int ClientType_qjxy = 324;

						public static final int ClientType_zjzj = 338;
						public static final int ClientType_byau = 319;
					//内部客户端
						public static final int ClientType_Inner49 = 49;
						public static final int ClientType_Inner35 = 35;
						public static final int ClientType_Inner46 = 46;
						public static final int ClientType_Inner32 = 32;
						public static final int ClientType_Inner42 = 42;
					public static final int ClientType_fvti = 271;
					public static final int ClientType_jssnu = 341;
				 	public static final int ClientType_newsudy = 325;
					public static final int ClientType_bjut = 321;
					public static final int ClientType_jsou = 312;
					public static final int ClientType_lvu = 313;
					public static final int ClientType_qqu = 332;
					public static final int ClientType_luas = 329;

						public static final int ClientType_ntou = 328;
						public static final int ClientType_ouc = 161;
						public static final int ClientType_jluzh = 320;
	
	public static final int AppSetCom_Need = 1;//应用中心右上角需要设置显现列表
	public static final int AppSetCom_NotNeed = 0;//应用中心右上角不需要设置显现列表
	public static final int SetCommponet_Need = 1;//需要设置
	public static final int SetCommponet_NotNeed = 0;//不需要设置
	/**
	 * This pair is inverted: 0 turns on three-line display in the collection and 1 turns it off.
	 */
	public static final int Collection_ThreeLines_Yes = 0;//三行显示
	public static final int Collection_ThreeLines_Not = 1;//不做三行显示
	public static final int AppSave_Need = 1;//应用中心状态需要保存
	public static final int AppSaveState_NotNeed = 0;//应用中心状态不需要保存
	public static final int AppItemHasDelete_Need = 1;//应用item有删除键
	public static final int AppItemHasDelete_NotNeed = 0;//应用item没有删除键

	//联系人界面（包括部门）
	public static final int ContactShowType_Need = 1;
	public static final int ContactShowType_NotNeed = 0;
	//应用中心去分类模式
	public static final int DeleteAppCategory_Need = 1;//不需要分类
	public static final int DeleteAppCategory_NotNeed = 0;//需要分类
	//应用中心常用应用添加 
	public static final int InCollect_Need = 1;//需要判断
	public static final int InCollect_NotNeed = 0;//不需要判断
	//首页搜索样式
	public static final int IndexSearchType_New = 1;
	public static final int IndexSearchType_Old = 0;
	//新闻样式
	public static final int NewsType_New = 1;
	public static final int NewsType_Old = 0;
	//新闻是否需要搜索按钮
	public static final int NewsSearch_Need = 1;//需要
	public static final int NewsSearch_NotNeed = 0;//不需要

	//首页栏
	public static final int IndexBarType_Need = 1;
	public static final int IndexBarType_NotNeed = 0;
	public static final int IndexBarType_NotNeedNews = 2;
	//首页卡片
	public static final int IndexCardType_Need = 1;
	public static final int IndexCardType_NotNeed = 0;
	public static final int IsHasInitBar = 1;
	public static final int IsHasInitBarNot = 0;
	public static final int NanWaiTeacher_Not = 0;
	public static final int NanWaiTeacher_Yes = 1;
	public static final int NaviShowType_Need = 1;
	public static final int NaviShowType_NotNeed = 0;
	//是否需要联系人
	public static final int NeedContact_Need = 1;
	public static final int NeedContact_NotNeed = 0;
	//是否需要wifi小部件
	public static final int NeedWifiWidget_Need = 1;
	public static final int NeedWifiWidget_NotNeed = 0;
	//是否去掉添加好友
	public static final int RemoveAddFriend_Not = 0;
	public static final int RemoveAddFriend_Yes = 1;
	public static final int RssShowType_Need = 1;
	public static final int RssShowType_NotNeed = 0;
	//是否需要发送消息
	public static final int SendMsg_Need = 1;
	public static final int SendMsg_NotNeed = 0;
}
