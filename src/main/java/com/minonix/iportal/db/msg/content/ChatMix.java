/*
 * Holds a mixed rich-text message: an ordered list of items plus a Decoration with bubble and
 * border settings. format walks the items in order and tracks the latest FontItem. It copies that
 * font's color, format and size into each TextItem that reports canIgnoreFont. getTextContent
 * joins every item's text, and both methods need items to be set.
 */
package com.minonix.iportal.db.msg.content;

import com.minonix.iportal.db.msg.content.mix.FontItem;
import com.minonix.iportal.db.msg.content.mix.Item;
import com.minonix.iportal.db.msg.content.mix.TextItem;

import java.util.List;

public class ChatMix {

    private Decoration decoration;
    private List<Item> items;

    public void format() {
        // Text that comes before any FontItem gets this default: opaque black in ARGB form and
        // size 12.
        FontItem defaultFont = new FontItem();
        defaultFont.setFontColor("#FF000000");
        defaultFont.setSize(12);
        FontItem currentFont = defaultFont;
        // Example: for [Text a, Font red 16, Text b], a gets black 12 and b gets red 16. A font
        // only affects items that follow it.
        for (Item item : items) {
            if (item instanceof TextItem) {
                TextItem ti = (TextItem) item;
                // TextItems that do not report canIgnoreFont keep their own styling untouched.
                if (ti.canIgnoreFont()) {
                    ti.setColor(currentFont.getFontColor());
                    ti.setFormat(currentFont.getFormat());
                    ti.setSize(currentFont.getSize());
                }
            }
            if (item instanceof FontItem) {
                FontItem fi = (FontItem) item;
                currentFont = fi;
            }
        }

    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public void clean() {
    }

    public Decoration getDecoration() {
        return decoration;
    }

    public void setDecoration(Decoration decoration) {
        this.decoration = decoration;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getTextContent() {
        StringBuilder sb = new StringBuilder();
        for (Item item : items) {
            sb.append(item.getTextContent());
        }
        return sb.toString();
    }

    /**
     * Holds the display settings for the whole message area, as plain values with no logic of
     * their own.
     */
    public static class Decoration {
        public final static String BoderCorner_rightAngle = "rightAngle";
        /**
         * The value includes a trailing space, so a comparison against borderCorner matches only
         * if the stored string has that space too.
         */
        public final static String BoderCorner_arc = "arc ";
        private boolean bubble; // 是否有气泡
        private boolean showBorder; // 是否显示边框
        private String borderCorner; // 边框类型，rightAngle和arc
        private String bgColor; // 内容区域的背景颜色，"#eeeeee"
        private String bubbleColor; // 气泡框颜色，"red"
        /**
         * Left at 0 unless it is set.
         */
        private float lineSpacing;

        public boolean isBubble() {
            return bubble;
        }

        public void setBubble(boolean bubble) {
            this.bubble = bubble;
        }

        public boolean isShowBorder() {
            return showBorder;
        }

        public void setShowBorder(boolean showBorder) {
            this.showBorder = showBorder;
        }

        public String getBorderCorner() {
            return borderCorner;
        }

        public void setBorderCorner(String borderCorner) {
            this.borderCorner = borderCorner;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public String getBubbleColor() {
            return bubbleColor;
        }

        public void setBubbleColor(String bubbleColor) {
            this.bubbleColor = bubbleColor;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }

        public void setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

    }
}
