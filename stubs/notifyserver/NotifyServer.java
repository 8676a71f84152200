/*
 * Stand-in for the game's notify server, which is not part of this project: an HTTP server on
 * 127.0.0.1 that answers "ok" to a notify carrying a GameOrderID and a Receipt, else a short error.
 */
package notifyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class NotifyServer {
    private final HttpServer server;

    private NotifyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static NotifyServer start(int port) throws IOException {
        return new NotifyServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JsonObject notify = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            answer = isGiven(notify.get("GameOrderID")) && isGiven(notify.get("Receipt"))
                    ? "ok" : "missing GameOrderID or Receipt";
        } catch (RuntimeException e) {
            answer = "bad notify: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isGiven(JsonElement value) {
        return value != null && value.isJsonPrimitive() && !value.getAsString().isBlank();
    }
}
