package com.minonix.iportal.shareui;

/**
 * 分享面板上的一个平台: 显示名 (字符串资源名或原文), 平台关键字, 图标资源名, 序号
 */
public class SnsPlatform {

    public String mShowWord;
    public String mKeyword;
    public String mIcon;
    public String mGrayIcon;
    public int mIndex;
}
