/*
 * Carries one cached response in final fields, each set once by the constructor in parameter
 * order; storedAt records when the entry was made, beside expiresAt. The raw headers Map is held
 * as it was passed.
 */
package unnamed;

import java.util.Map;

/** A response InterceptCache keeps: status line, headers and body, until expiresAt (epoch ms). */
public final class CacheEntry {
    public final String protocol;
    public final String status;
    public final int code;
    public final String reason;
    public final Map headers;
    public final byte[] body;
    public final long expiresAt;
    public final long storedAt;

    public CacheEntry(String protocol, String status, int code, String reason, Map headers, byte[] body,
                      long expiresAt, long storedAt) {
        this.protocol = protocol;
        this.status = status;
        this.code = code;
        this.reason = reason;
        this.headers = headers;
        this.body = body;
        this.expiresAt = expiresAt;
        this.storedAt = storedAt;
    }
}
