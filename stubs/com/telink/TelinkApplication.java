/** Stand-in for the Telink light SDK's TelinkApplication: starts the light service in-process and dispatches its events (not the real SDK). */
package com.telink;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {

    /** Set in onCreate, so the light service can reach the application before the app's own getter is set. */
    private static TelinkApplication instance;

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LightService service;

    public static TelinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Nothing to set up: the simulated mesh needs no Bluetooth adapter.
     */
    public void doInit() {
    }

    public void doDestroy() {
        listeners.clear();
        service.onDestroy();
    }

    /**
     * No Bluetooth host here, so the service is created in-process instead of bound.
     */
    public void startLightService(Class<? extends LightService> serviceClass) {
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.onCreate();
        dispatchEvent(new ServiceEvent(ServiceEvent.SERVICE_CONNECTED));
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every event type.
     */
    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Hands the event, on the main thread, to the listeners of its type.
     */
    public void dispatchEvent(final Event<String> event) {
        handler.post(() -> {
            List<EventListener<String>> list = listeners.get(event.getType());
            if (list != null) {
                for (EventListener<String> listener : new ArrayList<>(list)) {
                    listener.performed(event);
                }
            }
        });
    }
}
