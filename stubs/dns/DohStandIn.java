// STAND-IN for the DNS-over-HTTPS resolvers: a DoH JSON responder on 127.0.0.1 that answers from its own zone; see below.
package stubs.dns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the DoH servers the secure-DNS screens probe and use (the real resolvers can't be had
 * here). It answers `GET /dns-query?name=<name>&type=A` in the JSON form (application/dns-json):
 * Status 0 with the A record for a name in its zone, Status 3 (NXDOMAIN) for one it doesn't hold,
 * Status 0 without answers for other record types. The zone is a file of `name=address` lines, or
 * example.com alone. Point the program at it with the setting `api_zones` / `doh_servers`
 * (e.g. `http://127.0.0.1:8053`).
 * Run: java stubs/dns/DohStandIn.java [-l 127.0.0.1:8053] [zone.txt]
 */
public final class DohStandIn {
    public static void main(String[] args) throws IOException {
        String listen = "127.0.0.1:8053";
        Map<String, String> zone = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-l") && i + 1 < args.length) listen = args[++i];
            else for (String line : Files.readAllLines(Paths.get(args[i]))) {
                int eq = line.indexOf('=');
                if (eq > 0) zone.put(normalize(line.substring(0, eq)), line.substring(eq + 1).trim());
            }
        }
        if (zone.isEmpty()) zone.put("example.com", "93.184.216.34");
        int colon = listen.lastIndexOf(':');
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(listen.substring(0, colon)),
                Integer.parseInt(listen.substring(colon + 1))), 0);
        server.createContext("/dns-query", ex -> answer(ex, zone));
        server.start();
        System.out.println("DoH stand-in on http://" + listen + "/dns-query, zone " + zone.keySet());
    }

    private static String normalize(String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        return n.endsWith(".") ? n.substring(0, n.length() - 1) : n;
    }

    private static void answer(HttpExchange ex, Map<String, String> zone) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String name = normalize(params.getOrDefault("name", ""));
        String type = params.getOrDefault("type", "A").toUpperCase(Locale.ROOT);
        int code = name.isEmpty() ? 400 : 200;
        String address = zone.get(name);
        StringBuilder json = new StringBuilder("{\"Status\":").append(address == null ? 3 : 0)
                .append(",\"Question\":[{\"name\":\"").append(name).append(".\",\"type\":1}]");
        if (address != null && (type.equals("A") || type.equals("1"))) {
            json.append(",\"Answer\":[{\"name\":\"").append(name).append(".\",\"type\":1,\"TTL\":300,\"data\":\"")
                    .append(address).append("\"}]");
        }
        byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/dns-json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
