/*
 * Opens the Desk lamp's control with openDeskLamp, drags its brightness bar with synthetic touch
 * events and taps a colour swatch. It then checks that the simulated lamp takes both values and
 * that Ceiling keeps brightness 100. openDeskLamp is package-visible, so other tests in this
 * package can start from the same screen.
 */
package com.aldevia.mesh.bluetooth.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.aldevia.mesh.bluetooth.AppDriver;
import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings → Devices, long press on a light: the brightness and colour set on its control reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCtrlTest {

    /**
     * Logs in to the demo home and long-presses the first light (Desk lamp, address 1) in the
     * device list.
     */
    static AppDriver openDeskLamp() {
        AppDriver.demoHome(AppDriver.USER);
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        app.type("edit_user", AppDriver.USER).type("edit_password", AppDriver.PASSWORD).tap("login_btn");
        AppDriver.idle(3000);
        // longTap acts on the first item_device_image, and the next check requires that device to
        // be the Desk lamp.
        app.tap("skip_button").tap("tab_setting").tap("Devices").longTap("item_device_image");
        assertTrue(app.screen(), app.screen().startsWith("Desk lamp"));
        return app;
    }

    @Test
    public void brightnessAndColourReachTheLight() {
        AppDriver app = openDeskLamp();
        SeekBar bar = (SeekBar) app.find("light_bright");
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at a third of the width set the progress by position,
        // roughly a third of the range; only 0 < progress < 100 is asserted.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 3f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 3f, 5, 0));
        app.tap("image_color3");
        AppDriver.idle(500);
        SimulatedMesh.Light lamp = SimulatedMesh.find(1);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        // The lamp's brightness must equal the bar's progress exactly, with no scaling between
        // them.
        assertEquals(bar.getProgress(), lamp.brightness);
        assertEquals(0xFFEB3B, lamp.color);
        // Ceiling keeps 100, so the change reached only address 1.
        assertEquals(100, SimulatedMesh.find(2).brightness);
    }
}
