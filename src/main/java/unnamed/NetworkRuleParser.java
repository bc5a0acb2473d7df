/*
 * parse passes each line that is not blank, a comment, a header or cosmetic to parseLine.
 * parseLine reads the $options, builds a regex through toRegex and adds at most one Rule to the
 * set, under its anchor host when it has one. Each parse call fills and returns a new set.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Compiles the URL rules of a filter list (Adblock Plus syntax): "!" comments, "[...]" headers,
 * "@@" exceptions, "||host^" domain anchors, "|" start/end anchors, "*" wildcards, "^" separators,
 * "/regex/" rules and the options third-party/first-party (3p/1p), domain=, match-case and
 * important. Resource-type options are accepted and match any request; a rule with another option
 * (popup, csp, redirect, ...) is skipped, as are element-hiding and scriptlet lines.
 */
public abstract class NetworkRuleParser {

    /**
     * Resource types are looked up with any leading "~" removed, so "$~image" is accepted just
     * like "$image", and neither narrows the rule.
     */
    private static final Set TYPE_OPTIONS = new LinkedHashSet(java.util.Arrays.asList(
            "script", "image", "stylesheet", "xmlhttprequest", "xhr", "subdocument", "frame",
            "media", "font", "object", "other", "websocket", "ping", "document", "all"));

    public static NetworkRuleSet parse(String text) {
        NetworkRuleSet set = new NetworkRuleSet();
        if (text == null) {
            return set;
        }
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")
                    || isCosmetic(line)) {
                continue;
            }
            parseLine(set, line);
        }
        return set;
    }

    /**
     * The markers may appear anywhere in the line, so any line containing one, even inside a URL,
     * is dropped.
     */
    static boolean isCosmetic(String line) {
        return line.contains("##") || line.contains("#@#") || line.contains("#?#")
                || line.contains("#$#") || line.contains("#%#");
    }

    static void parseLine(NetworkRuleSet set, String line) {
        boolean exception = line.startsWith("@@");
        if (exception) {
            line = line.substring(2);
        }
        boolean important = false;
        boolean matchCase = false;
        Boolean thirdParty = null;
        Set include = Collections.emptySet();
        Set exclude = Collections.emptySet();
        boolean isRegex = line.length() > 2 && line.startsWith("/") && line.endsWith("/");
        // Options start after the last "$". A line that is already /…/ keeps its "$" as regex, as
        // in "/ad$/". For "||ads.example^$3p" the options are "3p".
        int dollar = isRegex ? -1 : line.lastIndexOf('$');
        if (dollar >= 0) {
            String options = line.substring(dollar + 1);
            line = line.substring(0, dollar);
            for (String opt : options.split(",")) {
                String o = opt.trim().toLowerCase(Locale.ROOT);
                if (o.equals("third-party") || o.equals("3p") || o.equals("~first-party") || o.equals("~1p")) {
                    thirdParty = Boolean.TRUE;
                } else if (o.equals("~third-party") || o.equals("~3p") || o.equals("first-party") || o.equals("1p")) {
                    thirdParty = Boolean.FALSE;
                } else if (o.equals("important")) {
                    important = true;
                } else if (o.equals("match-case")) {
                    matchCase = true;
                } else if (o.startsWith("domain=")) {
                    // Entries arrive lowercased from o, and a second domain= replaces the first.
                    // For example, "domain=a.com|~b.a.com" gives include {a.com} and exclude
                    // {b.a.com}.
                    include = new LinkedHashSet();
                    exclude = new LinkedHashSet();
                    for (String d : o.substring(7).split("\\|")) {
                        if (d.startsWith("~")) {
                            exclude.add(d.substring(1));
                        } else if (!d.isEmpty()) {
                            include.add(d);
                        }
                    }
                } else if (TYPE_OPTIONS.contains(o.startsWith("~") ? o.substring(1) : o)) {
                    // the request type is not known at interception time
                } else {
                    // Any other option drops the whole line, adding nothing to the set.
                    return;
                }
            }
            // The regex check is repeated after the options are cut off, so "/ad[0-9]/$3p" becomes
            // a regex rule.
            isRegex = line.length() > 2 && line.startsWith("/") && line.endsWith("/");
        }
        // A bare or "*" pattern is kept only with included domains. There "*" becomes ".*" and
        // matches every request from those pages.
        if (line.isEmpty() || line.equals("*")) {
            if (include.isEmpty()) {
                return;
            }
            line = "*";
        }
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
        String anchorHost = null;
        String regex;
        if (isRegex) {
            regex = line.substring(1, line.length() - 1);
        } else {
            if (line.startsWith("||")) {
                String rest = line.substring(2);
                int end = 0;
                while (end < rest.length() && "^/*|?:$".indexOf(rest.charAt(end)) < 0) {
                    end++;
                }
                // The host is kept only when it is not followed by "*". "||ads.example.com^" is
                // indexed under ads.example.com, while "||ads*.com" yields no host and lands in
                // the unindexed list.
                if (end > 0 && (end == rest.length() || rest.charAt(end) != '*')) {
                    anchorHost = rest.substring(0, end).toLowerCase(Locale.ROOT);
                }
            }
            regex = toRegex(line);
        }
        Pattern pattern;
        try {
            pattern = Pattern.compile(regex, flags);
        } catch (Exception e) {
            return;
        }
        set.add(anchorHost, new NetworkRuleSet.Rule(pattern, exception, important, thirdParty, include, exclude));
    }

    static String toRegex(String rule) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int end = rule.length();
        if (rule.startsWith("||")) {
            sb.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            start = 2;
        } else if (rule.startsWith("|")) {
            sb.append('^');
            start = 1;
        }
        boolean endAnchor = end > start && rule.charAt(end - 1) == '|';
        if (endAnchor) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = rule.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '^') {
                // "^" stands for one character that is not a letter, digit, underscore, dot, % or
                // -, or for the end of the URL.
                sb.append("(?:[^\\w.%-]|$)");
            } else if ("\\.+?()[]{}|$".indexOf(c) >= 0) {
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        if (endAnchor) {
            sb.append('$');
        }
        return sb.toString();
    }
}
