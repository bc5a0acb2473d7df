/*
 * Turns typed text into a set of lowercase host names, writes such a set back as text, and tests a
 * host against it. parse cleans and validates each entry, toText lists the entries sorted one per
 * line, and matches accepts an exact name or a dot-bounded suffix.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Host lists as the settings screen and the ad-block policy use them: a listed domain matches
 * itself and every subdomain ("example.com" matches "ads.example.com", not "badexample.com").
 */
public abstract class DomainMatcher {
    /**
     * At least two dot-separated labels of lowercase letters, digits and inner hyphens are needed,
     * so a single word such as "localhost" is rejected. A label that starts or ends with a hyphen
     * is rejected too.
     */
    private static final Pattern VALID = Pattern.compile("^[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)+$");

    public static boolean matches(String host, Set domains) {
        if (host == null || domains == null || domains.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        }
        for (Object o : domains) {
            String d = String.valueOf(o);
            // Only the host is normalized here; set entries are compared as stored, so they must
            // be lowercase with no trailing dot, as parse produces them.
            if (h.equals(d) || h.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One entry a line (commas and spaces also separate). A scheme, path, port, "*." or leading
     * dot is stripped; entries that are still no host name are dropped.
     */
    public static Set parse(String text) {
        // A LinkedHashSet keeps the first copy of each domain in input order and drops repeats.
        LinkedHashSet result = new LinkedHashSet();
        if (text == null) {
            return result;
        }
        for (String raw : text.split("[\\s,;]+")) {
            String d = raw.trim().toLowerCase(Locale.ROOT);
            int scheme = d.indexOf("://");
            if (scheme >= 0) {
                d = d.substring(scheme + 3);
            }
            int cut = indexOfAny(d, "/?#:");
            if (cut >= 0) {
                d = d.substring(0, cut);
            }
            if (d.startsWith("*.")) {
                d = d.substring(2);
            }
            while (d.startsWith(".")) {
                d = d.substring(1);
            }
            while (d.endsWith(".")) {
                d = d.substring(0, d.length() - 1);
            }
            if (VALID.matcher(d).matches()) {
                result.add(d);
            }
        }
        return result;
    }

    public static String toText(Set domains) {
        if (domains == null) {
            return "";
        }
        ArrayList list = new ArrayList(domains);
        // Sorting makes the text the same whatever order the set iterates in.
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
