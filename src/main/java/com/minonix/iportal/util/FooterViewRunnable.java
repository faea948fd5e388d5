/*
 * Copies a FooterView's measured height into the shared DeviceInfo.footerHeight when run, and
 * skips a null view.
 */
package com.minonix.iportal.util;

import com.minonix.iportal.view.FooterView;

class FooterViewRunnable implements Runnable {

	private FooterView footerView;

	FooterViewRunnable(FooterView footerView) {
		this.footerView = footerView;
	}

	@Override
	public void run() {
		if (footerView != null) {
			DeviceInfo.footerHeight = footerView.getMeasuredHeight();
		}
	}

}
