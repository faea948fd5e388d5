// Stand-in for ActionBarSherlock's SherlockFragmentActivity, rebuilt on androidx AppCompat: the activity is an
// AppCompatActivity (so androidx fragments work in it) and its action bar is the AppCompat one, seen through
// com.actionbarsherlock.app.ActionBar.
package com.actionbarsherlock.app;

import androidx.appcompat.app.AppCompatActivity;

public class SherlockFragmentActivity extends AppCompatActivity {
    private ActionBar wrapped;

    /** The AppCompat action bar of this activity, or null when the theme gives it none. */
    @Override
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar real = super.getSupportActionBar();
        if (real == null) {
            return null;
        }
        if (wrapped == null || wrapped.real != real) {
            wrapped = new ActionBar(real);
        }
        return wrapped;
    }
}
