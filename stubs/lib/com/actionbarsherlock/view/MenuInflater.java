// Stand-in for ActionBarSherlock's MenuInflater: wraps the platform inflater handed to fragments with the menu.
package com.actionbarsherlock.view;

/**
 * Has no inflate method, unlike ActionBarSherlock's MenuInflater, which inflates a menu resource
 * into a Menu.
 */
public class MenuInflater {
    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }
}
