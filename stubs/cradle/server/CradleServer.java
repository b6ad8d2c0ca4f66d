/*
 * Stand-in for the Cradle server, which can't be had here. It speaks the protocol that the
 * library's tasks use (users, KITS login, logs, purchases, subscription, the game's own paths),
 * keeps all state in memory and listens on the loopback address only.
 * KITS accounts come from a file with one "loginId,password,companyId,groupId" a line.
 * By hand: java stubs/cradle/server/CradleServer.java PORT stubs/kits-accounts.txt  (PORT 0: any free one)
 */
package cradle.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CradleServer {

    private final HttpServer server;
    /** loginId -> {password, companyId, groupId} */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String> seuidByUuid = new HashMap<>();
    private final Set<String> seuids = new HashSet<>();
    /** seuid -> {companyId, groupId} */
    private final Map<String, String[]> kitsLogins = new HashMap<>();
    private final Map<String, Integer> accessLogs = new HashMap<>();
    private final Map<String, Integer> playLogs = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final Map<String, String> subscriptions = new HashMap<>();
    private final Map<String, String> bodiesByPath = new HashMap<>();

    private CradleServer(int port, Path accountsFile) throws IOException {
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f.length == 4) {
                accounts.put(f[0], new String[] { f[1], f[2], f[3] });
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static CradleServer start(int port, Path accountsFile) throws IOException {
        CradleServer cradleServer = new CradleServer(port, accountsFile);
        cradleServer.server.start();
        return cradleServer;
    }

    public static void main(String[] args) throws IOException {
        CradleServer cradleServer = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Cradle server stand-in on " + cradleServer.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] reply;
        synchronized (this) {
            reply = route(exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath().replaceFirst("^/+", ""),
                    read(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("X-Cradle-Seuid"));
        }
        byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** @return {status, body} */
    private String[] route(String method, String path, String body, String seuid) {
        String call = method + " " + path;
        if (call.equals("POST users")) {
            String uuid = field(body, "uuid");
            if (uuid.isEmpty()) {
                return error("400", "uuid is required");
            }
            String id = seuidByUuid.computeIfAbsent(uuid, u -> UUID.randomUUID().toString());
            seuids.add(id);
            return ok(object("seuid", id));
        }
        if (seuid == null || !seuids.contains(seuid)) {
            return error("401", "unknown seuid");
        }
        switch (call) {
            case "POST kits/login": {
                String[] account = accounts.get(field(body, "loginId"));
                if (account == null || !account[0].equals(field(body, "password"))) {
                    return error("401", "wrong loginId or password");
                }
                kitsLogins.put(seuid, new String[] { account[1], account[2] });
                return ok(object("companyId", account[1], "groupId", account[2]));
            }
            case "GET kits/status": {
                String[] ids = kitsLogins.get(seuid);
                return ok(ids == null ? "{}" : object("companyId", ids[0], "groupId", ids[1]));
            }
            case "POST kits/logout":
                kitsLogins.remove(seuid);
                return ok("{}");
            case "POST logs/access":
                return ok("{\"count\":" + accessLogs.merge(seuid, 1, Integer::sum) + "}");
            case "POST logs/play":
                return ok("{\"count\":" + playLogs.merge(seuid, 1, Integer::sum) + "}");
            case "POST purchases":
                if (!purchaseTokens.add(field(body, "purchaseToken"))) {
                    return error("409", "purchaseToken is registered already");
                }
                return ok(object("productId", field(body, "productId"), "orderId", field(body, "orderId")));
            case "GET subscription":
                return ok(subscriptions.getOrDefault(seuid, "{}"));
            case "POST subscription":
                subscriptions.put(seuid, body);
                return ok(body);
            case "DELETE subscription":
                subscriptions.remove(seuid);
                return ok("{}");
            default:
                break;
        }
        if (method.equals("GET")) {
            String kept = bodiesByPath.get(path);
            return kept == null ? error("404", "nothing posted to " + path) : ok(kept);
        }
        if (method.equals("POST")) {
            bodiesByPath.put(path, body);
            return ok(body);
        }
        return error("405", method + " is not allowed");
    }

    private static String[] ok(String body) {
        return new String[] { "200", body };
    }

    private static String[] error(String status, String message) {
        return new String[] { status, object("error", message) };
    }

    /** A JSON object of string values, from key, value, key, value... */
    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':')
                    .append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** A string field of a flat JSON object, "" when it is missing. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile(Pattern.quote(quote(key)) + "\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
