package com.minonix.iportal.util;

/**
 * Listener type ReactNativeUtil keeps for React Native app installs; it declares no callback.
 */
public interface ReactInstallListener {
}
