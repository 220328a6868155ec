/** Stand-in for the xlink SDK's XlinkAgent (not the real SDK): an in-process cloud connection that answers on the main thread and receives notices from the cloud stand-in (io.xlink.cloud.CloudServer). */
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

public class XlinkAgent {
    private static XlinkAgent instance;
    private final List<XlinkNetListener> listeners = new ArrayList<XlinkNetListener>();
    private boolean connectedLocal;
    private volatile int userId;

    public static XlinkAgent getInstance() {
        if (instance == null) {
            instance = new XlinkAgent();
        }
        return instance;
    }

    /**
     * Starts a fresh agent for the application, with no listeners and no connection.
     */
    public static void init(Context context) {
        instance = new XlinkAgent();
    }

    /**
     * The stand-in has no connection-manager server: notices come from the cloud stand-in in this process.
     */
    public static void setCMServer(String host, int port) {
    }

    public void addXlinkListener(XlinkNetListener listener) {
        listeners.add(listener);
    }

    /**
     * Logs in to the cloud as the user appid; listeners get onLogin(0) on the main thread.
     */
    public int login(int appid, String authKey) {
        userId = appid;
        each(l -> l.onLogin(0));
        return 0;
    }

    /**
     * Opens the local connection; listeners get onStart(0) on the main thread.
     */
    public int start() {
        connectedLocal = true;
        each(l -> l.onStart(0));
        return 0;
    }

    /**
     * Drops the local and cloud connections.
     */
    public void stop() {
        connectedLocal = false;
        userId = 0;
    }

    /**
     * The cloud drops the connection (code 3: the account logged in on another phone); listeners
     * get onDisconnect(code) on the main thread (used by the cloud stand-in).
     */
    public void disconnect(int code) {
        userId = 0;
        each(l -> l.onDisconnect(code));
    }

    public boolean isConnectedLocal() {
        return connectedLocal;
    }

    public boolean isConnectedOuterNet() {
        return userId != 0;
    }

    /**
     * Id of the user logged in to the cloud, 0 when not connected (used by the cloud stand-in).
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Hands a cloud notice to the listeners on the main thread (used by the cloud stand-in).
     */
    public void notifyListeners(EventNotify notify) {
        each(l -> l.onEventNotify(notify));
    }

    private void each(Consumer<XlinkNetListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> new ArrayList<XlinkNetListener>(listeners).forEach(call));
    }
}
