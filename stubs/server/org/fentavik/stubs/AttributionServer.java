/*
 * Stand-in for the attribution server behind unnamed.AttributionTracker, for tests: a small HTTP
 * server on 127.0.0.1 that answers Install.php and RegisterActions.php as the app expects
 * ({"ec":0}, or {"ec":N,"em":"..."}), keeps what it accepted in memory and answers from it.
 * Point the app at it with System.setProperty("attribution.baseUrl", server.url()) before
 * AttributionTracker is created.
 */
package org.fentavik.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttributionServer {

    /** Install.php bodies accepted, oldest first. */
    public final List<JsonObject> installs = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Action records accepted by RegisterActions.php, oldest first. */
    public final List<JsonObject> actions = Collections.synchronizedList(new ArrayList<JsonObject>());

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Install.php", exchange -> answer(exchange, true));
        server.createContext("/RegisterActions.php", exchange -> answer(exchange, false));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange, boolean install) throws IOException {
        String reply;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply = install ? install(body) : registerActions(body);
        } catch (RuntimeException e) {
            reply = error(1, "bad request: " + e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String install(JsonObject body) {
        String clickId = text(body, "clickID");
        if (clickId == null || text(body, "packageName") == null) {
            return error(2, "clickID and packageName are required");
        }
        if (isInstalled(clickId)) {
            return error(3, "install " + clickId + " is already registered");
        }
        installs.add(body);
        return "{\"ec\":0}";
    }

    private synchronized String registerActions(JsonObject body) {
        String clickId = text(body, "clickID");
        if (clickId == null || !body.has("actions") || !body.get("actions").isJsonArray()) {
            return error(2, "clickID and actions are required");
        }
        if (!isInstalled(clickId)) {
            return error(4, "install " + clickId + " is not registered");
        }
        for (JsonElement action : body.getAsJsonArray("actions")) {
            actions.add(action.getAsJsonObject());
        }
        return "{\"ec\":0}";
    }

    private boolean isInstalled(String clickId) {
        for (JsonObject install : installs) {
            if (clickId.equals(text(install, "clickID"))) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static String error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ec", code);
        reply.addProperty("em", message);
        return reply.toString();
    }
}
