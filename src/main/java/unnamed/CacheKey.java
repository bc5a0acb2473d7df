/*
 * Identifies a cached request by value, so requests with equal method, URL and range map to the
 * same cache entry.
 */
package unnamed;

import java.util.Objects;

/** InterceptCache's key: method, URL and Range header. */
public final class CacheKey {
    public final String method;
    public final String url;
    public final String range;

    public CacheKey(String method, String url, String range) {
        this.method = method;
        this.url = url;
        this.range = range;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey k = (CacheKey) o;
        // method and url must be non-null; range may be null, and a null range equals only another
        // null range.
        return method.equals(k.method) && url.equals(k.url) && Objects.equals(range, k.range);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, url, range);
    }
}
