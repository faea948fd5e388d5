/*
 * Plain static fields with no synchronization or defaults beyond zero, so every reader sees 0
 * until one of the writers has stored a value.
 */
package com.minonix.iportal.util;

/**
 * Screen measures in pixels, filled in by the base activities when a screen is created and by the
 * footer measurement of the list views.
 */
public class DeviceInfo {
    public static int screenWidth;
    public static int screenHeight;
    /** Screen height without the status bar. */
    public static int displayHeight;
    public static int statusHeight;
    /** Measured height of the list footer, 0 until measured. */
    public static int footerHeight;
}
