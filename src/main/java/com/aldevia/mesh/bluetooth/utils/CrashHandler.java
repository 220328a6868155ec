/*
 * Installs a process-wide handler for uncaught exceptions that logs each crash with its thread
 * name and then passes it on.
 */
package com.aldevia.mesh.bluetooth.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them to the handler that was installed before.
 */
public class CrashHandler {

    public static void init(Context context) {
        // The earlier handler is captured before it is replaced, so the chain is kept; when there
        // was none, the crash is only logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
