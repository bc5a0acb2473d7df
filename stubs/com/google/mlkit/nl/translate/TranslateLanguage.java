/*
 * STAND-IN FOR ML KIT TRANSLATION: the language codes the translator takes (BCP-47 base codes, as
 * ML Kit's). See Translator.
 */
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.List;

public final class TranslateLanguage {
    public static final String CHINESE = "zh";
    public static final String ENGLISH = "en";
    public static final String JAPANESE = "ja";
    public static final String KOREAN = "ko";
    public static final String FRENCH = "fr";
    public static final String GERMAN = "de";
    public static final String SPANISH = "es";
    public static final String RUSSIAN = "ru";
    public static final String ARABIC = "ar";
    public static final String PORTUGUESE = "pt";
    public static final String ITALIAN = "it";
    public static final String VIETNAMESE = "vi";
    public static final String THAI = "th";
    public static final String INDONESIAN = "id";
    public static final String TURKISH = "tr";
    public static final String HINDI = "hi";

    private static final List<String> ALL = Arrays.asList(CHINESE, ENGLISH, JAPANESE, KOREAN, FRENCH, GERMAN,
            SPANISH, RUSSIAN, ARABIC, PORTUGUESE, ITALIAN, VIETNAMESE, THAI, INDONESIAN, TURKISH, HINDI);

    private TranslateLanguage() {}

    public static List<String> getAllLanguages() {
        return ALL;
    }

    /** The code for a language tag ("zh-Hant" gives "zh"), or null when it isn't supported. */
    public static String fromLanguageTag(String languageTag) {
        if (languageTag == null) return null;
        String base = languageTag.split("[-_]")[0].toLowerCase(java.util.Locale.ROOT);
        return ALL.contains(base) ? base : null;
    }
}
