// Stand-in for the JShare SDK's Platform: the platform a share went to.
package cn.jiguang.share.android.api;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
