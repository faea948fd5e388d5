/*
 * Single-method callback; an implementer gets each tap with no arguments.
 */
package com.lanmenix.qr;

/**
 * Told when the flash light sign in the viewfinder is tapped.
 */
public interface OnCameraLightClickedListener {

    void onCameraLightClicked();
}
