package themesserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the call themes server (the real one can't be had): a small HTTP server on loopback
 * that serves from a data folder. {@code GET /default/themes} answers the theme list of
 * {@code themes.json}, its media names made into URLs of this server; {@code GET /media/NAME}
 * answers a file of {@code media/}; {@code POST /default/themes} with {@code {"id": N}} is a vote
 * that adds one to theme N's popularity and is saved back to {@code themes.json}.
 *
 * <p>Run: {@code java -cp target/classes:GSON_JAR themesserver.ThemesServer DATA_DIR [PORT]}
 * (port 8089 by default, the port of the app's default themes URL).
 */
public class ThemesServer {
    private static final String[] MEDIA_FIELDS =
            {"imageUri", "thumbUri", "lorbeRexVideo", "incomingVideo", "outgoingVideo"};

    private final File dataDir;
    private final HttpServer server;

    public ThemesServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/default/themes", this::handleThemes);
        server.createContext("/media/", this::handleMedia);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL the app's themes setting must hold to reach this server. */
    public String getThemesUrl() {
        return getBaseUrl() + "/default/themes";
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private synchronized JsonArray readThemes() throws IOException {
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "themes.json").toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    private void handleThemes(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            JsonArray themes = readThemes();
            for (JsonElement element : themes) {
                JsonObject theme = element.getAsJsonObject();
                for (String field : MEDIA_FIELDS) {
                    if (theme.has(field) && !theme.get(field).isJsonNull()) {
                        theme.addProperty(field, getBaseUrl() + "/media/" + theme.get(field).getAsString());
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    themes.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            int id;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                id = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsInt();
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", "bad vote".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Integer popularity = vote(id);
            if (popularity == null) {
                send(exchange, 404, "text/plain", "no such theme".getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject reply = new JsonObject();
                reply.addProperty("id", id);
                reply.addProperty("popularity", popularity);
                send(exchange, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 405, "text/plain", new byte[0]);
        }
    }

    /** Adds one to the theme's popularity and saves the list; null when no theme has the id. */
    private synchronized Integer vote(int id) throws IOException {
        JsonArray themes = readThemes();
        for (JsonElement element : themes) {
            JsonObject theme = element.getAsJsonObject();
            if (theme.has("id") && theme.get("id").getAsInt() == id) {
                int popularity = theme.has("popularity") ? theme.get("popularity").getAsInt() : 0;
                theme.addProperty("popularity", popularity + 1);
                String json = new GsonBuilder().setPrettyPrinting().create().toJson(themes);
                Files.write(new File(dataDir, "themes.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
                return popularity + 1;
            }
        }
        return null;
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(new File(dataDir, "media"), name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        ThemesServer server = new ThemesServer(new File(args[0]), port);
        server.start();
        System.out.println("Themes server: " + server.getThemesUrl());
    }
}
