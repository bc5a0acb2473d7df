/*
 * Turns filter-list text into scriptlet entries line by line, keeping only lines with a
 * "##+js(...)" rule, so a whole list can be passed in as it is. Null text gives an empty set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Collects scriptlet rules "[sites]##+js(name, args...)" into a ScriptletRuleSet.
 */
public abstract class ScriptletRuleParser {

    public static ScriptletRuleSet parse(String text) {
        ArrayList<ScriptletRuleSet.Entry> entries = new ArrayList<>();
        if (text != null) {
            for (String raw : text.split("\r?\n")) {
                String line = raw.trim();
                int at = line.indexOf("##+js(");
                if (line.startsWith("!") || at < 0 || !line.endsWith(")")) {
                    continue;
                }
                // 6 is the length of "##+js(": "a.com,b.com##+js(set-constant, x, 1)" gives sites
                // [a.com, b.com], name set-constant and args [x, 1].
                String body = line.substring(at + 6, line.length() - 1);
                List<String> parts = new ArrayList<>();
                for (String p : body.split(",")) {
                    parts.add(p.trim());
                }
                // A rule with an empty name, such as "##+js()" or "##+js(, x)", is dropped.
                if (parts.isEmpty() || parts.get(0).isEmpty()) {
                    continue;
                }
                String domains = line.substring(0, at).trim().toLowerCase(Locale.ROOT);
                List<String> sites = domains.isEmpty() ? new ArrayList<>() : Arrays.asList(domains.split(","));
                entries.add(new ScriptletRuleSet.Entry(sites, parts.get(0), parts.subList(1, parts.size())));
            }
        }
        return new ScriptletRuleSet(entries);
    }
}
