/*
 * STAND-IN FOR ML KIT TRANSLATION (no translation model can be had here). getClient returns a
 * translator that does not translate: it marks each text as translated to the target language by
 * prefixing "[<target>] " (for example "[zh] Hello"), so a run can see which text went through
 * it. The "model" for a pair counts as downloaded after the first downloadModelIfNeeded.
 * FAIL_MARKER lets a run or test make one text fail, the way a failed model or request would.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Translation {
    /** A text containing this fails to translate. */
    public static final String FAIL_MARKER = "\u0000fail";

    /** Language pairs whose stand-in model is "downloaded" ("en>zh"). */
    public static final Set<String> downloadedModels = Collections.synchronizedSet(new HashSet<>());

    private Translation() {}

    public static Translator getClient(TranslatorOptions options) {
        final String source = options.getSourceLanguage();
        final String target = options.getTargetLanguage();
        return new Translator() {
            private boolean closed;

            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                downloadedModels.add(source + ">" + target);
                return Tasks.forResult(null);
            }

            @Override
            public Task<String> translate(String text) {
                if (closed) {
                    return Tasks.forException(new IllegalStateException("Translator has been closed"));
                }
                if (!downloadedModels.contains(source + ">" + target)) {
                    return Tasks.forException(new MlKitException("Translation model not downloaded", MlKitException.NOT_FOUND));
                }
                if (text.contains(FAIL_MARKER)) {
                    return Tasks.forException(new MlKitException("Translation failed", MlKitException.INTERNAL));
                }
                return Tasks.forResult("[" + target + "] " + text);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
