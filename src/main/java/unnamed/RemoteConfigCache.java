/*
 * Keeps a remote configuration in memory and on disk: a default site list plus an age-gate exit
 * URL, an ad interval, page inject scripts, page block rules and VPN lines, fetched as JSON from a
 * list of endpoints and cached under the app's files directory as sites.json and meta.json.
 * refreshIfStale drives the flow. It throttles by elapsed time and locale, tries each endpoint
 * through fetchConfig and parseConfig, copies the accepted values into the static volatile fields,
 * and then writes the files through writeAtomically or the per-key save methods. The getters read
 * those fields first, then meta.json, then fixed defaults, and cache what they find so later calls
 * skip the file. Exit URLs pass through sanitizeExitUrl and VPN lines through normalizeVpnLine,
 * and the exit URL's host is added to HostChecker's shared allowed-host set.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * All state is static. refreshIfStale is the only instance method and locks on its receiver, so
 * callers going through INSTANCE share one lock and two refreshes cannot interleave their fetches
 * and file writes.
 */
public final class RemoteConfigCache {
    /**
     * 15 × 60 × 1000 = 900,000 ms must pass between fetches, unless the fetch is forced or the
     * cached locale no longer matches.
     */
    private static final long MIN_FETCH_INTERVAL_MS = 15 * 60 * 1000;

    /**
     * Time of the last fetch attempt, taken from SystemClock.elapsedRealtime(); 0 means no attempt
     * yet in this process. It is set before the network call, so a failed attempt also starts the
     * wait.
     */
    public static volatile long lastFetchTime;
    /**
     * null means not loaded yet. getExitUrl and getAdIntervalSec store even their fallback values
     * ("" or 60), so meta.json is read at most once per field until a refresh overwrites it.
     */
    public static volatile String exitUrl;
    public static volatile Integer adIntervalSec;
    /**
     * injectScripts and blockRules are assigned only by refreshIfStale. Other readers go to
     * meta.json through loadInjectScripts and loadBlockRules.
     */
    public static volatile List<String> injectScripts;
    public static volatile String blockRules;
    /**
     * Assigned by getVpnLines and updateVpnLines. Both replace an empty result with default lines,
     * so once this is set it is never an empty list.
     */
    public static volatile List<VpnLine> vpnLines;
    public static final RemoteConfigCache INSTANCE = new RemoteConfigCache();
    /**
     * Built-in fallback used when neither the config nor the default_urls preference yields a
     * usable line.
     */
    public static final List<VpnLine> defaultVpnLines = CollectionsKt.listOf(new VpnLine[]{
            new VpnLine("", "https://pkg.example/"),
            new VpnLine("", "https://203.0.113.10/")
    });

    /**
     * Returns the cached site list from sites.json. A missing, empty or unparseable file gives an
     * empty list, so callers only need to test for empty.
     */
    public static List<SiteEntry> loadDefaultSites(Context context) {
        File siteFile = new File(getCacheDir(context), "sites.json");
        List empty = EmptyList.INSTANCE;
        // A zero-length file is treated as no cache, not as a JSON error.
        if (!siteFile.isFile() || siteFile.length() == 0) {
            return empty;
        }
        try {
            String raw = FilesKt.readText(siteFile, StandardCharsets.UTF_8);
            JSONArray array = new JSONArray(raw);
            return parseSites(array);
        } catch (Exception e) {
            Log.w("RemoteConfig", "读取默认站点缓存失败", e);
            return empty;
        }
    }

    /**
     * A cached value returns at once, but a non-blank one is re-offered to addAllowedHost on every
     * call. That call returns early when the host is already present.
     */
    public static String getExitUrl(Context context) {
        String cached = exitUrl;
        if (cached != null) {
            if (!StringsKt.isBlank(cached)) {
                addAllowedHost(context, cached);
            }
            return cached;
        }
        Context app = context.getApplicationContext();
        File metaFile = getMetaFile(app);
        String value = "";
        if (metaFile.isFile()) {
            try {
                String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
                JSONObject meta = new JSONObject(raw);
                // sanitizeExitUrl yields null for anything that is not http or https with a host
                // and no user info; null becomes "".
                value = sanitizeExitUrl(meta.optString("age_gate_exit_url", ""));
                if (value == null) {
                    value = "";
                }
            } catch (Exception ignored) {
                value = "";
            }
        }
        // The value is stored even when it is "", so later calls skip the file.
        exitUrl = value;
        if (!StringsKt.isBlank(value)) {
            addAllowedHost(context, value);
        }
        return value;
    }

    /**
     * Returns seconds between ads. The result is 60 when meta.json, the key or a readable value is
     * missing, and is cached after the first call.
     */
    public static int getAdIntervalSec(Context context) {
        Integer cached = adIntervalSec;
        if (cached != null) {
            return cached;
        }
        Context app = context.getApplicationContext();
        File metaFile = getMetaFile(app);
        int value = 60;
        Integer parsed = null;
        if (metaFile.isFile()) {
            try {
                String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
                JSONObject meta = new JSONObject(raw);
                if (meta.has("age_gate_ad_interval_sec") && !meta.isNull("age_gate_ad_interval_sec")) {
                    // optInt gives 0 for a non-numeric value. The clamp maps -5 to 60 and 100000
                    // to 86400, and leaves 30 as 30.
                    int interval = meta.optInt("age_gate_ad_interval_sec");
                    if (interval < 0) {
                        interval = 60;
                    } else if (interval > 86400) {
                        interval = 86400;
                    }
                    parsed = interval;
                }
            } catch (Exception ignored) {
            }
        }
        // A parse failure leaves parsed null, so the default 60 is cached.
        if (parsed != null) {
            value = parsed;
        }
        adIntervalSec = value;
        return value;
    }

    /**
     * Reads scripts straight from meta.json without touching the injectScripts field. The result
     * is null when the file or key is absent or the JSON cannot be read; a key holding a non-array
     * gives an empty list, because optJSONArray then returns null.
     */
    public static List<String> loadInjectScripts(Context context) {
        File metaFile = getMetaFile(context);
        if (metaFile.isFile()) {
            try {
                String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
                JSONObject meta = new JSONObject(raw);
                if (meta.has("page_inject_scripts") && !meta.isNull("page_inject_scripts")) {
                    return parseInjectScripts(meta.optJSONArray("page_inject_scripts"));
                }
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Same pattern as loadInjectScripts: null when the file, key or JSON is unusable, otherwise
     * the stored string normalized by sanitizeBlockRules.
     */
    public static String loadBlockRules(Context context) {
        File metaFile = getMetaFile(context);
        if (metaFile.isFile()) {
            try {
                String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
                JSONObject meta = new JSONObject(raw);
                if (meta.has("page_block_rules") && !meta.isNull("page_block_rules")) {
                    String value = meta.optString("page_block_rules", "");
                    return sanitizeBlockRules(value);
                }
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Same pattern again. A present key is run through parseVpnLines, so lines are normalized,
     * deduplicated and capped at 16.
     */
    public static List<VpnLine> loadVpnLines(Context context) {
        File metaFile = getMetaFile(context);
        if (metaFile.isFile()) {
            try {
                String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
                JSONObject meta = new JSONObject(raw);
                if (meta.has("vpn_lines") && !meta.isNull("vpn_lines")) {
                    return parseVpnLines(meta.optJSONArray("vpn_lines"));
                }
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves the lines in order: memory, then meta.json, then defaultLines. The result is
     * stored, so later calls only read the field.
     */
    public static List<VpnLine> getVpnLines(Context context) {
        List<VpnLine> cached = vpnLines;
        if (cached != null) {
            return cached;
        }
        Context app = context.getApplicationContext();
        List<VpnLine> loaded = loadVpnLines(app);
        // An empty list from meta.json also falls through to the defaults.
        if (loaded == null || loaded.isEmpty()) {
            loaded = defaultLines(app);
        }
        vpnLines = loaded;
        return loaded;
    }

    /**
     * The lines used while the config names none: those of the setting `vpn_lines` / `default_urls`
     * (comma-separated https addresses, so a test or a local start can name its own), else the
     * built-in ones.
     */
    public static List<VpnLine> defaultLines(Context context) {
        String raw = context.getSharedPreferences("vpn_lines", Context.MODE_PRIVATE).getString("default_urls", "");
        List<VpnLine> lines = new ArrayList<>();
        for (String url : raw.split(",")) {
            VpnLine line = normalizeVpnLine(new VpnLine("", url));
            if (line != null) {
                lines.add(line);
            }
        }
        return lines.isEmpty() ? defaultVpnLines : lines;
    }

    /**
     * Returns true only when a fresh payload was written to both cache files. A throttled call, an
     * unchanged version, a failed write and a case where no endpoint answered all return false.
     */
    public final boolean refreshIfStale(Context context, boolean forceFetch) {
        synchronized (this) {
            // elapsedRealtime counts from boot and is not moved by wall-clock changes, so the
            // throttle cannot be skipped or stretched by a clock change.
            long now = SystemClock.elapsedRealtime();
            long last = lastFetchTime;
            Context app = context.getApplicationContext();
            LocaleInfo locale = LocaleResolver.resolve(app);
            boolean localeMatches = isCacheLocaleMatch(app, locale);
            // Example: with last = 1,000,000 and now = 1,500,000 the gap is 500,000 < 900,000, so
            // an unforced call with a matching locale returns early. A locale mismatch or a
            // missing meta.json always fetches.
            if (!forceFetch && localeMatches && last != 0 && now - last < MIN_FETCH_INTERVAL_MS) {
                return false;
            }
            // The time is recorded before any network work, so a run that fails on every endpoint
            // still delays the next unforced attempt.
            lastFetchTime = now;

            File dir = getCacheDir(app);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w("RemoteConfig", "无法创建配置缓存目录: " + dir);
                return false;
            }

            // A missing or negative stored version stays null, which rules out the same-version
            // shortcut below and forces a full write.
            Long currentVersion = null;
            File metaFile = getMetaFile(app);
            if (metaFile.isFile()) {
                try {
                    String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
                    JSONObject meta = new JSONObject(raw);
                    long version = meta.optLong("version", -1);
                    if (version >= 0) {
                        currentVersion = version;
                    }
                } catch (Exception ignored) {
                }
            }

            // Endpoints are tried in order. The first payload with at least one site ends the
            // loop, whatever happens next, so later endpoints are not tried even if the write
            // fails.
            for (String url : getConfigEndpoints()) {
                ConfigPayload payload = fetchConfig(app, url, locale);
                if (payload == null) {
                    continue;
                }
                if (payload.sites.isEmpty()) {
                    Log.w("RemoteConfig", "配置站点为空，忽略: " + url);
                    continue;
                }

                // The in-memory fields change before anything is written, so readers see the new
                // values even when the file write below fails.
                String exit = sanitizeExitUrl(payload.exitUrl);
                exitUrl = exit == null ? "" : exit;
                int ads = payload.adIntervalSec;
                if (ads < 0) {
                    ads = 60;
                } else if (ads > 86400) {
                    ads = 86400;
                }
                adIntervalSec = ads;
                // getExitUrl returns the field just set and registers its host itself. A "" exit
                // URL has no host, so nothing is added.
                addAllowedHost(app, getExitUrl(app));
                List<String> scripts = payload.injectScripts;
                // A null list means the config omitted the key, and the previous scripts are kept.
                // The trim-and-length filter is applied again to whatever the payload holds.
                if (scripts != null) {
                    List<String> sanitizedScripts = new ArrayList<>();
                    for (String script : scripts) {
                        String sanitized = StringsKt.trim(script).toString();
                        if (sanitized.length() == 0 || sanitized.length() > 65536) {
                            sanitized = null;
                        }
                        if (sanitized != null) {
                            sanitizedScripts.add(sanitized);
                        }
                    }
                    injectScripts = sanitizedScripts;
                }
                String rules = payload.blockRules;
                if (rules != null) {
                    // The sanitized rules are also handed to AdBlockRules, so blocking uses them
                    // without another read.
                    blockRules = sanitizeBlockRules(rules);
                    AdBlockRules.setUserRules(blockRules);
                }
                // null keeps the current lines. A non-null list, even an empty one, replaces them
                // through updateVpnLines, which falls back to the built-in lines when nothing
                // survives.
                List<VpnLine> lines = payload.vpnLines;
                if (lines != null) {
                    updateVpnLines(lines);
                }

                // Same-version shortcut: the version matches, sites.json exists and the locale
                // matched. sites.json is left as it is, and only meta fields that differ are
                // rewritten, since each save method returns early when the value is unchanged or
                // meta.json is absent.
                if (currentVersion != null
                        && payload.version == currentVersion
                        && new File(getCacheDir(app), "sites.json").isFile()
                        && localeMatches) {
                    saveExitUrl(app, getExitUrl(app));
                    saveAdIntervalSec(app, getAdIntervalSec(app));
                    List<String> saveScripts = injectScripts;
                    if (saveScripts != null) {
                        saveInjectScripts(app, saveScripts);
                    }
                    String saveRules = blockRules;
                    if (saveRules != null) {
                        saveBlockRules(app, saveRules);
                    }
                    saveVpnLines(app, getVpnLines(app));
                    Log.i("RemoteConfig", "配置版本未变 (v" + currentVersion + ")，来源 " + url);
                    return false;
                }

                // A full write happens when the version changed, no version was stored, sites.json
                // is missing or the locale changed; true tells the caller the site list is new.
                if (saveConfigCache(app, payload, locale)) {
                    Log.i("RemoteConfig", "默认站点已更新：" + payload.sites.size()
                            + " 个，version=" + payload.version
                            + "，lang=" + locale.language + " country=" + locale.country
                            + "，来源 " + url);
                    return true;
                }

                Log.w("RemoteConfig", "写入配置缓存失败");
                // A failed write ends the refresh here rather than moving on to another endpoint.
                return false;
            }

            // Reached only when every endpoint failed, returned ok=false or gave no usable site.
            Log.w("RemoteConfig", "所有配置节点均不可用，继续使用本地缓存/assets");
            return false;
        }
    }

    /**
     * Appends "/api/v1/config" to each base from ClickSources.buildUrls, keeping their order.
     * collectionSizeOrDefault only presizes the list.
     */
    public static ArrayList<String> getConfigEndpoints() {
        ArrayList<String> urls = ClickSources.buildUrls();
        ArrayList<String> endpoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(urls, 10));
        for (String base : urls) {
            endpoints.add(base + "/api/v1/config");
        }
        return endpoints;
    }

    /**
     * Lives under getFilesDir(), not the cache directory. refreshIfStale creates it with mkdirs
     * before writing.
     */
    public static File getCacheDir(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "remote_config");
    }

    public static File getMetaFile(Context context) {
        return new File(getCacheDir(context), "meta.json");
    }

    /**
     * Returns null on a non-200 status, a network error or a parse error; every exception is
     * caught and logged here. The locale goes both into the query string and into headers.
     */
    public static ConfigPayload fetchConfig(Context context, String url, LocaleInfo locale) {
        HttpURLConnection conn = null;
        try {
            String finalUrl = appendLocaleParams(url, locale);
            // The cast assumes an http or https URL. Any other scheme throws ClassCastException,
            // which the catch below turns into null.
            URLConnection connection = URI.create(finalUrl).toURL().openConnection();
            conn = (HttpURLConnection) connection;
            // Waits at most 8 s to connect and 12 s between reads.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(12000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Language", LanguageHelper.acceptLanguage(context));
            if (locale.language.length() > 0) {
                conn.setRequestProperty("X-App-Language", locale.language);
            }
            if (locale.country.length() > 0) {
                conn.setRequestProperty("X-App-Country", locale.country);
            }

            // getResponseCode sends the request and waits for the status line.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                drainErrorStream(conn);
                Log.w("RemoteConfig", "配置拉取失败 HTTP " + code + ": " + url);
                return null;
            }

            String body;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), 8192)) {
                body = TextStreamsKt.readText(reader);
            }
            // A malformed body throws JSONException out of parseConfig, which the catch below
            // logs.
            return parseConfig(body);
        } catch (Exception ex) {
            Log.w("RemoteConfig", "配置拉取异常: " + url, ex);
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions, so the connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Expects {"ok":true,"data":{"sites":[...],...}}. Returns null when ok is missing or false,
     * when data or sites is missing, or when no site entry has a URL.
     */
    public static ConfigPayload parseConfig(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        if (!root.optBoolean("ok", false)) {
            Log.w("RemoteConfig", "配置响应 ok=false: " + root.optString("error"));
            return null;
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONArray sites = data.optJSONArray("sites");
        if (sites == null) {
            return null;
        }
        ArrayList<SiteEntry> entries = parseSites(sites);
        if (entries.isEmpty()) {
            return null;
        }
        // A missing version reads as 0, which can still match a stored version of 0.
        long version = data.optLong("version", 0);
        // The stored JSON is the whole array as received, including items parseSites skipped, and
        // is what ends up in sites.json.
        String raw = sites.toString();
        String exit = data.optString("age_gate_exit_url", "");
        // Negative values keep 60 and larger ones are capped: -1 gives 60, 90000 gives 86400, 45
        // stays 45.
        int ads = 60;
        if (data.has("age_gate_ad_interval_sec") && !data.isNull("age_gate_ad_interval_sec")) {
            int value = data.optInt("age_gate_ad_interval_sec");
            if (value >= 0) {
                ads = value <= 86400 ? value : 86400;
            }
        }
        // null when the key is absent or JSON null, so refreshIfStale keeps the previous scripts.
        // A non-array value gives an empty list, which clears them.
        List<String> scripts = data.has("page_inject_scripts") && !data.isNull("page_inject_scripts")
                ? parseInjectScripts(data.optJSONArray("page_inject_scripts")) : null;
        String rules;
        if (data.has("page_block_rules") && !data.isNull("page_block_rules")) {
            // The rules may be an array or a string. For example, ["a", "  ", " b "] joins to
            // "a\nb": blanks are dropped, and only the first 2000 items are examined.
            JSONArray rulesArray = data.optJSONArray("page_block_rules");
            if (rulesArray != null) {
                StringBuilder joined = new StringBuilder();
                int count = Math.min(rulesArray.length(), 2000);
                for (int i = 0; i < count; i++) {
                    String rawRule = rulesArray.optString(i, "");
                    String rule = StringsKt.trim(rawRule).toString();
                    if (rule.length() == 0) {
                        continue;
                    }
                    if (joined.length() > 0) {
                        joined.append('\n');
                    }
                    joined.append(rule);
                }
                rules = sanitizeBlockRules(joined.toString());
            } else {
                // A non-array value such as a plain string is read as text and sanitized directly.
                rules = sanitizeBlockRules(data.optString("page_block_rules", ""));
            }
        } else {
            rules = null;
        }
        // Same presence rule as for scripts: an absent key gives null, and a present one gives a
        // normalized list, possibly empty.
        List<VpnLine> lines = data.has("vpn_lines") && !data.isNull("vpn_lines")
                ? parseVpnLines(data.optJSONArray("vpn_lines")) : null;
        return new ConfigPayload(entries, version, raw, exit, ads, scripts, rules, lines);
    }

    /**
     * Writes sites.json first and meta.json second, so an exception between the two leaves new
     * sites beside the old meta. meta.json is rebuilt from scratch, so only the keys put here
     * survive.
     */
    public static boolean saveConfigCache(Context context, ConfigPayload payload, LocaleInfo locale) {
        File dir = getCacheDir(context);
        try {
            File sitesFile = new File(getCacheDir(context), "sites.json");
            File metaFile = getMetaFile(context);
            writeAtomically(dir, sitesFile, payload.rawSitesJson);

            String exit = sanitizeExitUrl(payload.exitUrl);
            // The locale is stored so isCacheLocaleMatch can later tell whether the cache was
            // fetched for the current language and country.
            JSONObject meta = new JSONObject()
                    .put("version", payload.version)
                    .put("count", payload.sites.size())
                    .put("language", locale.language)
                    .put("country", locale.country)
                    .put("age_gate_exit_url", exit == null ? "" : exit)
                    .put("age_gate_ad_interval_sec", payload.adIntervalSec);
            // The fallback order is payload, then memory, then disk, so a config that omits
            // scripts does not erase the stored ones.
            List<String> scripts = payload.injectScripts;
            if (scripts == null) {
                scripts = injectScripts;
                if (scripts == null) {
                    scripts = loadInjectScripts(context);
                }
            }
            if (scripts != null) {
                meta.put("page_inject_scripts", new JSONArray(scripts));
            }
            // The same fallback order applies to block rules.
            String rules = payload.blockRules;
            if (rules == null) {
                rules = blockRules;
                if (rules == null) {
                    rules = loadBlockRules(context);
                }
            }
            if (rules != null) {
                meta.put("page_block_rules", rules);
            }
            // VPN lines are always written, because this chain ends at defaultLines, which never
            // returns null.
            List<VpnLine> lines = payload.vpnLines;
            if (lines == null) {
                lines = vpnLines;
                if (lines == null) {
                    lines = loadVpnLines(context);
                    if (lines == null) {
                        lines = defaultLines(context);
                    }
                }
            }
            meta.put("vpn_lines", vpnLinesToJson(lines));
            writeAtomically(dir, metaFile, meta.toString());
            return true;
        } catch (Exception e) {
            Log.w("RemoteConfig", "写入配置缓存失败", e);
            return false;
        }
    }

    /**
     * Writes "<name>.tmp" in dir, deletes the old target and renames the temp file into place. If
     * the delete or the rename fails, the value is written straight into target and the temp file
     * is removed. Write errors propagate to the caller, and every caller shown catches and logs
     * them.
     */
    public static void writeAtomically(File dir, File target, String value) {
        File tmp = new File(dir, target.getName().concat(".tmp"));
        FilesKt.writeText(tmp, value, StandardCharsets.UTF_8);
        if (target.exists() && !target.delete()) {
            FilesKt.writeText(target, value, StandardCharsets.UTF_8);
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(target)) {
            FilesKt.writeText(target, value, StandardCharsets.UTF_8);
            tmp.delete();
        }
    }

    public static String appendLocaleParams(String baseUrl, LocaleInfo locale) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        if (locale.language.length() > 0) {
            builder.appendQueryParameter("lang", locale.language);
        }
        if (locale.country.length() > 0) {
            builder.appendQueryParameter("country", locale.country);
        }
        return builder.build().toString();
    }

    /**
     * Both keys must be present and equal. A missing file or bad JSON gives false, which makes
     * refreshIfStale fetch regardless of the throttle.
     */
    public static boolean isCacheLocaleMatch(Context context, LocaleInfo locale) {
        File meta = getMetaFile(context);
        if (!meta.isFile()) {
            return false;
        }
        try {
            String raw = FilesKt.readText(meta, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(raw);
            return json.has("language") && json.has("country")
                    && Intrinsics.areEqual(json.optString("language"), locale.language)
                    && Intrinsics.areEqual(json.optString("country"), locale.country);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Adds the URL's host to HostChecker.allowedHosts unless it is blank, already allowed or
     * already listed. A parse failure or a URL without a host does nothing.
     */
    public static void addAllowedHost(Context context, String url) {
        String host;
        try {
            host = Uri.parse(url).getHost();
        } catch (Throwable ex) {
            host = null;
        }
        String safeHost = host;
        if (safeHost != null) {
            String lower = safeHost.toLowerCase(Locale.ROOT);
            String trimmed = StringsKt.trim(lower).toString();
            String unwrapped = StringsKt.trim(trimmed, '[', ']');
            String noDot = unwrapped == null ? null : StringsKt.trim(unwrapped, '.');
            String cleaned = (noDot == null || noDot.length() == 0) ? null : StringsKt.removePrefix(noDot, "www.");
            if (cleaned == null) {
                return;
            }
            // A host HostChecker already accepts is not added, which keeps the set from growing
            // with duplicates.
            if (HostChecker.isAllowed(cleaned)) {
                return;
            }
            while (true) {
                // The set is copy-on-write: a new set with the host is built and swapped in, so
                // readers never see a set that is being modified.
                AtomicReference hosts = HostChecker.allowedHosts;
                Set current = (Set) hosts.get();
                if (current.contains(cleaned)) {
                    return;
                }
                Set next = SetsKt.plus(current, cleaned);
                // Retry the swap while the set is unchanged; start over if another thread replaced it.
                do {
                    if (hosts.compareAndSet(current, next)) {
                        // Syncing runs only after a successful swap, so a host that was already
                        // present never triggers it.
                        if (HostListSync.enabled) {
                            HostListSync.INSTANCE.sync(context.getApplicationContext());
                        }
                        return;
                    }
                } while (hosts.get() == current);
            }
        }
    }

    public static boolean isSameHost(String firstUrl, String secondUrl) {
        String first = normalizeHostUrl(firstUrl);
        if (first == null) {
            first = StringsKt.trim(firstUrl).toString();
        }
        String second = normalizeHostUrl(secondUrl);
        if (second == null) {
            second = StringsKt.trim(secondUrl).toString();
        }
        return first.length() > 0 && first.equals(second);
    }

    public static String getHttpsAuthority(String url) {
        int port;
        URI uri;
        String cleaned = StringsKt.trim(url).toString();
        try {
            uri = URI.create(cleaned);
        } catch (Throwable ex) {
            uri = null;
        }
        URI uriRef = uri;
        if (uriRef == null || !StringsKt.equals(uriRef.getScheme(), "https", true)) {
            return null;
        }
        String host = uriRef.getHost();
        // getPort returns -1 when no port is given. The condition also assigns port, and 0 or
        // anything above 65535 is rejected.
        if (host == null || StringsKt.isBlank(host) || (port = uriRef.getPort()) == 0 || port > 65535) {
            return null;
        }
        String host2 = uriRef.getHost();
        // The brackets are removed and then added back whenever the host contains ':', so IPv6
        // literals come out bracketed exactly once.
        String hostForAuthority = StringsKt.removeSurrounding(host2, "[", "]");
        if (StringsKt.contains(hostForAuthority, ':', false)) {
            hostForAuthority = "[" + hostForAuthority + "]";
        }
        // No port or the default 443 is left out of the authority.
        if (port <= 0 || port == 443) {
            return hostForAuthority;
        }
        return hostForAuthority + ":" + port;
    }

    /**
     * The save methods each update one key of an existing meta.json and never create the file. The
     * write is skipped when the stored value already equals the new one, and errors are only
     * logged.
     */
    public static void saveExitUrl(Context context, String value) {
        File metaFile = getMetaFile(context);
        if (!metaFile.isFile()) {
            return;
        }
        try {
            String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
            JSONObject meta = new JSONObject(raw);
            if (Intrinsics.areEqual(meta.optString("age_gate_exit_url"), value)) {
                return;
            }
            meta.put("age_gate_exit_url", value);
            writeAtomically(getCacheDir(context), metaFile, meta.toString());
        } catch (Exception e) {
            Log.w("RemoteConfig", "写入门禁外链缓存失败", e);
        }
    }

    public static void saveAdIntervalSec(Context context, int value) {
        File metaFile = getMetaFile(context);
        if (!metaFile.isFile()) {
            return;
        }
        try {
            String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
            JSONObject meta = new JSONObject(raw);
            // The -1 default makes a missing key differ from any non-negative interval, so that
            // case is written.
            if (meta.optInt("age_gate_ad_interval_sec", -1) == value) {
                return;
            }
            meta.put("age_gate_ad_interval_sec", value);
            writeAtomically(getCacheDir(context), metaFile, meta.toString());
        } catch (Exception e) {
            Log.w("RemoteConfig", "写入门禁广告间隔缓存失败", e);
        }
    }

    public static void saveInjectScripts(Context context, List<String> scripts) {
        File metaFile = getMetaFile(context);
        if (!metaFile.isFile()) {
            return;
        }
        try {
            String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
            JSONObject meta = new JSONObject(raw);
            JSONArray value = new JSONArray(scripts);
            JSONArray old = meta.optJSONArray("page_inject_scripts");
            // Compares the serialized JSON text, so the same scripts in a different order count as
            // a change.
            if (Intrinsics.areEqual(old != null ? old.toString() : null, value.toString())) {
                return;
            }
            meta.put("page_inject_scripts", value);
            writeAtomically(getCacheDir(context), metaFile, meta.toString());
        } catch (Exception e) {
            Log.w("RemoteConfig", "写入页面注入脚本缓存失败", e);
        }
    }

    public static void saveBlockRules(Context context, String value) {
        File metaFile = getMetaFile(context);
        if (!metaFile.isFile()) {
            return;
        }
        try {
            String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
            JSONObject meta = new JSONObject(raw);
            if (Intrinsics.areEqual(meta.optString("page_block_rules"), value)) {
                return;
            }
            meta.put("page_block_rules", value);
            writeAtomically(getCacheDir(context), metaFile, meta.toString());
        } catch (Exception e) {
            Log.w("RemoteConfig", "写入页面拦截规则缓存失败", e);
        }
    }

    public static void saveVpnLines(Context context, List<VpnLine> lines) {
        File metaFile = getMetaFile(context);
        if (!metaFile.isFile()) {
            return;
        }
        try {
            String raw = FilesKt.readText(metaFile, StandardCharsets.UTF_8);
            JSONObject meta = new JSONObject(raw);
            // Also compared as serialized text, so the order of lines matters.
            JSONArray value = vpnLinesToJson(lines);
            JSONArray old = meta.optJSONArray("vpn_lines");
            if (Intrinsics.areEqual(old != null ? old.toString() : null, value.toString())) {
                return;
            }
            meta.put("vpn_lines", value);
            writeAtomically(getCacheDir(context), metaFile, meta.toString());
        } catch (Exception e) {
            Log.w("RemoteConfig", "写入加速线路缓存失败", e);
        }
    }

    /**
     * Each item is trimmed. Blank items and items over 65536 characters are dropped, exact
     * duplicates are skipped, and at most 8 are kept, in array order.
     */
    public static List<String> parseInjectScripts(JSONArray array) {
        if (array == null) {
            List empty = EmptyList.INSTANCE;
            return empty;
        }
        // The initial capacity is only a size hint; the limit of 8 is enforced by the break below.
        List<String> result = new ArrayList<>(Math.min(array.length(), 8));
        for (int i = 0; i < array.length(); i++) {
            String value = StringsKt.trim(array.optString(i, "")).toString();
            if (value.length() == 0 || value.length() > 65536) {
                value = null;
            }
            if (value == null || result.contains(value)) {
                continue;
            }
            result.add(value);
            if (result.size() >= 8) {
                break;
            }
        }
        return result;
    }

    public static List<VpnLine> parseVpnLines(JSONArray array) {
        if (array == null) {
            List empty = EmptyList.INSTANCE;
            return empty;
        }
        List<VpnLine> result = new ArrayList<>(Math.min(array.length(), 16));
        for (int i = 0; i < array.length(); i++) {
            JSONObject line = array.optJSONObject(i);
            if (line == null) {
                continue;
            }
            VpnLine parsed = normalizeVpnLine(
                    new VpnLine(line.optString("name", ""), line.optString("url", "")));
            if (parsed == null) {
                continue;
            }
            boolean duplicate = false;
            for (VpnLine item : result) {
                if (Intrinsics.areEqual(item.url, parsed.url)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                continue;
            }
            result.add(parsed);
            if (result.size() >= 16) {
                break;
            }
        }
        return result;
    }

    public static JSONArray vpnLinesToJson(List<VpnLine> lines) throws JSONException {
        JSONArray array = new JSONArray();
        for (VpnLine item : lines) {
            array.put(new JSONObject().put("name", item.name).put("url", item.url));
        }
        return array;
    }

    public static String normalizeHostUrl(String input) {
        String candidate = input;
        String cleaned = StringsKt.trim(candidate).toString();
        if (cleaned.length() == 0) {
            return null;
        }
        VpnLine parsed = normalizeVpnLine(new VpnLine("", cleaned));
        return parsed == null ? null : parsed.url;
    }

    public static String sanitizeExitUrl(String raw) {
        String trimmed = StringsKt.trim(raw).toString();
        if (trimmed.length() == 0) {
            return null;
        }
        Uri uri;
        try {
            uri = Uri.parse(trimmed);
        } catch (Throwable ex) {
            uri = null;
        }
        if (uri == null) {
            return null;
        }
        String schemeValue = uri.getScheme();
        if (schemeValue == null) {
            return null;
        }
        String scheme = schemeValue.toLowerCase(Locale.ROOT);
        if (scheme.equals("http") || scheme.equals("https")) {
            String hostValue = uri.getHost();
            if (hostValue != null && !StringsKt.isBlank(hostValue)) {
                String userInfo = uri.getUserInfo();
                if (userInfo == null || StringsKt.isBlank(userInfo)) {
                    return trimmed;
                }
            }
        }
        return null;
    }

    /**
     * Converts CRLF to LF, trims the whole text and cuts it to 65536 characters. A lone CR is
     * kept.
     */
    public static String sanitizeBlockRules(String raw) {
        String trimmed = StringsKt.trim(StringsKt.replace(raw, "\r\n", "\n", false)).toString();
        if (trimmed.length() > 65536) {
            return trimmed.substring(0, 65536);
        }
        return trimmed;
    }

    public static VpnLine normalizeVpnLine(VpnLine line) {
        String raw = StringsKt.trim(line.url).toString();
        if (raw.length() == 0) {
            return null;
        }
        URI uri;
        try {
            // URI.create throws IllegalArgumentException on bad syntax, which the catch turns into
            // a rejection.
            uri = URI.create(raw);
        } catch (Throwable ex) {
            uri = null;
        }
        URI parsed = uri;
        if (parsed == null || !StringsKt.equals(parsed.getScheme(), "https", true)) {
            return null;
        }
        String host = parsed.getHost();
        // getHost is null when the authority cannot be read as a server address, for example a
        // host containing an underscore.
        if (host == null || StringsKt.isBlank(host) || parsed.getUserInfo() != null
                || parsed.getQuery() != null || parsed.getFragment() != null) {
            return null;
        }
        if (parsed.getPath() == null || parsed.getPath().length() == 0
                || Intrinsics.areEqual(parsed.getPath(), "/")) {
            int port = parsed.getPort();
            if (port == 0 || port > 65535) {
                return null;
            }
            String portSuffix = "";
            // The default port 443 and an absent port (-1) both leave no suffix.
            if (port > 0 && port != 443) {
                portSuffix = ":" + port;
            }
            String rawHost = parsed.getHost();
            String hostValue = StringsKt.removeSurrounding(rawHost, "[", "]");
            if (StringsKt.contains(hostValue, ':', false)) {
                hostValue = "[" + hostValue + "]";
            }
            VpnLine result = new VpnLine(
                    StringsKt.take(StringsKt.trim(line.name).toString(), 64),
                    "https://" + hostValue + portSuffix + "/"
            );
            return result;
        }
        return null;
    }

    /**
     * Normalizes the lines, drops duplicate URLs keeping the first, caps the list at 16 and
     * publishes it through the volatile field. When nothing survives, the built-in defaultVpnLines
     * is used, not the preference-based defaultLines.
     */
    public static void updateVpnLines(List<VpnLine> lines) {
        List<VpnLine> normalizedLines = new ArrayList<>();
        for (VpnLine line : lines) {
            VpnLine normalized = normalizeVpnLine(line);
            if (normalized != null) {
                normalizedLines.add(normalized);
            }
        }
        Set<String> seenUrls = new HashSet<>();
        List<VpnLine> uniqueLines = new ArrayList<>();
        for (VpnLine line : normalizedLines) {
            if (seenUrls.add(line.url)) {
                uniqueLines.add(line);
            }
        }
        List<VpnLine> chunked = CollectionsKt.take(uniqueLines, 16);
        vpnLines = chunked.isEmpty() ? defaultVpnLines : chunked;
    }

    /**
     * Reads the rest of a failed response and throws it away. The stream is closed by
     * try-with-resources, and read errors are ignored.
     */
    private static void drainErrorStream(HttpURLConnection conn) throws IOException {
        InputStream stream = conn.getErrorStream();
        if (stream == null) {
            stream = conn.getInputStream();
        }
        if (stream == null) {
            return;
        }
        try (InputStream in = stream) {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps array order. It skips non-object items and items whose URL is blank after trimming,
     * and turns a blank icon or uuid into null and an id of 0 or less into null. age_gate_enabled
     * defaults to false.
     */
    public static ArrayList<SiteEntry> parseSites(JSONArray array) {
        ArrayList<SiteEntry> entries = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String siteUrl = StringsKt.trim(item.optString("url", "")).toString();
            if (siteUrl.length() == 0) {
                continue;
            }
            String title = StringsKt.trim(item.optString("title", "")).toString();
            String icon = StringsKt.trim(item.optString("icon", "")).toString();
            if (icon.length() <= 0) {
                icon = null;
            }
            long id = item.optLong("id", 0);
            Long siteId = id > 0 ? id : null;
            String uuid = StringsKt.trim(item.optString("uuid", "")).toString();
            if (uuid.length() <= 0) {
                uuid = null;
            }
            boolean ageGateEnabled = item.optBoolean("age_gate_enabled", false);
            entries.add(new SiteEntry(title, siteUrl, icon, siteId, uuid, ageGateEnabled));
        }
        return entries;
    }
}
