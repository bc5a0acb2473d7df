/*
 * Stores per-site permission choices in site_permissions.json under the app's files directory,
 * keyed by the origin that UrlOrigins.parseOrigin derives from a URL. getPermissions loads the
 * file into the static cache only while the cache is null, and getPermission answers from the
 * cache with ASK as the default for anything unknown. setPermissions builds a new map, swaps it
 * into the cache and then saves the whole cache from a background coroutine. ASK is never stored:
 * a missing entry means ASK, and origins left with no entries are dropped.
 */
package unnamed;

import android.content.Context;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SitePermissionStore {
    /**
     * setPermissions replaces this map and never changes it in place, so a reader holding an
     * earlier map keeps a consistent snapshot. volatile makes the swap visible to the background
     * save, which does not hold the object's monitor.
     */
    public static volatile Map cache;

    public static final SitePermissionStore instance = new SitePermissionStore();
    /**
     * Serializes the background file writes; this is a separate monitor from the one the
     * synchronized methods use.
     */
    public static final Object lock = new Object();
    public static final CoroutineScope scope;

    static {
        // A standalone Job on the default dispatcher, so saves run off the caller's thread and
        // outside any caller's scope.
        scope = CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getDefault()));
    }

    /**
     * Example: a URL that parseOrigin rejects, an origin missing from the map, or a permission
     * missing for that origin all give ASK.
     */
    public final PermissionState getPermission(Context mainActivity, String str, SitePermission sitePermission) {
        Map<String, Map<SitePermission, PermissionState>> map = getPermissions(mainActivity);
        String strParseOrigin = UrlOrigins.parseOrigin(str);
        if (strParseOrigin == null) {
            return PermissionState.ASK;
        }
        Map<SitePermission, PermissionState> map2 = map.get(strParseOrigin);
        if (map2 == null) {
            return PermissionState.ASK;
        }
        PermissionState permissionState = map2.get(sitePermission);
        return permissionState == null ? PermissionState.ASK : permissionState;
    }

    /**
     * A read or parse failure is caught and cached as an empty map, so later calls do not read the
     * file again and every site answers ASK until setPermissions replaces the cache.
     */
    public final synchronized Map getPermissions(Context mainActivity) {
        Map map = cache;
        if (map != null) {
            return map;
        }
        Object loaded;
        try {
            Context applicationContext = mainActivity.getApplicationContext();
            loaded = loadPermissions(applicationContext);
        } catch (Throwable th) {
            loaded = th;
        }
        Map emptyMap = MapsKt.emptyMap();
        Map map2 = (Map) (loaded instanceof Throwable ? emptyMap : loaded);
        cache = map2;
        return map2;
    }

    /**
     * Applies each entry of map to the origin's permissions: ASK removes the permission and any
     * other state sets it. A null origin or an empty map changes nothing and writes nothing.
     * Example: an origin that holds only P with a non-ASK state, given {P: ASK}, is left with no
     * entries, so it is removed from the cache and from the file.
     */
    public final synchronized void setPermissions(Context context, String str, Map map) {
        String origin = UrlOrigins.parseOrigin(str);
        if (origin == null) {
            return;
        }
        if (map.isEmpty()) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        Map mapEmptyMap = cache;
        // When nothing is cached yet, the file is read here but only the updated copy reaches the
        // cache; a load failure starts from an empty map.
        if (mapEmptyMap == null) {
            Object loaded;
            try {
                loaded = loadPermissions(applicationContext);
            } catch (Throwable th) {
                loaded = th;
            }
            Map emptyMap = MapsKt.emptyMap();
            mapEmptyMap = (Map) (loaded instanceof Throwable ? emptyMap : loaded);
        }
        // Changes are made on copies because the current maps may be in readers' hands and
        // emptyMap cannot be modified.
        Map updated = new LinkedHashMap<>(mapEmptyMap);
        Map map4 = (Map) updated.get(origin);
        if (map4 == null) {
            map4 = MapsKt.emptyMap();
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            SitePermission sitePermission = (SitePermission) entry.getKey();
            PermissionState permissionState = (PermissionState) entry.getValue();
            map4 = new LinkedHashMap<>(map4);
            // ASK is the default, so it is stored by removing the entry
            if (permissionState == PermissionState.ASK) {
                map4.remove(sitePermission);
            } else {
                map4.put(sitePermission, permissionState);
            }
        }
        if (map4.isEmpty()) {
            updated.remove(origin);
        } else {
            updated.put(origin, map4);
        }
        cache = updated;
        Context launchContext = applicationContext.getApplicationContext();
        // The whole map is written in the background; the lock keeps two writes from interleaving.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (taskScope, continuation) -> {
            synchronized (lock) {
                try {
                    // Reads cache when the coroutine runs, not the map built above, so each of
                    // several quick updates saves the newest state. A JSONException is thrown
                    // before the file is written and leaves it as it was.
                    savePermissions(launchContext, cache);
                } catch (JSONException ignored) {
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Returns an empty map for a missing file, a blank file or JSON that does not parse. Errors
     * from readText are not caught here and reach the callers' catch blocks.
     */
    public static Map loadPermissions(Context context) {
        File file = new File(context.getFilesDir(), "site_permissions.json");
        if (!file.isFile()) {
            return MapsKt.emptyMap();
        }
        String text = FilesKt.readText(file, StandardCharsets.UTF_8);
        if (StringsKt.isBlank(text)) {
            return MapsKt.emptyMap();
        }
        Object parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Throwable th) {
            parsed = th;
        }
        JSONObject root = (JSONObject) (parsed instanceof Throwable ? null : parsed);
        if (root == null) {
            return MapsKt.emptyMap();
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator<String> itKeys = root.keys();
        while (itKeys.hasNext()) {
            String siteKey = itKeys.next();
            // Keys are normalized through parseOrigin. An entry is skipped if its key does not
            // parse or its value is not a JSON object, and when two keys normalize to the same
            // origin only the later one is kept.
            String strParseOrigin = UrlOrigins.parseOrigin(siteKey);
            JSONObject permissionsJson;
            if (strParseOrigin != null && (permissionsJson = root.optJSONObject(siteKey)) != null) {
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                Iterator<String> itKeys2 = permissionsJson.keys();
                while (itKeys2.hasNext()) {
                    String permissionKey = itKeys2.next();
                    SitePermission sitePermissionForKey = null;
                    Iterator permissionIterator = SitePermission.entries.iterator();
                    while (permissionIterator.hasNext()) {
                        SitePermission candidate = (SitePermission) permissionIterator.next();
                        // A permission key must equal a SitePermission key exactly; unknown keys
                        // are ignored.
                        if (candidate.key.equals(permissionKey)) {
                            sitePermissionForKey = candidate;
                            break;
                        }
                    }
                    if (sitePermissionForKey != null) {
                        String permState = permissionsJson.optString(permissionKey);
                        PermissionState permissionStateFromValue = null;
                        Iterator stateIterator = PermissionState.entries.iterator();
                        while (stateIterator.hasNext()) {
                            PermissionState candidate = (PermissionState) stateIterator.next();
                            // State values match case-insensitively. An unknown value becomes ASK
                            // and is left out like a stored ASK, and an origin with nothing left
                            // is not added.
                            if (candidate.value.equalsIgnoreCase(permState)) {
                                permissionStateFromValue = candidate;
                                break;
                            }
                        }
                        if (permissionStateFromValue == null) {
                            permissionStateFromValue = PermissionState.ASK;
                        }
                        if (permissionStateFromValue != PermissionState.ASK) {
                            linkedHashMap2.put(sitePermissionForKey, permissionStateFromValue);
                        }
                    }
                }
                if (!linkedHashMap2.isEmpty()) {
                    linkedHashMap.put(strParseOrigin, linkedHashMap2);
                }
            }
        }
        return linkedHashMap;
    }

    /**
     * Rebuilds the whole file from map and overwrites what was there. Origins are normalized
     * again, and ASK values and empty permission sets are left out, by the same rules
     * loadPermissions applies.
     */
    public static void savePermissions(Context context, Map map) throws JSONException {
        File file = new File(context.getFilesDir(), "site_permissions.json");
        JSONObject root = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String strParseOrigin = UrlOrigins.parseOrigin((String) entry.getKey());
            Map map2 = (Map) entry.getValue();
            if (strParseOrigin != null && !map2.isEmpty()) {
                JSONObject permissionsJson = new JSONObject();
                for (Map.Entry entry2 : (Set<Map.Entry>) map2.entrySet()) {
                    SitePermission sitePermission = (SitePermission) entry2.getKey();
                    PermissionState permissionState = (PermissionState) entry2.getValue();
                    if (permissionState != PermissionState.ASK) {
                        permissionsJson.put(sitePermission.key, permissionState.value);
                    }
                }
                if (permissionsJson.length() > 0) {
                    root.put(strParseOrigin, permissionsJson);
                }
            }
        }
        String result = root.toString();
        FilesKt.writeText(file, result, StandardCharsets.UTF_8);
    }
}
