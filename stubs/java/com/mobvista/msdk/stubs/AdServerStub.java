// Stands in for the ad server and its file host (an outside service) in the tests:
// it serves the offer wall page, campaigns, clicks, reports, tracking and the files
// under stubs/ on 127.0.0.1, and records every request it is asked.
package com.mobvista.msdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdServerStub {
    private static final Path FILES = Paths.get("stubs", "files");
    private static final Path CAMPAIGNS = Paths.get("stubs", "data", "campaigns.json");

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private AdServerStub(HttpServer server) {
        this.server = server;
    }

    public static AdServerStub start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AdServerStub stub = new AdServerStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(query == null ? path : path + "?" + query);
        }
        try {
            if (path.equals("/offerwall/index.html")) {
                sendFile(ex, "offerwall.html");
            } else if (path.equals("/offerwall/campaigns")) {
                Set<String> exclude = new HashSet<>();
                String raw = param(query, "exclude_ids");
                JSONArray ids = new JSONArray(raw == null || raw.isEmpty() ? "[]" : raw);
                for (int i = 0; i < ids.length(); i++) {
                    exclude.add(ids.getString(i));
                }
                JSONArray kept = new JSONArray();
                for (JSONObject c : campaigns()) {
                    if (!exclude.contains(c.optString("id"))) {
                        kept.put(c);
                    }
                }
                byte[] body = new JSONObject().put("campaigns", kept).toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json", body);
            } else if (path.startsWith("/click/")) {
                String id = path.substring("/click/".length());
                for (JSONObject c : campaigns()) {
                    if (id.equals(c.optString("id"))) {
                        ex.getResponseHeaders().set("Location", "market://details?id=" + c.optString("package_name"));
                        ex.sendResponseHeaders(302, -1);
                        return;
                    }
                }
                text(ex, 404, "not found");
            } else if (path.equals("/report") || path.equals("/addReward") || path.startsWith("/track/")) {
                text(ex, 200, "ok");
            } else if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else {
                text(ex, 404, "not found");
            }
        } catch (JSONException e) {
            text(ex, 500, e.toString());
        } finally {
            ex.close();
        }
    }

    // The campaigns of stubs/data/campaigns.json, with {host} made this server's address.
    private List<JSONObject> campaigns() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(CAMPAIGNS), StandardCharsets.UTF_8);
        JSONArray all = new JSONArray(text.replace("{host}", getAddress()));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if ((eq < 0 ? pair : pair.substring(0, eq)).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void sendFile(HttpExchange ex, String name) throws IOException {
        Path file = FILES.resolve(name);
        if (!Files.isRegularFile(file)) {
            text(ex, 404, "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
