/*
 * Kept at runtime and allowed only on types, so the tag of a mapped class can be looked up by
 * reflection.
 */
package com.minonix.iportal.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class mapped to an XML element; name is the element's tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlRoot {
    String name();
}
