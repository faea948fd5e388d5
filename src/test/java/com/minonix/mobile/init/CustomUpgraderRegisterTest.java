/*
 * Runs CustomUpgraderRegsiter under Robolectric, through the app's own test runner, inside the
 * com.minonix.iportal test application, and expects getCustomUpgraders to throw a RuntimeException
 * whose message names cn.edu.byau.iportal as the required site build.
 */
package com.minonix.mobile.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.minonix.iportal.AppTestRunner;
import com.minonix.mobile.init.custom.byau.CustomUpgraderRegsiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Upgrade chain: a site's custom upgrader register only serves the build of its own site. */
@RunWith(AppTestRunner.class)
public class CustomUpgraderRegisterTest {

    @Test
    public void siteRegisterRefusesAnotherSitesBuild() {
        Application app = RuntimeEnvironment.getApplication();
        // This is a precondition: the throw below proves the refusal only while the test
        // application's package differs from that site's.
        assertEquals("com.minonix.iportal", app.getPackageName());
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new CustomUpgraderRegsiter().getCustomUpgraders(app));
        assertEquals("现场版本不是cn.edu.byau.iportal", e.getMessage());
    }
}
