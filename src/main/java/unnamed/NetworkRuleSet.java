package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Compiled network (URL) rules of one rule text. Rules anchored to a host ("||host^") are indexed
 * by that host; the rest are tried one by one. An exception ("@@") wins over a block rule unless
 * the block rule is $important.
 */
public final class NetworkRuleSet {

    public static final class Rule {
        final Pattern pattern;
        final boolean exception;
        final boolean important;
        /** null: any party; TRUE: only third-party requests; FALSE: only first-party. */
        final Boolean thirdParty;
        final Set includeDomains;
        final Set excludeDomains;

        Rule(Pattern pattern, boolean exception, boolean important, Boolean thirdParty,
             Set includeDomains, Set excludeDomains) {
            this.pattern = pattern;
            this.exception = exception;
            this.important = important;
            this.thirdParty = thirdParty;
            this.includeDomains = includeDomains;
            this.excludeDomains = excludeDomains;
        }

        boolean applies(String url, String host, String pageHost) {
            if (thirdParty != null) {
                if (pageHost == null || thirdParty.booleanValue() != isThirdParty(host, pageHost)) {
                    return false;
                }
            }
            if (!includeDomains.isEmpty() && !DomainMatcher.matches(pageHost, includeDomains)) {
                return false;
            }
            if (!excludeDomains.isEmpty() && DomainMatcher.matches(pageHost, excludeDomains)) {
                return false;
            }
            return pattern.matcher(url).find();
        }
    }

    public final Map<String, List<Rule>> hostRules = new HashMap<>();
    public final List<Rule> otherRules = new ArrayList<>();
    public int size;

    void add(String anchorHost, Rule rule) {
        if (anchorHost != null) {
            List<Rule> list = hostRules.get(anchorHost);
            if (list == null) {
                list = new ArrayList<>();
                hostRules.put(anchorHost, list);
            }
            list.add(rule);
        } else {
            otherRules.add(rule);
        }
        size++;
    }

    /**
     * True when a block rule matches the request and no exception does. pageUrl is the document
     * the request is made for (null when unknown: party and $domain rules then don't apply).
     */
    public boolean matches(String url, String pageUrl) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String pageHost = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
        if (pageHost != null) {
            pageHost = pageHost.toLowerCase(Locale.ROOT);
        }
        boolean blocked = false;
        boolean excepted = false;
        ArrayList<Rule> candidates = new ArrayList<>(otherRules);
        for (String h = host; h != null; h = parentDomain(h)) {
            List<Rule> list = hostRules.get(h);
            if (list != null) {
                candidates.addAll(list);
            }
        }
        for (Rule rule : candidates) {
            if (!rule.applies(url, host, pageHost)) {
                continue;
            }
            if (rule.exception) {
                excepted = true;
            } else if (rule.important) {
                return true;
            } else {
                blocked = true;
            }
        }
        return blocked && !excepted;
    }

    static String parentDomain(String host) {
        int dot = host.indexOf('.');
        return dot >= 0 && dot < host.length() - 1 ? host.substring(dot + 1) : null;
    }

    /** Two hosts are one party when their last two labels (the site) are equal. */
    static boolean isThirdParty(String host, String pageHost) {
        return !siteOf(host).equals(siteOf(pageHost));
    }

    static String siteOf(String host) {
        int last = host.lastIndexOf('.');
        if (last <= 0) {
            return host;
        }
        int prev = host.lastIndexOf('.', last - 1);
        return prev < 0 ? host : host.substring(prev + 1);
    }
}
