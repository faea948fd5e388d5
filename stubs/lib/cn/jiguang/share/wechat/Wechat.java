// Stand-in for the JShare SDK's Wechat platform: its name as JShareInterface knows it.
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
