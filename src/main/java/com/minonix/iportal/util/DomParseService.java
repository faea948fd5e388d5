/*
 * Parses the whole stream into a DOM tree and returns one Color per color element, in document
 * order, holding the name attribute and the trimmed text value.
 */
package com.minonix.iportal.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the &lt;color name="..."&gt;#value&lt;/color&gt; entries of a colors.xml.
 */
public class DomParseService {

    public List<Color> getBooks(InputStream input) throws Exception {
        List<Color> colors = new ArrayList<Color>();
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        NodeList nodes = document.getElementsByTagName("color");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Color color = new Color();
            color.name = element.getAttribute("name");
            String value = element.getTextContent().trim();
            // A leading # is dropped, so " #1A2B3C " becomes "1A2B3C"; a value without # is kept
            // as trimmed.
            color.value = value.startsWith("#") ? value.substring(1) : value;
            colors.add(color);
        }
        return colors;
    }
}
