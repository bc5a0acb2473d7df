package unnamed

import com.google.mlkit.nl.translate.TranslateLanguage
import com.renviro.browser.R
import java.util.Locale

/** The target languages page translation offers, with their names. */
object TranslationCatalog {
    private val labels = linkedMapOf(
        TranslateLanguage.CHINESE to R.string.translate_lang_zh,
        TranslateLanguage.ENGLISH to R.string.translate_lang_en,
        TranslateLanguage.JAPANESE to R.string.translate_lang_ja,
        TranslateLanguage.KOREAN to R.string.translate_lang_ko,
        TranslateLanguage.FRENCH to R.string.translate_lang_fr,
        TranslateLanguage.GERMAN to R.string.translate_lang_de,
        TranslateLanguage.SPANISH to R.string.translate_lang_es,
        TranslateLanguage.RUSSIAN to R.string.translate_lang_ru,
    )

    /** The offered codes, in menu order. */
    @JvmStatic
    val codes: List<String> get() = labels.keys.toList()

    /** The offered code for a language tag ("zh-CN" gives "zh"), or null when it isn't offered. */
    @JvmStatic
    fun normalize(tag: String?): String? = TranslateLanguage.fromLanguageTag(tag)?.takeIf { it in labels }

    /** The system language when it is offered, else English. */
    @JvmStatic
    fun defaultResolvedCode(): String = normalize(Locale.getDefault().toLanguageTag()) ?: TranslateLanguage.ENGLISH

    @JvmStatic
    fun labelRes(code: String): Int = labels[normalize(code) ?: defaultResolvedCode()] ?: R.string.translate_lang_en
}
