/*
 * STAND-IN FOR ML KIT LANGUAGE IDENTIFICATION: one guessed language and its confidence. See
 * LanguageIdentifier.
 */
package com.google.mlkit.nl.languageid;

public final class IdentifiedLanguage {
    private final String languageTag;
    private final float confidence;

    public IdentifiedLanguage(String languageTag, float confidence) {
        this.languageTag = languageTag;
        this.confidence = confidence;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public float getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return languageTag + ":" + confidence;
    }
}
