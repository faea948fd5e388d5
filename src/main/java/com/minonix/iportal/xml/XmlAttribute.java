/*
 * Kept at runtime and allowed only on fields, so a reflective mapper can read each field's
 * attribute name while the app runs.
 */
package com.minonix.iportal.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a public field to an attribute of its element; name is the attribute's name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlAttribute {
    String name();
}
