/*
 * A single fragment that hides the host's action bar and shows the shop page in a SeuWebView
 * loaded from Urls.MAIN_SHOP_URL. The host activity is captured in onAttach and used when the view
 * is created.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;

public class ShopFragment extends SudyFragment {

	/**
	 * Holds the most recent instance; each newInstance call replaces it.
	 */
	private static ShopFragment shopFragment;
	private SeuWebView webView;

	public SherlockFragmentActivity mCtx;

	public static ShopFragment newInstance() {
		shopFragment = new ShopFragment();
		return shopFragment;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// The host must be a SherlockFragmentActivity, or the cast throws ClassCastException.
		mCtx = (SherlockFragmentActivity) act;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mCtx is set in onAttach, which runs before onCreateView, so the action bar is available
		// here.
		initActionBar();
		// Inflating with a null parent leaves out layout parameters from the container, which the
		// lint suppression above acknowledges.
		View v = inflater.inflate(R.layout.activity_shop, null);
		webView = (SeuWebView) v.findViewById(R.id.shop_fragment);
		webView.loadUrl(Urls.MAIN_SHOP_URL);
		return v;
	}

	private void initActionBar() {
		ActionBar actionBar = mCtx.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_1px);
		// A one-pixel custom view is set and then the whole bar is hidden, giving the web page the
		// full screen.
		actionBar.hide();
	}

}
