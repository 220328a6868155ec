/** Stand-in for the xlink SDK's XlinkNetListener (not the real SDK): the agent's connection and notice callbacks. */
package io.xlink.wifi.sdk.listener;

import java.util.List;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;

public interface XlinkNetListener {
    void onStart(int code);

    void onLogin(int code);

    void onLocalDisconnect(int code);

    void onDisconnect(int code);

    void onRecvPipeData(short code, XDevice device, byte[] data);

    void onRecvPipeSyncData(short code, XDevice device, byte[] data);

    void onDeviceStateChanged(XDevice device, int state);

    void onDataPointUpdate(XDevice device, List<DataPoint> dataPoints, int code);

    void onEventNotify(EventNotify eventNotify);
}
