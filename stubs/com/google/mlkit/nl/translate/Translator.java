/*
 * STAND-IN FOR ML KIT TRANSLATION (com.google.mlkit:translate is not served, and no translation
 * model can be had here). Same package, names and called members as ML Kit's client; see
 * Translation.getClient for what it does instead of translating.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;
import java.io.Closeable;

public interface Translator extends Closeable {
    Task<Void> downloadModelIfNeeded(DownloadConditions conditions);

    Task<String> translate(String text);

    @Override
    void close();
}
