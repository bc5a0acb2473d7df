/*
 * Translates single strings with a translator the caller supplies, keeping up to 512 results in a
 * shared LRU cache keyed by the two language strings and the source text. Each call checks the
 * cache under its lock; on a miss it blocks on the translation task and stores a successful result
 * for later calls.
 */
package unnamed;

import android.util.LruCache;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.Translator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class TextTranslator {

    public final LruCache<TranslationKey, String> cache = new LruCache<>(512);
    public final LanguageIdentifier languageIdentifier = LanguageIdentification.getClient();
    public final AtomicReference<Object> pending = new AtomicReference<>(null);
    public String sourceLang;
    public String targetLang;

    public final String translate(Translator translator, String str, String str2, String str3) {
        try {
            // Empty text comes back unchanged and is never cached; str and str2 must be non-null,
            // as they are checked before the key is built.
            if (str3.length() == 0) {
                return str3;
            }
            String result;
            LruCache<TranslationKey, String> cache = this.cache;
            synchronized (cache) {
                str.getClass();
                str2.getClass();
                result = cache.get(new TranslationKey(str, str2, str3));
            }
            if (result != null) {
                return result;
            }
            Object outcome;
            try {
                // Waits at most 45 seconds; a timeout, a failed task or a call on the main thread,
                // where Tasks.await refuses to block, all become the failure handled below.
                outcome = (String) Tasks.await(translator.translate(str3), 45L, TimeUnit.SECONDS);
            } catch (Throwable t) {
                outcome = new FailureResult(t);
            }
            Throwable failure = ResultUtils.exceptionOrNull(outcome);
            if (failure == null) {
                String translated = (String) outcome;
                LruCache<TranslationKey, String> cache3 = this.cache;
                translated.getClass();
                synchronized (cache3) {
                    if (str3.length() != 0) {
                        cache3.put(new TranslationKey(str, str2, str3), translated);
                    }
                }
                return translated;
            }
            // failures that are not exceptions are wrapped before they are rethrown
            Exception exception = failure instanceof Exception ? (Exception) failure : null;
            throw exception == null ? new Exception(failure) : exception;
        } catch (Throwable t) {
            // Every failure leaves as its original throwable, so callers can receive checked
            // exceptions this method does not declare.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
