/*
 * Gives every screen a two-step creation template and a title bar that is bound lazily. onCreate
 * calls setRootView and then initWidght, and initWidght binds the bar unless isNeedToolbar was
 * cleared. bindToolbar caches the Toolbar in a field, so the first call after a layout holding it
 * exists does the one-time setup: skin colour, hiding the window bar, inflating the menu and
 * hiding its items. Every title setter reaches its view through titleView and does nothing when
 * the layout lacks that view.
 */
package com.minonix.iportal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import cn.seldato.skin.manager.loader.SkinManager;
import skin.support.content.res.SkinCompatResources;

/**
 * Base of every screen. {@link #onCreate} runs the template {@link #setRootView()} (the subclass sets
 * its layout) then {@link #initWidght()} (the subclass binds its views).
 * <p>
 * A layout that includes the common title bar (a {@link Toolbar} {@code R.id.toolbar} holding
 * {@code title_back}, {@code title_name}, {@code title_rightTv} and the menu {@code R.menu.menu_toolbar})
 * is driven by the {@code setTitle*} / {@code showTitleRes} calls; the window's own action bar is
 * then hidden. Screens that set their layout later in onCreate get the title bar bound at their
 * first title call. Clicks on the right text (and on the back view, see {@link #setTitleBack}) come
 * to {@link #onClick}, clicks on the menu items to {@link #onMenuItemClick}.
 */
public class InitToolbarActivity extends SherlockFragmentActivity
        implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Stays null until a layout containing R.id.toolbar is set, so each bindToolbar call retries
     * the lookup until one is found.
     */
    private Toolbar toolbar;
    /** False (set before super.onCreate) for a screen without the common title bar: the base binds none at start. */
    protected boolean isNeedToolbar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the content view must exist before initWidght looks up views, or
        // bindToolbar finds nothing and the first title call has to bind instead.
        setRootView();
        initWidght();
    }

    /** Sets the content view; subclasses call super first, then setContentView. */
    protected void setRootView() {
    }

    /** Binds the views; subclasses call super first. */
    protected void initWidght() {
        if (isNeedToolbar) {
            bindToolbar();
        }
    }

    private Toolbar bindToolbar() {
        // Later calls reuse the cached bar, so the setup below runs once; repeating it would hide
        // again the items that showTitleRes made visible.
        if (toolbar != null) {
            return toolbar;
        }
        View found = findViewById(R.id.toolbar);
        // Also covers a null lookup when no layout is set yet; nothing is cached, so a later call
        // tries again.
        if (!(found instanceof Toolbar)) {
            return null;
        }
        toolbar = (Toolbar) found;
        // Only a background that is exactly the built-in primary colour is recoloured; a bar given
        // another colour or a drawable keeps it.
        if (toolbar.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) toolbar.getBackground()).getColor() == ContextCompat.getColor(this, R.color.primaryColor)) {
            toolbar.setBackgroundColor(SkinCompatResources.getColor(this, R.color.primaryColor)); // the bar in the chosen skin
        }
        ActionBar windowBar = getSupportActionBar();
        if (windowBar != null) {
            windowBar.hide();
        }
        // A menu the bar already holds is kept rather than inflated a second time.
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_toolbar);
        }
        Menu menu = toolbar.getMenu();
        // Every item starts hidden; a screen shows the ones it needs one by one with showTitleRes.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        toolbar.setOnMenuItemClickListener(this);
        return toolbar;
    }

    private <T extends View> T titleView(int id) {
        Toolbar bar = bindToolbar();
        // With no toolbar, the id is looked up across the whole window, so title views placed
        // outside a Toolbar still work.
        View view = bar != null ? bar.findViewById(id) : findViewById(id);
        // The cast is unchecked, so a view of another type at that id fails with
        // ClassCastException at the caller's assignment.
        @SuppressWarnings("unchecked")
        T t = (T) view;
        return t;
    }

    public void setTitleName(String title) {
        TextView name = titleView(R.id.title_name);
        if (name != null) {
            name.setText(title);
            name.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleNameColor(int color) {
        TextView name = titleView(R.id.title_name);
        if (name != null) {
            name.setTextColor(color);
        }
    }

    /**
     * Shows the back view; {@code iconRes} 0 keeps the layout's icon. With {@code defaultBack} a
     * click leaves the screen (onBackPressed); without it the click goes to {@link #onClick}, where
     * the screen handles {@code R.id.title_back} itself.
     */
    public void setTitleBack(boolean defaultBack, int iconRes) {
        ImageView back = titleView(R.id.title_back);
        if (back == null) {
            return;
        }
        back.setVisibility(View.VISIBLE);
        // 0 is the marker for keeping the icon the layout already gives.
        if (iconRes != 0) {
            back.setImageResource(iconRes);
        }
        if (defaultBack) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            // With the base onClick this still ends in onBackPressed; only a subclass override
            // changes it.
            back.setOnClickListener(this);
        }
    }

    public void setTitleRightText(String text) {
        TextView right = titleView(R.id.title_rightTv);
        if (right != null) {
            right.setText(text);
            right.setVisibility(View.VISIBLE);
            // The base onClick ignores this view, so a screen that shows right text overrides
            // onClick to act on it.
            right.setOnClickListener(this);
        }
    }

    public void setTitleRightTextColor(int color) {
        TextView right = titleView(R.id.title_rightTv);
        if (right != null) {
            right.setTextColor(color);
        }
    }

    public void setRightTextColor(int color) {
        setTitleRightTextColor(color);
    }

    /** Background of the title bar, from a colour resource. */
    public void setToolBarColor(int colorRes) {
        Toolbar bar = bindToolbar();
        if (bar != null) {
            // colorRes is a resource id resolved through the skin, so the active skin's value is
            // used.
            bar.setBackgroundColor(SkinCompatResources.getColor(this, colorRes));
        }
    }

    public void setStatusColor(int color) {
        // Takes a colour value, not a resource id, unlike setToolBarColor.
        getWindow().setStatusBarColor(color);
    }

    /** Shows the title-bar menu item with this id. */
    public void showTitleRes(int itemId) {
        Toolbar bar = bindToolbar();
        if (bar == null) {
            return;
        }
        // findItem gives null for an id not in the menu, and then nothing changes; nothing here
        // hides an item again once shown.
        MenuItem item = bar.getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the click unconsumed; screens with menu items override this.
        return false;
    }

    /** Skins a view created in code: the attribute (e.g. "background") follows the chosen skin. */
    public void dynamicAddSkinEnableView(View view, String attrName, int attrValueResId) {
        SkinManager.getInstance().addSkinView(view, attrName, attrValueResId);
    }
}
