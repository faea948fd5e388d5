/*
 * Declares a WXPayEntryActivity in this package that inherits everything from WXPayApi unchanged.
 */
package com.minonix.jxt.nfls.parents.wxapi;

import com.minonix.iportal.service.js.WXPayApi;

public class WXPayEntryActivity extends WXPayApi {

}
