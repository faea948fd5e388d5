/*
 * Handles openMiniProgram. It creates a WeChat API for the appId given by the page and sends a
 * launch request for the release build of the mini program named by userName, opened at path.
 * Nothing is sent to the callback, and other method names do nothing.
 */
package com.minonix.iportal.service.js;

import android.webkit.WebView;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.app.CacheApp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 跳转微信第三方应用的方法类
 * 
 */
public class WeChatCall implements JsCall{

	private Dao<CacheApp, Long> cappDao = null;

	@Override
	public Result call(final WebView wv, String method, Map<String, String> params,
			final Callback callback) {
		 if("openMiniProgram".equals(method)){//打开微信小程序
			 String appId = params.get("appId");
			 String userName = params.get("userName");
			 String path = params.get("path");
				IWXAPI api = WXAPIFactory.createWXAPI(wv.getContext(), appId);
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = userName; // 填小程序原始id
				req.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
				req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
				api.sendReq(req);
		 }
		return null;
	}

}
