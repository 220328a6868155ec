/*
 * Sets up a second cloud account with a minimal home of its own, then has the owner share the demo
 * home from Settings → Share by entering that account in a dialog. The owner logs out, and the
 * second account logs in on the same driver, accepts the invitation and switches to the owner's
 * home from the title. login only fills the form and waits 3 s, so it works whenever LoginActivity
 * is on top.
 */
package com.aldevia.mesh.bluetooth.places;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The owner shares the home; a second account on the same phone accepts and switches to it. */
@RunWith(RobolectricTestRunner.class)
public class ShareHomeTest {
    private static final String FRIEND = "friend@example.com";

    @Test
    public void sharedHomeShowsForTheSecondAccount() {
        AppDriver.demoHome(AppDriver.USER);
        AppDriver.cloud().addAccount(FRIEND, AppDriver.PASSWORD, "Friend");
        // The friend's own home has only a last-use time and an admin, so only the owner's home
        // has a scene, a room and lights.
        AppDriver.cloud().setProperty(AppDriver.cloud().addHome(FRIEND, "A4C138000002", 5678),
                "{\"lastUseDate\":\"2026-12-02 10:00:00\",\"adminBean\":{\"emailAddress\":\"" + FRIEND + "\"}}");
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        login(app, AppDriver.USER).tap("skip_button").tap("tab_setting").tap("setting_share");
        app.tap(app.top().getString(R.string.share_txt));
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(FRIEND);
        app.tap(app.top().getString(R.string.definite_text));
        AppDriver.idle(1000);
        // The share list must show the friend's account followed by the shared_text status.
        assertTrue(app.screen(), app.screen().contains(FRIEND + "\n" + app.top().getString(R.string.shared_text)));

        app.tap("back").tap("tab_setting").tap("setting_account").tap("account_logout_btn");
        login(app, FRIEND).top();
        AppDriver.idle(1000); // the invitation is asked for once the main screen is up
        // Accepts the invitation dialog; the 2 s wait gives the shared home time to load.
        app.tap("dialog_positive_btn");
        AppDriver.idle(2000);
        app.tap("title_home").tap(AppDriver.USER);
        AppDriver.idle(1000);
        // other_family formats the owner's name into the home title, which must come before the
        // owner's scene, room and light.
        String title = app.top().getString(R.string.other_family, AppDriver.USER);
        assertTrue(app.screen(), app.screen().contains(title + "\nEvening\nLiving room\nDesk lamp"));
    }

    private static AppDriver login(AppDriver app, String user) {
        app.type("edit_user", user).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        return app;
    }
}
