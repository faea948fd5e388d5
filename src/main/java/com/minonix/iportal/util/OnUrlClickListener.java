/*
 * Callback without arguments: the listener learns only that some link was tapped.
 */
package com.minonix.iportal.util;

/**
 * Told when a link inside message text was tapped.
 */
public interface OnUrlClickListener {
    void onClickUrl();
}
