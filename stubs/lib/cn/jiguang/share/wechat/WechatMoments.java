// Stand-in for the JShare SDK's WechatMoments platform: its name as JShareInterface knows it.
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
