// Stand-in for skin-support's SkinCompatSupportable: a view that re-reads its skin colours on applySkin().
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
