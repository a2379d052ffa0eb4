/*
 * Stand-in for the community spam server (outside service, not available): a small HTTP server on
 * the loopback interface. POST /default/spamFunction takes a spam report (the JSON that
 * CallLogSync builds) and keeps it; GET /default/spamFunction?phone=N answers {"result": true}
 * when N has been reported, else {"result": false}. The app finds it through
 * BlockSettings.getSpamServerUrl (R.string.spam_server_url, http://localhost:8710/...).
 * Run: java stubs/spamserver/SpamServer.java [port]   (default 8710)
 */
package spamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpamServer {
    public static final String PATH = "/default/spamFunction";
    public static final Pattern PHONE_FIELD = Pattern.compile("\"phone_number\"\\s*:\\s*\"([^\"]*)\"");

    /** Reports kept per number (as the app sends it, without a leading "+"). */
    public final Map<String, Integer> reports = new ConcurrentHashMap<>();
    public final HttpServer server;

    public SpamServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static SpamServer start(int port) throws IOException {
        SpamServer spamServer = new SpamServer(port);
        spamServer.server.start();
        return spamServer;
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Matcher m = PHONE_FIELD.matcher(readBody(exchange.getRequestBody()));
                if (!m.find() || m.group(1).isEmpty()) {
                    reply(exchange, 400, "{\"error\": \"phone_number missing\"}");
                    return;
                }
                int count = reports.merge(normalize(m.group(1)), 1, Integer::sum);
                reply(exchange, 200, "{\"reports\": " + count + "}");
            } else if ("GET".equals(exchange.getRequestMethod())) {
                String phone = queryParameter(exchange.getRequestURI().getRawQuery(), "phone");
                if (phone == null) {
                    reply(exchange, 400, "{\"error\": \"phone missing\"}");
                    return;
                }
                reply(exchange, 200, "{\"result\": " + reports.containsKey(normalize(phone)) + "}");
            } else {
                reply(exchange, 405, "{}");
            }
        } finally {
            exchange.close();
        }
    }

    public static String normalize(String number) {
        return number.startsWith("+") ? number.substring(1) : number;
    }

    public static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SpamServer spamServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8710);
        System.out.println("Spam server listening on " + spamServer.getUrl());
    }
}
