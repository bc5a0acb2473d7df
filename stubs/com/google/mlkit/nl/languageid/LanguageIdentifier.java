/*
 * STAND-IN FOR ML KIT LANGUAGE IDENTIFICATION. play-services-mlkit-language-id is served but does
 * not run off a device (it needs MlKitContext and a model from Play services), so the calls the
 * code makes are answered by LanguageIdentification's plain script-based guess.
 */
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import java.io.Closeable;
import java.util.List;

public interface LanguageIdentifier extends Closeable {
    String UNDETERMINED_LANGUAGE_TAG = "und";

    Task<String> identifyLanguage(String text);

    Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text);

    @Override
    void close();
}
