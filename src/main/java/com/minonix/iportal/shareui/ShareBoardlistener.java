package com.minonix.iportal.shareui;

/**
 * 分享面板的点击回调: 被点的平台与其平台名
 */
public interface ShareBoardlistener {

    void onclick(SnsPlatform snsPlatform, String platform);
}
