/*
 * Compiles filter text into network, cosmetic and scriptlet rule sets and keeps the ad-blocking
 * state in static atomic references. Global rules come from loadGlobalRules, which refreshSources
 * calls after any source reports new text. Page rules join baseRules with userRules in
 * rebuildPageRules, which setUserRules calls while holding lock. Each path that changes rules or
 * the block policy clears cachedDomains and cachedHosts, so lookups built from old rules are not
 * reused. shouldBlock consults only the current BlockPolicy, not the compiled rules.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.util.Log;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AdBlockRules {

    /**
     * Slot pair for the compiled global network rules; writers set current and clear cached
     * together.
     */
    public static final RuleSlots globalRuleSlots = new RuleSlots();

    public static final RuleSlots pageRuleSlots = new RuleSlots();

    public static final AtomicBoolean rulesLoaded = new AtomicBoolean(false);

    /**
     * Starts enabled with no exempt hosts, so shouldBlock returns true for every URL with a
     * non-matching host until setBlockPolicy replaces it.
     */
    public static final AtomicReference blockPolicy = new AtomicReference(new BlockPolicy(true, java.util.Collections.emptySet()));

    public static final AtomicReference globalCosmeticRules = new AtomicReference(null);

    public static final AtomicReference pageCosmeticRules = new AtomicReference(null);

    public static final AtomicReference globalScriptletRules = new AtomicReference(null);

    public static final AtomicReference pageScriptletRules = new AtomicReference(null);

    /**
     * Derived caches; every rule or policy change in this class resets both this and cachedHosts
     * to null.
     */
    public static final AtomicReference cachedDomains = new AtomicReference(null);

    public static final AtomicReference cachedHosts = new AtomicReference(null);

    public static final AtomicReference baseRules = new AtomicReference("");

    public static final AtomicReference userRules = new AtomicReference(null);

    /**
     * Fingerprint of the last page rule text compiled; null means page rules were never built,
     * which setUserRules uses to force a first build.
     */
    public static final AtomicReference pageRulesKey = new AtomicReference(null);
    /**
     * Guards setUserRules so that comparing and rebuilding page rules is not interleaved between
     * threads.
     */
    public static final Object lock = new Object();
    /**
     * Single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));

    /**
     * Runs each of the three parsers on str independently; str2 is only a label for log lines. A
     * parser that throws leaves its previously stored set in place, so a partly broken list
     * replaces only the parts that compiled.
     */
    public static void loadGlobalRules(String str, String str2) {
        NetworkRuleSet networkRuleSet;
        CosmeticRuleSet cosmeticRuleSet;
        ScriptletRuleSet scriptletRuleSet;
        String str3;
        int size;
        try {
            networkRuleSet = NetworkRuleParser.parse(str);
        } catch (Exception e) {
            Log.e("AdBlock", "网络规则编译失败（" + str2 + "）", e);
            networkRuleSet = null;
        }
        try {
            cosmeticRuleSet = CosmeticRuleParser.parse(str);
        } catch (Exception e2) {
            Log.e("AdBlock", "cosmetic 规则编译失败（" + str2 + "）", e2);
            cosmeticRuleSet = null;
        }
        try {
            scriptletRuleSet = ScriptletRuleParser.parse(str);
        } catch (Exception e3) {
            Log.e("AdBlock", "scriptlet 规则编译失败（" + str2 + "）", e3);
            scriptletRuleSet = null;
        }
        AtomicReference atomicReference = globalScriptletRules;
        AtomicReference atomicReference2 = globalCosmeticRules;
        RuleSlots historyRepository = globalRuleSlots;
        // Reached only when all three parsers threw; the reset branch clears the global sets and
        // both caches.
        if (networkRuleSet == null && cosmeticRuleSet == null && scriptletRuleSet == null) {
            // Keep previously loaded rules; only reset when nothing was ever loaded
            if (rulesLoaded.get()) {
                return;
            }
            ((AtomicReference) historyRepository.current).set(null);
            ((AtomicReference) historyRepository.cached).set(null);
            atomicReference2.set(null);
            atomicReference.set(null);
            cachedDomains.set(null);
            cachedHosts.set(null);
            rulesLoaded.set(false);
            return;
        }
        // A new network set invalidates the cached slot so it is rebuilt from the new rules.
        if (networkRuleSet != null) {
            ((AtomicReference) historyRepository.current).set(networkRuleSet);
            ((AtomicReference) historyRepository.cached).set(null);
        }
        if (cosmeticRuleSet != null) {
            atomicReference2.set(cosmeticRuleSet);
        }
        if (scriptletRuleSet != null) {
            atomicReference.set(scriptletRuleSet);
        }
        // Reached whenever at least one parser succeeded.
        rulesLoaded.set(true);
        cachedDomains.set(null);
        cachedHosts.set(null);
        // The rest only builds the summary log line; for example, a failed cosmetic parse logs
        // cosmetic=null and a failed scriptlet parse logs scriptlets=0.
        int length = str.length();
        boolean z = networkRuleSet != null;
        if (cosmeticRuleSet != null) {
            int length2 = cosmeticRuleSet.priorityRules.length();
            int length3 = cosmeticRuleSet.genericRules.length();
            int size2 = cosmeticRuleSet.domainRules.size();
            StringBuilder sb = new StringBuilder("priority=");
            sb.append(length2);
            sb.append(" generic=");
            sb.append(length3);
            sb.append(" domains=");
            sb.append(size2);
            str3 = sb.toString();
        } else {
            str3 = "null";
        }
        StringBuilder sb2 = new StringBuilder("规则已加载（");
        sb2.append(str2);
        sb2.append("），文本约 ");
        sb2.append(length);
        sb2.append(" 字符，network=");
        sb2.append(z);
        sb2.append(", cosmetic=");
        sb2.append(str3);
        sb2.append(", scriptlets=");
        if (scriptletRuleSet != null) {
            size = scriptletRuleSet.entries.size();
        } else {
            size = 0;
        }
        sb2.append(size);
        Log.i("AdBlock", sb2.toString());
    }

    /**
     * Joins baseRules and userRules with a newline, treating null as empty and adding no newline
     * when userRules is empty. Unlike global loading, a parser that fails stores null here,
     * replacing the previous page set.
     */
    public static void rebuildPageRules() {
        String str;
        String str2 = (String) baseRules.get();
        if (str2 == null) {
            str2 = "";
        }
        String str3 = (String) userRules.get();
        if (str3 == null) {
            str3 = "";
        }
        if (str3.length() != 0) {
            str = str2 + "\n" + str3;
        } else {
            str = str2;
        }
        // Cheap fingerprint of the combined text to skip recompiling unchanged rules
        String str4 = str.length() + ":" + str.hashCode();
        AtomicReference atomicReference = pageRulesKey;
        // A different text with the same length and hash code yields the same key and would also
        // be skipped.
        if (kotlin.jvm.internal.Intrinsics.areEqual(atomicReference.get(), str4)) {
            return;
        }
        boolean D = kotlin.text.StringsKt.isBlank(str);
        AtomicReference atomicReference2 = pageScriptletRules;
        AtomicReference atomicReference3 = pageCosmeticRules;
        RuleSlots historyRepository = pageRuleSlots;
        // Blank or whitespace-only text clears every page set but still records the key, so the
        // next identical call returns early.
        if (D) {
            ((AtomicReference) historyRepository.current).set(null);
            ((AtomicReference) historyRepository.cached).set(null);
            atomicReference3.set(null);
            atomicReference2.set(null);
            atomicReference.set(str4);
            cachedDomains.set(null);
            cachedHosts.set(null);
            return;
        }
        NetworkRuleSet a;
        try {
            a = NetworkRuleParser.parse(str);
        } catch (Exception e4) {
            Log.e("AdBlock", "页面网络规则编译失败", e4);
            a = null;
        }
        CosmeticRuleSet a2;
        try {
            a2 = CosmeticRuleParser.parse(str);
        } catch (Exception e2) {
            Log.e("AdBlock", "页面 cosmetic 规则编译失败", e2);
            a2 = null;
        }
        ScriptletRuleSet a3;
        try {
            a3 = ScriptletRuleParser.parse(str);
        } catch (Exception e) {
            Log.e("AdBlock", "页面 scriptlet 规则编译失败", e);
            a3 = null;
        }
        ((AtomicReference) historyRepository.current).set(a);
        ((AtomicReference) historyRepository.cached).set(null);
        atomicReference3.set(a2);
        atomicReference2.set(a3);
        atomicReference.set(str4);
        cachedDomains.set(null);
        cachedHosts.set(null);
        Log.i("AdBlock", "页面规则已加载，文本约 " + str.length() + " 字符，network=" + (a != null) + ", cosmetic=" + (a2 != null ? "domains=" + a2.domainRules.size() : "null") + ", scriptlets=" + (a3 != null ? a3.entries.size() : 0));
    }

    /**
     * Returns false when the policy is disabled, otherwise true unless the URL's host matches
     * exemptHosts; a null URL passes a null host to DomainMatcher.matches.
     */
    public static boolean shouldBlock(String str) {
        BlockPolicy blockPolicy2 = (BlockPolicy) blockPolicy.get();
        if (!blockPolicy2.enabled) {
            return false;
        }
        return !DomainMatcher.matches(str != null ? Uri.parse(str).getHost() : null, blockPolicy2.exemptHosts);
    }

    /**
     * Converts CRLF to LF and trims the asset text. If the result is blank or the asset cannot be
     * read, a fixed four-line built-in list is returned, so the result is never blank.
     */
    public static String readPageRules(Application browserApp) {
        try {
            InputStream open = browserApp.getAssets().open("adblock/page_rules.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(open, StandardCharsets.UTF_8), 8192);
            String str;
            try {
                str = kotlin.io.TextStreamsKt.readText(reader);
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(reader, th);
                throw th;
            }
            reader.close();
            String b0 = kotlin.text.StringsKt.trim((CharSequence) kotlin.text.StringsKt.replace(str, "\r\n", "\n", false)).toString();
            return kotlin.text.StringsKt.isBlank(b0) ? "||fans.91selfie.com^\n||91selfie.com^\n##.ad_img\n##.cont6 > a[target=\"_blank\"] > img" : b0;
        } catch (Exception e) {
            Log.w("AdBlock", "读取 adblock/page_rules.txt 失败，回退内置补充规则", e);
            return "||fans.91selfie.com^\n||91selfie.com^\n##.ad_img\n##.cont6 > a[target=\"_blank\"] > img";
        }
    }

    /**
     * Drops null and blank parts and joins the rest with newlines; if no parts remain, the result
     * is an empty string.
     */
    public static String joinRules(String... strArr) {
        ArrayList arrayList = new ArrayList();
        for (String str : strArr) {
            if (str != null && !kotlin.text.StringsKt.isBlank(str)) {
                arrayList.add(str);
            }
        }
        return kotlin.collections.CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null);
    }

    /**
     * A null set refreshes every source in RuleSources.sources, otherwise only sources whose id is
     * in the set. Each id lands in exactly one of the updated, absent or failed lists, passed to
     * RuleLoadResult in that order.
     */
    public static RuleLoadResult refreshSources(Application application, Set set) {
        Iterable iterable = RuleSources.sources;
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            RuleSource ruleSource = (RuleSource) obj;
            if (set == null || set.contains(ruleSource.id)) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            RuleSource ruleSource2 = (RuleSource) it.next();
            // Any result other than the three handled types throws NoWhenBranchMatchedException
            // and ends the refresh.
            LoadResult loadResultF = RuleFileLoader.refresh(application, ruleSource2);
            String str = ruleSource2.id;
            if (loadResultF instanceof TextUpdated) {
                arrayList2.add(str);
            } else if (loadResultF instanceof AbsentResult) {
                arrayList3.add(str);
            } else {
                if (!(loadResultF instanceof FailedResult)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                arrayList4.add(str);
            }
        }
        // Global rules are recompiled only when at least one source delivered new text.
        if (!arrayList2.isEmpty()) {
            String strH = RuleFileLoader.readStored(application, EasyListAssets.INSTANCE);
            if (strH == null) {
                // Fall back to the EasyList copy bundled in assets
                String strB = null;
                try {
                    InputStream inputStreamOpen = application.getAssets().open("easylist.txt");
                    String text;
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStreamOpen, StandardCharsets.UTF_8));
                        try {
                            text = kotlin.io.TextStreamsKt.readText(reader);
                        } catch (Throwable th) {
                            kotlin.io.CloseableKt.closeFinally(reader, th);
                            throw th;
                        }
                        reader.close();
                    } catch (Throwable th2) {
                        kotlin.io.CloseableKt.closeFinally(inputStreamOpen, th2);
                        throw th2;
                    }
                    kotlin.io.CloseableKt.closeFinally(inputStreamOpen, null);
                    strB = text;
                } catch (Exception e) {
                    Log.e("AdBlock", "手动刷新后读取本地 EasyList 失败", e);
                }
                strH = strB;
            }
            String strH2 = RuleFileLoader.readStored(application, SourceNames.INSTANCE);
            String strH3 = RuleFileLoader.readStored(application, SourceUrls.INSTANCE);
            String strH4 = RuleFileLoader.readStored(application, CustomSourceNames.INSTANCE);
            // If neither the stored nor the bundled EasyList can be read, global rules stay
            // untouched even when other lists updated; the other three stored texts may be null,
            // and joinRules drops them.
            if (strH != null) {
                loadGlobalRules(joinRules(strH, strH2, strH3, strH4), "manual");
            }
        }
        return new RuleLoadResult(arrayList2, arrayList3, arrayList4);
    }

    /**
     * Line endings are normalised and the text trimmed; null stays null, so clearing user rules
     * and setting blank text are stored differently.
     */
    public static void setUserRules(String str) {
        String strP;
        if (str != null) {
            strP = kotlin.text.StringsKt.trim((CharSequence) kotlin.text.StringsKt.replace(str, "\r\n", "\n", false)).toString();
        } else {
            strP = null;
        }
        Object obj = lock;
        synchronized (obj) {
            AtomicReference atomicReference = userRules;
            // Rebuilds when the text changed, or when page rules were never built even if the text
            // is unchanged.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(atomicReference.get(), strP) || pageRulesKey.get() == null) {
                atomicReference.set(strP);
                rebuildPageRules();
            }
        }
    }

    /**
     * Replacing the policy also clears the derived host and domain caches.
     */
    public static void setBlockPolicy(BlockPolicy blockPolicy2) {
        blockPolicy.set(blockPolicy2);
        cachedDomains.set(null);
        cachedHosts.set(null);
    }
}
