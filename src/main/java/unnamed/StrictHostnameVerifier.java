/*
 * Checks that a TLS peer's certificate covers the requested hostname. verify rejects non-ASCII
 * hosts, takes the first peer certificate and passes it to verifyHostname. A host matching
 * HostUtil.IP_ADDRESS_REGEX must equal, in canonical form, one of the certificate's type 7 subject
 * alternative names. Any other host is lowercased when ASCII and compared with its type 2 names,
 * which may carry only a leftmost wildcard label.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public final class StrictHostnameVerifier implements HostnameVerifier {

    public static final StrictHostnameVerifier INSTANCE = new StrictHostnameVerifier();

    /**
     * Each subject alternative name arrives as a list holding the type and then the value; entries
     * shorter than two, or with a null value, are skipped.
     */
    public static List getSubjectAltNames(X509Certificate certificate, int type) {
        try {
            Collection subjectAlternativeNames = certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames != null) {
                ArrayList names = new ArrayList<>();
                for (List entry : (Collection<List>) subjectAlternativeNames) {
                    if (entry != null && entry.size() >= 2 && Equality.areEqual(entry.get(0), type)) {
                        Object name = entry.get(1);
                        if (name == null) {
                            continue;
                        }
                        names.add((String) name);
                    }
                }
                return names;
            }
        } catch (CertificateParsingException e) {
            // Unparseable names are treated as none.
        }
        // Reached when the certificate has no subject alternative names or they fail to parse, so
        // the caller sees an empty list and the match fails.
        return EmptyListHolder.INSTANCE;
    }

    // A string is ASCII when its UTF-8 size equals its length.
    public static boolean isAscii(String s) {
        int length = s.length();
        int endIndex = s.length();
        if (endIndex >= 0) {
            if (endIndex > s.length()) {
                String message = StringHelper.builderOf(endIndex, "endIndex > string.length: ", " > ").append(s.length()).toString();
                throw new IllegalArgumentException(message.toString());
            }
            // Counts UTF-8 bytes: 1 below 0x80, 2 below 0x800, 4 for a high-low surrogate pair, 1
            // for a lone surrogate and 3 otherwise. For example, "é" is one char but two bytes, so
            // it is not ASCII.
            long utf8Size = 0L;
            int i = 0;
            while (i < endIndex) {
                char c = s.charAt(i);
                if (c < '\u0080') {
                    utf8Size += 1L;
                } else {
                    long size;
                    if (c < '\u0800') {
                        size = 2L;
                    } else {
                        if (c >= '\ud800' && c <= '\udfff') {
                            int next = i + 1;
                            char low;
                            if (next < endIndex) {
                                low = s.charAt(next);
                            } else {
                                low = '\0';
                            }
                            if (c <= '\udbff' && low >= '\udc00' && low <= '\udfff') {
                                utf8Size += 4L;
                                i += 2;
                                continue;
                            }
                            utf8Size += 1L;
                            i = next;
                            continue;
                        }
                        size = 3L;
                    }
                    utf8Size += size;
                }
                i++;
            }
            return length == (int) utf8Size;
        }
        Logger3.error(TextHelper.concatInt(endIndex, "endIndex < beginIndex: ", " < 0"));
        return false;
    }

    public static boolean verifyHostname(String host, X509Certificate certificate) {
        host.getClass();
        // An IP host never falls back to DNS names; with no type 7 names it fails at once.
        if (HostUtil.IP_ADDRESS_REGEX.matches(host)) {
            String canonicalHost = HostUtil.toCanonicalHost(host);
            List names = getSubjectAltNames(certificate, 7);
            if (names.isEmpty()) {
                return false;
            }
            for (Object name : names) {
                if (Equality.areEqual(canonicalHost, HostUtil.toCanonicalHost((String) name))) {
                    return true;
                }
            }
            return false;
        }
        // Lowercasing with Locale.US keeps the comparison independent of the device locale;
        // non-ASCII hosts keep their case.
        if (isAscii(host)) {
            Locale locale = Locale.US;
            host = TextHelper.lowercase(locale, host, locale);
        }
        List names = getSubjectAltNames(certificate, 2);
        if (names.isEmpty()) {
            return false;
        }
        for (Object name : names) {
            String pattern = (String) name;
            // The host checks sit inside the loop, so an empty host, or one that starts with a dot
            // or ends with two dots, skips every name and the method returns false.
            if (host.length() == 0 || StringMatch.startsWith(host, ".", false) || StringMatch.endsWith(host, "..", false)
                    || pattern == null || pattern.length() == 0 || StringMatch.startsWith(pattern, ".", false)
                    || StringMatch.endsWith(pattern, "..", false)) {
                continue;
            }
            String absoluteHost;
            if (!StringMatch.endsWith(host, ".", false)) {
                absoluteHost = host.concat(".");
            } else {
                absoluteHost = host;
            }
            if (!StringMatch.endsWith(pattern, ".", false)) {
                pattern = pattern.concat(".");
            }
            if (isAscii(pattern)) {
                Locale locale = Locale.US;
                pattern = TextHelper.lowercase(locale, pattern, locale);
            }
            // A name without '*' must match the absolute host exactly.
            if (!StringSearch.contains(pattern, "*", false)) {
                if (absoluteHost.equals(pattern)) {
                    return true;
                }
                continue;
            }
            // Only a single leading "*." wildcard covering one label is accepted.
            if (StringMatch.startsWith(pattern, "*.", false) && StringSearch.indexOf('*', 1, 4, pattern) == -1
                    && absoluteHost.length() >= pattern.length() && !"*.".equals(pattern)) {
                String suffix = pattern.substring(1);
                if (StringMatch.endsWith(absoluteHost, suffix, false)) {
                    int prefixLength = absoluteHost.length() - suffix.length();
                    if (prefixLength <= 0) {
                        return true;
                    }
                    prefixLength--;
                    if (StringSearch.lastIndexOf('.', prefixLength, 4, absoluteHost) == -1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean verify(String host, SSLSession session) {
        host.getClass();
        session.getClass();
        // Non-ASCII hosts fail before any certificate is read.
        if (isAscii(host)) {
            try {
                // Only the first peer certificate, which is the peer's own, is checked; an
                // SSLException while fetching it counts as a mismatch.
                Certificate certificate = session.getPeerCertificates()[0];
                certificate.getClass();
                return verifyHostname(host, (X509Certificate) certificate);
            } catch (SSLException e) {
                return false;
            }
        }
        return false;
    }
}
