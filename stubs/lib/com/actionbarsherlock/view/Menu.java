// Stand-in for ActionBarSherlock's Menu: wraps the platform menu that the AppCompat activity hands to fragments.
package com.actionbarsherlock.view;

/**
 * Only clear() is offered, unlike ActionBarSherlock's Menu, an interface mirroring the platform
 * Menu with add, findItem and the rest.
 */
public class Menu {
    private final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    public void clear() {
        menu.clear();
    }
}
