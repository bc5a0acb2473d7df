package unnamed;

import java.util.Map;

/** The schema of one analytics event: its name, source, declared parameters and feature. */
public final class AnalyticsEvent {
    public final String name;
    public final String source;
    public final Map params;
    public final EventFeature feature;

    /** A null feature is the browser's own. */
    public AnalyticsEvent(String name, String source, Map params, EventFeature feature, int defaults) {
        this.name = name;
        this.source = source;
        this.params = params;
        this.feature = feature != null ? feature : EventFeature.BROWSER;
    }
}
