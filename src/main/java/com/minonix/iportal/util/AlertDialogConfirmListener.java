package com.minonix.iportal.util;

/**
 * Answer of the dialogs built by AlertDialogUtil. onCancel does nothing by default, so callers
 * override only what they need.
 */
public abstract class AlertDialogConfirmListener {

    public abstract void onConfirm();

    public void onCancel() {
    }
}
