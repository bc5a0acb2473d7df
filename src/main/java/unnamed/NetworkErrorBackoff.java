/*
 * Decides, from a network error code, its message and the failing URL, whether a run of failures
 * has crossed a threshold, keeping its counters in static fields that change under lock.
 * recordFailure drops offline errors and local or non-HTTP URLs, maps the rest to a
 * NetworkErrorKind with classifyError, then returns true at once for proxy errors or counts
 * failures and distinct hosts (from extractHost) within a 45 second window and compares them with
 * a per-kind rule. isBackedOff and remainingBackoffMillis compare the shared clock with
 * backoffUntil under the same lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class NetworkErrorBackoff {
    /**
     * Clock time before which isBackedOffLocked reports a backoff; remainingBackoffMillis measures
     * the distance to it.
     */
    public static volatile long backoffUntil;
    public static volatile String lastHost;
    /**
     * Start of the current counting window; 0 means no window is open, so the next counted failure
     * opens one.
     */
    public static volatile long windowStart;
    /**
     * Set by recordFailure to the clock plus 2500 for each failure that gets past the offline,
     * local and IGNORE filters.
     */
    public static volatile long suspendUntil;
    public static volatile long lastUpdate;
    /**
     * Read by recordFailure: for kind ordinal 3 it lets a single failure return true.
     */
    public static volatile boolean sawSuccess;
    public static volatile int generation;
    public static volatile boolean pendingCheck;
    public static volatile long checkMillis;
    /**
     * Time source read as a Number and treated as milliseconds by every time check here.
     */
    public static final ClockFunction clock = new ClockFunction(15);
    public static final Object lock = new Object();
    /**
     * Failures counted in the current window, including those whose URL gave no host.
     */
    public static final AtomicInteger failureCount = new AtomicInteger(0);
    /**
     * Distinct hosts that failed in the current window; its size drives the host-based rules in
     * recordFailure.
     */
    public static final LinkedHashSet failedHosts = new LinkedHashSet<>();

    /**
     * Offline messages are checked first, so they are IGNORE even when their code or text would
     * match a later group.
     */
    public static NetworkErrorKind classifyError(int i, String str) {
        NetworkErrorKind ignore = NetworkErrorKind.IGNORE;

        if (isOfflineError(str)) return ignore;

        // Codes -10, -9, -4, -3 and -15 through -12 end as IGNORE without the message being
        // examined.
        if (i != -10 && i != -9 && i != -4 && i != -3) {
            switch (i) {
                case -15:
                case -14:
                case -13:
                case -12:
                    break;
                default: {
                    // Upper-casing with Locale.ROOT makes the substring tests case-insensitive; a
                    // null message becomes empty, so only the numeric code can then select a kind.
                    if (str == null) str = "";
                    String upperCase = str.toUpperCase(Locale.ROOT);
                    // Messages with these markers break out to IGNORE; ERR_CONNECTION_ABORTED is
                    // listed here, so it never reaches the broader ERR_CONNECTION test further
                    // down.
                    if (!StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_ABORTED", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_CONNECTION_ABORTED", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_CACHE_MISS", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_BLOCKED", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_TOO_MANY_REDIRECTS", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_INVALID_AUTH", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_QUIC_PROTOCOL", false)) {
                        // Groups are tried in order proxy, SSL, gateway, DNS, connection, and a
                        // code match counts like a text match: code -11 with message
                        // ERR_NAME_NOT_RESOLVED yields SSL, and code -2 with HTTP_503 in the text
                        // yields HTTP_GATEWAY.
                        if (i != -5 && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_PROXY", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_TUNNEL", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_SOCKS", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_PAC", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "PROXY_CONNECTION", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "TUNNEL_CONNECTION", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "MANDATORY_PROXY", false)) {
                            if (i != -11 && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_SSL", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_CERT", false)) {
                                if (!StringsKt.contains((CharSequence) upperCase, (CharSequence) "HTTP_502", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "HTTP_503", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "HTTP_504", false)) {
                                    if (i != -2 && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_NAME_NOT_RESOLVED", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_ADDRESS_UNREACHABLE", false)) {
                                        if (i != -6 && i != -7 && i != -8 && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_CONNECTION", false) && !StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_TIMED_OUT", false)) {
                                            return ignore;
                                        }
                                        return NetworkErrorKind.GENERIC;
                                    }
                                    return NetworkErrorKind.DNS;
                                }
                                return NetworkErrorKind.HTTP_GATEWAY;
                            }
                            return NetworkErrorKind.SSL;
                        }
                        return NetworkErrorKind.PROXY_IMMEDIATE;
                    }
                    break;
                }
            }
        }

        return ignore;
    }

    public static String extractHost(String str) {
        String host;
        Locale locale = Locale.ROOT;

        if (isNonHttpUrl(str)) return null;

        String obj = str != null ? StringsKt.trim((CharSequence) str).toString() : null;
        if (obj == null) {
            obj = "";
        }
        if (obj.length() == 0) return null;

        // Without :// the input is read as starting at the authority, so a bare example.com/x also
        // yields a host.
        int schemeEnd = obj.indexOf("://");
        if (schemeEnd >= 0) {
            obj = obj.substring(schemeEnd + 3);
        }

        String authority = substringBefore(substringBefore(substringBefore(obj, '/'), '?'), '#');

        // Taking the last @ lets user info that itself contains @ still be skipped.
        int atIndex = authority.lastIndexOf('@');
        String hostPort = atIndex >= 0 ? authority.substring(atIndex + 1) : authority;

        if (StringsKt.startsWith(hostPort, "[", false)) {
            // Bracketed IPv6 literal
            int bracketEnd = hostPort.indexOf(']');
            // Covers both a missing closing bracket (-1) and empty brackets [] (1).
            if (bracketEnd <= 1) {
                return null;
            }
            host = hostPort.substring(1, bracketEnd).toLowerCase(locale);
        } else {
            // Cutting at the first colon drops a port, and trimming dots turns example.com. into
            // example.com.
            host = StringsKt.trim(substringBefore(hostPort, ':'), new char[]{'.'}).toLowerCase(locale);
        }
        if (host.length() <= 0) {
            host = null;
        }

        if (host == null) return null;

        String lowerCase = host.toLowerCase(locale);

        String trimmed = StringsKt.trim(lowerCase, new char[]{'.'});
        // Strip a common site prefix as long as a dotted domain remains
        for (String prefix : new String[]{"www.", "m.", "mobile."}) {
            if (StringsKt.startsWith(trimmed, prefix, false)) {
                String stripped = trimmed.substring(prefix.length());
                if (StringsKt.contains((CharSequence) stripped, '.', false)) {
                    return stripped;
                }
            }
        }
        return trimmed;
    }

    /**
     * Uses the whole value as the fallback, so a missing delimiter leaves the string unchanged.
     */
    private static String substringBefore(String value, char delimiter) {
        return StringsKt.substringBefore(value, delimiter, value);
    }

    public static boolean isBackedOff() {
        boolean backedOff;
        synchronized (lock) {
            backedOff = isBackedOffLocked();
        }
        return backedOff;
    }

    /**
     * Callers must hold lock, as recordFailure and isBackedOff do; true only while the clock is
     * strictly below backoffUntil.
     */
    public static boolean isBackedOffLocked() {
        return ((Number) clock.invoke()).longValue() < backoffUntil;
    }

    /**
     * Disconnected, access-denied and network-changed markers always match, while
     * aborted-connection or unresolved-name markers match only alongside OFFLINE in the same
     * message.
     */
    public static boolean isOfflineError(String str) {
        if (str == null) str = "";
        String upperCase = str.toUpperCase(Locale.ROOT);
        return StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_INTERNET_DISCONNECTED", false) || StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_NETWORK_ACCESS_DENIED", false) || StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_NETWORK_CHANGED", false) || (StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_CONNECTION_ABORTED", false) && StringsKt.contains((CharSequence) upperCase, (CharSequence) "OFFLINE", false)) || (StringsKt.contains((CharSequence) upperCase, (CharSequence) "ERR_NAME_NOT_RESOLVED", false) && StringsKt.contains((CharSequence) upperCase, (CharSequence) "OFFLINE", false));
    }

    /**
     * Returns true when this failure crosses its kind's rule; returns false while already backed
     * off, for offline errors, local or non-HTTP URLs, and IGNORE kinds.
     */
    public static boolean recordFailure(int i, String str, String url) {
        synchronized (lock) {
            if (!isBackedOffLocked()) {
                if (isOfflineError(str)) {
                    return false;
                }
                if (isLocalUrl(url)) {
                    return false;
                }
                NetworkErrorKind kind = classifyError(i, str);
                if (kind == NetworkErrorKind.IGNORE) {
                    return false;
                }
                suspendUntil = ((Number) clock.invoke()).longValue() + 2500L;
                if (kind == NetworkErrorKind.PROXY_IMMEDIATE) {
                    // A proxy error returns true at once and clears the window, so counting after
                    // it starts fresh.
                    failureCount.set(0);
                    failedHosts.clear();
                    windowStart = 0L;
                    return true;
                }
                String host = extractHost(url);
                long now = ((Number) clock.invoke()).longValue();
                // Failures are counted within a rolling 45 second window
                if (windowStart == 0L || now - windowStart > 45000L) {
                    // With windowStart at 1000, a failure at 47000 is 46000 past it, so the host
                    // set and count reset before this failure is counted as 1.
                    windowStart = now;
                    failedHosts.clear();
                    failureCount.set(0);
                }
                // A URL without a host adds no entry, so repeated hostless failures can only
                // satisfy the count-based conditions.
                boolean hasHost = host != null && host.length() != 0;
                if (hasHost) {
                    failedHosts.add(host);
                }
                int count = failureCount.incrementAndGet();
                int hostCount = failedHosts.size();
                boolean success = sawSuccess;
                int ordinal = kind.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    return false;
                }
                if (ordinal == 2 || ordinal == 5) {
                    // True once two distinct hosts have failed in the window or, when this URL
                    // gave no host, once the count reaches 2; two failures on one host return
                    // false.
                    return !(hostCount < 2 && (hasHost || count < 2));
                }
                if (ordinal == 3) {
                    // Same rule as ordinals 2 and 5, except that a set sawSuccess makes any
                    // failure of this kind return true.
                    return !(!success && hostCount < 2 && (hasHost || count < 2));
                }
                if (ordinal == 4) {
                    // Only distinct hosts count here, so hostless failures never return true.
                    return hostCount >= 2;
                }
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        return false;
    }

    /**
     * With backoffUntil 10000 and the clock at 7500 this gives 2500; any clock at or past 10000
     * gives 0.
     */
    public static long remainingBackoffMillis() {
        long remaining;
        synchronized (lock) {
            remaining = backoffUntil - ((Number) clock.invoke()).longValue();
            if (remaining < 0L) {
                remaining = 0L;
            }
        }
        return remaining;
    }

    /**
     * Non-HTTP schemes count as local, which keeps recordFailure from counting them; a URL that
     * yields no host is not local.
     */
    public static boolean isLocalUrl(String str) {
        if (isNonHttpUrl(str)) return true;

        String host = extractHost(str);
        if (host == null) return false;

        String lowerCase = host.toLowerCase(Locale.ROOT);
        if (lowerCase.equals("localhost") || StringsKt.endsWith(lowerCase, ".localhost", false) || StringsKt.endsWith(lowerCase, ".local", false) || StringsKt.endsWith(lowerCase, ".lan", false)) {
            return true;
        }

        // A colon can only appear here in a bracketed IPv6 literal, since extractHost cuts other
        // hosts at their first colon.
        if (StringsKt.contains((CharSequence) lowerCase, ':', false)) {
            return lowerCase.equals("::1") || lowerCase.equals("0:0:0:0:0:0:0:1") || StringsKt.startsWith(lowerCase, "fe80:", false) || StringsKt.startsWith(lowerCase, "fc", false) || StringsKt.startsWith(lowerCase, "fd", false);
        }

        // Anything other than exactly four dot-separated integers in 0..255, such as 10.0.0 or
        // 10.0.0.x, is not treated as a local IPv4 address.
        List parts = StringsKt.split((CharSequence) lowerCase, new char[]{'.'}, false, 0);
        if (parts.size() != 4) return false;

        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));

        for (Object next : parts) {
            Integer i = StringsKt.toIntOrNull((String) next);
            if (i != null) {
                arrayList.add(i);
            } else {
                return false;
            }
        }

        if (!arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();

            while (it.hasNext()) {
                Number number = (Number) it.next();
                int intValue = number.intValue();
                if (intValue < 0 || intValue >= 256) {
                    return false;
                }
            }
        }

        int firstOctet = ((Number) arrayList.get(0)).intValue();
        int secondOctet = ((Number) arrayList.get(1)).intValue();

        // Private, loopback, link-local and carrier-grade NAT IPv4 ranges
        return firstOctet == 0 || firstOctet == 10 || firstOctet == 127 || (firstOctet == 169 && secondOctet == 254) || ((firstOctet == 172 && 16 <= secondOctet && secondOctet < 32) || (firstOctet == 192 && secondOctet == 168) || (firstOctet == 100 && 64 <= secondOctet && secondOctet < 128));
    }

    /**
     * Case-insensitive prefix test on the trimmed string; null or blank input returns false and is
     * left to extractHost and isLocalUrl.
     */
    public static boolean isNonHttpUrl(String str) {
        if (str != null) {
            str = StringsKt.trim((CharSequence) str).toString();
        }
        if (str == null) {
            str = "";
        }
        return str.length() != 0 && (StringsKt.startsWith(str, "about:", true) || StringsKt.startsWith(str, "data:", true) || StringsKt.startsWith(str, "file:", true) || StringsKt.startsWith(str, "blob:", true) || StringsKt.startsWith(str, "chrome:", true) || StringsKt.startsWith(str, "chrome-error:", true) || StringsKt.startsWith(str, "content:", true) || StringsKt.startsWith(str, "intent:", true) || StringsKt.startsWith(str, "javascript:", true));
    }
}
