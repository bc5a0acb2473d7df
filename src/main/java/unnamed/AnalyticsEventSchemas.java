/*
 * Holds a fixed registry of analytics event schemas and checks events against it before they are
 * sent. The static initializer builds every AnalyticsEvent, each with a map from parameter key to
 * EventParamSpec, and indexes them by name into EVENTS, which both public methods read.
 * isKnownEvent checks that a name is registered and that its feature falls in the accepted ordinal
 * range. sanitizeParams turns a caller's loose parameter map into a typed, trimmed copy, or
 * rejects the whole event. The string vocabularies declared first are shared by several schemas,
 * so editing one changes what every event using it accepts.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * Declared abstract and used only through its static members; the shown code never creates an
 * instance.
 */
public abstract class AnalyticsEventSchemas {

  // ── allowed-value vocabularies ──────────────────────────────────────────

  private static final Set loadTimeBuckets =
      ArraysKt.toSet(new String[]{"0_500ms", "500_1500ms", "1500_3000ms", "3_8s", "8s_plus"});
  /**
   * Shared by download_started, download_completed and the estimated_bytes_bucket of
   * adblock_session_summary. Matching is exact and case-sensitive, so a caller must send "1_10mb"
   * as written; only surrounding whitespace is forgiven, because sanitizeParams trims before the
   * lookup.
   */
  private static final Set sizeBuckets =
      ArraysKt.toSet(new String[]{"unknown", "0_1mb", "1_10mb", "10_100mb", "100mb_plus"});
  /**
   * Used by both download_started and download_completed. Any value not listed here, such as a raw
   * MIME type string, makes sanitizeParams drop the event.
   */
  private static final Set mimeGroups =
      ArraysKt.toSet(new String[]{"image", "video", "audio", "archive", "document", "apk", "other"});
  /**
   * Only for browser_navigation_failed; download_failed builds its own narrower inline set holding
   * just "network" and "unknown".
   */
  private static final Set navigationErrorClasses =
      ArraysKt.toSet(new String[]{"network", "ssl", "http", "unknown"});
  /**
   * Accepted values for the entry parameter of browser_search_submitted; browser_tab_created and
   * home_site_opened use their own entry sets below, so the same key accepts different values per
   * event.
   */
  private static final Set searchEntries =
      ArraysKt.toSet(new String[]{"address_bar", "home", "selection", "share", "other"});
  private static final Set tabEntries =
      ArraysKt.toSet(new String[]{"toolbar", "menu", "home", "intent", "popup", "other"});
  /**
   * Compared after trimming, so " google " passes as "google", but "Google" is rejected because
   * Set.contains is case-sensitive.
   */
  private static final Set engineIds =
      ArraysKt.toSet(new String[]{"yandex", "google", "bing", "ddg"});
  private static final Set defaultBrowserMethods =
      ArraysKt.toSet(new String[]{"role_request", "settings"});
  private static final Set homeSiteEntries =
      ArraysKt.toSet(new String[]{"home", "more_sites"});

  /**
   * Shared by adblock_enabled and adblock_disabled, so both events accept exactly the same entry
   * values.
   */
  private static final Set adblockEntries = ArraysKt.toSet(new String[]{"settings", "menu"});
  private static final Set chatgptEntries =
      ArraysKt.toSet(new String[]{"home_shortcut", "menu", "summarize"});
  /**
   * Distinct from results further down: chatgpt_response_result takes only "ok" or "error", while
   * the translate events use "fail" instead of "error".
   */
  private static final Set statuses = ArraysKt.toSet(new String[]{"ok", "error"});
  private static final Set chatgptErrorClasses =
      ArraysKt.toSet(new String[]{"none", "network", "quota", "server", "cancelled", "unknown"});
  private static final Set latencyBuckets =
      ArraysKt.toSet(new String[]{"0_1s", "1_3s", "3_8s", "8s_plus"});
  /**
   * Values are strings even though they look numeric. A caller passing Integer 1 still matches,
   * because sanitizeParams turns a Number into its toString form "1", but Integer 3 becomes "3",
   * which is not listed, so the event is rejected.
   */
  private static final Set turnBuckets = ArraysKt.toSet(new String[]{"1", "2_5", "6_plus"});
  private static final Set fallbackReasons =
      ArraysKt.toSet(new String[]{"page_errors", "http_gateway", "proxy_port", "dns"});
  private static final Set originTypes = ArraysKt.toSet(new String[]{"rule", "local", "web"});
  private static final Set formats = ArraysKt.toSet(new String[]{"txt", "epub"});
  private static final Set shelfSources = ArraysKt.toSet(new String[]{"detail", "exit_prompt"});
  private static final Set turnModes = ArraysKt.toSet(new String[]{"horizontal", "vertical"});
  private static final Set translateModes = ArraysKt.toSet(new String[]{"selection", "page"});
  private static final Set results = ArraysKt.toSet(new String[]{"ok", "fail", "cancel"});
  private static final Set nodeCountBuckets =
      ArraysKt.toSet(new String[]{"0", "1_50", "51_200", "201_plus"});
  private static final Set rewardStates =
      ArraysKt.toSet(new String[]{"default", "new_user", "claim_day2", "claim_day3",
          "daily_cap", "monthly_cap"});
  /**
   * Shared by traffic_reward_card_shown and traffic_reward_experiment_assigned, so both report the
   * variant with the same two values.
   */
  private static final Set experimentVariants =
      ArraysKt.toSet(new String[]{"control", "treatment"});
  /**
   * Lists both upper-case constants and lower-case forms; matching is case-sensitive, so each
   * spelling a caller may send must appear here. For example, "new_user" would be rejected,
   * because only "NEW_USER" is listed.
   */
  private static final Set rewardTypes =
      ArraysKt.toSet(new String[]{"NEW_USER", "DAY_2_RETURN", "DAY_3_RETURN", "BROWSE_REWARD",
          "day_2", "day_3"});
  /**
   * Numbers passed for amount_bucket are stringified before the lookup: Integer 500 or Long 500
   * gives "500" and passes, while 600 gives "600" and is rejected.
   */
  private static final Set amountBuckets =
      ArraysKt.toSet(new String[]{"10", "500", "800", "other"});
  private static final Set cooldownBuckets =
      ArraysKt.toSet(new String[]{"lt_60s", "ge_60s", "unknown"});

  /** Valid install_origin values. */
  private static final Set installOrigins =
      ArraysKt.toSet(new String[]{"fresh_install", "analytics_first_seen"});

  /** Registered event schemas, keyed by event name in declaration order. */
  public static final LinkedHashMap<String, AnalyticsEvent> EVENTS;

  static {
    // Each entry gives the event name, a "user" or "system" category, a map from parameter key to
    // its spec, an optional EventFeature and a trailing int. sanitizeParams looks parameters up by
    // the map key, not by the spec's own name, so the two must match. The map's iteration order
    // becomes the order of the sanitized output.
    AnalyticsEvent[] events = new AnalyticsEvent[]{
              new AnalyticsEvent("first_open", "system",
                  Collections.singletonMap("install_origin",
                      new EventParamSpec("install_origin", ParamType.STRING,
                          0, installOrigins, 0, 0, 52)), null, 16),
              new AnalyticsEvent("session_start", "user",
                  Collections.singletonMap("entry_type",
                      new EventParamSpec("entry_type", ParamType.STRING,
                          32, ArraysKt.toSet(new String[]{"cold", "warm", "resume"}),
                          0, 0, 48)), null, 16),
              new AnalyticsEvent("session_summary", "system",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("foreground_seconds",
                          new EventParamSpec("foreground_seconds",
                              ParamType.INT, 0, null, 0, 604800, 28)),
                      new Pair("page_views",
                          new EventParamSpec("page_views",
                              ParamType.INT, 0, null, 0, 100000, 28))}),
                  null, 24),
              new AnalyticsEvent("version_upgrade", "system",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("from_version_name",
                          new EventParamSpec("from_version_name",
                              ParamType.STRING, 32, null, 0, 0, 56)),
                      new Pair("from_version_code",
                          new EventParamSpec("from_version_code",
                              ParamType.INT, 0, null, 1, 999999999, 12)),
                      new Pair("to_version_name",
                          new EventParamSpec("to_version_name",
                              ParamType.STRING, 32, null, 0, 0, 56)),
                      new Pair("to_version_code",
                          new EventParamSpec("to_version_code",
                              ParamType.INT, 0, null, 1, 999999999, 12))}),
                  null, 16),
              new AnalyticsEvent("browser_page_view", "user",
                  Collections.singletonMap("load_time_bucket",
                      new EventParamSpec("load_time_bucket", ParamType.STRING,
                          0, loadTimeBuckets, 0, 0, 52)), null, 24),
              new AnalyticsEvent("browser_navigation_failed", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("error_class",
                          new EventParamSpec("error_class", ParamType.STRING,
                              0, navigationErrorClasses, 0, 0, 52)),
                      new Pair("error_code",
                          new EventParamSpec("error_code", ParamType.INT,
                              0, null, -100, 599, 12))}),
                  null, 24),
              new AnalyticsEvent("browser_search_submitted", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("entry",
                          new EventParamSpec("entry", ParamType.STRING,
                              32, searchEntries, 0, 0, 48)),
                      new Pair("engine_id",
                          new EventParamSpec("engine_id", ParamType.STRING,
                              16, engineIds, 0, 0, 48))}),
                  null, 24),
              new AnalyticsEvent("browser_tab_created", "user",
                  Collections.singletonMap("entry",
                      new EventParamSpec("entry", ParamType.STRING,
                          32, tabEntries, 0, 0, 48)), null, 24),
              new AnalyticsEvent("download_started", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("mime_group",
                          new EventParamSpec("mime_group", ParamType.STRING,
                              0, mimeGroups, 0, 0, 52)),
                      new Pair("size_bucket",
                          new EventParamSpec("size_bucket", ParamType.STRING,
                              0, sizeBuckets, 0, 0, 52))}),
                  null, 24),
              new AnalyticsEvent("download_completed", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("mime_group",
                          new EventParamSpec("mime_group", ParamType.STRING,
                              0, mimeGroups, 0, 0, 52)),
                      new Pair("size_bucket",
                          new EventParamSpec("size_bucket", ParamType.STRING,
                              0, sizeBuckets, 0, 0, 52))}),
                  null, 24),
              new AnalyticsEvent("download_failed", "user",
                  Collections.singletonMap("error_class",
                      new EventParamSpec("error_class", ParamType.STRING,
                          0, ArraysKt.toSet(new String[]{"network", "unknown"}), 0, 0, 52)),
                  null, 24),
              new AnalyticsEvent("home_site_opened", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("site_id",
                          new EventParamSpec("site_id", ParamType.INT,
                              0, null, 1, 999999999, 12)),
                      new Pair("entry",
                          new EventParamSpec("entry", ParamType.STRING,
                              32, homeSiteEntries, 0, 0, 48))}),
                  null, 24),
              new AnalyticsEvent("default_browser_prompt_shown", "user",
                  MapsKt.emptyMap(), null, 24),
              new AnalyticsEvent("default_browser_settings_opened", "user",
                  Collections.singletonMap("method",
                      new EventParamSpec("method", ParamType.STRING,
                          0, defaultBrowserMethods, 0, 0, 52)), null, 24),
              new AnalyticsEvent("default_browser_confirmed", "user",
                  MapsKt.emptyMap(), null, 24),
              new AnalyticsEvent("adblock_enabled", "user",
                  Collections.singletonMap("entry",
                      new EventParamSpec("entry", ParamType.STRING,
                          0, adblockEntries, 0, 0, 52)), null, 24),
              new AnalyticsEvent("adblock_disabled", "user",
                  Collections.singletonMap("entry",
                      new EventParamSpec("entry", ParamType.STRING,
                          0, adblockEntries, 0, 0, 52)), null, 24),
              new AnalyticsEvent("adblock_session_summary", "system",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("blocked_count",
                          new EventParamSpec("blocked_count", ParamType.INT,
                              0, null, 0, 1000000, 28)),
                      new Pair("estimated_bytes_bucket",
                          new EventParamSpec("estimated_bytes_bucket", ParamType.STRING,
                              0, sizeBuckets, 0, 0, 52))}),
                  null, 24),
              new AnalyticsEvent("chatgpt_open", "user",
                  Collections.singletonMap("entry",
                      new EventParamSpec("entry", ParamType.STRING,
                          0, chatgptEntries, 0, 0, 52)), null, 24),
              new AnalyticsEvent("chatgpt_ask", "user",
                  Collections.singletonMap("turn_bucket",
                      new EventParamSpec("turn_bucket", ParamType.STRING,
                          0, turnBuckets, 0, 0, 52)), null, 24),
              new AnalyticsEvent("chatgpt_response_result", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("status",
                          new EventParamSpec("status", ParamType.STRING,
                              0, statuses, 0, 0, 52)),
                      new Pair("latency_bucket",
                          new EventParamSpec("latency_bucket", ParamType.STRING,
                              0, latencyBuckets, 0, 0, 52)),
                      new Pair("error_class",
                          new EventParamSpec("error_class", ParamType.STRING,
                              0, chatgptErrorClasses, 0, 0, 52))}),
                  null, 24),
              new AnalyticsEvent("chatgpt_summarize", "user",
                  Collections.singletonMap("entry",
                      new EventParamSpec("entry", ParamType.STRING,
                          0, SetsKt.setOf("menu"), 0, 0, 52)), null, 24),
              new AnalyticsEvent("ech_direct_fallback", "system",
                  Collections.singletonMap("reason",
                      new EventParamSpec("reason", ParamType.STRING,
                          0, fallbackReasons, 0, 0, 52)),
                  EventFeature.ECH, 8),
              new AnalyticsEvent("novel_open", "user", MapsKt.emptyMap(),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_search", "user",
                  Collections.singletonMap("has_hits",
                      new EventParamSpec("has_hits", ParamType.BOOL,
                          0, null, 0, 0, 60)),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_read_start", "user",
                  Collections.singletonMap("origin_type",
                      new EventParamSpec("origin_type", ParamType.STRING,
                          0, originTypes, 0, 0, 52)),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_import", "user",
                  Collections.singletonMap("format",
                      new EventParamSpec("format", ParamType.STRING,
                          0, formats, 0, 0, 52)),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_shelf_add", "user",
                  Collections.singletonMap("from",
                      new EventParamSpec("from", ParamType.STRING,
                          0, shelfSources, 0, 0, 52)),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_history_open", "user", MapsKt.emptyMap(),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_turn_mode", "user",
                  Collections.singletonMap("mode",
                      new EventParamSpec("mode", ParamType.STRING,
                          0, turnModes, 0, 0, 52)),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("novel_session_summary", "system",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("page_turns",
                          new EventParamSpec("page_turns", ParamType.INT,
                              0, null, 0, 100000, 28)),
                      new Pair("chapter_turns",
                          new EventParamSpec("chapter_turns", ParamType.INT,
                              0, null, 0, 100000, 28))}),
                  EventFeature.NOVEL, 8),
              new AnalyticsEvent("music_open", "user", MapsKt.emptyMap(),
                  EventFeature.MUSIC, 8),
              new AnalyticsEvent("music_search", "user",
                  Collections.singletonMap("has_hits",
                      new EventParamSpec("has_hits", ParamType.BOOL,
                          0, null, 0, 0, 60)),
                  EventFeature.MUSIC, 8),
              new AnalyticsEvent("music_play_start", "user", MapsKt.emptyMap(),
                  EventFeature.MUSIC, 8),
              new AnalyticsEvent("music_favorite_add", "user", MapsKt.emptyMap(),
                  EventFeature.MUSIC, 8),
              new AnalyticsEvent("translate_selection", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("source_lang",
                          new EventParamSpec("source_lang", ParamType.STRING,
                              8, null, 0, 0, 56)),
                      new Pair("target_lang",
                          new EventParamSpec("target_lang", ParamType.STRING,
                              8, null, 0, 0, 56)),
                      new Pair("result",
                          new EventParamSpec("result", ParamType.STRING,
                              0, results, 0, 0, 52))}),
                  EventFeature.TRANSLATION, 8),
              new AnalyticsEvent("translate_page_start", "user", MapsKt.emptyMap(),
                  EventFeature.TRANSLATION, 8),
              new AnalyticsEvent("translate_page_done", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("source_lang",
                          new EventParamSpec("source_lang", ParamType.STRING,
                              8, null, 0, 0, 56)),
                      new Pair("target_lang",
                          new EventParamSpec("target_lang", ParamType.STRING,
                              8, null, 0, 0, 56)),
                      new Pair("node_count",
                          new EventParamSpec("node_count", ParamType.STRING,
                              0, nodeCountBuckets, 0, 0, 52)),
                      new Pair("result",
                          new EventParamSpec("result", ParamType.STRING,
                              0, results, 0, 0, 52))}),
                  EventFeature.TRANSLATION, 8),
              new AnalyticsEvent("translate_model_download", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("target_lang",
                          new EventParamSpec("target_lang", ParamType.STRING,
                              8, null, 0, 0, 56)),
                      new Pair("result",
                          new EventParamSpec("result", ParamType.STRING,
                              0, results, 0, 0, 52))}),
                  EventFeature.TRANSLATION, 8),
              new AnalyticsEvent("translate_restore", "user",
                  Collections.singletonMap("mode",
                      new EventParamSpec("mode", ParamType.STRING,
                          0, translateModes, 0, 0, 52)),
                  EventFeature.TRANSLATION, 8),
              new AnalyticsEvent("traffic_reward_card_shown", "user",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("state",
                          new EventParamSpec("state", ParamType.STRING,
                              0, rewardStates, 0, 0, 52)),
                      new Pair("experiment_variant",
                          new EventParamSpec("experiment_variant", ParamType.STRING,
                              0, experimentVariants, 0, 0, 52))}),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_experiment_assigned", "system",
                  Collections.singletonMap("experiment_variant",
                      new EventParamSpec("experiment_variant", ParamType.STRING,
                          0, experimentVariants, 0, 0, 52)),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_granted", "system",
                  MapsKt.mapOf(new Pair[]{
                      new Pair("reward_type",
                          new EventParamSpec("reward_type", ParamType.STRING,
                              0, rewardTypes, 0, 0, 52)),
                      new Pair("amount_bucket",
                          new EventParamSpec("amount_bucket", ParamType.STRING,
                              0, amountBuckets, 0, 0, 52))}),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_claim_clicked", "user",
                  Collections.singletonMap("reward_type",
                      new EventParamSpec("reward_type", ParamType.STRING,
                          0, rewardTypes, 0, 0, 52)),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_daily_cap", "system", MapsKt.emptyMap(),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_monthly_cap", "system", MapsKt.emptyMap(),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_reminder_changed", "user",
                  Collections.singletonMap("enabled",
                      new EventParamSpec("enabled", ParamType.BOOL,
                          0, null, 0, 0, 60)),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("traffic_reward_notification_open", "user",
                  Collections.singletonMap("reward_type",
                      new EventParamSpec("reward_type", ParamType.STRING,
                          0, rewardTypes, 0, 0, 52)),
                  EventFeature.TRAFFIC_REWARD, 8),
              new AnalyticsEvent("age_gate_ad_opened_local", "system",
                  Collections.singletonMap("cooldown_bucket",
                      new EventParamSpec("cooldown_bucket", ParamType.STRING,
                          0, cooldownBuckets, 0, 0, 52)),
                  EventFeature.TRAFFIC_REWARD, 8)};

    // Index the schemas by event name, keeping declaration order
    Iterable iterable = ArraysKt.asIterable(events);
    // Only an initial sizing hint with a floor of 16; the LinkedHashMap grows as entries are
    // added, so this figure does not limit how many events can be registered.
    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
    LinkedHashMap<String, AnalyticsEvent> byName =
        new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
    // Walks the events in array order, so EVENTS iterates in the same order they are declared
    // above.
    for (Object o : iterable) {
      // Keyed by the event's name field. A repeated name would replace the earlier schema's value
      // while keeping the earlier entry's position in iteration order.
      byName.put(((AnalyticsEvent) o).name, (AnalyticsEvent) o);
    }
    // Published only after every schema has been inserted, so readers never see a partly built
    // index.
    EVENTS = byName;
  }

  /**
   * Returns true if [name] is a registered event whose feature is one of the handled kinds.
   * Unregistered events are rejected.
   */
  public static boolean isKnownEvent(String name) {
    // An unregistered name gives null here.
    AnalyticsEvent schema = (AnalyticsEvent) EVENTS.get(name);
    if (schema == null) return false;
    // Decides by the feature's ordinal rather than by constant name, so reordering or inserting
    // EventFeature constants changes which events pass. Ordinals 0 through 5 are accepted, and
    // anything higher falls through to the log-and-reject path below.
    switch (schema.feature.ordinal()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        return true;
    }
    // Logs through Logger3 with no arguments, then rejects the event like an unregistered one.
    Logger3.log();
    return false;
  }

  /**
   * Returns null to mean the whole event must be dropped: an unknown event name, an extra key, a
   * missing key, or any value failing its spec all give null. Otherwise it returns a new map
   * holding one normalized value per schema field, in schema order: INT values as Long, BOOL
   * values as Boolean, STRING values trimmed. For an event with an empty schema, an empty params
   * map yields an empty result, while any supplied key yields null.
   */
  public static LinkedHashMap sanitizeParams(String name, Map params) {
    AnalyticsEvent schema = (AnalyticsEvent) EVENTS.get(name);
    if (schema == null) return null;
    Map fields = schema.params;

    // Reject params with unknown keys
    for (Object paramKey : params.keySet()) {
      // Extra keys are checked first. For session_start, {entry_type: "cold", foo: 1} is rejected
      // even though entry_type is valid. Keys are cast to String, so a non-String key makes the
      // cast throw instead of returning null.
      if (!fields.containsKey((String) paramKey)) return null;
    }

    // Sized to the schema's field count, because on success every field is present exactly once.
    LinkedHashMap result = new LinkedHashMap(fields.size());

    // Iterates the schema's fields, not the caller's map, which is why the output follows schema
    // order whatever order the caller used.
    Iterator iterator = fields.entrySet().iterator();
    // The loop ends only through a return: the finished map once all fields pass, or null at the
    // first failure.
    do {
      if (!iterator.hasNext()) return result;

      Map.Entry entry = (Map.Entry) iterator.next();
      String key = (String) entry.getKey();
      EventParamSpec spec = (EventParamSpec) entry.getValue();

      // Missing required field → reject entire event
      Object raw = params.get(key);
      // Every field in a schema is required; a key present but mapped to null counts as missing
      // and rejects the event.
      if (raw == null) return null;

      Object result2;
      switch (spec.type) {
        case INT:
          long longVal;
          // Integer, Long and any other Number are all widened to long. A Double 2.9 goes through
          // longValue and becomes 2, so fractional input is truncated rather than rejected.
          if (raw instanceof Integer) {
            longVal = (long) (Integer) raw;
          } else if (raw instanceof Long) {
            longVal = (Long) raw;
          } else if (raw instanceof Number) {
            longVal = ((Number) raw).longValue();
          } else {
            // Anything that is not a Number, including a numeric string such as "12", fails an INT
            // field.
            result2 = null;
            break;
          }
          // Bounds are inclusive on both ends: with min 1 and max 999999999, 1 passes and 0 is
          // rejected. The value is always stored as Long, whatever numeric type came in.
          result2 = (longVal >= spec.min && longVal <= spec.max) ? Long.valueOf(longVal) : null;
          break;
        case BOOL:
          // Only a real Boolean passes; the string "true" or the number 1 is rejected for a BOOL
          // field.
          result2 = (raw instanceof Boolean) ? (Boolean) raw : null;
          break;
        case STRING:
          String str;
          // Besides real strings, a Number or Boolean is converted with toString, so Boolean true
          // becomes "true" and Long 10 becomes "10" before the checks below.
          if (raw instanceof String) str = (String) raw;
          else if (raw instanceof Number || raw instanceof Boolean) str = raw.toString();
          else { result2 = null; break; }

          // Leading and trailing whitespace is removed before every check, so " warm " is
          // validated and stored as "warm".
          String trimmed = StringsKt.trim((CharSequence) str).toString();
          // The length limit applies to the trimmed text, so padding never counts against it. A
          // value that is only whitespace trims to empty and is rejected.
          if (trimmed.isEmpty() || trimmed.length() > spec.maxLength) {
            result2 = null;
          } else if (spec.allowedValues != null && !spec.allowedValues.contains(trimmed)) {
            // When allowedValues is null, the field takes free text that passes only the emptiness
            // and length checks.
            result2 = null;
          } else {
            // The trimmed form, not the caller's raw string, is what goes into the result.
            result2 = trimmed;
          }
          break;
        // Any ParamType not handled above is logged and rejects the event, instead of passing the
        // value through unchecked.
        default:
          Logger3.log();
          return null;
      }

      // A single bad field discards the partly built result; no partial map is ever returned.
      if (result2 == null) return null;
      result.put(key, result2);

    } while (true);
  }
}
