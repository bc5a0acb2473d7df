/*
 * Turns filter-list text into a CosmeticRuleSet. Each trimmed line is split at its "#@#" or "##"
 * marker into a domain list (lowercased) and a selector. The pair is then filed as a generic rule,
 * per-site rules, an exclusion group or an exception. After all lines are read, domainless
 * exceptions remove their selectors from the generic list. add and put build the list and set
 * values of the four collections.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Compiles element-hiding rules: "##selector" (every site), "a.com,b.com##selector" (those sites),
 * "~a.com##selector" (every site but a.com) and "a.com#@#selector" (a.com keeps that element).
 * Extended (#?#), snippet (#$#, #%#) and scriptlet (##+js) lines are left to other parsers.
 */
public abstract class CosmeticRuleParser {

    /**
     * Null text gives an empty rule set. Linked maps keep the list's order. Generic selectors are
     * de-duplicated, but per-site lists can hold repeats.
     */
    public static CosmeticRuleSet parse(String text) {
        List<String> generic = new ArrayList<>();
        Map<String, List<String>> domainRules = new LinkedHashMap<>();
        Map<String, List<String>> domainExclusions = new LinkedHashMap<>();
        Map<String, Set<String>> exceptions = new LinkedHashMap<>();
        if (text != null) {
            for (String raw : text.split("\r?\n")) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("!")) {
                    continue;
                }
                boolean exception = false;
                // A line holding both markers is read as an exception, split at its first "#@#".
                int at = line.indexOf("#@#");
                int len = 3;
                if (at >= 0) {
                    exception = true;
                } else {
                    at = line.indexOf("##");
                    len = 2;
                }
                if (at < 0) {
                    continue;
                }
                String selector = line.substring(at + len).trim();
                // Selectors starting with "^" are skipped too, as well as those starting with
                // "+js(".
                if (selector.isEmpty() || selector.startsWith("+js(") || selector.startsWith("^")) {
                    continue;
                }
                // Lowercased here so keys match the lowercased hosts that CosmeticRuleSet looks
                // up.
                String domains = line.substring(0, at).trim().toLowerCase(Locale.ROOT);
                if (domains.isEmpty()) {
                    if (exception) {
                        // A domainless exception is parked under "" and applied to the generic
                        // list once parsing ends.
                        put(exceptions, "", selector);
                    } else if (!generic.contains(selector)) {
                        generic.add(selector);
                    }
                    continue;
                }
                StringBuilder excluded = new StringBuilder();
                for (String d : domains.split(",")) {
                    d = d.trim();
                    if (d.isEmpty()) {
                        continue;
                    }
                    if (exception) {
                        // An exception drops the "~": "~a.com#@#.ad" is stored as a.com keeping
                        // .ad.
                        put(exceptions, d.startsWith("~") ? d.substring(1) : d, selector);
                    } else if (d.startsWith("~")) {
                        // All negated domains of one line form one key. Example:
                        // "~a.com,~b.com##.ad" gives the key "a.com,b.com" mapped to [".ad"].
                        // "a.com,~b.com##.ad" adds .ad to a.com's own rules and also files it
                        // under "b.com".
                        excluded.append(excluded.length() == 0 ? "" : ",").append(d.substring(1));
                    } else {
                        add(domainRules, d, selector);
                    }
                }
                if (excluded.length() > 0) {
                    add(domainExclusions, excluded.toString(), selector);
                }
            }
        }
        // Runs after every line is read, so an exception wins even over a rule that appears later.
        // Removing the "" key leaves only site keys in exceptions.
        Set<String> everywhere = exceptions.remove("");
        if (everywhere != null) {
            generic.removeAll(everywhere);
        }
        return new CosmeticRuleSet(generic, domainRules, domainExclusions, exceptions);
    }

    private static void add(Map<String, List<String>> map, String key, String value) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * A set, so the same kept selector listed twice for a site is stored once.
     */
    private static void put(Map<String, Set<String>> map, String key, String value) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        set.add(value);
    }
}
