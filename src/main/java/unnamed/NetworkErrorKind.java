package unnamed;

/**
 * What a page-load error says about the accelerated path. NetworkErrorBackoff.recordFailure reads
 * the ordinal, so the order of the constants is part of its rules.
 */
public enum NetworkErrorKind {
    IGNORE,
    PROXY_IMMEDIATE,
    GENERIC,
    SSL,
    DNS,
    HTTP_GATEWAY
}
