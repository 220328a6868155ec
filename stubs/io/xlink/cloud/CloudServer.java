/** Stand-in for the xlink cloud REST service (not the real cloud): an in-memory server on 127.0.0.1 answering the requests HttpAgent makes; accounts and homes are put in by a test or the start. */
package io.xlink.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.EventNotify;

public class CloudServer {
    private final Gson gson = new Gson();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<Integer, Home> homes = new LinkedHashMap<>();
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private boolean refuseTokens;
    private int nextId = 1;
    private HttpServer server;

    private static class Account {
        int id;
        String email, password, nickname;
    }

    private static class Home {
        int id, accessKey;
        String mac, property = "{}";
        /** Subscribed user id -> role (0 owner, 1 shared). */
        Map<Integer, Integer> roles = new LinkedHashMap<>();
    }

    /** Serialised with the field names of the app's Share bean. */
    private static class Invite {
        String invite_code, from_user, to_user, state = "pending";
        int device_id;
    }

    /** A refused request: HTTP status code / 10000 with {"error":{"code","msg"}}. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts serving on a free port and returns the base URL. */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int addAccount(String email, String password, String nickname) {
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = password;
        a.nickname = nickname;
        accounts.put(a.id, a);
        return a.id;
    }

    /** Adds a home hub owned (role 0) by the account and returns its device id. */
    public synchronized int addHome(String ownerEmail, String mac, int accessKey) {
        Home h = new Home();
        h.id = nextId++;
        h.mac = mac;
        h.accessKey = accessKey;
        h.roles.put(account(ownerEmail).id, 0);
        homes.put(h.id, h);
        return h.id;
    }

    /** Sets a home's property as another phone would: every subscriber is notified. */
    public synchronized void setProperty(int deviceId, String json) {
        storeProperty(home(deviceId), json, 0);
    }

    public synchronized String getProperty(int deviceId) {
        return home(deviceId).property;
    }

    /** While true every access or refresh token is refused with 4031003. */
    public synchronized void refuseTokens(boolean refuse) {
        refuseTokens = refuse;
    }

    /** Another phone connects with the account: the agent connected as it is dropped with code 3. */
    public synchronized void loginElsewhere(String email) {
        if (account(email).id == XlinkAgent.getInstance().getUserId()) {
            XlinkAgent.getInstance().disconnect(3);
        }
    }

    /** Hands a notice to XlinkAgent's listeners (main thread). */
    public void notifyAgent(int messageType, String json) {
        EventNotify notify = new EventNotify();
        notify.messageType = messageType;
        notify.notifyData = json.getBytes(StandardCharsets.UTF_8);
        XlinkAgent.getInstance().notifyListeners(notify);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        int status = 200;
        Object out;
        try {
            JsonObject in = raw.isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            int id = 0;
            for (String segment : path.split("/")) {
                if (segment.matches("\\d+")) {
                    id = Integer.parseInt(segment);
                }
            }
            out = answer(ex.getRequestMethod() + " " + path.replaceAll("/\\d+(?=/|$)", "/*"), id, in, raw,
                    ex.getRequestHeaders().getFirst("Access-Token"));
        } catch (Failure f) {
            status = f.code / 10000;
            out = Map.of("error", Map.of("code", f.code, "msg", f.getMessage()));
        }
        byte[] bytes = (out instanceof String ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object answer(String route, int id, JsonObject in, String raw, String token) {
        switch (route) {
            case "POST /v2/user_auth": {
                Account a = account(text(in, "email"));
                if (!a.password.equals(text(in, "password"))) {
                    throw new Failure(4001007, "password error");
                }
                Map<String, Object> out = issueTokens(a.id);
                out.put("user_id", a.id);
                out.put("authorize", UUID.randomUUID().toString());
                return out;
            }
            case "POST /v2/user/password/forgot": {
                String email = text(in, "email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Failure(4001008, "email format error");
                }
                account(email);
                return "{}";
            }
            case "POST /v2/user/token/refresh": {
                Integer user = refreshTokens.remove(text(in, "refresh_token"));
                if (user == null || refuseTokens) {
                    throw new Failure(4031003, "invalid token");
                }
                return issueTokens(user);
            }
        }
        Integer user = accessTokens.get(token);
        if (user == null || refuseTokens) {
            throw new Failure(4031003, "invalid access token");
        }
        Account me = accounts.get(user);
        switch (route) {
            case "PUT /v2/user/password/reset":
                if (!me.password.equals(text(in, "old_password"))) {
                    throw new Failure(4001007, "password error");
                }
                me.password = text(in, "new_password");
                return "{}";
            case "GET /v2/user/*": {
                Account a = account(id);
                return Map.of("id", a.id, "email", a.email, "nickname", a.nickname);
            }
            case "PUT /v2/user/*":
                account(id).nickname = text(in, "nickname");
                return "{}";
            case "GET /v2/user/*/subscribe/devices": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Home h : homes.values()) {
                    if (h.roles.containsKey(id)) {
                        list.add(Map.of("id", h.id, "mac", h.mac, "access_key", h.accessKey, "role", h.roles.get(id)));
                    }
                }
                return list;
            }
            case "GET /v2/device/*/property":
                return home(id).property;
            case "POST /v2/device/*/property":
                storeProperty(home(id), raw, user);
                return "{}";
            case "POST /v2/share/device": {
                Invite invite = new Invite();
                invite.invite_code = String.valueOf(nextId++);
                invite.from_user = me.email;
                invite.to_user = account(text(in, "user")).email;
                invite.device_id = home(in.get("device_id").getAsInt()).id;
                invites.put(invite.invite_code, invite);
                return Map.of("invite_code", invite.invite_code);
            }
            case "GET /v2/share/device/list": {
                List<Invite> list = new ArrayList<>();
                for (Invite invite : invites.values()) {
                    if (me.email.equals(invite.from_user) || me.email.equals(invite.to_user)) {
                        list.add(invite);
                    }
                }
                return list;
            }
            case "POST /v2/share/device/accept": {
                Invite invite = invite(text(in, "invite_code"));
                int invitee = account(invite.to_user).id;
                invite.state = "accept";
                homes.get(invite.device_id).roles.put(invitee, 1);
                tell(homes.get(invite.device_id).roles.keySet(), 3, invite.device_id);
                return "{}";
            }
            case "POST /v2/share/device/deny":
            case "POST /v2/share/device/cancel": {
                Invite invite = invites.remove(invite(text(in, "invite_code")).invite_code);
                // Cancelling an accepted share unsubscribes the invitee, who is told (type 3).
                int invitee = account(invite.to_user).id;
                if ("accept".equals(invite.state) && homes.get(invite.device_id).roles.remove(invitee, 1)) {
                    tell(Set.of(invitee), 3, invite.device_id);
                }
                return "{}";
            }
        }
        throw new Failure(4041000, "no such api: " + route);
    }

    private Map<String, Object> issueTokens(int user) {
        Map<String, Object> out = new HashMap<>();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        out.put("access_token", access);
        out.put("refresh_token", refresh);
        // Tokens issued here never expire: an access token keeps working until refuseTokens is
        // set, whatever expire_in says, unlike the xlink cloud, whose access tokens lapse after
        // expire_in seconds and must then be refreshed.
        out.put("expire_in", 7200);
        return out;
    }

    /** Stores the property and notifies (type 5) the subscribers other than the user who set it. */
    private void storeProperty(Home home, String json, int fromUser) {
        home.property = json;
        Set<Integer> others = new HashSet<>(home.roles.keySet());
        others.remove(fromUser);
        tell(others, 5, home.id);
    }

    /** Notifies the agent when it is logged in as one of the users. */
    private void tell(Set<Integer> users, int messageType, int deviceId) {
        if (users.contains(XlinkAgent.getInstance().getUserId())) {
            notifyAgent(messageType, "{\"device_id\":" + deviceId + "}");
        }
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) ? in.get(key).getAsString() : "";
    }

    private Account account(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        throw new Failure(4041011, "user not exists");
    }

    private Account account(int id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new Failure(4041011, "user not exists");
        }
        return a;
    }

    private Home home(int id) {
        Home h = homes.get(id);
        if (h == null) {
            throw new Failure(4041000, "device not exists");
        }
        return h;
    }

    private Invite invite(String code) {
        Invite invite = invites.get(code);
        if (invite == null) {
            throw new Failure(4041000, "invitation not exists");
        }
        return invite;
    }
}
