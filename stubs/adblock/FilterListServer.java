// STAND-IN for the filter-list hosts: serves the list files of one folder on 127.0.0.1; see below.
package stubs.adblock;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN for the filter-list hosts (EasyList and the others) that "update now" in the ad-block
 * lists screen fetches from. It serves the list files of one folder by name: GET /<file>.txt
 * answers that file (text/plain, with Last-Modified), anything else 404. Point the browser at it
 * with the prefs "adblock_sources" base_url = http://127.0.0.1:8089/ (RuleSource.url).
 * Run: java stubs/adblock/FilterListServer.java -l 127.0.0.1:8089 -d src/main/assets
 */
public final class FilterListServer {
    public static void main(String[] args) throws IOException {
        String listen = "127.0.0.1:8089";
        Path dir = Paths.get(".");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-l")) listen = args[i + 1];
            if (args[i].equals("-d")) dir = Paths.get(args[i + 1]);
        }
        int colon = listen.lastIndexOf(':');
        HttpServer server = HttpServer.create(new InetSocketAddress(
                InetAddress.getByName(listen.substring(0, colon)), Integer.parseInt(listen.substring(colon + 1))), 0);
        Path root = dir.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Path file = root.resolve(name).normalize();
            boolean ok = exchange.getRequestMethod().equals("GET") && name.endsWith(".txt")
                    && file.startsWith(root) && Files.isRegularFile(file);
            System.out.println(exchange.getRequestMethod() + " /" + name + " -> " + (ok ? 200 : 404));
            if (!ok) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.getResponseHeaders().set("Last-Modified",
                    java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            Files.getLastModifiedTime(file).toInstant().atZone(java.time.ZoneOffset.UTC)));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("serving " + root + " on " + listen);
    }
}
