package com.aldevia.mesh.bluetooth;

import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import update.VersionServer;

/**
 * The start (not run as a test): the stand-ins (a demo account and home, the lights and a factory remote in range, a
 * version server offering 1.1), then the login screen. -Dstart.do="type edit_user demo@example.com; tap Login; ..." drives it further, one
 * command at a time: type ID TEXT, tap TEXT|ID, long TEXT|ID, back, restart, unplug ADDRESS, cloud, wait MS, shot NAME (ID#k is
 * the k-th view with that id or text, from 0).
 * Each step prints the screen's texts; pictures go to target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The demo home's id, read by the cloud command.
     */
    private int home;

    @Test
    public void start() throws Exception {
        home = AppDriver.demoHome(AppDriver.USER);
        // A second factory device in range, besides the one demoHome adds.
        SimulatedMesh.addFactoryLight("A4:C1:38:10:00:09", 241, "V2.0");
        VersionServer versions = new VersionServer();
        // Plain HTTP requests made through HttpURLConnection go through the version server as a
        // proxy, so it answers whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + versions.start());
        versions.setLatest("1.1", "Faster scenes");
        System.out.println("demo account " + AppDriver.USER + " / " + AppDriver.PASSWORD);
        AppDriver app = new AppDriver();
        app.launch(LoginActivity.class);
        step(app, "shot login");
        // Commands are split on ';', so typed text cannot hold one; blank commands are skipped.
        for (String command : System.getProperty("start.do", "").split(";")) {
            if (!command.trim().isEmpty()) {
                step(app, command.trim());
            }
        }
    }

    private void step(AppDriver app, String command) throws Exception {
        // Only the first space ends the command, so tap texts may hold spaces. For type, the id
        // ends at the next space, the rest is the text, and a missing text types an empty one.
        String[] w = command.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "type":
                String[] t = arg.split(" ", 2);
                app.type(t[0], t.length > 1 ? t[1] : "");
                break;
            case "tap":
                app.tap(arg);
                break;
            case "long":
                app.longTap(arg);
                break;
            case "back":
                app.back();
                break;
            case "restart":
                app.restart();
                break;
            case "cloud":
                System.out.println("cloud document: " + AppDriver.cloud().getProperty(home));
                break;
            case "unplug":
                // The argument is parsed as a decimal int.
                SimulatedMesh.lights.remove(SimulatedMesh.find(Integer.parseInt(arg)));
                break;
            case "wait":
                AppDriver.idle(Long.parseLong(arg));
                break;
            case "shot":
                app.shot(new File("target/start-" + arg + ".png"));
                break;
            default:
                throw new IllegalArgumentException(command);
        }
        // top() is null once every screen has finished, so there is no screen to print.
        if (app.top() == null) {
            System.out.println("> " + command + "  [the app has closed]");
            return;
        }
        // The toast is the latest of the run and may come from an earlier step.
        System.out.println("> " + command + "  [" + app.top().getClass().getSimpleName() + "]  toast: "
                + ShadowToast.getTextOfLatestToast() + "\n" + app.screen());
    }
}
