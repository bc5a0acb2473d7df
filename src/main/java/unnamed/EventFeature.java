package unnamed;

/** The part of the browser an analytics event belongs to. */
public enum EventFeature {
    BROWSER,
    ECH,
    NOVEL,
    MUSIC,
    TRANSLATION,
    TRAFFIC_REWARD
}
