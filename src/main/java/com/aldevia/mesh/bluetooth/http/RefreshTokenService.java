package com.aldevia.mesh.bluetooth.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.utils.SharedPreferencesUtil;

import org.apache.http.Header;

import java.util.Map;

/**
 * Keeps the cloud access token valid: refreshes it when started and again before it expires,
 * until the service is stopped.
 */
public class RefreshTokenService extends Service {
    /** Refresh token of the login, replaced by each refresh. */
    public static String refreshToken;
    private final Handler handler = new Handler();
    private boolean stopped;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            HttpAgent.Instance().refreshToken(refreshToken, new HttpAgent.ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> response) {
                    refreshToken = response.get("refresh_token");
                    MyApplication.getApp().setAccessToken(response.get("access_token"));
                    SharedPreferencesUtil.keepShared("access_token", response.get("access_token"));
                    // When a response arrives after onDestroy, the stopped flag keeps it from
                    // posting a new refresh that removeCallbacks could no longer clear. For
                    // example, expire_in 3600 gives 3,240,000 ms, which is 54 minutes.
                    if (!stopped) {
                        // The next refresh comes at 90% of the token's lifetime (seconds).
                        handler.postDelayed(refresh, Integer.parseInt(response.get("expire_in")) * 900L);
                    }
                }

                // A failed refresh schedules nothing, so refreshing resumes only when the service
                // is started again.
                @Override
                public void onError(Header[] headers, HttpAgent.Error error) {
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any pending refresh before running one now, so repeated starts never leave two
        // chains of refreshes.
        handler.removeCallbacks(refresh);
        refresh.run();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopped = true;
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
