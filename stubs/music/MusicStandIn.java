// Stand-in for the music part's outside services (which can't be reached here), on 127.0.0.1:
// the chart/search source (GET /api/bd/bang/bang_info, GET /api/search/music) answered from its
// own catalogue, the playlist API (GET/POST /api/v1/playlists, GET/PATCH /api/v1/playlists/{id},
// POST /api/v1/playlists/{id}/tracks and .../tracks/{trackId}/cover) keeping its playlists in
// memory, and audio bytes (GET /audio/{id}.wav, a short silent WAV per song).
// Point the app at it with the prefs "music_sources": chart_base_url and playlist_base_url =
// http://127.0.0.1:8791 (MusicApiUtils). The playlist upload (RemoteIppClient) goes to the backend nodes
// instead: set the prefs "api_zones": base_urls = http://127.0.0.1:8791 as well.
// Run: java stubs/music/MusicStandIn.java [port]   (default 8791)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MusicStandIn {
    record Song(String id, String name, String artist, String album, int seconds) {}

    record Track(String trackId, String title, String artists, long audioBytes) {}

    static final class Playlist {
        final String id;
        final String title;
        final String description;
        String status = "draft";
        final List<Track> tracks = new ArrayList<>();

        Playlist(String id, String title, String description) {
            this.id = id;
            this.title = title;
            this.description = description;
        }
    }

    static final List<Song> SONGS = List.of(
        new Song("101", "Morning Light", "Ann Lee", "First Steps", 201),
        new Song("102", "Evening Tide", "Ann Lee", "First Steps", 188),
        new Song("103", "Night Train", "Cy Moss", "Rails", 240),
        new Song("104", "River Song", "Bo Chen、Ann Lee", "Water", 176),
        new Song("105", "Paper Moon", "Dee Park", "Rails", 199));
    static final Map<String, Playlist> PLAYLISTS = new LinkedHashMap<>();
    static int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8791;
        Playlist starter = new Playlist("pl" + nextId++, "Road trip", "Songs for the road");
        starter.status = "published";
        starter.tracks.add(new Track("101", "Morning Light", "Ann Lee", 0));
        starter.tracks.add(new Track("103", "Night Train", "Cy Moss", 0));
        PLAYLISTS.put(starter.id, starter);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/bd/bang/bang_info", ex -> json(ex, 200, chart(SONGS, SONGS.size(), 1)));
        server.createContext("/api/search/music", MusicStandIn::search);
        server.createContext("/api/v1/playlists", MusicStandIn::playlists);
        server.createContext("/audio/", MusicStandIn::audio);
        server.start();
        System.out.println("music stand-in on http://127.0.0.1:" + port);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String chart(List<Song> songs, int total, int page) {
        StringBuilder list = new StringBuilder();
        for (Song s : songs) {
            if (list.length() > 0) list.append(',');
            list.append("{\"id\":").append(q(s.id)).append(",\"name\":").append(q(s.name))
                .append(",\"artist\":").append(q(s.artist)).append(",\"album\":").append(q(s.album))
                .append(",\"duration\":").append(q(String.valueOf(s.seconds)))
                .append(",\"n_minfo\":\"level:p,bitrate:128,format:mp3,size:3.1Mb;level:h,bitrate:320,format:mp3,size:7.7Mb\"}");
        }
        return "{\"data\":{\"musiclist\":[" + list + "],\"total\":" + q(String.valueOf(total)) + ",\"pn\":" + page + "}}";
    }

    static void search(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("pn", "1")));
        int size = Math.max(1, Integer.parseInt(query.getOrDefault("rn", "30")));
        List<Song> hits = new ArrayList<>();
        for (Song s : SONGS) {
            if (s.name.toLowerCase(Locale.ROOT).contains(keyword) || s.artist.toLowerCase(Locale.ROOT).contains(keyword)) hits.add(s);
        }
        int from = Math.min(hits.size(), (page - 1) * size);
        json(ex, 200, chart(hits.subList(from, Math.min(hits.size(), from + size)), hits.size(), page));
    }

    static void playlists(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().replaceAll("^/api/v1/playlists/?", "").split("/");
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (parts[0].isEmpty()) {
            if (method.equals("POST")) {
                Playlist p = new Playlist("pl" + nextId++, field(body, "title"), field(body, "description"));
                PLAYLISTS.put(p.id, p);
                json(ex, 200, "{\"ok\":true,\"data\":{\"playlistId\":" + q(p.id) + ",\"status\":" + q(p.status) + "}}");
                return;
            }
            Map<String, String> query = query(ex);
            int offset = Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0")));
            int limit = Math.max(1, Integer.parseInt(query.getOrDefault("limit", "20")));
            List<Playlist> published = new ArrayList<>();
            for (Playlist p : PLAYLISTS.values()) if (p.status.equals("published")) published.add(p);
            StringBuilder items = new StringBuilder();
            for (Playlist p : published.subList(Math.min(offset, published.size()), Math.min(published.size(), offset + limit))) {
                if (items.length() > 0) items.append(',');
                items.append("{\"playlistId\":").append(q(p.id)).append(",\"title\":").append(q(p.title))
                    .append(",\"description\":").append(q(p.description)).append(",\"coverCid\":\"\",\"coverUri\":\"\"")
                    .append(",\"manifestCid\":").append(q("m-" + p.id)).append(",\"trackCount\":").append(p.tracks.size())
                    .append(",\"updatedAt\":\"2026-01-01T00:00:00Z\"}");
            }
            json(ex, 200, "{\"ok\":true,\"data\":{\"items\":[" + items + "],\"offset\":" + offset + ",\"limit\":" + limit
                + ",\"total\":" + published.size() + ",\"hasMore\":" + (offset + limit < published.size()) + ",\"gateways\":[]}}");
            return;
        }
        Playlist p = PLAYLISTS.get(parts[0]);
        if (p == null) {
            json(ex, 404, "{\"ok\":false,\"error\":\"not found\"}");
            return;
        }
        if (parts.length == 1 && method.equals("PATCH")) {
            if (body.contains("\"published\"")) p.status = "published";
            json(ex, 200, "{\"ok\":true}");
        } else if (parts.length == 1) {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            StringBuilder tracks = new StringBuilder();
            for (Track t : p.tracks) {
                if (tracks.length() > 0) tracks.append(',');
                tracks.append("{\"trackId\":").append(q(t.trackId)).append(",\"title\":").append(q(t.title))
                    .append(",\"artists\":[").append(q(t.artists)).append("],\"sources\":[{\"quality\":\"128k\",\"cid\":")
                    .append(q("c-" + t.trackId)).append(",\"uri\":").append(q(base + "/audio/" + t.trackId + ".wav"))
                    .append(",\"mimeType\":\"audio/wav\",\"bitrate\":128000}]}");
            }
            json(ex, 200, "{\"ok\":true,\"data\":{\"playlistId\":" + q(p.id) + ",\"manifestCid\":" + q("m-" + p.id)
                + ",\"manifest\":{\"protocol\":\"ipp\",\"version\":1,\"playlistId\":" + q(p.id) + ",\"title\":" + q(p.title)
                + ",\"description\":" + q(p.description) + ",\"tracks\":[" + tracks + "]},\"gateways\":[]}}");
        } else if (parts.length == 2 && parts[1].equals("tracks") && method.equals("POST")) {
            String title = formField(body, "title");
            byte[] audio = formFile(body, "audio");
            if (title.isEmpty() || audio.length == 0) {
                json(ex, 400, "{\"ok\":false,\"error\":\"title and audio are required\"}");
                return;
            }
            Track t = new Track(p.id + "-" + (p.tracks.size() + 1), title, formField(body, "artists"), audio.length);
            p.tracks.add(t);
            json(ex, 200, "{\"ok\":true,\"data\":{\"track_ids\":[" + q(t.trackId) + "]}}");
        } else if (parts.length == 4 && parts[1].equals("tracks") && parts[3].equals("cover")) {
            json(ex, 200, "{\"ok\":true}");
        } else {
            json(ex, 404, "{\"ok\":false}");
        }
    }

    /** A string field of a flat JSON body. */
    static String field(String body, String name) {
        int i = body.indexOf("\"" + name + "\"");
        if (i < 0) return "";
        int start = body.indexOf('"', body.indexOf(':', i) + 1) + 1;
        return body.substring(start, body.indexOf('"', start));
    }

    static String formPart(String body, String name) {
        int i = body.indexOf("name=\"" + name + "\"");
        if (i < 0) return null;
        int start = body.indexOf("\r\n\r\n", i) + 4;
        int end = body.indexOf("\r\n--", start);
        return body.substring(start, end < 0 ? body.length() : end);
    }

    static String formField(String body, String name) {
        String part = formPart(body, name);
        return part == null ? "" : new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static byte[] formFile(String body, String name) {
        String part = formPart(body, name);
        return part == null ? new byte[0] : part.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** One second of 8 kHz mono 8-bit silence as WAV. */
    static void audio(HttpExchange ex) throws IOException {
        // Whatever track id the /audio/ path names, this stub returns the same one-second silent
        // clip. The real audio source serves the named track's recording. A client can fetch and
        // decode this clip, but every track sounds the same.
        int samples = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, 8000, 4); le(out, 8000, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) out.write(128);
        byte[] bytes = out.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xFF);
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
