package com.minonix.iportal.service.xmpp;

import cn.jpush.android.service.JCommonService;

/**
 * function jpush service
 */
public class PushService extends JCommonService {
}
