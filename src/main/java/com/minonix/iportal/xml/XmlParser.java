/*
 * Builds an XmlJavaMapping tree that describes how a class's public fields map to XML elements and
 * attributes, driven by the XmlRoot, XmlElement and XmlAttribute annotations. parseMapping
 * recurses into field types to build nested element mappings. It stores each finished mapping in
 * the static map under the class name, and every return hands back mapping.clone() rather than the
 * stored object.
 */
package com.minonix.iportal.xml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlParser {
    /**
     * Keyed by fully qualified class name; an entry is stored only after that class's mapping,
     * children included, is complete.
     */
    private static final Map<String, XmlJavaMapping> mapings = new HashMap<String, XmlJavaMapping>();
    
    /**
     * The class must carry XmlRoot, because its annotation is read without a null check before the
     * name is taken from it.
     */
    private XmlJavaMapping parseMapping(Class<?> cls){
        String clsName = cls.getName();
        XmlJavaMapping mapping = mapings.get(clsName);
        if(mapping != null)
            return mapping.clone();
        mapping = new XmlJavaMapping();
        // getFields returns public fields only, inherited ones included, so non-public fields
        // never reach the mapping.
        Field[] fileds = cls.getFields();
        XmlRoot rootAnnotation = cls.getAnnotation(XmlRoot.class);
        mapping.setRootName(rootAnnotation.name());
        mapping.setJavaType(clsName);
        List<XmlJavaMapping> attributes = new ArrayList<XmlJavaMapping>();
        mapping.setAttributes(attributes);
        List<XmlJavaMapping> elments = new ArrayList<XmlJavaMapping>();
        mapping.setChildren(elments);
        List<Field> selfFileds = new ArrayList<Field>();
        if(fileds != null){
            for (Field filed : fileds) {
                boolean isBasic = isBasic(filed); 
                if(filed.isAnnotationPresent(XmlElement.class)){
                    XmlElement elementAnnotation = filed.getAnnotation(XmlElement.class);
                    if(isBasic){
                        XmlJavaMapping el = new XmlJavaMapping();
                        el.setJavaType(filed.getType().getName());
                        el.setName(elementAnnotation.name());
                        elments.add(el);
                    }else if(isSelf()){
                        selfFileds.add(filed);
                    }else {
                        XmlJavaMapping el = parseMapping(filed.getType());
                        // A nested element is named after the Java field itself, not after the
                        // name given in its XmlElement annotation.
                        el.setName(filed.getName());
                        el.setParent(mapping);
                        elments.add(el);
                    }
                }
                // Checked independently of XmlElement, so a field carrying both annotations is
                // considered for both lists.
                if(filed.isAnnotationPresent(XmlAttribute.class)){
                    XmlAttribute attributeAnnotation = filed.getAnnotation(XmlAttribute.class);
                    if(isBasic){
                        XmlJavaMapping at = new XmlJavaMapping();
                        at.setJavaType(filed.getType().getName());
                        at.setName(attributeAnnotation.name());
                        attributes.add(at);
                    }else
                        throw new RuntimeException();
                }
            }
        }
        // fields of the class's own type get a copy of this mapping
        for (Field filed : selfFileds) {
            // Cloned after the field loop, so each copy is made from a mapping that already holds
            // the attributes and the other children collected above.
            XmlJavaMapping el = mapping.clone();
            el.setName(filed.getName());
            el.setParent(mapping);
            elments.add(el);
        }
        mapings.put(clsName, mapping);
        return mapping.clone();
    }

    private boolean isBasic(Field filed) {
        return false;
    }

    private boolean isSelf() {
        return false;
    }
    
}
