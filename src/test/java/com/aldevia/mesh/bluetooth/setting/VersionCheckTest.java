/*
 * Drives the version check through the real login and settings screens, with HTTP requests routed
 * to a local VersionServer that advertises release 1.1. The version dialog must show that release
 * with its notes, and its positive button must start a store intent for this app's package.
 */
package com.aldevia.mesh.bluetooth.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import update.VersionServer;

/**
 * Settings → Version: a newer version on the server is offered, and Update opens this app's page in
 * the store.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void newerVersionOpensThisAppsStorePage() {
        AppDriver.demoHome(AppDriver.USER);
        VersionServer versions = new VersionServer();
        // These JVM-wide proxy properties send plain HTTP requests to the local server, on the
        // port its start returned.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + versions.start());
        versions.setLatest("1.1", "Faster scenes");
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        // Waits out the login before the next screen is tapped.
        AppDriver.idle(3000);
        app.tap("skip_button").tap("tab_setting").tap("setting_version").tap("version_lay");
        AppDriver.idle(1000);
        assertTrue(app.screen(), app.screen().contains("v1.1\nFaster scenes"));

        // Captured before the click, since the store intent is recorded on this activity's shadow
        // and read back from it.
        Activity screen = app.top();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.aldevia.mesh.bluetooth"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }
}
