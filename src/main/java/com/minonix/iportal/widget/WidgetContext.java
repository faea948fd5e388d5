/*
 * Wraps the host context so a widget can get both the app id and one Bundle of parameters from it.
 * Extras added through either put method accumulate, and a later value for the same key replaces
 * the earlier one.
 */
package com.minonix.iportal.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * Context handed to a native home-card widget loaded from an app's widgets.jar: the app id (which
 * selects the widget's class loader) and the extras for the widget, from the card's url and the
 * signed launch intent.
 */
public class WidgetContext extends ContextWrapper {

    private final String appId;
    /**
     * The same bundle is handed out by getExtras, so values the widget changes in it are seen by
     * every holder.
     */
    private final Bundle extras = new Bundle();

    public WidgetContext(Context base, String appId) {
        super(base);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    /**
     * Adds all extras of the intent.
     */
    public void putExctra(Intent intent) {
        // An intent without extras adds nothing.
        if (intent.getExtras() != null) {
            extras.putAll(intent.getExtras());
        }
    }

    /**
     * What the widget reads its parameters from.
     */
    public Bundle getExtras() {
        return extras;
    }
}
