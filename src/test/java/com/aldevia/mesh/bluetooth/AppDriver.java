/*
 * Runs the app under Robolectric the way a user would. It keeps its own stack of activity
 * controllers: screens are opened with launch, and after each action top starts any activity a
 * screen asked for, destroys finished ones and resumes the one below. Views are found by resource
 * id name or shown text on the topmost dialog, popup or activity, and tap, longTap, type and back
 * act on them. Static helpers prepare the cloud server and SimulatedMesh with a demo home, and
 * idle turns the main looper so background work can answer.
 */
package com.aldevia.mesh.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aldevia.mesh.bluetooth.ui.account.LoginActivity;
import com.telink.bluetooth.light.SimulatedMesh;

import io.xlink.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app under Robolectric as a user would: it starts the stand-ins, follows the screens the
 * app starts and finishes, taps, types and reads the screen.
 */
public class AppDriver {
    /**
     * Public so tests log in and check against the same values demoHome stores.
     */
    public static final String USER = "demo@example.com";
    public static final String PASSWORD = "demo123";
    public static final String MESH = "A4C138000001";
    public static final int ACCESS_KEY = 1234;
    public static final int ROOM = 0x8001;
    /**
     * Shared by every AppDriver in the run and started at most once.
     */
    private static CloudServer cloud;

    /**
     * Controllers in launch order, last on top; only screens opened through this driver are
     * tracked.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** The cloud stand-in, started once per run; HttpAgent is pointed at it. */
    public static CloudServer cloud() {
        if (cloud == null) {
            cloud = new CloudServer();
            // The address start returns becomes the xlink.api.url property; later calls reuse the
            // server and leave the property alone.
            System.setProperty("xlink.api.url", cloud.start());
        }
        return cloud;
    }

    /**
     * Puts an account, its home (two lights in one room, one scene) in
     * the cloud for the given owner, and the home's lights plus one factory light in range. Returns
     * the home's id.
     */
    public static int demoHome(String owner) {
        cloud().addAccount(owner, PASSWORD, "Demo");
        int home = cloud().addHome(owner, MESH, ACCESS_KEY);
        cloud().setProperty(home, "{\"placeName\":\"Home\",\"createDate\":\"2026-01-01 10:00:00\","
                + "\"lastUseDate\":\"2026-12-01 10:00:00\",\"adminBean\":{\"emailAddress\":\"" + owner + "\",\"username\":\"Demo\"},"
                + "\"bulbsArray\":[{\"deviceAddr\":1,\"displayName\":\"Desk lamp\",\"bulbType\":1,\"icon\":\"lamp\",\"showOnHome\":true,\"curVersion\":\"V1.0\"},"
                + "{\"deviceAddr\":2,\"displayName\":\"Ceiling\",\"bulbType\":1,\"icon\":\"ceiling\",\"showOnHome\":true,\"curVersion\":\"V2.0\"}],"
                + "\"groupsArray\":[{\"groupId\":" + ROOM + ",\"displayName\":\"Living room\",\"iconName\":\"r1\",\"showOnHomeScreen\":true,"
                + "\"bulbsArray\":[{\"deviceAddr\":1},{\"deviceAddr\":2}]}],"
                + "\"sceneArray\":[{\"sceneId\":1,\"name\":\"Evening\",\"isTimer\":false,\"state\":true,\"cycle\":0,\"iconName\":\"s1\","
                + "\"showOnHomeScreen\":true,\"actionArray\":[{\"bright\":0.5,\"bulbIsOn\":true,\"color\":\"#FF8800\",\"bulb\":{\"deviceAddr\":1}}]}],"
                + "\"deviceIdRecord\":2,\"maxGroupAddress\":" + ROOM + "}");
        // Cleared first so this home's two lights, each joined to ROOM, replace lights from an
        // earlier call.
        SimulatedMesh.lights.clear();
        SimulatedMesh.addLight("A4:C1:38:10:00:01", MESH, "" + ACCESS_KEY, 1, 1, "V1.0").groups.add(ROOM);
        SimulatedMesh.addLight("A4:C1:38:10:00:02", MESH, "" + ACCESS_KEY, 2, 1, "V2.0").groups.add(ROOM);
        // Only the first light holds scene 1, matching the scene's single action, which targets
        // device address 1 in the cloud document.
        SimulatedMesh.lights.get(0).scenes.put(1, new int[]{1, 50, 100, 0xFF, 0x88, 0});
        SimulatedMesh.addFactoryLight("A4:C1:38:10:00:03", 1, "V1.0");
        return home;
    }

    /** Runs the main looper for about ms milliseconds, letting threads and sockets answer. */
    public static void idle(long ms) {
        // Runs at least once; each pass runs up to 50 ms of looper tasks and then sleeps 10 ms of
        // real time so other threads move on.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Opens a screen, on a phone that has Bluetooth LE switched on. */
    public <T extends Activity> T launch(Class<T> cls) {
        // Set before every launch so each screen finds Bluetooth LE present and on.
        Shadows.shadowOf(MyApplication.getApp().getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return launch(new Intent(MyApplication.getApp(), cls), cls);
    }

    /** Closes every screen and starts again as a new process would: MyApplication.onCreate, then the launcher screen. */
    public AppDriver restart() {
        // Finishing alone leaves the controllers in the stack; the following top destroys them.
        // onCreate then runs again on the same application object, and the last top follows
        // whatever screens LoginActivity starts.
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        top();
        MyApplication.getApp().onCreate();
        launch(LoginActivity.class);
        top();
        return this;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent, Class<T> cls) {
        // setup creates, starts and resumes the new screen; the previous top is paused and stopped
        // only afterwards.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(c);
        return c.get();
    }

    /** The screen on top, after starting the screens asked for and dropping the finished ones. */
    @SuppressWarnings("unchecked")
    public Activity top() {
        // Repeats until a pass changes nothing, since a newly launched screen may start another
        // and finishing may expose more finished screens.
        boolean changed = true;
        while (changed) {
            changed = false;
            // Iterates over a copy because launch adds to stack inside the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                Intent next = Shadows.shadowOf(c.get()).getNextStartedActivity();
                // An intent without a component names no class to build, so it is printed and
                // skipped.
                if (next != null && next.getComponent() == null) {
                    System.out.println("not a screen of the app: " + next);
                } else if (next != null) {
                    try {
                        launch(next, (Class<Activity>) Class.forName(next.getComponent().getClassName()));
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                    changed = true;
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                // Each finishing screen is destroyed and the new top restarted and resumed;
                // finishing the top of three screens resumes the second.
                if (c.get().isFinishing()) {
                    stack.remove(c);
                    c.pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).start().resume();
                    }
                    changed = true;
                }
            }
            // Lets work posted by launched or resumed screens run before the next pass checks
            // again.
            idle(50);
        }
        // Null once every screen has finished, which callers read as the app having closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private View root() {
        // Only the latest dialog is checked; a showing dialog wins over a popup, and both over the
        // top screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        android.widget.PopupWindow popup = Shadows.shadowOf(MyApplication.getApp()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return top().getWindow().getDecorView();
    }

    /**
     * The shown view whose id name or text is the given one, on the dialog or screen on top;
     * "name#k" is the k-th such view (from 0), e.g. "item_device_image#1" for the second cell.
     */
    public View find(String name) {
        // k is the number after the last '#', or 0 without one: "item_device_image#1" looks for
        // item_device_image and takes the second match.
        int k = name.contains("#") ? Integer.parseInt(name.substring(name.lastIndexOf('#') + 1)) : 0;
        List<View> found = new ArrayList<>();
        find(root(), name.contains("#") ? name.substring(0, name.lastIndexOf('#')) : name, found);
        if (found.size() <= k) {
            // The message carries the screen's texts to show what was there instead.
            throw new AssertionError("no \"" + name + "\" on screen: " + screen());
        }
        return found.get(k);
    }

    private static void find(View v, String name, List<View> found) {
        // A hidden view and all its children are skipped.
        if (!v.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are asked for an entry
        // name. Matches are collected depth first, parent before children, which fixes the order
        // #k counts in.
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f && name.equals(v.getResources().getResourceEntryName(v.getId()))
                || v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), name, found);
            }
        }
    }

    /** Taps a view; a row of a list or grid is tapped through its list, as a finger would. */
    public AppDriver tap(String name) {
        View v = find(name);
        // Climbs from the found view. The first ancestor with a click listener takes the tap,
        // unless a row of an AdapterView comes first, which gets performItemClick with its
        // position and id. A found view that has its own listener never meets either test.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (!v.hasOnClickListeners() && child.hasOnClickListeners()) { v = child; break; }
            if (!v.hasOnClickListeners() && child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                top();
                return this;
            }
        }
        // Reached when the view has its own listener or no ancestor qualified.
        v.performClick();
        top();
        return this;
    }

    public AppDriver longTap(String name) {
        View v = find(name);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        top();
        return this;
    }

    public AppDriver type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        return this;
    }

    public AppDriver back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog gets the back press; otherwise the top screen gets a down and up pair
        // of back key events, as a hardware key sends.
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            Activity a = top();
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        top();
        return this;
    }

    /** The texts shown on the dialog or screen on top, one per line. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        texts(root(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        // Empty texts are skipped; order is depth first, as in find.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Saves a picture of the screen on top (native graphics mode). */
    public void shot(File file) throws Exception {
        View v = root();
        // Kept at least 1x1 because createBitmap rejects a zero width or height, as on a view not
        // yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bitmap));
        // Creates missing folders, so the file must have a parent path such as
        // target/start-login.png.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
