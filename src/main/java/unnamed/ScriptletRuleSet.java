package unnamed;

import java.util.List;

/**
 * Scriptlet rules ("a.com##+js(name, arg, ...)"): each entry keeps its sites, name and arguments.
 */
public final class ScriptletRuleSet {
    public static final class Entry {
        public final List<String> domains;
        public final String name;
        public final List<String> args;

        public Entry(List<String> domains, String name, List<String> args) {
            this.domains = domains;
            this.name = name;
            this.args = args;
        }
    }

    public final List<Entry> entries;

    public ScriptletRuleSet(List<Entry> entries) {
        this.entries = entries;
    }
}
