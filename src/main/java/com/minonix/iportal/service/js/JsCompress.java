/*
 * Scans the script once, character by character, gathering each output line in a buffer and
 * flushing it trimmed at every line break. A quote state marks when the scanner is inside a
 * string, template or regex literal, where characters are copied as they are until the closing
 * delimiter.
 */
package com.minonix.iportal.service.js;

/**
 * Shrinks script text before it is injected into a page: comments, indentation, trailing spaces
 * and empty lines go; line breaks stay, so statements that rely on them keep working. Strings,
 * template literals and regular expression literals are copied unchanged.
 */
public class JsCompress {

    public String compress(String js) {
        if (js == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(js.length());
        StringBuilder line = new StringBuilder();
        int n = js.length();
        // 0 outside literals; otherwise the character that ends the current literal.
        char quote = 0;
        for (int i = 0; i < n; i++) {
            char c = js.charAt(i);
            char next = i + 1 < n ? js.charAt(i + 1) : 0;
            if (quote != 0) {
                line.append(c);
                // An escaped character is copied with its backslash and skipped, so an escaped
                // quote does not close the literal.
                if (c == '\\' && i + 1 < n) {
                    line.append(next);
                    i++;
                } else if (c == quote || (c == '\n' && quote != '`')) {
                    quote = 0;
                }
                continue;
            }
            if (c == '/' && next == '*') {
                int end = js.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 1;
                line.append(' ');
            } else if (c == '/' && next == '/') {
                // Stops before the newline, so that newline is still seen as a line end and
                // flushes the line.
                while (i + 1 < n && js.charAt(i + 1) != '\n') {
                    i++;
                }
            } else if (c == '/' && regexAllowed(line)) {
                quote = '/';
                line.append(c);
            } else if (c == '"' || c == '\'' || c == '`') {
                quote = c;
                line.append(c);
            } else if (c == '\n' || c == '\r') {
                flush(out, line);
            } else {
                line.append(c);
            }
        }
        flush(out, line);
        return out.toString();
    }

    /**
     * A '/' starts a regular expression where an operand is expected, i.e. after an operator or
     * an opening bracket (or at the start of a line).
     */
    private boolean regexAllowed(StringBuilder line) {
        for (int i = line.length() - 1; i >= 0; i--) {
            char p = line.charAt(i);
            if (!Character.isWhitespace(p)) {
                return "(,=:[!&|?{};+-*%<>~^".indexOf(p) >= 0;
            }
        }
        return true;
    }

    private void flush(StringBuilder out, StringBuilder line) {
        String text = line.toString().trim();
        // Lines that are empty after trimming are dropped, and every kept line ends with a
        // newline, the last one included.
        line.setLength(0);
        if (text.length() > 0) {
            out.append(text).append('\n');
        }
    }
}
