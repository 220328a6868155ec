/** Stand-in for the app-version check server (not the real one): a small local HTTP server that runs reach through http.proxyHost/http.proxyPort; it answers checkAppVersion from the latest version a test sets. */
package update;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VersionServer {
    private HttpServer server;
    private String version = "0";
    private String content = "";

    /** Starts serving on a free port of 127.0.0.1 and returns the port (the proxy port). */
    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the latest published version and its release notes. */
    public synchronized void setLatest(String version, String content) {
        this.version = version;
        this.content = content;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("GET") || !ex.getRequestURI().getPath().contains("checkAppVersion")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String current = "";
        for (String pair : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
            if (pair.startsWith("curVersion=")) {
                current = pair.substring("curVersion=".length());
            }
        }
        String code = newer(version, current) ? "1" : "0";
        byte[] bytes = new Gson().toJson(Map.of("code", code, "content", content, "version", version)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Compares dotted versions number by number; parts that are not numbers count as 0. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i]);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
