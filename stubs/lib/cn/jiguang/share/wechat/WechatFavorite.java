// Stand-in for the JShare SDK's WechatFavorite platform: its name as JShareInterface knows it.
package cn.jiguang.share.wechat;

public class WechatFavorite {
    public static final String Name = "WechatFavorite";
}
