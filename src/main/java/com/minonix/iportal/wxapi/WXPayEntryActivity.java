package com.minonix.iportal.wxapi;

import com.minonix.iportal.service.js.WXPayApi;

/**
 * 接收微信支付成功提示页面Activity
 */

public class WXPayEntryActivity extends WXPayApi {
	
}
