// Stand-in for skin-support's SkinPreference: the name of the skin in use ("" for the default skin).
package skin.support.utils;

public class SkinPreference {
    private static final SkinPreference INSTANCE = new SkinPreference();
    private volatile String skinName = "";

    public static SkinPreference getInstance() {
        return INSTANCE;
    }

    public String getSkinName() {
        return skinName;
    }

    public SkinPreference setSkinName(String skinName) {
        this.skinName = skinName == null ? "" : skinName;
        return this;
    }
}
