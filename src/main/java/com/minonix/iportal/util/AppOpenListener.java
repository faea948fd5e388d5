/*
 * Abstract callback declaring two hooks, one for a failed open and one for a delete.
 */
package com.minonix.iportal.util;

public abstract class AppOpenListener {
    public abstract void onOpenFailure();

    public abstract void onDelete();

}
