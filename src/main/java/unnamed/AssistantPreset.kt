package unnamed

import java.util.Locale

/**
 * A built-in assistant: its key (the conversation's agentSlug), emoji, Chinese and English name,
 * description, greeting and suggested prompts, category, and whether it is featured.
 */
class AssistantPreset(
    @JvmField val key: String,
    @JvmField val emoji: String,
    @JvmField val nameZh: String,
    @JvmField val nameEn: String,
    @JvmField val descriptionZh: String,
    @JvmField val descriptionEn: String,
    @JvmField val greetingZh: String,
    @JvmField val greetingEn: String,
    @JvmField val category: String,
    @JvmField val featured: Boolean,
    @JvmField val promptsZh: List<String>,
    @JvmField val promptsEn: List<String>,
) {
    private val chinese: Boolean get() = Locale.getDefault().language == "zh"

    /** The name in the device's language (Chinese on a Chinese device, else English). */
    @JvmField val name: String = if (Locale.getDefault().language == "zh") nameZh else nameEn

    val description: String get() = if (chinese) descriptionZh else descriptionEn
    val greeting: String get() = if (chinese) greetingZh else greetingEn
    val prompts: List<String> get() = if (chinese) promptsZh else promptsEn
}
