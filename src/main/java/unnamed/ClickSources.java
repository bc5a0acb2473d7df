package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.StringsKt;

public final class ClickSources {

    /**
     * Also serves as the monitor for refreshZones and, through its synchronized method, for
     * loadCachedZones, so a refresh and a cache load never interleave.
     */
    public static final ClickSources INSTANCE = new ClickSources();
    /**
     * Fallback zone ids, used when no cached list is held and appended after the cached ids when
     * buildAllUrls builds node URLs.
     */
    public static final List<String> builtinZones =
            CollectionsKt.listOf(
                    new String[] {
                        "10000015", "10000014", "10000013", "10000012", "10000011",
                        "10000010", "10000009", "10000008", "10000007", "10000006",
                        "10000005", "10000004", "10000003", "10000002", "10000001"
                    });
    /**
     * Stays null until a usable cache file is read or a fetch succeeds; while it is null,
     * loadCachedZones rereads the file on each call.
     */
    public static final AtomicReference<List<String>> cachedZones = new AtomicReference<>(null);
    /**
     * elapsedRealtime in ms of the last fetch that returned a non-empty list; 0 means none yet.
     */
    public static volatile long lastFetchTime;

    /**
     * 网络获取、读写缓存都可能耗时数秒；必须在非主线程调用。
     */
    public static void refreshZones(Context context) {
        synchronized (INSTANCE) {
            Context appContext = context.getApplicationContext();
            INSTANCE.loadCachedZones(appContext);
            long nowMs = SystemClock.elapsedRealtime();
            // With a fetch at 100000 ms and a call at 700000 ms, 600000 < 900000, so it returns
            // here; failed fetches leave the time unchanged and do not throttle.
            if (lastFetchTime != 0L && nowMs - lastFetchTime < 15L * 60L * 1000L) {
                return;
            }
            List<String> before = cachedZones.get();
            // Nodes are tried in order; the first one returning a non-empty list ends the loop
            // whether or not saving succeeds.
            ArrayList<String> nodes = buildAllUrls();
            boolean anySkipped = false;
            for (String node : nodes) {
                List<String> remote = fetchZones(node + "/api/v1/zones");
                if (remote == null) {
                    anySkipped = true;
                    continue;
                }
                if (remote.isEmpty()) {
                    Log.w("SecureDnsPresets", "zone 列表为空，忽略");
                    anySkipped = true;
                    continue;
                }
                // Set before the comparison and the save, so an unchanged list or a failed write
                // still starts the 15-minute wait.
                lastFetchTime = SystemClock.elapsedRealtime();
                // List.equals is order-sensitive, so the same ids in a new order count as a change
                // and are saved.
                if (before != null && before.equals(remote)) {
                    Log.i("SecureDnsPresets", "zone 列表未变（" + remote.size() + "）");
                    return;
                }
                // The file is written before memory is updated; on failure the old in-memory list
                // stays in use.
                if (!saveZonesCache(appContext, remote)) {
                    Log.w("SecureDnsPresets", "写入 zone 缓存失败");
                    return;
                }
                cachedZones.set(remote);
                Log.i("SecureDnsPresets", "zone 列表已更新：" + remote.size() + " 个");
                return;
            }
            // Getting past the loop means no node gave a non-empty list, and currentZones keeps
            // serving the cache or the builtins.
            if (anySkipped) {
                Log.w("SecureDnsPresets", "所有节点 zone 接口均不可用，继续使用缓存/内置列表");
            }
        }
    }

    /**
     * Node bases and DoH servers set in the settings (prefs "api_zones": base_urls, doh_servers,
     * comma or newline separated); while set they stand in place of the zone hosts.
     */
    public static volatile List<String> nodeBases = CollectionsKt.emptyList();
    public static volatile List<String> dohServers = CollectionsKt.emptyList();

    /**
     * A missing key reads as an empty string, which yields an empty list and so leaves the
     * zone-derived URLs in use.
     */
    public static void applyZones(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("api_zones", Context.MODE_PRIVATE);
        nodeBases = splitSetting(prefs.getString("base_urls", ""));
        dohServers = splitSetting(prefs.getString("doh_servers", ""));
    }

    static List<String> splitSetting(String value) {
        ArrayList<String> out = new ArrayList<>();
        for (String part : (value == null ? "" : value).split("[,\n]")) {
            String item = normalize(part);
            if (item.length() > 0) out.add(item);
        }
        return out;
    }

    /**
     * Trims surrounding whitespace, then every trailing slash: " a.example// " becomes a.example,
     * and null becomes empty.
     */
    static String normalize(String value) {
        return StringsKt.trimEnd(StringsKt.trim((CharSequence) (value == null ? "" : value)).toString(), new char[] {'/'});
    }

    /**
     * Unlike buildAllUrls, this does not merge in the builtins when a cached list exists.
     */
    public static ArrayList<String> buildUrls() {
        if (!nodeBases.isEmpty()) return new ArrayList<>(nodeBases);
        Iterable zones = currentZones();
        ArrayList<String> dest = new ArrayList(CollectionsKt.collectionSizeOrDefault(zones, 10));
        for (Object item : (Iterable) zones)
            dest.add("https://a." + (String) item + ".example");
        return dest;
    }

    public static ArrayList<String> buildAllUrls() {
        if (!nodeBases.isEmpty()) return new ArrayList<>(nodeBases);
        // LinkedHashSet drops duplicates while keeping first-seen order, so cached ids come first;
        // with cache ["2000", "10000001"] the result is 2000, 10000001, then 10000015 down to
        // 10000002.
        LinkedHashSet<Object> orderedZones = new LinkedHashSet();
        Iterator it = ((Iterable) currentZones()).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            orderedZones.add(next);
        }
        Iterator it2 = ((Iterable) builtinZones).iterator();
        while (it2.hasNext()) {
            Object next2 = it2.next();
            orderedZones.add(next2);
        }
        ArrayList<String> dest = new ArrayList(CollectionsKt.collectionSizeOrDefault(orderedZones, 10));
        for (Object item : (Iterable) orderedZones)
            dest.add("https://a." + (String) item + ".example");
        return dest;
    }

    /**
     * An empty cached list counts as none and falls back to builtinZones.
     */
    public static List<String> currentZones() {
        List list = (List) cachedZones.get();
        if (list != null && !list.isEmpty()) return list;
        return builtinZones;
    }

    /**
     * Once cachedZones is set this returns at once; a missing, empty, unreadable or zone-less file
     * leaves it null and is only logged, never thrown.
     */
    public final synchronized void loadCachedZones(Context context) {
        if (cachedZones.get() != null) return;
        File configDir =
                new File(
                        context.getApplicationContext().getFilesDir(),
                        "remote_config");
        File cacheFile = new File(configDir, "zones.json");
        if (!cacheFile.isFile() || cacheFile.length() == 0) return;
        try {
            String text =
                    FilesKt.readText(
                            cacheFile,
                            Charset.forName("UTF-8"));
            JSONObject json = new JSONObject(text);
            List<String> zones = parseZones(json);
            if (zones.isEmpty()) return;
            cachedZones.set(zones);
            Log.i("SecureDnsPresets", "已加载 zone 缓存：" + zones.size() + " 个");
        } catch (Exception e) {
            Log.w("SecureDnsPresets", "读取 zone 缓存失败", e);
        }
    }

    /**
     * Returns null on any failure (timeouts of 8 s connect and 12 s read, a redirect, a non-2xx
     * status, a blank body, bad JSON, ok not true, or missing data); otherwise returns the
     * filtered list, which may be empty.
     */
    public static List<String> fetchZones(String zonesUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) URI.create(zonesUrl).toURL().openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            // Redirects are not followed, and any 3xx reply is rejected below instead of being
            // read.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            int status = conn.getResponseCode();
            if (status >= 300 && status < 400) {
                Log.w("SecureDnsPresets", "拉取 zone 拒绝重定向 HTTP " + status);
                return null;
            }
            String body;
            try (InputStream in =
                    (status >= 200 && status < 300) ? conn.getInputStream() : conn.getErrorStream()) {
                body =
                        in == null
                                ? null
                                : TextStreamsKt.readText(
                                        new BufferedReader(
                                                new InputStreamReader(
                                                        in,
                                                        Charset.forName("UTF-8"))));
            }
            if (body == null) body = "";
            if (status < 200 || status >= 300 || StringsKt.isBlank(body)) {
                Log.w("SecureDnsPresets", "拉取 zone 失败 HTTP " + status);
                return null;
            }
            // Expected body shape: {"ok": true, "data": {"zones": [...]}}.
            JSONObject root = new JSONObject(body);
            if (!root.optBoolean("ok", false)) {
                Log.w("SecureDnsPresets", "拉取 zone 业务失败: " + root.optString("error"));
                return null;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) return null;
            return parseZones(data);
        } catch (Exception e) {
            Log.w("SecureDnsPresets", "拉取 zone 异常", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Keeps trimmed entries of 4 to 32 ASCII digits, first occurrence only, up to 64; e.g. [" 1234
     * ", "123", "12a4", "1234", "56789"] gives ["1234", "56789"], and a missing zones array gives
     * an empty list.
     */
    public static List<String> parseZones(JSONObject data) {
        JSONArray zonesArray = data.optJSONArray("zones");
        if (zonesArray == null) return CollectionsKt.emptyList();
        ArrayList<String> zones = new ArrayList(zonesArray.length());
        HashSet seen = new HashSet();
        for (int i = 0; i < zonesArray.length(); i++) {
            String zone = StringsKt.trim((CharSequence) zonesArray.optString(i)).toString();
            if (zone.length() < 4 || zone.length() >= 33 || !zone.codePoints().allMatch(c -> c >= 48 && c < 58))
                continue;
            if (!seen.add(zone)) continue;
            zones.add(zone);
            if (zones.size() >= 64) break;
        }
        return zones;
    }

    /**
     * Writes {"zones": [...]}, the same shape loadCachedZones hands to parseZones; returns false
     * if the directory cannot be created or any step throws.
     */
    public static boolean saveZonesCache(Context context, List<String> zones) {
        try {
            JSONObject json = new JSONObject();
            json.put("zones", new JSONArray(zones));
            String text = json.toString();
            File configDir =
                    new File(
                            context.getFilesDir(),
                            "remote_config");
            if (!configDir.exists()) {
                if (!configDir.mkdirs()) return false;
            }
            File target =
                    new File(
                            new File(
                                    context.getFilesDir(),
                                    "remote_config"),
                            "zones.json");
            writeFileAtomic(configDir, target, text);
            return true;
        } catch (Exception e) {
            Log.w("SecureDnsPresets", "写入 zone 缓存异常", e);
            return false;
        }
    }

    /**
     * Writes a .tmp sibling, then renames it over the target; if the old file cannot be deleted or
     * the rename fails, it writes the target directly and deletes the temp file. Write errors
     * propagate to the caller.
     */
    public static void writeFileAtomic(File dir, File target, String text) {
        File tmp =
                new File(
                        dir,
                        target.getName() + ".tmp");
        FilesKt.writeText(
                tmp,
                text,
                Charset.forName("UTF-8"));
        if (target.exists() && !target.delete()) {
            FilesKt.writeText(target, text, Charset.forName("UTF-8"));
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(target)) {
            FilesKt.writeText(target, text, Charset.forName("UTF-8"));
            tmp.delete();
        }
    }

    /**
     * Bare hosts, two per zone in zone order: zone 1234 gives d1.1234.example then d.1234.example;
     * servers from the settings replace them entirely.
     */
    public static ArrayList<String> buildFallbackUrls() {
        if (!dohServers.isEmpty()) return new ArrayList<>(dohServers);
        Iterable zones = currentZones();
        ArrayList<String> result = new ArrayList();
        Iterator it = ((Iterable) zones).iterator();
        while (it.hasNext()) {
            String zone = (String) it.next();
            CollectionsKt.addAll(
                    result,
                    CollectionsKt.listOf(
                            new String[] {
                                "d1." + zone + ".example",
                                "d." + zone + ".example"
                            }));
        }
        return result;
    }

    public static String extractHost(String baseUrl) {
        String normalized = normalize(baseUrl);
        if (normalized.length() != 0) {
            try {
                String host = Uri.parse(normalized).getHost();
                if (host != null && !StringsKt.isBlank(host)) {
                    return host;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String buildDohUrl(String apiBase) {
        String base = normalize(apiBase);
        // A server from the settings carries its own scheme; a zone host gets https.
        return (base.contains("://") ? base : "https://" + base) + "/dns-query";
    }
}
