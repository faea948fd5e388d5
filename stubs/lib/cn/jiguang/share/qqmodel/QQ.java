// Stand-in for the JShare SDK's QQ platform: its name as JShareInterface knows it.
package cn.jiguang.share.qqmodel;

public class QQ {
    public static final String Name = "QQ";
}
