/*
 * Builds the compressed upload payload for a batch of stored analytics events and turns a property
 * map into a size-limited JSON string. buildBatch wraps a batch id and send time around one JSON
 * object per event, parses each event's stored properties JSON into a nested object, then gzips
 * the UTF-8 bytes. Both methods report an oversized result by logging a warning through Logger3
 * and returning null instead of throwing, so callers must check for null.
 */
package unnamed;

import com.renviro.app.analytics.AnalyticsEventEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsPayloads {

    /**
     * Every element of events must be an AnalyticsEventEntity. A stored properties string that is
     * not valid JSON makes the JSONObject constructor throw a JSONException for the whole batch.
     */
    public static byte[] buildBatch(String batchId, List events, String sentAtUtc) throws IOException, JSONException {
        JSONObject batch = new JSONObject().put("batch_id", batchId).put("sent_at_utc", sentAtUtc);
        JSONArray eventArray = new JSONArray();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            AnalyticsEventEntity event = (AnalyticsEventEntity) it.next();
            String propertiesJson = event.getPropertiesJson();
            // Blank properties, whether empty or whitespace-only, become an empty object so that
            // parsing them does not fail.
            if (StringsKt.isBlank(propertiesJson)) {
                propertiesJson = "{}";
            }
            JSONObject properties = new JSONObject(propertiesJson);
            JSONObject eventJson = new JSONObject().put("schema_version", event.getSchemaVersion()).put("event_id", event.getEventId()).put("event_name", event.getEventName()).put("event_time_utc", event.getEventTimeUtc()).put("event_source", event.getEventSource()).put("analytics_installation_id", event.getAnalyticsInstallationId());
            Object sessionId = event.getSessionId();
            // org.json removes a key when put is given null, so missing session and
            // previous-version values are written as JSONObject.NULL to keep every key present in
            // each event.
            if (sessionId == null) {
                sessionId = JSONObject.NULL;
            }
            JSONObject versionJson = eventJson.put("session_id", sessionId).put("app_version_name", event.getAppVersionName()).put("app_version_code", event.getAppVersionCode()).put("install_version_name", event.getInstallVersionName()).put("install_version_code", event.getInstallVersionCode());
            Object previousVersionName = event.getPreviousVersionName();
            if (previousVersionName == null) {
                previousVersionName = JSONObject.NULL;
            }
            JSONObject previousNameJson = versionJson.put("previous_version_name", previousVersionName);
            Object previousVersionCode = event.getPreviousVersionCode();
            if (previousVersionCode == null) {
                previousVersionCode = JSONObject.NULL;
            }
            eventArray.put(previousNameJson.put("previous_version_code", previousVersionCode).put("install_origin", event.getInstallOrigin()).put("package_name", event.getPackageName()).put("app_channel", event.getAppChannel()).put("language_tag", event.getLanguageTag()).put("timezone_offset_minutes", event.getTimezoneOffsetMinutes()).put("android_sdk", event.getAndroidSdk()).put("properties", properties));
        }
        String json = batch.put("events", eventArray).toString();
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = json.getBytes(charset);
        // The limit is checked on the uncompressed UTF-8 size before any compression work.
        // Example: a 1,048,577-byte JSON string returns null, while exactly 1,048,576 bytes goes
        // on to be compressed.
        if (bytes.length > 1048576) {
            Logger3.warn("uncompressed batch too large");
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        try {
            gzipOutputStream.write(bytes);
        } catch (Throwable e) {
            // On a write failure, closeFinally closes the gzip stream, attaches any error from
            // closing as suppressed to the original, and the original exception propagates.
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(gzipOutputStream, e);
            }
        }
        // The stream must be closed before reading the buffer, because the gzip stream writes its
        // remaining compressed data and trailer only when it finishes.
        gzipOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // A compressed size of exactly 262,144 bytes is still accepted. Only larger output is
        // rejected.
        if (byteArray.length <= 262144) {
            return byteArray;
        }
        Logger3.warn("compressed batch too large");
        return null;
    }

    /**
     * Boolean, Integer and Long values keep their type. Any other Number is truncated through
     * longValue, so 2.9 becomes 2. Everything else is stored as its toString text. The 4096 limit
     * counts UTF-8 bytes rather than characters, so multi-byte text reaches it sooner.
     */
    public static String serializeProperties(LinkedHashMap map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                jsonObject.put(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                jsonObject.put(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                jsonObject.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                jsonObject.put(key, ((Number) value).longValue());
            } else {
                jsonObject.put(key, value.toString());
            }
        }
        String json = jsonObject.toString();
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = json.getBytes(charset);
        if (bytes.length <= 4096) {
            return json;
        }
        Logger3.warn("properties too large");
        return null;
    }
}
