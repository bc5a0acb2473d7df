/*
 * STAND-IN FOR ML KIT LANGUAGE IDENTIFICATION (see LanguageIdentifier). No model: the language is
 * guessed from the Unicode scripts of the letters (Han, kana, Hangul, Cyrillic, Arabic, Thai,
 * Devanagari, Greek, Hebrew); Latin text counts as English. The confidence is the share of
 * letters in that script. Text without letters is "und".
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LanguageIdentification {
    private LanguageIdentification() {}

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier() {
            @Override
            public Task<String> identifyLanguage(String text) {
                List<IdentifiedLanguage> all = guess(text);
                return Tasks.forResult(all.isEmpty() ? UNDETERMINED_LANGUAGE_TAG : all.get(0).getLanguageTag());
            }

            @Override
            public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
                List<IdentifiedLanguage> all = guess(text);
                if (all.isEmpty()) all.add(new IdentifiedLanguage(UNDETERMINED_LANGUAGE_TAG, 1f));
                return Tasks.forResult(all);
            }

            @Override
            public void close() {}
        };
    }

    static List<IdentifiedLanguage> guess(String text) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        int letters = 0;
        boolean kana = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isLetter(cp)) continue;
            letters++;
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            String tag;
            switch (script) {
                case HAN: tag = "zh"; break;
                case HIRAGANA: case KATAKANA: tag = "ja"; kana = true; break;
                case HANGUL: tag = "ko"; break;
                case CYRILLIC: tag = "ru"; break;
                case ARABIC: tag = "ar"; break;
                case THAI: tag = "th"; break;
                case DEVANAGARI: tag = "hi"; break;
                case GREEK: tag = "el"; break;
                case HEBREW: tag = "he"; break;
                case LATIN: tag = "en"; break;
                default: continue;
            }
            Integer n = counts.get(tag);
            counts.put(tag, n == null ? 1 : n + 1);
        }
        // Japanese text mixes kanji with kana: any kana makes the Han letters Japanese.
        if (kana && counts.containsKey("zh")) {
            counts.put("ja", counts.get("ja") + counts.remove("zh"));
        }
        List<IdentifiedLanguage> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            result.add(new IdentifiedLanguage(e.getKey(), e.getValue() / (float) letters));
        }
        result.sort((a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        return result;
    }
}
