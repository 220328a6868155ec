/*
 * Checks that the launcher entry is the login screen and that logging in offline lands on
 * MainActivity, whose four tabs must each accept a tap.
 */
package com.aldevia.mesh.bluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAtLoginAndEntersOfflineToTheTabs() throws Exception {
        // Resolved through the package manager, so this follows the manifest's launcher activity
        // rather than a class the test picks.
        Intent launch = MyApplication.getApp().getPackageManager().getLaunchIntentForPackage(MyApplication.getApp().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.tap("login_offline");
        Activity main = app.top();
        assertTrue(main instanceof MainActivity);
        // The tabs are tapped in this order, so the screen checked afterwards is the settings
        // tab's.
        for (String tab : new String[]{"tab_home", "tab_room", "tab_scene", "tab_setting"}) {
            app.tap(tab);
        }
        assertTrue(app.screen(), app.screen().contains("Devices"));
    }
}
