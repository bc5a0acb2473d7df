/*
 * One class whose final kind field picks its behaviour. The static constants, kinds 9 to 29, each
 * read one configuration flag through get2, while kinds 0, 2 and 6 give fixed toString texts. Two
 * constructors fix the kind themselves instead of taking it. mergeMaps is a separate static helper
 * that merges two MergeableMap values and does not depend on kind.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import java.util.AbstractMap;

/**
 * 按种类提供测量配置标志值
 */
public class MeasurementFlag implements Supplier2 {

    /**
     * Each constant below holds one kind from 9 to 29, which get2 turns into a single flag read.
     */
    public static final MeasurementFlag MEASUREMENT_FLAG_9 = new MeasurementFlag(9);

    public static final MeasurementFlag EDPB_EVENTS_CACHED_IN_NO_DATA_MODE = new MeasurementFlag(10);

    public static final MeasurementFlag MAX_CONVERSIONS_PER_DAY = new MeasurementFlag(11);

    public static final MeasurementFlag SGTM_BACKOFF_HTTP_CODES = new MeasurementFlag(12);

    public static final MeasurementFlag SGTM_RETRY_MAX_COUNT = new MeasurementFlag(13);

    public static final MeasurementFlag SGTM_LONG_QUEUING_THRESHOLD = new MeasurementFlag(14);

    public static final MeasurementFlag DEBUG_UPLOAD_INTERVAL = new MeasurementFlag(15);

    public static final MeasurementFlag CONFIG_URL_SCHEME = new MeasurementFlag(16);

    public static final MeasurementFlag FILTER_RESULT_MAX_COUNT = new MeasurementFlag(17);

    public static final MeasurementFlag TEST_LONG_FLAG = new MeasurementFlag(18);

    public static final MeasurementFlag MAX_EVENT_PARAMETER_VALUE_LENGTH = new MeasurementFlag(19);

    public static final MeasurementFlag MIN_AD_SERVICES_VERSION = new MeasurementFlag(20);

    public static final MeasurementFlag ATTRIBUTION_APP_ALLOWLIST = new MeasurementFlag(21);

    public static final MeasurementFlag MAX_RETRY_DELAY_SECONDS = new MeasurementFlag(22);

    public static final MeasurementFlag NOTIFY_APP_DELAY_MILLIS = new MeasurementFlag(23);

    public static final MeasurementFlag SERVICE_FEATURE_ENABLED = new MeasurementFlag(24);

    public static final MeasurementFlag LIMIT_VALUE = new MeasurementFlag(25);

    public static final MeasurementFlag TOGGLE_ENABLED = new MeasurementFlag(26);

    public static final MeasurementFlag ENABLE_MAX_TRIGGER_URIS_QUERIED_AT_ONCE = new MeasurementFlag(27);

    public static final MeasurementFlag AD_ID_CACHE_TIME = new MeasurementFlag(28);

    public static final MeasurementFlag COMPAT_ENABLED = new MeasurementFlag(29);

    /**
     * Set once at construction; every switch in the class branches on it.
     */
    public final int kind;

    /**
     * Fixes kind 7, which get2 sends to its default branch and toString to Object.toString. The
     * Context must support ViewConfiguration.get and building a GestureDetector.
     */
    public MeasurementFlag(Context context, Diagnostics diagnostics) {
        this.kind = 7;
        ViewConfiguration.get(context).getScaledTouchSlop();
        new GestureDetector(context, new GestureListenerAdapter(this, 3));
    }

    public MeasurementFlag(float scaledTouchSlop, float scale) {
        // Fixes kind 4, which, like kind 7, falls to the default branches of get2 and toString.
        this.kind = 4;
    }

    public MeasurementFlag(int kind) {
        this.kind = kind;
    }

    /**
     * Merges obj2 into obj. An empty obj2 returns obj itself; otherwise the target is obj when
     * isMutable is set, else obj.mutableCopy(), and putAll lets obj2's entries replace equal keys.
     * Both arguments must be MergeableMap, or the casts throw ClassCastException.
     */
    public static final MergeableMap mergeMaps(Object obj, Object obj2) {
        MergeableMap mutableMap = (MergeableMap) obj;
        AbstractMap mutableMap2 = (MergeableMap) obj2;
        if (!mutableMap2.isEmpty()) {
            // A mutable obj is changed in place, so the caller's obj and the returned map are then
            // the same object, and any other holder of obj sees the new entries.
            MergeableMap mutableMap3 = mutableMap.isMutable ? mutableMap : mutableMap.mutableCopy();
            mutableMap3.ensureMutable();
            if (!mutableMap2.isEmpty()) {
                mutableMap3.putAll(mutableMap2);
            }
            return mutableMap3;
        }
        return mutableMap;
    }

    /**
     * Rejects every input, whatever the kind.
     */
    public boolean accepts(CharSequence input) {
        return false;
    }

    @Override
    public String toString() {
        // Kinds 0 and 6 print the hash in hex with a simple class name. Integer.toString keeps the
        // sign, so hash 255 gives "ff" and hash -1 gives "-1", not "ffffffff".
        switch (this.kind) {
            case 0: {
                int hashCode = hashCode();
                Checks.checkRadix(16);
                String hexString = Integer.toString(hashCode, 16);
                return HtmlTemplate.concat("CreationExtras.Key@", hexString, "<", ClassRefs.classOf(Provider2.class).simpleName(), ">");
            }
            case 2:
                return "SharingStarted.Eagerly";
            case 6: {
                int hashCode2 = hashCode();
                Checks.checkRadix(16);
                String hexString2 = Integer.toString(hashCode2, 16);
                return HtmlTemplate.concat("CreationExtras.Key@", hexString2, "<", ClassRefs.classOf(Application.class).simpleName(), ">");
            }
            default:
                return super.toString();
        }
    }

    @Override
    public Object get2() {
        // Kinds 11, 13, 17, 19, 20, 22, 23 and 25 narrow the Long flag to int with a plain cast,
        // so values past the int range wrap (4294967297 becomes 1). Kinds 14, 15, 18 and 28 return
        // the Long itself.
        switch (kind) {
            // Wraps the flag in a new Boolean, so the result equals Boolean.TRUE or FALSE but is a
            // different object.
            case 9: {
                ClientFeatureFlags flags = (ClientFeatureFlags) ClientFeatureFlagsHolder.INSTANCE.delegate.value;
                boolean booleanValue = (Boolean) ClientFeatureFlags.enabled.get();
                return new Boolean(booleanValue);
            }
            // Kinds 10, 12, 16 and 21 return String flags, and kinds 24, 26 and 27 return Boolean
            // flags as read.
            case 10:
                // Factory-backed kinds first call the matching holder's get(), then build and read
                // the flag from that holder's class.
                MeasurementFlagsHolder.INSTANCE.get();
                return (String) MeasurementFlags.factory.stringFlag(14, "measurement.edpb.events_cached_in_no_data_mode", "").get();
            case 11:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(10000L, "measurement.upload.max_conversions_per_day", 68).get()).longValue();
            case 12:
                MeasurementFlagsHolder.INSTANCE.get();
                return (String) MeasurementFlags.factory.stringFlag(45, "measurement.sgtm.upload.backoff_http_codes", "").get();
            case 13:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(10L, "measurement.sgtm.batch.retry_max_count", 42).get()).longValue();
            case 14:
                MeasurementFlagsHolder.INSTANCE.get();
                return (Long) MeasurementFlags.factory.longFlag(240000L, "measurement.sgtm.batch.long_queuing_threshold", 40).get();
            case 15:
                MeasurementFlagsHolder.INSTANCE.get();
                return (Long) MeasurementFlags.factory.longFlag(1000L, "measurement.upload.debug_upload_interval", 9).get();
            case 16:
                MeasurementFlagsHolder.INSTANCE.get();
                return (String) MeasurementFlags.factory.stringFlag(8, "measurement.config.url_scheme", "https").get();
            case 17:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(200L, "measurement.audience.filter_result_max_count", 22).get()).longValue();
            case 18:
                TestFlagsHolder.INSTANCE.get();
                return (Long) TestFlags.factory.longFlag(-1L, "measurement.test.long_flag", 4).get();
            case 19:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(500L, "measurement.upload.max_event_parameter_value_length", 19).get()).longValue();
            case 20:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(7L, "measurement.rb.attribution.client.min_ad_services_version", 26).get()).longValue();
            case 21:
                MeasurementFlagsHolder.INSTANCE.get();
                return (String) MeasurementFlags.factory.stringFlag(32, "measurement.rb.attribution.app_allowlist", "").get();
            case 22:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(16L, "measurement.rb.attribution.max_retry_delay_seconds", 54).get()).longValue();
            case 23:
                MeasurementFlagsHolder.INSTANCE.get();
                return (int) ((Long) MeasurementFlags.factory.longFlag(3000L, "measurement.rb.attribution.notify_app_delay_millis", 30).get()).longValue();
            case 24: {
                // Kinds 24 to 26 read the holder's delegate value first, then a static field on
                // their flags class.
                ServiceFeatureFlags flags = (ServiceFeatureFlags) ServiceFeatureFlagsHolder.INSTANCE.delegate.value;
                return (Boolean) ServiceFeatureFlags.enabled.get();
            }
            case 25: {
                LimitFlags flags = (LimitFlags) LimitFlagsHolder.INSTANCE.delegate.value;
                return (int) ((Long) LimitFlags.limit.get()).longValue();
            }
            case 26: {
                ToggleFlags flags = (ToggleFlags) ToggleFlagsHolder.INSTANCE.delegate.value;
                return (Boolean) ToggleFlags.enabled.get();
            }
            case 27:
                AttributionServiceFlagsHolder.INSTANCE.get();
                return (Boolean) AttributionServiceFlags.factory.booleanFlag(4, "measurement.rb.attribution.service.enable_max_trigger_uris_queried_at_once", true).get();
            case 28:
                MeasurementFlagsHolder.INSTANCE.get();
                return (Long) MeasurementFlags.factory.longFlag(10000L, "measurement.ad_id_cache_time", 0).get();
            // Every kind not matched above lands here: kind 29, and also 0 to 8 and any value from
            // 30 up; all of them read CompatFlags.
            default: {
                CompatFlags flags = (CompatFlags) CompatFlagsHolder.INSTANCE.delegate.value;
                boolean booleanValue = (Boolean) CompatFlags.enabled.get();
                return new Boolean(booleanValue);
            }
        }
    }
}
