package com.aldevia.mesh.bluetooth.http;

import com.aldevia.mesh.bluetooth.MyApplication;
import com.aldevia.mesh.bluetooth.bean.Share;
import com.aldevia.mesh.bluetooth.bean.SubscribeDevice;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the xlink cloud REST API. The base URL is the "xlink.api.url" system property, and
 * results are delivered on the calling thread's looper (the main thread).
 */
public class HttpAgent {
    /**
     * Token answers are read as a flat map of text, so numbers such as user_id arrive as strings.
     */
    private static final Type STRING_MAP = new TypeToken<Map<String, String>>() {}.getType();
    private static HttpAgent instance;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final Gson gson = new Gson();

    private HttpAgent() {
        // Failures are reported at once; the callers decide whether to retry.
        client.setMaxRetriesAndTimeout(0, 0);
    }

    /**
     * Created on first call; all requests share this one client and its settings.
     */
    public static HttpAgent Instance() {
        if (instance == null) {
            instance = new HttpAgent();
        }
        return instance;
    }

    /** Result of a cloud request. */
    public interface ResultCallback<T> {
        void onSuccess(int statusCode, T response);

        void onError(Header[] headers, Error error);
    }

    /** Cloud error: the code of the error JSON, 1001001 when the cloud cannot be reached. */
    public static class Error {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /** Logs in; the result has user_id, authorize, access_token and refresh_token. */
    public void login(String user, String pwd, ResultCallback<Map<String, String>> callback) {
        // The user name is sent as the e-mail field.
        send("POST", "/v2/user_auth", body("email", user, "password", pwd), STRING_MAP, callback);
    }

    /** Gets a new access_token and refresh_token. */
    public void refreshToken(String refreshToken, ResultCallback<Map<String, String>> callback) {
        send("POST", "/v2/user/token/refresh", body("refresh_token", refreshToken), STRING_MAP, callback);
    }

    /** User info JSON (nickname, email). */
    public void getUserInfo(int userId, ResultCallback<String> callback) {
        send("GET", "/v2/user/" + userId, null, String.class, callback);
    }

    public void modifyNickname(int userId, String nickname, ResultCallback<String> callback) {
        send("PUT", "/v2/user/" + userId, body("nickname", nickname), String.class, callback);
    }

    public void resetPassword(String oldPwd, String newPwd, ResultCallback<String> callback) {
        send("PUT", "/v2/user/password/reset", body("old_password", oldPwd, "new_password", newPwd), String.class, callback);
    }

    /** Asks the cloud to mail a password reset to the account. */
    public void forgetPasswd(String email, ResultCallback<String> callback) {
        send("POST", "/v2/user/password/forgot", body("email", email), String.class, callback);
    }

    /** Homes (hub devices) the user is subscribed to. */
    public void getSubscribeList(int userId, ResultCallback<List<SubscribeDevice>> callback) {
        // The TypeToken keeps the element type, so Gson builds SubscribeDevice objects, not maps.
        send("GET", "/v2/user/" + userId + "/subscribe/devices", null, new TypeToken<List<SubscribeDevice>>() {}.getType(), callback);
    }

    /** The home's property JSON document. */
    public void getDeviceProperty(String deviceId, ResultCallback<String> callback) {
        send("GET", "/v2/device/" + deviceId + "/property", null, String.class, callback);
    }

    /** Replaces the home's property document with the map, serialised with Gson field names. */
    public void setDeviceProperty(String deviceId, Map<String, Object> property, ResultCallback<String> callback) {
        // Each bean's fields are written under their own names, so renaming a field changes the
        // cloud document.
        send("POST", "/v2/device/" + deviceId + "/property", property, String.class, callback);
    }

    /** Invites the account with this email to the home. */
    public void shareDevice(int deviceId, String email, ResultCallback<String> callback) {
        // device_id goes out as a JSON number.
        send("POST", "/v2/share/device", body("device_id", deviceId, "user", email), String.class, callback);
    }

    /** Invitations from and to the user. */
    public void getShareList(ResultCallback<List<Share>> callback) {
        send("GET", "/v2/share/device/list", null, new TypeToken<List<Share>>() {}.getType(), callback);
    }

    public void acceptShare(String inviteCode, ResultCallback<String> callback) {
        send("POST", "/v2/share/device/accept", body("invite_code", inviteCode), String.class, callback);
    }

    public void denyShare(String inviteCode, ResultCallback<String> callback) {
        send("POST", "/v2/share/device/deny", body("invite_code", inviteCode), String.class, callback);
    }

    public void cancelShare(String inviteCode, ResultCallback<String> callback) {
        send("POST", "/v2/share/device/cancel", body("invite_code", inviteCode), String.class, callback);
    }

    /**
     * Takes key, value pairs: body("a", 1, "b", 2) gives {a=1, b=2}. Keys must be Strings, an odd
     * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> body(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Sends the body as JSON (GET when it is null) with the Access-Token header, and parses the
     * response as the type (String = the raw text).
     */
    private <T> void send(String method, String path, Object body, final Type type, final ResultCallback<T> callback) {
        // Read on every request, so setting the property takes effect at the next call.
        String url = System.getProperty("xlink.api.url", "https://api2.xlink.cn") + path;
        // Read on every request, so a refreshed token is sent by the next call.
        Header[] headers = {new BasicHeader("Access-Token", MyApplication.getApp().getAccessToken())};
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // String.class hands over the raw text; any other type is parsed with Gson.
                callback.onSuccess(statusCode, type == String.class ? (T) response : (T) gson.fromJson(response, type));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Error error;
                try {
                    // Expects {"error": {"code": ..., "msg": ...}}. A null body or text that is
                    // not a JSON object lands in the catch; an object without "error" gives a null
                    // error.
                    error = gson.fromJson(JsonParser.parseString(response).getAsJsonObject().get("error"), Error.class);
                } catch (RuntimeException e) {
                    // No error JSON: the cloud was not reached.
                    error = new Error();
                    error.code = 1001001;
                    // The throwable's text, or "null" when there is none.
                    error.msg = String.valueOf(throwable);
                }
                callback.onError(headers, error);
            }
        };
        // A null body always means GET, whatever method is named; of the rest only "PUT" is put
        // and every other method is posted.
        if (body == null) {
            // No Android context is passed.
            client.get(null, url, headers, null, handler);
        } else if (method.equals("PUT")) {
            client.put(null, url, headers, new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON), null, handler);
        } else {
            client.post(null, url, headers, new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON), null, handler);
        }
    }
}
