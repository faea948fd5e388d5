/*
 * Kept at runtime and allowed only on fields, so each field's child tag can be read by reflection.
 */
package com.minonix.iportal.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a public field to a child element; name is the element's tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlElement {
    String name();
}
