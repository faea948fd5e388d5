/*
 * Mutable tree node with only setters, filled in step by step while a mapping is built. Parent
 * links point up, while the attribute and child lists point down. clone makes a shallow copy, so
 * one mapped type can sit under several parents, each copy with its own name and parent but
 * sharing its subtrees.
 */
package com.minonix.iportal.xml;

import java.util.List;

/**
 * One node of an XML-to-Java mapping tree built by XmlParser: the Java type, the element name
 * (the root tag for a class), its attribute and child mappings, and the parent node.
 */
public class XmlJavaMapping implements Cloneable {

    private String rootName;
    private String name;
    private String javaType;
    private List<XmlJavaMapping> attributes;
    private List<XmlJavaMapping> children;
    private XmlJavaMapping parent;

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    public void setAttributes(List<XmlJavaMapping> attributes) {
        this.attributes = attributes;
    }

    public void setChildren(List<XmlJavaMapping> children) {
        this.children = children;
    }

    public void setParent(XmlJavaMapping parent) {
        this.parent = parent;
    }

    /**
     * A copy whose name and parent can be set on their own; the attribute and child lists are
     * shared.
     */
    @Override
    public XmlJavaMapping clone() {
        try {
            return (XmlJavaMapping) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable; it is rethrown unchecked so
            // callers need no try block.
            throw new AssertionError(e);
        }
    }
}
