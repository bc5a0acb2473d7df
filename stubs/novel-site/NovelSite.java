// Stand-in for the novel reader's book sites (which can't be reached here): a small book site on
// 127.0.0.1 that serves search, book pages, tables of contents and chapters from its own texts, in
// the HTML the built-in source (src/main/assets/novel/builtin_sources.json) reads.
// Run: java stubs/novel-site/NovelSite.java [port]   (default 8790, the app's default novel_sources/base_url)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovelSite {
    record Book(int id, String name, String author, String intro, List<String[]> chapters) {}

    static final List<Book> BOOKS = new ArrayList<>();

    static void add(String name, String author, String intro, String... chapterTexts) {
        List<String[]> chapters = new ArrayList<>();
        for (int i = 0; i < chapterTexts.length; i++) {
            chapters.add(new String[] {"Chapter " + (i + 1), chapterTexts[i]});
        }
        BOOKS.add(new Book(BOOKS.size() + 1, name, author, intro, chapters));
    }

    static {
        add("Star River Traveler", "Lin Zhou", "A courier crosses the star river.",
            "The courier left at dawn.\nThe river of stars was bright.",
            "At the first station she met an old pilot.\nHe spoke of the far shore.",
            "The storm came without warning.\nShe held the wheel all night.",
            "On the far shore the lights were warm.\nShe delivered the letter.");
        add("Moon Lake", "Bai Lu", "A quiet summer by a lake.",
            "The cabin smelled of pine.\nThe lake was still.",
            "A boat drifted in at night.\nNobody was aboard.",
            "The owner of the boat was found.\nIt was the old fisherman.");
        add("The Far Star River", "Mo Yan", "Letters from the edge of the map.",
            "The first letter arrived late.\nIt was written in blue ink.",
            "The second letter was shorter.\nIt asked for nothing.");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", NovelSite::handle);
        server.start();
        System.out.println("novel site on http://127.0.0.1:" + port);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static Book find(String id) {
        for (Book b : BOOKS) if (String.valueOf(b.id()).equals(id)) return b;
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> q = query(ex);
        StringBuilder body = new StringBuilder();
        int code = 200;
        Book book = parts.length > 1 ? find(parts[1]) : null;
        if (parts[0].equals("search")) {
            String key = q.getOrDefault("q", "").toLowerCase();
            for (Book b : BOOKS) {
                if (b.name().toLowerCase().contains(key) || b.author().toLowerCase().contains(key)) {
                    body.append("<div class=\"result\"><a class=\"name\" href=\"/book/").append(b.id()).append("\">")
                        .append(esc(b.name())).append("</a><span class=\"author\">").append(esc(b.author()))
                        .append("</span><p class=\"intro\">").append(esc(b.intro())).append("</p></div>");
                }
            }
        } else if (parts[0].equals("book") && book != null) {
            body.append("<h1 class=\"title\">").append(esc(book.name())).append("</h1><p class=\"author\">")
                .append(esc(book.author())).append("</p><div class=\"intro\">").append(esc(book.intro()))
                .append("</div><a class=\"toc\" href=\"/toc/").append(book.id()).append("\">Contents</a>");
        } else if (parts[0].equals("toc") && book != null) {
            int page = Integer.parseInt(q.getOrDefault("p", "1"));
            body.append("<ul class=\"chapters\">");
            for (int i = (page - 1) * 3; i < Math.min(page * 3, book.chapters().size()); i++) {
                body.append("<li><a href=\"/chapter/").append(book.id()).append('/').append(i + 1).append("\">")
                    .append(esc(book.chapters().get(i)[0])).append("</a></li>");
            }
            body.append("</ul>");
            if (page * 3 < book.chapters().size()) {
                body.append("<a class=\"next\" href=\"/toc/").append(book.id()).append("?p=").append(page + 1).append("\">next</a>");
            }
        } else if (parts[0].equals("chapter") && book != null && parts.length > 2
                && Integer.parseInt(parts[2]) >= 1 && Integer.parseInt(parts[2]) <= book.chapters().size()) {
            body.append("<div id=\"content\">");
            for (String line : book.chapters().get(Integer.parseInt(parts[2]) - 1)[1].split("\n")) {
                body.append("<p>").append(esc(line)).append("</p>");
            }
            body.append("</div>");
        } else {
            code = 404;
        }
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
