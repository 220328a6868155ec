/*
 * Seeds NotifyManage with a message dated 24 hours back, logs in and runs the first scene from the
 * scene tab. It then checks that the notifications screen groups the messages by day and that
 * Clear removes them.
 */
package com.aldevia.mesh.bluetooth.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.bean.NotifyMsg;
import com.aldevia.mesh.bluetooth.manage.NotifyManage;
import com.aldevia.mesh.bluetooth.ui.NotifyActivity;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Running a scene leaves a message; the notifications screen lists it under Today, an older one
 * under Yesterday, and Clear empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    @Test
    public void executedSceneIsListedByDayAndCleared() {
        AppDriver.demoHome(AppDriver.USER);
        NotifyMsg old = new NotifyMsg();
        old.setName("Wake up");
        old.setMsg("was executed");
        // This is 24 hours before now, so it falls on the previous day and is listed under
        // Yesterday.
        old.setTime(System.currentTimeMillis() - 24L * 3600 * 1000);
        NotifyManage.getIns().addNotifyMsg(old);
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        app.tap("skip_button").tap("tab_scene").tap("item_device_image");
        AppDriver.idle(500);
        // The scene run is confirmed on the simulated lamp before its notification is checked.
        assertEquals(0xFF8800, SimulatedMesh.find(1).color);
        app.tap("notify_icon");
        assertTrue(app.top() instanceof NotifyActivity);
        String screen = app.screen();
        // (?s) lets . match newlines, so the pattern needs Today followed by the Evening line, and
        // later Yesterday followed by the older line, each line being the name, a space and the
        // message.
        assertTrue(screen, screen.matches("(?s).*Today\nEvening was executed\n.*Yesterday\nWake up was executed\n.*"));
        app.tap("Clear");
        // After Clear, neither message is left on screen.
        assertFalse(app.screen(), app.screen().contains("executed"));
    }
}
