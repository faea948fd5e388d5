/*
 * Turns a mixed-message XML string into a ChatMix. The root's attributes become its decoration,
 * and each direct child becomes one item, in document order. Only direct children are read: markup
 * inside a text element is flattened to its characters, and other unknown elements are skipped.
 * Any parse failure drops the items gathered so far and falls back to a single text item holding
 * the raw string. Missing attributes read as empty strings, which the number helpers turn into 0.
 */
package com.minonix.iportal.xml;

import com.minonix.iportal.db.msg.content.ChatMix;
import com.minonix.iportal.db.msg.content.mix.BrItem;
import com.minonix.iportal.db.msg.content.mix.FontItem;
import com.minonix.iportal.db.msg.content.mix.ImageItem;
import com.minonix.iportal.db.msg.content.mix.Item;
import com.minonix.iportal.db.msg.content.mix.LineItem;
import com.minonix.iportal.db.msg.content.mix.TextItem;
import com.minonix.iportal.util.SeuLogUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Parses the XML of a mixed message (content type 20) into a ChatMix:
 * <pre>
 * &lt;mix bubble="true" showBorder="false" borderCorner="rightAngle" bgColor="#eeeeee"
 *      bubbleColor="red" lineSpacing="1.5"&gt;
 *   &lt;font color="#FF0000" size="14" format="bold"/&gt;   (style of the text after it)
 *   &lt;text&gt;words&lt;/text&gt;                          (or plain text directly in mix)
 *   &lt;br/&gt;  &lt;line/&gt;
 *   &lt;img src="" resId="" format="" width="" height="" thumbSrc="" thumbResId=""
 *        thumbWidth="" thumbHeight=""/&gt;
 * &lt;/mix&gt;
 * </pre>
 * Text that is not such XML becomes a single text item; null text gives null.
 */
public class Dom {

    public ChatMix domParser(String content) {
        if (content == null) {
            return null;
        }
        ChatMix mix = new ChatMix();
        // The list is attached before parsing, so both the items added below and the fallback item
        // reach the mix through it.
        List<Item> items = new ArrayList<Item>();
        mix.setItems(items);
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(content))).getDocumentElement();
            mix.setDecoration(decoration(root));
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Item item = item(nodes.item(i));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            // Drops any items gathered before the failure, so the result holds only the raw text.
            items.clear();
            items.add(text(content));
        }
        // Runs on both the success path and the fallback path, once all items are in place.
        mix.format();
        return mix;
    }

    private ChatMix.Decoration decoration(Element root) {
        ChatMix.Decoration decoration = new ChatMix.Decoration();
        // bubble defaults to on, because a missing attribute reads as an empty string, which is
        // not "false"; showBorder defaults to off.
        decoration.setBubble(!"false".equals(root.getAttribute("bubble")));
        decoration.setShowBorder("true".equals(root.getAttribute("showBorder")));
        decoration.setBorderCorner(root.getAttribute("borderCorner"));
        decoration.setBgColor(root.getAttribute("bgColor"));
        decoration.setBubbleColor(root.getAttribute("bubbleColor"));
        // A missing or malformed lineSpacing becomes 0.
        decoration.setLineSpacing(toFloat(root.getAttribute("lineSpacing")));
        return decoration;
    }

    private Item item(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            String text = node.getNodeValue();
            // Whitespace between elements is dropped; other text keeps its surrounding spaces,
            // because the trim is used only for the test.
            return text.trim().length() == 0 ? null : text(text);
        }
        // Comments, processing instructions and other node kinds yield no item.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        Element e = (Element) node;
        String tag = e.getTagName();
        if ("text".equals(tag)) {
            return text(e.getTextContent());
        } else if ("font".equals(tag)) {
            FontItem font = new FontItem();
            // The default applies only when the attribute is absent; an empty color attribute is
            // kept as an empty string.
            font.setFontColor(e.hasAttribute("color") ? e.getAttribute("color") : "#FF000000");
            // A missing size gives 12, but a size that is present and not numeric gives 0 through
            // toInt.
            font.setSize(e.hasAttribute("size") ? toInt(e.getAttribute("size")) : 12);
            font.setFormat(e.getAttribute("format"));
            return font;
        } else if ("br".equals(tag)) {
            return new BrItem();
        } else if ("line".equals(tag)) {
            return new LineItem();
        } else if ("img".equals(tag)) {
            ImageItem image = new ImageItem();
            image.setSrc(e.getAttribute("src"));
            image.setResId(e.getAttribute("resId"));
            image.setFormat(e.getAttribute("format"));
            // A missing width or height reads as 0.
            image.setSrcWidth(toInt(e.getAttribute("width")));
            image.setSrcHeight(toInt(e.getAttribute("height")));
            image.setThumbSrc(e.getAttribute("thumbSrc"));
            image.setThumbResId(e.getAttribute("thumbResId"));
            // the drawn size is the thumb size, else the picture's own
            image.setThumbWidth(toInt(e.getAttribute(e.hasAttribute("thumbWidth") ? "thumbWidth" : "width")));
            image.setThumbHeight(toInt(e.getAttribute(e.hasAttribute("thumbHeight") ? "thumbHeight" : "height")));
            return image;
        }
        // Unknown tags are skipped rather than treated as errors.
        return null;
    }

    private TextItem text(String content) {
        TextItem item = new TextItem();
        item.setText(content);
        return item;
    }

    private int toInt(String value) {
        try {
            // Trims first, so " 14 " gives 14; empty, malformed or out-of-range text gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private float toFloat(String value) {
        try {
            // Same rule as toInt: "1.5" gives 1.5, and anything unparsable gives 0.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
