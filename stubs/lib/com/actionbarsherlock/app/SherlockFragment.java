// Stand-in for ActionBarSherlock's SherlockFragment, rebuilt on the androidx Fragment: the options-menu callback
// reaches subclasses with the com.actionbarsherlock.view types wrapping the platform menu.
package com.actionbarsherlock.app;

import androidx.fragment.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * Only the create callback is bridged. ActionBarSherlock's SherlockFragment also forwards prepare
 * and item-selected callbacks with its own types.
 */
public class SherlockFragment extends Fragment {

    /** The host activity, which in this app is always a SherlockFragmentActivity. */
    public final SherlockFragmentActivity getSherlockActivity() {
        return (SherlockFragmentActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        onCreateOptionsMenu(new Menu(menu), new MenuInflater(inflater));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
