package com.minonix.iportal.util;

/**
 * One &lt;color&gt; entry of a resource file: its name and the hex digits after '#'.
 */
public class Color {
    public String name;
    public String value;
}
