// STAND-IN for the native ECH daemon (libech.so): a plain local proxy on its command line; see below.
package stubs.ech;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLSocketFactory;

/**
 * STAND-IN for the ECH daemon, the native binary (libech.so) that EchDaemonService runs as a local
 * proxy. The real one can't be had here; this one takes its place on the same command line
 * (`-l 127.0.0.1:20264`) and is a plain forward proxy: CONNECT opens a tunnel, an absolute-URI
 * request is sent on to its host, and a path-only request (a page request the browser forwards,
 * ConnectionFactory.proxyRequest) goes to the site its Host header names: over TLS (port 443 unless
 * given), or plain to a loopback host, where the local test sites run. A connection that sends
 * nothing (the service's port check) is closed quietly. It logs one line per request to stdout,
 * as the daemon does.
 * Run: java stubs/ech/EchDaemonStandIn.java -l 127.0.0.1:20264
 */
public final class EchDaemonStandIn {
    public static void main(String[] args) throws IOException {
        String listen = "127.0.0.1:20264";
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("-l")) listen = args[i + 1];
        int colon = listen.lastIndexOf(':');
        ServerSocket server = new ServerSocket(Integer.parseInt(listen.substring(colon + 1)), 50,
                InetAddress.getByName(listen.substring(0, colon)));
        System.out.println("listening on " + listen);
        System.out.flush();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.append((char) c);
        return line.toString();
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String request = readLine(in);
            if (request.isEmpty()) return;
            StringBuilder headers = new StringBuilder();
            String host = null;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                String name = h.toLowerCase();
                if (name.startsWith("host:")) host = h.substring(5).trim();
                if (!name.startsWith("proxy-") && !name.startsWith("connection:")) headers.append(h).append("\r\n");
            }
            String[] parts = request.split(" ");
            System.out.println("proxy " + request);
            System.out.flush();
            if (parts[0].equals("CONNECT")) {
                String[] hostPort = parts[1].split(":");
                try (Socket upstream = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    pipe(in, upstream.getOutputStream(), upstream.getInputStream(), c.getOutputStream());
                }
                return;
            }
            if (parts[1].startsWith("/")) {
                URI site = URI.create("//" + host);
                boolean loopback = InetAddress.getByName(site.getHost()).isLoopbackAddress();
                int port = site.getPort() > 0 ? site.getPort() : loopback ? 80 : 443;
                try (Socket upstream = loopback ? new Socket(site.getHost(), port)
                        : SSLSocketFactory.getDefault().createSocket(site.getHost(), port)) {
                    String head = parts[0] + " " + parts[1] + " HTTP/1.1\r\n" + headers + "Connection: close\r\n\r\n";
                    upstream.getOutputStream().write(head.getBytes(StandardCharsets.US_ASCII));
                    pipe(in, upstream.getOutputStream(), upstream.getInputStream(), c.getOutputStream());
                }
                return;
            }
            URI uri = URI.create(parts[1]);
            int port = uri.getPort() > 0 ? uri.getPort() : 80;
            try (Socket upstream = new Socket(uri.getHost(), port)) {
                String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
                String head = parts[0] + " " + (path.isEmpty() ? "/" : path) + " HTTP/1.1\r\n" + headers + "Connection: close\r\n\r\n";
                upstream.getOutputStream().write(head.getBytes(StandardCharsets.US_ASCII));
                pipe(in, upstream.getOutputStream(), upstream.getInputStream(), c.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("proxy error " + e);
        }
    }

    private static void pipe(InputStream clientIn, OutputStream upstreamOut, InputStream upstreamIn, OutputStream clientOut) throws IOException {
        Thread up = new Thread(() -> {
            try {
                clientIn.transferTo(upstreamOut);
            } catch (IOException ignored) {
            }
        });
        up.start();
        upstreamIn.transferTo(clientOut);
        clientOut.flush();
    }
}
