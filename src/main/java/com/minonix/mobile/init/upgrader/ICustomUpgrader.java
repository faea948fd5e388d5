/*
 * Extra per-build step that AbstractUpgrade runs after a version's own doUpdate, looked up by that
 * version's target number.
 */
package com.minonix.mobile.init.upgrader;

import android.content.Context;

public interface ICustomUpgrader {

	void doUpdate(Context ctx);
}
