// STAND-IN for a VPN line: an https server on 127.0.0.1 that reports its load at /_front/load; see below.
package stubs.vpn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for a VPN line (the real lines can't be had here). The line prober asks
 * `GET <line>/_front/load` and expects `{"load":0-100}`; this server answers with the share of its
 * capacity (requests a minute, default 60) that the requests of the last minute take up, and `GET /`
 * answers 200. Lines are https only, so it serves TLS with a key made by the JDK's keytool for
 * 127.0.0.1 (in line.p12, password "secret"); the program's JVM must trust that file
 * (-Djavax.net.ssl.trustStore=line.p12 -Djavax.net.ssl.trustStorePassword=secret). Point the
 * program at it with the setting `vpn_lines` / `default_urls` (e.g. `https://127.0.0.1:8443/`).
 * Run: java stubs/vpn/LineServer.java [-l 127.0.0.1:8443] [-k line.p12] [-c 60]
 */
public final class LineServer {
    private static final ArrayDeque<Long> recent = new ArrayDeque<>();

    public static void main(String[] args) throws Exception {
        String listen = "127.0.0.1:8443";
        File keyFile = new File("line.p12");
        int capacity = 60;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-l")) listen = args[++i];
            else if (args[i].equals("-k")) keyFile = new File(args[++i]);
            else if (args[i].equals("-c")) capacity = Integer.parseInt(args[++i]);
        }
        int colon = listen.lastIndexOf(':');
        String host = listen.substring(0, colon);
        if (!keyFile.exists()) makeKey(keyFile, host);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host),
                Integer.parseInt(listen.substring(colon + 1))), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        final int perMinute = capacity;
        server.createContext("/_front/load", ex -> send(ex, "application/json", "{\"load\":" + load(perMinute) + "}"));
        server.createContext("/", ex -> send(ex, "text/plain", "line up\n"));
        server.start();
        System.out.println("line stand-in on https://" + listen + "/ (key " + keyFile + ")");
    }

    /** The requests of the last minute, this one included, as a share of the capacity (0-100). */
    private static synchronized int load(int perMinute) {
        long now = System.currentTimeMillis();
        recent.addLast(now);
        while (!recent.isEmpty() && recent.peekFirst() < now - 60_000L) recent.removeFirst();
        return Math.min(100, recent.size() * 100 / Math.max(1, perMinute));
    }

    private static void makeKey(File keyFile, String host) throws IOException, InterruptedException {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process made = new ProcessBuilder(keytool, "-genkeypair", "-alias", "line", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=" + host, "-ext", "san=ip:" + host,
                "-storetype", "PKCS12", "-keystore", keyFile.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        if (made.waitFor() != 0) throw new IOException("keytool failed");
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
