package com.minonix.iportal.util;

/**
 * The colour bar of the free skin picker: yellow, green, blue, violet and red, at the middle of
 * the slider bands SkinUserDefinedActivity reads (0-0.25, 0.25-0.42, 0.42-0.58, 0.58-0.81,
 * 0.81-1).
 */
public class ColorPickGradient {

    public static final int[] PICKCOLORBAR_COLORS = new int[]{
            0xFFFFC107, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0, 0xFFF44336};

    public static final float[] PICKCOLORBAR_POSITIONS = new float[]{
            0.125f, 0.335f, 0.5f, 0.695f, 0.905f};
}
