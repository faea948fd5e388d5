/*
 * Declares an empty class with no fields or methods.
 */
package cn.seldato.skin.manager.entity;

public class ImageView {

}
