package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compiled element-hiding rules. priorityRules and genericRules are the selectors that apply on
 * every site (plain id/class selectors first, the rest after), joined with ", ". domainRules maps
 * a site to its own selectors; exceptions ("#@#") map a site to the selectors it must keep.
 */
public final class CosmeticRuleSet {
    public final String priorityRules;
    public final String genericRules;
    public final Map<String, List<String>> domainRules;
    public final Map<String, List<String>> domainExclusions;
    public final Map<String, Set<String>> exceptions;
    public final List<String> genericList;

    public CosmeticRuleSet(List<String> generic, Map<String, List<String>> domainRules,
                           Map<String, List<String>> domainExclusions,
                           Map<String, Set<String>> exceptions) {
        this.genericList = generic;
        ArrayList<String> priority = new ArrayList<>();
        ArrayList<String> rest = new ArrayList<>();
        for (String s : generic) {
            (s.matches("[#.][\\w-]+") ? priority : rest).add(s);
        }
        this.priorityRules = String.join(", ", priority);
        this.genericRules = String.join(", ", rest);
        this.domainRules = domainRules;
        this.domainExclusions = domainExclusions;
        this.exceptions = exceptions;
    }

    /** The selectors to hide on a page of host, after the site's exceptions. */
    public List<String> selectorsFor(String host) {
        Set<String> keep = new LinkedHashSet<>();
        Set<String> result = new LinkedHashSet<>();
        String h = host != null ? host.toLowerCase(java.util.Locale.ROOT) : null;
        for (String d = h; d != null; d = NetworkRuleSet.parentDomain(d)) {
            Set<String> ex = exceptions.get(d);
            if (ex != null) {
                keep.addAll(ex);
            }
        }
        result.addAll(genericList);
        for (Map.Entry<String, List<String>> e : domainRules.entrySet()) {
            if (h != null && (h.equals(e.getKey()) || h.endsWith("." + e.getKey()))) {
                result.addAll(e.getValue());
            }
        }
        // A key lists the sites one rule excludes ("a.com,b.com"); its selectors apply elsewhere.
        for (Map.Entry<String, List<String>> e : domainExclusions.entrySet()) {
            boolean excluded = false;
            for (String d : e.getKey().split(",")) {
                excluded |= h != null && (h.equals(d) || h.endsWith("." + d));
            }
            if (!excluded) {
                result.addAll(e.getValue());
            }
        }
        result.removeAll(keep);
        return new ArrayList<>(result);
    }

    /** A style sheet that hides the selectors for host, or "" when there are none. */
    public String cssFor(String host) {
        List<String> selectors = selectorsFor(host);
        if (selectors.isEmpty()) {
            return "";
        }
        return String.join(",\n", selectors) + " { display: none !important; }";
    }
}
