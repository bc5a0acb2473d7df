/*
 * Reads one pending analytics batch out of private SharedPreferences and checks it before
 * returning it. Each constructor opens its own preferences file, and loadPendingBatch reads its
 * keys from whichever file that was. A batch comes back only when its id passes
 * InstallIds.isValidId, its Base64 payload decodes, its event-id JSON array holds 1 to 50 strings,
 * and the SHA-256 of the decoded bytes matches the stored hex digest. Every other case yields null
 * rather than an exception, except a missing SHA-256 provider.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renviro.app.BrowserApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONArray;

/**
 * Preferences for the analytics consent setting and for one gzip-compressed pending batch.
 */
public final class AnalyticsStore {

  /**
   * File names passed to getSharedPreferences; which one is used depends on the constructor that
   * ran.
   */
  private static final String CONSENT_PREFERENCES_NAME = "analytics_consent";
  private static final String EXPORT_PREFERENCES_NAME = "analytics_pending_batch";
  /**
   * The four keys below are the fields of one stored batch, all read as strings.
   */
  private static final String BATCH_ID_KEY = "batch_id";
  private static final String GZIP_BATCH_KEY = "gzip_b64";
  private static final String EVENT_IDS_KEY = "event_ids";
  private static final String COMPRESSED_SHA256_KEY = "sha256";
  private static final String EMPTY = "";

  /**
   * Opened once in the constructor and read by loadPendingBatch on every call.
   */
  public final SharedPreferences preferences;

  /**
   * Opens the consent file through the application context.
   */
  public AnalyticsStore(BrowserApp application) {
    preferences =
        application
            .getApplicationContext()
            .getSharedPreferences(CONSENT_PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Opens the pending-batch file through the application context of whatever context is passed.
   */
  public AnalyticsStore(Context context) {
    preferences =
        context
            .getApplicationContext()
            .getSharedPreferences(EXPORT_PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /** Returns the stored batch, or null when it is missing, malformed or fails its checksum. */
  public PendingBatch loadPendingBatch() throws NoSuchAlgorithmException {
    // A missing key and a blank id both end up as the empty string, so the single validity check
    // below covers both.
    String storedBatchId = preferences.getString(BATCH_ID_KEY, null);
    String batchId;
    if (storedBatchId != null) {
      // Only the id is trimmed; the payload, id list and digest are compared exactly as stored.
      batchId = StringsKt.trim((CharSequence) storedBatchId).toString();
    } else {
      batchId = null;
    }
    if (batchId == null) {
      batchId = EMPTY;
    }
    String encodedBatch = preferences.getString(GZIP_BATCH_KEY, null);
    if (encodedBatch == null) {
      encodedBatch = EMPTY;
    }
    String encodedEventIds = preferences.getString(EVENT_IDS_KEY, null);
    if (encodedEventIds == null) {
      encodedEventIds = EMPTY;
    }
    String compressedSha256 = preferences.getString(COMPRESSED_SHA256_KEY, null);
    if (compressedSha256 == null) {
      compressedSha256 = EMPTY;
    }
    // The batch is rejected when the id is not a valid id or either encoded field is empty.
    if (!InstallIds.isValidId(batchId) || encodedBatch.length() == 0 || encodedEventIds.length() == 0) {
      return null;
    }
    byte[] gzipJsonLines;
    try {
      // NO_WRAP matches a single-line encoding; malformed Base64 throws, and the catch turns that
      // into a null result.
      gzipJsonLines = Base64.decode(encodedBatch, Base64.NO_WRAP);
    } catch (Throwable e) {
      gzipJsonLines = null;
    }
    if (gzipJsonLines == null) {
      return null;
    }
    Object builtEventIds;
    try {
      // Any JSON parse error or non-readable element lands in the catch and rejects the whole
      // batch, not just the bad entry.
      JSONArray encodedIdArray = new JSONArray(encodedEventIds);
      List eventIds = CollectionsKt.createListBuilder();
      int length = encodedIdArray.length();
      for (int index = 0; index < length; index++) {
        eventIds.add(encodedIdArray.getString(index));
      }
      builtEventIds = CollectionsKt.build(eventIds);
    } catch (Throwable e) {
      builtEventIds = null;
    }
    List readonlyEventIds = (List) builtEventIds;
    // The id count must be between 1 and 50 inclusive, so a list of 51 ids returns null just like
    // an empty one.
    if (readonlyEventIds == null || readonlyEventIds.isEmpty() || readonlyEventIds.size() > 50) {
      return null;
    }
    // The digest covers the decoded compressed bytes, not the Base64 text. It is formatted as lower-case hex
    // before comparison, and any mismatch rejects the batch.
    byte[] expectedChecksum = MessageDigest.getInstance("SHA-256").digest(gzipJsonLines);
    // With empty separator, prefix and postfix and a limit of -1 (no truncation), each digest byte
    // becomes two lower-case hex digits, so the 32-byte SHA-256 gives a 64-character string. It is
    // compared with equals, so a stored upper-case digest never matches.
    if (!ArraysKt.joinToString(expectedChecksum, EMPTY, EMPTY, EMPTY, -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b)).equals(compressedSha256)) {
      return null;
    }
    // The stored digest string is handed on unchanged together with the decoded bytes.
    return new PendingBatch(batchId, readonlyEventIds, gzipJsonLines, compressedSha256);
  }

}
