/*
 * Drives the login screen end to end with AppDriver: a failed and then a successful login, the
 * data a login stores and downloads, the main tabs, restart, logout and offline use, and two ways
 * the session is lost. Both tests use the login helper, which launches LoginActivity, submits the
 * shared user with a given password and waits 3 s. NAME_ASCENDING ordering makes a_ run before b_.
 * Each test begins by seeding the demo home with AppDriver.demoHome.
 */
package com.aldevia.mesh.bluetooth.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.Constant;
import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.R;
import com.aldevia.mesh.bluetooth.http.RefreshTokenService;
import com.aldevia.mesh.bluetooth.manage.PlaceManage;
import com.aldevia.mesh.bluetooth.ui.MainActivity;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Logging in to the cloud stand-in and getting the home down; losing the login. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    /**
     * Returns the driver on whatever screen the login led to, so a failed login leaves
     * LoginActivity on top for a retry on the same driver, as a_ does.
     */
    private static AppDriver login(String password) {
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", password).tap("login_btn");
        AppDriver.idle(3000);
        return app;
    }

    /** Runs first, on fresh managers. */
    @Test
    public void a_logsInAndGetsTheHomeDown() {
        AppDriver.demoHome(AppDriver.USER);
        // A wrong password must show the server's message as a toast and keep the login screen, so
        // the retry below needs no relaunch.
        AppDriver app = login("wrong");
        assertEquals("password error", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginActivity);
        app.type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        // A successful login saves the password and the account's nickname, starts
        // RefreshTokenService and downloads the home whose mesh name is AppDriver.MESH; get(0)
        // needs at least one place to have been fetched.
        assertEquals(AppDriver.PASSWORD, SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
        assertEquals("Demo", SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
        assertEquals(RefreshTokenService.class.getName(),
                Shadows.shadowOf(MyApplication.getApp()).getNextStartedService().getComponent().getClassName());
        assertEquals(AppDriver.MESH, PlaceManage.getPlaceManage().getPlaces().get(0).getMeshName());
        app.tap("skip_button");
        // screen() joins view texts with newlines, so this checks that both demo lights are listed
        // and in this order.
        assertTrue(app.screen(), app.screen().contains("Desk lamp\nCeiling"));
        assertTrue(app.tap("tab_room").screen().contains("Living room"));
        assertTrue(app.tap("tab_scene").screen().contains("Evening"));

        // A stored login goes on by itself; after a logout the login screen waits, and going on
        // offline finds the lights still connected.
        assertTrue(app.restart().top() instanceof MainActivity);
        // Logout goes through Settings → Account and must land back on LoginActivity, not on the
        // main screen.
        app.tap("tab_setting").tap("setting_account").tap("account_logout_btn");
        assertTrue(app.top() instanceof LoginActivity);
        // Going on offline skips the cloud; after 1 s the lost-connection layout must be GONE.
        app.tap("login_offline");
        AppDriver.idle(1000);
        assertEquals(View.GONE, app.top().findViewById(R.id.lost_connect_layout).getVisibility());
    }

    /**
     * Starts again from a freshly seeded demo home, using the login helper with the right
     * password.
     */
    @Test
    public void b_refusedTokenAndLoginElsewhereReturnToLogin() {
        AppDriver.demoHome(AppDriver.USER);
        AppDriver app = login(AppDriver.PASSWORD);
        app.tap("skip_button").tap("tab_setting").tap("setting_home");
        // From here the cloud rejects tokens, so the next push the app makes fails.
        AppDriver.cloud().refuseTokens(true);
        app.tap("manage_shortcut_rightviwe"); // the scene leaves the home page: a push the cloud refuses
        AppDriver.idle(1000);
        // The refusal must surface as the need_login dialog; confirming it returns to login with
        // the stored password cleared to an empty string.
        assertTrue(app.screen(), app.screen().contains(app.top().getString(R.string.need_login)));
        app.tap("dialog_positive_btn");
        assertTrue(app.top() instanceof LoginActivity);
        assertEquals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));

        // Tokens are accepted again before the retry, or the new login would fail the same way.
        AppDriver.cloud().refuseTokens(false);
        app.type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("tab_setting").tap("setting_account").tap("back");
        // When the cloud reports a login elsewhere for the same user, the where_login dialog must
        // appear within 500 ms, and confirming it returns to LoginActivity.
        AppDriver.cloud().loginElsewhere(AppDriver.USER);
        AppDriver.idle(500);
        assertTrue(app.screen(), app.screen().contains(app.top().getString(R.string.where_login)));
        app.tap("dialog_positive_btn");
        assertTrue(app.top() instanceof LoginActivity);
    }
}
