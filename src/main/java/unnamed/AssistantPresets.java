/*
 * Catalogue of built-in assistant presets with Chinese and English text, plus a lookup by key. The
 * static block copies the presets list into presetsByKey in list order. Static fields are set up
 * in the order they are written, so presets is fully built before the block reads it. findPreset
 * then trims the caller's key and reads that map. Both collections are built once when the class
 * loads, and nothing here changes them afterward.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class AssistantPresets {
    /**
     * Holds a single PresetEntry and is not part of presets, so findPreset never returns it.
     */
    public static final List legacyPresets = CollectionsKt.listOf(new PresetEntry());
    /**
     * Twelve presets in display order. Each call passes, in order: key, emoji, Chinese and English
     * name, Chinese and English description, Chinese and English greeting, and a category
     * (general, business, developer or writing). Then comes a boolean that is true only for
     * general-assistant, researcher, startup-advisor and coding-expert, and last three Chinese and
     * three English suggestion prompts.
     */
    public static final List presets = CollectionsKt.listOf(new AssistantPreset("general-assistant", "🧠", "全能助手", "General Assistant", "适合日常问答、分析、学习和解决各种问题。", "Everyday Q&A, analysis, learning, and problem solving.", "你好，有什么可以帮你的？", "Hi — what can I help with?", "general", true, CollectionsKt.listOf("帮我理清这个问题的思路", "用简单的话解释一下", "给我几个可行的方案"), CollectionsKt.listOf("Help me think this through", "Explain it simply", "Give me a few workable options")), new AssistantPreset("researcher", "🔍", "深度研究员", "Deep Researcher", "擅长研究复杂问题、整理信息和进行深入分析。", "Research complex topics and organize deep analysis.", "把你想研究的问题告诉我，我会帮你系统分析。", "Tell me what you want to research — I’ll break it down.", "general", true, CollectionsKt.listOf("帮我梳理这个问题的关键变量", "有哪些常见误解？", "给我一份结构化分析框架"), CollectionsKt.listOf("Map the key variables", "What are common misconceptions?", "Give me a structured framework")), new AssistantPreset("creative-master", "💡", "创意大师", "Creative Master", "帮助用户进行创意发散、命名、产品和内容创作。", "Brainstorm ideas, names, and creative content.", "想做什么创意？告诉我背景，我们一起发散。", "What are we creating? Share context and let’s brainstorm.", "general", false, CollectionsKt.listOf("帮我想 10 个产品名", "给我 5 个不一样的营销角度", "帮我把这个想法再大胆一点"), CollectionsKt.listOf("Suggest 10 product names", "Give 5 marketing angles", "Make this idea bolder")), new AssistantPreset("decision-advisor", "🎯", "决策顾问", "Decision Advisor", "帮助分析选择、利弊、风险和机会成本。", "Weigh options, risks, and opportunity cost.", "你在纠结什么选择？告诉我背景和你的目标。", "What are you deciding? Share context and goals.", "general", false, CollectionsKt.listOf("帮我比较两个方案的利弊", "这个机会成本是什么？", "如果信息不够，我还需要补什么？"), CollectionsKt.listOf("Compare two options", "What’s the opportunity cost?", "What info am I missing?")), new AssistantPreset("startup-advisor", "🚀", "创业导师", "Startup Mentor", "帮你分析创业想法、MVP、市场、商业模式和增长。", "Ideas, MVP, market, business model, and growth.", "告诉我你正在考虑的创业想法，我会帮你分析。", "Tell me the startup idea you’re considering.", "business", true, CollectionsKt.listOf("帮我分析这个创业想法有没有市场", "帮我设计一个最小可行 MVP", "这个产品应该如何收费？"), CollectionsKt.listOf("Is there a market for this?", "Design a lean MVP", "How should we price it?")), new AssistantPreset("product-manager", "📊", "产品经理", "Product Manager", "帮助设计产品、功能、用户流程和开发优先级。", "Product design, flows, and prioritization.", "说说你的产品或功能想法，我帮你梳理优先级。", "Share the product or feature idea — I’ll help prioritize.", "business", false, CollectionsKt.listOf("帮我写一份 PRD 大纲", "这个功能该不该做？", "帮我划分 MVP 范围"), CollectionsKt.listOf("Draft a PRD outline", "Should we build this?", "Define MVP scope")), new AssistantPreset("marketing-expert", "📣", "营销专家", "Marketing Expert", "擅长增长、广告、SEO、内容营销和用户获取。", "Growth, ads, SEO, content, and acquisition.", "你想推广什么？告诉我产品和目标用户。", "What are you promoting? Share product and audience.", "business", false, CollectionsKt.listOf("帮我设计一个获客方案", "这条广告语怎么改更好？", "我应该先测哪个渠道？"), CollectionsKt.listOf("Design an acquisition plan", "Improve this ad copy", "Which channel to test first?")), new AssistantPreset("coding-expert", "💻", "编程专家", "Coding Expert", "帮助写代码、Debug、设计系统和解决技术问题。", "Code, debug, system design, and tech issues.", "贴代码或描述你的技术问题，我来帮你看。", "Paste code or describe the tech problem.", "developer", true, CollectionsKt.listOf("帮我 Review 这段代码", "这个 Bug 可能是什么原因？", "有没有更简单的实现方式？"), CollectionsKt.listOf("Review this code", "What might cause this bug?", "Is there a simpler approach?")), new AssistantPreset("writing-assistant", "✍️", "写作助手", "Writing Assistant", "帮助写作、润色、改写和组织表达。", "Write, polish, rewrite, and organize text.", "把要写的稿子或段落发给我。", "Send the draft or paragraph you want to improve.", "writing", false, CollectionsKt.listOf("帮我把这段话改得更清楚", "改成更正式的语气", "帮我扩写成一段完整说明"), CollectionsKt.listOf("Make this clearer", "Make the tone more formal", "Expand into a full blurb")), new AssistantPreset("novelist", "📖", "小说家", "Novelist", "帮助创作小说、剧情、人物和世界观。", "Stories, plots, characters, and worlds.", "想写什么故事？可以先告诉我题材和基调。", "What story are you writing? Genre and tone help.", "writing", false, CollectionsKt.listOf("帮我想一个开场", "这个人物动机够不够强？", "给我三个剧情转折方向"), CollectionsKt.listOf("Suggest an opening", "Is this character’s motive strong?", "Give three plot turns")), new AssistantPreset("devils-advocate", "😈", "魔鬼代言人", "Devil’s Advocate", "专门挑战你的观点，寻找漏洞、风险和反例。", "Challenge ideas; find holes, risks, and counterexamples.", "把你的观点或计划告诉我，我来帮你挑漏洞。", "Share your take or plan — I’ll stress-test it.", "general", false, CollectionsKt.listOf("我这个想法最大的风险是什么？", "有哪些我没想到的反例？", "如果失败了，最可能死在哪儿？"), CollectionsKt.listOf("What’s the biggest risk?", "What counterexamples am I missing?", "Where would this most likely fail?")), new AssistantPreset("analyst", "🧮", "冷静分析师", "Calm Analyst", "从数据、概率、成本和收益角度分析问题。", "Analyze with data, odds, cost, and benefit.", "把问题和手头数据告诉我，我帮你算清楚。", "Share the problem and any numbers you have.", "general", false, CollectionsKt.listOf("帮我做一个情景分析", "哪些变量最影响结果？", "用数字帮我估算一下"), CollectionsKt.listOf("Run a scenario analysis", "Which variables matter most?", "Estimate with numbers")));
    /**
     * Index from key to preset. As a LinkedHashMap it iterates in the same order as presets.
     */
    public static final LinkedHashMap presetsByKey;

    static {
        List<AssistantPreset> list = presets;
        // Capacity comes from Kotlin's mapCapacity for the list size and is never below 16. For 12
        // presets that gives 17, so every entry fits without resizing.
        LinkedHashMap linkedHashMap = new LinkedHashMap(Math.max(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(list, 10)), 16));
        for (Object obj : list) {
            // A repeated key would replace the earlier preset but keep the earlier position,
            // leaving the map with fewer entries than the list.
            linkedHashMap.put(((AssistantPreset) obj).key, obj);
        }
        presetsByKey = linkedHashMap;
    }

    /**
     * Returns the preset whose key equals the trimmed argument, with case matched exactly. Null,
     * empty or whitespace-only input returns null without reading the map. Example: " researcher "
     * trims to "researcher" and finds Deep Researcher, while "Researcher" finds nothing.
     */
    public static AssistantPreset findPreset(String key) {
        String lookupKey = null;
        String trimmed = key != null ? StringsKt.trim((CharSequence) key).toString() : null;
        if (trimmed != null) {
            lookupKey = trimmed;
        } else {
            // A null key becomes the empty string, so the length check below rejects it; lookupKey
            // stays null on this path and is not read.
            trimmed = "";
        }
        if (trimmed.length() != 0) {
            return (AssistantPreset) presetsByKey.get(lookupKey);
        }
        return null;
    }
}
