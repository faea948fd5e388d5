// Stand-in for ActionBarSherlock's ActionBar: the AppCompat action bar of a SherlockFragmentActivity, every call
// handed on to it. It extends the AppCompat type so that SherlockFragmentActivity.getSupportActionBar() can return it.
package com.actionbarsherlock.app;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * Tab, LayoutParams and the listener types used here are AppCompat's nested types inherited from
 * the superclass, unlike ActionBarSherlock, whose ActionBar declares its own Tab, TabListener,
 * OnNavigationListener and LayoutParams.
 */
public class ActionBar extends androidx.appcompat.app.ActionBar {
    final androidx.appcompat.app.ActionBar real;

    ActionBar(androidx.appcompat.app.ActionBar real) {
        this.real = real;
    }

    @Override public void setCustomView(View view) { real.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { real.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { real.setCustomView(resId); }
    @Override public void setIcon(int resId) { real.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { real.setIcon(icon); }
    @Override public void setLogo(int resId) { real.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { real.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { real.setListNavigationCallbacks(adapter, callback); }
    @Override public void setSelectedNavigationItem(int position) { real.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return real.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return real.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { real.setTitle(title); }
    @Override public void setTitle(int resId) { real.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { real.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { real.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { real.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { real.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { real.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { real.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { real.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { real.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { real.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setHomeButtonEnabled(boolean enabled) { real.setHomeButtonEnabled(enabled); }
    @Override public void setBackgroundDrawable(Drawable d) { real.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return real.getCustomView(); }
    @Override public CharSequence getTitle() { return real.getTitle(); }
    @Override public CharSequence getSubtitle() { return real.getSubtitle(); }
    @Override public int getNavigationMode() { return real.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { real.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return real.getDisplayOptions(); }
    @Override public Tab newTab() { return real.newTab(); }
    @Override public void addTab(Tab tab) { real.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { real.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { real.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { real.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { real.removeTab(tab); }
    @Override public void removeTabAt(int position) { real.removeTabAt(position); }
    @Override public void removeAllTabs() { real.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { real.selectTab(tab); }
    @Override public Tab getSelectedTab() { return real.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return real.getTabAt(index); }
    @Override public int getTabCount() { return real.getTabCount(); }
    @Override public int getHeight() { return real.getHeight(); }
    @Override public void show() { real.show(); }
    @Override public void hide() { real.hide(); }
    @Override public boolean isShowing() { return real.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { real.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { real.removeOnMenuVisibilityListener(listener); }
    // AppCompatActivity reaches these through getSupportActionBar() for the menu key and the options menu.
    @Override public boolean openOptionsMenu() { return real.openOptionsMenu(); }
    @Override public boolean closeOptionsMenu() { return real.closeOptionsMenu(); }
    @Override public boolean onMenuKeyEvent(KeyEvent event) { return real.onMenuKeyEvent(event); }
}
